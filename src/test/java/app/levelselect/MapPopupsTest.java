package app.levelselect;

import static com.taltavik.newgameproject.WindowGame.levelSelect;
import static com.taltavik.newgameproject.WindowGame.onGame;
import static com.taltavik.newgameproject.WindowGame.tap;
import static com.taltavik.newgameproject.WindowGame.waitFor;

import app.billing.PendingPurchase;
import app.billing.Receipt;
import app.collections.PreferencesStore;
import app.collections2.SimpleObjectMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.economy.WaitressSkin;
import app.screens.GameplayView;
import app.screens.GemUpgradeScreen;
import app.shop.BoosterBackpackScreen;
import app.shop.LevelLoadingScreen;
import app.shop.ShopScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MetaItemEntity;
import com.taltavik.newgameproject.MetaRepairButton;
import com.taltavik.newgameproject.WindowGame;
import food.DeliveryManager;
import food.Subscriptions;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import purchase.PurchaseManager;

/** The popups that the map builds or is handed, each opened as a player opens it, in a real window (DISPLAY set). */
class MapPopupsTest {

    /** A player on the meta map (level 6). */
    private static final String MAP_PLAYER = "<entry key=\"lastLevelUnlocked_NEW\">6</entry>\n<entry key=\"enteredMeta\">true</entry>\n"
            + "<entry key=\"metaRestaurant1noOfWins\">5</entry>\n<entry key=\"saveMeGemsGiven\">true</entry>\n"
            + "<entry key=\"valleBexTutorialShown\">true</entry>\n";

    /** Runs the game with a player on the meta map and these stored entries, in a JVM of its own. */
    private static void play(Class<?> job, String steps, String entries) throws Exception {
        WindowGame.play(WindowGame.home("map-popups-test", MAP_PLAYER + entries), job, 180, steps);
    }

    @Test
    void theLevelStartPopupsSkinsBuyWithCoinsAndTheWaitressWearsTheSkin() throws Exception {
        play(Skins.class, "1: no level-start popup, 2: its SKINS opened no picker, 3: BUY did not spend 500 coins (the counter too) and equip blue, "
                + "4: a skin dearer than the coins was bought, 5: the next level's waitress is not blue", "<entry key=\"RC\">600.0</entry>\n");
    }

    /**
     * A level lost on the map brings the level-start popup; its SKINS opens the picker with the default skin in the middle,
     * blue (500) left and green (800) right: blue's BUY spends the coins and equips it, green's is refused with the 100 left,
     * and the popup's PLAY loads a level whose waitress is the blue skin.
     */
    public static class Skins {
        static int play() throws Exception {
            LevelSelectScreen map = levelSelect();
            // the skins' previews come with the skin bundle, which loads after the start
            if (map == null || !waitFor(() -> BundleManager.isBundlePreloaded("playerSkinAssets") && !BundleManager.isBundlePreloading("playerSkinAssets"))) return 1;
            onGame(() -> LevelSelectScreen.setFailed(true));
            LevelStartScreen popup = LevelSelectScreen.keyMarkView;
            if (!waitFor(() -> map.viewStack.peek() == popup && popup.panel.animationIndex == LevelStartScreen.idleAnim)) return 1;
            tap(popup.buttons, "skins");
            if (!waitFor(() -> map.viewStack.peek() == map.skinScreen && map.skinScreen.slots != null)) return 2;
            ViewLevelSelect.SkinSlot blue = (ViewLevelSelect.SkinSlot) map.skinScreen.slots.get(0);
            ViewLevelSelect.SkinSlot green = (ViewLevelSelect.SkinSlot) map.skinScreen.slots.get(2);
            tap(blue.buyButton);
            if (!waitFor(() -> "blue".equals(PlayerSettings.getPlayerSkin()) && Currency.getBalance(1) == 100 && Currency.rcDisplay == 100
                    && blue.state == blue.stateEquipped)) return 3;
            tap(green.buyButton);
            Thread.sleep(2000);
            if (WaitressSkin.findById("green").isPurchased() || Currency.getBalance(1) != 100) return 4;
            tap(map.skinScreen.closeButton);
            if (!waitFor(() -> map.viewStack.peek() == popup)) return 5;
            tap(popup.buttons, "play");
            return waitFor(() -> GameManager.currentCanvas instanceof GameplayView && ((GameplayView) GameManager.currentCanvas).loadingComplete
                    && !(((GameplayView) GameManager.currentCanvas).viewStack.peek() instanceof LevelLoadingScreen))
                    && GameAssets.playerSkeleton.skeletonPath.contains("playerSkinAssets/Skin/P2") ? 0 : 5;
        }
    }

