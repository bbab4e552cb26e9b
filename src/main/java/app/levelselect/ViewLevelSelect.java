/*
 * Shows a three-slot skin picker on top of a placement skeleton whose bones position the left,
 * middle and right slots, two arrows and the button and name labels. Each SkinSlot previews one
 * skin and shows a buy, owned or equipped button. onResume builds the widgets through onUnload
 * while loaded is false, and onPause disposes several of them and clears loaded so the next resume
 * rebuilds them. setupSlots reorders the skin id list in place so the selected skin sits in the
 * middle. The rejects methods of the view and of each slot react to the arrow and button sprites
 * by rotating the slots or by buying and equipping, and set needsRefresh so updateScreen
 * recomputes every slot state on the next frame.
 */
package app.levelselect;

import com.taltavik.gamemanager.GameManager;
import app.objects.SkeletonHolder;
import app.shop.PackScreen;
import app.collections.ObjectArrayList;
import app.collections.ObjectLinkedList;
import app.collections.EntityFilter;
import app.collections.SkeletonListener;
import app.collections.PlatformService2;
import app.economy.WaitressSkin;
import app.economy.PlayerSettings;
import app.economy.Currency;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import collision.AnimatorImpl;
import collision.CollisionShape;

/**
 * View to select the skins for players
 */
public class ViewLevelSelect extends GameScreen implements EntityFilter {
    /**
     * Drawn only once slots exist; created in onUnload when skinIds isn't null, and disposed and
     * nulled in onPause.
     */
    public Bitmap background;

    /**
     * Stays false until onResume has rebuilt the widgets through onUnload; onPause resets it so
     * the next resume builds them again.
     */
    public boolean loaded;

    public SpineAnimationPlayer coinIcon;
    /**
     * Wraps the coin icon's skeleton; onPointerUp checks for its hit box named "boundingbox" to
     * open the promo screen.
     */
    public AnimatorImpl coinLabel;
    /**
     * The "count" bone of the coin icon skeleton, where the formatted balance is drawn.
     */
    public Bone coinCountBone;

    /**
     * Placement skeleton whose bones fix where the arrows, slot previews, buttons and names go; it
     * is set only when skinIds isn't null.
     */
    public SpineAnimationPlayer mainSkeleton;
    public float slotScale = 1f;

    public Bone leftArrowBone;
    public Bone rightArrowBone;
    /**
     * The P1, P2 and P3 bones of mainSkeleton hold the left, middle and right previews; on an
     * arrow press, rejects hands each bone set to the slot that moves into that position.
     */
    public Bone slot1Bone;
    public Bone slot3Bone;
    public Bone slot2Bone;
    public Bone button1Bone;
    public Bone button2Bone;
    public Bone button3Bone;
    public Bone name1Bone;
    public Bone name2Bone;
    public Bone name3Bone;

    //make sure to also update rejects :(
    public SkeletonSprite leftArrowButton;
    public SkeletonSprite rightArrowButton;
    public SpriteNode closeButton;
    /**
     * Skin ids offered for the last unlocked level; null skips the slot, arrow and background
     * setup. setupSlots reorders the list in place, and the arrows walk it with wraparound.
     */
    public ObjectLinkedList skinIds;
    /**
     * Exactly three slots once set up, in left, middle, right order; the arrow handling keeps
     * three by removing one end and inserting at the other.
     */
    public ObjectArrayList slots;

    public ViewLevelSelect(int id, BaseGameView parent, String name) {
        super(id, parent, name);
        // RC skins are included if the player has bought a skin or unlocked one by subscription,
        // or if the setting enables them.
        boolean showRcSkins = WaitressSkin.hasPurchasedSkin() ||
                WaitressSkin.hasSubscriptionSkin() || GameSettings.rcSkinsEnabled;

        skinIds = WaitressSkin.getSkinForLevel(LevelManager.getLastUnlockedLevel(), showRcSkins);
    }


