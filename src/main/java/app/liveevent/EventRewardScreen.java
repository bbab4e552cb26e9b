/*
 * Shows the reward sequence for a live event. A Spine skeleton plays an enter animation, then
 * idles while the reward widgets are shown. After a tap, each reward flies as a spark emitter to
 * its HUD counter or to the backpack icon, and the exit animation then closes the screen. First
 * initReward or initParticipation picks the event and mode; then onResume builds the skeleton,
 * bones and widgets, grants the rewards through PlayerSettings and sends analytics. Animation
 * callbacks, pointer and back input, and emitter callbacks move the sequence on, and spawnedCount
 * against landedCount tells updateScreen when every emitter has arrived.
 */
package app.liveevent;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LabeledBitmapObject;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.SparkEmitterListener;
import com.taltavik.platform.SpineAnimationPlayer;

import food.TravelRewardEffect;

import autocomplete.DebugManager;

public class EventRewardScreen extends GameScreen implements SparkEmitterListener {

    /**
     * Static, so shared by every instance. createBackpack sets it from the screen size, and
     * updateScreen re-applies it each frame while the backpack is shown.
     */
    public static float backpackX;
    public static float backpackY;
    /**
     * Set by onResume and cleared by drawOverlay on the first frame that any spark emitter is
     * active. While it is set, the counters show display values and allRewardsLanded stays false.
     */
    public boolean instantRewards;
    /**
     * Becomes true on the first tap during idle, so the fly-out runs only once and the reward
     * widgets stop being drawn.
     */
    public boolean rewardsGiven;
    /**
     * Counts emitters started by spawnRewardFly; landedCount counts onEmitterFinished callbacks.
     * onResume zeroes both, and their equality lets the screen exit.
     */
    public int spawnedCount;
    public int landedCount;
    /**
     * Hashed animation names from setAnimationNames. They are compared with
     * skeleton.animationIndex to gate input and sequencing.
     */
    public int enterAnim, idleAnim, exitAnim;
    public SpineAnimationPlayer skeleton;
    public Bone rewardsBone, stageBone, stageNumberBone;
    public LiveEvent event;
    public int stageIndex;
    public CheckpointReward rewardSet;
    public ObjectArrayList rewardItems;
    public int placement;
    public float[] itemOffsets;
    public TaskEventView participationMessage;
    public Bone coinCostBone;
    public Bone gemCostBone;
    public Bone hammerCostBone;
    public SpineAnimationPlayer backpack;
    /**
     * Controls drawing and per-frame positioning of the backpack. A non-currency reward flying out
     * turns it on, unless that reward is a customer.
     */
    public boolean backpackShown;

    public boolean participation = false;
    /**
     * Keeps a later resume of the same reward from granting or recording the claim again. Only
     * initReward and initParticipation reset it.
     */
    private boolean rewardsGranted = false;

    public EventRewardScreen(int id, BaseGameView gv, String nm) {
        super(id, gv, nm);
    }

    /**
     * Checks in priority order. A checkpoint set uses its label plus a suffix, so a label of gold
     * gives gold_enter, gold_idle and gold_exit. Failing that, participation uses fixed names, and
     * otherwise placement picks a winner set. placement must already be set.
     */
    private void setAnimationNames() {
        if (rewardSet != null) {
            enterAnim = PlatformService2.hashString(rewardSet.rewardLabel + "_enter");
            idleAnim = PlatformService2.hashString(rewardSet.rewardLabel + "_idle");
            exitAnim = PlatformService2.hashString(rewardSet.rewardLabel + "_exit");
        } else if (participation) {
            enterAnim = PlatformService2.hashString("participationReward_enter");
            idleAnim = PlatformService2.hashString("participationReward_idle");
            exitAnim = PlatformService2.hashString("participationReward_exit");
        } else {
            // Placements 1 and 2 get their own sets; any other value, 0 included, falls through to
            // the third-place set.
            if (placement == 1) {
                enterAnim = PlatformService2.hashString("1stWinner_enter");
                idleAnim = PlatformService2.hashString("1stWinner_idle");
                exitAnim = PlatformService2.hashString("1stWinner_exit");
            } else if (placement == 2) {
                enterAnim = PlatformService2.hashString("2ndWinner_enter");
                idleAnim = PlatformService2.hashString("2ndWinner_idle");
                exitAnim = PlatformService2.hashString("2ndWinner_exit");
            } else {
                enterAnim = PlatformService2.hashString("3rdWinner_enter");
                idleAnim = PlatformService2.hashString("3rdWinner_idle");
                exitAnim = PlatformService2.hashString("3rdWinner_exit");
            }
        }
    }

