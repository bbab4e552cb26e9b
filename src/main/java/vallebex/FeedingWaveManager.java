/*
 * Plans and runs the waves of cat visitors for a level. The constructor turns LevelData patterns
 * into a list of waves, each a list of WaveGroup entries that become one visitor apiece with a
 * food count and optional preset food names, then drops groups already served. spawnWave places
 * one wave's visitors on board bones chosen by wave size. advanceWave, called as visitors finish,
 * queues the completion screen whose callback moves waveIndex on and starts waveTimer, which
 * updateWhenReady polls to spawn the next wave.
 */
package vallebex;

import analytics.Analytics;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.OfflineLevelsConfig;
import com.taltavik.riextensions.admanager.AdManager;
import app.collections2.ObjectMap;
import food.Callback;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;
import device.DeviceUtils;

public class FeedingWaveManager {

    /**
     * One visitor's order: count foods, with foods holding up to count preset names, or null when
     * none remain.
     */
    public class WaveGroup {
        public int count;
        public ObjectArrayList foods;
    }

    public ValleBexScreen game;
    public ObjectArrayList waves;
    public ObjectArrayList cats;
    public PropertyMap slotBones;
    /**
     * Started by the wave-complete callback and stopped after each spawn, so updateWhenReady
     * spawns once per start.
     */
    public FrameTimer waveTimer;

    /**
     * waveIndex picks the entry of waves that spawnWave uses; spawnIndex, bumped per visitor,
     * rotates through customer skeletons.
     */
    public int waveIndex;
    public int spawnIndex;
    public int spawnedCount;

    public FeedingWaveManager(ValleBexScreen game) {
        this.game = game;
        waveTimer = new FrameTimer(1.0f);

        LevelData data = game.restaurantData;
        ObjectArrayList all = buildWaves(data);
        // Groups for customers already served are dropped, so a resumed level carries on after
        // them.
        waves = skipWaves(data.getServedCustomers(), all);

        cats = new ObjectArrayList();
        slotBones = new PropertyMap();
        initBones(game);

        waveIndex = 0;
        spawnIndex = 0;
    }

    /**
     * Maps a wave size to its slot bones for sizes 1, 2 and 3 only, so spawnWave needs waves of
     * one to three groups.
     */
    public final void initBones(ValleBexScreen game){
        Bone[] bones = new Bone[1];
        bones[0] = game.boardSkeleton.skeleton.findBone("1A");
        slotBones.put(1, bones);

        bones = new Bone[2];
        bones[0] = game.boardSkeleton.skeleton.findBone("2A");
        bones[1] = game.boardSkeleton.skeleton.findBone("2B");
        slotBones.put(2, bones);

        bones = new Bone[3];
        bones[0] = game.boardSkeleton.skeleton.findBone("3A");
        bones[1] = game.boardSkeleton.skeleton.findBone("3B");
        bones[2] = game.boardSkeleton.skeleton.findBone("3C");
        slotBones.put(3, bones);
    }

    public final ObjectArrayList buildWaves(LevelData data) {
        int totalCustomers = data.noOfCustomers;
        String[] wavePattern = data.customerWavePattern;
        String[] orderPattern = data.orderPattern;
        String[] foodSequence = data.handCraftedOrders;

        ObjectArrayList all = new ObjectArrayList();

        // Example: 5 customers and pattern ["2", "1-3"] give a first wave of 2, then a drawn
        // count; a draw of 3 reaches 5 and ends the loop, while smaller draws add further waves
        // from the last rule.
        int waveGroupIndex = 0;
        int waveIndex = 0;
        int foodIndex = 0;

        while (true) {
            // Indices past the pattern's end reuse its last rule.
            int index = waveIndex > wavePattern.length-1 ? wavePattern.length-1 : waveIndex;

            String rule = wavePattern[index];
            int groupCount;

            // A range rule draws a random count and is capped to the customers left; a fixed rule
            // is used as written.
            if (rule.contains("-")) {
                int[] range = GameUtils.parseIntRange(rule);
                groupCount = PlatformService2.randomIntRange(range[0], range[1] + 1);

                int remaining = totalCustomers - waveGroupIndex;
                if (groupCount > remaining) {
                    groupCount = remaining;
                }
            } else {
                groupCount = Integer.parseInt(rule);
            }

            ObjectArrayList wave = new ObjectArrayList();

            for (int i = 0; i < groupCount; i++) {
                WaveGroup group = new WaveGroup();

                // Counts come per customer from orderPattern, and foodIndex advances by the count
                // even if fewer preset names were left.
                group.count = resolveCount(waveGroupIndex, orderPattern);
                group.foods = buildFoodNames(foodIndex, group.count, foodSequence);

                foodIndex += group.count;
                waveGroupIndex++;

                wave.add(group);
            }

            all.add(wave);

            // Checked after the wave is added, so at least one wave is always built.
            if (waveGroupIndex >= totalCustomers) {
                break;
            }

            waveIndex++;
        }

        return all;
    }

