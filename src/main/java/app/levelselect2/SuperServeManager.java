/*
 * Keeps the static state of the Super Serve streak: levels beaten toward a goal, whether the
 * feature is unlocked, and the reward and glow flags, each persisted as a string in
 * PreferencesStore. load must run first; it reads the config, decides the unlock, restores saved
 * progress and applies a reset queued earlier. onLevelCompleted advances the streak, while
 * resetProgress zeroes it and takes back one "superServe" booster.
 */
package app.levelselect2;

import app.collections.PreferencesStore;
import app.economy.PlayerSettings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;

public abstract class SuperServeManager{

    public static int completedLevels;
    public static int levelsToComplete;
    public static boolean resetStreakOnLoss;
    public static int cooldownTimer;
    public static boolean unlocked;
    public static boolean showReward;
    public static boolean showGlowVfx;
    // internal cheats
    public static boolean forceUnlocked=false;
    public static boolean forceGlowVfx = false;

    public static int getCompletedLevels(){
        return completedLevels;
    }
    public static int getCooldownTimer() {return cooldownTimer;}
    public static boolean isUnlocked(){
        return unlocked;
    }
    public static int getLevelsToComplete(){return levelsToComplete;}

    public static boolean isComplete() {
        // False whenever locked, even if the saved progress has reached the goal.
        return isUnlocked() && completedLevels >= levelsToComplete;
    }

    public static boolean isShowingReward() {return showReward;}

    /**
     * Counts one win, capped at the goal. With goal 3: at 2 the win sets showReward and makes 3;
     * at 3 showReward is left alone and the count stays 3. Any win also clears a queued reset.
     */
    public static void onLevelCompleted(){
        if(completedLevels<levelsToComplete){
            setShowReward(completedLevels+1 == levelsToComplete);
        }
        completedLevels+=1;
        if(completedLevels>=levelsToComplete){
            completedLevels = levelsToComplete;
        }
        PreferencesStore.putString("superServeCompletedLevels", "" + completedLevels);
        setShouldResetProgress(false);
    }

    /**
     * The remote config "superServe" is preferred. An exception, a null or an empty string falls
     * back to the bundled file, which nests the data under "superServe".
     */
    public static void load() {
        String remoteConfigString;
        try {
            remoteConfigString = GameSettings.getRemoteConfigString("superServe");
        } catch (Exception e) {
            e.printStackTrace();
            remoteConfigString = null;
        }
        if (GameSettings.remoteConfigFetchFailed || remoteConfigString == null || remoteConfigString.equals("")) {
            load(new JsonReader().parse(Gdx.files.internal("jsonFiles/superServe.json")).get("superServe"));
        } else {
            load(new JsonReader().parse(remoteConfigString));
        }
    }

    public static void load(JsonValue data){
        if(data==null){
            return;
        }
        String text = data.get("unlockLevel").asString();
        // Only the text before the first "-" is the level, e.g. "12-3" gives 12.
        int level = Integer.parseInt(text.split("-")[0]);
        // Unlocking needs a meta user plus either reaching that level or the force-unlock setting.
        if((LevelManager.getLastUnlockedLevel()>=level || GameSettings.forceFeatureUnlock) && GameSettings.isMetaUser){
            unlocked = true;
        }else{
            unlocked = false;
        }
        levelsToComplete = data.get("levelsToComplete").asInt();
        resetStreakOnLoss = data.get("resetStreakOnLoss").asBoolean();
        cooldownTimer = data.get("cooldownTimer").asInt();
        completedLevels = Integer.parseInt(PreferencesStore.getString("superServeCompletedLevels", "0"));
        showReward = Boolean.parseBoolean(PreferencesStore.getString("showSuperServeReward", "false"));
        showGlowVfx = Boolean.parseBoolean(PreferencesStore.getString("showSuperServeGlowVfx", "true"));
        if(forceGlowVfx){
            showGlowVfx = forceGlowVfx;
        }
        // The cheat fills the streak and skips any queued reset.
        if (forceUnlocked) {
            unlocked = true;
            completedLevels = levelsToComplete;
            cooldownTimer = 5;
        } else {
            // A reset queued through setShouldResetProgress(true) takes effect here, on the next
            // load.
            if (Boolean.parseBoolean(PreferencesStore.getString("superServeShouldResetProgress", "false"))) {
                resetProgress();
            }
        }

    }

    /**
     * Acts only when the config resets streaks on loss or the streak is full; otherwise a partial
     * streak survives.
     */
    public static void resetProgress(){
        if (resetStreakOnLoss || isComplete()) {
            PlayerSettings.decrementBooster("superServe");
            completedLevels = 0;
            PreferencesStore.putString("superServeCompletedLevels", "" +completedLevels);
            setShouldResetProgress(false);
        }
    }

    public static void setShowGlowVfx(boolean value){
        showGlowVfx = value;
        PreferencesStore.putString("showSuperServeGlowVfx", "" + value);
    }

    public static void setShowReward(boolean value){
        showReward = value;
        PreferencesStore.putString("showSuperServeReward", "" + value);
    }

    /**
     * Only persists the flag; load reads it back and runs resetProgress when it is true.
     */
    public static void setShouldResetProgress(boolean value) {
        PreferencesStore.putString("superServeShouldResetProgress", "" + value);
    }

    public static boolean isShowGlowVfx() {
        return showGlowVfx;
    }

    /** The feature is on for a player it is unlocked for (load decides: a meta player past its unlock level). */
    public static boolean isEnabled() {
        return isUnlocked();
    }
}

