package vallebex;

import static com.taltavik.newgameproject.WindowGame.onGame;
import static com.taltavik.newgameproject.WindowGame.tap;
import static com.taltavik.newgameproject.WindowGame.waitFor;

import app.collections.PreferencesStore;
import app.screens.GameplayView;
import app.levelselect.LevelSelectScreen;
import app.shop.LevelClearScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.WindowGame;
import org.junit.jupiter.api.Test;

/**
 * Job: the merge mini-game in a real window (DISPLAY set). A player past the tutorial, with two buns and a
 * cup on the board, plays from level select: the board opens at the level start; a bun dropped on the cup
 * goes back to its cell; two buns merge into the burger that the first guest ordered, who is served; with 5 coins, MAKE FOOD
 * opens NOT ENOUGH COINS, whose PLAY LEVEL goes back to the level; the cleared level's merge button opens the board again, and
 * its close goes back to the clear screen. The game runs in a JVM of its own with a temporary user.home.
 */
class ValleBexScreenTest {

    @Test
    void mergeGameAtLevelStartAndFromTheClearScreen() throws Exception {
        WindowGame.play(WindowGame.home("vallebex-test", "<entry key=\"lastLevelUnlocked_NEW\">4</entry>\n"
                + "<entry key=\"metaRestaurant1noOfWins\">3</entry>\n<entry key=\"firstTimeCurrencyRead\">false</entry>\n"
                + "<entry key=\"RC\">5</entry>\n<entry key=\"TotalCoinsCollected\">5</entry>\n"), Session.class, 200,
                "1: no level select, 2: the board did not open at the level start, "
                + "3: the bun dropped on the cup did not go back, 4: the merged burger was not served, "
                + "5: NOT ENOUGH COINS's PLAY LEVEL did not go back to the level, 6: the clear screen's merge button did not open the board, "
                + "7: close did not leave the board");
    }

    /**
     * The level finishes the merge restaurant: three of its four customers served, the last one's order (of one or two
     * foods) stands on the board, so the board serves it when it opens; its RESTAURANT COMPLETE's OK goes back to the level;
     * the cleared level's clear screen has no merge button, since the board has no customer left to spawn.
     */
    @Test
    void noMergeButtonOnceTheLevelFinishedTheBoardsRestaurant() throws Exception {
        WindowGame.play(WindowGame.home("vallebex-test", "<entry key=\"lastLevelUnlocked_NEW\">4</entry>\n"
                + "<entry key=\"metaRestaurant1noOfWins\">3</entry>\n"), FinishedBoard.class, 200,
                "1: no level select, 2: the board did not open at the level start, 3: the last customer was not served, "
                + "4: OK did not go back to the level, 5: the clear screen showed a merge button");
    }

    public static class FinishedBoard {
        static int play() throws Exception {
            int entered = Session.enterLevel("{noOfCustomersServed=3qxz gridState=[0-0@burger_1, 0-1@burger_2, 0-2@burger_3, 0-3@coffee_1, "
                    + "0-4@coffee_2, 0-5@coffee_3, 1-0@burger_1, 1-1@burger_2, 1-2@burger_3, 1-3@coffee_1, 1-4@coffee_2, 1-5@coffee_3]}");
            if (entered != 0) return entered;
            GameplayView view = (GameplayView) GameManager.currentCanvas;
            ValleBexScreen board = GameplayView.valleBexScreen;
            OrderCompleteScreen unlock = GameplayView.orderCompleteScreen;
            if (!waitFor(() -> !board.restaurantData.hasCustomersRemaining() && view.viewStack.peek() == unlock
                    && unlock.mainView.animationIndex == OrderCompleteScreen.unlockRestaurantIdleId)) return 3;
            tap(unlock.mainLayout, "ok_box");
            if (!waitFor(() -> view.viewStack.size() == 0 && view.currentView == null)) return 4;
            onGame(view::onLevelCleared);
            if (!waitFor(() -> view.viewStack.peek() == GameplayView.levelClearScreen)) return 5;
            return GameplayView.levelClearScreen.mergeButton == null ? 0 : 5;
        }
    }

