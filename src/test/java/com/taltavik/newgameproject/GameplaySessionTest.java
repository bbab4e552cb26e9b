package com.taltavik.newgameproject;

import static com.taltavik.newgameproject.WindowGame.onGame;
import static com.taltavik.newgameproject.WindowGame.tap;
import static com.taltavik.newgameproject.WindowGame.waitFor;

import app.levelselect.LevelSelectScreen;
import app.levelselect.LevelStartScreen;
import app.screens.GameplayView;
import app.shop.BoosterPauseScreen;
import app.shop.GameOverScreen;
import app.shop.LevelFailedScreen;
import app.shop.LevelLoadingScreen;
import app.collections.PreferencesStore;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import food.CookingStation;
import game.hud.GameHud;
import org.junit.jupiter.api.Test;
import popup.MessageDialog;

/**
 * Job: a session plays level after level in a real window (DISPLAY set). A new player starts in
 * level 1, where a tap on the idle help hand reaches what it points at; a failed level opens the save-me offer, whose watch-ad tag continues the level through
 * the rewarded-ad stand-in; declining the next offer shows the fail screen, a cross beside its missed goal, whose retry loads the
 * level again; the app's pause and resume (the window minimized and restored) keep the level; the HUD's pause opens the pause screen, whose restart, confirmed, loads it once more; a cleared level shows the clear
 * screen, whose next button loads the next stage; there a continue bought with coins and a second fail show the
 * kitchen-upgrade hint, a tap on it the offer, and the fail screen's exit goes to the map. The game runs in a JVM of its own with a
 * temporary user.home (the free save-me gems already given) and the shipped remote config, which offers the
 * watch-ad continue from level 1.
 */
class GameplaySessionTest {

    @Test
    void levelAfterLevelInOneSession() throws Exception {
        WindowGame.play(WindowGame.home("session-test", "<entry key=\"saveMeGemsGiven\">true</entry>\n"), Session.class, 240,
                "1: level 1 did not load, 2: no save-me offer with a watch-ad tag, "
                + "3: the watched ad did not continue the level, 4: declining did not show the fail screen for the customer limit with the missed goal's cross, "
                + "5: retry did not load the level again, 6: the HUD's pause, RESTART and YES did not load it again, "
                + "7: the clear screen's next did not load the next stage as a win, "
                + "8: a tap on the idle help hand did not reach what it points at, "
                + "9: after a coins continue the second fail's hint did not open the offer on a tap, "
                + "10: the fail screen's exit did not go to the level-select map, "
                + "11: the app's pause and resume tore the level down");
    }

    /**
     * Job: a SelvoTec hard level in a real window. The fifth meta level, which selvoTec.json makes hard, is played from
     * the map (an earlier hard level's attempts left behind): the HUD's pause opens its pause screen, which resumes; each fail keeps it hard
     * and shows the attempts left with their icons, the retry has one fewer, and after the last it is played normal,
     * with no attempt count.
     */
    @Test
    void aHardLevelKeepsItsAttempts() throws Exception {
        WindowGame.play(WindowGame.home("hard-level-test", "<entry key=\"lastLevelUnlocked_NEW\">3</entry>\n<entry key=\"enteredMeta\">true</entry>\n"
                + "<entry key=\"metaRestaurant1noOfWins\">4</entry>\n<entry key=\"levelAttemptTable\">{2-2=1}</entry>\n"
                + "<entry key=\"saveMeGemsGiven\">true</entry>\n<entry key=\"hardLevelAttemptsDone\">3</entry>\n"),
                HardLevel.class, 200, "1: the map's play did not load a hard level with its attempts, 2: the HUD's pause did not open its pause screen, or resume did not close it, "
                + "3: a fail screen did not keep it hard with the attempts left and their icons, "
                + "4: after the last attempt the map's level start did not play it normal without an attempt count");
    }

