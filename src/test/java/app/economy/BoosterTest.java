/*
 * Tests booster stock through PlayerSettings and Currency on a player reset before each test.
 * Decrements stop at zero. A reward amount of "999" makes a duration such as "30M" a timed
 * booster, and each further grant extends its end. A level select booster button charges its coin
 * price only when the balance covers it. The last test runs the game in a window and swaps the
 * yellow font, so every string the popup draws is recorded.
 */
package app.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.levelselect.LevelNode;
import app.levelselect2.BoosterListener;
import app.levelselect2.LevelSelectBoosterButton;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.WindowGame;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Boosters bought, granted and used up; timed (infinite) boosters. */
class BoosterTest {

    @BeforeEach
    void freshPlayer() {
        // A new player for each test keeps counts, coins and timers from leaking between tests.
        HeadlessGame.freshPlayer();
    }

    @Test
    void countsNeverGoBelowZero() {
        PlayerSettings.addBooster("pudding", 1);
        PlayerSettings.decrementBooster("pudding");
        // The second decrement finds a count of zero and must leave it there.
        PlayerSettings.decrementBooster("pudding");
        assertEquals(0, PlayerSettings.getBoosterCount("pudding"));
    }

    @Test
    void aRewardOf999GrantsATimedBoosterThatLengthens() {
        PlayerSettings.giveReward("superCooker", "30M", "999", "test");
        assertTrue(PlayerSettings.isBoosterActive("superCooker"));
        long end = PlayerSettings.getInfinityEndTime("superCooker");
        // 30 minutes is 1,800,000 ms; the 2000 ms tolerance covers the clock moving between the
        // start and end stamps.
        assertEquals(30 * 60000L, end - PlayerSettings.getInfinityStartTime("superCooker"), 2000);

        PlayerSettings.giveReward("superCooker", "10M", "999", "test");
        // A further grant extends the existing end rather than now: 10 minutes adds exactly
        // 600,000 ms.
        assertEquals(end + 10 * 60000L, PlayerSettings.getInfinityEndTime("superCooker"));

        // only the five timed kinds take a timed grant
        PlayerSettings.giveReward("moreTime", "30M", "999", "test");
        // Granting an untimed kind leaves it inactive and leaves the superCooker timer running
        // ahead of the clock.
        assertFalse(PlayerSettings.isBoosterActive("moreTime"));
        assertTrue(PlayerSettings.getInfinityEndTime("superCooker") > PlatformService2.getTimeMillis());
    }

    @Test
    void aBoosterButtonSellsForTheRestaurantsCoinPriceAndOnlyWhenTheCoinsSuffice() {
        GameAssets.loadLevelStartBoosters();
        LevelSelectBoosterButton button = new LevelSelectBoosterButton(GameAssets.levelStartBoostersSkeleton, 0, 0, "instantCook", null, false);
        ObjectArrayList bought = new ObjectArrayList();
        button.setListener(new BoosterListener() {
            public void onBoosterUsed(String boosterId) { bought.add(boosterId); }
            public void onBoosterAdClosed(String boosterId) { }
        });
        assertEquals(150, button.cost);
        Currency.addAmount(100, 1);
        // With 100 coins against a price of 150, finishing the click animation buys nothing and
        // does not call the listener.
        button.animationStateCompleteOfSkeleton(button.clickAnim);
        assertEquals(0, PlayerSettings.getBoosterCount("instantCook"));
        Currency.addAmount(100, 1);
        button.animationStateCompleteOfSkeleton(button.clickAnim);
        // A second 100 brings the balance to 200, and one purchase leaves 200 - 150 = 50.
        assertEquals(50f, Currency.getBalance(1));
        assertEquals(1, PlayerSettings.getBoosterCount("instantCook"));
        assertEquals(1, bought.size());
    }

    /** Job: the map's level-start popup shows the coin price of each unlocked booster (a game in a window, DISPLAY set). */
    @Test
    void theLevelStartPopupShowsItsBoostersPrices() throws Exception {
        // The preferences entry sets lastLevelUnlocked_NEW to 5, so level 3 is open. The message
        // says what return codes 1 and 2 of LevelStart.play mean.
        WindowGame.play(WindowGame.home("booster-test", "<entry key=\"lastLevelUnlocked_NEW\">5</entry>\n"), LevelStart.class, 150,
                "1: no level select, 2: a tap on level 3's node opened no start popup of level 3 that drew the prices of instant cook (150) and super cooker (200)");
    }

    /** In the game's JVM: level select, then a tap on level 3's node on the map, which opens its start popup. */
    public static class LevelStart {
        static int play() throws Exception {
            if (WindowGame.levelSelect() == null) return 1;
            List<String> prices = new CopyOnWriteArrayList<>();
            WindowGame.onGame(() -> {
                try {
                    // The font is swapped on the game thread. Its override records each string
                    // instead of drawing it, and the list is copy-on-write because the game thread
                    // adds while this thread reads.
                    GameSettings.yellowFont = new BitmapFont("fonts/iap_font/yellowFont/fonts") {
                        @Override
                        public void drawString(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
                            prices.add(text);
                        }
                    };
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // the node takes a tap once its entry has settled into its idle
            LevelNode node = (LevelNode) GameMap.namedEntities.get("level.3");
            if (!WindowGame.waitFor(() -> node.animation.rows == node.currentAnim)) return 2;
            WindowGame.tap(GameUtils.worldToScreenX(node.position.x), GameUtils.worldToScreenY(node.position.y));
            // Prices are drawn with a "~" prefix, and index 2 is level 3 counted from zero. A
            // timeout returns 2, the same code as a node that never settled.
            return WindowGame.waitFor(() -> prices.contains("~150") && prices.contains("~200") && LevelManager.getCurrentLevel().getIndex() == 2) ? 0 : 2;
        }
    }
}
