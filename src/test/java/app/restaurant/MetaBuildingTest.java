package app.restaurant;

import static com.taltavik.newgameproject.WindowGame.levelSelect;
import static com.taltavik.newgameproject.WindowGame.tap;
import static com.taltavik.newgameproject.WindowGame.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.levelselect.MetaDeliveryScreen;
import app.shop.BoxDeliveryScreen;
import app.shop.WelcomeBackRewardInfo;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.WindowGame;
import com.taltavik.newgameproject.MetaItemEntity;
import com.taltavik.newgameproject.MetaRepairButton;
import com.taltavik.platform.GameGDX;
import food.DeliveryManager;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Building a restaurant's items on the meta map: costs in hammers/coins, deliveries, completion. */
class MetaBuildingTest {

    RestaurantConfig first;

    @BeforeEach
    void freshPlayer() {
        HeadlessGame.freshPlayer();
        DeliveryManager.pendingDeliveries = null;
        DeliveryManager.load();
        first = RestaurantManager.getRestaurant(0);
    }

    @Test
    void aDeliveryThatRanOutMeanwhileIsReadyOnTheNextStart() {
        UpgradeItemInfo table = UpgradeItemInfo.getItem(1, "table");
        DeliveryManager.addDelivery(table.name, 1, -5000, "MetaItem-Rest1", 4000, "metaDelivery");
        DeliveryManager.addDelivery("burger", 2, 60000, "kitchen", 2000, "kitchenDelivery");
        DeliveryManager.pendingDeliveries = null;
        DeliveryManager.load();
        assertTrue(DeliveryManager.isFinishedByName(table.name));
        assertTrue(DeliveryManager.containsName("burger"));
    }