    @Override
    public void drawScreen(PolygonSpriteBatch g) {

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        if(slots != null) {
            // Centres the background scaled to 0.8 on (640, 360): a 1000-pixel-wide image scales
            // to 800, so x is 640 - 400 = 240.
            Bitmap.drawBitmapScaled(g, background, 640f - ((background.getWidth() * 0.8f) / 2), 360f - ((background.getHeight() * 0.8f) / 2), 0.8f);
        }

        closeButton.drawWithDebug(g);

        if(leftArrowButton != null) {
            leftArrowButton.drawWithDebug(g);
        }

        if(rightArrowButton != null) {
            rightArrowButton.drawWithDebug(g);
        }

        if(slots != null && slots.size() > 0) {
            // Draws the placement skeleton, then the left and right slots, and the middle slot
            // last so it overlaps its neighbours.
            SpineAnimationPlayer.draw(g, mainSkeleton.skeleton);


            ((ViewLevelSelect.SkinSlot)slots.get(0)).drawSlot(g);
            ((ViewLevelSelect.SkinSlot)slots.get(2)).drawSlot(g);
            ((ViewLevelSelect.SkinSlot)slots.get(1)).drawSlot(g);
        }

        SpineAnimationPlayer.draw(g, coinIcon.skeleton);
        coinLabel.paint(g, Vector32.ZERO);
        // Balance of currency type 1, truncated to int before formatting.
        String coinCount = GameUtils.formatCount((int) Currency.getBalance(1));
        GameSettings.whiteFont.drawString(g, "" + coinCount, coinCountBone);
    }

    @Override
    public void onPointerDown(int id, int x, int y) {

    }

    @Override
    public void onPointerDrag(int id, int x, int y) {

    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // Checks run in order and the first hit returns, so the close button takes precedence over
        // any overlapping widget.
        if(closeButton.containsPoint(x, y)) {
            SoundManager.playSound(156, false);
            owner.popView();
            return;
        }

        if(coinLabel.getHitBoxName(x, y).equals("boundingbox")) {

            GameSettings.showFirstPromoScreen();
            return;
        }

        // Hits on the arrows and slot buttons are only consumed here; the rotation, buying and
        // equipping for those sprites live in the rejects methods.
        if(leftArrowButton != null && leftArrowButton.containsPoint(x, y)) {
            return;
        }

        if(rightArrowButton != null && rightArrowButton.containsPoint(x, y)) {
            return;
        }

        for (int i = 0; i < (slots != null ? slots.size() : 0); i++) {
            if(((ViewLevelSelect.SkinSlot)slots.get(i)).isTouched(x, y)) {
                return;
            }
        }
    }

    //region refresh
    public boolean needsRefresh;

    @Override
    public void onEnter() {
        // Entering only flags a refresh, and the slot states are recomputed from the current
        // purchases and equipped skin on the next updateScreen.
        needsRefresh = true;
    }

    //endregion

    //region update
    @Override
    public void updateScreen() {
        // The flag is cleared after one updateSlots call, so several triggers within one frame
        // cost a single recompute.
        if(needsRefresh) {
            updateSlots();

            needsRefresh = false;
        }

        // Repositioned every frame at 90% of the width minus offsetX and 10% of the height,
        // overriding the spot createCloseButton gave it.
        closeButton.setPosition(GameManager.screenWidth * 0.9f - GameManager.offsetX, GameManager.screenHeight * 0.1f);
        closeButton.onUpdate();

        if(leftArrowButton != null) {
            // The arrows follow their bones every frame, so the placement skeleton's pose moves
            // them.
            leftArrowButton.syncToBone(leftArrowBone);
            leftArrowButton.onUpdate();
        }

        if(rightArrowButton != null) {
            rightArrowButton.syncToBone(rightArrowBone);
            rightArrowButton.onUpdate();
        }

        for (int i = 0; i < (slots != null ? slots.size() : 0); i++) {
            ((ViewLevelSelect.SkinSlot)slots.get(i)).updatePose();
        }

        coinIcon.update();
        coinLabel.update();

    }

    @Override
    public void onKeyEvent(int keyCode, String character) {

    }

    @Override
    public void onCommand(int commandID, int value, String[] params) {

    }

    //endregion

    //region init

    public boolean hasSkins() {
        return skinIds != null;
    }