    public static class HardLevel {
        static int play() throws Exception {
            LevelSelectScreen map = WindowGame.levelSelect();
            if (map == null) return 1;
            tap(map.primaryButton.position.x, map.primaryButton.position.y);
            for (int left = 2; left >= 0; left--) {
                if (!Session.nextLevelLoaded() || !LevelManager.isHardLevel() || GameHud.attemptsLeft != left) return 1;
                GameplayView view = Session.view;
                tap(GameplayView.levelStartPopup.objectivePanel.skeleton.findBone("closeBox"));
                if (!waitFor(() -> view.viewStack.size() == 0)) return 1;
                if (left == 2) {
                    if (!Session.pauseFromHud()) return 2;
                    tap(Session.pause().mainMenu.skeleton.findBone("resume_box"));
                    if (!waitFor(() -> view.viewStack.size() == 0)) return 2;
                }

                onGame(() -> GameplayView.showObjectiveFail("customers"));
                if (!Session.declineSaveMe()) return 3;
                GameOverScreen fail = (GameOverScreen) GameplayView.failView;
                if (!LevelManager.isHardLevel() || fail.doubleRewardOffer == null || fail.doubleRewardOffer.getRemainingAttempts() != left
                        || fail.doubleRewardOffer.remainingBitmap == null) return 3;
                tap(fail.mainAnim.skeleton.findBone("restart_box"));
            }
            if (!waitFor(() -> GameManager.currentCanvas instanceof LevelSelectScreen
                    && ((LevelSelectScreen) GameManager.currentCanvas).viewStack.peek() instanceof LevelStartScreen)) return 4;
            onGame(((LevelStartScreen) ((LevelSelectScreen) GameManager.currentCanvas).viewStack.peek())::play);
            return Session.nextLevelLoaded() && LevelManager.isNormalLevel() && GameHud.attemptCountBone == null ? 0 : 4;
        }
    }

    /** Runs the launcher and plays the session through the screens' own taps and calls. */
    public static class Session {
        static GameplayView view;

        static int play() throws Exception {
            if (!nextLevelLoaded()) return 1;
            // the app paused and resumed, as when the window is minimized and restored: the level stays
            onGame(() -> {
                Gdx.app.getApplicationListener().pause();
                Gdx.app.getApplicationListener().resume();
            });
            if (view.viewStack == null) return 11;
            // the idle help hand, as the player's idle cooldown shows it once the hand's own timer has run out:
            // a tap on it goes to what it points at
            onGame(() -> {
                CookingStation.getInstance().timer.stopTimer();
                CookingStation.getInstance().activate();
            });
            if (!waitFor(() -> CookingStation.getInstance().target != null && CookingStation.getInstance().isVisible())) return 8;
            tap(GameUtils.worldToScreenX(CookingStation.getInstance().position.x), GameUtils.worldToScreenY(CookingStation.getInstance().position.y));
            if (CookingStation.getInstance().isHolding()) return 8;

            onGame(() -> GameplayView.showObjectiveFail("customers"));
            if (!waitFor(() -> saveMeIdle() && save().watchAdTag != null
                    && save().watchAdTag.anim.animationIndex == save().watchAdTag.idleId)) return 2;
            tap(save().watchAdTag.anim.skeleton.findBone("watchAdBox"));
            if (!waitFor(() -> view.viewStack.peek() != GameplayView.saveMeView && !GameplayView.getLevel().failPending)) return 3;

            onGame(() -> GameplayView.showObjectiveFail("customers"));
            if (!declineSaveMe() || LevelFailedScreen.failCondition == null
                    || LevelFailedScreen.failCondition.type != 4) return 4;

            GameOverScreen fail = (GameOverScreen) GameplayView.failView;
            if (!"cross".equals(fail.mainAnim.skeleton.findSlot("mark").getAttachment().getName())) return 4;
            tap(fail.mainAnim.skeleton.findBone("restart_box"));
            if (!nextLevelLoaded() || LevelManager.getCurrentStars() != 1) return 5;

            // the pause screen's restart, confirmed in its dialog, from the level under its objective panel
            tap(GameplayView.levelStartPopup.objectivePanel.skeleton.findBone("closeBox"));
            if (!waitFor(() -> view.viewStack.size() == 0) || !pauseFromHud()) return 6;
            tap(pause().mainMenu.skeleton.findBone("restart_box"));
            if (!waitFor(() -> dialog(3) != null)) return 6;
            tap(dialog(3).buttons[0].target);
            if (!nextLevelLoaded()) return 6;

            onGame(() -> view.onLevelCleared());
            if (!waitFor(() -> view.viewStack.peek() == GameplayView.levelClearScreen)) return 7;
            tap(GameplayView.levelClearScreen.mainAnim.skeleton.findBone("restart_box"));
            if (!nextLevelLoaded() || LevelManager.getCurrentStars() != 2
                    || !"0".equals(PreferencesStore.getString("dda_sameLevelLoseStreak", null))) return 7;

            // a continue bought with coins, then a second fail: the kitchen-upgrade hint comes first and a tap on it
            // opens the offer; declined, the fail screen's exit goes to the level-select map. First the stage's
            // objective panel is closed.
            tap(GameplayView.levelStartPopup.objectivePanel.skeleton.findBone("closeBox"));
            if (!waitFor(() -> view.viewStack.size() == 0)) return 9;
            onGame(() -> GameplayView.showObjectiveFail("customers"));
            if (!waitFor(Session::saveMeIdle)) return 9;
            tap(save().screenAnim.skeleton.findBone("okBox"));
            // the level goes on once the continue's booster text has flown to its place
            if (!waitFor(() -> view.viewStack.peek() != GameplayView.saveMeView && !GameplayView.getLevel().failPending
                    && !GameHud.isBlocking())) return 9;
            onGame(() -> GameplayView.showObjectiveFail("customers"));
            if (!waitFor(() -> view.tutorialManager.state == 13
                    && view.tutorialManager.highlightAnim.animationIndex == view.tutorialManager.stepIdle)) return 9;
            onGame(() -> view.onTouchDragged(0, 640, 360));
            if (!declineSaveMe()) return 9;
            GameOverScreen failed = (GameOverScreen) GameplayView.failView;
            tap(failed.mainAnim.skeleton.findBone("exit_box"));
            if (!waitFor(() -> GameManager.loadedLevelId == 505 && GameManager.currentCanvas != null)) return 10;
            return 0;
        }

