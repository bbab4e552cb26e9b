/*
 * Shows the level-start popup, a Spine panel that lists the current level's goals as tabs, plays
 * its enter, idle and exit animations, and then hands control back to gameplay. The constructor
 * calls onUnload to build the panel, the header skeleton, the touch handler, the item list and the
 * dismiss timer. onResume then calls setupObjectives to fill the items and pick the animation set,
 * and starts the timer. Each frame, updateScreen moves the items and the header onto bones of the
 * panel, and close, OK, back or the timer start the exit animation. When exit completes, the
 * pending view is set and the shared update timer restarts; onPause releases everything and leaves
 * the fields null.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;
import app.shop2.DurationFormat;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.LevelObjective;
import com.taltavik.newgameproject.ObjectivePanel;
import com.taltavik.platform.SpineAnimationPlayer;
import food.DdaManager;
import food.TutorialManager;
import game.hud.GameHud;
import com.taltavik.platform.SpineCompat;

public class LevelStartPopup extends GameScreen {

    /**
     * Main panel skeleton; its bones panel1 to panel3 and character anchor the tabs and header,
     * and its animation index is compared against the hashed ids below.
     */
    public SpineAnimationPlayer objectivePanel;
    /**
     * characterBone is the spot the header skeleton follows every frame.
     */
    public Bone characterBone, rewardBone;
    /**
     * Player narrative skeleton whose looping animation is named by events arriving on track 10 in
     * onAnimationEvent.
     */
    public SpineAnimationPlayer headerPanel;
    /**
     * Holds ObjectiveItem entries in goal order; the raw list needs a cast on every read.
     */
    public ObjectArrayList items;
    /**
     * Hashed animation names, reset to 0 in onUnload and set in setupObjectives; 0 means no set
     * was chosen.
     */
    public int enterAnimation, idleAnimation, exitAnimation;
    /**
     * Maps touch points to named boxes of the panel skeleton for onPointerUp.
     */
    public AnimatorImpl touchHandler;

    /**
     * Started in onResume; when it fires, updateScreen starts the exit the same way a tap does,
     * and every dismissal path stops it so it cannot fire a second time.
     */
    public FrameTimer dismissTimer;
    /**
     * finished marks the first level at one star, where the popup skips drawing and returns
     * control on the next update; isBonus is captured in onUnload.
     */
    public boolean finished, isBonus;

    /**
     * Read only when onUnload creates the dismiss timer, so a new value applies to timers made
     * after that.
     */
    public static float scale = 1f;


    /**
     * Calls onUnload so the skeletons and collections exist before the first onResume.
     */
    public LevelStartPopup(int controllerID, BaseGameView container, String screenName) {
        super(controllerID, container, screenName);
        onUnload();

    }

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        // The gameplay engine keeps drawing behind the popup only when the owner is a
        // GameplayView.
        if(owner instanceof GameplayView) ((GameplayView)owner).drawEngine(polygonSpriteBatch);
    }

    @Override
    public void drawBackdrop(PolygonSpriteBatch polygonSpriteBatch) {
        // Board and HUD are drawn even once finished; the second argument is true for bonus and
        // hard levels.
        GameHud.renderBoard(polygonSpriteBatch);
        GameHud.paint(polygonSpriteBatch, isBonus ||  LevelManager.isHardLevel());

        // Once finished, the base backdrop is left out so only the board and HUD show.
        if (finished) return;
       super.drawBackdrop(polygonSpriteBatch);
    }


    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        if (finished) return;
        SpineAnimationPlayer.drawSkeleton(g, objectivePanel.skeleton);
        SpineAnimationPlayer.drawSkeleton(g, headerPanel.skeleton);
        // Hidden items draw nothing; see ObjectiveItem.render.
        for (int i = 0; i < items.size(); i++) {
            ((ObjectiveItem) items.get(i)).render(g);
        }
        // Booster icons appear only on regular levels, matching updateScreen, which releases
        // booster bones every frame on bonus and hard levels.
        if(!LevelManager.isBonusLevel() && !LevelManager.isHardLevel()){
            GameHud.paintBoosters(g);
        }

        String[] debugMenuItems = DebugManager.debugMenuItems;
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {

    }

    @Override
    public void onPointerUp(int i, int x, int y) {
        String anchor = touchHandler.hitTest(x, y);

        // Close works in any animation state, while OK works only once idle is looping, so an OK
        // tap during enter is ignored.
        if (anchor.equals("closeBox")) {
                objectivePanel.setAnimationLooping(exitAnimation,false);
                dismissTimer.stopTimer();
        } else if (anchor.equals("okBox")) {
            if (objectivePanel.animationIndex == idleAnimation) {
                objectivePanel.setAnimationLooping(exitAnimation, false);
                dismissTimer.stopTimer();
            }
        }
    }

    @Override
    public void updateScreen() {
        // The finished state returns control at once without waiting for any animation, doing the
        // same view and timer steps as the exit path in onAnimationComplete.
        if (finished) {
            GameHud.releaseBoosterBones();
            owner.setPendingView(null);
            GameManager.updateTimer.start();
            GameManager.updateTimer.unlock();
        }else if(isBonus || LevelManager.isHardLevel()){
            GameHud.releaseBoosterBones();
        }

       // When the dismiss timer expires, the popup dismisses itself the same way close, OK and back
       // do.
       if (dismissTimer.tickOnce()) {
            dismissTimer.stopTimer();
           objectivePanel.setAnimationLooping(exitAnimation,false);
        }
        for (int i = 0; i < items.size(); i++) {
             ((ObjectiveItem) items.get(i)).update();
         }
        objectivePanel.update();
        touchHandler.update();

        // The header skeleton is placed on the panel's character bone each frame.
        headerPanel.skeleton.setX(characterBone.getWorldX());
        headerPanel.skeleton.setY(characterBone.getWorldY());
        headerPanel.skeleton.getRootBone().setRotation(characterBone.getScaleX());
        headerPanel.update();
    }



    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onBack() {
        // idleAnimation stays 0 when setupObjectives picked no set, which happens on a regular
        // level with no items; this check keeps back from starting exit then.
        if (idleAnimation != 0 && objectivePanel.animationIndex == idleAnimation) {
            objectivePanel.setAnimationLooping(exitAnimation,false);
            dismissTimer.stopTimer();
        }
    }

    @Override
    public void onKeyEvent(int id, String text) {

    }

    @Override
    public void onCommand(int id, int saveChanges, String[] value) {

    }

    /**
     * Fills items from the current level's goals for the current star count and picks the
     * animation set; it must run after onUnload so the panel, header and empty list exist. At most
     * three goals fit, because each goal index selects one of three tab bones.
     */
    public void setupObjectives() {
        // One shared tab skeleton holder serves every item; its scale comes from config, with 1.0
        // as the fallback.
        SkeletonHolder tab = new SkeletonHolder("Images/GUI/GamePlayView/levelStartObjectiveTab_skeleton", Float.parseFloat(GameAssets.configStrings.getString("levelStartObjectiveTab_skeleton", "1.0f")));
        Bone[] tabBones = new Bone[3];
        tabBones[0] = objectivePanel.skeleton.findBone("panel1");
        tabBones[1] = objectivePanel.skeleton.findBone("panel2");
        tabBones[2] = objectivePanel.skeleton.findBone("panel3");
        LevelInfo currentLevel = LevelManager.getCurrentLevel();
        int currentStars = LevelManager.getCurrentStars();
        LevelObjective[] data = currentLevel.getGoals(currentStars);

        // A skipped tertiary goal leaves its tab bone unused and later goals keep their own slot:
        // goals A, tertiary, C with debug DDA on give two items, on panel1 and panel3.
        for (int i = 0; i < data.length; i++) {
                LevelObjective objective = data[i];
            if (!(LevelObjective.isTertiaryObjective(objective.name) && DdaManager.isDebugDdaEnabled())) {
                items.add(new ObjectiveItem(tab, tabBones[i], objective));
            }
        }

        objectivePanel.update();
        objectivePanel.update();

        // Hard level wins over bonus; on a regular level the set follows the item count, and a
        // count of 0 matches no case, leaving all three ids at 0.
        if (LevelManager.isHardLevel()) {
            enterAnimation = PlatformService2.hashString("enter_hardLevel");
            idleAnimation = PlatformService2.hashString("idle_hardLevel");
            exitAnimation = PlatformService2.hashString("exit_hardLevel");
        } else if (isBonus) {
            enterAnimation = PlatformService2.hashString("enter_bonus");
            idleAnimation = PlatformService2.hashString("idle_bonus");
            exitAnimation = PlatformService2.hashString("exit_bonus");
        } else {
            switch (items.size()) {
                case 1 -> {
                    enterAnimation = PlatformService2.hashString("enter1");
                    idleAnimation = PlatformService2.hashString("idle1");
                    exitAnimation = PlatformService2.hashString("exit1");
                }
                case 2 -> {
                    enterAnimation = PlatformService2.hashString("enter2");
                    idleAnimation = PlatformService2.hashString("idle2");
                    exitAnimation = PlatformService2.hashString("exit2");
                }
                case 3 -> {
                    enterAnimation = PlatformService2.hashString("enter3");
                    idleAnimation = PlatformService2.hashString("idle3");
                    exitAnimation = PlatformService2.hashString("exit3");
                }
            }
        }

        // Each item is linked to the HUD objective panel whose label equals its goal name. That
        // HUD panel is always unhidden, but only on regular levels is it pointed at the item's
        // icon bone; on bonus or hard levels the item itself is hidden.
        for (int i = 0; i < items.size(); i++) {
            ObjectiveItem item = (ObjectiveItem) items.get(i);
             ObjectArrayList panels = GameHud.objectivePanels;
             item.hidden = isBonus || LevelManager.isHardLevel();
             for (int k = 0; k < panels.size(); k++) {
                 ObjectivePanel panel = (ObjectivePanel) panels.get(k);
                 if (item.reward.name.equals(panel.getLabel())) {
                    if(!isBonus && !LevelManager.isHardLevel()) panel.setTarget(item.iconBone, 1f);
                     panel.hidden = false;
                 }
            }
       }

       // Enter plays once, and its completion switches to the looping idle in onAnimationComplete.
       objectivePanel.setAnimationLooping(enterAnimation,false);
       objectivePanel.update();

       headerPanel.skeleton.setX(characterBone.getWorldX());
       headerPanel.skeleton.setY(characterBone.getWorldY());
       headerPanel.skeleton.getRootBone().setRotation(characterBone.getScaleX());

       headerPanel.update();
       headerPanel.update();

        // Level index 0 at one star skips the popup, because updateScreen sees finished and
        // returns control on the next frame.
        finished = currentLevel.getIndex() == 0 && currentStars == 1;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float loopCount, String eventName) {
        super.onAnimationEvent(trackIndex, loopCount, eventName);
        // An event name on track 10 becomes the header's looping animation; track 1 events refresh
        // the booster bones.
        if (trackIndex == 10) {
            headerPanel.setAnimationByNameLooping(eventName,true);
        }
        if(trackIndex == 1){
            GameHud.updateBoosterBones();
        }
    }
    @Override
    public void onAnimationComplete(int trackIndex) {

        // trackIndex carries the hashed name of the finished animation, which is what the three
        // ids are compared with.
        if (trackIndex == enterAnimation) {
            objectivePanel.setAnimationLooping(idleAnimation,true);
        } else if (trackIndex == exitAnimation) {
            // After exit, the view either routes to GameplayView.restaurantUnlockScreen for the restaurant
            // unlock screen or is cleared. Both paths restart and unlock the update timer.
            if (RestaurantUnlockScreen.shouldShowUnlockScreen()) {
                GameHud.releaseBoosterBones();
                owner.requestViewUpdate();
                owner.setPendingView(GameplayView.restaurantUnlockScreen);
            } else {
                owner.setPendingView(null);
            }
            GameManager.updateTimer.start();
            GameManager.updateTimer.unlock();
        }
    }

    @Override
    public void onPause() {
       // Every resource is released and nulled, so onUnload must build them again before onResume
       // can run setupObjectives.
       if(objectivePanel!=null) objectivePanel.release();
        objectivePanel = null;

        if(touchHandler!=null)touchHandler.dispose();
        touchHandler = null;

        if(headerPanel!=null) headerPanel.release();
        headerPanel = null;

        // The loop condition tolerates items already being null from an earlier pause.
        int  i =0;
        while (items!=null && i < items.size()) {
            ((ObjectiveItem)items.get(i)).dispose();
            i++;
        }
        items = null;
    }

    @Override
    public void onResume() {
        // Goals and animations are chosen fresh on each resume, so a change of level or stars
        // between showings is picked up.
        setupObjectives();

        dismissTimer.start();

        // The reward panel shows only for meta users while a meta reward popup exists; its icon
        // attachment is named by the type of the slot findAvailableSlot returns.
        if (GameSettings.isMetaUser && LevelClearScreen.metaRewardPopup != null) {
            objectivePanel.skeleton.setAttachment("rewardPanel", "rewardPanel");
            String texture = LevelClearScreen.metaRewardPopup.findAvailableSlot().type;
            objectivePanel.skeleton.setAttachment("rewards", texture);
        } else {
            // Null attachments hide both reward slots.
            objectivePanel.skeleton.setAttachment("rewardPanel", null);
            objectivePanel.skeleton.setAttachment("rewards", null);
        }
    }

    @Override
    public void onLoad() {
        TutorialManager.getInstance().startGetLikesHint();
    }

    @Override
    public void onUnload() {

        SkeletonHolder panel = new SkeletonHolder("Images/GUI/GamePlayView/levelStartObjectivePanel_skeleton", Float.parseFloat(GameAssets.configStrings.getString("levelStartObjectivePanel_skeleton", "1.0f")));
        // Ids are reset so nothing from an earlier set carries over before setupObjectives runs.
        enterAnimation = idleAnimation = exitAnimation = 0;
        objectivePanel = new SpineAnimationPlayer(this, panel);
        characterBone = objectivePanel.skeleton.findBone("character");

        GameAssets.loadPlayerNarrativeSkeleton();
        headerPanel = new SpineAnimationPlayer(this,GameAssets.playerNarrativeSkeleton);

        touchHandler = new AnimatorImpl(objectivePanel.skeleton);

        // The panel is centred on screen, and the items and header are then placed from its bones.
        objectivePanel.skeleton.setPosition(GameManager.screenWidth * 0.5f,GameManager.screenHeight * 0.5f);

        items = new ObjectArrayList();

        dismissTimer = new FrameTimer(scale);

        characterBone = objectivePanel.skeleton.findBone("character");
        rewardBone = objectivePanel.skeleton.findBone("levelReward");

        objectivePanel.update();

        objectivePanel.update();
        // isBonus is read only here, so setupObjectives and the draw methods use the value from
        // the last build.
        isBonus = LevelManager.isBonusLevel();

    }

    /**
     * One goal tab, with its own Spine player made from the shared tab holder, the goal it shows,
     * and the font, colour and text for its count.
     */
    public static class ObjectiveItem {
        public SpineAnimationPlayer panel;
        public BitmapFont font;
        public RgbaColor color;
        public String text;
        public Bone anchorBone, countBone, iconBone;
        public LevelObjective reward;
        public boolean hidden = false;

        /**
         * applyReward runs before the count and icon bones are looked up; it only sets the
         * animation and text, so it does not need them.
         */
        public ObjectiveItem(SkeletonHolder objectivePanelTab, Bone anchor, LevelObjective objective) {
            this.panel = new SpineAnimationPlayer(null,objectivePanelTab);
            reward = objective;
            applyReward(objective);
            this.anchorBone = anchor;
            // countBone places the count text, and iconBone is what a matching HUD objective panel
            // targets.
            countBone = this.panel.skeleton.findBone("count");
            iconBone = this.panel.skeleton.findBone("objectiveIcon");
        }


        /**
         * Releases the player and drops every reference, after which the item can no longer be
         * updated or rendered.
         */
        public void dispose() {
            reward = null;
            if(this.panel!=null) this.panel.release();
            this.panel = null;
            countBone = null;
            iconBone = null;
            font = null;
            text = null;
            color = null;
        }


        public void update() {
             // Follows its tab bone each frame, so the item moves with the panel's animations.
             this.panel.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
             panel.skeleton.getRootBone().setRotation(anchorBone.getScaleX());
             this.panel.update();
        }

        public void render(PolygonSpriteBatch g) {
            if (this.hidden) return;
            SpineAnimationPlayer.drawSkeleton(g, this.panel.skeleton);
            // Goal types 6 to 8 set no text, so only their animation is drawn.
            if (text != null) {
                font.drawCenteredColored(g, text, countBone.getWorldX(), countBone.getWorldY(), countBone.getScaleX(), color.redChannel, color.greenChannel, color.blueChannel, color.alphaChannel);
            }

        }

        public final void applyReward(LevelObjective rewardObjective) {
            // Each goal type selects an animation and, for counted goals, builds the count text; a
            // type not listed leaves the animation and text unset.
            switch (rewardObjective.type) {
                case 1:
                    this.panel.setAnimationByNameLooping("earnCoin",true);
                    text = "" + rewardObjective.amount;
                    int amount=Integer.parseInt(text);
                    // Percent goals scale by attempts, so 3 attempts at 50 give 3*50/100 = 1.5,
                    // cut to 1; other goals use the global multiplier, so 10 at 1.5 gives 15.
                    amount = (int) (rewardObjective.isPercent ? LevelSession.getAttempts() * amount / 100f : amount * GameSettings.getGlobalObjectivesMultiplier());
                    // The time scale then multiplies the result, and the compound assignment
                    // narrows it back to int.
                    amount *=LevelSession.getTimeScale();
                    text = "" + amount;
                    font = GameSettings.tintFont;
                    color = new RgbaColor(69, 108, 45, 255);
                    break;
                case 2:
                    this.panel.setAnimationByNameLooping("getLikes",true);
                    // The cast truncates, so 7 likes at a multiplier of 1.5 is 10.5, shown as 10.
                    text = "" + (int) (rewardObjective.amount * GameSettings.getGlobalObjectivesMultiplier());
                    font = GameSettings.tintFont;
                    color = new RgbaColor(69, 108, 45, 255);
                    break;
                case 3:
                    this.panel.setAnimationByNameLooping("serveDishes",true);
                    text = "" + (int) (rewardObjective.amount * GameSettings.getGlobalObjectivesMultiplier());
                    font = GameSettings.tintFont;
                    color = new RgbaColor(69, 108, 45, 255);
                    break;
                case 5:
                    this.panel.setAnimationByNameLooping("timeLimit",true);
                    // Unlike the other types, this scales the goal's own amount in place, so the
                    // objective keeps the scaled value and the time text is formatted from it.
                    rewardObjective.amount *= GameSettings.getGlobalObjectivesMultiplier();
                    text = DurationFormat.formatMinutesSeconds(rewardObjective.amount);
                    font = GameSettings.brownFont;
                    color = new RgbaColor();
                    break;
                case 4:
                    this.panel.setAnimationByNameLooping("custLimit",true);
                    // The customer limit is the level's sub-level count at the current stars times
                    // the DDA multiplier, truncated, then times the global multiplier with another
                    // narrowing: 10 sub-levels at 0.9 give 9, and at a global 1.5 give 13.
                    int levelCustomerCount = (int) (LevelManager.getCurrentLevel().getSubLevelCount(LevelManager.getCurrentStars()) * DdaManager.customerCountMultiplier);
                    levelCustomerCount *= GameSettings.getGlobalObjectivesMultiplier();

                    text = "" + levelCustomerCount;
                    font = GameSettings.brownFont;
                    color = new RgbaColor();
                    break;
                // These goal types show only their animation; text stays null, so render draws no
                // count.
                case 6:
                    this.panel.setAnimationByNameLooping("noBurn",true);
                    break;

                case 7:
                    this.panel.setAnimationByNameLooping("noThrow",true);
                    break;
                case 8:
                    this.panel.setAnimationByNameLooping("noLeave",true);
                    break;
            }

        }

    }


}
