/*
 * Shows a horizontally scrolling row of restaurant tabs over the game map, one for each restaurant
 * from RestaurantManager. onResume resets the scroll and marks each tab completed, current or
 * locked relative to the player's current restaurant. It then builds a SpringScroller over the tab
 * span and shifts the row so the current tab is visible. A tap on a tab plays its press or view
 * animation. When that animation completes, the tab records itself in selectedArea, and the next
 * updateScreen either closes the screen or queues that restaurant and switches view. Closing is
 * deferred through pendingClose, which updateScreen consumes by clearing the owner's pending view.
 */
package app.levelselect;

import com.taltavik.platform.SpineCompat;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.economy.PlayerSettings;
import app.objects.SkeletonHolder;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpringScroller;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

public class RestaurantSelectScreen extends GameScreen {
    /**
     * Set by a tab when its press or view animation completes, and cleared only by onResume.
     */
    public RestaurantArea selectedArea;
    public SpringScroller areaRuler;
    /**
     * Anchor shared by all tabs: a tab's x is scrollX plus its offsetX, and every tab uses
     * scrollY.
     */
    public float scrollX, scrollY;

    public SpineAnimationPlayer skeleton;
    public AnimatorImpl hitTester;

    /**
     * Fixed animation names hashed once. The area ids are played on the tab skeletons, while the
     * others are played on the placement skeleton.
     */
    public static int enterAnim = PlatformService2.hashString("enter");
    public static int exitAnim = PlatformService2.hashString("exit");
    public static int idleAnim = PlatformService2.hashString("idle");
    public static int closePressAnim = PlatformService2.hashString("closePress");

    public static int completedAreaIdleAnim = PlatformService2.hashString("completedArea_idle");
    public static int completedAreaViewAnim = PlatformService2.hashString("completedArea_viewClick");

    public static int currentAreaIdleAnim = PlatformService2.hashString("currentArea_idle");
    public static int currentAreaPressAnim = PlatformService2.hashString("currentArea_press");

    public static int lockAreaIdleAnim = PlatformService2.hashString("lockArea_idle");


    /**
     * Tabs in RestaurantManager order; list position i matches the placement bone "area" + (i +
     * 1).
     */
    public ObjectArrayList areas = new ObjectArrayList();
    /**
     * Set by the end of the exit animation, by back, or by selecting the already active
     * restaurant, and consumed on the next updateScreen.
     */
    public boolean pendingClose;

