/*
 * Pause screen shown over running gameplay: it draws the game underneath, then a Spine menu with
 * resume, restart and exit, sound, music and vibration toggles, currency counts, booster buttons,
 * and optional subscription, timer and live-event panels. Taps and back presses record a pending
 * action and start a click animation. onAnimationComplete acts when that animation ends, sometimes
 * by opening a native confirmation dialog whose answer arrives in onCommand. Once exitRequested is
 * set, updateScreen runs applyPendingAction each frame instead of animating. A second skeleton,
 * the exit menu, takes drawing and input while exitMenuActive is true.
 */
package app.shop;

import app.collections.EntityFilter;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.levelselect2.BoosterListener;
import app.levelselect2.LevelSelectBoosterButton;
import app.levelselect2.SuperServeManager;
import app.liveevent.EventPlacement;
import app.liveevent.LiveEvent;
import app.liveevent.LiveEventManager;
import app.liveevent.LiveEventWidget;
import app.screens.GameplayView;
import app.shop2.PurchaseFlow;
import app.shop2.ShopCategories;
import app.shop2.ShopManager;
import app.tutorial.TutorialOverlay;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import collision.CollisionShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.EventDispatcher;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.platform.inputmapping.ControllerMapping;
import com.taltavik.tools.GameplayRecorderHandler;
import food.DdaManager;
import food.IapPack;
import game.hud.GameHud;
import com.taltavik.platform.SpineCompat;

public class BoosterPauseScreen extends GameScreen implements BoosterListener, Callback, EntityFilter {
    /**
     * Created in loadScreen only when the level select screen has a subscription button. It is
     * disposed and nulled in onPause, and its rejection callback removes this screen.
     */
    public SkeletonSprite subscriptionPanel;

    /**
     * Hashed ids of the exit-menu animations, chosen in setupExitAnimations. They are static, so
     * every instance shares whichever set was chosen last.
     */
    public static int enterAnimId;
    public static int idleAnimId;
    public static int exitAnimId;

    /**
     * Main pause skeleton. Its current animation index gates input: see isInteractionBlocked.
     */
    public SpineAnimationPlayer mainMenu;

    public AnimatorImpl buttonPanel;
    public boolean hasLevelWarning;
    public LiveEventWidget levelSelectPopup;
    public boolean disposing = false;
    public SpriteNode restartButton;
    public SpriteNode addHammersButton;
    public SpriteNode playCustomLevelButton;
    public static Bone gemCostBone;
    public Bone liveEventIcon, liveEventIconBone;
    public Bone titleBone;

    public boolean exiting;
    public boolean resumePending;
    public SkeletonSprite timePanelButton;

    public Bone boosterButtonBone;

    public Bone pendingBone;
    /**
     * Static, so it outlives any single pause screen. clearPendingBooster is the only shown code
     * that sets it.
     */
    public static String pendingBoosterId;

    /**
     * Static lists built in loadScreen and nulled in onPause. pendingBoosters gathers boosters to
     * hand to gameplay on resume.
     */
    public static ObjectArrayList pendingBoosters;
    public static ObjectArrayList activeBoosters;

    public SpineAnimationPlayer exitMenu;
    public AnimatorImpl exitMenuPanel;
    public BitmapFont font;
    /**
     * While true, drawOverlay draws only the exit menu and updateScreen also advances it.
     */
    public boolean exitMenuActive;
    /**
     * Set by a confirmed exit dialog or the exit menu's OK animation. From then on updateScreen
     * only calls applyPendingAction.
     */
    public boolean exitRequested;

    /**
     * Animation ids compared against in onPointerUp and onAnimationComplete. They are hashed once,
     * when the class loads.
     */
    public static int closeBoxClickId = PlatformService2.hashString("boosterBuy_closeClick");
    public static int okBoxClickId = PlatformService2.hashString("boosterBuy_okClick");

    public ObjectArrayList boosterButtons;
    public Bone coinCostBone;
    private static final int ACTION_MAIN_MENU = 1;
    private static final int ACTION_RESUME = 2;
    private static final int ACTION_RESTART = 3;
    private static final int ACTION_UPGRADE = 6;

    /**
     * Holds one of the ACTION_ constants, or -999 after a declined dialog, which matches no branch
     * in applyPendingAction.
     */
    public int pendingState;

    /**
     * Counts frames spent waiting in applyPendingAction before a restart or main-menu switch.
     */
    public int settleFrames;

    public BoosterPauseScreen(int id, BaseGameView view, String viewName) {
        super(id, view, viewName);
        // loadScreen must run first: it builds the skeleton, the lists and the bones the rest of
        // the screen reads.
        loadScreen();
        playCustomLevelButton = SpriteNode.createText(1, "Play Custom Level", 150, 250, 350, 50);
        addHammersButton = SpriteNode.createText(1, "Add Hammers", 150, 350, 350, 50);
    }

    public static void reset() {
    }

    public static void clearPendingBooster() {
        pendingBoosterId = null;
    }

    public static void showPopup() {
        // Spawns an emitter at the screen centre, converted to world coordinates, drawn on the GUI
        // layer above screens and parented to the gameplay view.
        SparkEmitter o = SparkEmitter.create(
                GameUtils.toWorldX(GameManager.screenWidth / 2),
                GameUtils.toWorldY(GameManager.screenHeight / 2),
                3, 19
        );

        o.drawOnGUILayerOnTopOfScreens = true;
        o.setParent(GameplayView.getInstance());
    }

    public static Bone getGemCostBone() {
        return gemCostBone;
    }