    public final ObjectArrayList buildFoodNames(int startIndex, int count, String[] foodSequence) {
        if (foodSequence == null) return null;
        // A start past the end returns null, so spawnWave gets every food for that group through
        // pickOrder.
        if (startIndex > foodSequence.length-1) return null;

        ObjectArrayList foods = new ObjectArrayList();

        for (int i = 0; i < count; i++) {
            foods.add(foodSequence[startIndex]);
            startIndex++;

            // Stops at the sequence end: length 4, start 3 and count 2 give one name.
            if (startIndex > foodSequence.length-1) {
                break;
            }
        }

        return foods;
    }

    /**
     * Drops skipCount groups from the front. A partly covered wave keeps its groups from index
     * skipCount on: sizes [2, 3] with skip 3 drop the first wave and keep the last two groups
     * of the second.
     */
    public final ObjectArrayList skipWaves(int skipCount, ObjectArrayList source) {
        ObjectArrayList result = new ObjectArrayList();

        for (int i = 0; i < source.size(); i++) {

            ObjectArrayList wave = (ObjectArrayList) source.get(i);

            if (skipCount > 0) {

                if (skipCount >= wave.size()) {
                    skipCount -= wave.size();
                    continue;
                }

                int startIndex = skipCount;

                ObjectArrayList finalWave = new ObjectArrayList();

                for (int j = startIndex; j < wave.size(); j++)
                    finalWave.add((WaveGroup) wave.get(j));

                result.add(finalWave);

                skipCount = 0;

            } else {
                // Waves after the partly skipped one are reused as the same list objects.
                result.add(wave);
            }
        }

        return result;
    }

    public final int resolveCount(int index, String[] pattern) {
        // The pattern is indexed by customer with the last entry repeating: ["1", "2-3"] gives
        // customer 0 one food and every later customer a count drawn from 2-3.
        String rule = pattern[index >= pattern.length -1 ? pattern.length -1 : index];

        if (rule.contains("-")) {
            int[] range = GameUtils.parseIntRange(rule);
            return PlatformService2.randomIntRange(range[0], range[1] + 1);
        }

        return Integer.parseInt(rule);
    }

    public void start(){
        // Spawns the first wave at once and stops the timer so updateWhenReady does not spawn
        // again before a wave completes.
        spawnWave();
        waveTimer.stopTimer();
    }

    public boolean tryFeedAt(int x, int y){
        for(int i = 0; i < cats.size(); i++){
            Visitor cat = (Visitor) cats.get(i);
            // Only visitors whose food is showing count; the first with food at (x, y) opens the
            // info view.
            if(cat.isEventFired() && cat.owner.hasFoodAt(x, y)){
                game.openInfo();
                return true;
            }
        }

        return false;
    }

    public final int countFinishedCats(){
        int count = 0;
        for(int i = 0; i < cats.size(); i++){
            Visitor visitor = (Visitor) cats.get(i);
            if(visitor.isEventFired()) count++;
        }
        return count;
    }

    public void advanceWave(){
        game.restaurantData.setCustomersServed(game.restaurantData.getServedCustomers() + 1);

        // Visitor.update clears its own flag before calling here, so zero means no visitor is
        // still waiting with foods shown; only then does the wave end.
        if(countFinishedCats() == 0) {

            ValleBexScreen.instance.restaurantData.advanceWave();
            game.clearSelection();

            if(!PlatformService2.isDesktop()) {
                if (DeviceUtils.isOnline()) OfflineLevelsConfig.addLevel ();
            }

            // More waves remain: the completion screen's callback moves to the next wave and
            // starts waveTimer. On the last wave only an unlock callback is set and no further
            // wave is spawned here.
            if (waveIndex < waves.size() - 1) {
                GameplayView.orderCompleteScreen.isRestaurantComplete = true;
                GameplayView.orderCompleteScreen.onUnlockCallback = null;
                GameplayView.orderCompleteScreen.onCompleteCallback = new Callback() {
                    @Override
                    public void accept(Object object) {
                        // The ad is tried only when the screen reports a spawn turn; the wave
                        // advances either way.
                        if (ValleBexScreen.instance.isSpawnTurn())
                        {
                            int wavesCompleted = ValleBexScreen.instance.restaurantData.getWavesCompleted ();

                            showAd("mergeWave_" + wavesCompleted);
                        }
                        waveIndex++;
                        waveTimer.start();
                    }
                };

                GameplayView.getInstance().setPendingView(GameplayView.orderCompleteScreen);
            } else {
                GameplayView.orderCompleteScreen.isRestaurantComplete = false;
                GameplayView.orderCompleteScreen.onCompleteCallback = null;

                GameplayView.orderCompleteScreen.onUnlockCallback = new Callback() {
                    @Override
                    public void accept(Object object) {
                        int wavesCompleted = ValleBexScreen.instance.restaurantData.getWavesCompleted ();
                        showAd("mergeWave_" + wavesCompleted);
                    }
                };

                GameplayView.getInstance().setPendingView(GameplayView.orderCompleteScreen);
            }
        }
    }