    public RestaurantSelectScreen(BaseGameView owner) {
        super(449, owner, "ScreenRestaurantSelect");

        SkeletonHolder placemenSkeleton = new SkeletonHolder("Images/GUI/viewLevelSelect/areaSelectPlacement_skeleton", 0.67f);
        skeleton = new SpineAnimationPlayer(this, placemenSkeleton);
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        hitTester = new AnimatorImpl(skeleton.skeleton);

        // One holder serves all tabs, while each RestaurantArea builds its own player and hit
        // tester from it.
        SkeletonHolder tabHolder = new SkeletonHolder("Images/GUI/viewLevelSelect/areaSelectTab_skeleton", 0.67f);
        ObjectArrayList areas = RestaurantManager.getRestaurants();
        for (int i = 0; i < areas.size(); i++) {
            RestaurantConfig config = (RestaurantConfig) areas.get(i);
            Bone bone = skeleton.skeleton.findBone("area" + (i + 1));
            RestaurantArea area = new RestaurantArea(tabHolder, config, bone);
            this.areas.add(area);
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onUnload() {
    }

    @Override
    public void onResume() {
        pendingClose = false;
        selectedArea = null;
        // Starting scroll: on a 1280×720 screen the row begins at x 320 and y 360.
        scrollX = GameManager.screenWidth * 0.25f;
        scrollY = GameManager.screenHeight * 0.5f;
        int levelIndex = PlayerSettings.getCurrentMetaRestaurant();
        // Bones return to the setup pose so the enter animation starts from a clean pose on every
        // resume.
        skeleton.skeleton.setBonesToSetupPose();
        skeleton.setAnimationLooping(enterAnim, false);
        skeleton.update();


        RestaurantArea currentAreaNode = null;
        for (int i = 0; i < areas.size(); i++) {
            RestaurantArea area = (RestaurantArea) areas.get(i);
            // Tabs are spaced 400 px apart; the third tab (i = 2) sits at scrollX + 800.
            area.offsetX = i * 400;
            // Example with current restaurant 3: restaurants 1 to 3 are completed or current
            // depending on isMetaCompleted, restaurant 3 becomes the scroll target, and 4 and
            // above are locked. The slot number passed is the list position plus 1.
            if (area.getIndex() < levelIndex) {
                if(PlayerSettings.isMetaCompleted(area.getIndex()))area.setState("completed", i + 1);
                else area.setState("current", i + 1);
            } else if (area.getIndex() == levelIndex) {
                if(PlayerSettings.isMetaCompleted(area.getIndex()))area.setState("completed", i + 1);
                else area.setState("current", i + 1);
                currentAreaNode = area;
            } else if (area.getIndex() > levelIndex) {
                area.setState("locked", i + 1);
            }
        }
        // Runs after the offsets are set, because the scroller's length is read from the first and
        // last tab positions.
        layoutRuler();

        if(currentAreaNode !=null){
            //-- nudge scroll x
            float curX = currentAreaNode.getX();
            // Shifts the row only when the current tab's x is past 85% of the width, bringing it
            // to the centre. Example at 1280 wide: x 1520 exceeds 1088, so delta is 880, scrollX
            // goes from 320 to -560, and the scroller moves by -880 to match.
            if(curX > GameManager.screenWidth *0.85f){
                float delta = curX - GameManager.screenWidth * 0.5f;
                scrollX-=delta;
                areaRuler.moveBy(-delta);
            }

        }

        for (int i = 0; i < areas.size(); i++) {
            RestaurantArea area = (RestaurantArea) areas.get(i);
            area.reset();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void updateScreen() {
        // Clears the owner's pending view and skips this frame's updates.
        if (pendingClose) {
            pendingClose = false;
            owner.setPendingView(null);
            return;
        }
        if (areaRuler != null) {
            areaRuler.update();
            // Applies the scroller's per-frame movement to the shared anchor, which moves every
            // tab.
            scrollX += areaRuler.getFrameDelta();
        }
        if (selectedArea != null) {
            // Picking the already active restaurant just closes the screen. Otherwise restaurant
            // index − 1 is queued in the manager's list; for example index 2 fetches
            // getRestaurant(1. The screen then switches to view 505. selectedArea is not cleared
            // here, so this branch repeats on later frames until the view changes.
            if (LevelSelectScreen.getInstance().currentRestaurant.getRestaurantIndex() == selectedArea.getIndex()) {
                pendingClose = true;
            } else {
                LevelSelectScreen.pendingRestaurant = RestaurantManager.getRestaurant(selectedArea.getIndex() - 1);
                GameSettings.changeViewInternal(505);
            }
            return;
        }
        skeleton.update();

        hitTester.update();

        // Tabs are laid out after the scroll update so they follow this frame's scrollX.
        for (int i = 0; i < areas.size(); i++) {
            RestaurantArea area = (RestaurantArea) areas.get(i);
            area.updateLayout();
        }
    }

    @Override
    public void drawScreen(PolygonSpriteBatch gl) {
        GameMap.getInstance().paint2(gl);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch gl) {
        // Placement panel first, then the tabs on top of it.
        SpineAnimationPlayer.draw(gl, skeleton.skeleton);
        hitTester.drawDebug(gl,Vector32.ZERO);

        areaRuler.debugDraw(gl);
        for (int i = 0; i < areas.size(); i++) {
            ((RestaurantArea) areas.get(i)).draw(gl);
        }
        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextCenteredScaled(gl, PlatformService2.getCachedString(skeleton.animationIndex), GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f, Vector32.ZERO, 1f);
        }

    }

    /**
     * Static accessors through which inner tabs read the outer screen's scroll and record their
     * selection.
     */
    public static float getScrollX(RestaurantSelectScreen screen) {
        return screen.scrollX;
    }

    public static float getScrollY(RestaurantSelectScreen screen) {
        return screen.scrollY;
    }

    public static void setSelectedArea(RestaurantSelectScreen screen, RestaurantArea selectedArea) {
        screen.selectedArea = selectedArea;
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        if (areaRuler != null) {
            areaRuler.onInputMove(id, x, y);
        }
    }

    @Override
    public void onPointerDrag(int id, int x, int y) {
        if (areaRuler != null) {
            areaRuler.onInputDown(id, x, y);
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // A release after more than 10 px of scroller movement counts as a drag, not a tap.
        if (areaRuler != null) {
            areaRuler.onInputUp(id, x, y);
            if (areaRuler.getTotalMovement() > 10) return;
        }
        // Taps count only while the panel is idle. The close box is checked before the tabs, and
        // only the first tab hit is selected.
        if (skeleton.animationIndex == idleAnim) {
            if (hitTester.getCollidedSlot(x, y).equals("closeBox")) {
                SoundManager.setSoundLooping(156, false);
                skeleton.setAnimationLooping(closePressAnim, false);
                return;
            }

            for (int i = 0; i < areas.size(); i++) {
                RestaurantArea area = (RestaurantArea) areas.get(i);
                if (area.hitTest(x, y)) {
                    area.select();
                    return;
                }
            }
        }
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Panel state machine: enter leads to looping idle, close press leads to exit, and the end
        // of exit requests closing.
        if (animationId == enterAnim) {
            skeleton.setAnimationLooping(idleAnim, true);
        } else if (animationId == closePressAnim) {
            skeleton.setAnimationLooping(exitAnim, false);
        } else if (animationId == exitAnim) {
            pendingClose = true;
        }
    }

    @Override
    public void onKeyEvent(int keyCode, String keyChar) {
    }

    @Override
    public void onCommand(int command, int type, String[] data) {
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onBack() {
        // Back closes on the next frame without playing the close or exit animation.
        pendingClose = true;
    }

    public final void layoutRuler() {
        // Builds a fresh scroller each time. Example with four tabs at scrollX 320: lb is 120, ub
        // is 320 + 1200 + 200 = 1720, giving a content length of 1600 inside a viewport from 10%
        // to 90% of the width. At least one tab is required.
        areaRuler = new SpringScroller();

        float lb = ((RestaurantArea) areas.get(0)).getX() - (200);
        float ub = ((RestaurantArea) areas.lastOrNull()).getX() + (200);

        areaRuler.setup(GameManager.screenWidth * 0.10f, 0.90f * GameManager.screenWidth, ub - lb, true, true);
        areaRuler.setSmoothing(0.1f);
    }


    public static int getViewAnim() {
        return completedAreaViewAnim;
    }

    public static int getCompletedAnim() {
        return completedAreaIdleAnim;
    }

    public static int getCurrentIdleAnim() {
        return currentAreaIdleAnim;
    }


    public static int getCurrentPressAnim() {
        return currentAreaPressAnim;
    }

    public static int getLockIdleAnim() {
        return lockAreaIdleAnim;
    }


    /**
     * One restaurant tab with its own player and hit tester. As the listener for its own skeleton,
     * it reports a finished press or view animation back to the outer screen.
     */
    public class RestaurantArea implements SkeletonListener {
        public SpineAnimationPlayer skeleton;
        public AnimatorImpl hitTester;

        public Bone nameBone, barBone, itemBone;
        public Bitmap areaBitmap, lockedBitmap,tickBitmap;
        public float offsetX;
        public int slotIndex;
        public RestaurantConfig config;

        public RestaurantArea(SkeletonHolder tabHolder, RestaurantConfig config, Bone itemBone){
            skeleton = new SpineAnimationPlayer(this, tabHolder);
            hitTester = new AnimatorImpl(skeleton.skeleton);

            this.config = config;
            nameBone = skeleton.skeleton.findBone("areaName");
            barBone = skeleton.skeleton.findBone("areaBar");
            this.itemBone = skeleton.skeleton.findBone("item");

            // Thumbnail paths come from the restaurant index. The three bitmaps are loaded only
            // when both files exist; otherwise all stay null and the skeleton attachments supply
            // the art.
            String imageName = "restaurantAssets/thumbnails/restaurant"+ config.getRestaurantIndex() + "/areaSelect.png";
            String lockedName = "restaurantAssets/thumbnails/restaurant" + config.getRestaurantIndex() + "/areaSelectLocked.png";
            if(BundleManager.bundleExists(imageName) && BundleManager.bundleExists(lockedName)) {
                areaBitmap = new Bitmap(imageName);
                lockedBitmap = new Bitmap(lockedName);
                tickBitmap = new Bitmap("Images/tick.png");
            }
        }
        public boolean locked,completed;
        /**
         * Each state plays its idle loop and picks the item art. Example for slot 2, current: use
         * the "restaurant2" attachment if the skeleton has it. Otherwise, with no bitmap, fall
         * back to "restaurant1". Otherwise clear the attachment so the bitmap drawn in draw shows
         * instead. Locked uses the same order with "_lock" names and lockedBitmap.
         */
        public void setState(String stateType, int index) {
            locked = false;
            if (stateType.equals("current")) {
                skeleton.setAnimationLooping(currentAreaIdleAnim, true);
                if(SpineCompat.hasAttachment(skeleton.skeleton, "item", "restaurant" + index)){
                    SpineCompat.setAttachmentSafe(skeleton.skeleton, "item", "restaurant" + index);
                }
                else if(areaBitmap == null){
                    SpineCompat.setAttachmentSafe(skeleton.skeleton, "item", "restaurant" + 1);
                }
                else {
                    SpineCompat.setAttachmentSafe(skeleton.skeleton, "item", null);
                }

            } else if (stateType.equals("completed")) {
                completed = true;
                skeleton.setAnimationLooping(completedAreaIdleAnim, true);
                if(SpineCompat.hasAttachment(skeleton.skeleton, "item", "restaurant" + index)){
                    SpineCompat.setAttachmentSafe(skeleton.skeleton, "item", "restaurant" + index);

                }
                else if(areaBitmap == null){
                    SpineCompat.setAttachmentSafe(skeleton.skeleton, "item", "restaurant" + 1);
                }
                else {
                    SpineCompat.setAttachmentSafe(skeleton.skeleton, "item", null);
                }

            } else if (stateType.equals("locked")) {
                locked = true;
                skeleton.setAnimationLooping(lockAreaIdleAnim, true);
                if(SpineCompat.hasAttachment(skeleton.skeleton, "item", "restaurant" + index + "_lock")){
                    SpineCompat.setAttachmentSafe(skeleton.skeleton, "item", "restaurant" + index + "_lock");
                }
                else if(lockedBitmap == null){
                    SpineCompat.setAttachmentSafe(skeleton.skeleton, "item", "restaurant" + 1 + "_lock");
                }
                else {
                    SpineCompat.setAttachmentSafe(skeleton.skeleton, "item", null);
                }
            }

            // Stores the slot number used for the attachment names.
            slotIndex = index;
        }
        /**
         * Follows the outer screen's scroll, so every tab moves together when scrollX changes.
         */
        public float getX() {
            return (RestaurantSelectScreen.getScrollX(RestaurantSelectScreen.this) + (this.offsetX));
        }

        public float getY() {
            return RestaurantSelectScreen.getScrollY(RestaurantSelectScreen.this);
        }

        public int getIndex() {
            return config.getRestaurantIndex();
        }

        public boolean hitTest(float x, float y) {
            // Hits register only in one of the three idle loops and on the "boundingbox" slot, so
            // a tab playing its press or view animation ignores repeat taps.
            if ((skeleton.animationIndex == getCurrentIdleAnim())&& hitTester.getCollidedSlot(x, y).equals("boundingbox")) {
                return true;
            } else if ((skeleton.animationIndex == getCompletedAnim()) && hitTester.getCollidedSlot(x, y).equals("boundingbox")) {
                return true;
            } else if (skeleton.animationIndex == getLockIdleAnim()&&hitTester.getCollidedSlot(x, y).equals("boundingbox")) {
                return true;
            } else {
                return false;
            }
        }

        public void select() {
            // The unlock-all setting plays the press animation in any state. Otherwise locked tabs
            // show a dialog, current tabs play press, and completed tabs play view.
            if (GameSettings.unlockAllRestaurants) {
                skeleton.setAnimationLooping(RestaurantSelectScreen.getCurrentPressAnim(), false);
            } else if (skeleton.animationIndex == getLockIdleAnim()) {
                PlatformService2.showOkDialog("LOCKED", "Complete Previous Restaurants First");
            } else if (skeleton.animationIndex == getCurrentIdleAnim()) {
                skeleton.setAnimationLooping(getCurrentPressAnim(), false);
            } else if (skeleton.animationIndex == getCompletedAnim()) {
                skeleton.setAnimationLooping(getViewAnim(), false);
            }
        }
        public void draw(PolygonSpriteBatch gl){
            SpineAnimationPlayer.draw(gl,skeleton.skeleton);
            // Locked tabs draw the locked bitmap; other tabs draw the area bitmap with the tick on
            // top once completed, all placed on itemBone.
            if(locked) {
                if (lockedBitmap != null) Bitmap.drawBoneBitmap(gl,lockedBitmap,itemBone);
            }
            else if(areaBitmap!=null){
                Bitmap.drawBoneBitmap(gl,areaBitmap,itemBone);
                if(completed && tickBitmap!=null)Bitmap.drawBoneBitmap(gl,tickBitmap,itemBone);
            }
            hitTester.drawDebug(gl,Vector32.ZERO);
            // The name is centred on nameBone and scaled by that bone's scale times the root
            // scale.
            GameSettings.whiteFont.drawCentered(gl,config.displayName,nameBone.getWorldX(),nameBone.getWorldY(),nameBone.getScaleX()*skeleton.skeleton.getRootBone().getScaleX());
            if (DebugManager.topLevelDebug) {
                Bitmap.drawTextCenteredScaled(gl, PlatformService2.getCachedString(skeleton.animationIndex), getX(), getY(), Vector32.ZERO, 0.7f);
            }
        }

        public void reset() {
        }

        public void updateLayout(){
            // Repositions from the shared scroll every frame and resets the root scale to 1.
            skeleton.skeleton.setX(getX());
            skeleton.skeleton.setY(getY());
            skeleton.skeleton.getRootBone().setScale(1f);

            skeleton.update();
            hitTester.update();
        }

        @Override
        public void animationEventOfSkeleton(int animationId, float trackTime, String name) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int animationId, int trackIndex) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
            // A finished view or press marks this tab as selected and returns it to its idle loop;
            // the outer screen acts on it in its next updateScreen.
            if (animationId == getViewAnim()) {
                setSelectedArea(RestaurantSelectScreen.this, this);
                skeleton.setAnimationLooping(getCompletedAnim(), true);
            } else if (animationId == getCurrentPressAnim()) {
                setSelectedArea(RestaurantSelectScreen.this, this);
                skeleton.setAnimationLooping(getCurrentIdleAnim(), true);
            }
        }
    }
}
