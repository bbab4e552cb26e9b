/*
 * Abstract base for a cooking screen that is a GameScreen and also implements EntityFilter and the
 * food Listener. It supplies animation state ids for the save-me, lose-reward, tag and
 * hand-tutorial animations, each hashed from its name when the class is initialised. It also has a
 * static lookup that picks an upgrade name for a slot from the current level's primary goal. The
 * protected constructor passes 0 and null to GameScreen for every subclass.
 */
package com.taltavik.newgameproject;

import app.collections.EntityFilter;
import app.collections.PlatformService2;
import com.taltavik.gamemanager.GameScreen;
import food.Listener;

public abstract class CookingBaseScreen extends GameScreen implements EntityFilter, Listener {

    // Save-me, lose-reward and tag animation state ids
    public static final int saveMeEnter = PlatformService2.hashString("saveMe_enter");
    public static final int saveMeIdle = PlatformService2.hashString("saveMe_idle");
    public static final int saveMeExit = PlatformService2.hashString("saveMe_exit");
    public static final int loseRewardIdle = PlatformService2.hashString("loseReward_idle");
    public static final int loseRewardExit = PlatformService2.hashString("loseReward_exit");
    public static final int loseRewardCloseClick = PlatformService2.hashString("loseReward_closeClick");
    public static final int loseRewardOkClick = PlatformService2.hashString("loseReward_okClick");
    public static final int tagEnter = PlatformService2.hashString("tag_enter");
    public static final int tagIdle = PlatformService2.hashString("tag_idle");
    public static final int tagExit = PlatformService2.hashString("tag_exit");

    public static final int saveMeRewardIdle = PlatformService2.hashString("saveMeReward_idle");
    public static final int saveMeRewardEnter = PlatformService2.hashString("saveMeReward_enter");
    public static final int saveMeRewardExit = PlatformService2.hashString("saveMeReward_exit");

    public static final int handTutorial = PlatformService2.hashString("handTutorial");


    /**
     * Maps an upgrade title and a slot pos to one of five upgrade names, so pos outside 0 to 4
     * throws ArrayIndexOutOfBoundsException. The primary goal is fetched before the title is
     * checked. Null, empty or unknown titles return null. For example, "noBurn" with pos 0 gives
     * "superCooker".
     */
    public static String getUpgradeName(String upgradeTitle, int pos) {

        LevelObjective levelObjective = LevelManager.getCurrentLevel().findPrimaryGoal(LevelManager.getCurrentStars());
        if(upgradeTitle == null || upgradeTitle.equals("")){
            return null;
        }
        else if(upgradeTitle.equals("customers") || upgradeTitle.equals("noThrow")){
            // Only "customers" and "noThrow" depend on the goal, so a null objective throws here.
            // Types 2 and 3 share one order and any other type gives null. For example, type 1
            // with pos 1 gives "comboExtender".
            if(levelObjective.type == 3){
                 return (new String[]{"instantCook", "helpingHand", "superCooker", "doubleProfit", "comboExtender"})[pos];
            }
            else if(levelObjective.type == 2){
                return (new String[]{"instantCook", "helpingHand", "superCooker", "doubleProfit", "comboExtender"})[pos];
            }
            else if(levelObjective.type == 1){
                return (new String[]{"doubleProfit", "comboExtender", "helpingHand", "instantCook", "superCooker"})[pos];
            }
            return null;
        }
        else if(upgradeTitle.equals("noBurn")){
            return (new String[]{"superCooker", "helpingHand", "instantCook", "doubleProfit", "comboExtender"})[pos];
        }
        else if(upgradeTitle.equals("noLeave")){
            return (new String[]{"instantCook", "helpingHand", "superCooker", "doubleProfit", "comboExtender"})[pos];
        }
        else if(upgradeTitle.equals("time")){
            return (new String[]{"instantCook", "helpingHand", "superCooker", "doubleProfit", "comboExtender"})[pos];
        }
        return null;
    }

    protected CookingBaseScreen() {
        super(0, null);
    }

}
