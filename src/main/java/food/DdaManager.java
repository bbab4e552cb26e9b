/*
 * Adjusts level difficulty from a JSON config, both while a level runs and across sessions. All
 * state lives in static fields, plus string values kept in PreferencesStore. loadDdaConfig or
 * initDda parse the config into modifier sets and restore the stored counters. initDda then picks
 * a state (streak, post save-me, post booster, no change, medium, easy or temporary streak), and
 * applyModifiers copies the matching DdaModifiers into the public multipliers. During play
 * balanceLevelRewards projects whether the pending orders can still meet the main objective; if
 * not, distributeLevelBudget steps the state easier and rewrites food rewards or stage food
 * counts. Level results go through onLevelEnd, onLevelFail and onSameLevelLoss, which update the
 * win streak, the loss history and the no-save-me period that later sessions read back.
 */
package food;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.selvotec.SelvoTec;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import app.shop2.DurationFormat;
import autocomplete.DebugManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.LevelObjective;
import com.taltavik.newgameproject.ObjectivePanel;
import com.taltavik.platform.Bitmap;
import game.hud.GameHud;

/**
 * Holds only static members, so every caller shares one set of difficulty state. The modifier
 * fields keep their initial values until loadDdaModifiers has run.
 */
public abstract class DdaManager {
  
  /**
   * If the gap between the latest and third-latest loss, counted in levels played, is at or below
   * this value, onLevelEnd calls resetLossCounters.
   */
  public static int ddaDecreaseThreshold = 6;
  /**
   * Number of consecutive counted wins after which onLevelEnd calls updateLossCounters.
   */
  public static int ddaIncreaseThreshold = 4;
  public static int noOfLimitedCustomers;
  public static float customerCountMultiplier;
  /**
   * Upper clamp on the coins a single food may be given when distributeLevelBudget spreads an
   * earn-coins budget.
   */
  public static int maxRewardCoinsPerFood = 20;
  /**
   * Time charged for each counted order on a time-capped level; it limits how many orders
   * balanceLevelRewards and distributeLevelBudget consider.
   */
  public static int avgTimeTakenForEachFood = 5;
  /**
   * applyModifiers resets the multipliers from here on to neutral on each call, then overwrites
   * them from the chosen DdaModifiers, if there is one.
   */
  public static float customerWaitMultiplier = 1F;
  public static float limitedCustomerWaitMultiplier = 1F;
  public static float intervalBetweenCustomersMultiplier = 1F;
  public static float timeIncreaseMultiplier;
  public static float burnTimerMultiplier = 1F;
  public static float cookFoodMultiplier = 1F;
  public static float custWaitRefillPercent = 100f;
  /**
   * Percent thresholds compared with a 1..100 roll when the likes objective rebuilds a stage. At
   * -1, set when no modifier applies, no roll is within them, so the batch size falls through to
   * the random case.
   */
  public static int easyChanceThreshold = -1;
  public static int mediumChanceThreshold = -1;
  public static int hardChanceThreshold = -1;
  public static int maxStageFoodProbability = -1;
  /**
   * Percent-of-time-left checkpoints, defaulting to 80, 60, 40 and 20. A time-capped level is
   * rebalanced only when the remaining share drops below the next checkpoint in this order.
   */
  public static int timeObjectiveCheck1 = 80;
  public static int timeObjectiveCheck2 = 60;
  public static int timeObjectiveCheck3 = 40;
  public static int timeObjectiveCheck4 = 20;
  /**
   * initDda switches DDA off once the last unlocked level reaches this number.
   */
  public static int levelToTurnOffDda;
  /**
   * The win streak is updated, and streak states chosen, only while the last unlocked level is at
   * least the start value and below the end value.
   */
  public static int levelToStartStreakCount;
  public static int levelToEndStreakCount;

  /**
   * Keyed by "min-max" strings; getStreakFloor uses them to find the lowest value a reduced streak
   * may drop to.
   */
  public static PropertyMap minStreakValues;
  /**
   * Both are keyed by streak number. streakDifficultyLevels gives the order
   * getStreakDifficultyOrder produces; streakModifierSets maps each streak to a map of objective
   * key to DdaModifiers, read by getModifierByStreak.
   */
  public static PropertyMap streakDifficultyLevels;
  public static PropertyMap streakModifierSets;
  /**
   * Keyed by int[] {min, max} gem-balance ranges; each value is an Integer[] {min, max} range of
   * levels a no-save-me period lasts. One map serves the purchase path and one the level-fail
   * path.
   */
  public static PropertyMap noSaveMeGemsAfterPurchase;
  public static PropertyMap noSaveMeAfterFailGems;
  /**
   * Restored by loadNoSaveMePeriodState. Progress toward ending the period is the last unlocked
   * level, or the win count when sub-levels count, minus latestLevelUnlockedNsmp.
   */
  public static Integer noOfLevelsToClear;
  public static boolean ignoreSubLevelsForClear;
  public static long nsmpSessionExpireTime;
  public static boolean nsmpNextSessionOn;
  public static boolean noSaveMePeriodOn;
  public static int latestLevelUnlockedNsmp;
  public static boolean levelFailNsmpType;

  /**
   * Holds one of the DDA_* codes below. Codes 1 to 3 are also stored as DDA_Permanent, which
   * resetLossCounters and updateLossCounters move one step at a time.
   */
  public static int ddaState;
  /**
   * Levels-played count restored in initDda; recordLatestLoss writes it as the position of each
   * new loss.
   */
  public static int levelPlayedCount;
  public static int levelRangeMin;
  public static int levelRangeMax;
  public static int purchaserLevelRangeMin;
  public static int purchaserLevelRangeMax;
  /**
   * Same-level loss counts that start a level-fail no-save-me period; both are 999 when the config
   * omits them.
   */
  public static int sameLevelLossTrigger;
  public static int sameLevelLossTriggerPurchaser;
  /**
   * A failed level switches to the post save-me modifier set only while the gem balance is below
   * this value.
   */
  public static int postSaveMeGemsThreshold = 200;
  
  /**
   * initDda sets hasLevelCap when the level has a type-5 special goal. objectiveStage then tracks
   * which time checkpoint has been passed, starting at 1.
   */
  public static boolean hasLevelCap;
  public static int levelCap;
  public static int objectiveStage;
  public static int levelIncrement;
  /**
   * balanceLevelRewards and onLevelEnd both test this per-level switch. The debug button also
   * stores it as DDA_ON, and initDda reads that key back.
   */
  public static boolean ddaOn;
  public static boolean ddaActive = true;
  public static boolean hideTertiaryObjective;
  public static boolean temporaryNsmpOn;
  public static boolean postBoosterUseActive;
  public static boolean ignoreSubLevelsAfterPurchase;
  public static boolean ignoreSubLevelsAfterFail;
  public static DdaModifiers noChangeStreak;
  public static DdaModifiers mediumStreak;
  public static DdaModifiers noChangeNsmp;
  public static DdaModifiers mediumNsmp;
  public static DdaModifiers easyNsmp;
  public static DdaModifiers easyStreak;
  public static DdaModifiers likesNoChange;
  public static DdaModifiers likesMedium;
  public static DdaModifiers likesEasy;
  public static DdaModifiers postSaveMeEarnCoins;
  public static DdaModifiers postSaveMeServeDishes;
  public static DdaModifiers postSaveMeLikes;
  public static DdaModifiers onBoosterUseEarnCoins;
  public static DdaModifiers onBoosterUseServeDishes;
  public static DdaModifiers onBoosterUseLikes;
  public static boolean onBoosterUseDdaEnabled;
  /**
   * distributeLevelBudget starts this timer each time it runs, and balanceLevelRewards skips its
   * check while the timer is running.
   */
  public static FrameTimer ddaDelayTimer;
  public static JsonValue ddaJson;

  public static boolean streakTriggered;
  public static boolean freshDayActive;
  public static long noSaveMeSessionDuration;
  public static int[] nsmpPurchaseLevels;
  public static int[] levelFailNsmpLevels;
  public static long nsmpFailResetDuration;
  public static int sessionCount;
  /**
   * Kept to one decimal by truncation, capped at maxStreak, and stored under the key
   * playerWinStreak.
   */
  public static float playerWinStreak;
  /**
   * maxStreakBase is the configured cap. maxStreak takes the relaxed value from getMaxStreakValue
   * while a relaxed cap is live.
   */
  public static float maxStreak;
  public static float maxStreakBase;
  public static int freshDayStartLevel;
  public static int freshDayWinsAllowed = 3;

  public static float freshDayStreakDecrease;
  public static float stoveUpgradeStreakDecrease;
  public static float saveMeStreakDecrease;

  public static long maxStreakRelaxTime;
  public static float maxStreakRelaxChangeBy;
  public static float maxStreakRelaxWinsToReset;
  public static int relaxMinStreak;
  public static boolean endRelaxOnNsmp;
  /**
   * Limits the streak cut to once per level, even if the level fails more than once; initDda
   * clears it.
   */
  public static boolean levelFailSaveMeUsed;
  public static float levelFailStreakDecrease;

  public static float foodRewardCoinsMultiplier = 1F;
  public static float playerSpeedMultiplier;

  public static ObjectArrayList streakMultiplierRanges;
 
  /**
   * Running time total that stops the order count once it exceeds levelCap; it is reset before
   * each counting pass.
   */
  public static int cumulativeLevelCounter;

  /**
   * Random slack subtracted from the earn-coins shortfall when DDA is off; initDda rerolls it.
   */
  public static int coinRewardBuffer = 10;

  public static boolean restaurantNsmpOn;

  public static boolean saveMeActive;

  public static boolean levelUpgraded;

  /**
   * Highest state code reached so far, where higher means easier; stored under lowestDDA.
   */
  public static int lowestDda;

  /**
   * Largest streak number in the winStreak config; streaks above it use that number's modifier
   * set.
   */
  public static int maxWinStreakLevel;

  public static SpriteNode ddaDebugButton;

  /**
   * initDda resets both. sameLevelLossCounted lets the same-level loss count rise at most once per
   * level; lossRecorded lets distributeLevelBudget call recordLatestLoss at most once per level.
   */
  public static boolean sameLevelLossCounted;

  public static boolean lossRecorded;

  /**
   * State codes: 1 to 3 step from no change toward easier, 7 uses the streak modifier sets, 8 and
   * 9 are the post save-me and post booster sets, and 11 is the streak forced on a hard level.
   */
  private static final int DDA_NO_CHANGE = 1;
  private static final int DDA_MEDIUM = 2;
  private static final int DDA_EASY = 3;
  private static final int DDA_STREAK_MAX_LEVEL = 7;
  private static final int DDA_POST_SAVE_ME = 8;
  private static final int DDA_NO_CHANGE_POST_BOOSTER_USE = 9;
  private static final int DDA_TEMP_STREAK = 11;

  /**
   * Picks the config source, then rebuilds the modifier sets and restores the no-save-me and DDA
   * state. loadDdaModifiers must run before updateStreakTrigger, which reads the streak tables and
   * level range it parses.
   */
  public static void loadDdaConfig() {
    String remoteJson;
    // A failed remote lookup is printed and treated as absent, so the bundled file is used.
    try {
      remoteJson = GameSettings.getRemoteConfigString("dda");
    } catch (Exception e) {
      e.printStackTrace();
      remoteJson = null;
    }
    
    // The remote string is used only when local config is not forced and the string is non-empty.
    // It is the dda object itself, whereas the bundled file wraps that object under a dda key.
    if (!GameSettings.forceLocalConfig && remoteJson != null && !remoteJson.equals("")) {
      ddaJson = new JsonReader().parse(remoteJson);
    }
    else {
      ddaJson = new JsonReader().parse(Gdx.files.internal("jsonFiles/cafe/corner/dda.json")).get("dda");
    }
    
    loadDdaModifiers();
    loadNoSaveMePeriodState();
    // The three activation flags are cleared before updateStreakTrigger sets at most one of them
    // again.
    streakTriggered = false;
    saveMeActive = false;
    postBoosterUseActive = false;
    ddaState = Integer.parseInt(PreferencesStore.getString("DDA_Permanent", "1"));
    lowestDda = Integer.parseInt(PreferencesStore.getString("lowestDDA", "1"));
    updateStreakTrigger();
  }

  /**
   * Resolves the config block for the current restaurant. With no current level it falls back to
   * the level whose id is one below the last unlocked level; the restaurant for that level number
   * names the key read from ddaJson.
   */
  public static JsonValue getDdaConfigJson() {
    LevelInfo currentLevel = LevelManager.getCurrentLevel();
    int levelNo = (currentLevel == null ? LevelManager.findLevelById(LevelManager.getLastUnlockedLevel() - 1) : currentLevel).getIndex() + 1;
    String configKey = RestaurantManager.findRestaurantForLevel(levelNo).getDdaToUse(levelNo);
    return ddaJson.get(configKey);
  }

