/*
 * Central table of identifiers for the game: state ids made by hashing names with
 * PlatformService2.hashString, fixed numeric event ids with predicates that group them, and screen
 * lookups. getLevelIdFromName turns a screen name into a numeric id such as 508, and
 * CinematicNodes uses that same id to choose cinematic sequences, node lists and map file lists.
 * Every member is static, and the outer and nested classes are abstract, so they serve only as
 * namespaces. Hashed constants are computed when their class is first initialised, except in
 * LevelSelectCustomIds, which needs an explicit init call.
 */
package com.taltavik.newgameproject;

import app.collections.PlatformService2;
import app.scene.BaseScene;

public abstract class GameIds {

    /**
     * These keys are non-final, so any code can reassign them for every later reader. They stay
     * plain text and are not hashed like the state ids below.
     */
    public static String deleteOldLevelsBufferKey = "DELETE_OLD_LEVELS_BUFFER";
    public static String chainingLevelsKey = "CHAINING_LEVELS";
    /** Result code of PurchaseFlow's "Purchase ...?" confirmation dialog (2007). */
    public static final int purchaseRequestCode = 2007;
    /**
     * Each id here is hashString of the quoted name, computed once when GameIds is initialised.
     * The quoted text, not the field name, is what the id comes from.
     */
    public static final int idleState = PlatformService2.hashString("idle");
    public static final int test2State = PlatformService2.hashString("test2");
    public static final int test3State = PlatformService2.hashString("test3");
    public static final int offState = PlatformService2.hashString("off");
    public static final int onState = PlatformService2.hashString("on");
    public static final int leverOnIdleState = PlatformService2.hashString("lever_on_idle");
    public static final int leverOffIdleState = PlatformService2.hashString("lever_off_idle");
    public static final int leverOnToOffState = PlatformService2.hashString("lever_on_to_off");
    public static final int leverOffToOnState = PlatformService2.hashString("lever_off_to_on");
    public static final int springNormalState = PlatformService2.hashString("springNormal");
    public static final int springState = PlatformService2.hashString("spring");

    public static final int evilNormalState = PlatformService2.hashString("evilnormal");
    public static final int evilAttackState = PlatformService2.hashString("evilAttck");
    public static final int scareState = PlatformService2.hashString("scare");
    public static final int scareBlastState = PlatformService2.hashString("scareBlast");
    public static final int inState = PlatformService2.hashString("in");
    public static final int outState = PlatformService2.hashString("out");
    public static final int aState = PlatformService2.hashString("a");
    public static final int aLandingState = PlatformService2.hashString("a_landing");
    public static final int landState = PlatformService2.hashString("land");
    public static final int standState = PlatformService2.hashString("stand");
    public static final int l2RState = PlatformService2.hashString("l2R");
    public static final int parachuteIdleState = PlatformService2.hashString("parachute_idle");
    /**
     * Hashes the same "idle" text as idleState, so renaming one name without the other makes the
     * two fields diverge.
     */
    public static final int idleAltState = PlatformService2.hashString("idle");
    public static final int parachuteLandingState = PlatformService2.hashString("parachute_landing");
    public static final int landingState = PlatformService2.hashString("landing");

    public static int revisionNumber = 2008;
    public static int bufferCount = 4;
    public static float fixedPointOne = 65536.0f;
    public static String encodedTokenOne = "YOUR_SERVICE_ID_1";
    public static String encodedTokenTwo = "YOUR_SERVICE_ID_2";
    public static int checksumSeed = 12357;

    /**
     * Tests run top to bottom with case-sensitive String.contains, and the first hit wins, so
     * order decides overlaps. For example, a name containing both "menu" and "gameplay" gets 508.
     * A name that matches nothing returns 0, and a null name throws NullPointerException at the
     * first contains call.
     */
    public static int getLevelIdFromName(String levelName) {
        // The views switchToView builds that no other name reaches (map buttons use these).
        if (levelName.contains("intro")) return 540;
        if (levelName.contains("support")) return 530;
        if (levelName.contains("specialCharacter")) return 511;
        if (levelName.contains("leaderboard")) return 531;
        if (levelName.contains("menu")) return 508;
        if (levelName.contains("gameplay")) return 500;
        if (levelName.contains("help")) return 504;
        if (levelName.contains("character")) return 509;
        if (levelName.contains("survival")) return 514;
        if (levelName.contains("shop")) return 515;
        if (levelName.contains("levelSelect")) return 505;
        if (levelName.contains("goldPurchase")) return 519;
        if (levelName.contains("cashPurchase")) return 517;
        if (levelName.contains("credits")) return 502;
        if (levelName.contains("story")) return 506;
        if (levelName.contains("openCrate")) return 525;
        if (levelName.contains("selectCrateWithCommon")) return 527;
        if (levelName.contains("selectCrateWithLegendary")) return 528;
        if (levelName.contains("selectCrateWithRare")) return 529;
        // Must stay after the three selectCrateWith tests. Moved above them, "selectCrateWithRare"
        // would return 526 instead of 529.
        if (levelName.contains("selectCrate")) return 526;
        return 0;
    }