    @Test
    void aBuildShortOfCoinsIsPaidWithGemsAndStarts() throws Exception {
        play(Gems.class, "1: no counter ready to build, 2: its build opened no gems panel, 3: UPGRADE did not pay the coins and gems and start the build",
                "<entry key=\"HC\">15.0</entry>\n<entry key=\"RC\">20.0</entry>\n<entry key=\"PC\">30.0</entry>\n<entry key=\"buildItem_rest_1_counter\">1</entry>\n");
    }

    /**
     * The counter's level 2 costs 10 hammers and 50 coins; with 20 coins its Build opens the gems panel (20 coins and a
     * gem), whose UPGRADE spends both with the hammers and starts the delivery.
     */
    public static class Gems {
        static int play() throws Exception {
            LevelSelectScreen map = levelSelect();
            int counter = openCounter(map);
            if (counter != 0) return counter;
            MetaDeliveryScreen panel = LevelSelectScreen.markView;
            tap(panel.buttonLayer, "price1Box");
            GemUpgradeScreen gems = LevelSelectScreen.gemUpgradeScreen;
            if (!waitFor(() -> map.viewStack.peek() == gems && gems.panel.animationIndex == GemUpgradeScreen.IDLE_ANIM && gems.premiumCost == 1)) return 2;
            tap(gems.buttonGroup, "upgradeBox");
            return waitFor(() -> DeliveryManager.containsName("counter") && Currency.getBalance(1) == 0 && Currency.getBalance(0) == 29
                    && Currency.getHcBalance() == 5) ? 0 : 3;
        }

        /** The counter's build panel, opened from its button: 0, else 1 without a counter ready to build, 2 without the panel. */
        static int openCounter(LevelSelectScreen map) throws Exception {
            if (map == null) return 1;
            MetaItemEntity counter = GameMap.getInstance().findBuildItem("counter");
            if (!waitFor(() -> !counter.metaItemView.hidden && counter.metaItemView.isReady())) return 1;
            MetaRepairButton button = counter.metaItemView;
            tap(GameUtils.toScreenX(button.buttonSkeleton.skeleton.getX()), GameUtils.toScreenY(button.buttonSkeleton.skeleton.getY()));
            MetaDeliveryScreen panel = LevelSelectScreen.markView;
            return waitFor(() -> map.viewStack.peek() == panel && panel.mainView.animationIndex == MetaDeliveryScreen.currentIdleAnim) ? 0 : 2;
        }
    }

    @Test
    void theMapsGemButtonsShortOfGemsOpenTheGemShop() throws Exception {
        play(GemShop.class, "1: no counter ready to build, 2: its build panel's GEM opened no shop over it, 3: the shop's CLOSE did not hand back, "
                + "4: the gems panel's UPGRADE with no gems opened no shop over it or spent something",
                "<entry key=\"HC\">15.0</entry>\n<entry key=\"RC\">20.0</entry>\n<entry key=\"PC\">0.0</entry>\n<entry key=\"buildItem_rest_1_counter\">1</entry>\n");
    }

    /** With no gems, the counter's build panel's GEM and the gems panel's UPGRADE each open the map's gem shop over the panel. */
    public static class GemShop {
        static int play() throws Exception {
            LevelSelectScreen map = levelSelect();
            int counter = Gems.openCounter(map);
            if (counter != 0) return counter;
            MetaDeliveryScreen panel = LevelSelectScreen.markView;
            tap(panel.buttonLayer, "gem_box");
            ShopScreen shop = map.shopScreen;
            if (!waitFor(() -> map.viewStack.peek() == shop && map.viewStack.contains(panel) && shop.mainSkeleton.animationIndex == shop.recommendedAnim)) return 2;
            tap(shop.hitMap, "close_box");
            if (!waitFor(() -> map.viewStack.peek() == panel && panel.mainView.animationIndex == MetaDeliveryScreen.currentIdleAnim)) return 3;
            tap(panel.buttonLayer, "price1Box");
            GemUpgradeScreen gems = LevelSelectScreen.gemUpgradeScreen;
            if (!waitFor(() -> map.viewStack.peek() == gems && gems.panel.animationIndex == GemUpgradeScreen.IDLE_ANIM)) return 4;
            tap(gems.buttonGroup, "upgradeBox");
            return waitFor(() -> map.viewStack.peek() == shop && map.viewStack.contains(gems)) && !DeliveryManager.containsName("counter")
                    && Currency.getBalance(1) == 20 ? 0 : 4;
        }
    }

    @Test
    void theHudsBackpackShowsTheOwnedBoostersWhoseCardShowsItsInfo() throws Exception {
        play(Backpack.class, "1: no map, 2: the HUD's backpack opened no backpack with a super cooker card, "
                + "3: the card showed no info after a pack id's, 4: a pack id showed info", "<entry key=\"booster_superCooker\">2</entry>\n");
    }