  /**
   * Parses the selected block into static thresholds, no-save-me tables, per-objective modifier
   * sets, streak tables, and the post save-me and booster sets. Most keys are read without
   * defaults; the optional ones are tested with has or given fallbacks.
   */
  public static void loadDdaModifiers() {
    
    JsonValue dda = getDdaConfigJson();
    
    if(dda.has("freshDayWinsToAllow")) {
      freshDayWinsAllowed = GameUtils.parseIntValue(dda.get("freshDayWinsToAllow").asString());
    }

    JsonValue normalDda = dda.get("normal");
    JsonValue generalDda = normalDda.get("general");
    ddaIncreaseThreshold = generalDda.getInt("ddaIncreaseThreshold");
    ddaDecreaseThreshold = generalDda.getInt("ddaDecreaseThreshold");
    maxRewardCoinsPerFood = generalDda.getInt("maxRewardCoinsPerFood");
    avgTimeTakenForEachFood = generalDda.getInt("avgTimeTakenForEachFood");

    // Checkpoints are stored as strings such as "80%"; the percent sign is stripped before
    // parsing, giving 80.
    timeObjectiveCheck1 = Integer.parseInt(generalDda.getString("timeLevelObjectiveCheck1").replace("%", ""));
    timeObjectiveCheck2 = Integer.parseInt(generalDda.getString("timeLevelObjectiveCheck2").replace("%", ""));
    if(generalDda.has("timeLevelObjectiveCheck3")) {
      timeObjectiveCheck3 = Integer.parseInt(generalDda.getString("timeLevelObjectiveCheck3").replace("%", ""));
    }
    if(generalDda.has("timeLevelObjectiveCheck4")) {
      timeObjectiveCheck4 = Integer.parseInt(generalDda.getString("timeLevelObjectiveCheck4").replace("%", ""));
    }
        
    levelToTurnOffDda = generalDda.getInt("levelToTurnOffDDA");
    
    noSaveMeGemsAfterPurchase = new PropertyMap();
    JsonValue noSaveMePeriodAfterSaveMe = normalDda.get("noSaveMePeriod_AfterSaveMePurchased");
    
    JsonValue.JsonIterator jsonIterator = noSaveMePeriodAfterSaveMe.iterator();
    
    // Only children whose names contain gems are ranges. The rest of such a name goes to
    // parseIntRange as the balance range, and a levelsToClear value such as "2-4" becomes {2, 4}.
    while (jsonIterator.hasNext()) {
      JsonValue jsonValue = jsonIterator.next();
      if(jsonValue.name.contains("gems")) {
        int[] gemsRangeArr = GameUtils.parseIntRange(jsonValue.name.replace("gems", "").trim());
        Integer[] levelsToClearArr = new Integer[2];   
        String[] levelsToClearString = jsonValue.get("levelsToClear").asString().split("-");
        int levelsToClearMin = Integer.parseInt(levelsToClearString[0]);
        int levelsToClearMax = Integer.parseInt(levelsToClearString[1]);
        levelsToClearArr[0] = levelsToClearMin;
        levelsToClearArr[1] = levelsToClearMax;        
        noSaveMeGemsAfterPurchase.put(gemsRangeArr, levelsToClearArr);
      }
    }
    
    // The nextSession child gives the expiry duration and a levels-to-clear range for the purchase
    // path.
    String resetDuration = noSaveMePeriodAfterSaveMe.get("nextSession").get("resetNoSaveMePeriodDuration").asString();
    String[] nsmpLevelRange = noSaveMePeriodAfterSaveMe.get("nextSession").get("levelsToClear").asString().split("-");
    int nsmpLevelMin = Integer.parseInt(nsmpLevelRange[0]);
    int nsmpLevelMax = Integer.parseInt(nsmpLevelRange[1]);
    
    ignoreSubLevelsAfterPurchase = noSaveMePeriodAfterSaveMe.getBoolean("ignoreSubLevels", true);
    
    // In meta restaurant mode, progress is counted in wins rather than by the last unlocked level,
    // so ignoring sub-levels is turned off.
    if(GameSettings.metaRestaurantMode) {
      ignoreSubLevelsAfterPurchase = false;
    }
    noSaveMeSessionDuration = DurationFormat.parseDuration(resetDuration);
    nsmpPurchaseLevels = new int[] { nsmpLevelMin, nsmpLevelMax };
    
    noSaveMeAfterFailGems = new PropertyMap();
    JsonValue noSaveMePeriodAfterLevelFail = normalDda.get("noSaveMePeriod_AfterLevelFail");
    
    JsonValue.JsonIterator jsonIterator2 = noSaveMePeriodAfterLevelFail.iterator();
    
    while (jsonIterator2.hasNext()) {
      JsonValue jsonValue = jsonIterator2.next();
      if(jsonValue.name.contains("gems")) {
        int[] gemsRangeArr = GameUtils.parseIntRange(jsonValue.name.replace("gems", "").trim());
        Integer[] levelsToClearArr = new Integer[2];   
        String[] levelsToClearString = jsonValue.get("levelsToClear").asString().split("-");
        int levelsToClearMin = Integer.parseInt(levelsToClearString[0]);
        int levelsToClearMax = Integer.parseInt(levelsToClearString[1]);
        levelsToClearArr[0] = levelsToClearMin;
        levelsToClearArr[1] = levelsToClearMax;        
        noSaveMeAfterFailGems.put(gemsRangeArr, levelsToClearArr);
      }
    }
    
    String resetDurationAfterFail = noSaveMePeriodAfterLevelFail.get("nextSession").get("resetNoSaveMePeriodDuration").asString();
    String[] nsmpLevelRangeFail = noSaveMePeriodAfterLevelFail.get("nextSession").get("levelsToClear").asString().split("-");
    int nsmpLevelMinFail = Integer.parseInt(nsmpLevelRangeFail[0]);
    int nsmpLevelMaxFail = Integer.parseInt(nsmpLevelRangeFail[1]);
    
    ignoreSubLevelsAfterFail = noSaveMePeriodAfterLevelFail.getBoolean("ignoreSubLevels", true);
    
    if(GameSettings.metaRestaurantMode) {
      ignoreSubLevelsAfterFail = false;
    }
    nsmpFailResetDuration = DurationFormat.parseDuration(resetDurationAfterFail);
    levelFailNsmpLevels = new int[] { nsmpLevelMinFail, nsmpLevelMaxFail };
    
    String[] levelsStringRange = noSaveMePeriodAfterLevelFail.get("levelRange").asString().split("-");
    levelRangeMin = Integer.parseInt(levelsStringRange[0]);
    levelRangeMax = Integer.parseInt(levelsStringRange[1]);
    
    // Purchasers fall back to the general level range when no separate one is configured.
    if(noSaveMePeriodAfterLevelFail.has("levelRange_purchaser")) {
      String[] levelsStringRangePurchaser = noSaveMePeriodAfterLevelFail.get("levelRange_purchaser").asString().split("-");
      purchaserLevelRangeMin = Integer.parseInt(levelsStringRangePurchaser[0]);
      purchaserLevelRangeMax = Integer.parseInt(levelsStringRangePurchaser[1]);
    }
    else {
      purchaserLevelRangeMin = levelRangeMin;
      purchaserLevelRangeMax = levelRangeMax;
    }

    // When the general trigger exists, the purchaser key is read as well. When it is absent, both
    // triggers become 999, the count the same-level loss streak would have to reach.
    if(noSaveMePeriodAfterLevelFail.has("sameLevelLossStreakTrigger")) {
      sameLevelLossTrigger = Integer.parseInt(noSaveMePeriodAfterLevelFail.getString("sameLevelLossStreakTrigger"));
      sameLevelLossTriggerPurchaser = Integer.parseInt(noSaveMePeriodAfterLevelFail.getString("sameLevelLossStreakTrigger_purchaser"));
    }
    else {
      sameLevelLossTrigger = 999;
      sameLevelLossTriggerPurchaser = 999;
    }
    
    // Each objective key has noChange, medium and easy sets, used by applyModifiers for states 1,
    // 2 and 3.
    JsonValue ddaModifiers = normalDda.get("dda_modifiers");
    noChangeStreak = new DdaModifiers(ddaModifiers.get("earnCoinsLevel").get("noChange"));
    mediumStreak = new DdaModifiers(ddaModifiers.get("earnCoinsLevel").get("medium"));
    easyStreak = new DdaModifiers(ddaModifiers.get("earnCoinsLevel").get("easy"));
    noChangeNsmp = new DdaModifiers(ddaModifiers.get("serveDishesLevel").get("noChange"));
    mediumNsmp = new DdaModifiers(ddaModifiers.get("serveDishesLevel").get("medium"));
    easyNsmp = new DdaModifiers(ddaModifiers.get("serveDishesLevel").get("easy"));
    likesNoChange = new DdaModifiers(ddaModifiers.get("likesLevel").get("noChange"));
    likesMedium = new DdaModifiers(ddaModifiers.get("likesLevel").get("medium"));
    likesEasy = new DdaModifiers(ddaModifiers.get("likesLevel").get("easy"));
    
    streakDifficultyLevels = new PropertyMap();
    streakModifierSets = new PropertyMap();
    
    JsonValue streakDda = dda.get("streak");
    
    JsonValue streakGeneral = streakDda.get("general");
    maxStreakRelaxTime = DurationFormat.parseDuration(streakGeneral.getString("maxStreakRelaxTime"));
    maxStreakRelaxChangeBy = streakGeneral.getFloat("maxStreakRelaxChangeBy");
    maxStreakRelaxWinsToReset = streakGeneral.getInt("maxStreakRelaxWinsToReset");
    relaxMinStreak = streakGeneral.getInt("maxStreakRelaxMin",1);
    endRelaxOnNsmp = streakGeneral.getBoolean("endRelaxPeriodOnNSMP",false);
    
    // maxStreak is first set to the base value, so getMaxStreakValue returns it when no relaxed
    // cap is live.
    maxStreakBase = maxStreak = streakGeneral.getInt("maxStreak");
    maxStreak = getMaxStreakValue();
    levelToStartStreakCount = streakGeneral.getInt("levelToStartStreakCount");
    levelToEndStreakCount = streakGeneral.getInt("levelToEndStreakCount");
    freshDayStreakDecrease = 1F;
    if(streakGeneral.has("playerStreakDecreaseAmount_FreshDay")) {
      freshDayStreakDecrease = streakGeneral.getFloat("playerStreakDecreaseAmount_FreshDay");
    }
    // The stove-upgrade cut defaults to the save-me cut unless it has its own key; the fresh-day
    // cut defaults to 1.
    stoveUpgradeStreakDecrease = saveMeStreakDecrease = streakGeneral.getFloat("playerStreakDecreaseAmount_SaveMe");
    stoveUpgradeStreakDecrease = streakGeneral.getFloat("playerStreakDecreaseAmount_StoveUpgrade", stoveUpgradeStreakDecrease);
    // The level-fail cut comes from the restaurant config for the current level, or is 1 when
    // there is no current level.
    levelFailStreakDecrease = getLevelDecreaseRate();
    
    loadStreakRanges(streakGeneral.get("winStreakIncreaseRate"));
    
    JsonValue winStreakJson = streakDda.get("winStreak");
    
    int maxStreakValue = 0;
    
    // Each winStreak child is named by its streak number, and maxWinStreakLevel ends as the
    // largest; for example, children 0 to 5 give 5.
    for (int i = 0; i < winStreakJson.size; i++) {
      JsonValue streakValue = winStreakJson.get(i);
      int streakNo = Integer.parseInt(streakValue.name);
      JsonValue ddaValue = streakValue.get("dda_modifiers");
      PropertyMap modifierSet = new PropertyMap();
      modifierSet.put("earnCoinsLevel", new DdaModifiers(ddaValue.get("earnCoinsLevel")));
      modifierSet.put("serveDishesLevel", new DdaModifiers(ddaValue.get("serveDishesLevel")));
      modifierSet.put("likesLevel", new DdaModifiers(ddaValue.get("likesLevel")));
      int difficultyLevel = ddaValue.getInt("difficultyLevel");
      if(streakNo > maxStreakValue) {
        maxStreakValue = streakNo;
      }
      streakModifierSets.put(streakNo, modifierSet);
      streakDifficultyLevels.put(streakNo, difficultyLevel);
    }
    
    maxWinStreakLevel = maxStreakValue;
    
    JsonValue postSaveMeDda = dda.get("postSaveMe");
    
    postSaveMeGemsThreshold = postSaveMeDda.getInt("USE_POST_SAVE_ME_GEMS_THRESHOLD", postSaveMeGemsThreshold);
    
    JsonValue postSaveMeDdaMods = postSaveMeDda.get("dda_modifiers");
    
    postSaveMeEarnCoins = new DdaModifiers(postSaveMeDdaMods.get("earnCoinsLevel"));
    postSaveMeServeDishes = new DdaModifiers(postSaveMeDdaMods.get("serveDishesLevel"));
    postSaveMeLikes = new DdaModifiers(postSaveMeDdaMods.get("likesLevel"));
    
    JsonValue onBoosterUseDda = dda.get("onBoosterUse");
    JsonValue onBoosterUseDdaMods = onBoosterUseDda.get("dda_modifiers");
    onBoosterUseEarnCoins = new DdaModifiers(onBoosterUseDdaMods.get("earnCoinsLevel"));
    onBoosterUseServeDishes = new DdaModifiers(onBoosterUseDdaMods.get("serveDishesLevel"));
    onBoosterUseLikes = new DdaModifiers(onBoosterUseDdaMods.get("likesLevel"));
    
    onBoosterUseDdaEnabled = onBoosterUseDda.getBoolean("onBoosterUseDDAEnabled", true);
    
    // Each minStreakValues entry maps a "min-max" range of best streaks to a floor value.
    minStreakValues = new PropertyMap();
    JsonValue.JsonIterator iterator = dda.get("minStreakValues").iterator();
    while(iterator.hasNext()) {
      JsonValue v = iterator.next();
      String key = v.name;
      float streak = v.asFloat();
      minStreakValues.put(key, streak);
    }
    
  }
  
