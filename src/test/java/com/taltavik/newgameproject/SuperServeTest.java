package com.taltavik.newgameproject;

import static com.taltavik.newgameproject.WindowGame.onGame;
import static com.taltavik.newgameproject.WindowGame.tap;
import static com.taltavik.newgameproject.WindowGame.waitFor;

import app.collections.ObjectArrayList;
import app.levelselect.LevelSelectScreen;
import app.levelselect2.SuperServeManager;
import app.levelselect2.SuperServePowerUpScreen;
import app.levelselect2.SuperServeRewardScreen;
import app.screens.GameplayView;
import app.shop.GameOverScreen;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.newgameproject.GameplaySessionTest.Session;
import food.CustomerOrderBubble;
import food.FoodOrder;
import game.hud.GameHud;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/**
 * Job: Super Serve, in a real window (DISPLAY set). A meta player past its unlock level, one win into a streak of two
 * (the remote config's "superServe", whose cooldown is a second), opens the progress popup from the map's button and
 * plays from it, with the HUD's button locked; the cleared level completes the streak, whose reward popup shows on the
 * map. The next level's button serves a waiting customer's dishes and locks, then is usable again after its cooldown; a failed level's save-me
 * leads with super serve, and the lost level's retry loads with the streak reset and the button locked. A level-map player,
 * for whom it isn't unlocked, sees no button in a level, whose clear adds nothing to the streak.
 */
class SuperServeTest {

    @Test
    void aPlayerItIsNotUnlockedForSeesNoSuperServe() throws Exception {
        WindowGame.play(WindowGame.home("super-serve-locked-test", "<entry key=\"lastLevelUnlocked_NEW\">3</entry>\n"
                + "<entry key=\"saveMeGemsGiven\">true</entry>\n<entry key=\"superServeCompletedLevels\">2</entry>\n"),
                NotUnlocked.class, 200, "1: the map's play loaded a level with a super serve button, 2: its clear added to the streak");
    }

    public static class NotUnlocked {
        static int play() throws Exception {
            LevelSelectScreen map = WindowGame.levelSelect();
            if (map == null) return 1;
            tap(map.primaryButton.position.x, map.primaryButton.position.y);
            if (!Session.nextLevelLoaded() || GameHud.superServeButton != null) return 1;
            onGame(() -> Session.view.onLevelCleared());
            if (!waitFor(() -> Session.view.viewStack.peek() == GameplayView.levelClearScreen)) return 2;
            return SuperServeManager.getCompletedLevels() == 2 && !SuperServeManager.isShowingReward() ? 0 : 2;
        }
    }

    @Test
    void aStreakOfWinsChargesSuperServeWhichServesRechargesAndIsLostWithALevel() throws Exception {
        Path home = WindowGame.home("super-serve-test", "<entry key=\"lastLevelUnlocked_NEW\">6</entry>\n<entry key=\"enteredMeta\">true</entry>\n"
                + "<entry key=\"metaRestaurant1noOfWins\">5</entry>\n<entry key=\"saveMeGemsGiven\">true</entry>\n"
                + "<entry key=\"valleBexTutorialShown\">true</entry>\n<entry key=\"superServeCompletedLevels\">1</entry>\n");
        Path config = home.resolve("remote_config.json");
        Files.writeString(config, Files.readString(Path.of("remote_config.json")).replace("\"params\":{",
                "\"params\":{\"superServe\":\"{unlockLevel:3-1,levelsToComplete:2,resetStreakOnLoss:true,cooldownTimer:1}\","));
        WindowGame.play(home, Streak.class, 240, "1: no super serve button on the map, 2: it opened no progress popup, "
                + "3: the popup's play loaded no level with the HUD's button locked, 4: the cleared level's streak showed no reward popup on the map, "
                + "5: the charged button did not serve and lock, 6: it was not usable again after its cooldown, "
                + "7: the save-me's second offer did not lead with super serve, 8: the lost level's retry did not load with the streak reset",
                "-Dremoteconfig.file=" + config);
    }