    public final void showAd(String placement) {
        // The start placement is preferred and middle is the fallback; after showing one the other
        // is downloaded, and when neither can show, the reasons are logged and both are
        // downloaded.
        boolean inAdRange = ValleBexConfig.isInAdLevelRange (LevelManager.getCurrentLevel().getLevelNumber());
        boolean adsEnabled = !GameSettings.areAdsDisabled;
        boolean isAdTrue = AdManager.hasCachedAd("start");
        boolean isAdTrueMiddle = AdManager.hasCachedAd("middle");
        boolean tutorialNotShowing = !game.stateController.active;

        if (tutorialNotShowing && inAdRange && adsEnabled && isAdTrue) {
            GameSettings.saveMeDefaultPercent = 50;
            GameSettings.showAdForPlacement("start", placement);
            AdManager.downloadSpot("middle");
        } else if (tutorialNotShowing && inAdRange && adsEnabled && isAdTrueMiddle) {
            GameSettings.saveMeDefaultPercent = 50;
            GameSettings.showAdForPlacement("middle", placement);
            AdManager.downloadSpot("start");
        } else {
            logAdBlockReasons(inAdRange, adsEnabled, isAdTrue, isAdTrueMiddle, tutorialNotShowing);
            AdManager.downloadSpot("start");
            AdManager.downloadSpot("middle");
        }
    }

    public static void logAdBlockReasons(boolean inAdRange, boolean adsEnabled, boolean isAdTrue, boolean isAdTrueMiddle, boolean tutorialNotShowing) {
        ObjectMap data = new ObjectMap();
        // Each failing check adds a name, comma-separated: out of ad range with the tutorial
        // showing gives "interstitialADThresholdFail,tutorialShowing".
        String reason = "";
        if (!inAdRange) reason += "interstitialADThresholdFail";
        if (!adsEnabled) {
            if (!reason.equals("")) reason += ",";
            reason += "adsDisabled";
        }
        if (!isAdTrue) {
            if (!reason.equals("")) reason += ",";
            reason += "startADNotDownloaded";
        }
        if (!isAdTrueMiddle) {
            if (!reason.equals("")) reason += ",";
            reason += "middleADDownloaded";
        }
        if (!tutorialNotShowing) {
            if (!reason.equals("")) reason += ",";
            reason += "tutorialShowing";
        }
        data.put("reason", reason);
        Analytics.logEvent("show_ad_not_called", data, false);
    }

    public final void spawnWave() {
        // Offline play removes a level from the offline list; advanceWave adds one when online and
        // not on desktop.
        if(!DeviceUtils.isOnline()) {
            OfflineLevelsConfig.removeLevel();
        }
        ObjectArrayList group = (ObjectArrayList) waves.get(waveIndex);
        int slotCount = group.size();
        // Bones are looked up by group count, so the i-th visitor stands on the i-th bone for that
        // wave size.
        Bone[] bones = (Bone[]) slotBones.get(slotCount);

        for (int i = 0; i < slotCount; i++) {
            WaveGroup data = (WaveGroup) group.get(i);
            ObjectArrayList customers = game.customerSkeletonList;

            // Skeletons rotate by spawnIndex: with 3 holders, spawnIndex 4 uses holder 1.
            SkeletonHolder holder = (SkeletonHolder) customers.get(spawnIndex % customers.size());
            Visitor visitor = new Visitor(holder, bones[i]);

            // Later visitors in a wave get delay timers of 1, 2 and so on, so they start one after
            // another.
            if (i > 0) visitor.startDelay(i);

            OrderBubble bubble = new OrderBubble(game.orderBubbleSkeleton);

            ObjectArrayList finalFoods = new ObjectArrayList();
            // Preset names come first, then pickOrder fills the rest: count 3 with one preset name
            // picks two.
            int remaining = data.count;

            if (data.foods != null) {
                for (int j = 0; j < data.foods.size(); j++) {
                    String food = (String) data.foods.get(j);
                    finalFoods.add(food);
                }

                remaining -= data.foods.size();
            }

            for (int j = 0; j < remaining; j++) {
                String food = game.restaurantData.pickOrder(game.generatorConfig);
                finalFoods.add(food);
            }

            ObjectArrayList foodItems = new ObjectArrayList();

            for (int j = 0; j < finalFoods.size(); j++) {
                String foodItemName = (String) finalFoods.get(j);
                OrderFood food = new OrderFood(foodItemName, game.foodSkeleton);
                foodItems.add(food);
                game.gridSlots.add(food);
            }

            bubble.attachFoods(foodItems);

            visitor.attachTo(bubble);

            game.gridSlots.add(visitor);
            game.gridSlots.add(bubble);

            cats.add(visitor);

            spawnedCount++;
            spawnIndex++;
        }
    }

    public void updateWhenReady() {
        // Called each frame; after the tick that fires, the timer is stopped so the wave spawns
        // once.
        if (waveTimer.tickOnce()) {
            spawnWave();
            waveTimer.stopTimer();
        }
    }
}