  /**
   * Restores the no-save-me period from stored keys, and turns it off once enough levels have been
   * cleared since it started.
   */
  public static void loadNoSaveMePeriodState() {
    
    noSaveMePeriodOn = Boolean.parseBoolean(PreferencesStore.getString("dda_noSaveMePeriod_isON", "false"));
    sessionCount = Integer.parseInt(PreferencesStore.getString("dda_noSaveMePeriod_sessionCount", "-1"));
    noOfLevelsToClear = Integer.parseInt(PreferencesStore.getString("dda_noSaveMePeriod_noOfLevelsToClear", "1"));
    
    int currentLevel = LevelManager.getLastUnlockedLevel();
    
    ignoreSubLevelsForClear = Boolean.parseBoolean(PreferencesStore.getString("dda_ignoreSubLevelsForLevelClear", "true"));
    
    if(GameSettings.metaRestaurantMode) {
      ignoreSubLevelsForClear = false;
    }
    
    // When sub-levels count toward clearing, progress is measured in total wins instead of the
    // last unlocked level.
    if(!ignoreSubLevelsForClear) {
      currentLevel = PlayerSettings.getWins();
    }
    
    latestLevelUnlockedNsmp = Integer.parseInt(PreferencesStore.getString("dda_noSaveMePeriod_latestLevelUnlocked", "1"));
    nsmpSessionExpireTime = Long.parseLong(PreferencesStore.getString("dda_noSaveMePeriod_sessionExpireTargetTime", "-1"));
    
    if(sessionCount != -1 && GameSettings.launchCount != sessionCount) {
    }

    nsmpNextSessionOn = false;
    
    int[] nsmpLevels = nsmpPurchaseLevels;
    levelFailNsmpType = Boolean.parseBoolean(PreferencesStore.getString("dda_noSaveMePeriod_isON_levelFailVersion", "false"));
    
    if(levelFailNsmpType) {
      nsmpLevels = levelFailNsmpLevels;
    }
    
    if(nsmpNextSessionOn) {
      int latestUnlockedLevelNextSession = Integer.parseInt(PreferencesStore.getString("dda_noSaveMePeriod_latestLevelUnlocked_NextSession", "-1"));
      if(latestUnlockedLevelNextSession == -1) {
        if(ignoreSubLevelsForClear) {
          latestLevelUnlockedNsmp = LevelManager.getLastUnlockedLevel();
          PreferencesStore.putString("dda_noSaveMePeriod_latestLevelUnlocked_NextSession", latestLevelUnlockedNsmp + "");
        }
        else {
          latestLevelUnlockedNsmp = PlayerSettings.getWins();
          PreferencesStore.putString("dda_noSaveMePeriod_latestLevelUnlocked_NextSession", latestLevelUnlockedNsmp + "");
        }
        int levelsToClear = PlatformService2.randomIntRange(nsmpLevels[0], nsmpLevels[1]+1);
        PreferencesStore.putString("dda_noSaveMePeriod_LevelsToClear_NextSession", levelsToClear + "");
        noOfLevelsToClear = levelsToClear;
      }
      else {
       latestLevelUnlockedNsmp = latestUnlockedLevelNextSession;
       noOfLevelsToClear = Integer.parseInt(PreferencesStore.getString("dda_noSaveMePeriod_LevelsToClear_NextSession", nsmpLevels[0] + ""));
      }
      if(currentLevel - latestLevelUnlockedNsmp < noOfLevelsToClear && PlatformService2.getTimeMillis() <= nsmpSessionExpireTime) {
        noSaveMePeriodOn = true;
        PreferencesStore.putString("dda_noSaveMePeriod_isON", true + "");
      }
      else {
        PreferencesStore.putString("dda_noSaveMePeriod_latestLevelUnlocked_NextSession", "-1");
        PreferencesStore.putString("dda_noSaveMePeriod_sessionCount", "-1");

        noSaveMePeriodOn = false;
        PreferencesStore.putString("dda_noSaveMePeriod_isON", false + "");
        PreferencesStore.putString("dda_noSaveMePeriod_isON_levelFailVersion", false + "");
      }
  
    }
    else {
      
      // Ends the period once progress reaches the target. For example, a period started at 20 with
      // 3 to clear ends at 23, since 3 >= 3; the flags are cleared both in memory and in storage.
      if(currentLevel - latestLevelUnlockedNsmp >= noOfLevelsToClear) {
        PreferencesStore.putString("dda_noSaveMePeriod_latestLevelUnlocked_NextSession", "-1");
        noSaveMePeriodOn = false;
        PreferencesStore.putString("dda_noSaveMePeriod_isON_levelFailVersion", false + "");
        PreferencesStore.putString("dda_noSaveMePeriod_isON", noSaveMePeriodOn + "");
      }
    }
  }
 
  /**
   * Returns {current same-level loss streak, trigger}. Purchasers and level types 1 and 2 use the
   * purchaser trigger; the debug overlay shows the pair as attempts.
   */
  public static int[] getSameLevelLossCounts() {
    int sameLevelLoseStreak = Integer.parseInt(PreferencesStore.getString("dda_sameLevelLoseStreak", "0"));
    
    int triggerValue = sameLevelLossTrigger;
    if(PlayerSettings.getTotalAmountPurchased() > 0 || LevelManager.getLevelType() == 2 || LevelManager.getLevelType() == 1) {
      triggerValue = sameLevelLossTriggerPurchaser;
    }
    return new int[] { sameLevelLoseStreak, triggerValue };
  }

  /**
   * Prepares DDA for the coming level. It reloads the config and decides whether a hard level
   * forces a temporary streak. It then restores streak and state, opens or closes the fresh-day
   * period, applies modifiers for the main objective and resets the per-level flags.
   */
  public static void initDda() {
    
    loadDdaModifiers();
    
    boolean hasSameLevelLoss = false;
    
    // A hard level type may force the temporary streak state, but only if the variation's roll
    // succeeds and ignoreForceHardLevel, set by a previous failure, is false.
    hasSameLevelLoss = SelvoTec.isHardType(LevelManager.getLevelType());
    
    boolean ignoreForceHardLevel = Boolean.parseBoolean(PreferencesStore.getString("ignoreForceHardLevel", "false"));

    SelvoTec variation = SelvoTec.getVariationForType(LevelManager.getLevelType());

    if(ignoreForceHardLevel) {
      hasSameLevelLoss = false;
    } else if (hasSameLevelLoss) {
      hasSameLevelLoss = variation.rollApplyDDA();
    }

    // A forced hard level ignores any no-save-me period. Otherwise the stored period is restored
    // before the rest of initDda reads noSaveMePeriodOn.
    if(hasSameLevelLoss) {
      noSaveMePeriodOn = false;
    } else {
      loadNoSaveMePeriodState();
    }
    
    // A 2.0 delay timer is created for rebalancing, and the debug label button is rebuilt on each
    // call.
    ddaDelayTimer = new FrameTimer(2.0f);
    ddaDebugButton = SpriteNode.createText(1, "DDA ON", 50, (int) (GameManager.screenHeight*0.624f), 150, 50);
    ddaDebugButton.onUpdate();
    ddaOn = Boolean.parseBoolean(PreferencesStore.getString("DDA_ON", "true"));

    if (hasSameLevelLoss) {
      ddaOn = false;
    }
    
    // Truncates the stored streak to one decimal, so 3.47 becomes 3.4, then caps it at maxStreak.
    playerWinStreak = (int)(Float.parseFloat(PreferencesStore.getString("playerWinStreak", "0")) * 10F) / 10F;
    if(playerWinStreak > maxStreak) {
      playerWinStreak = maxStreak;
    }
    
    if((LevelManager.getLastUnlockedLevel() >= levelToTurnOffDda) ) {
      ddaOn = false;
    }
    
    ddaState = Integer.parseInt(PreferencesStore.getString("DDA_Permanent", "1"));
    lowestDda = Integer.parseInt(PreferencesStore.getString("lowestDDA", "1"));
    
    lossRecorded = false;
    sameLevelLossCounted = false;
    
    // Forced hard level: every other period and activation flag is cleared. The streak is set from
    // the variation, using a separate value when a no-save-me period was stored.
    if(hasSameLevelLoss) {

      noSaveMePeriodOn = false;
      temporaryNsmpOn = false;
      freshDayActive = false;
      restaurantNsmpOn = false;
      ddaOn = false;
      saveMeActive = false;
      postBoosterUseActive = false;

      streakTriggered = true;
      ddaState = DDA_TEMP_STREAK;

      boolean nsmpType = Boolean.parseBoolean(PreferencesStore.getString("dda_noSaveMePeriod_isON", ""));
      boolean levelFailType = Boolean.parseBoolean(PreferencesStore.getString("dda_noSaveMePeriod_isON_levelFailVersion", ""));

      if (nsmpType || levelFailType) {
        playerWinStreak = variation.nsmpDdaStreakToSet;
      } else {
        playerWinStreak = variation.ddaStreakToSet;
      }

    }
    else {
      // Fresh day starts on a new day unless a no-save-me period is on. While a restaurant period
      // is on, the day is only marked: the period does not start and the streak is not cut.
      if (isFreshDayAvailable() && !noSaveMePeriodOn && !freshDayActive) {
        freshDayStartLevel = PlayerSettings.getWins();
        if(!restaurantNsmpOn) {
          freshDayActive = true;
          reduceWinStreak("freshDay");
        }
        PreferencesStore.putString("dda_freshDay", GameSettings.getDayOfMonth() + "");
      }
  
      // Fresh day ends after freshDayWinsAllowed wins since it began, or as soon as a no-save-me
      // period is on. For example, starting at 40 wins with 3 allowed, it ends at 43.
      if (freshDayActive && ((PlayerSettings.getWins() - freshDayStartLevel >= freshDayWinsAllowed) || noSaveMePeriodOn)) {
        freshDayActive = false;
      }
  
      // Any no-save-me style period forces state 1 with DDA on, which applyModifiers maps to the
      // noChange sets.
      if (isNsmpActive()) {
        ddaState = DDA_NO_CHANGE;
        ddaOn = true;
      }
  
      if (!ddaOn) {
        ddaState = DDA_NO_CHANGE;
      }
      // May replace the state with a streak or post-booster state when no period is active.
      updateStreakTrigger();
    }
    
    levelPlayedCount = Integer.parseInt(PreferencesStore.getString("DDA_LevelPlayed", "1"));
    
    LevelInfo currentLevel;
    int currentStars;
    
    // From the upgrade shop, the level selected there is used with one star instead of the current
    // level and stars.
    if (GameManager.currentCanvas instanceof UpgradeShopScreen) {
      currentLevel = LevelManager.findLevelById(UpgradeShopScreen.selectedLevel - 1);
      currentStars = 1;
    } else {
      currentLevel = LevelManager.getCurrentLevel();
      currentStars = LevelManager.getCurrentStars();
    }
    
    LevelObjective mainObjective = currentLevel.findPrimaryGoal(currentStars);
    
    applyModifiers(ddaState, mainObjective.type);
    
    // A type-5 special goal marks a timed level, so balanceLevelRewards then waits for the time
    // checkpoints.
    hasLevelCap = false;
    LevelObjective timeObjective = currentLevel.findSpecialGoal(currentStars);
    if(timeObjective != null && timeObjective.type == 5) {
      hasLevelCap = true;
      objectiveStage = 1;
    }
    
    levelUpgraded = false;
    levelFailSaveMeUsed = false;

    // Rerolls the coin slack that balanceLevelRewards uses when DDA is off.
    coinRewardBuffer = PlatformService2.randomIntRange(5, 40);
  }
  