    public final void createCloseButton() {
        closeButton = SpriteNode.createFromBitmap(1, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.1f), new Bitmap("Images/close.png"));
        closeButton.scaleX = 1.5f;
    }

    public final void createCoinIcon() {
        coinIcon = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
        // Placed at 10% of the width plus offsetX and 5% of the height.
        coinIcon.skeleton.setPosition(GameManager.screenWidth * 0.1f + GameManager.offsetX, GameManager.screenHeight * 0.05f);
        coinIcon.setAnimationByNameLooping("coin_idle", true);

        coinCountBone = coinIcon.skeleton.findBone("count");
        coinLabel = new AnimatorImpl(coinIcon.skeleton);
    }

    public final void setupSlots() {
        WaitressSkin selectedSkin = WaitressSkin.findById(PlayerSettings.getPlayerSkin());
        // A selected skin that is neither default, purchased nor subscription-unlocked is replaced
        // by the default before the list is ordered.
        if(!selectedSkin.isDefault && !selectedSkin.isPurchased() && !selectedSkin.isUnlockedBySubscription()) {
            PlayerSettings.setWaitressSkin(WaitressSkin.getDefaultSkin().id);
        }

        // Reorders skinIds in place so the selected skin is at index 1, which becomes the middle
        // slot.
        selectStartingSkin(skinIds);
        slotScale = 0.86f;

        slots = new ObjectArrayList();
        // Needs at least three ids; indexes 0, 1 and 2 become the left, middle and right slots.
        WaitressSkin skin1 = WaitressSkin.findById((String) skinIds.get(0));
        WaitressSkin skin2 = WaitressSkin.findById((String) skinIds.get(1));
        WaitressSkin skin3 = WaitressSkin.findById((String) skinIds.get(2));

        ViewLevelSelect.SkinSlot slot1 = new ViewLevelSelect.SkinSlot(skin1);
        ViewLevelSelect.SkinSlot slot2 = new ViewLevelSelect.SkinSlot(skin2);
        ViewLevelSelect.SkinSlot slot3 = new ViewLevelSelect.SkinSlot(skin3);

        slots.add(slot1);
        slots.add(slot2);
        slots.add(slot3);

        slot1.attachBones(slot1Bone, button1Bone, name1Bone, false);
        // Only the middle slot is attached with reversed set to true.
        slot2.attachBones(slot2Bone, button2Bone, name2Bone, true);
        slot3.attachBones(slot3Bone, button3Bone, name3Bone, false);

        // Gives the new slots their initial states.
        updateSlots();
    }

    public final void updateSlots() {
        for (int i = 0; i < (slots != null ? slots.size() : 0); i++) {
            ((ViewLevelSelect.SkinSlot)slots.get(i)).updateState();
        }
    }

    public final ObjectLinkedList filterSkinIds(ObjectLinkedList skinIds) {
        // Skipped when every skin is owned or only the default exists, leaving the order
        // unchanged.
        if(!WaitressSkin.allSkinsOwned() && !WaitressSkin.isDefaultOnly()) {
            ObjectArrayList ownedSkins = new ObjectArrayList();

            //move owned skins to the end of the list
            for (int i = 0; i < skinIds.size(); i++) {
                String skinId = (String) skinIds.get(i);
                WaitressSkin skin = WaitressSkin.findById(skinId);
                if(skin.isPurchased() || skin.isUnlockedBySubscription()) {
                    ownedSkins.add(skinId);
                    skinIds.remove(skinId);
                    // Steps back so the id that slid into index i after the removal is checked
                    // next.
                    i--;
                }
            }

            // Owned ids are appended in the order found: [A, B, C, D] with B and D owned becomes
            // [A, C, B, D].
            for (int i = 0; i < ownedSkins.size(); i++) {
                skinIds.pushBack((String) ownedSkins.get(i));
            }
        }
        // Returns the list it was given, reordered in place.
        return skinIds;
    }

    public final void selectStartingSkin(ObjectLinkedList skinIds) {
        // filteredIds is skinIds itself, so the removal and insert below change the caller's list.
        ObjectLinkedList filteredIds = filterSkinIds(skinIds);
        WaitressSkin selectedSkin = null;

        for (int i = 0; i < filteredIds.size(); i++) {
            String skinId = (String) filteredIds.get(i);
            WaitressSkin skin = WaitressSkin.findById(skinId);

            if(skin.isSelected()) {
                filteredIds.remove(skinId);
                selectedSkin = skin;
                break;
            }
        }
        // Reinserts the selected id at index 1: continuing [A, C, B, D] with D selected, the
        // removal gives [A, C, B] and the insert gives [A, D, C, B], so D lands in the middle
        // slot.
        filteredIds.insert(1, selectedSkin.id);
    }
    //endregion

    @Override
    public boolean accepts(SpriteNode animatorSprite) {
        return false;
    }

    @Override
    public boolean rejects(SpriteNode skeletonSprite) {
        // Left arrow: the right slot is dropped, middle moves right, left moves to the middle, and
        // a new slot for the skin before the old left one fills the left position.
        if(skeletonSprite == leftArrowButton) {
            SkinSlot slot1 = (ViewLevelSelect.SkinSlot)slots.get(0);
            SkinSlot slot2 = (ViewLevelSelect.SkinSlot)slots.get(1);

            slots.removeAt(2);
            slot2.attachBones(slot3Bone, button3Bone, name3Bone, false);

            slot1.attachBones(slot2Bone, button2Bone, name2Bone, true);
            int index = skinIds.indexOf(slot1.skin.id);

            int leftIndex = index - 1;

            // Wraps to the end: with five ids and the old left skin at index 0, leftIndex becomes
            // 4.
            if(leftIndex < 0) {
                leftIndex = skinIds.size() - 1;
            }

            WaitressSkin skin = WaitressSkin.findById((String) skinIds.get(leftIndex));

            SkinSlot slot = new ViewLevelSelect.SkinSlot(skin);
            slots.insert(0, slot);
            slot.attachBones(slot1Bone, button1Bone, name1Bone, false);

            // The new slot has no state until updateSlots runs on the next frame.
            needsRefresh = true;

        } else if(skeletonSprite == rightArrowButton) {
            SkinSlot slot1 = (ViewLevelSelect.SkinSlot)slots.get(1);
            SkinSlot slot2 = (ViewLevelSelect.SkinSlot)slots.get(2);

            // Right arrow mirrors the left: the left slot is dropped and a new slot for the skin
            // after the old right one is appended.
            slots.removeAt(0);
            slot1.attachBones(slot1Bone, button1Bone, name1Bone, false);

            slot2.attachBones(slot2Bone, button2Bone, name2Bone, true);
            int index = skinIds.indexOf(slot2.skin.id);

            int rightIndex = index + 1;

            // Wraps to the start: with five ids and the old right skin at index 4, rightIndex 5
            // becomes 0.
            if(rightIndex >= skinIds.size()) {
                rightIndex = 0;
            }

            WaitressSkin skin = WaitressSkin.findById((String) skinIds.get(rightIndex));

            SkinSlot slot = new ViewLevelSelect.SkinSlot(skin);
            slots.add(slot);
            slot.attachBones(slot3Bone, button3Bone, name3Bone, false);

            needsRefresh = true;
        }
        // Both branches fall through to false.
        return false;
    }
    //endregion

    @Override
    public void onAnimationComplete(int animId) {
        super.onAnimationComplete(animId);
    }

    @Override
    public void onPause() {
        // Releases the close button, background and coin widgets and clears loaded; mainSkeleton,
        // the bones, slots and arrows are kept and replaced when the next resume rebuilds them.
        if(closeButton != null) {
            closeButton.dispose();
        }
        closeButton = null;

        if(background != null) {
            background.dispose();
        }
        background = null;

        if(coinIcon != null) {
            coinIcon.disposeResources();
        }
        coinIcon = null;

        // coinLabel is disposed through its CollisionShape type.
        CollisionShape shape = coinLabel;
        if (shape != null) {
            shape.dispose();
        }
        coinLabel = null;

        coinCountBone = null;
        loaded = false;
    }

    //region resumeunload
    @Override
    public void onResume() {
        // On the first resume and after each pause, onUnload builds the close button, coin icon,
        // placement skeleton, slots and arrows. When there are skins, setupSlots and
        // createArrowButtons then run a second time below.
        if(!loaded) {
            onUnload();
            loaded = true;
        }

        // Running setupSlots again reorders skinIds from the current selection and replaces the
        // slots list built in onUnload.
        if(skinIds != null) {
            setupSlots();
            createArrowButtons();
        }
    }

    @Override
    public void onLoad() {
    }

    private void createArrowButtons() {
        // Loads the shared button skeleton before each arrow gets its own player on it.
        GameAssets.loadLevelSelectButtons();
        SpineAnimationPlayer leftArrowAnim = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
        // Each state array lists the normal animation twice, then the pressed one twice.
        String[] leftArrowStates = new String[]{"leftArrow", "leftArrow", "leftArrowPreassed", "leftArrowPreassed"};
        // Arrows start at their bones' world positions and are re-synced in updateScreen; the view
        // is passed as the filter whose rejects reacts to them.
        leftArrowButton = SkeletonSprite.createSkeleton(1, leftArrowAnim, leftArrowBone.getWorldX(), leftArrowBone.getWorldY(), leftArrowStates, this);

        SpineAnimationPlayer rightArrowAnim = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
        String[] rightArrowStates = new String[]{"rightArrow", "rightArrow", "rightArrowPreassed", "rightArrowPreassed"};
        rightArrowButton = SkeletonSprite.createSkeleton(1, rightArrowAnim, rightArrowBone.getWorldX(), rightArrowBone.getWorldY(), rightArrowStates, this);
    }

    @Override
    public void onUnload() {
        createCloseButton();
        createCoinIcon();

        if(skinIds != null) {
            GameAssets.loadSkinPlacement();
            mainSkeleton = new SpineAnimationPlayer(this, GameAssets.skinPlacementSkeleton);
            mainSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight / 2);
            // Updated before the bones are looked up, since createArrowButtons and attachBones
            // read their world positions.
            mainSkeleton.update();
            mainSkeleton.update();

            leftArrowBone = mainSkeleton.skeleton.findBone("leftArrow");
            rightArrowBone = mainSkeleton.skeleton.findBone("rightArrow");
            slot1Bone = mainSkeleton.skeleton.findBone("P1");
            slot3Bone = mainSkeleton.skeleton.findBone("P3");
            slot2Bone = mainSkeleton.skeleton.findBone("P2");
            button1Bone = mainSkeleton.skeleton.findBone("button1");
            button2Bone = mainSkeleton.skeleton.findBone("button2");
            button3Bone = mainSkeleton.skeleton.findBone("button3");
            name1Bone = mainSkeleton.skeleton.findBone("name1");
            name2Bone = mainSkeleton.skeleton.findBone("name2");
            name3Bone = mainSkeleton.skeleton.findBone("name3");

            // setupSlots needs the bones found above, and the SkinSlot constructor reads
            // button1Bone through button3Bone.
            setupSlots();
            createArrowButtons();

            background = new Bitmap("Images/GUI/viewLevelSelect/bg.png");
        }
    }

    @Override
    public void onKeyDown(int keycode) {

    }

    @Override
    public void onKeyUp(int keycode) {

    }

    @Override
    public void onBack() {
        // Back shows the promo screen and then closes, while the close button plays a sound and
        // closes.
        GameSettings.showFirstPromoScreen();
        owner.popView();
    }

    //endregion

    public class SkinSlot implements SkeletonListener, EntityFilter {
        /**
         * The skin this slot previews; rejects buys or equips it and updateState derives the state
         * from it.
         */
        public WaitressSkin skin;
        public SpineAnimationPlayer previewSkeleton;
        public SkeletonSprite buyButton;
        public SkeletonSprite purchasedButton;
        public SkeletonSprite equippedButton;
        public Bone rootBone;
        public Bone positionBone;
        public Bone nameBone;

        /**
         * 0 until updateState runs, which matches none of the three state constants, so drawSlot
         * shows only the preview and name and isTouched returns false.
         */
        public int state;
        public boolean reversed;

        public int idleAnimation = PlatformService2.hashString("waiting_happy");
        public int stateBuy = 1;
        public int statePurchased = 2;
        public int stateEquipped = 3;

        public SkinSlot(WaitressSkin skin) {
            this.skin = skin;
            String fullPath = WaitressSkin.getFolder(skin.id);
            // Folder "P1" is loaded from the Images tree; every other folder comes from
            // playerSkinAssets.
            final String folderPath = fullPath.equals("P1") ? "Images/GameObjects/Player/PreviewSkins/" + fullPath + "/" : "playerSkinAssets/PreviewSkins/" + fullPath + "/";

            SkeletonHolder skeletonholder = PackScreen.loadCachedSprite(folderPath, 0.2f, false);
            previewSkeleton = new SpineAnimationPlayer(this, skeletonholder);
            previewSkeleton.setAnimationLooping(GameIds.PlayerAnimationStates.stand, true);

            SpineAnimationPlayer buyAnim = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
            String[] buyStates = new String[]{"buy", "buy", "buyPreassed", "buyPreassed"};
            // All three buttons share the level-select button skeleton with separate players and
            // start on the view's button1-3 bones, so those bones must already be found;
            // attachBones then moves all three onto one bone.
            buyButton = SkeletonSprite.createSkeleton(1, buyAnim, button1Bone.getWorldX(), button1Bone.getWorldY(), buyStates, this);

            SpineAnimationPlayer purchasedAnim = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
            String[] purchasedStates = new String[]{"purchased", "purchased", "purchasedPreassed", "purchasedPreassed"};
            purchasedButton = SkeletonSprite.createSkeleton(1, purchasedAnim, button2Bone.getWorldX(), button2Bone.getWorldY(), purchasedStates, this);

            SpineAnimationPlayer equippedAnim = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
            String[] equippedStates = new String[]{"equipped", "equipped", "equippedPreassed", "equippedPreassed"};
            equippedButton = SkeletonSprite.createSkeleton(1, equippedAnim, button3Bone.getWorldX(), button3Bone.getWorldY(), equippedStates, this);
        }

        public boolean isTouched(int x, int y) {
            // Only the button drawn for the current state counts, and an equipped slot takes no
            // touch.
            if(state == stateBuy) {
                return buyButton.containsPoint(x, y);
            } else if(state == stateEquipped) {
                return false;
            } else if(state == statePurchased) {
                return purchasedButton.containsPoint(x, y);
            }

            return false;
        }

        @Override
        public void animationEventOfSkeleton(int arg0, float arg1, String arg2) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int arg0, int arg1) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int arg0) {

        }

        public void drawSlot(PolygonSpriteBatch g) {
            SpineAnimationPlayer.draw(g, previewSkeleton.skeleton);

            if(state == stateBuy) {
                buyButton.drawWithDebug(g);
                // The cost is drawn with a "~" prefix at the buy button's count bone.
                GameSettings.whiteFont.drawString(g, "~" + skin.cost, buyButton.countBone);
            } else if(state == stateEquipped) {
                equippedButton.drawWithDebug(g);
            } else if(state == statePurchased) {
                purchasedButton.drawWithDebug(g);
            }

            GameSettings.yellowFont.drawString(g, skin.displayName, nameBone);
        }

        public void updateState() {
            // The equipped check comes first, so an equipped skin shows as equipped whatever its
            // ownership.
            if(PlayerSettings.getPlayerSkin().equals(skin.id)) {
                state = stateEquipped;
            } else if(!skin.isPurchased() && !skin.isUnlockedBySubscription()) {
                state = stateBuy;
            } else {
                state = statePurchased;
            }
        }

        public void attachBones(Bone rootbone, Bone bonePosition, Bone nameBone, boolean reversed) {
            this.rootBone = rootbone;
            this.positionBone = bonePosition;
            this.nameBone = nameBone;
            // Places the preview at the root bone and syncs all three buttons to one bone;
            // drawSlot decides which of them shows.
            previewSkeleton.skeleton.setX(rootbone.getWorldX());
            previewSkeleton.skeleton.setY(rootBone.getWorldY());
            previewSkeleton.update();

            buyButton.syncToBone(bonePosition);
            buyButton.onUpdate();

            purchasedButton.syncToBone(bonePosition);
            purchasedButton.onUpdate();

            equippedButton.syncToBone(bonePosition);
            equippedButton.onUpdate();

            this.reversed = reversed;
        }

        public void updatePose() {
            previewSkeleton.skeleton.setX(rootBone.getWorldX());
            previewSkeleton.skeleton.setY(rootBone.getWorldY());
            // Copies the root bone's X scale onto the preview's root, so scaling that bone in the
            // placement skeleton scales the preview.
            previewSkeleton.skeleton.getRootBone().setScale(rootBone.getScaleX());

            previewSkeleton.update();

            buyButton.syncToBone(positionBone);
            buyButton.onUpdate();

            purchasedButton.syncToBone(positionBone);
            purchasedButton.onUpdate();

            equippedButton.syncToBone(positionBone);
            equippedButton.onUpdate();
        }

        @Override
        public boolean accepts(SpriteNode animatorSprite) {
            return false;
        }

        @Override
        public boolean rejects(SpriteNode skeletonSprite) {
            if(buyButton == skeletonSprite) {
                float balance = Currency.getRcBalance();
                int cost = skin.cost;
                // Buys only when the RC balance covers the cost: with balance 120 and cost 100 it
                // spends 100 and equips, while with balance 90 nothing happens and no sound plays.
                if(balance >= cost) {
                    Currency.spend(cost, 1);
                    // the map's coin counter shows what is left
                    Currency.syncRcDisplay();
                    Currency.reportCurrencySink("currencyRegular", skin.cost, "WaitressSkin_" + skin.id, LevelInfo.buildLevelId());
                    skin.purchase();
                    // Buying also equips the skin.
                    PlayerSettings.setWaitressSkin(skin.id);
                    SoundManager.playSound(153, false);
                    // The refresh updates all three slots, so the previously equipped slot drops
                    // back to purchased.
                    needsRefresh = true;
                }
            } else if(purchasedButton == skeletonSprite) {
                // An owned skin is equipped without spending.
                PlayerSettings.setWaitressSkin(skin.id);
                needsRefresh = true;
            }
            return false;
        }
    }
}