    @Override
    public void drawScreen(PolygonSpriteBatch g) {
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().paint2(g);
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        SpineAnimationPlayer.draw(g, skeleton.skeleton);

        // Text is drawn at bone world positions and scaled by each bone's X scale, so it follows
        // the animation.
        GameSettings.yellowFont.drawText(g, "Stage", stageBone.getWorldX(), stageBone.getWorldY(), stageBone.getScaleX());
        GameSettings.yellowFont.drawText(g, stageIndex + "", stageNumberBone.getWorldX(), stageNumberBone.getWorldY(), stageNumberBone.getScaleX());

        if (participationMessage != null) participationMessage.render(g, 1);

        if (!rewardsGiven) {
            for (int sz = 0; sz < rewardItems.size(); ++sz) {
                BoosterWidget item = (BoosterWidget) rewardItems.get(sz);
                item.drawWithOverlay(g);
            }
        }

        if (backpackShown) SpineAnimationPlayer.draw(g, backpack.skeleton);

        /* text */
        int displayCoin = (int) Currency.getBalance(1);
        int displayGem = (int) Currency.getBalance(0);
        int displayHammer = (int) Currency.getBalance(4);

        int realCoin = Currency.getRcDisplay();
        int realGem = Currency.getPcDisplay();
        int realHammer = Currency.getHcDisplay();
        // While instantRewards is set or any emitter is active, the counters show display values
        // instead of balances. Those values were synced in onResume before logEventRewards ran,
        // and each finished emitter syncs them again.
        if (SparkEmitter.active || instantRewards) {
                // Seeing an active emitter ends the instant phase, which allRewardsLanded needs
                // before it can pass.
                if(SparkEmitter.active){
                    instantRewards = false;
                }
            displayCoin = realCoin;
            displayGem = realGem;
            displayHammer = realHammer;
        }

        /* coin text */
        String s1 = GameUtils.formatCount(displayCoin);
        GameSettings.whiteFont.drawTextAtBone(g, "" + s1, coinCostBone);
        /* gem text */
        String s2 = GameUtils.formatCount(displayGem);
        GameSettings.whiteFont.drawTextAtBone(g, "" + s2, gemCostBone);
        /* hammer text */
        String s3 = GameUtils.formatCount(displayHammer);
        GameSettings.whiteFont.drawTextAtBone(g, "" + s3, hammerCostBone);

        if (DebugManager.topLevelDebug) {
            GameSettings.whiteFont.drawText(g, PlatformService2.getCachedString(skeleton.animationIndex),
                    GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f, 0.5f);
        }
    }

    @Override
    public void onPointerDown(int pointerid, int x, int y) {
    }

    @Override
    public void onPointerDrag(int pointerid, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointerid, int x, int y) {
        // Taps count only during idle. With no reward items nothing is spawned, allRewardsLanded
        // can never pass, and onBack is the only way out.
        if (skeleton.animationIndex == idleAnim) {
            if (!rewardsGiven) {
                flyRewardsToHud();
                rewardsGiven = true;
            }
        }
    }

    @Override
    public void updateScreen() {
        skeleton.update();
        // Items sit 180 units apart, centered on the rewards bone. The layout is recomputed each
        // frame, so items follow the bone as it animates.
        itemOffsets = GameUtils.centeredOffsets(rewardsBone.getWorldX(), rewardItems.size(), 180);
        for (int i = 0; i < rewardItems.size(); i++) {
            BoosterWidget item = (BoosterWidget) rewardItems.get(i);
            item.placeAt(itemOffsets[i], rewardsBone.getWorldY(), rewardsBone.getScaleX());
        }

        if (backpackShown) {
            backpack.skeleton.setPosition(backpackX, backpackY);
            backpack.update();
        }

        // This check runs every frame. Its idle-animation condition stops it passing once the
        // skeleton is on the exit animation.
        if (allRewardsLanded()) {
            skeleton.setAnimationLooping(exitAnim, false);
        }
    }