    /** Runs the launcher and plays through the screens' own input handlers. */
    public static class Session {
        static int play() throws Exception {
            int entered = enterLevel("{gridState=[0-0@burger_1, 0-1@burger_1, 0-2@coffee_1]}");
            if (entered != 0) return entered;
            GameplayView view = (GameplayView) GameManager.currentCanvas;
            ValleBexScreen board = GameplayView.valleBexScreen;

            if (!waitFor(() -> board.customerManager.countFinishedCats() > 0)) return 2;
            TargetSlot bun = board.findSlotAt(0, 0), cup = board.findSlotAt(0, 2);
            drag(board, bun, cup);
            if (bun.getCard() == null || !bun.getCard().foodId.equals("burger_1") || !cup.getCard().foodId.equals("coffee_1")) return 3;

            drag(board, bun, board.findSlotAt(0, 1));
            // served: the order-complete banner comes (pending, then shown) and goes, its callback run
            if (!waitFor(() -> board.restaurantData.getServedCustomers() == 1 && (view.currentView == GameplayView.orderCompleteScreen
                    || view.viewStack.peek() == GameplayView.orderCompleteScreen))) return 4;
            if (!waitFor(() -> view.viewStack.peek() == board && view.currentView == null)) return 4;

            tap(board.boardRenderer, "foodGeneratorBox");
            NotEnoughStarsScreen noCoins = GameplayView.notEnoughStarsScreen;
            if (!waitFor(() -> view.viewStack.peek() == noCoins && noCoins.mainView.animationIndex == NotEnoughStarsScreen.idleId)) return 5;
            tap(noCoins.mainLayout, "playBox");
            if (!waitFor(() -> view.viewStack.size() == 0 && view.currentView == null)) return 5;

            onGame(view::onLevelCleared);
            if (!waitFor(() -> view.viewStack.peek() == GameplayView.levelClearScreen)) return 6;
            LevelClearScreen clear = GameplayView.levelClearScreen;
            if (clear.mergeButton == null) return 6;
            onGame(() -> clear.onPointerUp(0, (int) clear.mergeButton.posX, (int) clear.mergeButton.posY));
            if (!waitFor(() -> view.viewStack.peek() == board)) return 6;
            tap(board.boardSkeleton.skeleton.findBone("close"));
            return waitFor(() -> view.viewStack.peek() == clear) ? 0 : 7;
        }

        /** A player past the tutorial, with this board of restaurant1, plays from level select: 0 when the board opened at the level start. */
        static int enterLevel(String board) throws Exception {
            LevelSelectScreen levelSelect = WindowGame.levelSelect();
            if (levelSelect == null || !waitFor(() -> BundleManager.isBundlePreloaded("Images_GUI_valleBex"))) return 1;
            onGame(() -> {
                PreferencesStore.putString("valleBexTutorialShown", "true");
                PreferencesStore.putString("currentValleBexRestaurant", "restaurant1");
                PreferencesStore.putString("valleBex_restaurant1_data", board);
            });
            tap(levelSelect.primaryButton.position.x, levelSelect.primaryButton.position.y);
            return waitFor(() -> GameManager.currentCanvas instanceof GameplayView
                    && ((GameplayView) GameManager.currentCanvas).viewStack.peek() == GameplayView.valleBexScreen) ? 0 : 2;
        }

        /** Press on one cell, drag to the other and release there. */
        static void drag(ValleBexScreen board, TargetSlot from, TargetSlot to) throws InterruptedException {
            onGame(() -> {
                board.onPointerDrag(0, (int) from.position.x, (int) from.position.y);
                board.onPointerDown(0, (int) to.position.x, (int) to.position.y);
                board.onPointerUp(0, (int) to.position.x, (int) to.position.y);
            });
        }
    }
}