    /**
     * The switch holds only a default branch, so every id returns false. Adding a case here
     * changes which branch CinematicNodes.getCinematicSequence takes.
     */
    public static boolean isDisabledEvent(int nodeName) {
        switch (nodeName) {

            default:
                return false;
        }
    }

    /**
     * Control inputs 19 to 23 are accepted first through isControlInputId, then the listed ids.
     * The groups overlap: 4004 is also a purchase id, 316 a projectile id and 318 a character
     * action, so a caller testing several predicates can get more than one true. For example, 21
     * is accepted through the first branch and 35 returns false.
     */
    public static boolean isSpecialEventId(int eventId) {
        if (isControlInputId(eventId)) {
            return true;
        } else return eventId == 34 ||
                eventId == 344 ||
                eventId == 317 ||
                eventId == 318 ||
                eventId == 319 ||
                eventId == 2001 ||
                eventId == 2002 ||
                eventId == 2003 ||
                eventId == 4004 ||
                eventId == 49 ||
                eventId == 316;
    }

    /**
     * True for 4001, 4002, 4003, 4004 and 7000 only. 4004 is also counted by isSpecialEventId.
     */
    public static boolean isPurchaseEventId(int eventId) {
        return eventId == 7000 ||
                eventId == 4003 ||
                eventId == 4004 ||
                eventId == 4001 ||
                eventId == 7000 ||
                eventId == 4002;
    }

    /**
     * Fall-through cases group the contiguous ids 19 to 23. Anything else, including 18 and 24, is
     * false.
     */
    public static boolean isControlInputId(int eventId) {
        switch (eventId) {
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                return true;
            default:
                return false;
        }
    }

    /**
     * && binds tighter than ||, so this reads as (36 to 39 inclusive) or exactly 316. For example,
     * 37 and 316 give true, while 35 and 40 give false.
     */
    public static boolean isProjectileId(int eventId) {
        return eventId >= 36
                && eventId <= 39
                || eventId == 316;
    }

    /**
     * Inclusive range of nine ids, 300 through 308. 309 and the 316 to 319 ids tested elsewhere
     * fall outside it.
     */
    public static boolean isEnemyId(int eventId) {
        return eventId >= 300
                && eventId <= 308;
    }

    /**
     * Seven scattered ids listed out of numeric order. 318 is also accepted by isSpecialEventId.
     */
    public static boolean isCharacterActionId(int eventId) {
        switch (eventId) {
            case 62:
            case 318:
            case 53:
            case 346:
            case 61:
            case 84:
            case 54:
                return true;
            default:
                return false;
        }
    }

    /**
     * The four terms, though listed out of order, form the contiguous block 5001 to 5004.
     */
    public static boolean isTutorialEventId(int eventId) {
        return eventId == 5001 ||
                eventId == 5003 ||
                eventId == 5002 ||
                eventId == 5004;
    }

    /**
     * Holds per-screen lookups keyed by the ids getLevelIdFromName produces, for example 508 for
     * names containing "menu". Each lookup returns null for an id it has no entry for.
     */
    public static abstract class CinematicNodes {

        /**
         * Returns null for every node id.
         */
        public static String getNoCinematic(int nodeName) {
            isDisabledEvent(nodeName);
            return null;
        }

