/*
 * Keeps process-wide level progress in static fields. It loads level definitions from a JSON
 * asset, appends copies of parent-restaurant levels for each unlocked restaurant, and tracks the
 * current level, its star tier, unlock progress and the chosen difficulty type, saving them as
 * strings through PreferencesStore. startGameMode rebuilds the mission list and, in mode 1, the
 * level list. Later lookups, level starts and mission selection read that shared state, and most
 * accessors dereference the current level, so startLevelById or startLevelWithStars must run
 * first. It can also delete extracted asset bundles on a background thread and flag the splash
 * screen when done.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.BaseGameView;

import app.boosters.BoosterConfig;
import app.boosters.BoosterStore;
import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.command.Command;
import app.core.GameMode;
import app.economy.PlayerSettings;
import app.entities.MapRouter;
import app.levelselect.LevelSelectScreen;
import app.selvotec.SelvoTec;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import app.screens.SplashBlockingScreen;
import autocomplete.GameLogger;
import food.TutorialManager;

public abstract class LevelManager {

    /**
     * Codes: 0 normal, 1 hard, 2 super hard, 3 bonus, 4 one-shot. A level for which SelvoTec
     * reports availability always reads as normal, whatever was stored. Requires a current level.
     */
    public static int getLevelType() {
        LevelInfo levelInfo = getCurrentLevel();
        if (SelvoTec.isLevelAvailable(levelInfo.getLevelNumber())) return 0;
        return levelType;
    }

    public static boolean isNormalLevel() {
        return getLevelType() == 0;
    }

    public static boolean isHardLevel() {
        return getLevelType() == 1;
    }

    public static boolean isBonusLevel() {
        return getLevelType() == 3;
    }

    public static boolean isSuperHardLevel() {
        return getLevelType() == 2;
    }

    public static boolean isOneShotLevel() {
        return getLevelType() == 4;
    }

    /**
     * Mirrors getLevelType: an empty reward when SelvoTec reports the level available, otherwise
     * the reward last stored by selectLevel.
     */
    public static String getLevelTypeReward() {
        LevelInfo levelInfo = getCurrentLevel();
        if (SelvoTec.isLevelAvailable(levelInfo.getLevelNumber())) return "";
        return levelTypeReward;
    }

    /**
     * Any code outside 1 to 4, including 0, falls through to "normalLevel".
     */
    public static String getLevelTypeName() {
        int type = getLevelType();
        if (type == 1) return "hardLevel";
        if (type == 2) return "superHardLevel";
        if (type == 3) return "bonusLevel";
        if (type == 4) return "oneShotLevel";
        return "normalLevel";
    }

    /**
     * Set by startGameMode: mode 1 loads the level list, mode 2 runs onOneShotInit, other modes
     * load nothing.
     */
    public static int gameMode;

    /**
     * Ordered level list: entries read from the file sit at the position equal to their index, and
     * buildLevelList appends restaurant copies after levelCount.
     */
    public static ObjectArrayList levels;
    /**
     * Number of levels read from the file before restaurant copies; buildLevelList trims back to
     * this size, so calling it again does not stack copies.
     */
    public static int levelCount;

    public static LevelInfo currentLevel;
    /**
     * Star tier the current level is played at; passed to findGoalOfType, getLevelDishes and the
     * tutorial hint check.
     */
    public static int currentStars;
    /**
     * One past the highest unlocked index: a level whose index is at least this value counts as
     * locked.
     */
    public static int lastUnlockedLevel;
    public static int pendingLevelId;

    /**
     * Properties are loaded before the level becomes current, so every reader of currentLevel sees
     * loaded data.
     */
    public static void setCurrentLevel(LevelInfo level, int stars) {
        level.loadProperties();
        currentLevel = level;
        currentStars = stars;
    }

    /** Level and stage to open next (set from the level-clear screen). */
    public static void setPendingLevel(int levelId, int stage) {
        pendingLevelId = levelId;
        pendingValue = stage;
    }

    public static LevelInfo getCurrentLevel() {
        return currentLevel;
    }

    public static int getCurrentStars() {
        return currentStars;
    }

    public static void clearCurrentLevel() {
        currentLevel = null;
    }

    public static void setGameMode(int mode) {
        gameMode = mode;
    }

    public static StringBuffer buffer;

    /**
     * Raw stored difficulty code; read it through getLevelType, which can override it to 0.
     */
    public static int levelType;
    public static String levelTypeReward;

    public static GameMode currentMission;
    public static ObjectArrayList missions = new ObjectArrayList();
    /**
     * Maps "AREA<area>_MISSION<number text>" keys to positions in levels; rebuilt by
     * loadLevelInfo.
     */
    public static PropertyMap levelIndexByName = new PropertyMap();

    public static int currentLevelId;
    public static int lastLevelIndex;

    public static int pendingValue;
    /**
     * While true, startLevelById and startLevelWithStars do nothing and getNextLevel returns null;
     * startGameMode clears it.
     */
    public static boolean transitioning;
    public static GameScreen currentScreen;

    /**
     * Consumed once by applyStoryJson, which then sets it to null.
     */
    public static JsonValue storyJson;
    public static boolean initialized = false;

    /**
     * Leaves missions, the star and extra-job maps, levelType and levelIndexByName untouched;
     * levels becomes an empty list, so searches find nothing until levels are loaded again.
     */
    public static void resetState() {
        levels = new ObjectArrayList();
        transitioning = false;
        currentScreen = null;
        pendingValue = 0;
        currentMission = null;
        gameMode = 0;
        currentLevel = null;
        initialized = false;
        lastUnlockedLevel = 0;
        pendingLevelId = 0;
        currentLevelId = 0;
        lastLevelIndex = 0;
        buffer = null;
    }

    /**
     * Stars are keyed by index + 1, so a current level with index 4 stores its result under key 5.
     */
    public static void saveStarsForNextLevel(int starCount) {
        LevelInfo currentLevel = getCurrentLevel();
        int nextLevelIndex = currentLevel.getIndex() + 1;
        saveLevelStars(nextLevelIndex, starCount);
    }

    /**
     * The latest result always goes to the "LevelStarInfo_LevelCurrent" key and into starsByLevel,
     * while the "LevelStarInfo_Level" key holds the best. With a saved 3 and a new 2, memory and
     * the current key get 2 and the best stays 3.
     */
    public static void saveLevelStars(int levelIndex, int starCount) {
        starsByLevel.put(levelIndex, starCount);
        Integer stars = (Integer) starsByLevel.get(levelIndex);
        PreferencesStore.putString("LevelStarInfo_LevelCurrent" + levelIndex, "" + stars);
        String savedStars = PreferencesStore.getString("LevelStarInfo_Level" + levelIndex, "0");
        // only the best result is kept
        if (savedStars != null && Integer.parseInt(savedStars) > stars.intValue()) {
            return;
        }
        PreferencesStore.putString("LevelStarInfo_Level" + levelIndex, "" + stars);
    }

    /**
     * Reads starsByLevel, filled for keys 1 to designWidth by loadLevelStars and updated by
     * saveLevelStars.
     */
    public static int getLevelStars(int levelIndex) {
        return (Integer) starsByLevel.get(levelIndex);
    }

    /** The stars a level can give: one for each of its sub-levels. */
    public static int getMaxStars(int levelNumber) {
        return findLevelByNumber(levelNumber).subLevels.length;
    }

    /**
     * One more than the stored stars, capped at 3: a stored 1 gives 2, and a stored 3 stays 3.
     */
    public static int getNextStarCount(int levelIndex) {
        int stars = getLevelStars(levelIndex) + 1;
        return stars > 3 ? 3 : stars;
    }

    /**
     * Looks for a goal with this tag at the current star tier; hasBonusMission asks for tag 3 and
     * hasHardMission for tag 2.
     */
    public static boolean hasSubMission(int tag) {
        return getCurrentLevel().findGoalOfType(getCurrentStars(), tag) != null;
    }

    public static boolean hasBonusMission() {
        return hasSubMission(3);
    }

    public static boolean hasHardMission() {
        return hasSubMission(2);
    }

    public static boolean isLevel11() {
        return currentLevelId == 11;
    }

    public static boolean isLevel33() {
        return currentLevelId == 33;
    }

    /**
     * Compares unlock progress with the restaurant manager's maxLevel, not with the size of the
     * level list.
     */
    public static boolean isAtMaxLevel() {
        return getLastUnlockedLevel() == RestaurantManager.maxLevel;
    }

    public static boolean isMaxLevel(int levelIndex) {
        return levelIndex == RestaurantManager.maxLevel;
    }

    /**
     * levelNumber only picks the restaurant whose "loopingLevels_rest<index>" flag is read. When
     * that flag is false, the answer depends on the current level's dishes at the given stars.
     */
    public static boolean isExtraJobAvailable(int levelNumber, int stars) {
        boolean loopingRestaurant = Boolean.parseBoolean(PreferencesStore.getString("loopingLevels_rest" + RestaurantManager.getRestaurant(levelNumber).getRestaurantIndex(), "false"));
        if (loopingRestaurant) {
            return false;
        }
        return getCurrentLevel().getLevelDishes(stars) != null;
    }

    /**
     * Entries come from loadLevelStars or markExtraJobPlayed.
     */
    public static boolean isExtraJobPlayed(int levelNumber) {
        return (Boolean) extraJobPlayedByLevel.get(levelNumber);
    }

    /**
     * For each child of "story", finds the level whose custom name matches case-insensitively and
     * reloads it from that entry, keeping the level's own number. Names with no match are skipped,
     * and clearing storyJson makes a second call do nothing.
     */
    public static void applyStoryJson() {
        JsonValue story = storyJson;
        if (story == null) {
            return;
        }
        JsonValue entries = story.get("story");
        int count = entries.size;
        for (int i = 0; i < count; i++) {
            JsonValue entry = entries.get(i);
            LevelInfo levelInfo = findLevelByName(entry.name);
            if (levelInfo != null) {
                LevelInfo.loadFromJson(entry, entry.name, levelInfo.getLevelNumber(), levelInfo);
            }
        }
        storyJson = null;
    }

    /**
     * Stores type 0 with an empty reward under meta wins + 1, e.g. "5-0" after 4 wins. The next
     * restoreCurrentLevel then keeps the normal type instead of rolling again, and takes the
     * reward SelvoTec gives for type 0.
     */
    public static void resetCurrentLevelType() {
        saveCurrentLevelType(PlayerSettings.getTotalMetaWins() + 1, 0, "");
    }

    /**
     * Lives are reloaded first when none are left; then the four booster amounts are set to zero.
     */
    public static void clearBoosterCounters() {
        if (PlayerSettings.getLives() <= 0) {
            PlayerSettings.loadLives();
        }
        BoosterStore.setAmount("airstrike", 0.0F);
        BoosterStore.setAmount("adrenaline", 0.0F);
        BoosterStore.setAmount(BoosterConfig.Ids.firstId, 0.0F);
        BoosterStore.setAmount(BoosterConfig.Ids.secondId, 0.0F);
    }

    /**
     * Reloads properties for each listed id; ids with no level are skipped, and a null levelIds
     * does nothing.
     */
    public static void refreshListedLevels() {
        if (levelIds != null) {
            for (int i = 0; i < levelIds.length; i++) {
                LevelInfo levelInfo = findLevelById(levelIds[i]);
                if (levelInfo != null) {
                    levelInfo.loadProperties();
                }
            }
        }
    }

    /**
     * The saved value has the form "levelId-type", defaulting to "0-0". If the saved id is below
     * the current level number (meta wins + 1), the type is rolled again and the hard level
     * attempts start from 0. Otherwise the saved type
     * and reward are reused, and an empty reward falls back to the default for that type. For
     * example, with 4 wins a saved "3-1" is rerolled and a saved "5-2" keeps type 2. Both paths
     * select the current level number, not the saved id. Requires a current level.
     */
    public static void restoreCurrentLevel() {
        String savedLevel = PreferencesStore.getString("currentLevelType", "0-0");
        String savedLevelReward = PreferencesStore.getString("currentLevelTypeReward", null);
        String[] levelType = savedLevel.split("-");
        final int savedLevelId = Integer.parseInt(levelType[0]);
        final int savedGoal = Integer.parseInt(levelType[1]);
        final int currentLevelNumber = PlayerSettings.getTotalMetaWins() + 1;
        LevelInfo levelInfo = getCurrentLevel();
        // Holds the current level's own number and is passed as the second argument to
        // getDifficultyType.
        int totalLevels = levelInfo.getLevelNumber();
        if (savedLevelId < currentLevelNumber) {
            // Hard-level attempts start from 0 only on a level not seen before, and this happens
            // before the new type is rolled.
            SelvoTec.resetHardLevelAttempts();
            int currentLevelType = SelvoTec.getDifficultyType(currentLevelNumber,totalLevels, SelvoTec.rollOneShotChance());
            selectLevel(currentLevelNumber, currentLevelType, SelvoTec.getSelvoTecReward(currentLevelType));
        } else {
            String rewardType = (savedLevelReward != null && !savedLevelReward.equals("")) ? savedLevelReward : SelvoTec.getSelvoTecReward(savedGoal);
            selectLevel(currentLevelNumber, savedGoal, rewardType);
        }
    }

    /**
     * Forces type 0 with an empty reward when the player is not a meta user, an extra job is
     * available, or the tutorial has a hint for this level and tier. The checks use the current
     * level's number, while levelId only names the saved key.
     */
    public static void selectLevel(int levelId, int levelType, String reward) {

        LevelInfo levelInfo = getCurrentLevel();
        int levelNumber = levelInfo.getLevelNumber();
        int levelStars = getCurrentStars();
        boolean isExtraJobAvailable = isExtraJobAvailable(levelNumber, levelStars);
        if (!GameSettings.isMetaUser || isExtraJobAvailable || TutorialManager.hasLevelHint(levelNumber, levelStars)) {
            levelType = 0;
            reward = "";
        }

        LevelManager.levelType = levelType;
        LevelManager.levelTypeReward = reward;


        saveCurrentLevelType(levelId, levelType, reward);
    }

    /**
     * Writes "id-type", e.g. id 5 with type 2 gives "5-2", which restoreCurrentLevel splits on
     * "-".
     */
    public static void saveCurrentLevelType(int levelId, int levelType, String reward) {
        PreferencesStore.putString("currentLevelType", levelId + "-" + levelType);
        PreferencesStore.putString("currentLevelTypeReward", reward);
    }

    /**
     * Updates memory and the preference key that loadLevelStars reads back.
     */
    public static void markExtraJobPlayed(int levelNumber) {
        LevelManager.extraJobPlayedByLevel.put(levelNumber, Boolean.TRUE);
        PreferencesStore.putString("extraJobPlayed_Level_" + levelNumber, "true");
    }

    /**
     * The star tier is the stars saved under index + 1, plus one, capped at 3; index 4 with 2
     * stored stars opens at tier 3. Mission 1001 is selected before the level becomes current, and
     * an unknown id is only logged.
     */
    public static void startLevelById(int levelId) {
        if (transitioning) return;
        for (int i = 0; i < levels.size(); ++i) {
            LevelInfo levelInfo = (LevelInfo) levels.get(i);
            if (levelId == levelInfo.getIndex()) {
                int maxStar = getLevelStars(levelInfo.getIndex() + 1) + 1;
                if (maxStar > 3) {
                    maxStar = 3;
                }
                selectMissionById(1001);
                setCurrentLevel(levelInfo, maxStar);
                return;
            }
        }
        GameLogger.logError("Level not found in list: " + levelId);
    }

    /**
     * Same search as startLevelById, but uses the given tier without capping it.
     */
    public static void startLevelWithStars(int levelId, int starCount) {
        if (transitioning) return;
        for (int i = 0; i < levels.size(); ++i) {
            LevelInfo levelInfo = (LevelInfo) levels.get(i);
            if (levelId == levelInfo.getIndex()) {
                selectMissionById(1001);
                setCurrentLevel(levelInfo, starCount);
                return;
            }
        }
        GameLogger.logError("Level not found in list: " + levelId);
    }

    /**
     * The loop does not stop at a match: if several missions share the id, each is prepared and
     * the last becomes current. An unknown id leaves currentMission unchanged.
     */
    public static void selectMissionById(int id) {
        for (int i = 0; i < missions.size(); ++i) {
            if (((GameMode) missions.get(i)).id == id) {
                currentMission = (GameMode) missions.get(i);
                ((GameMode) missions.get(i)).prepare();
            }
        }
    }

    public static GameMode findMissionById(int id) {
        for (int i = 0; i < missions.size(); ++i) {
            if (id == ((GameMode) missions.get(i)).id) {
                return (GameMode) missions.get(i);
            }
        }
        return null;
    }

    /**
     * Matches the name case-sensitively, prepares the mission, and for any mission other than 1001
     * runs a fixed command script against the game map.
     */
    public static void selectMissionByName(String name) {
        for (int i = 0; i < missions.size(); ++i) {
            if (((GameMode) missions.get(i)).name.equals(name)) {
                currentMission = (GameMode) missions.get(i);
                ((GameMode) missions.get(i)).prepare();

                if (currentMission.id != 1001) {
                    String script = "unhide>s_GUNS.048,unhide>s_GUNS.043";

                    // The script is parsed into commands, and each one is executed against the
                    // current GameMap instance.
                    Command[] commands = GameUtils.parseAssetReferences(script, null);
                    for (int k = 0; k < commands.length; k++) {
                        commands[k].execute(GameMap.getInstance(), null);
                    }

                }

            }
        }
    }

    public static void launchRewardScreen() {
        // Requires a selected mission; mission 1001 opens view 506 and every other mission opens
        // view 500.
        if (currentMission.id == 1001) {
            GameSettings.changeViewInternal(506);
            return;
        }
        GameSettings.changeViewInternal(500);
    }

    public static void startGameMode(final int gameMode) {
        // Missions are rebuilt on every call, so a previously selected GameMode object is no
        // longer in the list. Mode-specific loading runs after this.
        initMissions();
        setGameMode(gameMode);
        switch (gameMode) {
            case 1:
                loadLevelInfo();
                break;
            case 2:
                onOneShotInit();
                break;
        }

        initialized = true;
        transitioning = false;
        MapRouter.reset();
    }

    /**
     * Event
     */
    public static void onOneShotInit() {
    }

    /**
     * Levels without a custom name are skipped; the first case-insensitive match wins.
     */
    public static LevelInfo findLevelByName(String name) {
        for (int i = 0; i < levels.size(); ++i) {
            LevelInfo levelInfo = (LevelInfo) levels.get(i);
            if (levelInfo.customName != null) {
                if (levelInfo.customName.equalsIgnoreCase(name))
                    return levelInfo;
            }
        }
        return null;
    }

    /**
     * Linear search on LevelInfo index, returning the first match, or null when none matches.
     */
    public static LevelInfo findLevelById(int levelId) {
        for (int i = 0; i < levels.size(); ++i) {
            LevelInfo levelInfo = (LevelInfo) levels.get(i);
            if (levelId == levelInfo.getIndex()) {
                return levelInfo;
            }
        }
        return null;
    }

    public static LevelInfo getLevelById(int levelId) {
        for (int i = 0; i < levels.size(); ++i) {
            if (levelId == ((LevelInfo) levels.get(i)).getIndex()) {
                return (LevelInfo) levels.get(i);
            }
        }
        return null;
    }

    public static String getLevelName(LevelInfo levelInfo) {
        return levelInfo.getTitle();
    }

    public static String getLevelLabel(LevelInfo levelInfo) {
        return levelInfo.getTitle();
    }

    /**
     * Uses the current level's position in levels; when it is the last entry, there is no next
     * level.
     */
    public static LevelInfo getNextLevel() {
        if (transitioning) {
            return null;
        }
        int index = levels.indexOf(currentLevel);
        if (index == levels.size() - 1) {
            return null;
        }
        index++;
        return (LevelInfo) levels.get(index);
    }

    /**
     * Both views hold zero-based numbers, so 0 shows as "LEVEL 1"; other views and a null canvas
     * get the bare prefix.
     */
    public static String getLevelTitle() {
        BaseGameView view = GameManager.currentCanvas;
        String title = "LEVEL ";
        if (view == null) {
            return "LEVEL ";
        }
        if (view instanceof GameplayView) {
            title = "LEVEL " + (((GameplayView) view).levelNumber + 1);
        } else if (view instanceof LevelSelectScreen) {
            title = "LEVEL " + (((LevelSelectScreen) view).selectedLevel + 1);
        }
        return title;
    }

    public static int counterX;
    public static int counterY;

    /**
     * Ids whose levels refreshListedLevels reloads.
     */
    public static Integer[] levelIds;

    //load level info from json, and creates a array of LevelInfo
    public static void loadLevelInfo() {
        // A fresh map and list on each load, so loading again replaces the earlier levels instead
        // of adding to them.
        LevelManager.levelIndexByName = new PropertyMap();
        LevelManager.levels = new ObjectArrayList();
        JsonReader reader = new JsonReader();
        JsonValue root = reader.parse(Gdx.files.internal("jsonFiles/levelInfo.json"));
        // Only the first child of the root is walked, and each level's index is its position in
        // file order.
        com.badlogic.gdx.utils.JsonValue.JsonIterator iterator = root.get(0).iterator();
        int index = 0;
        while (iterator.hasNext()) {
            JsonValue levelVal = iterator.next();
            LevelInfo levelInfo = LevelInfo.create(index, levelVal, levelVal.name);
            // For area 2 and number text "5", the key is "AREA2_MISSION5", mapped to the level's
            // position.
            String levelTexture = "AREA" + levelInfo.getArea() + "_MISSION" + levelInfo.getLevelNumberText();
            LevelManager.levelIndexByName.put(levelTexture, index);
            LevelManager.levels.add(levelInfo);
            index++;
        }
        // levelCount must be set before buildLevelList, which trims the list to it.
        LevelManager.levelCount = LevelManager.levels.size();
        buildLevelList();
    }

    public static boolean flagW;

    public static void buildLevelList() {
        LevelManager.levels = LevelManager.levels.subList(0, levelCount);
        int currentLevel = levelCount;

        // each unlocked restaurant repeats the levels of its parent restaurant
        ObjectArrayList rests = RestaurantManager.getUnlockedRestaurants();
        for(int k=0;k<rests.size();k++){
            RestaurantConfig child = (RestaurantConfig) rests.get(k);
            RestaurantConfig parent = child.getParentRestaurant();
            // Number of levels the child spans; a child with minLevel 11 and maxLevel 20 gets 10
            // copies.
            int maxLevels = child.maxLevel - child.minLevel + 1;
            for(int l=0;l<maxLevels;l++){
                // Copies come from the parent's run of levels starting at index parent.minLevel -
                // 1. With levelCount 30 and parent minLevel 1, levels 0 to 9 are copied to indexes
                // 30 to 39.
                LevelInfo from = findLevelById(parent.minLevel + l - 1);
                LevelInfo to = LevelInfo.createNext(currentLevel, from, child);
                String levelTexture = "AREA" + to.getArea() + "_MISSION" + to.getLevelNumberText();
                levelIndexByName.put(levelTexture, currentLevel);
                LevelManager.levels.add(to);
                currentLevel++;
            }
        }

        // The level-select width and the last index include the appended copies.
        LevelSelectScreen.designWidth = LevelManager.levels.size();
        LevelManager.lastLevelIndex = LevelManager.levels.size() - 1;

        // Unlock progress must be loaded before the loop below marks each level available or
        // locked.
        loadLastUnlockedLevel();

        onLevelsRefreshed();
        for (int k = 0; k < LevelManager.levels.size(); k++) {
            int levelNo = ((LevelInfo) LevelManager.levels.get(k)).getIndex();
            boolean isLocked = isLevelLocked(levelNo);
            ((LevelInfo) LevelManager.levels.get(k)).setAvailable(!isLocked);
        }
        NoOpHelper.noOp();
    }

    public static void onLevelsRefreshed() {
    }

    static public void deleteAssetBundles() {
        deleteExtractedAssets();
    }

    /**
     * Defaults to 1, so on first run only index 0 is unlocked; the parsed value is written back so
     * the key exists afterwards.
     */
    public static void loadLastUnlockedLevel() {
        String lastUnlockedLevel = PreferencesStore.getString("lastLevelUnlocked_NEW", "1");
        LevelManager.lastUnlockedLevel = Integer.parseInt(lastUnlockedLevel);
        lastUnlockedLevel = "" + LevelManager.lastUnlockedLevel;
        PreferencesStore.putString("lastLevelUnlocked_NEW", lastUnlockedLevel);
    }

    //this is the max level unlocked
    public static void saveLastUnlockedLevel(int levelIndex) {
        // Stores index + 1: unlocking index 5 saves 6, so indexes 0 to 5 read as unlocked.
        LevelManager.lastUnlockedLevel = levelIndex + 1;
        String lastUnlockedLevel = "" + LevelManager.lastUnlockedLevel;
        PreferencesStore.putString("lastLevelUnlocked_NEW", lastUnlockedLevel);
    }

    public static int getLastUnlockedLevel() {
        return lastUnlockedLevel;
    }

    public static boolean isLevelLocked(int levelIndex) {
        // With lastUnlockedLevel 6, index 5 is unlocked and index 6 is locked.
        return levelIndex >= LevelManager.lastUnlockedLevel;
    }

    /**
     * Takes the next level by list position currentIndex + 1 and requires a current level that is
     * not the last entry. Progress is saved only when that level was locked, so it never moves
     * backward.
     */
    public static void unlockNextLevel() {
        LevelInfo nextLevel = (LevelInfo) levels.get(currentLevel.getIndex() + 1);
        if (isLevelLocked(nextLevel.getIndex())) {
            saveLastUnlockedLevel(nextLevel.getIndex());
        }
        ((LevelInfo) levels.get(currentLevel.getIndex() + 1)).setAvailable(true);
        nextLevel.setAvailable(true);
    }

    /**
     * Builds a fresh list of eight modes in this order; the find and select methods scan it in
     * this order.
     */
    public static void initMissions() {

        missions = new ObjectArrayList();
        missions.add(new GameMode(1001));
        missions.add(new GameMode(1002));
        missions.add(new GameMode(1004));
        missions.add(new GameMode(1005));
        missions.add(new GameMode(1007));
        missions.add(new GameMode(1006));
        missions.add(new GameMode(1008));
        missions.add(new GameMode(1009));
    }

    /**
     * Runs the deletion on a new thread. Any exception is printed, and FORCE_CLEAR_STORAGE and the
     * splash flag are set either way, so checkAndDeleteMaps will not start the deletion again.
     */
    public static void deleteAllExtractedMaps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println(">>>>>>>>>deleteAllExtractedMaps..... ");
                    System.out.println("deleteAllExtractedMaps");
                    LevelManager.deleteAssetBundles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PreferencesStore.putString("FORCE_CLEAR_STORAGE", "true");
                System.out.println(">>>>>>>>>deletedOldMaps..... true");
                SplashBlockingScreen.forceClearStorage = true;
            }
        }).start();
    }

    public static void deleteExtractedAssets() {

        // The list has the form "name,...|name,...". Only the first comma field is used as the
        // bundle name. BundleManager keeps the list in its own prefs (getPref).
        String maps = BundleManager.getPref("preloaded_assets_bundles", null);

        // Bundles are deleted one by one only when a list is stored and the extracted directory
        // exists; each failure is printed and the loop goes on.
        if (maps != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            String[] mines = maps.split("\\|");
            for (int i = 0; i < mines.length; i++) {
                String mine = mines[i];
                String name = mine.split(",")[0];

                try {
                    BundleManager.deleteBundle(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // The whole extracted directory is then removed and the bundle list preference
            // dropped, even when the loop above was skipped.
            FileHandle file = Gdx.files.local("assets_bundles_extracted");

            if (file.exists()) {
                file.deleteDirectory();
            }

            PreferencesStore.remove("preloaded_assets_bundles");
            System.out.println(">>>> Deleting ALL FILES...................................");

        } catch (Exception e) {
            System.out.println(">>>>> ERROR.... Deleting ALL FILES...................................");
            e.printStackTrace();
        }
    }

    /**
     * Keys start at 1, matching the index + 1 keys used by the save methods.
     */
    public static PropertyMap starsByLevel = new PropertyMap();
    public static PropertyMap extraJobPlayedByLevel = new PropertyMap();

    /**
     * Fills keys 1 to designWidth, so it must run after buildLevelList sets that width; missing
     * preferences read as 0 stars and not played. With designWidth 40, keys 1 to 40 are filled.
     */
    public static void loadLevelStars() {
        for (int i = 0; i < LevelSelectScreen.designWidth; i++) {
            starsByLevel.put(i + 1, Integer.parseInt(PreferencesStore.getString("LevelStarInfo_Level" + (i + 1), "0")));
            extraJobPlayedByLevel.put(i + 1, Boolean.parseBoolean(PreferencesStore.getString("extraJobPlayed_Level_" + (i + 1), "false")));
        }
    }

    static public void checkAndDeleteMaps() {
        System.out.println(">>>>>>>deleteMaps..1 " + PreferencesStore.getString("FORCE_CLEAR_STORAGE", null));
        // Deletion starts only when FORCE_CLEAR_STORAGE was never stored and remoteConfigIntA is
        // not -999. Otherwise the splash flag is set at once, while the deletion path sets it only
        // when its thread finishes.
        if ((PreferencesStore.getString("FORCE_CLEAR_STORAGE", null) == null && GameSettings.remoteConfigIntA != -999)) {

            System.out.println(">>>>>>>FORCE_CLEAR_STORAGE..... ");
            deleteAllExtractedMaps();
        } else {
            SplashBlockingScreen.forceClearStorage = true;
        }
    }

    /**
     * The extra job a level node started: the node's level and stars name the job in
     * LevelInfo.getCurrentLevelKey.
     */
    public static boolean isExtraJob;
    public static int extraJobLevel;
    public static int extraJobStars;

    // Test switches, off in a normal game.
    public static boolean tutorialsDisabled = false;
    public static boolean pickupDisabled = false;
    public static boolean glowDisabled = false;
    public static boolean fullGaugeMode = false;
    /** Set when a key reward was handed out, so a second one is not offered. */
    public static boolean keyRewardGiven = false;

    // Level picked through the debug overlay, drawn by GameplayView.
    public static boolean debugLevelClicked = false;
    public static int clickedWorld;
    public static int clickedLevel;

    /**
     * Requires a current level.
     */
    public static int getCurrentLevelNumber() {
        return getCurrentLevel().getLevelNumber();
    }

    /**
     * Level numbers count from 1 (index + 1). Returns null when no level has that number.
     */
    public static LevelInfo findLevelByNumber(int levelNumber) {
        for (int i = 0; i < levels.size(); ++i) {
            LevelInfo levelInfo = (LevelInfo) levels.get(i);
            if (levelNumber == levelInfo.getLevelNumber()) {
                return levelInfo;
            }
        }
        return null;
    }
}
