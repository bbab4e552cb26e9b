/*
 * Describes one level goal parsed from a text entry such as "earnCoin-50%". It also maps goal
 * names to the numeric types 1 to 8 and back, and each type falls into a primary, secondary or
 * tertiary category. The String constructor trims the name, looks up its type, parses an optional
 * value after the dash and then sets the category. fromString instead turns a fail reason into a
 * goal name and asks the current level for the matching goal at the current star count.
 */
package com.taltavik.newgameproject;

import app.restaurant.RestaurantManager;
import autocomplete.GameLogger;

public class LevelObjective {
    public boolean isPercent;
    public int type;
    public int amount;
    public String name;

    public String category;

    public LevelObjective(LevelObjective otherObj) {
        this.isPercent = otherObj.isPercent;
        this.type = otherObj.type;
        this.amount = otherObj.amount;
        this.name = otherObj.name;
        this.category = otherObj.category;
    }

    /**
     * The current level's goal that a fail reason names: "time" (the time limit), "customers" (the
     * customer limit) or a goal name such as "noBurn".
     */
    public static LevelObjective fromString(String reason) {
        // Only "time" and "customers" are renamed. Any other reason passes through unchanged and
        // must already be a goal name, otherwise toObjectiveType logs it and returns -1.
        String name = reason.equals("time") ? "timeLimit" : reason.equals("customers") ? "custLimit" : reason;
        return LevelManager.getCurrentLevel().findGoalOfType(LevelManager.getCurrentStars(), toObjectiveType(name));
    }

    public static Boolean isPrimaryObjective(String name){
        return (name.equals("earnCoin") || name.equals("getLikes") || name.equals("serveDishes")) ? Boolean.TRUE : Boolean.FALSE;
    }

    public static Boolean isTertiaryObjective(String name){
        return (name.equals("noBurn") || name.equals("noLeave") || name.equals("noThrow")) ? Boolean.TRUE : Boolean.FALSE;
    }

    public static String toObjectiveName(int objectiveType) {
        switch (objectiveType) {
            case 4:
                return "custLimit";
            case 1:
                return "earnCoin";
            case 2:
                return "getLikes";
            case 3:
                return "serveDishes";
            case 8:
                return "noLeave";
            case 6:
                return "noBurn";
            case 7:
                return "noThrow";
            case 5:
                return "timeLimit";
            default:
                return null;
        }
    }

    /**
     * Names are trimmed before matching, so " noBurn " gives 6. An unknown name is logged and
     * yields -1, which toObjectiveName maps back to null.
     */
    public static int toObjectiveType(String objectiveName) {
        switch (objectiveName.trim()) {
            case "earnCoin":
                return 1;
            case "getLikes":
                return 2;
            case "serveDishes":
                return 3;
            case "custLimit":
                return 4;
            case "timeLimit":
                return 5;
            case "noThrow":
                return 7;
            case "noBurn":
                return 6;
            case "noLeave":
                return 8;
            default: {
                GameLogger.logError("OBJECTIVE INCORRECT: "+objectiveName);
                return -1;
            }
        }
    }

    public final int getLevelAmount(LevelInfo levelInfo){
        // Uses none of this objective's fields. The extra time comes from the restaurant looked up
        // with the level index plus one, so index 0 asks for the restaurant of level 1.
        return RestaurantManager.findRestaurantForLevel((levelInfo.getIndex() + 1)).getObjectiveExtraTime();
    }

    /**
     * A type outside 1 to 8, such as -1 from an unknown name, matches no case and leaves category
     * unchanged.
     */
    public final void setCategory(int type){
        switch (type){
            case 1:
            case 2:
            case 3:
                category = "primary";
                break;
            case 4:
            case 5:
                category = "secondary";
                break;
            case 8:
            case 6:
            case 7:
                category = "tertiary";
                break;
        }
    }

    public LevelObjective(String data, LevelInfo levelInfo) {
        // Without a dash the goal has no value, so amount stays 0 and isPercent stays false, as
        // for "noBurn".
        if (data.contains("-")) {
            // Only the first two pieces are read: "earnCoin-50%" gives name "earnCoin", isPercent
            // true and amount 50. A trailing dash with no value leaves one piece, and reading
            // fragData[1] then throws.
            String[] fragData = data.split("-");
            this.name = fragData[0].trim();
            this.type = LevelObjective.toObjectiveType(fragData[0]);
            if(this.type == 5){
               // time limit: parsed value added to the level's default amount
               this.amount = (int) LevelInfo.parseNumber(fragData[1]) + getLevelAmount(levelInfo);
            }else{
                if (fragData[1].contains("%")) {
                    this.isPercent = true;
                }
                this.amount = Integer.parseInt(fragData[1].replace("%", ""));
            }
        } else {
            this.name = data.trim();
            this.type = LevelObjective.toObjectiveType(data);
        }
        setCategory(this.type);
    }
}