        /**
         * The result is a comma-separated list of steps, each an action and its target joined by
         * '>'. When isDisabledEvent accepts the id, BaseScene.paused picks between two four-step
         * lists that each end in a custom step. Otherwise only 508 gets a list, six playCinematic
         * steps, and every other id falls through to null.
         */
        public static String getCinematicSequence(int nodeName) {
            if (isDisabledEvent(nodeName)) {
                if (BaseScene.paused) {
                    return "playCinematic>Cinematic_Node.007,"
                            + "playCinematic>Cinematic_Node.003,"
                            + "playCinematic>Cinematic_Node.004,"
                            + "custom>showAllBackPanel";
                } else {
                    return "playCinematic>Cinematic_Node.005,"
                            + "playCinematic>Cinematic_Node.001,"
                            + "playCinematic>Cinematic_Node.008,"
                            + "custom>triggerGUIEvent";
                }

            } else {
                if (nodeName == 508) {
                    return "playCinematic>s_Cinematic_Node.003,"
                            + "playCinematic>s_Cinematic_Node.001,"
                            + "playCinematic>s_Cinematic_Node.007,"
                            + "playCinematic>s_Cinematic_Node.018,"
                            + "playCinematic>s_Cinematic_Node.020,"
                            + "playCinematic>characterAnim_Cinematic_Node.027";
                }


            }

            return null;
        }

        /**
         * Each call allocates a new array, so callers may change the entries without affecting
         * later lookups. Ids 515, 517 and 519, which getLevelIdFromName gives "shop",
         * "cashPurchase" and "goldPurchase", share one three-node list with 518. Ids without a
         * case, such as 500 for "gameplay", return null.
         */
        public static String[] getScreenCinematicNodes(int screenName) {

            switch (screenName) {
                case 508:
                    return new String[]{"menu_Cinematic_Node.003", "characterAnim_Cinematic_Node.003"};
                case 509:
                    return new String[]{"Cinematic_Node", "Cinematic_Node.004"};
                case 505:
                    return new String[]{"levelSelectGUI_Cinematic_Node.017"};
                case 515:
                case 517:
                case 518:
                case 519:
                    return new String[]{"Cinematic_Node.003","Cinematic_Node","Cinematic_Node.017"};
                case 526:
                    return new String[]{"chest_Cinematic_Node.017"};


                // Each crate case returns directly, so 526 never falls into 527's list. 527, 528
                // and 529 match the Common, Legendary and Rare crate names in getLevelIdFromName.
                case 527:
                    return new String[]{"chest_Cinematic_Node.001"};

                case 529:
                    return new String[]{"chest_Cinematic_Node.004"};

                case 528:
                    return new String[]{"chest_Cinematic_Node.005"};


                case 514:
                    return new String[]{"survivalOptionPanel_Cinematic_Node.001"};
                case 523:
                    return new String[]{"cm_Cinematic_Node", "cm_Cinematic_Node.007"};
            }
            return null;
        }

        /**
         * Each entry is a map path, most of them followed by '|' and a GUI tag. The last path in
         * the 505 list and the single path for 524 carry no tag, so splitting them on '|' yields
         * one part. Every list except 523, 524 and 525 includes the Settings and TopPanel maps,
         * and each call returns a new array.
         */
        public static String[] getScreenMapFiles(int screenName) {

            switch (screenName) {

                case 509:
                    return new String[]{"maps/GUI/CharacterSelect/CharacterSelect.map|GUI",
                            "maps/GUI/Settings/Settings.map|GUI",
                            "maps/GUI/TopPanel/TopPanel.map|GUI"};
                case 508:
                    return new String[]{"maps/GUI/MainScreen/MainScreen.map|GUI",
                            "maps/GUI/Settings/Settings.map|GUI",
                            "maps/GUI/TopPanel/TopPanel.map|GUI",
                            "maps/GUI/characterAnimation/characterAnimation.map|GUI"};
                case 514:
                    return new String[]{"maps/GUI/loadOutPanel/loadOutPanel.map|GUI",
                            "maps/GUI/Settings/Settings.map|GUI",
                            "maps/GUI/survivalOptionPanel/survivalOptionPanel.map|GUI",
                            "maps/GUI/TopPanel/TopPanel.map|GUI"};
                // The same four ids share one list in getScreenCinematicNodes, so both lookups
                // treat them alike.
                case 515:
                case 519:
                case 517:
                case 518:
                    return new String[]{"maps/GUI/Settings/Settings.map|GUI",
                            "maps/GUI/TopPanel/TopPanel.map|GUI","maps/GUI/IAPPurchaseScreen/IAPPurchaseScreen.map|GUI"};
                case 505:
                    return new String[]{"maps/GUI/LevelSelectGUI/levelSelectGUI.map|GUI",
                            "maps/GUI/Settings/Settings.map|GUI",
                            "maps/GUI/TopPanel/TopPanel.map|GUI",
                            "maps/GUI/loadOutPanel/loadOutPanel.map|GUI",
                            "maps/GUI/LevelSelectScreen/levelSelect.map"};

                case 527:
                case 529:
                case 528:
                case 526:
                    return new String[]{"maps/GUI/Settings/Settings.map|GUI",
                            "maps/GUI/TopPanel/TopPanel.map|GUI",
                            "maps/GUI/chestScreen/chestScreen.map|GUI"
                    };
                case 525:
                    return new String[]{"maps/GUI/openCrate/openCrate.map|GUI"};
                case 523:
                    return  new String[]{"maps/GUI/controlsMapping/controlsMapping.map|GUI"};
                case 524:
                    return  new String[]{"maps/GUI/gunTryMap/gunTryMap.map"};
            }
            return null;
        }

    }

