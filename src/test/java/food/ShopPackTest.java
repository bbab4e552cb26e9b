/*
 * Tests the shop's in-app packs against a fresh player with packs reloaded and the starter pack
 * found by id. The tests cover store answers, unpaid and paid, and the gems-per-price ratio. They
 * also check when the pack manager offers a pack, price-range filtering, the shop's card lists,
 * and a booster bought with too few gems. A windowed test seeds 70 gems and runs
 * BoosterPurchase.play, which returns the first failed step or 0.
 */
package food;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.collections.StoreManager;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.shop.BoosterCard;
import app.shop.ShopScreen;
import com.badlogic.gdx.utils.Array;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.WindowGame;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The shop's packs (jsonFiles/cafe/corner/iap_packs.json) and buying them through the store. */
class ShopPackTest {

    IapPack starter;

    @BeforeEach
    void freshPlayer() {
        HeadlessGame.freshPlayer();
        IapPack.loadAllPacks();
        starter = IapPack.findPackById("starterPack");
    }

    @Test
    void aPurchaseTheStoreAnswersUnpaidGrantsNothing() throws InterruptedException {
        // The purchase ends when the store clears purchaseInProgress. Draining the game thread
        // then runs any grant posted back before the checks see nothing granted.
        ShopScreen.purchase(starter.productId, "ScreenShop");
        WindowGame.waitFor(() -> !StoreManager.purchaseInProgress);
        HeadlessGame.drainGameThread();

        assertFalse(StoreManager.purchaseInProgress);
        assertEquals(0f, Currency.getBalance(0));
        assertEquals(0f, Currency.getBalance(1));
        assertEquals(0, PlayerSettings.getBoosterCount("moreTime"));
        assertFalse(starter.isPurchased());
        assertEquals(0, PlayerSettings.getNoOfPurchases());
        assertEquals("false", PreferencesStore.getString("purchased_starterPack", "false"));
    }

    @Test
    void aPaidAnswerGrantsEveryRewardOfThePack() {
        // A paid answer for the starter pack grants 500 coins (balance 1), 50 gems (balance 0),
        // two moreTime boosters and one counted purchase.
        HeadlessGame.paidStoreAnswer(starter.productId, "ScreenShop");

        assertEquals(500f, Currency.getBalance(1));
        assertEquals(50f, Currency.getBalance(0));
        assertEquals(2, PlayerSettings.getBoosterCount("moreTime"));
        assertTrue(starter.isPurchased());
        assertEquals(1, PlayerSettings.getNoOfPurchases());
    }

    @Test
    void theGemsPerPriceRatioUsesTheCheapestGemRewardAndTheDiscountedPrice() {
        // The starter pack gives 50 gems at 1.99, so the ratio is 50 / 1.99. A pack without a gem
        // reward, or no pack, gives 0.
        IapPack.updateGemPriceRatio(starter);
        assertEquals(50 / 1.99f, IapPack.gemPriceRatio, 0.001f);
        IapPack.updateGemPriceRatio(IapPack.findPackById("moreTimePack"));
        assertEquals(0f, IapPack.gemPriceRatio);
        IapPack.updateGemPriceRatio(null);
        assertEquals(0f, IapPack.gemPriceRatio);
    }

    @Test
    void aLinearPackIsOfferedOncePlayReachesItsLevel() {
        // No pack is offered at first. After level 2 is unlocked with one star, the starter pack
        // is.
        assertNull(PackManager.getPackToShow());
        LevelManager.saveLastUnlockedLevel(2);
        LevelManager.saveLevelStars(2, 1);
        assertSame(starter, PackManager.getPackToShow());
    }

    @Test
    void aPurchaseFilterWithANegativeBoundIgnoresThatBound() {
        Array<IapPack> packs = new Array<>();
        packs.add(IapPack.findPackById("gemPack1")); // 0.99
        packs.add(starter); // 1.99
        // In "-1-1.5" the negative lower bound is ignored and 1.5 is the upper one: the 0.99 pack
        // stays and the 1.99 starter is dropped.
        PackManager.filterPacksByRange(packs, "-1-1.5");
        assertEquals(1, packs.size);
        assertEquals(0.99f, packs.first().getAmount(), 0.001f);
    }

    @Test
    void theShopListsItsPacksAndItsBoostersWhichTooFewGemsDoNotBuy() {
        // Loaded first because the shop expects the map's buttons to be present already.
        GameAssets.loadLevelSelectButtons(); // as the map has loaded them
        ShopScreen shop = new ShopScreen(532, null, "ScreenShop");
        shop.onResume();
        // a card for each pack placed for the player's purchase range, one for each booster pack of the config
        assertEquals(((PropertyMap) ShopScreen.recommendedPacksOnPurchase.get(shop.recommendedPackKey)).size(), shop.recommendedPacks.size());
        assertEquals(IapPack.packsJson.get("booster_packs").size, shop.boosterPacks.size());
        BoosterCard booster = (BoosterCard) shop.boosterPacks.get(0);

        // no gems: nothing is bought and the shop turns to its packs
        shop.screenMode = 2;
        booster.onTap(0, 0);
        booster.animationStateCompleteOfSkeleton(booster.clickAnimId);
        assertEquals(0, PlayerSettings.getBoosterCount(booster.packId));
        assertEquals(1, shop.screenMode);
    }

    /** Job: a booster pack bought with gems in the map's shop; back on the map, its gem counter shows what is left (a game in a window). */
    @Test
    void theMapsGemCounterFollowsABoosterPackBoughtInItsShop() throws Exception {
        // The seeded 70 gems and a 30-gem pack should leave 40 on the map's gem counter. The
        // message maps each returned step to its failure.
        WindowGame.play(WindowGame.home("shop-test", "<entry key=\"lastLevelUnlocked_NEW\">5</entry>\n<entry key=\"enteredMeta\">true</entry>\n"
                + "<entry key=\"firstTimeCurrencyRead\">false</entry>\n<entry key=\"PC\">70</entry>\n"), BoosterPurchase.class, 150, "1: no level select, "
                + "2: SHOP opened no shop, 3: the pack was not bought for 30 gems, 4: back on the map the gem counter did not show 40");
    }

    /** In the game's JVM: SHOP, its BOOSTERS tab, the first pack's price button, CLOSE. */
    public static class BoosterPurchase {
        static int play() throws Exception {
            LevelSelectScreen map = WindowGame.levelSelect();
            if (map == null) return 1;
            WindowGame.tap("shopButton");
            if (!WindowGame.waitFor(() -> map.viewStack.peek() instanceof ShopScreen)) return 2;
            ShopScreen shop = (ShopScreen) map.viewStack.peek();
            // the shop's and then the tab's enter animations
            if (!WindowGame.waitFor(() -> shop.mainSkeleton.animationIndex == shop.recommendedAnim)) return 2;
            WindowGame.tap(shop.mainSkeleton.skeleton.findBone("booster_box"));
            if (!WindowGame.waitFor(() -> shop.mainSkeleton.animationIndex == shop.boostersAnim)) return 3;
            WindowGame.tap(((BoosterCard) shop.boosterPacks.get(0)).skeleton.skeleton.findBone("priceButton_box"));
            // Waits for the gem balance to drop from 70 to 40, or reports step 3.
            if (!WindowGame.waitFor(() -> Currency.getBalance(0) == 40)) return 3;
            WindowGame.tap(shop.mainSkeleton.skeleton.findBone("close_box"));
            // Success needs the shop closed and the map's displayed gem count at 40.
            return WindowGame.waitFor(() -> map.viewStack.size() == 0 && Currency.pcDisplay == 40) ? 0 : 4;
        }
    }
}