  /**
   * Starts a restaurant no-save-me period by chance when the stored restaurant id matches the
   * restaurant being played and no other period is on. On success initDda runs again, so the new
   * flag changes the state and modifiers.
   */
  public static void applySameLevelNsmp() {

    if(ddaState == DDA_TEMP_STREAK) {
      return;
    }

    if(LevelManager.isBonusLevel()) {
      return;
    }

    if(!temporaryNsmpOn && !noSaveMePeriodOn && !freshDayActive) {
      
      // -1 means updateRestaurantNsmp has not stored a restaurant.
      int restaurantId = Integer.parseInt(PreferencesStore.getString("RESTAURANT_NSMP_ON", "-1"));

      if(restaurantId > -1) {

        RestaurantConfig currentMetaRestaurant;
        
        if(GameSettings.metaRestaurantMode) {
          currentMetaRestaurant = RestaurantManager.getRestaurant(PlayerSettings.getCurrentMetaRestaurant() - 1);
        }
        else {
          
          LevelInfo currentLevel = LevelManager.getCurrentLevel();
          
          if(currentLevel == null) {
            currentLevel = LevelManager.findLevelById(LevelManager.getLastUnlockedLevel()  -1);
          }
          
          currentMetaRestaurant = RestaurantManager.findRestaurantForLevel(currentLevel.getIndex()+1);
        }
        
        if(restaurantId == currentMetaRestaurant.getRestaurantIndex()) {
          RestaurantConfig restaurant = RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getLevelNumber());
          float prob = restaurant.getNsmpProbability(LevelManager.getCurrentLevel().getLevelNumber());
          // Rolls 1..100 against the restaurant's percentage for the level; a probability of 30
          // succeeds on rolls up to 30.
          if(PlatformService2.randomIntRange(1, 101) <= prob) {
            restaurantNsmpOn = true;
            initDda();
          }
          else {
            restaurantNsmpOn = false;
          }          
        }
        else {
          restaurantNsmpOn = false;
        }        
      }     
    }
  }
  
  public static void clearTemporaryNsmp() {
    if(temporaryNsmpOn) {
      temporaryNsmpOn = false;
    }
  }
  
  /**
   * Decides whether the coming level runs as a temporary no-save-me period. Forced hard levels and
   * bonus levels are skipped, and nothing happens while one is already on.
   */
  public static void updateTemporaryNsmp() {
    
    if(ddaState == DDA_TEMP_STREAK) {
      return;
    }
    
    if(LevelManager.isBonusLevel()) {
      return;
    }
    
    if(!temporaryNsmpOn) {
      
      int sameLevelLoseStreak = Integer.parseInt(PreferencesStore.getString("dda_sameLevelLoseStreak", "0"));
      
      String lastTemporaryNsmpLevel = PreferencesStore.getString("lastTemporaryNsmpLevel", "1-1");      
      // The key is the level number and star count, such as "12-2". A random start is refused when
      // it equals the key stored last time, so two checks in a row on the same level and star
      // cannot both start it at random.
      String currentLevelString = LevelManager.getCurrentLevel().getIndex()+1 + "-" + LevelManager.getCurrentStars();
      
      // The random chance applies only in meta restaurant mode with no other period and no
      // same-level losses; otherwise the period starts only when a recommended booster is
      // available.
      if(GameSettings.metaRestaurantMode && !noSaveMePeriodOn && !freshDayActive && sameLevelLoseStreak == 0) {
        
        if(LevelManager.getCurrentLevel() != null) {
          int currentLevel = LevelManager.getCurrentLevel().getIndex()+1;
          RestaurantConfig restaurant = RestaurantManager.findRestaurantForLevel(currentLevel);
          float prob = restaurant.tempNsmpProbability;
          if(PlatformService2.randomIntRange(1, 101) <= prob && !lastTemporaryNsmpLevel.equals(currentLevelString)) {
            temporaryNsmpOn = true;
          }
          else if(shouldStartTemporaryNsmp()) {
            temporaryNsmpOn = true;
          }
          else {
            temporaryNsmpOn = false;
          }
        }
        else {
          temporaryNsmpOn = shouldStartTemporaryNsmp();
        }        
      }
      else {
        temporaryNsmpOn = shouldStartTemporaryNsmp();
      }
      
      // The level key is stored whether or not a period started.
      PreferencesStore.putString("lastTemporaryNsmpLevel", currentLevelString);
    }
   
  }

  /**
   * When the restaurant state is 1 and the restaurant defines nsmpRestaurantOnPurchase, stores its
   * index so applySameLevelNsmp can later roll for it. Otherwise starts a relaxed streak cap.
   */
  public static void updateRestaurantNsmp() {
    RestaurantConfig restaurant = RestaurantManager.findCurrentRestaurant();
    if (GameSettings.metaRestaurantMode) {
      restaurant = RestaurantManager.getRestaurant(PlayerSettings.getCurrentMetaRestaurant() - 1);
    }
    
    if (PlayerSettings.getRestaurantState() == 1 && restaurant.nsmpRestaurantOnPurchase != null) {
      PreferencesStore.putString("RESTAURANT_NSMP_ON", "" + restaurant.getRestaurantIndex());
    }
    else {
      saveRelaxedStreak();
    }
  }
  
  public static boolean shouldStartTemporaryNsmp() {
    return LevelSelectScreen.isRecommendedBoosterAvailable();
  }
  
  /**
   * Records the level result. A win clears the same-level loss streak, and one-shot periods end
   * here without touching the streak. Otherwise the streak is updated inside its level range, and
   * with DDA on the win run and loss gap move the stored state.
   */
  public static void onLevelEnd(boolean levelWin) {
    
    if (levelWin) {
      PreferencesStore.putString("dda_sameLevelLoseStreak", "0");
      PreferencesStore.putString("ignoreForceHardLevel", false + "");
    }

    // The forced hard-level streak and each one-shot period stop processing before anything else
    // is counted.
    if(ddaState == DDA_TEMP_STREAK) {
      return;
    }

    if(restaurantNsmpOn) {
      restaurantNsmpOn = false;
      return;
    }

    if(temporaryNsmpOn) {
      temporaryNsmpOn = false;

      return;
    }
    
    // this level type is not tracked by the DDA
    if(LevelManager.getLevelType() == 3) {
      return;
    }
    
    if (noSaveMePeriodOn) {
      return;
    }
    
    if (freshDayActive) {
      return;
    }
    
    // Streak counting is limited to the configured range; for example, start 10 and end 200 covers
    // levels 10 to 199.
    int level = LevelManager.getLastUnlockedLevel();
    if (level >= levelToStartStreakCount && level < levelToEndStreakCount) {
      updateWinStreak(levelWin);
    }

    if (!ddaOn) {
      return;
    }    

    int levelsPlayed = Integer.parseInt(PreferencesStore.getString("DDA_LevelPlayed", "1"));
    levelsPlayed++;
    PreferencesStore.putString("DDA_LevelPlayed", (levelsPlayed+""));
    
    // A win adds to the run only when no in-level rebalance made the level easier; a loss, or such
    // a win, stores 0. The count is not reset at the threshold, so each further counted win also
    // calls updateLossCounters.
    int consecutiveWins = Integer.parseInt(PreferencesStore.getString("DDA_ConsecutiveWins", "0"));
    int wins = 0;
    boolean canIncreaseDda = false;
    if(levelWin) {
      if(!levelUpgraded) {
        wins = consecutiveWins + 1;
        if(wins >= ddaIncreaseThreshold) {
          canIncreaseDda = true;
          updateLossCounters();
        }
      }      
    }
    
    PreferencesStore.putString("DDA_ConsecutiveWins", (wins + ""));  
    
    // Loss gap example: latest loss at play 14 and third-latest at play 10 give a gap of 4, which
    // with a threshold of 6 calls resetLossCounters.
    if (!canIncreaseDda) {
      int latestLoss = Integer.parseInt(PreferencesStore.getString("DDA_LatestLoss", "-1"));
      int loss3rdLastLoss = Integer.parseInt(PreferencesStore.getString("DDA_3rdLastLoss", "-1"));
      boolean canDecreaseDda = false;
      if (latestLoss > -1 && loss3rdLastLoss > -1) {
        int gap = latestLoss - loss3rdLastLoss;
        if (gap <= ddaDecreaseThreshold) {
          canDecreaseDda = true;
        }
      }
      if (canDecreaseDda) {
        resetLossCounters();
      }
    }
    
  }

  /**
   * Steps the stored state toward no change: 3 becomes 2, 2 becomes 1, 1 is left alone and any
   * other value becomes 0. The three loss slots are then cleared, so the gap check starts again.
   */
  public static void updateLossCounters() {
    int ddaPermanent = Integer.parseInt(PreferencesStore.getString("DDA_Permanent", "1"));
    if (ddaPermanent == 1) {
      return;
    }
    
    if (ddaPermanent == 2)
      ddaPermanent = 1;
    else if (ddaPermanent == 3)
      ddaPermanent = 2;
    else
      ddaPermanent = 0;
    PreferencesStore.putString("DDA_Permanent", (ddaPermanent + ""));

    PreferencesStore.putString("DDA_LatestLoss", "-1");
    PreferencesStore.putString("DDA_2ndLastLoss", "-1");
    PreferencesStore.putString("DDA_3rdLastLoss", "-1");
  }
  
  /**
   * Does nothing while any period is active. On a win it adds the level's streak multiplier to the
   * stored streak, truncates to one decimal and caps; for example, 2.9 + 1.25 = 4.15 becomes 4.1.
   * A loss cuts the streak once per level.
   */
  public static void updateWinStreak(boolean levelWin) {
    if(isNsmpActive()) {
      return;
    }
    if(levelWin) {
      playerWinStreak = Float.parseFloat(PreferencesStore.getString("playerWinStreak", "0")) + getStreakMultiplierForLevel();
      playerWinStreak = (int)(playerWinStreak * 10F) / 10F;
      if(playerWinStreak > maxStreak) {
        playerWinStreak = maxStreak;
      }
      PreferencesStore.putString("playerWinStreak",playerWinStreak+"");
      
      // playerWinStreak_max keeps the best streak ever reached, which getStreakFloor uses to pick
      // the floor.
      float maxStreakValue = Float.parseFloat(PreferencesStore.getString("playerWinStreak_max", "0"));
      if(playerWinStreak > maxStreakValue) {
        PreferencesStore.putString("playerWinStreak_max",playerWinStreak+"");
      }
            
    }
    else  if(!levelFailSaveMeUsed){
      levelFailSaveMeUsed = true;
      reduceWinStreak("levelFail");
    }
  }
  
  /**
   * Starts a level-fail no-save-me period on any failure of a level inside the configured range,
   * or once the same-level loss count reaches the trigger. Purchasers use their own range and
   * trigger.
   */
  public static void checkLevelStreak(int failCount) {
    int currentLevel = LevelManager.getCurrentLevel().getIndex() + 1;
    int minRange = levelRangeMin;
    int maxRange = levelRangeMax;
    int trigger = sameLevelLossTrigger;

    if(PlayerSettings.getTotalAmountPurchased() > 0) {
      minRange = purchaserLevelRangeMin;
      maxRange = purchaserLevelRangeMax;
      trigger = sameLevelLossTriggerPurchaser;
    }

    boolean canStartNsmp = currentLevel >= minRange && currentLevel <= maxRange;
    boolean hardLevelFail = false;

    // on level types 1 and 2 only the loss streak can start the period
    if(LevelManager.getLevelType() == 2 || LevelManager.getLevelType() == 1) {
      trigger = sameLevelLossTriggerPurchaser;
    }
    else {
      // On other level types a failure inside the range is enough by itself; with range 10-50,
      // level 30 starts it at the first loss.
      hardLevelFail = canStartNsmp;
    }
    
    if( (hardLevelFail) || ((failCount >= trigger))) {
      // When configured, a new period also ends any relaxed streak cap.
      if(endRelaxOnNsmp) {
        clearRelaxedStreakValue();
      }
      startNoSaveMePeriod(true);
      // Clears the flag so the next hard level may be forced again.
      PreferencesStore.putString("ignoreForceHardLevel", false+"");
    }
    clearBlockedLevels();
  }

  /**
   * Stores a new no-save-me period whose length in levels is drawn from the gem range matching the
   * current balance. noSaveMePeriodOn is not set in memory here; loadNoSaveMePeriodState reads it
   * back from storage during initDda.
   */
  public static void startNoSaveMePeriod(boolean isLevelFail) {
    
    boolean isNsmpBoughtonPreviousSession = Boolean.parseBoolean(PreferencesStore.getString("dda_noSaveMePeriod_isON_levelFailVersion", "false"));

    // A level failure does not restart a period that is already on and was not itself started by a
    // level failure.
    if(noSaveMePeriodOn && isLevelFail && !isNsmpBoughtonPreviousSession) {
      return;
    }

    if(noSaveMePeriodOn && isLevelFail && !isNsmpBoughtonPreviousSession) {
      return;
    }

    // A purchase replaces a period left over from a level failure, so the stored fail-type state
    // is cleared first.
    if(isNsmpBoughtonPreviousSession && !isLevelFail) {
      PreferencesStore.putString("dda_noSaveMePeriod_expireTargetTime", "-1");
      PreferencesStore.putString("dda_noSaveMePeriod_latestLevelUnlocked_NextSession", "-1");
      PreferencesStore.putString("dda_noSaveMePeriod_sessionCount", "-1");
      
      noSaveMePeriodOn = false;
      PreferencesStore.putString("dda_noSaveMePeriod_isON", false + "");
      PreferencesStore.putString("dda_noSaveMePeriod_isON_levelFailVersion", false + "");
    }
    
    PropertyMap gemMap = noSaveMeGemsAfterPurchase;
    long sessionDuration = noSaveMeSessionDuration;
    boolean ignoreSubLevels = ignoreSubLevelsAfterPurchase;

    // Level failures use the after-fail gem table, duration and sub-level rule; other calls use
    // the after-purchase ones.
    if(isLevelFail) {
      gemMap = noSaveMeAfterFailGems;
      sessionDuration = nsmpFailResetDuration;
      ignoreSubLevels = ignoreSubLevelsAfterFail;
    }
    
    int pcBalance = (int) Currency.getPcBalance();
    Integer[] modifierSet = findModifierSet(pcBalance, gemMap);
    // Draws the levels to clear from the matched range, passing max + 1 as the upper argument as
    // the 1..101 percentage rolls do. The expiry is the current time plus the configured duration.
    PreferencesStore.putString("dda_noSaveMePeriod_noOfLevelsToClear", PlatformService2.randomIntRange(modifierSet[0], modifierSet[1] + 1) + "");
    PreferencesStore.putString("dda_noSaveMePeriod_sessionExpireTargetTime", PlatformService2.getTimeMillis() + sessionDuration + "");
    PreferencesStore.putString("dda_noSaveMePeriod_sessionCount", GameSettings.launchCount + "");
    PreferencesStore.putString("dda_noSaveMePeriod_isON", true + "");
    PreferencesStore.putString("dda_noSaveMePeriod_isON_levelFailVersion", isLevelFail + "");
    PreferencesStore.putString("dda_ignoreSubLevelsForLevelClear", ignoreSubLevels + "");
    // The starting point matches how progress is measured: the last unlocked level when sub-levels
    // are ignored, otherwise total wins.
    if(ignoreSubLevels) {
      int lastUnlocked = LevelManager.getLastUnlockedLevel();
      PreferencesStore.putString("dda_noSaveMePeriod_latestLevelUnlocked", "" + lastUnlocked);
    }
    else {
      PreferencesStore.putString("dda_noSaveMePeriod_latestLevelUnlocked", "" + PlayerSettings.getWins());
    }
  }

  /**
   * Draws a text overlay of the DDA state, streak, relaxed cap and any period. Each line moves
   * textY on by three percent of the screen height.
   */
  public static void drawDebugInfo(PolygonSpriteBatch batch) {
    if (!GameSettings.hideDebugUi) {
      float textX = GameManager.screenWidth * 0.81F;
      int screenHeight = GameManager.screenHeight;
      int textY = (int) (screenHeight * 0.09F);
      int lineGap = (int) (screenHeight * 0.03F);
      
      if (SelvoTec.isHardType(LevelManager.getLevelType())) {
        int[] lossCounts = getSameLevelLossCounts();
        String attemptsText = "lvl fail nsmp attempts: " + lossCounts[0] + "/" + lossCounts[1];
        textY += lineGap;
        Bitmap.drawString(batch, attemptsText, textX, textY, 0.8F);
      }
      
      String ddaText = "DDA: " + buildDdaLabel(ddaState);
      textY += lineGap;
      Bitmap.drawString(batch, ddaText, textX, textY, 0.8F);
      
      String streakText = "streak: " + playerWinStreak + "/" + maxStreak;
      textY += lineGap;
      Bitmap.drawString(batch, streakText, textX, textY, 0.8F);
      
      // Shows wins since the relaxed cap began against the wins that end it, then the remaining
      // time or Time Up.
      if ((int) Float.parseFloat(PreferencesStore.getString("ddaRelaxedMaxStreak", "-1")) != -1) {
        String relaxedText = "ddaRelaxedMaxStreak: " + "ON ";
        int winsAtStart = Integer.parseInt(PreferencesStore.getString("ddaRelaxedMaxStreak_noOfWinsAtStart", "5"));
        relaxedText = relaxedText + (PlayerSettings.getWins() - winsAtStart) + "/" + (int) maxStreakRelaxWinsToReset + " ";
        long timeLeft = Long.parseLong(PreferencesStore.getString("ddaRelaxedMaxStreakTargetTime", "-1")) - PlatformService2.getTimeMillis();
        relaxedText = timeLeft > 0L ? relaxedText + DurationFormat.formatLong(timeLeft) : relaxedText + "Time Up";
        textY += lineGap;
        Bitmap.drawString(batch, relaxedText, textX, textY, 0.8F);
      }
      else {
        textY += lineGap;
        Bitmap.drawString(batch, "ddaRelaxedMaxStreak: OFF", textX, textY, 0.8F);
      }
      
      if (noSaveMePeriodOn || temporaryNsmpOn || freshDayActive || restaurantNsmpOn) {
        int currentLevel = LevelManager.getLastUnlockedLevel();
        if (!ignoreSubLevelsForClear) {
          currentLevel = PlayerSettings.getWins();
        }
        if (nsmpNextSessionOn) {
          textY += lineGap;
          Bitmap.drawString(batch, "NSMP NEXT SESSION TRUE", textX, textY, 0.7F);
        }
        // Progress is shown the same way loadNoSaveMePeriodState measures it.
        String levelsText = "NSMP levels: " + (currentLevel - latestLevelUnlockedNsmp) + "/" + noOfLevelsToClear;
        textY += lineGap;
        Bitmap.drawString(batch, levelsText, textX, textY, 0.7F);
        String ignoreSubLevelText = "NSMP ignoreSubLevel: " + ignoreSubLevelsForClear;
        textY += lineGap;
        Bitmap.drawString(batch, ignoreSubLevelText, textX, textY, 0.7F);
        String durationText = "NSMP Next Sess Duration: " + DurationFormat.formatMinutesSeconds((int) ((nsmpSessionExpireTime - PlatformService2.getTimeMillis()) / 1000L));
        textY += lineGap;
        Bitmap.drawString(batch, durationText, textX, textY, 0.7F);
        String typeText = "NSMP type: " + (levelFailNsmpType ? "Level Fail" : "Save Me");
        textY += lineGap;
        Bitmap.drawString(batch, typeText, textX, textY, 0.7F);
      }
      
      // The period name is drawn one line past the last line without moving textY.
      if (freshDayActive) {
        Bitmap.drawString(batch, "FRESH_DAY_PERIOD_ON", textX, textY + lineGap, 0.7F);
      }
      else if (temporaryNsmpOn) {
        Bitmap.drawString(batch, "TEMPORARY_NSMP_ON", textX, textY + lineGap, 0.7F);
      }
      else if (restaurantNsmpOn) {
        Bitmap.drawString(batch, "RESTAURANT_NSMP_ON", textX, textY + lineGap, 0.72F);
      }
      
      if (ddaDebugButton != null) {
        ddaDebugButton.draw(batch);
      }
    }
  }

  /**
   * Shifts the loss history by one: the old latest becomes second, the old second becomes third,
   * and levelPlayedCount becomes latest. For example, {12, 10, 7} after a loss at play 15 becomes
   * {15, 12, 10}. Empty slots (-1) are not copied down.
   */
  public static void recordLatestLoss() {
    int latestLoss = Integer.parseInt(PreferencesStore.getString("DDA_LatestLoss", "-1"));
    int prevLoss = Integer.parseInt(PreferencesStore.getString("DDA_2ndLastLoss", "-1"));
    
    PreferencesStore.putString("DDA_LatestLoss", levelPlayedCount + "");
    if (latestLoss != -1) {
      PreferencesStore.putString("DDA_2ndLastLoss", latestLoss + "");
    }
    if (prevLoss != -1) {
      PreferencesStore.putString("DDA_3rdLastLoss", prevLoss + "");
    }
    
  }

  /**
   * A stove upgrade cuts the streak unless a period is protecting it.
   */
  public static void onStoveUpgrade() {
    if (isNsmpActive()) {
      return;
    }

    reduceWinStreak("stoveUpgrade");
  }
  
  /**
   * Counts the first loss of this level toward the same-level streak, then checks whether that
   * starts a period.
   */
  public static void onSameLevelLoss() {
    if(!sameLevelLossCounted) {
      int sameLevelLoseStreak = incrementSameLevelLoss();
      checkLevelStreak(sameLevelLoseStreak);
    }
  }
  
  /**
   * Repeated check that the remaining orders can still meet the main objective. When the projected
   * total falls short, it passes the shortfall to distributeLevelBudget, which also starts the
   * timer that pauses further checks.
   */
  public static void balanceLevelRewards() {
    if (GameSettings.ddaBalanceDisabled) {
      return;
    }
    
    if(ddaOn) {
      ddaDebugButton.text = "DDA ON";
    }
    else {
      ddaDebugButton.text = "DDA OFF";
    }
    // Skipped when DDA is off unless ddaActive is set, and always skipped in the post save-me
    // state.
    if ((!ddaActive && !ddaOn)) {
      return;
    }
    if ((ddaState == DDA_POST_SAVE_ME)) {
      return;
    }
    
    // When tickOnce reports true the delay timer is stopped; the check goes on only once the timer
    // is no longer running.
    if(ddaDelayTimer.tickOnce()) {
      ddaDelayTimer.stopTimer();
    }
    
    if(ddaDelayTimer.isRunning()) {
      return;
    }
    
    // Each element of orderStages is a row of FoodOrder objects for one stage, matched by index
    // with randomStageCounts.
    ObjectArrayList stageFoods = FoodOrder.orderStages;
    float timerValue;
    int timePercentLeft;
    // Timed levels rebalance only when the time left crosses the next checkpoint. For example, 90
    // of 120 left is 75%, which at stage 1 is below 80, so the stage moves to 2 and the check goes
    // on; in any other case it returns.
    if(hasLevelCap) {
      levelCap = LevelSession.getTimerRemaining();
      timerValue = LevelSession.getTimerValue();
      timePercentLeft = (int) ((levelCap*100) / timerValue);
      if(objectiveStage == 1 && timePercentLeft < timeObjectiveCheck1) {
        objectiveStage = 2;
      }
      else  if(objectiveStage == 2 && timePercentLeft < timeObjectiveCheck2) {
        objectiveStage = 3;
      }
      else  if(objectiveStage == 3 && timePercentLeft < timeObjectiveCheck3) {
        objectiveStage = 4;
      }
      else  if(objectiveStage == 4 && timePercentLeft < timeObjectiveCheck4) {
        objectiveStage = 5;
      }
      else {
        return;
      }
    }
    
    // Projections from the pending orders: levelCoinRevenue sums their rewards, requiredRevenue
    // counts them, and mediumRevenue adds the stage count of each stage that has a visible order.
    int levelCoinRevenue  = 0;
    int mediumRevenue  = 0;
    int loseRevenue  = 0;
    int requiredRevenue = 0;
    
    levelIncrement = avgTimeTakenForEachFood;
    cumulativeLevelCounter = 0;
    
    for(int i=0; i<stageFoods.size(); i++) {
      
      ObjectArrayList rowFoodOrders = (ObjectArrayList) stageFoods.get(i);
      boolean isFirstFood = true;
      
      for(int j = 0; j < rowFoodOrders.size(); j++) {
        FoodOrder order = (FoodOrder) rowFoodOrders.get(j);
        if(order.invalidated || order.hidden) {
          continue;
        }
        
        // With a cap, each counted order adds levelIncrement. With cap 12 and increment 5, orders
        // are counted at 0, 5 and 10; at 15 the cap is exceeded, and because the counter is not
        // reset per row, every later row stops at its first order too.
        if(hasLevelCap && (cumulativeLevelCounter) > levelCap) {
          break;
        }
        else if(hasLevelCap) {
          cumulativeLevelCounter += levelIncrement;
        }
     
        levelCoinRevenue += order.getReward();
        
        requiredRevenue ++;
        if(isFirstFood) {
          mediumRevenue += (Integer) FoodOrder.randomStageCounts.get(i);
          isFirstFood = false;
        }
        
      }
    }
    
    int customerCoins = 0;
    int customerFoods = 0;
    
    // Visible customers add what they already hold: coins earned, foods ordered and likes.
    ObjectArrayList customers = CustomerOrderBubble.activeCustomers;
    
    if(customers != null) {
      for(int i=0; i<customers.size(); i++) {
        CustomerOrderBubble customer = (CustomerOrderBubble) customers.get(i);
  
        if(customer != null && customer.isVisible()) {
          customerCoins += customer.coinsEarned;
          customerFoods += customer.foods.size();
          loseRevenue += customer.getLikeCount();
        }
      }
    }
    
    int totalCoinsEarned = levelCoinRevenue + customerCoins;
    
    // Double profit doubles the projected coins, so the shortfall must be larger before help is
    // given.
    if (PlayerSettings.isBoosterUsed("doubleProfit")) {
      totalCoinsEarned *= 2;
    }
    
    LevelObjective mainObjective = LevelManager.getCurrentLevel().findPrimaryGoal(LevelManager.getCurrentStars());
    
    // earn coins objective
    if(mainObjective.type == 1) {
      int objectiveTarget = mainObjective.amount;
      
      // Percent targets scale with attempts and fixed targets with the global multiplier; both
      // then scale by the time scale.
      if(mainObjective.isPercent) {
        objectiveTarget = (int) (LevelSession.getAttempts()*objectiveTarget/100F);
      }
      else {
        objectiveTarget = (int) (((float)objectiveTarget*GameSettings.getGlobalObjectivesMultiplier()));
      }
      
      objectiveTarget = (int) (objectiveTarget*LevelSession.getTimeScale());      
      int targetChange = objectiveTarget-LevelSession.getScore();
      
      // For example, a target of 500 and a score of 200 leave 300. With 250 projected that is
      // short; with 50 held by customers the budget is 250, plus 20 when DDA is on.
      if(targetChange > totalCoinsEarned) {
        int objectiveChange = targetChange - customerCoins;
       
        if(ddaOn) {
          objectiveChange += 20;
        }
        else {
          // With DDA off the budget shrinks by the coin slack, and a shortfall exactly equal to
          // projected coins plus the slack returns without changes.
          objectiveChange -= coinRewardBuffer;
          if(targetChange == (totalCoinsEarned+coinRewardBuffer)) {
            return;
          }
        }
        
        if(objectiveChange <= 0) {
          return;
        }
        
        distributeLevelBudget(mainObjective.type, stageFoods, objectiveChange);
      }
    }
    
    // likes objective
    if(mainObjective.type == 2) {
      
      int objectiveTarget = mainObjective.amount;
      
      objectiveTarget = (int) (((float)objectiveTarget*GameSettings.getGlobalObjectivesMultiplier()));
      
      // Likes compare the shortfall with the stage counts still ahead and subtract likes customers
      // already hold. With DDA off the budget drops by 1, and a shortfall of exactly one more than
      // the stage counts returns.
      int targetChange = objectiveTarget-LevelSession.getBonusScore();
      
      if(targetChange > mediumRevenue) {
        int objectiveChange = targetChange - loseRevenue;
       
        if(!ddaOn) {
          objectiveChange -= 1;
          if(targetChange == (mediumRevenue+1)) {
            return;
          }
        }
        
        if(objectiveChange <= 0) {
          return;
        }
        
        distributeLevelBudget(mainObjective.type, stageFoods, objectiveChange);
      }
    }
    
    // serve dishes objective
    if(mainObjective.type == 3) {
      int objectiveTarget = mainObjective.amount;
      
      objectiveTarget = (int) (((float)objectiveTarget*GameSettings.getGlobalObjectivesMultiplier()));
      
      // Dishes compare the shortfall with the number of pending orders and subtract foods
      // customers already hold.
      int targetChange = objectiveTarget-LevelSession.getRoundCount();
      
      if(targetChange > requiredRevenue) {
        int objectiveChange = targetChange - customerFoods;
       
        if(!ddaOn) {
          objectiveChange -= 1;
          if(targetChange == (requiredRevenue+1)) {
            return;
          }
        }
        
        if(objectiveChange <= 0) {
          return;
        }
        
        distributeLevelBudget(mainObjective.type, stageFoods, objectiveChange);
      }
    }
  }

  /**
   * Moves the state one step easier (1 to 2, 2 to 3) with new modifiers and restarts the delay. It
   * records one loss per level while plain DDA runs, then spends the budget according to the
   * objective type.
   */
  public static void distributeLevelBudget(int objectiveType, ObjectArrayList stageOrders, int budget) {
    if (ddaState == DDA_NO_CHANGE) {
      ddaState = DDA_MEDIUM;
      applyModifiers(ddaState, objectiveType);
      levelUpgraded = true;
      ddaDelayTimer.start();              
      updateLowestDda(ddaState);
    } else if (ddaState == DDA_MEDIUM) {
      ddaState = DDA_EASY;
      applyModifiers(ddaState, objectiveType);
      levelUpgraded = true;
      ddaDelayTimer.start();   
      updateLowestDda(ddaState);
    }
    else {
      ddaDelayTimer.start();              
    }
    
    // Only plain DDA records a loss; any period, or a loss already recorded this level, skips it.
    if(ddaOn && !noSaveMePeriodOn && !freshDayActive && !lossRecorded && !temporaryNsmpOn && !restaurantNsmpOn) {
      lossRecorded = true;
      recordLatestLoss();
    }

    int remainingForEachFood;
    int remainder;
    int newCount;
    int randomIndex;
    
    cumulativeLevelCounter = 0;
    
    // earn coins objective: spread the budget over the food rewards
    if (objectiveType == 1) {
      ObjectArrayList foodToEdit = new ObjectArrayList();
      for (int i = 0; i < stageOrders.size(); i++) {
        ObjectArrayList rowFoodOrders = (ObjectArrayList) stageOrders.get(i);
        
        for(int j = 0; j < rowFoodOrders.size(); j++) {
          
          // Here time is added before hidden and invalid orders are skipped, so those orders also
          // use up the cap.
          if(hasLevelCap && (cumulativeLevelCounter) > levelCap) {
            break;
          }
          else if(hasLevelCap) {
            cumulativeLevelCounter += levelIncrement;
          }
          
          FoodOrder foodOrder = (FoodOrder) rowFoodOrders.get(j);
          if(foodOrder.hidden) {
            continue;
          }
          if(foodOrder.invalidated) {
            continue;
          }
          foodToEdit.add(foodOrder);
        }
      }

      // Splits the budget evenly with the remainder on the first food, then clamps each reward to
      // 0..maxRewardCoinsPerFood, replacing the old reward. For example, 50 over 4 foods gives 14,
      // 12, 12, 12 with a cap of 20.
      if (foodToEdit.size() > 0) {
        remainingForEachFood = budget / foodToEdit.size();
        remainder = budget % foodToEdit.size();
        for (int j = 0; j < foodToEdit.size(); j++) {
          int coins = remainingForEachFood;
          if (j == 0) {
            coins += remainder;
          }
          coins = (int) GameUtils.clamp(0, maxRewardCoinsPerFood, coins);
          
          FoodOrder foodOrder = (FoodOrder) foodToEdit.get(j);
          foodOrder.reward = coins;
        }
      }
    }
    // serve dishes objective: rebuild the stages with more foods
    else if (objectiveType == 3) {

      // Collects the indexes of non-empty stages whose first order is not removed, applying the
      // same time cap once per stage.
      ObjectArrayList foodToEdit = new ObjectArrayList();

      for (int i = 0; i < stageOrders.size(); i++) {

        ObjectArrayList rowFoodOrders = (ObjectArrayList) stageOrders.get(i);
        if(rowFoodOrders.size() > 0) {
          
          if(hasLevelCap && (cumulativeLevelCounter) > levelCap) {
            continue;
          }
          else if(hasLevelCap) {
            cumulativeLevelCounter += levelIncrement;
          }
          
          FoodOrder f = (FoodOrder) rowFoodOrders.get(0);
          if (f.removed) {
            continue;
          }
          
          foodToEdit.add(i);
        }
      }

      // Each chosen stage is cleared and refilled with a new batch of the size distributeSubLevels
      // gives it.
      int[] newFoodCount = distributeSubLevels(foodToEdit.size(), budget);
      
      for(int i=0; i< foodToEdit.size(); i++) {
        
        Integer stage = (Integer) foodToEdit.get(i);
        newCount = newFoodCount[i];
        ObjectArrayList rowFoodOrders = (ObjectArrayList) stageOrders.get(stage);
        rowFoodOrders.clear();
        
        ObjectArrayList randomFoods = FoodOrder.buildFoodBatch(newCount, stage);

        for (int j = 0; j < randomFoods.size(); j++) {
          rowFoodOrders.add((FoodOrder) randomFoods.get(j));
        }
      }
    }
    // likes objective: rebuild the stages and raise the stage counts
    else if (objectiveType == 2) {

      ObjectArrayList foodToEdit = new ObjectArrayList();

      for (int i = 0; i < stageOrders.size(); i++) {

        ObjectArrayList rowFoodOrders = (ObjectArrayList) stageOrders.get(i);
        if(rowFoodOrders.size() > 0) {
          
          if(hasLevelCap && (cumulativeLevelCounter) > levelCap) {
            continue;
          }
          else if(hasLevelCap) {
            cumulativeLevelCounter += levelIncrement;
          }
          
          FoodOrder f = (FoodOrder) rowFoodOrders.get(0);
          if (f.removed) {
            continue;
          }
          
          foodToEdit.add(i);
        }
      }

      for(int i=0; i< foodToEdit.size(); i++) {
        
        Integer stage = (Integer) foodToEdit.get(i);
        ObjectArrayList rowFoodOrders = (ObjectArrayList) stageOrders.get(stage);
        rowFoodOrders.clear();
        
        // Batch size for each stage: 1 on bonus levels or when the roll is within
        // easyChanceThreshold, 3 when within mediumChanceThreshold, otherwise randomIntRange(1,
        // 3).
        int randomChance = PlatformService2.randomIntRange(1, 101);
        
        ObjectArrayList randomFoods;
        
        if(LevelManager.isBonusLevel()) {
          randomFoods = FoodOrder.buildFoodBatch(1, stage);
        }
        else if(randomChance <= easyChanceThreshold) {
          randomFoods = FoodOrder.buildFoodBatch(1, stage);
        }
        else if(randomChance <= mediumChanceThreshold) {
          randomFoods = FoodOrder.buildFoodBatch(3, stage);
        }
        else {
          randomFoods = FoodOrder.buildFoodBatch(PlatformService2.randomIntRange(1, 3), stage);
        }

        for (int j = 0; j < randomFoods.size(); j++) {
          rowFoodOrders.add((FoodOrder) randomFoods.get(j));
        }
      }

      if(foodToEdit.size() != 0) {
        
        // A single stage gets a count of the budget, capped at 3.
        if(foodToEdit.size() == 1) {
          Integer stage = (Integer) foodToEdit.get(0);
          FoodOrder.randomStageCounts.removeAt(stage);
          int newStageCount = budget > 3 ? 3 : budget;
          FoodOrder.randomStageCounts.insert(stage, newStageCount);
        }
        else {
          
          // When the even share is 3 or more, the budget is capped at 3 per stage; for example, 10
          // over 3 stages is 3 remainder 1, so it becomes 9.
          int newStageCount = budget % foodToEdit.size();
          int oldBudget = budget / foodToEdit.size();
          
          if((oldBudget != 3 || newStageCount != 0) && oldBudget >= 3) {
            budget = 3 * foodToEdit.size();
          }
          
          ObjectArrayList foodStageToEdit = new ObjectArrayList();
          
          for (int i = 0; i < foodToEdit.size(); i++) {
           Integer stage = (Integer) foodToEdit.get(i);
           foodStageToEdit.add(stage);
          }
          
          // The counts already present are subtracted, and the rest is added one at a time to
          // random stages, dropping each stage that reaches 3. For example, 9 with counts {1, 2,
          // 1} leaves 5 to add, ending with all three at 3.
          for(int i=0; i<foodStageToEdit.size(); i++) {
            Integer stage = (Integer) foodStageToEdit.get(i);
            int currentCountInStage = (Integer) FoodOrder.randomStageCounts.get(stage);
            budget -= currentCountInStage;
          }
          
          while(budget > 0) {
            
            randomIndex = PlatformService2.randomIntBelow(foodStageToEdit.size());
            Integer stage = (Integer) foodStageToEdit.get(randomIndex);
            Integer currentCountInStage = (Integer) FoodOrder.randomStageCounts.get(stage);
            
            if(currentCountInStage == 3) {
              foodStageToEdit.removeAt(randomIndex);
              continue;
            }
            
            currentCountInStage++;
            budget--;
            FoodOrder.randomStageCounts.removeAt(stage);
            FoodOrder.randomStageCounts.insert(stage, currentCountInStage);
          }
        }
      }
    }
         
  }

  /**
   * Gives every stage 1, then adds the rest one at a time to random stages below 3, after capping
   * the total at 3 per stage. For example, 3 stages with 7 give each 1 and spread 4 more, such as
   * {3, 2, 2}. A total below the stage count still gives all ones.
   */
  public static int[] distributeSubLevels(int stages, int totalSubLevels) {
    if (totalSubLevels > stages * 3) {
      totalSubLevels = stages * 3;
    }
    int[] subLevels = new int[stages];
    int remainingSubLevels = totalSubLevels;
    for (int i = 0; i < stages; i++) {
      subLevels[i] = 1;
      remainingSubLevels--;
    }
    if (remainingSubLevels <= 0) {
      return subLevels;
    }
    
    ObjectArrayList stageArray = new ObjectArrayList();
    for (int i = 0; i < stages; i++) {
      stageArray.add(i);
    }

    while (remainingSubLevels > 0) {
      int randomIndex = PlatformService2.randomIntBelow(stageArray.size());
      Integer randomStage = (Integer) stageArray.get(randomIndex);
      int currentSubLevelCount = subLevels[randomStage];
      if (currentSubLevelCount == 3) {
        stageArray.removeAt(randomIndex);
      } else {
        currentSubLevelCount++;
        remainingSubLevels--;
        subLevels[randomStage] = currentSubLevelCount;
      }
    }

    return subLevels;
  }

  /**
   * True when the day of the month differs from the one stored in dda_freshDay, so stored 14 and
   * today 15 gives true. A freshDayWinsAllowed of 0 turns it off.
   */
  public static boolean isFreshDayAvailable() {
    
    if(freshDayWinsAllowed == 0) {
      return false;
    }
    
    int lastPlayedDay = Integer.parseInt(PreferencesStore.getString("dda_freshDay", "0"));
    int currentDay = GameSettings.getDayOfMonth();

    if (currentDay != lastPlayedDay) {
      return true;
    }

    return false;
  }
  
  public static void clearBlockedLevels() {
    if(!isDebugDdaEnabled() || !(GameManager.currentCanvas instanceof GameplayView) || GameHud.objectivePanels == null) {
      return;
    }
    // Hides each objective panel that reports itself locked.
    for(int i=0; i<GameHud.objectivePanels.size(); i++) {
      ObjectivePanel panel = (ObjectivePanel) GameHud.objectivePanels.get(i);
      boolean isLevelBlocked = panel.checkLocked();
      if(isLevelBlocked) {
        panel.hidden = true;
      }
    }
  }
  
  /**
   * Raises the stored same-level loss count at most once per level, guarded by
   * sameLevelLossCounted, and returns the count either way.
   */
  public static int incrementSameLevelLoss() {
    int sameLevelLoseStreak = Integer.parseInt(PreferencesStore.getString("dda_sameLevelLoseStreak", "0"));
    if(!sameLevelLossCounted) {
      sameLevelLoseStreak++;
      PreferencesStore.putString("dda_sameLevelLoseStreak", sameLevelLoseStreak+"");
      sameLevelLossCounted = true;
    }
    return sameLevelLoseStreak;
  }

  public static boolean isDebugDdaEnabled() {
    return false;
  }
  
  /**
   * Returns the multiplier of the first range that contains the level, or 1 when none does or no
   * ranges are loaded. For example, ranges 1-10 at 1.5 and 11-20 at 1 give 1.5 for level 7.
   */
  public static float getStreakMultiplier(int levelNo) {
    
    if(streakMultiplierRanges == null) {
      return 1F;
    }
    
    for(int i=0; i<streakMultiplierRanges.size(); i++) {
      StreakMultiplierRange range = (StreakMultiplierRange) streakMultiplierRanges.get(i);
      if(levelNo >= range.rangeMin && levelNo <= range.rangeMax) {
        return range.multiplier;
      }
    }
    
    return 1F;
  }
  
  public static void loadStreakRanges(JsonValue jsonValue) {
    streakMultiplierRanges = new ObjectArrayList();
    int size = jsonValue.size;
    for(int i=0; i<size; i++) {
      JsonValue json = jsonValue.get(i);
      StreakMultiplierRange streakMultiplierRange = new StreakMultiplierRange(json);
      streakMultiplierRanges.add(streakMultiplierRange);
    }
  }
  
  /**
   * One winStreakIncreaseRate entry: a name such as "11-20", or a single level such as "5" where
   * min equals max, with a float value.
   */
  public static class StreakMultiplierRange {
    public int rangeMin;
    public int rangeMax;
    public float multiplier;

    public StreakMultiplierRange(JsonValue json) {
      String range = json.name;
      if (range.contains("-")) {
        String[] rangeSet = range.split("-");
        rangeMin = Integer.parseInt(rangeSet[0]);
        rangeMax = Integer.parseInt(rangeSet[1]);
      }
      else {
        rangeMin = rangeMax = Integer.parseInt(range);
      }
      multiplier = Float.parseFloat(json.asString());
    }
    
  }

  /**
   * Switches to the post booster state for the rest of the level, unless that is turned off or the
   * level is already in post save-me, which takes priority.
   */
  public static void onBoosterUse() {
    
    if(!onBoosterUseDdaEnabled) {
      return;
    }
    
    if(ddaState == DDA_POST_SAVE_ME) {
      return;
    }
    postBoosterUseActive = true;
    ddaOn = false;
    ddaState = DDA_NO_CHANGE_POST_BOOSTER_USE;
    LevelObjective mainObjective = LevelManager.getCurrentLevel().findPrimaryGoal(LevelManager.getCurrentStars());
    applyModifiers(ddaState, mainObjective.type);
  }

  /**
   * Steps the stored state toward easier: 1 becomes 2, 2 becomes 3, and any value other than 3
   * becomes 0. At 3 it returns before clearing the loss slots, so the history is kept.
   */
  public static void resetLossCounters() {
    int ddaPermanent = Integer.parseInt(PreferencesStore.getString("DDA_Permanent", "1"));
    if (ddaPermanent == 1) {
      ddaPermanent = 2;
    } else if (ddaPermanent == 2) {
      ddaPermanent = 3;
    } else if (ddaPermanent == 3) {
      return;
    } else {
      ddaPermanent = 0;
    }
    PreferencesStore.putString("DDA_Permanent", (ddaPermanent + ""));

    PreferencesStore.putString("DDA_LatestLoss", "-1");
    PreferencesStore.putString("DDA_2ndLastLoss", "-1");
    PreferencesStore.putString("DDA_3rdLastLoss", "-1");
  }

  /**
   * True when any of the four no-save-me style periods is on; updateWinStreak, onStoveUpgrade and
   * updateStreakTrigger then do nothing.
   */
  public static boolean isNsmpActive() {
    return noSaveMePeriodOn || freshDayActive || temporaryNsmpOn || restaurantNsmpOn;
  }
  
  /**
   * The debug button toggles ddaOn and stores it as DDA_ON, which initDda reads on the next level.
   */
  public static void onDebugTouch(float fx, float fy) {
    if(GameSettings.hideDebugUi) {
      return;
    }
    if(ddaDebugButton != null && ddaDebugButton.containsPoint((int) fx, (int) fy)) {
      ddaOn  = !ddaOn;
      PreferencesStore.putString("DDA_ON",ddaOn+"");
      
      if(ddaOn) {
        ddaDebugButton.text = "DDA ON";
      }
      else {
        ddaDebugButton.text = "DDA OFF";        
      }
    }
  }  
  
  /**
   * Higher codes are easier, so the stored value only rises; stored 2 and new 3 stores 3.
   */
  public static void updateLowestDda(int newDdaState) {
    if(newDdaState > lowestDda) {
      lowestDda = newDdaState; 
      PreferencesStore.putString("lowestDDA", newDdaState+"");
    }
  }
  
  /**
   * Sets a relaxed streak cap of the current streak plus maxStreakRelaxChangeBy, at least
   * relaxMinStreak, with an expiry time and the current win count. For example, streak 4.2 plus 1
   * stores 5.2, which getMaxStreakValue later reads as 5.
   */
  public static void saveRelaxedStreak() {
    
    if(ddaState == DDA_TEMP_STREAK) {
      return;
    }
    
    float ddaRelaxedMaxStreak = playerWinStreak + maxStreakRelaxChangeBy;
    if(ddaRelaxedMaxStreak < relaxMinStreak) {
      ddaRelaxedMaxStreak = relaxMinStreak;
    }
    PreferencesStore.putString("ddaRelaxedMaxStreak", ddaRelaxedMaxStreak + "");
    PreferencesStore.putString("ddaRelaxedMaxStreakTargetTime", (PlatformService2.getTimeMillis() + maxStreakRelaxTime) + "");
    PreferencesStore.putString("ddaRelaxedMaxStreak_noOfWinsAtStart", (PlayerSettings.getWins())+"");
  }
  
  /**
   * -1 marks that no relaxed cap is set.
   */
  public static void clearRelaxedStreakValue() {
    PreferencesStore.putString("ddaRelaxedMaxStreak", "-1");
  }
  
  /**
   * Returns the relaxed cap while it is set, not expired, and fewer than maxStreakRelaxWinsToReset
   * wins have passed since it began; otherwise it clears the cap where needed and returns
   * maxStreak. For example, a cap started at 50 wins with 3 to reset is cleared at 53.
   */
  public static float getMaxStreakValue() {
    
    int relaxedStreak = (int) Float.parseFloat(PreferencesStore.getString("ddaRelaxedMaxStreak", "-1"));
    if(relaxedStreak == -1) {
      return maxStreak;
    }
    
    long relaxedStreakExpire = Long.parseLong(PreferencesStore.getString("ddaRelaxedMaxStreakTargetTime", "-1"));
    
    if(relaxedStreakExpire == -1) {
      return maxStreak;
    }
    
    if(PlatformService2.getTimeMillis() > relaxedStreakExpire) {
      clearRelaxedStreakValue();
      return maxStreak;
    }
    
    int relaxedStreakNoOfwinsAtStart = Integer.parseInt(PreferencesStore.getString("ddaRelaxedMaxStreak_noOfWinsAtStart", "5"));
    
    if(PlayerSettings.getWins() - relaxedStreakNoOfwinsAtStart >= maxStreakRelaxWinsToReset) {
      clearRelaxedStreakValue();
      return maxStreak;
    }
    
    return relaxedStreak;    
  }
  
  /**
   * Cuts the streak by the amount for the reason (1 for an unknown reason), not below the floor
   * from getStreakFloor, then truncates to one decimal and stores it. For example, 3.4 minus 1.5
   * is 1.9, raised to a floor of 2.
   */
  public static void reduceWinStreak(String reasonForDecrease) {
    
    float amount = 1F;
    
    switch (reasonForDecrease) {
    case "freshDay":
      amount = freshDayStreakDecrease;
      break;
    case "stoveUpgrade":
      amount = stoveUpgradeStreakDecrease;
      break;
    case "saveMe":
      amount = saveMeStreakDecrease;
      break;
    case "levelFail":
      amount = levelFailStreakDecrease;
      break;
    default:
      break;
    }
    
    float minStreak = getStreakFloor();
    
    playerWinStreak -= amount;
    if(playerWinStreak < minStreak) {
      playerWinStreak = minStreak;
    }
    
    playerWinStreak = (int)(playerWinStreak * 10F) / 10F;
    if(playerWinStreak < 0) { 
      playerWinStreak = 0;
    }
    PreferencesStore.putString("playerWinStreak",playerWinStreak+"");
  }

  /**
   * Picks the floor from the best streak ever reached, truncated: a best of 5.5 reads as 5, which
   * a "4-7" range maps to its value. No matching range gives 0.
   */
  public static float getStreakFloor() {
    int maxStreak = (int) Float.parseFloat(PreferencesStore.getString("playerWinStreak_max", "0"));
    
    CursorIterator iterator = minStreakValues.keys();
    while (iterator.hasNext()) {
      String key = (String) iterator.next();
      float streak = (Float) minStreakValues.get(key);
      String[] rangeArray = key.split("-");
      float min = Integer.parseInt(rangeArray[0]);
      float max = Integer.parseInt(rangeArray[1]);
      
      if(maxStreak >= min && maxStreak <= max) {
        return streak;
      }
    }
    return 0;
  }

  /**
   * Returns the levels range for the first gem range, in the map's key order, that contains the
   * balance, or {3, 4} when none does.
   */
  public static Integer[] findModifierSet(int pcBalance, PropertyMap gemMap) {
    
    CursorIterator iterator = gemMap.keys();
    while (iterator.hasNext()) {
      int[] gemArray = (int[]) iterator.next();
      
      int min = gemArray[0];
      int max = gemArray[1];
      
      if(pcBalance >= min && pcBalance <= max) {
        return (Integer[]) gemMap.get(gemArray);
      }
    }
    return new Integer[] {3,4};
  }

  /**
   * Builds the state name shown in the overlay, prefixed with the active period. For example,
   * state 2 during fresh day gives FRESH_DAY_MEDIUM, and state 7 with streak 6.8 and a max level
   * of 5 gives DDA_STREAK_5.
   */
  public static String buildDdaLabel(int localDdaState) {
    String ddaText = "";

    if(DebugManager.topLevelDebug) {
      ddaText = "???";
    }

    if ((localDdaState == DDA_NO_CHANGE)) {
      ddaText = "NO_CHANGE";
    } else if ((localDdaState == DDA_MEDIUM)) {
      ddaText = "MEDIUM";
    } else if ((localDdaState == DDA_EASY)) {
      ddaText = "EASY";
    } else if ((localDdaState == DDA_NO_CHANGE_POST_BOOSTER_USE)) {
      ddaText = "AFTER_BOOSTER_USE";
    } else if (localDdaState == DDA_POST_SAVE_ME) {
      ddaText = "POST_SAVE_ME";
    } 
    else if(localDdaState == DDA_STREAK_MAX_LEVEL) {
      int streak = (int)DdaManager.playerWinStreak;
      if(streak > maxWinStreakLevel) {
        streak = maxWinStreakLevel;
      }
      ddaText = "DDA_STREAK_" + (streak);
    }
    else if(localDdaState == DDA_TEMP_STREAK) {
      ddaText = "DDA_TEMP_STREAK_" + ((int)DdaManager.playerWinStreak);
    }

    if (noSaveMePeriodOn) {
      ddaText = "NSMP_" + ddaText;
    } else if (freshDayActive) {
      ddaText = "FRESH_DAY_" + ddaText;
    } 
    else if (temporaryNsmpOn) {
      ddaText = "TEMPORARY_NSMP_" + ddaText;
    } 
    else if (restaurantNsmpOn) {
      ddaText = "RESTAURANT_NSMP_" + ddaText;
    } 
    return ddaText;
  }

  /**
   * Resets every shared multiplier to neutral and the refill percent to the restaurant's value.
   * Then, if a streak, save-me, booster or DDA flag is active, it copies the modifier set chosen
   * by objective type and state.
   */
  public static void applyModifiers(int localDdaState, int objectiveType) {

    String difficulty = buildDdaLabel(localDdaState);
    
    customerWaitMultiplier = limitedCustomerWaitMultiplier = intervalBetweenCustomersMultiplier = 1;
    noOfLimitedCustomers = 0;
    easyChanceThreshold = mediumChanceThreshold = hardChanceThreshold = -1;
    maxStageFoodProbability = -1;
    customerCountMultiplier = 1F;
    timeIncreaseMultiplier = 1F;
    burnTimerMultiplier = 1F;
    cookFoodMultiplier = 1F;
    foodRewardCoinsMultiplier = 1F;
    custWaitRefillPercent = 100f;
    playerSpeedMultiplier = 1F;

    LevelInfo currentLevel = LevelManager.getCurrentLevel();
    
    if(currentLevel != null) {
      int currentLevelNo = currentLevel.getIndex()+1;
      RestaurantConfig currentMetaRestaurant = RestaurantManager.findRestaurantForLevel(currentLevelNo);
      DdaManager.custWaitRefillPercent = currentMetaRestaurant.getCustWaitRefillPercent(currentLevelNo);
    }

    // With no activation flag the neutral values stay, whatever the state.
    if (!streakTriggered && !saveMeActive && !postBoosterUseActive && !ddaOn) {
      return;
    }

    DdaModifiers modifier = null;
    
    // earn coins objective
    if(objectiveType == 1) {
      // State 1 uses a noChange set only during a period; otherwise no modifier applies.
      if ((localDdaState == DDA_NO_CHANGE)) {
        if (isNsmpActive()) {
          modifier = noChangeStreak;
        }
      } else if ((localDdaState == DDA_MEDIUM)) {
        modifier = mediumStreak;
      } else if ((localDdaState == DDA_EASY)) {
        modifier = easyStreak;
      } else if (localDdaState == DDA_POST_SAVE_ME) {
        modifier = postSaveMeEarnCoins;
      }
      else if(localDdaState == DDA_STREAK_MAX_LEVEL) {
        modifier = getModifierByStreak(playerWinStreak, "earnCoinsLevel");
      }
      else if(localDdaState == DDA_TEMP_STREAK) {
        modifier = getModifierByStreak(playerWinStreak, "earnCoinsLevel");
      }
      else if ((localDdaState == DDA_NO_CHANGE_POST_BOOSTER_USE)) {
        modifier = onBoosterUseEarnCoins;
      } 
    }
    
    // serve dishes objective
    if(objectiveType == 3) {
      if ((localDdaState == DDA_NO_CHANGE)) {
        if (isNsmpActive()) {
          modifier = noChangeNsmp;
        }
      } else if ((localDdaState == DDA_MEDIUM)) {
        modifier = mediumNsmp;
      } else if ((localDdaState == DDA_EASY)) {
        modifier = easyNsmp;
      } else if (localDdaState == DDA_POST_SAVE_ME) {
        modifier = postSaveMeServeDishes;
      } 
      else if(localDdaState == DDA_STREAK_MAX_LEVEL) {
        modifier = getModifierByStreak(playerWinStreak, "serveDishesLevel");
      } 
      else if(localDdaState == DDA_TEMP_STREAK) {
        modifier = getModifierByStreak(playerWinStreak, "serveDishesLevel");
      } 
      else if ((localDdaState == DDA_NO_CHANGE_POST_BOOSTER_USE)) {
        modifier = onBoosterUseServeDishes;
      } 
    }
    
    // likes objective
    if(objectiveType == 2) {
      if ((localDdaState == DDA_NO_CHANGE)) {
        if (isNsmpActive()) {
          modifier = likesNoChange;
        }
      } else if ((localDdaState == DDA_MEDIUM)) {
        modifier = likesMedium;
      } else if ((localDdaState == DDA_EASY)) {
        modifier = likesEasy;
      } else if (localDdaState == DDA_POST_SAVE_ME) {
        modifier = postSaveMeLikes;
      } 
      else if(localDdaState == DDA_STREAK_MAX_LEVEL) {
        modifier = getModifierByStreak(playerWinStreak, "likesLevel");
      } 
      else if(localDdaState == DDA_TEMP_STREAK) {
        modifier = getModifierByStreak(playerWinStreak, "likesLevel");
      } 
      else if ((localDdaState == DDA_NO_CHANGE_POST_BOOSTER_USE)) {
        modifier = onBoosterUseLikes;
      } 
    }
    
    // mediumChanceThreshold takes the 3-food percentage and easyChanceThreshold the 1-food
    // percentage, matching the batch sizes the likes objective chooses.
    if (modifier != null) {
      customerWaitMultiplier = modifier.customerWaitMultiplier;
      limitedCustomerWaitMultiplier = modifier.limitedCustomerWaitMultiplier;
      intervalBetweenCustomersMultiplier = modifier.intervalBetweenCustomersMultiplier;
      noOfLimitedCustomers = modifier.noOfLimitedCustomers;
      mediumChanceThreshold = modifier.probabilityOf3Foods;
      easyChanceThreshold = modifier.probabilityOf1Food;
      hardChanceThreshold = modifier.probabilityOfSnacksAndDrinks;
      maxStageFoodProbability = modifier.probabilityOfMaxStageFoods;
      customerCountMultiplier = modifier.customerCountMultiplier;
      timeIncreaseMultiplier = modifier.timeIncreaseMultiplier;
     
      DdaManager.hideTertiaryObjective = modifier.hideTertiaryObjective;
      
      // Bonus levels keep their time unchanged during any period.
      if(LevelManager.isBonusLevel() && isNsmpActive()) {
        timeIncreaseMultiplier = 1;
      }
      
      DdaManager.playerSpeedMultiplier = modifier.playerSpeedMultiplier;
      DdaManager.burnTimerMultiplier = modifier.burnTimerMultiplier;
      DdaManager.cookFoodMultiplier = modifier.cookFoodMultiplier;
      DdaManager.foodRewardCoinsMultiplier = modifier.foodRewardCoinsMultiplier;
      
      // -1 means the set has no refill value, so the restaurant's value stays.
      if(modifier.custWaitRefillPercent != -1) {
        custWaitRefillPercent = modifier.custWaitRefillPercent;
      }
    }
    
  }  

  /**
   * Chooses a streak or post-booster state for the coming level; during any period all three
   * activation flags stay cleared.
   */
  public static void updateStreakTrigger() {
    
    int level = LevelManager.getLastUnlockedLevel();
    saveMeActive = false;
    postBoosterUseActive = false;
    streakTriggered = false;
    
    if(isNsmpActive()) {
      return;
    }

    // Boosters already used put the level in the post booster state before streaks are considered.
    if(PlayerSettings.usedBoosters.size() > 0 && onBoosterUseDdaEnabled) {
      postBoosterUseActive = true;
      ddaOn = false;
      ddaState = DDA_NO_CHANGE_POST_BOOSTER_USE;
      return;
    }
    
    ObjectArrayList keySet = getStreakDifficultyOrder();
    
    // Walks streak numbers from the highest difficulty level down. The first that equals the
    // truncated streak wins, and the entry for maxWinStreakLevel also matches any larger streak,
    // such as 7.3 with a max of 5. An empty table, or a level outside the streak range, leaves the
    // state as it was.
    for(int i=0; i< keySet.size(); i++) {
      
      String streakString = (String) keySet.get(i);
      
      if(level < levelToStartStreakCount || level >= levelToEndStreakCount) {
        return;
      }
      
      int steakNo = Integer.parseInt(streakString);
      int playerStreak = (int)DdaManager.playerWinStreak;
      
      if(playerStreak == steakNo ) {
        streakTriggered = true;
        ddaOn = false;
        ddaState = DDA_STREAK_MAX_LEVEL;
        return;
      }
      else if(steakNo == maxWinStreakLevel) {
        if(playerStreak > maxWinStreakLevel) {
          streakTriggered = true;
          ddaOn = false;
          ddaState = DDA_STREAK_MAX_LEVEL;
          return;
        }
      }
    }
      
  }
  
  // streak values ordered by their difficulty level
  public static ObjectArrayList getStreakDifficultyOrder() {
    
    // Maps each difficulty level to its streak number as a string, so two streaks with the same
    // level leave one entry; the levels are then sorted descending. For example, streak-to-level
    // {0:1, 3:5, 5:3} gives "3", "5", "0".
    PropertyMap sortMap = new PropertyMap();
    CursorIterator iterator = streakDifficultyLevels.keys();
    while (iterator.hasNext()) {
      int streakNo = (int) iterator.next();
      int priority = (int) streakDifficultyLevels.get(streakNo);
      sortMap.put(priority, streakNo + "");
    }
    
    Array<Integer> priorityArray = new Array<Integer>();
    iterator = sortMap.keys();
    while (iterator.hasNext()) {
      int priority = (int) iterator.next();
      priorityArray.add(priority);
    }    
    priorityArray.sort();
    priorityArray.reverse();
    
    ObjectArrayList keySet = new ObjectArrayList();
    for (int i = 0; i < priorityArray.size; i++) {
     keySet.add((String)sortMap.get(priorityArray.get(i)));
    }
    return keySet;
  }

  /**
   * Enters the post save-me state, which balanceLevelRewards skips and onBoosterUse cannot
   * replace.
   */
  public static void startSaveMeDda() {
    saveMeActive = true;
    ddaOn = false;
    ddaState = DDA_POST_SAVE_ME;
    LevelObjective mainObjective = LevelManager.getCurrentLevel().findPrimaryGoal(LevelManager.getCurrentStars());
    applyModifiers(ddaState, mainObjective.type);
  }

  /**
   * Handles a failed level. During a period it restarts the period on the after-purchase settings.
   * Inside the streak range, a normal level cuts the streak once, and a low gem balance switches
   * to post save-me. Unless told to skip, it then starts a new period.
   */
  public static void onLevelFail(boolean skipNoSaveMePeriod) {

    if(noSaveMePeriodOn) {
      if(endRelaxOnNsmp) {
        clearRelaxedStreakValue();
      }
      startNoSaveMePeriod(false);
      clearBlockedLevels();
      return;
    }

    int level = LevelManager.getLastUnlockedLevel();
    if(level >= levelToStartStreakCount && level < levelToEndStreakCount) {
      // Non-normal levels skip the streak cut but can still enter post save-me.
      if(!LevelManager.isNormalLevel()) {
        if (Currency.getBalance(0) < postSaveMeGemsThreshold) {
          startSaveMeDda();
        }
      } else if (!levelFailSaveMeUsed) {
        levelFailSaveMeUsed = true;
        reduceWinStreak("saveMe");
        if(endRelaxOnNsmp) {
          clearRelaxedStreakValue();
        }
        if (Currency.getBalance(0) < postSaveMeGemsThreshold) {
          startSaveMeDda();
        }
      }
    }

    if (skipNoSaveMePeriod) {
      return;
    }

    // The save-me cut applies here only if none happened this level, and never on forced hard or
    // bonus levels.
    if(!levelFailSaveMeUsed && ddaState != DDA_TEMP_STREAK && !LevelManager.isBonusLevel()) {
      reduceWinStreak("saveMe");
    }
    startNoSaveMePeriod(false);

    // After a forced hard level fails, the next initDda will not force it again.
    if (ddaState == DDA_TEMP_STREAK) {
      PreferencesStore.putString("ignoreForceHardLevel", true+"");
    }

  }
  
  /**
   * Clamps the streak to maxWinStreakLevel and truncates it, so 3.7 reads the set for 3, then
   * returns that set's modifiers for the objective key.
   */
  public static DdaModifiers getModifierByStreak(float streak, String key) {
    int maxModifierSetValue = maxWinStreakLevel;
    if(streak > maxModifierSetValue) {
      streak = maxModifierSetValue;
    }
    
    PropertyMap map = (PropertyMap) streakModifierSets.get((int) streak);
    return (DdaModifiers) map.get(key);
  }

  public static float getLevelDecreaseRate() {

    if(LevelManager.getCurrentLevel() != null) {
      int currentLevelNo = LevelManager.getCurrentLevel().getIndex()+1;
      RestaurantConfig currentMetaRestaurant = RestaurantManager.findRestaurantForLevel(currentLevelNo);
      return currentMetaRestaurant.getDdaStreakDecrease(currentLevelNo);
    }

    return 1F;

  }
  
  public static float getStreakMultiplierForLevel() {
    if(LevelManager.getCurrentLevel() != null) {
      return getStreakMultiplier(LevelManager.getCurrentLevel().getIndex()+1);
    }
    return 1F;
  }

  /**
   * Modifier set parsed from one config object; absent keys give neutral values, or -1 for unset
   * percentages.
   */
  public static class DdaModifiers {
    public float customerWaitMultiplier;
    public float limitedCustomerWaitMultiplier;
    public float intervalBetweenCustomersMultiplier;
    public int noOfLimitedCustomers;
    public float customerCountMultiplier;
    public float timeIncreaseMultiplier;
    public boolean hideTertiaryObjective;

    public int probabilityOf1Food;
    public int probabilityOf3Foods;
    public int probabilityOfSnacksAndDrinks;
    public int probabilityOfMaxStageFoods;
    public float burnTimerMultiplier;
    public float cookFoodMultiplier;
    public float custWaitRefillPercent;
    public float playerSpeedMultiplier;
    public float foodRewardCoinsMultiplier;

    public DdaModifiers(JsonValue jsonValue) {
       // Wait, interval, burn and cook values are stored as reciprocals, so a config value of 2
       // becomes 0.5.
       customerWaitMultiplier = 1/jsonValue.getFloat("customerWaitMultiplier", 1F);
       limitedCustomerWaitMultiplier = 1/jsonValue.getFloat("limitedCustomerWaitMultiplier", 1F);
       intervalBetweenCustomersMultiplier = 1/jsonValue.getFloat("intervalBetween2CustomersMultiplier", 1F);
       noOfLimitedCustomers = jsonValue.getInt("noOfLimitedCustomers", 0);
       customerCountMultiplier = jsonValue.getFloat("customerCountMultiplier", 1F);
       timeIncreaseMultiplier = jsonValue.getFloat("timeIncreaseMultiplier", 1F);
       
       hideTertiaryObjective = jsonValue.getBoolean("hideTertiaryObjective", false);
       // Percent strings such as "35%" become 35; an absent key gives -1.
       probabilityOf1Food = (int) Float.parseFloat(jsonValue.getString("probabilityOf1Food", "-1").replace("%", ""));
       probabilityOf3Foods = (int) Float.parseFloat(jsonValue.getString("probabilityOf3Foods", "-1").replace("%", ""));
       probabilityOfSnacksAndDrinks = (int) Float.parseFloat(jsonValue.getString("probabilityOfSnacksAndDrinks", "-1").replace("%", ""));
       probabilityOfMaxStageFoods = (int) Float.parseFloat(jsonValue.getString("probabilityOfMaxStageFoods","-1").replace("%", ""));
       
       burnTimerMultiplier = 1F/jsonValue.getFloat("burnTimerMultiplier", 1F);
       cookFoodMultiplier = 1F/jsonValue.getFloat("cookFoodMultiplier", 1F);
       // A missing refill percent gives -1, which applyModifiers treats as keeping the
       // restaurant's value.
       custWaitRefillPercent = Float.parseFloat(jsonValue.getString("custWaitTimeRefillPercent", "-1%").replace("%", ""));
       playerSpeedMultiplier = jsonValue.getFloat("playerSpeedMultiplier", 1F);
       foodRewardCoinsMultiplier = jsonValue.getFloat("foodRewardCoinsMultiplier", 1F);
      
    }
    
  }
}
