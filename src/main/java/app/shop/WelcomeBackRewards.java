/*
 * Shows a welcome-back screen that grants several boosters and currencies, and schedules local
 * notifications that announce those rewards ahead of time. On each save of the pause time,
 * previously scheduled notifications are cancelled and a background thread schedules one per
 * reward entry that matches the player's spending tier. The chosen variant index for each entry is
 * stored as "rewardId-index" pairs. When the player returns, getPendingRewards filters entries by
 * time away, and the constructor reads the saved pairs so the screen grants the same variant the
 * notification announced. The matching reward strings are merged into countedItems and timedItems,
 * turned into widget rows, and placed each frame around the "rewards" bone. Tapping coinBox grants
 * everything, and once spark effects end the exit animation pops the screen.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.riextensions.ExtensionsConfig;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.shop2.DurationFormat;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import food.TravelRewardEffect;
import notification.LocalNotificationManager;

import org.json.JSONObject;

public class WelcomeBackRewards extends GameScreen
{
    /**
     * Rows of BoosterWidget built by buildRewardLists; bottomRowItems stays empty when there are
     * three items or fewer.
     */
    public ObjectArrayList topRowItems;
    public ObjectArrayList bottomRowItems;

    /**
     * Maps a booster name to its summed Integer count.
     */
    public PropertyMap countedItems = new PropertyMap();
    /**
     * Maps a booster name to its summed duration text; these become the widgets with count 999.
     */
    public PropertyMap timedItems   = new PropertyMap();
    public boolean collected;
    public LevelSelectScreen gameScreen;
    /**
     * Lets only one scheduling thread run at a time; the thread itself clears the flag when it
     * finishes.
     */
    public static boolean rewardThreadRunning;
    /**
     * Recomputed every frame in updateScreen from whether both rows have items.
     */
    public float columnOffset         = 0f;
    public float rowScale             = 3f;

    /**
     * Upper limit on how many entries getRewardsSince returns, taken in list order.
     */
    public static int maxRewards = 5;
    public boolean collecting;
    public float[] topRowX;
    public float[] bottomRowX;

    public boolean showBackpackItem;
    /**
     * Static position where the backpack animation is drawn, set in initBackpack.
     */
    public static float hudX, hudY;
    public AnimatorImpl hud;
    public Bone rewardsBone;
    public static long lastPausedTime;
    public static int enterState = PlatformService2.hashString("enter"), exitState = PlatformService2.hashString("exit"), idleState = PlatformService2.hashString("idle");
    /**
     * Started on resume; while it runs, taps are ignored, which keeps a tap that arrives during
     * resume from claiming the rewards.
     */
    public FrameTimer cooldownTimer;
    public SpineAnimationPlayer rewardAnimator;

    public WelcomeBackRewards(int ownerId, BaseGameView gameView, ObjectArrayList rewards)
    {
        super(ownerId, gameView, "ScreenWelcomeBackReward");
        // The big welcome-back popup, centred, with its buttons and the bone the reward rows sit on.
        rewardAnimator = new SpineAnimationPlayer(this, GameAssets.prepareWelcomeBackScreen(true));
        rewardAnimator.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        hud = new AnimatorImpl(rewardAnimator.skeleton);
        rewardAnimator.update();
        rewardsBone = rewardAnimator.skeleton.findBone("rewards");
        // initBackpack creates backpackAnimator, whose field is declared further down, before any
        // update or draw reads it.
        initBackpack();

        gameScreen     = (LevelSelectScreen)gameView;
        cooldownTimer  = new FrameTimer(1.0f);
        // The maps must be filled before the row offsets and widgets are built from them.
        restoreScheduledRewards(rewards);

        // These are only initial offsets. updateScreen recomputes both arrays every frame from the
        // actual row sizes, which collectRewards then indexes.
        topRowX = GameUtils.centeredOffsets(rewardsBone.getWorldX(), countedItems.size(), 110);
        bottomRowX = GameUtils.centeredOffsets(rewardsBone.getWorldX(), timedItems.size(), 110);

        buildRewardLists();
    }

    public static void setRewardThreadRunning(boolean running) {
        rewardThreadRunning = running;
    }

    /**
     * Runs synchronously; the background work comes from the thread started in saveLastPausedTime.
     */
    public static void runScheduleRewardNotificationsAsync() {
        scheduleRewardNotifications();
    }

    /**
     * Parses the stored "rewardId-index" list, keeping only the ids. On desktop it returns after
     * parsing, without cancelling anything or removing the stored list.
     */
    public static void cancelScheduledNotifications()
    {
        ObjectArrayList rewardIds = new ObjectArrayList();

        String string = PreferencesStore.getString("scheduledNotificationRewards", "");
        if (!string.equals(""))
        {
            String[] split    = string.split(",");
            for (int i = 0; i < split.length; i++) {
                String[] parts = split[i].split("-");
                int rewardId    = Integer.parseInt(parts[0]);
                rewardIds.add(rewardId);
            }
        }

        if (PlatformService2.isDesktop()) return;
        for (int i = 0; i < rewardIds.size(); i++)
        {
            LocalNotificationManager.cancelNotification((Integer)rewardIds.get(i));
        }

        // Removing the stored list means a later cancel finds no ids until
        // scheduleRewardNotifications writes a new one.
        PreferencesStore.remove("scheduledNotificationRewards");
    }

    private void buildRewardLists()
    {
        topRowItems = new ObjectArrayList();
        bottomRowItems = new ObjectArrayList();
        // Packed booster assets are loaded first because every widget below uses
        // packBoostersSkeleton.
        GameAssets.loadPackBoosters();

        ObjectArrayList allItems = new ObjectArrayList();
        Object[] keyArray = countedItems.keyArray();
        for (int i = 0; i < keyArray.length; i++) {
            String key   = (String)keyArray[i];
            int value    = (Integer)countedItems.get(key);

            BoosterWidget boosterWidget = new BoosterWidget(key, null, value, true, GameAssets.packBoostersSkeleton, 100);
            boosterWidget.setTextRenderer(GameSettings.yellowFont);
            allItems.add(boosterWidget);
        }

        Object[] timedKeys = timedItems.keyArray();
        for (int j = 0; j < timedKeys.length; j++) {
            String str = (String)timedKeys[j];
            String longText = (String)timedItems.get(str);

            // Timed widgets get count 999, the same marker applyRewardString uses, and show their
            // summed duration as long text.
            BoosterWidget timedWidget = new BoosterWidget(str, null, 999, true, GameAssets.packBoostersSkeleton, 100);
            timedWidget.setTextRenderer(GameSettings.yellowFont);
            allItems.add(timedWidget);
            timedWidget.setLongText(longText);
        }

        // More than three items are split into two rows, the first row taking the odd one
        if (allItems.size() > 3)
        {
            // With five items, firstRowCount is 5/2 = 2 plus a remainder of 1, giving 3 on top and
            // 2 below. With four items the split is 2 and 2.
            int firstRowCount  = allItems.size() / 2;
            int remainder      = allItems.size() % 2;
            if (remainder > 0) firstRowCount += remainder;
            for (int index = 0; index < allItems.size(); index++)
            {
                if (index < firstRowCount)
                {
                    topRowItems.add((BoosterWidget)allItems.get(index));
                }
                else
                {
                    bottomRowItems.add((BoosterWidget)allItems.get(index));
                }
            }
        }
        else
        {
            // With three items or fewer, the top row is the same list object and the bottom row
            // stays empty.
            topRowItems = allItems;
        }
    }

    public static ObjectArrayList getPendingRewards()
    {
        // Stores the value in the static lastPausedTime. A missing key ("-1") means a first run:
        // the time is saved and null is returned.
        lastPausedTime = Long.parseLong(PreferencesStore.getString("wbReward_lastTimeGamePaused", "-1"));
        if (lastPausedTime == -1) {
            saveLastPausedTime();
            return null;
        }

        // The first-session block applies only off desktop.
        if (!PlatformService2.isDesktop() && ExtensionsConfig.sessionCount <= 1) return null;

        long elapsed = PlatformService2.getTimeMillis() - lastPausedTime;
        // Returns null when no entry qualifies, so callers must check for null rather than an
        // empty list.
        return getRewardsSince(elapsed);
    }

    public static ObjectArrayList getRewardsSince(long elapsedMs)
    {
        // Spending and tier bounds are compared as tenths truncated to int. For example, a total
        // of 12.0 becomes 120, which lies inside a tier from 10 to 20 (100..200), with both bounds
        // inclusive.
        int totalAmountPurchased   = (int)(PlayerSettings.getTotalAmountPurchased() * 10f);

        ObjectArrayList rewards = null;

        for (int i = 0; i < WelcomeBackRewardInfo.welcomeBackRewards.size(); i++)
        {
            WelcomeBackRewardInfo info = (WelcomeBackRewardInfo)WelcomeBackRewardInfo.welcomeBackRewards.get(i);
            // Entries flagged hasPlaceholderReward are skipped here.
            if (info.hasPlaceholderReward) continue; 
            int minLevel = (int)(info.minLevel * 10f);
            int maxLevel = (int)(info.maxLevel * 10f);
            if (totalAmountPurchased >= minLevel && totalAmountPurchased <= maxLevel) 
                if (elapsedMs > info.timeThresholdMs)
                {
                    if (rewards == null) rewards = new ObjectArrayList();
                    rewards.add(info);
                    if (rewards.size() >= maxRewards)
                    {
                        break;
                    }
                }
        }

        return rewards;
    }

    public static void saveLastPausedTime()
    {
        // When the feature is switched off, neither the time nor the notifications are touched.
        if (!GameSettings.welcomeBackRewardsEnabled) return;
        try
        {
            PreferencesStore.putString("wbReward_lastTimeGamePaused", "" + PlatformService2.getTimeMillis());
            // Old notifications are cancelled before new ones are scheduled, so ids from an
            // earlier save are not left pending.
            cancelScheduledNotifications();
            // A call made while a thread is still running stores the time and cancels
            // notifications, but schedules nothing new.
            if (!rewardThreadRunning)
            {
                rewardThreadRunning = true;
                new Thread(new Runnable()
                    {
                        @Override
                        public void run() {
                            runScheduleRewardNotificationsAsync();
                            setRewardThreadRunning(false);
                        }
                    }).start();

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void scheduleRewardNotifications()
    {
        // Uses the same tenths tier test as getRewardsSince, but with no elapsed-time test: every
        // matching entry is scheduled with its own threshold.
        int totalAmountPurchased = (int)(PlayerSettings.getTotalAmountPurchased() * 10f);
        ObjectArrayList rewards   = WelcomeBackRewardInfo.welcomeBackRewards;
        String notificationString = "";
        for (int i = 0; i < rewards.size(); i++)
        {
            WelcomeBackRewardInfo info = (WelcomeBackRewardInfo)rewards.get(i);
            int minLevel = (int)(info.minLevel * 10f);
            int maxLevel = (int)(info.maxLevel * 10f);
            if (totalAmountPurchased >= minLevel && totalAmountPurchased <= maxLevel)
            {
                long timeThresholdMs   = info.timeThresholdMs;
                int rewardId    = info.rewardId;
                // The variant index is drawn once here and stored with rewardId, so
                // restoreScheduledRewards can grant the same variant later. The message is taken
                // from rewardMessages at that same index.
                int randomInt = PlatformService2.randomIntBelow(info.rewardsToGive.length);
                String message = info.rewardMessages[randomInt];

                //Save the notification to be created
                notificationString += (rewardId + "-" + randomInt);
                // A comma follows every entry except the list's last, so the string can end in a
                // comma when later entries don't match; String.split drops the trailing empty
                // piece when the string is read back.
                if (i < rewards.size() - 1) notificationString += ",";

                if (!PlatformService2.isDesktop())
                {
                    String title       = "Cooking Star Chef";
                    String levelPrefix = "";
                    // In debug builds the body is prefixed with the tier bounds and levelKey.
                    if (DebugManager.topLevelDebug)
                    {
                        levelPrefix = "(" + info.minLevel + "-" + info.maxLevel + ") " + info.levelKey + "-";
                    }
                    // A "---" style value is passed as null.
                    String styleImg    = (WelcomeBackRewardInfo.styleImageUrl.equals("---")? null : WelcomeBackRewardInfo.styleImageUrl);
                    String styleBanner = (WelcomeBackRewardInfo.styleBannerUrl.equals("---")? null : WelcomeBackRewardInfo.styleBannerUrl);
                    String styleBannerExp = (WelcomeBackRewardInfo.styleBannerExpandedUrl.equals("---")? null : WelcomeBackRewardInfo.styleBannerExpandedUrl);
                    String styleCustom    = (WelcomeBackRewardInfo.styleCustomJson.equals("---")? null : WelcomeBackRewardInfo.styleCustomJson);
                    LocalNotificationManager.scheduleNotification(rewardId, timeThresholdMs, title, levelPrefix + message, styleImg, styleBanner, styleBannerExp, styleCustom, new JSONObject().toString(), "");
                }
            }
        }

        final String scheduleCopy = notificationString;
        // This method runs on the thread started in saveLastPausedTime, so the preferences write
        // is posted to the main thread. scheduleCopy is final so the Runnable can capture it.
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                PreferencesStore.putString("scheduledNotificationRewards", scheduleCopy);
            }
        });
    }

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        GameMap.getInstance().paint2(polygonSpriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        SpineAnimationPlayer.draw(polygonSpriteBatch, rewardAnimator.skeleton);
        hud.draw(polygonSpriteBatch, Vector32.ZERO);
        if (collected)
        {
            gameScreen.drawStatsPanel(polygonSpriteBatch);
        }

        // The exit is triggered from drawing once collecting is set, the animation is idle, and no
        // spark effect is active, so it waits for the reward effects to finish.
        if (collecting && rewardAnimator.animationIndex == idleState && !SparkEmitter.active)
        {
            playExitAnimation();
        }

        for (int i = 0; i < this.topRowItems.size(); i++)
        {
            ((BoosterWidget)this.topRowItems.get(i)).drawWithOverlay(polygonSpriteBatch);
        }

        for (int j = 0; j < this.bottomRowItems.size(); j++)
        {
            ((BoosterWidget)this.bottomRowItems.get(j)).drawWithOverlay(polygonSpriteBatch);
        }

        // The backpack is drawn only after a non-currency reward has been granted.
        if (showBackpackItem) SpineAnimationPlayer.draw(polygonSpriteBatch, backpackAnimator.skeleton);
    }

    @Override
    public void onPointerDown(int pointer, int screenX, int screenY) {

    }

    @Override
    public void onPointerDrag(int pointer, int screenX, int screenY) {

    }

    @Override
    public void onPointerUp(int pointer, int screenX, int screenY)
    {
        // Taps are ignored until the cooldown ends, and also while collecting or while sparks are
        // active.
        if (cooldownTimer.isRunning()) return;
        if (!collecting && !SparkEmitter.active)
        {
            String object = hud.boxNameAt(screenX, screenY);
            if (object.equals("coinBox"))
            {
                GameSettings.showFirstPromoScreen();
                // Setting collected turns on the stats panel in drawOverlay.
                collected = true;
                collectRewards();
            }
        }
    }

    @Override
    public void updateScreen()
    {
        // Once tickOnce reports the period has passed, the timer is stopped, which ends the tap
        // cooldown.
        if (cooldownTimer.tickOnce()) cooldownTimer.stopTimer();
        // Columns are spaced 110 apart and centred on the bone's world X.
        topRowX = GameUtils.centeredOffsets(rewardsBone.getWorldX(), topRowItems.size(), 110);
        bottomRowX = GameUtils.centeredOffsets(rewardsBone.getWorldX(), bottomRowItems.size(), 110);
        // With two rows, the top row sits 55 above the bone and the bottom row 55 below, at scale
        // 3. A single row sits on the bone at scale 3.2.
        if (bottomRowItems.size() > 0 && topRowItems.size() > 0)
        {
            columnOffset = 55f;
            rowScale      = 3f;
        }
        else
        {
            columnOffset = 0f;
            rowScale      = 3.2f;
        }

        for (int i = 0; i < topRowItems.size(); i++)
        {
            ((BoosterWidget)topRowItems.get(i)).placeAt(topRowX[i], rewardsBone.getWorldY() - columnOffset, rewardsBone.getScaleX() * rowScale);
        }

        for (int j = 0; j < bottomRowItems.size(); j++)
        {
            ((BoosterWidget)bottomRowItems.get(j)).placeAt(bottomRowX[j], rewardsBone.getWorldY() + columnOffset, rewardsBone.getScaleX() * rowScale);
        }

        if (showBackpackItem)
        {
            backpackAnimator.skeleton.setPosition(hudX, hudY);
            backpackAnimator.update();
        }
        rewardAnimator.update();
        hud.update();
    }

    @Override
    public void onKeyEvent(int id, String text) {

    }

    @Override
    public void onCommand(int id, int value, String[] data) {

    }

    /**
     * Parses comma-separated entries of the form "key-amount" or "key-999-duration"; "---" means
     * no reward. Counted amounts are summed, so "coins-100,coins-50" gives coins 150. Durations
     * are parsed, added together and reformatted. Because entries are split on '-', keys cannot
     * contain '-'.
     */
    public final void applyRewardString(String str)
    {
        if (str.equals("---")) return;
        String[] split = str.split(",");
        for (int i = 0; i < split.length; i++)
        {
            String entry = split[i];
            String[] parts = entry.split("-");
            String key   = parts[0];
            int amount   = Integer.parseInt(parts[1]);

            // 999 marks a timed reward whose third part is a duration
            if (amount == 999)
            {
                String longText = parts[2];
                long timeMillis = DurationFormat.parseDuration(longText);
                if (timedItems.containsKey(key))
                {
                    String timeText    = (String)timedItems.get(key);
                    timeMillis          += DurationFormat.parseDuration(timeText);
                    String newTimeText = DurationFormat.formatHms(timeMillis);
                    timedItems.put(key, newTimeText);
                }
                else
                {
                    timedItems.put(key, longText);
                }
            }
            else
            {
                if (countedItems.containsKey(key))
                {
                    int existing  = (Integer)countedItems.get(key);
                    int newAmount = existing + amount;
                    countedItems.put(key, newAmount);
                }
                else
                {
                    countedItems.put(key, amount);
                }
            }
        }
    }

    /**
     * Meta users share the level select backpack position; other users get 87% of width and 93% of
     * height less the screen offsets, truncated to int.
     */
    public void initBackpack()
    {
        backpackAnimator = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
        if (GameSettings.isMetaUser)
        {
            hudX = LevelSelectScreen.backpackX;
            hudY = LevelSelectScreen.backpackY;
        }
        else
        {
            hudX = (int)(GameManager.screenWidth * 0.87f - GameManager.offsetX);
            hudY = (int)(GameManager.screenHeight * 0.93f - GameManager.offsetY);
        }
        backpackAnimator.skeleton.setPosition(hudX, hudY);
        backpackAnimator.setAnimationLooping(PlatformService2.hashString("backpack"), true);
        backpackAnimator.update();
    }

    public SpineAnimationPlayer backpackAnimator;
    /**
     * When no scheduled list is stored, nothing is applied and the passed rewards are ignored. An
     * id that was not saved gets a fresh random variant, and a saved index that is past the end of
     * rewardsToGive (for example 3 when only 2 variants exist) is re-rolled.
     */
    public final void restoreScheduledRewards(ObjectArrayList infoList)
    {
        String string = PreferencesStore.getString("scheduledNotificationRewards", "");
        if (!string.equals(""))
        {
            String[] split    = string.split(",");
            PropertyMap savedIndices = new PropertyMap();
            for (int i = 0; i < split.length; i++) {
                String[] parts = split[i].split("-");
                int rewardId    = Integer.parseInt(parts[0]);
                int randomInt   = Integer.parseInt(parts[1]);
                savedIndices.put(rewardId, randomInt);
            }

            for (int j = 0; j < infoList.size(); j++)
            {
                WelcomeBackRewardInfo info = (WelcomeBackRewardInfo)infoList.get(j);
                int randomInt;
                if (savedIndices.hasEntry(info.rewardId))
                {
                    randomInt = (Integer)savedIndices.get(info.rewardId);
                }
                else
                {
                    randomInt = PlatformService2.randomIntBelow(info.rewardsToGive.length);
                }

                if (randomInt >= info.rewardsToGive.length) {
                    randomInt = PlatformService2.randomIntBelow(info.rewardsToGive.length);
                }
                applyRewardString(info.rewardsToGive[randomInt]);
            }
        }
    }

    /**
     * Forcing idle cuts the rest of the enter animation short, so drawOverlay can start the exit
     * once sparks end. Each widget is rewarded at its current column X and skeleton Y, then
     * recorded through giveReward with its long text and count.
     */
    public final void collectRewards()
    {
        collecting = true;
        rewardAnimator.setAnimation(idleState, -1);
        for (int i = 0; i < this.topRowItems.size(); i++)
        {
            BoosterWidget widget = (BoosterWidget)this.topRowItems.get(i);
            grantReward(widget.boosterName, widget.count, this.topRowX[i], widget.getAnimator().skeleton.getY());
            PlayerSettings.giveReward(widget.boosterName, widget.longText, "" + widget.count, "welcomeBackReward");
        }

        for (int j = 0; j < this.bottomRowItems.size(); j++)
        {
            BoosterWidget widget = (BoosterWidget)this.bottomRowItems.get(j);
            grantReward(widget.boosterName, widget.count, this.bottomRowX[j], widget.getAnimator().skeleton.getY());
            PlayerSettings.giveReward(widget.boosterName, widget.longText, "" + widget.count, "welcomeBackReward");
        }
    }

    /**
     * animDrawTime carries the widget's x. Names containing "coin" and the exact name "gems" only
     * refresh displays and show a message; any other name spawns its travel effect and makes the
     * backpack visible.
     */
    private void grantReward(String name, int count, float animDrawTime, float rectY)
    {
        if (name.contains("coin"))
        {
            Currency.syncRcDisplay();
            LevelSelectScreen.getInstance().showMessageAt("coin", false, animDrawTime, rectY);
        }
        else if (name.equals("gems"))
        {
            Currency.syncDisplays();
            LevelSelectScreen.getInstance().showMessageAt("gemsHud", false, animDrawTime, rectY);
        }
        else
        {
            int effectType = TravelRewardEffect.getTypeIdFromName(name);
            LevelSelectScreen.getInstance().spawnEffect(effectType, animDrawTime, rectY, 1);
            showBackpackItem = true;
        }
    }

    public void playExitAnimation()
    {
        // The guard keeps the exit from restarting on every frame that drawOverlay calls this.
        if (rewardAnimator.animationIndex != exitState)
        {
            rewardAnimator.setAnimation(exitState, 1);
        }
    }

    @Override
    public void onAnimationComplete(int state)
    {
        super.onAnimationComplete(state);
        // When enter finishes, idle loops, which lets drawOverlay start the exit once collecting;
        // when exit finishes, the screen is popped.
        if (state == enterState)
        {
            rewardAnimator.setAnimation(idleState, -1);
        }
        else if (state == exitState)
        {
            owner.popScreen();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume()
    {
        // Resuming loads booster assets, starts the tap cooldown, clears collected, and saves the
        // time, which also cancels and reschedules notifications, before replaying enter.
        GameAssets.loadLevelStartBoosters();

        cooldownTimer.start();
        collected = false;
        saveLastPausedTime();
        rewardAnimator.setAnimation(enterState, 1);
        LevelSelectScreen.getInstance().initIfNeeded();
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {

    }

    @Override
    public void onKeyDown(int keyCode) { }

    @Override
    public void onKeyUp(int keyCode) { }

    @Override
    public void onBack() { }
}