    private boolean isInteractionBlocked() {
        // The null check sits in the loop condition because onPause sets boosterButtons to null.
        for (int i = 0; boosterButtons != null && i < boosterButtons.size(); i++) {
            if (((LevelSelectBoosterButton) boosterButtons.get(i)).isClicked()) return true;
        }

        // Any animation other than the idle loop, such as the enter animation or a button's click
        // animation, blocks input. This keeps a second tap from starting a new action before the
        // first has finished.
        if (mainMenu.animationIndex != GameIds.GuiButtonStates.pauseScreenIdleAlt) {
            return true;
        }

        return false;
    }

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        // Draws the paused game first so the overlay appears on top of it.
        GameplayView.getInstance().drawGameplay(polygonSpriteBatch);
    }

    /**
     * Called every frame from updateScreen once exitRequested is set. Resume acts at once. Restart
     * and main menu wait through two calls (settleFrames 0 and 1 return early) and act on the
     * third. Upgrade switches to view 517 at once.
     */
    private void applyPendingAction() {
        if (pendingState == ACTION_RESUME) {
            onExitComplete();
        } else if (pendingState == ACTION_RESTART) {
            // wait a couple of frames before acting
            if (settleFrames++ < 2) return;

            // Lives are reloaded when they have run out, so the restarted level can start with no
            // lives left.
            if (PlayerSettings.getLives() <= 0) {
                PlayerSettings.loadLives();
            }
            GameplayView.pendingLevel = null;
            GameplayView.restartLevel(false);
            if (!PlayerSettings.hasSaveData) PlayerSettings.resetProfile();
        } else if (pendingState == ACTION_MAIN_MENU) {
            // wait a couple of frames before acting
            if (settleFrames++ < 2) return;

            GameplayView.pendingLevel = null;
            if (PlayerSettings.getLives() <= 0) {
                PlayerSettings.loadLives();
            }

            if (!PlayerSettings.hasSaveData) PlayerSettings.resetProfile();
            GameSettings.isUpgradeFlowActive = false;
            // The current level's stars are reset before leaving for view 505.
            LevelManager.getCurrentLevel().resetStars();

            LevelManager.getCurrentStars();

            DdaManager.clearTemporaryNsmp();

            GameSettings.changeViewInternal(505);
        } else if (pendingState == ACTION_UPGRADE) {
            GameSettings.isUpgradeFlowActive = false;
            GameSettings.changeViewInternal(517);
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {

        // Exit-menu branch: only the exit skeleton, its panel, the level title and, when it
        // carries a warning, the live-event popup are drawn.
        if (exitMenuActive) {

            SpineAnimationPlayer.drawLayer(g, exitMenu.skeleton, Vector32.ZERO);
            exitMenuPanel.draw(g, Vector32.ZERO);
            float x = 0f;
            float y = 0f;
            float scale = 1;

            if (LevelManager.isExtraJob) {
                GameSettings.whiteFont.drawOnBone(g, "Extra Job", titleBone);

            }

            else {
                String title = LevelManager.getCurrentLevel().getTitle();


                if (GameSettings.isMetaUser) {
                    title = LevelManager.getLevelTitle();
                }
                // Centres the text on the bone at the bone's scale. Example: bone x 400, text
                // width 200, scale 0.5 gives x = 400 - 100 * 0.5 = 350. The vertical offset also
                // uses the bone's X scale.
                x = titleBone.getWorldX() - (GameSettings.whiteFont.getWidth(title) / 2.0f) * titleBone.getScaleX();

                y = titleBone.getWorldY() - (GameSettings.whiteFont.getHeight() / 2.0f) * titleBone.getScaleX();
                scale = titleBone.getScaleX();
                GameSettings.whiteFont.drawScaled(g, title, x, y, scale);
            }

            if (levelSelectPopup != null && hasLevelWarning) {
                levelSelectPopup.render(g);
            }
        } else {

            // Main pause branch, drawn back to front: HUD, popup, menu skeleton, title, boosters,
            // timer panel, currency counts, debug buttons, subscription panel, then the button
            // panel last.
            GameHud.paint(g, true);
            if (levelSelectPopup != null) {
                levelSelectPopup.render(g);
            }
            SpineAnimationPlayer.draw(g, mainMenu.skeleton);
            Bone title = mainMenu.skeleton.findBone("missionName");
            float x = 0f;
            float y = 0f;
            float scale = 1;

            if (LevelManager.isExtraJob) {
                GameSettings.whiteFont.drawOnBone(g, "Extra Job", title);

            } else {
                String tempTitle = LevelManager.getCurrentLevel().getTitle();

                if (GameSettings.isMetaUser) {
                    tempTitle = LevelManager.getLevelTitle();
                }
                x = title.getWorldX() - (GameSettings.whiteFont.getWidth(tempTitle) / 2.0f) * title.getScaleX();

                y = title.getWorldY() - (GameSettings.whiteFont.getHeight() / 2.0f) * title.getScaleX();
                scale = title.getScaleX();
                GameSettings.whiteFont.drawScaled(g, tempTitle, x, y, scale);
            }

            renderBoosters(g);


            renderTimer(g);

            renderCounts(g);

            // The debug buttons are drawn only when debug mode or coinPackFlag is on. onPointerUp
            // checks the same condition before it handles them.
            if (DebugManager.topLevelDebug || GameSettings.coinPackFlag) {
                restartButton.drawWithDebug(g);
                playCustomLevelButton.drawWithDebug(g);
                addHammersButton.drawWithDebug(g);
            }
            if (subscriptionPanel != null) {
                subscriptionPanel.drawWithDebug(g);
            }
            buttonPanel.draw(g, Vector32.ZERO);
        }
    }

    @Override
    public void onPointerDrag(int id, int px, int py) {
    }

    @Override
    public void onPointerDown(int id, int px, int py) {
    }

    @Override
    public void onPointerUp(int id, int px, int py) {
        // While the exit menu sits in its idle animation it owns input. A hit only starts a click
        // animation, and onAnimationComplete performs the action. Every tap returns here, so
        // nothing underneath reacts.
        if (exitMenu.animationIndex == idleAnimId) {
            String hitName = exitMenuPanel.getHitName(px, py);
            if (hitName.equals("closeBox")) {
                exitMenu.setAnimationLooping(closeBoxClickId, false);
            } else if (hitName.equals("okBox")) {
                exitMenu.setAnimationLooping(okBoxClickId, false);
            }
            return;
        }

        if (isInteractionBlocked()) return;

        // Booster buttons are hit-tested before the menu boxes, and the first hit consumes the
        // tap. Any unlock VFX still on screen is removed before the touch is passed on.
        for (int i = 0; i < boosterButtons.size(); i++) {
            LevelSelectBoosterButton button = (LevelSelectBoosterButton) boosterButtons.get(i);
            float x = px;
            float y = py;
            if (button.hitTest(x, y)) {
                GameEntity unlockAtVFX = VFX.unlockAtVFX;
                if (unlockAtVFX != null) {
                    unlockAtVFX.setRemove(true);
                    VFX.unlockAtVFX = null;
                }
                ((LevelSelectBoosterButton) boosterButtons.get(i)).handleTouch(x, y);
                return;
            }
        }

        if (subscriptionPanel != null && subscriptionPanel.handleClick(px, py)) {
            return;
        }

        // Resume, restart and exit only record pendingState and play a click animation. The real
        // work happens in onAnimationComplete when that animation ends.
        String hitName = buttonPanel.getHitName(px, py);
        if (hitName.equals("resume_box")) {
            resumePending = false;
            pendingState = ACTION_RESUME;
            mainMenu.setAnimation(GameIds.GuiButtonStates.resumeClick, 1);
        } else if (hitName.equals("restart_box")) {
            resumePending = false;
            pendingState = ACTION_RESTART;
            mainMenu.setAnimation(GameIds.GuiButtonStates.restartClick, 1);
        } else if (hitName.equals("exit_box")) {
            resumePending = false;
            pendingState = ACTION_MAIN_MENU;
            mainMenu.setAnimation(GameIds.GuiButtonStates.exitClick, 1);
        } else if (hitName.equals("gem_box")) {
            // Shows the promo screen, then makes the owner's active view the active screen again.
            GameSettings.showFirstPromoScreen();
            BaseGameView view = owner;
            view.setActiveScreen(view.getActiveView());
        } else if (hitName.equals("sound_box")) {
            // The off or on animation is chosen from the current setting. The setting itself is
            // flipped in onAnimationComplete.
            if (PlayerSettings.isSfxOn()) {
                mainMenu.setAnimation(GameIds.GuiButtonStates.soundOff, 1);
            } else {
                mainMenu.setAnimation(GameIds.GuiButtonStates.soundOn, 1);
            }
        } else if (hitName.equals("music_box")) {
            if (PlayerSettings.isMusicOn()) {
                mainMenu.setAnimation(GameIds.GuiButtonStates.musicOff, 1);
            } else {
                mainMenu.setAnimation(GameIds.GuiButtonStates.musicOn, 1);
            }
        } else if (hitName.equals("vibration_box")) {
            if (PlayerSettings.vibrationOn) {
                mainMenu.setAnimation(GameIds.GuiButtonStates.vibrationOff, 1);
            } else {
                mainMenu.setAnimation(GameIds.GuiButtonStates.vibrationOn, 1);
            }
        }

        // There is no return after the box handling above, so the timer panel and debug buttons
        // also see the same tap.
        if (timePanelButton != null) {
            timePanelButton.handleClick(px, py);
        }

        if (DebugManager.topLevelDebug || GameSettings.coinPackFlag) {
            // Debug restart skips the confirmation dialog and restarts at once, recording the
            // restart for the gameplay recorder.
            if (restartButton.handleClick(px, py)) {
                if (PlayerSettings.getLives() <= 0) {
                    PlayerSettings.loadLives();
                }
                GameplayView.pendingLevel = null;
                GameplayRecorderHandler.recordState(GameplayRecorderHandler.GameplayState.LevelRestart);
                GameplayView.restartLevel(false);
                if (!PlayerSettings.hasSaveData) PlayerSettings.resetProfile();
            }
            if (DebugManager.topLevelDebug) {
                if (playCustomLevelButton != null && playCustomLevelButton.handleClick(px, py)) {
                    // Opens text input id 1. The entered text comes back through onKeyEvent.
                    PlatformService2.showTextInput(1, "Enter Level");
                    return;
                }
                if (addHammersButton != null && addHammersButton.handleClick(px, py)) {
                    Currency.addAmount(1.0F, 4);
                }
            }
        }
    }

    private void renderBoosters(PolygonSpriteBatch g) {
        // All buttons are drawn before any count, so no button covers another button's count.
        for (int i = 0; i < boosterButtons.size(); i++) {
            ((LevelSelectBoosterButton) boosterButtons.get(i)).render(g, 1);
        }
        for (int i = 0; i < boosterButtons.size(); i++) {
            ((LevelSelectBoosterButton) boosterButtons.get(i)).renderCounts(g, 1);
        }
    }

    private void renderCounts(PolygonSpriteBatch g) {
        int coins = (int) Currency.getBalance(1);
        int gems = (int) Currency.getBalance(0);
        // While sparks are active or the owner is paused, the gem count shows the lower display
        // value from Currency.getPcDisplay. Example: balance 120 and display 100 shows 100.
        // Balances are truncated to int before formatting.
        if (SparkEmitter.active || owner.isPaused) {
            int pc = Currency.getPcDisplay();
            if (pc < Currency.getBalance(0)) gems = pc;

        }


        String formatted = GameUtils.formatCount(coins);
        GameSettings.whiteFont.drawOnBone(g, formatted + "", coinCostBone);
        formatted = GameUtils.formatCount(gems);
        GameSettings.whiteFont.drawOnBone(g, formatted + "", gemCostBone);
    }


    private void renderTimer(PolygonSpriteBatch g) {
        SkeletonSprite panel = timePanelButton;

        if (panel == null) return;

        // The panel's firstData holds the pack. Its id is looked up again to get the current pack
        // state.
        IapPack pack = IapPack.fromId(((IapPack) panel.firstData).id);

        // A purchased or expired offer hides the panel and draws nothing further.
        if (pack.isPurchased() || pack.isExpired()) {
            panel.visible = false;
            return;
        }

        String timeText = pack.getRemainingTimeText();

        panel.drawWithDebug(g);

        // With no remaining-time text, the timePanel attachment is cleared and no text is drawn.
        if (timeText == null) {
            SpineCompat.setAttachmentSafe(panel.skeleton.skeleton, "timePanel", null);
            return;
        }

        SpineCompat.setAttachmentSafe(panel.skeleton.skeleton, "timePanel", "timePanel");

        GameSettings.whiteFont.drawOnBone(g, timeText, panel.timeBone);
    }


    private String extractBoosterName(String name) {
        // Returns the middle part only when there are exactly three parts. "a_b_c" gives "b".
        // "a_b" gives "". Java's split drops trailing empty strings, so "a_b_" also gives "".
        String[] parts = name.split("_");
        if (parts.length == 3) {
            return parts[1];
        }
        return "";
    }

    /**
     * Static; run when play resumes. It deactivates controller mapping, clears the gameplay view's
     * pending view, hides the tutorial, pauses all sounds and stops music.
     */
    public static void onExitComplete() {
        ControllerMapping.setActive(false);
        GameplayView.getInstance().setPendingView(null);
        TutorialOverlay.hide();
        DebugManager.logInfo("--------------------on exit Anim complete");
        SoundManager.pauseAllSounds();
        MusicManager.stopMusic();
    }


    private void createBoosterButtons() {
        boosterButtons.clear();
        pendingBoosters.clear();
        activeBoosters.clear();

        // From here the field refers to the same list object as PlayerSettings.usedBoosters.
        activeBoosters = PlayerSettings.usedBoosters;

        // A button is made for each skeleton bone whose name contains "Booster_". The booster name
        // is the bone name with that text removed, so "Booster_hammer" becomes "hammer".
        for (Bone bone : mainMenu.skeleton.getBones()) {
            //check if bone is booster then add

            String skeletonName = bone.getData().getName();

            if (skeletonName.contains("Booster_")) {


                String boosterName = (skeletonName.replace("Booster_", ""));
                LevelSelectBoosterButton button = new LevelSelectBoosterButton(GameAssets.levelStartBoostersSkeleton, bone, boosterName, owner);
                button.setListener(this);
                button.setSource("pauseScreen");


                // Boosters already used are shown out of stock.
                for (int i = 0; i < activeBoosters.size(); i++) {

                    if (boosterName.equals(activeBoosters.get(i))) {
                        button.setOutOfStock(true);
                    }
                }



                // A booster starts equipped only when it matches the current level's sub-level
                // description for its star count and is unlocked. Every other button starts
                // unequipped.
                if (LevelManager.getCurrentLevel().getSubLevelDescription(LevelManager.getCurrentStars()).equals(boosterName) &&
                        LevelSelectScreen.isBoosterUnlocked(boosterName)) {
                    button.setEquipMode(true, false);
                } else {
                    button.setEquipMode(false, false);
                }
                boosterButtons.add(button);
            }
        }

    }

    private void onPanelClosed(SpriteNode panelNode) {
        if (!(owner instanceof GameplayView)) {
            boolean isLevelSelect = owner instanceof LevelSelectScreen;
        }
    }

    /**
     * Run on resume. Any button whose booster is already in usedBoosters loses its selection and
     * is marked out of stock, so it cannot be picked again.
     */
    public void refreshBoosterButtons() {
        for (int i = 0; i < boosterButtons.size(); i++) {
            LevelSelectBoosterButton button = (LevelSelectBoosterButton) boosterButtons.get(i);
            button.refreshState();
            if (PlayerSettings.usedBoosters.contains(button.booster)) {
                if (button.selected) {
                    button.setSelected(false);
                }
                button.setOutOfStock(true);
            }
            button.refreshCountDisplay();
        }
    }

    @Override
    public void updateScreen() {
        if (levelSelectPopup != null) {
            levelSelectPopup.update();
        }
        // Debug buttons, booster layout and the selector keep updating even after exitRequested,
        // because they come before the early return.
        restartButton.update();
        if (timePanelButton != null) {
            // The timer panel follows the boosterButton bone, scaled by the menu root's X scale
            // times the bone's X scale. Example: 0.8 × 1.25 gives 1.0.
            timePanelButton.setPosition(boosterButtonBone.getWorldX(), boosterButtonBone.getWorldY());
            float scale = mainMenu.skeleton.getRootBone().getScaleX() * boosterButtonBone.getScaleX();
            timePanelButton.skeleton.skeleton.getRootBone().setScale(scale);
            timePanelButton.update();
        }
        for (int i = 0; i < boosterButtons.size(); i++) {
            ((LevelSelectBoosterButton) boosterButtons.get(i)).refreshLayout(1.0F);
        }
        if (playCustomLevelButton != null) {
            playCustomLevelButton.update();
        }
        if (addHammersButton != null) {
            addHammersButton.text = "Add Hammer (" + (int) Currency.getHcBalance() + ")";
            addHammersButton.update();
        }
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // Once an exit is requested, the menu skeleton, panels and toggles stop updating while
        // applyPendingAction does its work.
        if (exitRequested) {
            applyPendingAction();
            return;
        }
        if (subscriptionPanel != null) {
            subscriptionPanel.update();
        }
        // The menu is re-centred every frame, so it keeps its place if the screen size changes.
        mainMenu.skeleton.setX(GameManager.screenWidth / 2);
        mainMenu.skeleton.setY(GameManager.screenHeight / 2);
        buttonPanel.update();
        mainMenu.update();
        if (exitMenuActive) {
            exitMenu.update();
            exitMenuPanel.update();
        }
        // The toggle attachments are re-read from PlayerSettings every frame.
        updateSoundButton();
        updateMusicButton();
        creditsScreen();
        updateVibrationButton();
    }

    @Override
    public void onKeyEvent(int id, String text) {
        // Expects "level" or "level-sub", 1-based for the level. "12-3" jumps to (11, 3) and "12"
        // to (11, 1). Text whose parts do not parse with Integer.parseInt is ignored.
        if (text != null && !text.equals("")) {
            // Parts after the second are ignored: "1-2-3" starts level 0 with 2 stars. "-5" splits
            // into "" and "5", and parseInt("") throws, so that text is ignored.
            String[] parts = text.split("-");
            int level;
            int stars;
            try {
                level = Integer.parseInt(parts[0]) - 1;
                stars = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            } catch (NumberFormatException e) {
                return;
            }
            LevelManager.startLevelWithStars(level, stars);
            // Switches to view 500 after the level is chosen.
            GameSettings.changeViewInternal(500);
        }
    }

    @Override
    public void onCommand(int dialogId, int buttonIndex, String[] values) {
        // Dialog ids match those used by this class: 1 is the exit confirmation and 3 is the
        // restart confirmation. Button 0 is "Yes".
        if (dialogId == 2006) {
            pendingState = ACTION_UPGRADE;
            mainMenu.setAnimation(GameIds.GuiButtonStates.pauseScreenUpgrade, 1);
        } else if (dialogId == 1) {
            if (buttonIndex == 0) {
                // pendingState still holds ACTION_MAIN_MENU from the exit tap, so updateScreen
                // goes on to leave for the main menu.
                exitRequested = true;
            } else {
                pendingState = -999;
            }
        } else if (dialogId == 3) {
            if (buttonIndex == 0) {
                // Restart after confirmation happens right away, without the frame wait in
                // applyPendingAction.
                if (PlayerSettings.getLives() <= 0) {
                    PlayerSettings.loadLives();
                }
                GameplayView.pendingLevel = null;
                GameplayRecorderHandler.recordState(GameplayRecorderHandler.GameplayState.LevelRestart);
                GameplayView.restartLevel(false);
                if (!PlayerSettings.hasSaveData) PlayerSettings.resetProfile();
            } else {
                pendingState = -999;
            }
        } else if (dialogId == 4) {
            if (buttonIndex == 0) {
                // Buys the primary in-game product unless it is at its maximum. At the maximum, an
                // OK dialog shows the maximum value and label instead.
                if (!ShopManager.isMaxed(ShopCategories.ProductIds.primary)) {
                    PurchaseFlow.resolveCount(ShopCategories.ProductIds.primary + "InGame", 100, 0);
                } else {
                    PlatformService2.showOkDialog("Sorry.",
                            "Maximum " + ShopManager.getMaxValue(ShopCategories.ProductIds.primary + "InGame") + " "
                                    + ShopManager.getLabel(ShopCategories.ProductIds.primary + "InGame")
                                    + " allowed.");
                }
            }
        } else if (dialogId == 5 && buttonIndex == 0) {
            PurchaseFlow.resolveCount(ShopCategories.ProductIds.secondary, 100, 1);
        }
    }

    /**
     * Called when the resume animation completes. Pending boosters are consumed from the profile,
     * matching buttons go out of stock, DDA is told only if there was at least one, then the HUD
     * and gameplay view are updated. The list is cleared last.
     */
    public final void applyPendingBoosters() {
        PlayerSettings.consumeBoosters(pendingBoosters);
        for (int i = 0; i < boosterButtons.size(); i++) {
            for (int j = 0; j < pendingBoosters.size(); j++) {
                if (((LevelSelectBoosterButton) boosterButtons.get(i)).booster.equals(pendingBoosters.get(j))) {
                    ((LevelSelectBoosterButton) boosterButtons.get(i)).setOutOfStock(true);
                }
            }
        }
        if (pendingBoosters.size() > 0) {
            DdaManager.onBoosterUse();
        }
        GameHud.refreshBoosters();
        GameplayView.getInstance().applyBoosters(pendingBoosters);
        pendingBoosters.clear();
    }

    public final boolean losesEnergy() {
        return false;
    }

    /**
     * Called every frame from updateScreen. Its body is empty.
     */
    public void creditsScreen() {

    }

    @Override
    public void onBoosterAdClosed(String boosterName) {
    }

    public final void setupExitAnimations() {
        // losesEnergy returns false, so the animation set depends only on
        // SuperServeManager.isComplete(). The chosen ids are what onAnimationComplete and
        // onPointerUp compare against.
        if (losesEnergy() && SuperServeManager.isComplete()) {
            enterAnimId = PlatformService2.hashString("energyLooseAndBooster_enter");
            idleAnimId = PlatformService2.hashString("energyLooseAndBooster_idle");
            exitAnimId = PlatformService2.hashString("energyLooseAndBooster_exit");
        } else if (SuperServeManager.isComplete()) {
            enterAnimId = PlatformService2.hashString("boosterLoose_enter");
            idleAnimId = PlatformService2.hashString("boosterLoose_idle");
            exitAnimId = PlatformService2.hashString("boosterLoose_exit");
        } else {
            enterAnimId = PlatformService2.hashString("energyLose_enter");
            idleAnimId = PlatformService2.hashString("energyLose_idle");
            exitAnimId = PlatformService2.hashString("energyLose_exit");
        }
        // When the live event carries a warning, the popup moves to its energyLose stage and shows
        // the warning.
        if (levelSelectPopup != null && hasLevelWarning) {
            levelSelectPopup.switchStage("energyLose");
            levelSelectPopup.setAttachment("warning", "warning");
        }
    }

    public final void updateLevelTypeText() {
        // The first matching type wins, in the order bonus, hard, superHard, oneShot. If none
        // matches, null is passed as the attachment.
        String text = LevelManager.isBonusLevel() ? "bonus"
                : LevelManager.isHardLevel() ? "hard"
                : LevelManager.isSuperHardLevel() ? "superHard"
                : LevelManager.isOneShotLevel() ? "oneShot" : null;
        mainMenu.skeleton.setAttachment("text", text);
    }

    public void updateMusicButton() {
        if (PlayerSettings.isMusicOn()) {
            mainMenu.skeleton.setAttachment("music", "MUSIC");
        } else {
            mainMenu.skeleton.setAttachment("music", "MUSIC_off");
        }
    }

    @Override
    public void onBoosterUsed(String boosterName) {
        // Shows a "Booster Purchased" effect centred on screen, drawn above the screens. Only the
        // button whose booster matches is selected, and every button's state and count are
        // refreshed.
        VFX vfx = VFX.createVFX(VFX.PURCHASED, GameManager.screenWidth / 2,
                GameManager.screenHeight * 0.5F, false, 1, null);
        if (vfx != null) {
            vfx.setDisplayText("Booster Purchased");
            vfx.drawOnGUILayerOnTopOfScreens = true;
        }
        for (int i = 0; i < boosterButtons.size(); i++) {
            LevelSelectBoosterButton button = (LevelSelectBoosterButton) boosterButtons.get(i);
            button.refreshState();
            if (button.booster.equals(boosterName)) {
                button.select();
            }
            button.refreshCountDisplay();
        }
    }

    public void updateSoundButton() {
        if (PlayerSettings.isSfxOn()) {
            mainMenu.skeleton.setAttachment("sound", "SOUND");
        } else {
            mainMenu.skeleton.setAttachment("sound", "SOUND_off");
        }
    }

    public void updateVibrationButton() {
        if (PlayerSettings.vibrationOn) {
            mainMenu.skeleton.setAttachment("vibration", "VIBRATION");
        } else {
            mainMenu.skeleton.setAttachment("vibration", "VIBRATION_off");
        }
    }

    @Override
    public boolean accepts(SpriteNode node) {
        // Always false.
        return false;
    }

    @Override
    public boolean rejects(SpriteNode node) {
        // When the subscription panel is rejected, this screen is removed from its owner. Any
        // other node goes to onPanelClosed. Both paths return false.
        SkeletonSprite panel = subscriptionPanel;
        if (panel != null && node == panel) {
            owner.removeScreen(screenId, false);
        } else {
            onPanelClosed(node);
        }
        return false;
    }

    @Override
    public void onComplete(IapPack pack) {
        // Pack ids with exactly three underscore-separated parts select that booster and drop the
        // timer panel. Other ids do nothing.
        String boosterName = extractBoosterName(pack.id);
        if (!boosterName.equals("")) {
            onBoosterUsed(boosterName);
            timePanelButton = null;
        }
    }

    @Override
    public void dispose() {
        // The disposing flag stops a re-entrant call from releasing things twice. It is cleared at
        // the end, so a later call can dispose again.
        if (disposing) {
            return;
        }
        disposing = true;
        pendingBone = null;
        AnimatorImpl panel = this.buttonPanel;
        if (panel != null) {
            panel.dispose();
        }
        this.buttonPanel = null;
        // gemCostBone is static, so clearing it affects every instance.
        gemCostBone = null;
        coinCostBone = null;
        SpineAnimationPlayer menu = this.mainMenu;
        if (menu != null) {
            menu.dispose();
        }
        this.mainMenu = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onAnimationComplete(int animId) {
        int exitId = exitAnimId;
        if (animId == exitId) {
            // When the exit menu's exit animation ends, that menu is hidden, the popup goes back
            // to its pause stage with the warning hidden, and the main menu returns to idle.
            exitMenuActive = false;
            if (levelSelectPopup != null) {
                levelSelectPopup.switchStage("pause");
                if (hasLevelWarning) {
                    levelSelectPopup.setAttachment("warning", null);
                }
            }
            mainMenu.setAnimationLooping(GameIds.GuiButtonStates.pauseScreenIdleAlt, true);
        } else if (animId == okBoxClickId) {
            exitMenu.setAnimationLooping(idleAnimId, true);
            // The exit menu's OK leads to the main menu through the same exitRequested path as the
            // confirmed dialog.
            pendingState = ACTION_MAIN_MENU;
            exitRequested = true;
        } else if (animId == closeBoxClickId) {
            exitMenu.setAnimationLooping(exitId, false);
        } else if (animId == enterAnimId) {
            exitMenu.setAnimationLooping(idleAnimId, true);
        } else if (animId == GameIds.GuiButtonStates.pauseScreenEnter) {
            mainMenu.setAnimationLooping(GameIds.GuiButtonStates.pauseScreenIdleAlt, true);
        } else if (animId == GameIds.GuiButtonStates.resumeClick) {
            mainMenu.setAnimationLooping(GameIds.GuiButtonStates.pauseScreenIdleAlt, true);
            // Resume: pending boosters go to gameplay first, then onExitComplete runs.
            applyPendingBoosters();
            onExitComplete();
        } else if (animId == GameIds.GuiButtonStates.exitClick) {
            // Without a completed SuperServe, exit asks for confirmation with dialog 1. Otherwise
            // the exit menu opens, and one update poses its first frame before it is drawn.
            if (!losesEnergy() && !SuperServeManager.isComplete()) {
                mainMenu.setAnimationLooping(GameIds.GuiButtonStates.pauseScreenIdleAlt, true);
                PlatformService2.showOptionsDialogWithChecks(1, "Exit?", "All your unsaved progress will be lost. Do you wish to exit?",
                        new String[]{"Yes", "No"}, null, new boolean[]{false, true});
            } else {
                exitMenuActive = true;
                exitMenu.setAnimationLooping(enterAnimId, false);
                exitMenu.update();
            }
        } else if (animId == GameIds.GuiButtonStates.restartClick) {
            mainMenu.setAnimationLooping(GameIds.GuiButtonStates.pauseScreenIdleAlt, true);
            // Restart always asks for confirmation with dialog 3, and onCommand acts on the
            // answer.
            PlatformService2.showOptionsDialogWithChecks(3, "Restart?", "All your unsaved progress will be lost. Do you wish to restart?",
                    new String[]{"Yes", "No"}, null, new boolean[]{false, true});
        } else if (animId == GameIds.GuiButtonStates.musicOff
                || animId == GameIds.GuiButtonStates.musicOn) {
            mainMenu.setAnimationLooping(GameIds.GuiButtonStates.pauseScreenIdleAlt, true);
            // The flip happens only here, after the click animation. The Runnable passed in calls
            // MusicManager.playMusic.
            PlayerSettings.setMusicOn(!PlayerSettings.isMusicOn(), true, new Runnable() {
                @Override
                public void run() {
                    MusicManager.playMusic();
                }
            });
            updateMusicButton();
            MusicManager.updateMusicState();
        } else if (animId == GameIds.GuiButtonStates.soundOff
                || animId == GameIds.GuiButtonStates.soundOn) {
            mainMenu.setAnimationLooping(GameIds.GuiButtonStates.pauseScreenIdleAlt, true);
            PlayerSettings.setSfxEnabled(!PlayerSettings.isSfxOn());
            updateSoundButton();
            SoundManager.onSoundToggled();
        } else if (animId == GameIds.GuiButtonStates.vibrationOff
                || animId == GameIds.GuiButtonStates.vibrationOn) {
            mainMenu.setAnimationLooping(GameIds.GuiButtonStates.pauseScreenIdleAlt, true);
            // XOR with true flips the flag.
            PlayerSettings.vibrationOn ^= true;
            updateVibrationButton();
        }
    }

    @Override
    public void onPause() {
        // Releases everything loadScreen created and nulls it, including the static booster lists,
        // then unregisters this screen from the event dispatcher.
        SkeletonSprite panel = subscriptionPanel;
        if (panel != null) {
            panel.dispose();
        }
        subscriptionPanel = null;
        pendingBone = null;
        CollisionShape shape = this.buttonPanel;
        if (shape != null) {
            shape.release();
        }
        this.buttonPanel = null;
        SpineAnimationPlayer menu = this.mainMenu;
        if (menu != null) {
            menu.unload();
        }
        this.mainMenu = null;
        for (int i = 0; boosterButtons != null && i < boosterButtons.size(); i++) {
            LevelSelectBoosterButton button = (LevelSelectBoosterButton) boosterButtons.get(i);
            if (button != null) {
                button.dispose();
            }
        }
        boosterButtons = null;
        font = null;
        pendingBoosters = null;
        activeBoosters = null;
        EventDispatcher.unregister(this, null, false);
    }

    @Override
    public void onResume() {
        // The exit flags are reset so a screen shown again starts from the normal pause menu and
        // its enter animation.
        exitRequested = false;
        exitMenuActive = false;
        MusicManager.playMusic();
        refreshBoosterButtons();
        mainMenu.setAnimation(GameIds.GuiButtonStates.pauseScreenEnter, 1);
        // Set true while the pause screen shows. onLoad and the main-menu and upgrade actions set
        // it false.
        GameSettings.isUpgradeFlowActive = true;
        timePanelButton = null;
        if (subscriptionPanel != null) {
            subscriptionPanel.reset();
        }
        updateLevelTypeText();
    }

    @Override
    public void onLoad() {
        // Any unlock VFX left on screen is removed when the screen loads.
        GameEntity unlockAtVFX = VFX.unlockAtVFX;
        if (unlockAtVFX != null) {
            unlockAtVFX.setRemove(true);
            VFX.unlockAtVFX = null;
        }
        GameSettings.isUpgradeFlowActive = false;
        exiting = false;
        resumePending = false;
        GameHud.onResume();
    }

    public void loadScreen() {
        // Fresh lists are made here, and they are static, so loading a new pause screen replaces
        // those of any earlier one.
        boosterButtons = new ObjectArrayList();
        pendingBoosters = new ObjectArrayList();
        activeBoosters = new ObjectArrayList();
        GameAssets.loadPauseScreen();
        mainMenu = new SpineAnimationPlayer(this, GameAssets.pauseScreenSkeleton);
        gemCostBone = mainMenu.skeleton.findBone("gemCost");
        coinCostBone = mainMenu.skeleton.findBone("coinCost");
        boosterButtonBone = mainMenu.skeleton.findBone("boosterButton");
        liveEventIcon = mainMenu.skeleton.findBone("liveEventIcon");
        buttonPanel = new AnimatorImpl(mainMenu.skeleton);
        // Debug restart button: centred horizontally with the screen offset, 90% down the screen,
        // sized to its text plus 40 pixels each way.
        restartButton = SpriteNode.createText(567, "RESTART",
                (int) (GameManager.screenWidth * 0.5F + GameManager.offsetX),
                (int) (GameManager.screenHeight * 0.9F),
                Bitmap.defaultFont.getWidth("RESTART") + 40, Bitmap.defaultFont.getHeight() + 40);
        if (font == null) {
            font = GameSettings.whiteFont;
        }
        mainMenu.setAnimation(GameIds.GuiButtonStates.pauseScreenEnter, 1);
        // Booster buttons are built from the bones of the skeleton loaded above, so they must come
        // after it.
        createBoosterButtons();
        int subscriptionX = LevelSelectScreen.subscriptionButtonX;
        int subscriptionY = LevelSelectScreen.subscriptionButtonY;
        if (LevelSelectScreen.hasButton("subscriptionButton")) {
            subscriptionPanel = GameSettings.createSubscriptionButton(subscriptionX, subscriptionY, this, this);
        }
        GameAssets.loadBoosterPanels();
        exitMenu = new SpineAnimationPlayer(this, GameAssets.boosterBuyPanelSkeleton);
        exitMenuPanel = new AnimatorImpl(exitMenu.skeleton);
        titleBone = exitMenu.skeleton.findBone("title");
        liveEventIconBone = exitMenu.skeleton.findBone("liveEventIcon");
        // Animation ids are chosen before the exit menu is positioned and updated.
        setupExitAnimations();
        exitMenu.skeleton.setX(GameManager.screenWidth / 2);
        exitMenu.skeleton.setY(GameManager.screenHeight / 2);
        exitMenu.update();
        exitMenu.update();
        exitMenuPanel.update();
        // Every participating event makes a new popup, so the last one in the list is kept. An
        // exception from one event is printed and the loop goes on with the next.
        ObjectArrayList events = LiveEventManager.getPlayableActiveEvents();
        for (int i = 0; events != null && i < events.size(); i++) {
            try {
                LiveEvent event = (LiveEvent) events.get(i);
                if (event != null && event.isParticipating()) {
                    EventPlacement placement = event.getDefinitionEntry("levelSelectPopup");
                    LiveEventWidget widget = levelSelectPopup = new LiveEventWidget(placement, event, this);
                    // Events removed on a loss set the warning flag. Their warning starts hidden;
                    // setupExitAnimations shows it.
                    if (event.definition.removeEventOnLose) {
                        hasLevelWarning = true;
                        widget.setAttachment("warning", null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onKeyDown(int keyCode) {
        // Key code 122 is ignored.
        if (keyCode == 122) {
            return;
        }
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);
            // Key code 118 acts as a press on the selected button's centre. onKeyUp sends the
            // matching release to onPointerUp.
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onPointerDown(0, (int) buttonSelector.getSelectedButton().getCenterX(),
                        (int) buttonSelector.getSelectedButton().getCenterY());
            }
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyCode);
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onPointerUp(0, (int) buttonSelector.getSelectedButton().getCenterX(),
                        (int) buttonSelector.getSelectedButton().getCenterY());
            }
        }
    }

    public void onJoystickMoved(int axisX, int axisY) {
        if (buttonSelector != null) {
            buttonSelector.onAxisMoved(axisX, axisY);
        }
    }

    @Override
    public void onBack() {
        // While the exit menu is active, back closes it only from its idle animation and is
        // otherwise ignored. It never reaches the main menu.
        if (exitMenuActive) {
            SpineAnimationPlayer menu = this.exitMenu;
            if (menu.animationIndex == idleAnimId) {
                menu.setAnimationLooping(exitAnimId, false);
            }
            return;
        }
        if (isInteractionBlocked()) {
            return;
        }
        // Outside the countdown animation, back acts like the resume box.
        if (mainMenu.animationIndex != PlatformService2.hashString("countdown")) {
            resumePending = false;
            pendingState = ACTION_RESUME;
            mainMenu.setAnimation(GameIds.GuiButtonStates.resumeClick, 1);
        }
    }

    /** Keyboard/controller navigation over the screen's buttons; null when none is set up. */
    public ButtonSelector buttonSelector;
}