    public static class Streak {
        static int play() throws Exception {
            LevelSelectScreen map = WindowGame.levelSelect();
            if (map == null || map.glowSprite == null) return 1;
            if (!playFromPopup(map)) return 2;
            if (!Session.nextLevelLoaded() || !GameHud.superServeLocked) return 3;

            onGame(() -> Session.view.onLevelCleared());
            if (!waitFor(() -> Session.view.viewStack.peek() == GameplayView.levelClearScreen)) return 4;
            tap(GameplayView.levelClearScreen.mainAnim.skeleton.findBone("exit_box"));
            if (!waitFor(() -> GameManager.currentCanvas instanceof LevelSelectScreen
                    && ((LevelSelectScreen) GameManager.currentCanvas).viewStack.peek() == LevelSelectScreen.mapView
                    && ((SuperServeRewardScreen) LevelSelectScreen.mapView).animator.animationIndex == SuperServeRewardScreen.idleState)) return 4;
            tap(640, 360);

            LevelSelectScreen charged = WindowGame.levelSelect();
            if (charged == null || SuperServeManager.isShowingReward() || !playFromPopup(charged) || !Session.nextLevelLoaded()) return 5;
            if (!serve()) return 5;
            if (!waitFor(() -> !GameHud.superServeLocked)) return 6;

            onGame(() -> GameplayView.showObjectiveFail("customers"));
            if (!waitFor(Session::saveMeIdle)) return 7;
            tap(Session.save().screenAnim.skeleton.findBone("closeBox"));
            if (!waitFor(() -> Session.save().stage == 2 && Session.saveMeIdle())) return 7;
            SaveMeScreen.OfferPanel lead = (SaveMeScreen.OfferPanel) Session.save().offerSet.secondaryPanels.get(0);
            if (!"superServe".equals(((BoosterWidget) lead.widgets.get(0)).boosterName)) return 7;
            tap(Session.save().screenAnim.skeleton.findBone("closeBox"));
            if (!waitFor(() -> Session.view.viewStack.peek() == GameplayView.failView)) return 8;
            tap(((GameOverScreen) GameplayView.failView).mainAnim.skeleton.findBone("restart_box"));
            return Session.nextLevelLoaded() && SuperServeManager.getCompletedLevels() == 0 && GameHud.superServeLocked ? 0 : 8;
        }

        /**
         * Closes what opens over the new level (the merge board, the goal panel), then taps the HUD's super serve button
         * once a customer waits for a dish: false when its effect does not play with the button locked, or serves nothing.
         */
        static boolean serve() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 60_000; !GameplayView.hasActiveOverlay() && System.currentTimeMillis() < end; Thread.sleep(500)) {
                Object top = Session.view.viewStack.peek();
                if (top == null && waiting()) tap((AnimatorImpl) GameHud.superServeButton.animator, "superServeBox");
                else if (top == GameplayView.valleBexScreen) tap(GameplayView.valleBexScreen.boardSkeleton.skeleton.findBone("close"));
                else tap(GameplayView.levelStartPopup.objectivePanel.skeleton.findBone("closeBox"));
            }
            return GameplayView.hasActiveOverlay() && GameHud.superServeLocked && waitFor(() -> FoodOrder.uniqueFoodsServed > 0);
        }

        static boolean waiting() {
            ObjectArrayList customers = CustomerOrderBubble.activeCustomers;
            for (int i = 0; customers != null && i < customers.size(); i++) {
                ObjectArrayList foods = ((CustomerOrderBubble) customers.get(i)).foods;
                for (int j = 0; j < foods.size(); j++) if (((FoodOrder) foods.get(j)).state == 7) return true;
            }
            return false;
        }

        /** The map's super serve button, then the progress popup's PLAY once it idles. */
        static boolean playFromPopup(LevelSelectScreen map) throws InterruptedException {
            tap((AnimatorImpl) ((SkeletonSprite) map.glowSprite).animator, "superServeBox");
            SuperServePowerUpScreen popup = LevelSelectScreen.superServePowerUp;
            if (!waitFor(() -> map.viewStack.peek() == popup && popup.mainAnimator.animationIndex == SuperServePowerUpScreen.idleState)) return false;
            tap(popup.mainLabels, "playBox");
            return true;
        }
    }
}
