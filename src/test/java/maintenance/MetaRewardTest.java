package maintenance;

import static com.taltavik.newgameproject.WindowGame.levelSelect;
import static com.taltavik.newgameproject.WindowGame.onGame;
import static com.taltavik.newgameproject.WindowGame.tap;
import static com.taltavik.newgameproject.WindowGame.waitFor;

import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.levelselect.MetaDeliveryScreen;
import app.shop.BoxDeliveryScreen;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MetaItemEntity;
import com.taltavik.newgameproject.WindowGame;
import com.taltavik.platform.GameGDX;
import food.DeliveryManager;
import org.junit.jupiter.api.Test;

/** The count of built restaurants, which the upkeep reward (the map's REWARD button) and the repair times read. */
class MetaRewardTest {

    /** A player who won every level of the first restaurant finishes its buildings on the map: see {@link FinishTheRestaurant}. */
    @Test
    void aRestaurantCountsOnceWhenItsLastBuildingIsFinished() throws Exception {
        WindowGame.play(WindowGame.home("meta-reward-test", "<entry key=\"lastLevelUnlocked_NEW\">5</entry>\n<entry key=\"enteredMeta\">true</entry>\n"
                + "<entry key=\"metaRestaurant1noOfWins\">9</entry>\n<entry key=\"HC\">25.0</entry>\n<entry key=\"RC\">100.0</entry>\n<entry key=\"PC\">2.0</entry>\n"
                + "<entry key=\"buildItem_rest_1_counter\">1</entry>\n<entry key=\"buildItem_rest_1_table\">1</entry>\n"),
                FinishTheRestaurant.class, 150, "the failed step of FinishTheRestaurant, 7: the next map showed no REWARD");
    }

    /**
     * The counter's last level (Build, FINISH NOW for a gem, the delivered box) leaves the table to build: nothing is
     * counted yet. The table's last level completes the restaurant: it counts once, and the player moves on to the second,
     * whose map, the next one shown, has the REWARD button.
     */
    static class FinishTheRestaurant {
        static int play() throws Exception {
            if (levelSelect() == null) return 1;
            if (!build("counter")) return 2;
            if (PlayerSettings.getNoOfMetaCompleted() != 0 || PlayerSettings.isMetaCompleted(1)) return 3;
            if (!build("table")) return 4;
            if (PlayerSettings.getNoOfMetaCompleted() != 1 || !PlayerSettings.isMetaCompleted(1)) return 5;
            if (PlayerSettings.getCurrentMetaRestaurant() != 2) return 6;
            LevelSelectScreen finished = LevelSelectScreen.getInstance();
            onGame(() -> GameSettings.changeViewInternal(505));
            return waitFor(() -> LevelSelectScreen.getInstance() != finished && LevelSelectScreen.getInstance().loaded)
                    && LevelSelectScreen.repairButton != null ? 0 : 7;
        }

        /** Builds the item's next level through its panel, finishes the delivery at once and opens the box. */
        static boolean build(String name) throws Exception {
            LevelSelectScreen map = LevelSelectScreen.getInstance();
            MetaItemEntity item = GameMap.getInstance().findBuildItem(name);
            int level = item.currentLevel + 1;
            if (!waitFor(() -> map.viewStack.size() == 0 && !item.metaItemView.hidden && item.metaItemView.isReady()
                    && GameGDX.instance.smoothedScale > 0.99f)) return false;
            tap(GameUtils.toScreenX(item.metaItemView.buttonSkeleton.skeleton.getX()), GameUtils.toScreenY(item.metaItemView.buttonSkeleton.skeleton.getY()));
            MetaDeliveryScreen panel = LevelSelectScreen.markView;
            if (!waitFor(() -> map.viewStack.peek() == panel && panel.mainView.animationIndex == MetaDeliveryScreen.currentIdleAnim)) return false;
            tap(panel.buttonLayer, "price1Box");
            if (!waitFor(() -> DeliveryManager.containsName(name) && panel.mainView.animationIndex == MetaDeliveryScreen.currentIdleAnim)) return false;
            tap(panel.buttonLayer, "price1Box");
            BoxDeliveryScreen box = LevelSelectScreen.buildUpgradeManager;
            if (!waitFor(() -> map.viewStack.peek() == box && box.animator.animationIndex == BoxDeliveryScreen.idleAnimId && item.currentLevel == level)) return false;
            tap(640, 360);
            return waitFor(() -> map.viewStack.size() == 0 && !item.isEvolving);
        }
    }
}