    /**
     * Six groups of four: running left-right, down and up, standing, and two cooking states. Each
     * group has a base name plus _hand_L, _hand_R and _2hand variants.
     */
    public static abstract class PlayerAnimationStates {
        public static final int runLR = PlatformService2.hashString("run_LR");
        public static final int runLRHandL = PlatformService2.hashString("run_LR_hand_L");
        public static final int runLRHandR = PlatformService2.hashString("run_LR_hand_R");
        public static final int runLR2Hand = PlatformService2.hashString("run_LR_2hand");
        public static final int runDown = PlatformService2.hashString("run_down");
        public static final int runDownHandL = PlatformService2.hashString("run_down_hand_L");
        public static final int runDownHandR = PlatformService2.hashString("run_down_hand_R");
        public static final int runDown2Hand = PlatformService2.hashString("run_down_2hand");
        public static final int runUp = PlatformService2.hashString("run_up");
        public static final int runUpHandL = PlatformService2.hashString("run_up_hand_L");
        public static final int runUpHandR = PlatformService2.hashString("run_up_hand_R");
        public static final int runUp2Hand = PlatformService2.hashString("run_up_2hand");
        public static final int stand = PlatformService2.hashString("stand");
        public static final int standHandL = PlatformService2.hashString("stand_hand_L");
        public static final int standHandR = PlatformService2.hashString("stand_hand_R");
        public static final int stand2Hand = PlatformService2.hashString("stand_2hand");
        public static final int waffleCooking = PlatformService2.hashString("waffle_cooking");
        public static final int waffleCookingHandL = PlatformService2.hashString("waffle_cooking_hand_L");
        public static final int waffleCookingHandR = PlatformService2.hashString("waffle_cooking_hand_R");
        public static final int waffleCooking2Hand = PlatformService2.hashString("waffle_cooking_2hand");
        public static final int iceCooking = PlatformService2.hashString("ice_cooking");
        public static final int iceCookingHandL = PlatformService2.hashString("ice_cooking_hand_L");
        public static final int iceCookingHandR = PlatformService2.hashString("ice_cooking_hand_R");
        public static final int iceCooking2Hand = PlatformService2.hashString("ice_cooking_2hand");

    }

    /**
     * Most names hashed here use underscores or a lowercase "b", as in "control_in" and
     * "controlbutton1Press", while ControlsAnim hashes camel-case text. Same-named fields in the
     * two classes therefore come from different input.
     */
    public static abstract class GuiButtonStates {
        public static final int controlIn = PlatformService2.hashString("control_in");
        public static final int controlOut = PlatformService2.hashString("control_out");
        public static final int controlIdle = PlatformService2.hashString("controlIdle");
        public static final int controlPauseIn = PlatformService2.hashString("control_pause_in");
        public static final int controlPauseOut = PlatformService2.hashString("control_pause_out");
        public static final int controlButton1Press = PlatformService2.hashString("controlbutton1Press");
        public static final int controlButton2Press = PlatformService2.hashString("controlbutton2Press");
        public static final int controlChangePositionPress = PlatformService2.hashString("control_changePositionPress");