    @Override
    public void onKeyEvent(int eventType, String keyString) {
    }

    @Override
    public void onCommand(int id, int arg, String[] args) {
    }

    /**
     * Grants each widget through PlayerSettings with its name, duration text and count as a
     * string, tagged eventReward. Time-based widgets built by buildRewardItems carry count 999.
     */
    public final void logEventRewards() {
        for (int i = 0; i < rewardItems.size(); i++) {
            BoosterWidget boosterWidget = (BoosterWidget) rewardItems.get(i);
            PlayerSettings.giveReward(boosterWidget.boosterName, boosterWidget.longText, boosterWidget.count + "", "eventReward");
        }
    }

    public void createBackpack() {
        backpack = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);

        // Sets the position to 87% of width and 93% of height less the screen offset, truncated.
        // With a 1280-wide screen and zero offset, X is 1113.6, stored as 1113.
        backpackX = (int) (GameManager.screenWidth * 0.87f - GameManager.offsetX);
        backpackY = (int) (GameManager.screenHeight * 0.93f - GameManager.offsetY);

        backpack.skeleton.setPosition(backpackX, backpackY);
        backpack.setAnimationLooping((PlatformService2.hashString("backpack")), true);
        backpack.update();
    }

    /**
     * Reward strings take the form type-count, plus a third dash field holding a duration for
     * time-based boosters; split[1] is read unchecked. Every widget starts hidden until
     * onAnimationEvent reveals it.
     */
    public final void buildRewardItems() {
        rewardItems = new ObjectArrayList();

        GameAssets.loadPackBoosters();

        String[] rewarded;
        // The source order mirrors setAnimationNames: the checkpoint set, then the event's tasks
        // for participation, then the stage rewards for this placement.
        if (rewardSet != null) {
            rewarded = rewardSet.rewards;
        } else if (participation) {
            rewarded = event.getTasks();
        } else {
            rewarded = event.getStageRewards(placement, stageIndex);
        }

        for (int i = 0; i < rewarded.length; i++) {
            String data = rewarded[i];
            String[] split = data.split("-");
            String type = split[0];
            int count = Integer.parseInt(split[1]);

            type = PlayerSettings.resolveCustomerReward(type);
            // A type that does not resolve is replaced by a fixed reward of 1000 coins rather than
            // skipped.
            if (type == null) {
                type = "coins";
                count = 1000;
            }

            BoosterWidget item;
            // The customer match ignores case, but the more exclusion is case-sensitive.
            if (type.toLowerCase().contains("customer") && !type.contains("more")) {
                LabeledBitmapObject customer = new LabeledBitmapObject(type, null, count, GameAssets.loadCustomerThumbnail(type), 0.12f);
                customer.setLabel("New Customer", 0, 80, GameSettings.yellowFont);
                item = customer;
            } else if (count >= 999 && PlayerSettings.hasBooster(type)) {
                String duration = split[2];
                item = new BoosterWidget(type, null, 999, true, GameAssets.packBoostersSkeleton, 100);
                item.setTextRenderer(GameSettings.yellowFont);
                item.setLongText(duration);
            } else {
                item = new BoosterWidget(type, null, count, true, GameAssets.packBoostersSkeleton, 100);
                item.setTextRenderer(GameSettings.yellowFont);
            }

            item.hidden = true;
            rewardItems.add(item);
        }
    }

    /**
     * True only after the tap, once the instant phase has ended, while idling, and when at least
     * one emitter was spawned and all spawned ones have finished.
     */
    public final boolean allRewardsLanded() {
        if (rewardsGiven &&
                !instantRewards &&
                skeleton.animationIndex == idleAnim &&
                landedCount > 0 &&
                landedCount == spawnedCount) {
            return true;
        }

        return false;
    }

    /**
     * Call this before the screen resumes. It selects participation mode at stage 0 with no
     * checkpoint and allows one new grant.
     */
    public void initParticipation(LiveEvent inEvent) {
        event = inEvent;
        stageIndex = 0;
        rewardSet = null;
        participation = true;
        rewardsGranted = false;
    }

    /**
     * A non-null checkpoint selects checkpoint mode; null falls back to placement mode at this
     * stage. Either way, one new grant is allowed.
     */
    public void initReward(LiveEvent inEvent, int inStage, CheckpointReward checkpoint) {
        event = inEvent;
        stageIndex = inStage;
        rewardSet = checkpoint;
        participation = false;
        rewardsGranted = false;
    }

    /**
     * Customer widgets start from their anchor position and others from their animator skeleton's
     * position. Long-format items fly with count 999.
     */
    public void flyRewardsToHud() {
        for (int i = 0; i < rewardItems.size(); i++) {
            BoosterWidget item = (BoosterWidget) rewardItems.get(i);

            int count = item.count;
            if (item.useLongFormat) count = 999;

            Vector32 rewardPosition;
            if (item instanceof LabeledBitmapObject) {
                rewardPosition = new Vector32(item.anchorPosition);
            } else {
                rewardPosition = new Vector32(item.animator.skeleton.getX(), item.animator.skeleton.getY());
            }

            spawnRewardFly(item.boosterName, count, rewardPosition);
        }
    }

    /**
     * Creates one emitter per call, each listening to this screen so landedCount can reach
     * spawnedCount. Coins match any type containing coin, while gems and hammer must match
     * exactly. Each of these flies to its counter bone, with a different effect when the current
     * canvas is the gameplay view; every other type flies to the backpack.
     */
    public final void spawnRewardFly(String type, int count, Vector32 position) {
        if (type.contains("coin")) {
            int animID = (GameManager.currentCanvas instanceof GameplayView) ? 2 : 6;
            SparkEmitter emitter = SparkEmitter.create(position.x, position.y, count, animID);
            emitter.drawOnGUILayerOnTopOfScreens = true;
            emitter.setAttachPoint(new Vector32(coinCostBone.getWorldX(), coinCostBone.getWorldY()));
            emitter.additive = true;
            emitter.setListener(this);
            spawnedCount++;
        } else if (type.equals("gems")) {
            int animID = (GameManager.currentCanvas instanceof GameplayView) ? 19 : 4;
            SparkEmitter emitter = SparkEmitter.create(position.x, position.y, count, animID);
            emitter.drawOnGUILayerOnTopOfScreens = true;
            emitter.setAttachPoint(new Vector32(gemCostBone.getWorldX(), gemCostBone.getWorldY()));
            emitter.additive = true;
            emitter.setListener(this);
            spawnedCount++;
        } else if (type.equals("hammer")) {
            int animID = (GameManager.currentCanvas instanceof GameplayView) ? 26 : 23;
            SparkEmitter emitter = SparkEmitter.create(position.x, position.y, count, animID);
            emitter.drawOnGUILayerOnTopOfScreens = true;
            emitter.setAttachPoint(new Vector32(hammerCostBone.getWorldX(), hammerCostBone.getWorldY()));
            emitter.additive = true;
            emitter.setListener(this);
            spawnedCount++;
        } else {
            int animID, spawnCount;
            if (count == 999) {
                spawnCount = 1; // a single spark for time based items.
            } else {
                spawnCount = count;
            }
            animID = TravelRewardEffect.getTypeIdFromName(type);

            SparkEmitter emitter = SparkEmitter.create(position.x, position.y, spawnCount, animID);
            emitter.drawOnGUILayerOnTopOfScreens = true;
            emitter.setAttachPoint(new Vector32(backpack.skeleton.getX(), backpack.skeleton.getY()));
            emitter.additive = true;
            // The earlier state is kept so a customer reward can undo showing the backpack.
            boolean backpackWasShown = backpackShown;
            backpackShown = true;
            emitter.setListener(this);
            spawnedCount++;

            // Customer rewards still fly toward the backpack, but they do not reveal the backpack
            // on their own.
            if (type.toLowerCase().contains("customer") && !type.contains("more")) {
                backpackShown = backpackWasShown;
            }
        }
    }

    @Override
    public void onEmitterFinished(SparkEmitter position) {
        // Counts one landing per callback; allRewardsLanded compares the total with spawnedCount.
        landedCount++;
        // The rewards were granted when the screen opened: the counters catch up as the icons land.
        Currency.syncRcDisplay();
        Currency.syncDisplays();
    }

    @Override
    public void onAnimationEvent(int trackId, float startTime, String eventName) {
        // Any animation event on track 4 reveals all widgets, so the skeleton's animation data
        // decides when they appear.
        if (trackId == 4) {
            for (int i = 0; i < rewardItems.size(); i++) {
                BoosterWidget item = (BoosterWidget) rewardItems.get(i);
                item.hidden = false;
            }
        }
    }

    @Override
    public void onAnimationComplete(int animationIndex) {
        // Enter leads into looping idle. Exit clears the checkpoint set, asks the level select
        // screen to refresh according to the event type, then pops this view.
        if (animationIndex == enterAnim) {
            skeleton.setAnimationLooping(idleAnim, true);
        } else if (animationIndex == exitAnim) {
            if (rewardSet != null) {
                rewardSet = null;
            }

            String eventType = event.definition.eventType;
            if (eventType == "RaceEvent") {
                if (!participation)LevelSelectScreen.effectAnimator.exitAndRefresh();
            } else if (eventType == "TaskEvent") {
                LevelSelectScreen.boosterPanel.finishStage();
            }

            owner.popView();
        }
    }

    @Override
    public void onPause() {
        // Releases the skeletons and widgets and drops the bone references; onResume rebuilds all
        // of them through onUnload.
        coinCostBone = null;
        gemCostBone = null;
        hammerCostBone = null;
        if (this.backpack != null) {
            this.backpack.release();
        }
        this.backpack = null;

        if (skeleton != null) {
            skeleton.disposeResources();
        }
        skeleton = null;
        rewardsBone = null;
        stageBone = null;
        stageNumberBone = null;

        // The null check covers a pause before any widgets were built.
        for (int i = 0; rewardItems != null && i < rewardItems.size(); i++) {
            ((BoosterWidget) rewardItems.get(i)).dispose();
        }
        rewardItems = null;
    }


    @Override
    public void onResume() {
        // Init vars
        spawnedCount = landedCount = 0;
        rewardsGiven = false;
        instantRewards = true;
        Currency.syncDisplays();
        Currency.syncRcDisplay();

        onUnload();

        if (participation) {
            // Participation takes the event off the pending-reward and cleanup queues as soon as
            // the screen opens.
            placement = 0;
            LiveEventManager.removePendingReward(event);
            LiveEventManager.removeFromCleanupQueue(event);
        } else {
            placement = event.getPlayerRank();
        }

        setAnimationNames();
        buildRewardItems();

        // record the reward claim
        if (rewardSet != null && !rewardsGranted) {
            // The claim uses the event's own stage field, not stageIndex, and is skipped when
            // there is no checkpoint set.
            event.addRewardClaim(event.stage, rewardSet.checkpointNumber);
        }

        skeleton.setAnimationLooping(enterAnim, false);
        skeleton.update();
        skeleton.update();

        if (participation) {
            LiveEventAnalytics.sendParticipation(event);
        } else {
            LiveEventAnalytics.sendReward(event, rewardSet, stageIndex);
        }

        // Granting happens once per init, when the screen opens and before any icon flies.
        if (!rewardsGranted) {
            logEventRewards();
            rewardsGranted = true;
        }
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {
        // Builds the backpack, then the reward skeleton from the event's server asset path,
        // centered on screen. The named bones must exist, because drawing and the emitters read
        // them without null checks.
        createBackpack();
        SkeletonHolder skeletonHolder = GameAssets.getDoubleScaleSkeleton(event.definition.getServerAssetPath() + "/reward_skeleton");
        skeleton = new SpineAnimationPlayer(this, skeletonHolder);
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        skeleton.update();

        rewardsBone = skeleton.skeleton.findBone("rewards");

        stageBone = skeleton.skeleton.findBone("stageBone");
        stageNumberBone = skeleton.skeleton.findBone("stageNumber");

        coinCostBone = skeleton.skeleton.findBone("coinCost");
        gemCostBone = skeleton.skeleton.findBone("gemCost");
        hammerCostBone = skeleton.skeleton.findBone("hammerCount");

        // Clearing the message outside participation stops an earlier participation message from
        // being drawn.
        if (participation) {
            participationMessage = new TaskEventView(event, "participationRewardMessage", skeleton);
        } else {
            participationMessage = null;
        }
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onBack() {
        // Back during idle skips the fly-out and exits directly; onResume has already granted the
        // rewards.
        if (skeleton.animationIndex == idleAnim) {
            skeleton.setAnimationLooping(exitAnim, false);
        }
    }
}