    /** The HUD's backpack opens the backpack, a card per owned booster; a pack id opens no info, the super cooker's card its own. */
    public static class Backpack {
        static int play() throws Exception {
            LevelSelectScreen map = levelSelect();
            if (map == null) return 1;
            tap(map.hudBoxes, "backpackBox");
            BoosterBackpackScreen backpack = LevelSelectScreen.backpackScreen;
            if (!waitFor(() -> map.viewStack.peek() == backpack && backpack.spineController.animationIndex == BoosterBackpackScreen.idleState)) return 2;
            BoosterBackpackScreen.CardSlot card = null;
            for (int i = 0; i < backpack.cardSlots.size(); i++) {
                if ("superCooker".equals(backpack.cardSlots.get(i).item.boosterName)) card = backpack.cardSlots.get(i);
            }
            if (card == null) return 2;
            onGame(() -> LevelSelectScreen.showLoadingMessage("coinPack_1"));
            Thread.sleep(1000);
            if (map.viewStack.peek() != backpack || GameManager.currentCanvas != map) return 4;
            tap(card.item.hudOverlay, "cardBox");
            InfoPopupScreen info = LevelSelectScreen.boosterInfoScreen;
            if (!waitFor(() -> map.viewStack.peek() == info && "superCooker".equals(info.infoName) && info.skeleton.animationIndex == InfoPopupScreen.idleAnim)) return 3;
            tap(info.hitTester, "closeBox");
            return waitFor(() -> map.viewStack.peek() == backpack) ? 0 : 3;
        }
    }

    @Test
    void aSubscribersGiftShowsOnTheDaysFirstMap() throws Exception {
        Path home = WindowGame.home("map-popups-test", MAP_PLAYER);
        WindowGame.play(home, Subscribe.class, 180, "1: no map, 2: the store's paid weekly pass made no subscription");
        for (int day = 1; day <= 2; day++) {
            nextDay(home);
            WindowGame.play(home, Gift.class, 180, "day " + day + " after the purchase, 1: the day's first map showed no gift, "
                    + "2: its CLAIM gave not the 200 coins alone, 3: the same day's next map showed it again");
        }
    }

    /** The stored days of the subscription one day back, as the next day's start reads them. */
    private static void nextDay(Path home) throws IOException {
        Path file = home.resolve(".prefs/com.taltavik.CookingStarChef");
        Properties prefs = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            prefs.loadFromXML(in);
        }
        for (String key : prefs.stringPropertyNames()) {
            if (key.matches("\\w+Day_weeklyPack")) prefs.setProperty(key, "" + (Integer.parseInt(prefs.getProperty(key)) - 1));
        }
        try (OutputStream out = Files.newOutputStream(file)) {
            prefs.storeToXML(out, null);
        }
    }

    /** The store answers paid for the weekly pass: the purchase it reports to the observer the game registered. */
    public static class Subscribe {
        static int play() throws Exception {
            if (levelSelect() == null) return 1;
            SimpleObjectMap purchases = new SimpleObjectMap();
            purchases.put("sub_weekly", new PendingPurchase(new Receipt("sub_weekly", "paid"), false, null));
            PurchaseManager.observer.onPurchasesRestored(purchases);
            // the game stores it on its next frame
            return waitFor(() -> Subscriptions.isSubscribed("weeklyPack") && !PreferencesStore.dirty) ? 0 : 2;
        }
    }

    /**
     * A subscriber's first map of the day shows the gift, whose CLAIM gives the pass's daily 200 coins; a level
     * played and left brings the map again, without the gift.
     */
    public static class Gift {
        static int play() throws Exception {
            if (!waitFor(() -> GameManager.currentCanvas instanceof LevelSelectScreen && ((LevelSelectScreen) GameManager.currentCanvas).loaded
                    && ((LevelSelectScreen) GameManager.currentCanvas).viewStack.peek() == LevelSelectScreen.animationPlayer
                    && LevelSelectScreen.animationPlayer.screenAnimator.animationIndex == SubscriptionRewardScreen.rewardIdleAnim)) return 1;
            LevelSelectScreen map = (LevelSelectScreen) GameManager.currentCanvas;
            SubscriptionRewardScreen gift = LevelSelectScreen.animationPlayer;
            float coins = Currency.getBalance(1), gems = Currency.getBalance(0);
            // the popup takes taps a second after its entry
            Thread.sleep(1500);
            tap(gift.buttonHitTester, "ok_box");
            // the pass's renewal gift (gems) is a week away
            if (!waitFor(() -> !map.viewStack.contains(gift) && Currency.getBalance(1) == coins + 200) || Currency.getBalance(0) != gems) return 2;
            tap("playButton");
            if (!waitFor(() -> GameManager.currentCanvas instanceof GameplayView && ((GameplayView) GameManager.currentCanvas).loadingComplete)) return 3;
            onGame(() -> GameSettings.changeViewInternal(505));
            LevelSelectScreen next = levelSelect();
            if (next == null || next == map) return 3;
            Thread.sleep(3000);
            return next.viewStack.contains(LevelSelectScreen.animationPlayer) ? 3 : 0;
        }
    }
}