        public static final int leaderButtonIdle = PlatformService2.hashString("leaderButtonIdle");
        public static final int leaderButtonIdleAchievementPress = PlatformService2.hashString("leaderButtonIdle_achivement_press");
        public static final int leaderButtonIdleLeaderBoardPress = PlatformService2.hashString("leaderButtonIdle_leaderBoard_press");
        public static final int leaderButtonOff = PlatformService2.hashString("leaderButton_off");
        public static final int leaderButtonOn = PlatformService2.hashString("leaderButton_on");

        public static final int pauseScreenIdle = PlatformService2.hashString("pauseScreenIdle");
        public static final int pauseExit = PlatformService2.hashString("pauseExit");
        /**
         * Hashes the same "pauseScreenIdle" text as pauseScreenIdle.
         */
        public static final int pauseScreenIdleAlt = PlatformService2.hashString("pauseScreenIdle");
        public static final int resumeClick = PlatformService2.hashString("resumeClick");
        public static final int countdown = PlatformService2.hashString("countdown");
        public static final int restartClick = PlatformService2.hashString("restartClick");
        public static final int exitClick = PlatformService2.hashString("exitClick");
        /**
         * These two field names differ from their hashed text: pauseScreenEnter comes from
         * "pauseEnter" and pauseScreenUpgrade from "upgradeClick". Match state names against the
         * quoted text, not the field name.
         */
        public static final int pauseScreenEnter = PlatformService2.hashString("pauseEnter");
        public static final int pauseScreenUpgrade = PlatformService2.hashString("upgradeClick");

        public static final int settingIdleControlsPress = PlatformService2.hashString("settingIdle_controls_press");
        public static final int settingIdleFacebookPress = PlatformService2.hashString("settingIdle_facebook_press");
        public static final int settingIdleFeedbackPress = PlatformService2.hashString("settingIdle_feedback_press");
        public static final int musicOff = PlatformService2.hashString("music_off");
        public static final int musicOn = PlatformService2.hashString("music_on");
        public static final int soundOff = PlatformService2.hashString("sound_off");
        public static final int soundOn = PlatformService2.hashString("sound_on");
        public static final int vibrationOff = PlatformService2.hashString("vibration_off");
        public static final int vibrationOn = PlatformService2.hashString("vibration_on");
        public static final int settingOff = PlatformService2.hashString("setting_off");
        public static final int settingOn = PlatformService2.hashString("setting_on");
        public static final int settingIdle = PlatformService2.hashString("settingIdle");

        public static final int shopIdleBulletPress = PlatformService2.hashString("shopIdle_bullet_press");
        public static final int shopIdleLivePress = PlatformService2.hashString("shopIdle_live_press");
        public static final int shopOn = PlatformService2.hashString("shop_on");
        public static final int shopIdle = PlatformService2.hashString("shopIdle");
        public static final int shopOff = PlatformService2.hashString("shop_off");
    }

    public static abstract class ControlModes {
        public static final int manual = PlatformService2.hashString("Manual");
        public static final int auto = PlatformService2.hashString("auto");
        public static final int fly = PlatformService2.hashString("fly");
    }

    public static abstract class ActionStates {
        public static final int start = PlatformService2.hashString("start");
        public static final int loop = PlatformService2.hashString("loop");
        public static final int end = PlatformService2.hashString("end");
        public static final int airStrike = PlatformService2.hashString("airStrike");
        public static final int customControl = PlatformService2.hashString("customControl");
        public static final int gunSwitching = PlatformService2.hashString("gun_switching");
        public static final int jumpToLowerPlatform = PlatformService2.hashString("jumpToLowerPlatform");
        public static final int switchActivation = PlatformService2.hashString("switchActivation");
        public static final int tankEntry = PlatformService2.hashString("tankEntry");
        public static final int tankExit = PlatformService2.hashString("tankExit");
        public static final int explosive = PlatformService2.hashString("explosive");
        public static final int drone = PlatformService2.hashString("drone");
    }