        /** The HUD's pause button tapped: false when the pause screen does not come up to its idle. */
        static boolean pauseFromHud() throws InterruptedException {
            tap(GameHud.pauseButton);
            return waitFor(() -> view.viewStack.peek() == pause() && pause().mainMenu.animationIndex == GameIds.GuiButtonStates.pauseScreenIdleAlt);
        }

        static BoosterPauseScreen pause() {
            return (BoosterPauseScreen) GameplayView.pauseView;
        }

        /** The open dialog of the event (PlatformService2.showOptionsDialogWithChecks), or null. */
        static MessageDialog dialog(int eventId) {
            for (Object listener : view.getObservers()) {
                if (listener instanceof MessageDialog && ((MessageDialog) listener).eventId == eventId) return (MessageDialog) listener;
            }
            return null;
        }

        static SaveMeScreen save() {
            return (SaveMeScreen) GameplayView.saveMeView;
        }

        /** Declines the save-me offer that comes up and then its second offer; false when the fail screen does not come. */
        static boolean declineSaveMe() throws InterruptedException {
            if (!waitFor(Session::saveMeIdle)) return false;
            tap(save().screenAnim.skeleton.findBone("closeBox"));
            if (!waitFor(() -> save().stage == 2 && saveMeIdle())) return false;
            tap(save().screenAnim.skeleton.findBone("closeBox"));
            return waitFor(() -> view.viewStack.peek() == GameplayView.failView);
        }

        static boolean saveMeIdle() {
            return view.viewStack.peek() == GameplayView.saveMeView && save().screenAnim.animationIndex == SaveMeScreen.levelIdleId;
        }

        /** Waits for a gameplay view other than the last one, loaded and past its loading screen. */
        static boolean nextLevelLoaded() throws InterruptedException {
            GameplayView last = view;
            boolean loaded = waitFor(() -> GameManager.currentCanvas instanceof GameplayView && GameManager.currentCanvas != last
                    && ((GameplayView) GameManager.currentCanvas).loadingComplete
                    && !(((GameplayView) GameManager.currentCanvas).viewStack.peek() instanceof LevelLoadingScreen));
            view = loaded ? (GameplayView) GameManager.currentCanvas : null;
            return loaded;
        }
    }
}