    @Test
    void aDeliveryOnItsWaySchedulesItsNotification() {
        PropertyMap messages = WelcomeBackRewardInfo.otherMessages;
        WelcomeBackRewardInfo.loadOtherMessages(new JsonReader().parse("{\"metaDelivery\":\"Your building is ready!\"}"));
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            DeliveryManager.addDelivery("counter", 1, 60000, "MetaItem-Rest1", 4000, "metaDelivery");
        } finally {
            System.setOut(out);
            WelcomeBackRewardInfo.otherMessages = messages;
        }
        assertTrue(log.toString().contains("LocalNotificationManager: scheduled 4000 at "), "no notification was scheduled: " + log);
        assertTrue(log.toString().contains("Your building is ready!"), "the notification lacks the delivery's message: " + log);
    }

    @Test
    void hammersAreCheckedFirst() {
        UpgradeCost mixed = new UpgradeCost("10h-50c");
        float[] none = {1, 1, 1};
        assertEquals(4, mixed.checkAffordability(none));
        Currency.addAmount(10, 4);
        assertEquals(2, mixed.checkAffordability(none));
        Currency.addAmount(50, 1);
        assertEquals(3, mixed.checkAffordability(none));
        assertEquals(124, new UpgradeCost("100c").regularAmount(1.234f));

        UpgradeCost both = new UpgradeCost("5g-120c");
        Currency.setBalance(0, 1);
        // 120 missing coins cost 3 gems (50 coins a gem, rounded up) on top of the 5
        Currency.setBalance(8, 0);
        assertEquals(2, both.checkAffordability(none));
        Currency.setBalance(7, 0);
        assertEquals(1, both.checkAffordability(none));
    }

    @Test
    void aRestaurantCountsWhatIsLeftToPay() {
        // every item built but the counter's last level, whose hammers the player lacks by one
        for (Object item : UpgradeItemInfo.getRestaurantItems(first.getRestaurantIndex()).valueArray()) {
            PreferencesStore.putString(((UpgradeItemInfo) item).getStorageKey(), "" + ((UpgradeItemInfo) item).levelCount);
        }
        UpgradeItemInfo counter = UpgradeItemInfo.getItem(first.getRestaurantIndex(), "counter");
        PreferencesStore.putString(counter.getStorageKey(), "" + (counter.levelCount - 1));
        Currency.addAmount(counter.getCost(counter.levelCount).getHammerAmount(first.getMetaUpgradeCostMultipliers(counter.levelCount)[2]) - 1, 4);
        assertFalse(UpgradeItemInfo.canAffordRemaining(first));
        // that level on its way counts as bought
        DeliveryManager.addDelivery(counter.name, counter.levelCount, 60000, "MetaItem-Rest1", 4000, "metaDelivery");
        assertTrue(UpgradeItemInfo.canAffordRemaining(first));
    }

    @Test
    void aRestaurantWithEveryItemBuiltIsCompletedAndTheNextOneOpens() {
        PreferencesStore.putString("buildItem_rest_1_counter", "2");
        UpgradeItemInfo.load();
        assertFalse(PlayerSettings.isMetaCompleted(1));
        PreferencesStore.putString("buildItem_rest_1_table", "2");
        UpgradeItemInfo.load();
        assertTrue(PlayerSettings.isMetaCompleted(1));

        assertEquals(2, MetaItemEntity.updateRestaurantLevel(first));
        assertEquals(2, PlayerSettings.getCurrentMetaRestaurant());
        assertEquals(1, PlayerSettings.getNoOfMetaCompleted());
        // the last restaurant with levels keeps the player where he is (the shipped data's third
        // restaurant only stands for the level after the last)
        assertEquals(2, MetaItemEntity.updateRestaurantLevel(RestaurantManager.getRestaurant(1)));
        assertEquals(2, PlayerSettings.getCurrentMetaRestaurant());
    }

    /** The build job in a window, from the start: see {@link OnTheMap}. */
    @Test
    void aPlayerBuildsTheCounterOnTheMapAndTheTableOpens() throws Exception {
        play(OnTheMap.class, "<entry key=\"HC\">7.0</entry>\n<entry key=\"PC\">30.0</entry>\n");
    }

    /** The repair job in a window, from the start: see {@link RepairOnTheMap}. */
    @Test
    void aPlayerFindsTheBrokenTableAndRepairsItWithHammers() throws Exception {
        long due = System.currentTimeMillis() - 1000;
        play(RepairOnTheMap.class, "<entry key=\"HC\">7.0</entry>\n<entry key=\"currentMetaRestaurant\">2</entry>\n"
                + "<entry key=\"noOfMetaCompleted\">1</entry>\n<entry key=\"metaCompletedOfRestaurant1\">true</entry>\n"
                + "<entry key=\"buildItem_rest_1_counter\">2</entry>\n<entry key=\"buildItem_rest_1_table\">1</entry>\n"
                + "<entry key=\"currentMetaRewardGeneration_baseRewards\">coins-200</entry>\n"
                + "<entry key=\"currentMetaRewardGeneration_restNoChosen\">1</entry>\n"
                + "<entry key=\"currentMetaRewardGeneration_targetTime\">" + (due - 1000) + "</entry>\n"
                + "<entry key=\"currentMetaRepair_targetTime\">" + due + "</entry>\n<entry key=\"currentMetaRepair_hammerCost\">5</entry>\n"
                + "<entry key=\"currentMetaRepair_metaItemToRepair\">table</entry>\n<entry key=\"currentMetaRepair_restaurantToRepair\">1</entry>\n");
    }

    /** Runs the game with a player on the meta map (level 5) and these stored entries, in a JVM of its own. */
    private static void play(Class<?> job, String entries) throws Exception {
        WindowGame.play(WindowGame.home("meta-test", "<entry key=\"lastLevelUnlocked_NEW\">5</entry>\n<entry key=\"enteredMeta\">true</entry>\n" + entries),
                job, 150, "the failed step of " + job.getSimpleName());
    }

    /**
     * Level select of a player on the meta map with 7 hammers: the table (requires counter-1) is hidden; the counter's
     * build button opens its panel, Build pays 5 hammers and starts the delivery; the button then offers
     * FINISH NOW, whose panel price (1 gem) delivers at once and opens the delivered box; tapping the box
     * raises the counter to level 1, after its evolution the table's button shows, and its Build (10
     * hammers) sends the player to the not-enough-hammers view with the 2 hammers left untouched.
     */
    public static class OnTheMap {
        static int play() throws Exception {
            LevelSelectScreen map = levelSelect();
            if (map == null) return 1;
            MetaItemEntity counter = GameMap.getInstance().findBuildItem("counter");
            MetaItemEntity table = GameMap.getInstance().findBuildItem("table");
            if (!waitFor(() -> table.metaItemView.hidden && !counter.metaItemView.hidden && counter.metaItemView.isReady())) return 2;
            tapButton(counter.metaItemView);
            MetaDeliveryScreen panel = LevelSelectScreen.markView;
            if (!waitFor(() -> map.viewStack.peek() == panel && panel.mainView.animationIndex == MetaDeliveryScreen.currentIdleAnim)) return 3;
            tap(panel.buttonLayer, "price1Box");
            if (!waitFor(() -> DeliveryManager.containsName("counter") && Currency.getHcBalance() == 2)) return 4;
            tap(panel.buttonLayer, "closeBox");
            if (!waitFor(() -> map.viewStack.size() == 0 && counter.metaItemView.buttonSkeleton.animationIndex == MetaRepairButton.deliveryButtonIdle)) return 5;
            tapButton(counter.metaItemView);
            if (!waitFor(() -> map.viewStack.peek() == panel && panel.mainView.animationIndex == MetaDeliveryScreen.currentIdleAnim)) return 6;
            tap(panel.buttonLayer, "price1Box");
            BoxDeliveryScreen box = LevelSelectScreen.buildUpgradeManager;
            if (!waitFor(() -> map.viewStack.peek() == box && box.animator.animationIndex == BoxDeliveryScreen.idleAnimId
                    && counter.currentLevel == 1 && Currency.getBalance(0) == 29)) return 7;
            tap(640, 360);
            // the map zooms back in after the evolution; taps wait for it
            if (!waitFor(() -> map.viewStack.size() == 0 && !counter.isEvolving && !table.metaItemView.hidden && table.metaItemView.isReady()
                    && GameGDX.instance.smoothedScale > 0.99f)) return 8;
            tapButton(table.metaItemView);
            if (!waitFor(() -> map.viewStack.peek() == panel && panel.mainView.animationIndex == MetaDeliveryScreen.currentIdleAnim)) return 9;
            tap(panel.buttonLayer, "price1Box");
            if (!waitFor(() -> map.viewStack.peek() == LevelSelectScreen.notEnoughHammersView)) return 10;
            return Currency.getHcBalance() == 2 && !DeliveryManager.containsName("table") ? 0 : 11;
        }

        /** A tap on the middle of a map item's build button. */
        static void tapButton(MetaRepairButton button) throws InterruptedException {
            tap(GameUtils.toScreenX(button.buttonSkeleton.skeleton.getX()), GameUtils.toScreenY(button.buttonSkeleton.skeleton.getY()));
        }
    }

    /**
     * A player on the second restaurant's map, the first one built and its table's repair due: the upkeep
     * button shows the repair, and its screen's OK brings the first restaurant's map, where the table is
     * broken and its button asks for the repair; paying the 5 hammers clears it (the hammer counter follows)
     * and sets the next repair. The table's button then opens the panel of its next level, as without a repair;
     * after the panel's close the upkeep button gives its 200 coins, and the coin counter shows them.
     */
    public static class RepairOnTheMap extends OnTheMap {
        static int play() throws Exception {
            LevelSelectScreen second = levelSelect();
            if (second == null) return 1;
            if (!waitFor(() -> LevelSelectScreen.repairButton != null && LevelSelectScreen.repairButton.isMaintenance)) return 2;
            tap(LevelSelectScreen.repairButton.position.x, LevelSelectScreen.repairButton.position.y);
            if (!waitFor(() -> second.viewStack.peek() == LevelSelectScreen.metaMaintenanceScreen
                    && LevelSelectScreen.metaMaintenanceScreen.screen.animationIndex == LevelSelectScreen.metaMaintenanceScreen.idleAnim)) return 3;
            tap(LevelSelectScreen.metaMaintenanceScreen.hotspots, "okBox");
            if (!waitFor(() -> GameManager.currentCanvas != second && GameManager.currentCanvas instanceof LevelSelectScreen)) return 4;
            LevelSelectScreen first = levelSelect();
            if (first == null || first.currentRestaurant.getRestaurantIndex() != 1) return 5;
            MetaItemEntity table = GameMap.getInstance().findBuildItem("table");
            if (!waitFor(() -> table.hasOverlay() && !table.metaItemView.hidden && table.metaItemView.isReady())) return 6;
            tapButton(table.metaItemView);
            if (!waitFor(() -> !table.hasOverlay() && Currency.getHcBalance() == 2 && Currency.hcDisplay == 2)) return 7;
            if (maintenance.MetaRepairManager.isRepairReady()) return 8;
            if (!waitFor(() -> !table.isUnderConstruction() && table.metaItemView.isReady() && GameGDX.instance.smoothedScale > 0.99f)) return 9;
            tapButton(table.metaItemView);
            MetaDeliveryScreen panel = LevelSelectScreen.markView;
            if (!waitFor(() -> first.viewStack.peek() == panel && panel.mainView.animationIndex == MetaDeliveryScreen.currentIdleAnim)) return 10;
            tap(panel.buttonLayer, "closeBox");
            if (!waitFor(() -> first.viewStack.size() == 0 && !LevelSelectScreen.repairButton.isMaintenance)) return 11;
            tap(LevelSelectScreen.repairButton.position.x, LevelSelectScreen.repairButton.position.y);
            if (!waitFor(() -> first.viewStack.peek() == LevelSelectScreen.metaMaintenanceScreen
                    && LevelSelectScreen.metaMaintenanceScreen.screen.animationIndex == LevelSelectScreen.metaMaintenanceScreen.idleAnim)) return 12;
            tap(LevelSelectScreen.metaMaintenanceScreen.hotspots, "okBox");
            if (!waitFor(() -> first.viewStack.size() == 0 && Currency.getBalance(1) == 200)) return 13;
            return Currency.rcDisplay == 200 ? 0 : 14;
        }
    }
}