    /**
     * Besides the underscore-prefixed names, this class holds jump and roll-jump states.
     * jumpLoopAlt hashes the same "jumpLoop" text as jumpLoop.
     */
    public static abstract class WeaponStates {
        public static final int bazooka = PlatformService2.hashString("_bazooka");
        public static final int heavy = PlatformService2.hashString("_heavy");
        public static final int multi = PlatformService2.hashString("_multi");
        public static final int gun = PlatformService2.hashString("_gun");
        public static final int gunShield = PlatformService2.hashString("_gunShield");
        public static final int knifeShield = PlatformService2.hashString("_knifeShield");
        public static final int knife = PlatformService2.hashString("_knife");
        public static final int jumpStart = PlatformService2.hashString("jumpStart");
        public static final int jumpLoop = PlatformService2.hashString("jumpLoop");
        public static final int jumpEnd = PlatformService2.hashString("jumpEnd");
        public static final int rollJumpStart = PlatformService2.hashString("rollJumpStart");
        public static final int rollJumpLoop = PlatformService2.hashString("rollJumpLoop");
        public static final int rollJumpEnd = PlatformService2.hashString("rollJumpEnd");
        public static final int jumpLoopAlt = PlatformService2.hashString("jumpLoop");
    }

    public static abstract class ExplosionStates {
        /**
         * Built from the same "idle" text as GameIds.idleState.
         */
        public static final int idle = PlatformService2.hashString("idle");
        public static final int blast = PlatformService2.hashString("blast");
        public static final int afterDie = PlatformService2.hashString("afterDie");

    }

    public static abstract class EnemyStates {
        public static final int walkForward = PlatformService2.hashString("walkForward");
        public static final int destroyed = PlatformService2.hashString("destroyed");
        /**
         * Same "stand" text as GameIds.standState and PlayerAnimationStates.stand.
         */
        public static final int stand = PlatformService2.hashString("stand");
    }

    public static abstract class SizeStates {
        public static final int small = PlatformService2.hashString("small");
        public static final int big = PlatformService2.hashString("big");
        public static final int bigLeft = PlatformService2.hashString("bigLeft");
    }

    public static abstract class LootCardStates {
        public static final int lootCardIdle = PlatformService2.hashString("lootCardIdle");
        public static final int lootCardClick = PlatformService2.hashString("lootCardClick");
    }

    public static abstract class ChestOpenStates {
        public static final int aboutToOpenCom = PlatformService2.hashString("aboutToOpenCom");
        public static final int aboutToOpenLegendary = PlatformService2.hashString("aboutToOpenLegendary");
        public static final int aboutToOpenRare = PlatformService2.hashString("aboutToOpenRare");
        public static final int idleCom = PlatformService2.hashString("idleCom");
        public static final int idleLegendary = PlatformService2.hashString("idleLegendary");
        public static final int idleRare = PlatformService2.hashString("idleRare");
        public static final int openCommon = PlatformService2.hashString("openCommon");
        public static final int openLegendary = PlatformService2.hashString("openlegendary");
        public static final int openRare = PlatformService2.hashString("openRare");
    }

    /**
     * A plain static int, so it reads 0 until initLevelSelectCustomId runs. Any comparison against
     * it must come after that call, and calling it again recomputes the value.
     */
    public static abstract class LevelSelectCustomIds {
        public static int levelSelectCustomId;

        public static void initLevelSelectCustomId() {
            levelSelectCustomId = PlatformService2.hashString("level_select_custom");
        }
    }

    /**
     * Unlike the other holders, these fields are non-final, so they are set at class
     * initialisation but any code can reassign them later. Inside this class, idleState hides the
     * outer GameIds.idleState and hashes the same "idle" text.
     */
    public static abstract class ButtonStates {
        public static int entryState = PlatformService2.hashString("entry");
        public static int clickedState = PlatformService2.hashString("clicked");
        public static int idleState = PlatformService2.hashString("idle");
        public static int exitState = PlatformService2.hashString("exit");
    }

    /**
     * Camel-case counterparts of the control names in GuiButtonStates. Only controlIdle hashes
     * identical text in both classes.
     */
    public static abstract class ControlsAnim {
        public static final int controlIn = PlatformService2.hashString("controlIn");
        public static final int controlPauseIn = PlatformService2.hashString("controlPauseIn");
        public static final int controlIdle = PlatformService2.hashString("controlIdle");
        public static final int controlOut = PlatformService2.hashString("controlOut");
        public static final int controlButton1Press = PlatformService2.hashString("controlButton1Press");
        public static final int controlButton2Press = PlatformService2.hashString("controlButton2Press");
        public static final int controlChangePositionPress = PlatformService2.hashString("controlChangePositionPress");
    }
}
