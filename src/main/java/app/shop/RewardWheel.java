/*
 * Runs a ten-slot reward wheel drawn from a Spine skeleton. reset() picks a SpinConfig from the
 * player's regular-currency balance and current meta restaurant, builds one widget per slot and
 * sets the first spin cost. A spin click charges spinCost, and the skeleton's completion callbacks
 * drive the rest: pickReward draws an unused slot, that slot's spin animation plays, the prize is
 * granted and logged, and a claim click ticks the slot. The current animation index serves as the
 * state, so isSpinAvailable, isSpinning, draw and update all branch on it, and each slot can be
 * won once per round of ten spins.
 */
package app.shop;

import analytics.Analytics;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.collections2.ObjectMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.objects.SkeletonHolder;
import app.screens.CrateEntry;
import app.screens.UpgradeShopScreen;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LabeledBitmapObject;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.IapPack;

public class RewardWheel implements SkeletonListener {

    /**
     * Spins taken this round. It indexes the config's spinCost array, and once it reaches 10 no
     * further spin is offered. reset() sets it back to 0.
     */
    public int spinCount;

    /**
     * Chosen by findSpinConfig in reset() and read for slot rewards, per-spin costs and the rare
     * chance.
     */
    public SpinConfig currentConfig;

    /**
     * Price of the next spin, read from the config's spinCost array at index spinCount; a value of
     * 0 is drawn as FREE on the button.
     */
    public int spinCost;

    public ObjectArrayList spinConfigs;

    /**
     * currentScale eases toward targetScale in update() and is used as the alpha of the slot
     * widgets in draw(). Setting the target to 0 after a spin fades the slots out while the prize
     * shows, and setting it to 1 brings them back.
     */
    public float targetScale;
    public float currentScale;


    /**
     * Set true once a spin's prize is granted and false when the reward animation ends;
     * pendingReward is the prize widget drawn at finalRewardBone during that time.
     */
    public boolean isClaiming = false;
    public BoosterWidget pendingReward;

    /**
     * This object is the player's listener, so finished animations arrive in
     * animationStateCompleteOfSkeleton; touchTargets maps touch points to named boxes of the same
     * skeleton.
     */
    public SpineAnimationPlayer skeletonHolder;
    public AnimatorImpl touchTargets;


    /**
     * Animation keys are hashes of Spine animation names, compared against
     * skeletonHolder.animationIndex.
     */
    public static final int lockedIdleAnim = PlatformService2.hashString("locked_idle");
    public final int popupEnterAnim = PlatformService2.hashString("popup_enter");


    public final int popupExitAnim = PlatformService2.hashString("popup_exit");
    public final int popupIdleAnim = PlatformService2.hashString("popup_idle");

    public final int spinClickAnim = PlatformService2.hashString("spin_click");
    public final int spinClaimClickAnim = PlatformService2.hashString("spinClaim_click");

    /**
     * Per-slot animation hashes rebuilt by pickReward from the chosen slot, e.g. slot 6 gives
     * spin6, spin6_reward, spin6_idle and spin6_claim.
     */
    public int spinAnim;
    public int spinRewardAnim;
    public int spinIdleAnim;
    public int spinClaimAnim;

    /**
     * Pools of slot numbers (1 to 10) not yet won this round; pickReward removes each drawn slot.
     */
    public final ObjectArrayList rareRewards;
    public ObjectArrayList commonRewards;

    /**
     * One-based slot number chosen by pickReward; subtract one to index rewards, rewardBones and
     * wheelRewards.
     */
    public Integer selectedIndex;

    /**
     * rewardBones[i] is the skeleton bone reward(i+1), and wheelRewards[i] is the widget drawn on
     * that bone.
     */
    public Bone[] rewardBones;
    public BoosterWidget[] wheelRewards;
    public final Bone rootBone;
    public Bone finalRewardBone;
    public Bone spinBone;
    public final Bone restaurantBone;

    /**
     * Meta restaurant level the wheel needs. Below it reset() loops the locked idle animation, and
     * draw shows only the unlock text.
     */
    public static int unlockRestaurantLevel = 2;

    public Bitmap tickBitmap;

    /**
     * Loads the wheel and booster assets, parses the configs, finds the named bones and splits
     * slots into the rare and common pools. currentConfig and wheelRewards stay unset until
     * reset() runs, and draw and update read both.
     */
    public RewardWheel(Bone rootBone) {
        GameAssets.loadLuckyWheel();
        GameAssets.loadPackBoosters();
        tickBitmap = new Bitmap("Images/GameObjects/Customers/thumbnails/tick.png");
        SkeletonHolder wheelSkeleton = GameAssets.luckyWheelSkeleton;
        loadConfig();
        this.rootBone = rootBone;
        skeletonHolder = new SpineAnimationPlayer(this, wheelSkeleton);
        finalRewardBone = skeletonHolder.skeleton.findBone("finalReward");
        spinBone = skeletonHolder.skeleton.findBone("spin");
        restaurantBone = skeletonHolder.skeleton.findBone("restaurant");
        touchTargets = new AnimatorImpl(skeletonHolder.skeleton);

        rewardBones = new Bone[10];
        for (int i = 0; i < 10; ++i) {
            rewardBones[i] = skeletonHolder.skeleton.findBone("reward" + (i + 1));
        }

        // Slots 3, 6 and 9 hold the rare rewards
        rareRewards = new ObjectArrayList();
        rareRewards.add(3);
        rareRewards.add(6);
        rareRewards.add(9);

        commonRewards = new ObjectArrayList();

        // Leaves slots 1, 2, 4, 5, 7, 8 and 10 as common.
        for (int i = 0; i < 10; i++) {
            if (!rareRewards.contains(i + 1)) {
                commonRewards.add(i + 1);
            }
        }

    }

    @Override
    public void animationStateCompleteOfSkeleton(int skeletonIndex) {

        if (skeletonIndex == popupEnterAnim) {
            skeletonHolder.setAnimationLooping(popupIdleAnim, true);
        } else if (skeletonIndex == spinClickAnim) {
            // pickReward must run first because it sets the spinAnim hash played on the next line.
            pickReward();
            skeletonHolder.setAnimationLooping(spinAnim, false);
            // Refreshes the currency displays after the spend made in onSpinClicked.
            Currency.syncRcDisplay();
            Currency.syncDisplays();
        } else if (skeletonIndex == spinAnim) {
            spinCount++;
            // Only spins 1 to 9 have a next cost to read; after the tenth spin, draw and update
            // hide the spin button.
            if (spinCount < 10) {
                spinCost = SpinConfig.getSpinCost(currentConfig)[spinCount];
            }
            targetScale = 0;
            skeletonHolder.setAnimationLooping(spinClaimAnim, true);


            // The slot's reward string is resolved through player settings, and a null result
            // falls back to 1000 coins.
            String resolvedPack = PlayerSettings.resolveCustomerReward(SpinConfig.getRewards(currentConfig)[selectedIndex - 1]);
            if (resolvedPack == null) resolvedPack = "coins-1000";

            pendingReward = createReward(resolvedPack, finalRewardBone, "claimReward");

            // Logs the spin number after the increment, so the first spin logs 1.
            sendRewardAnalytics(resolvedPack, spinCount);
            // The prize is granted here, before the player presses claim; the claim click only
            // plays the give-away animation.
            IapPack.grantItem("rewardWheel", resolvedPack);

            isClaiming = true;
        } else if (skeletonIndex == spinClaimClickAnim) {
            skeletonHolder.setAnimationLooping(spinRewardAnim, false);
            giveReward();
        } else if (skeletonIndex == spinRewardAnim) {
            isClaiming = false;
            pendingReward = null;
            targetScale = 1;
            skeletonHolder.setAnimationLooping(spinIdleAnim, true);
        }
    }

    /**
     * Rebuilds the prize widget for the give-away animation and marks the won slot. A customer
     * widget (LabeledBitmapObject) gets the tick overlay; any other slot widget is replaced by a
     * new paused one with hasReward false.
     */
    public final void giveReward() {
        String resolvedPack = PlayerSettings.resolveCustomerReward(SpinConfig.getRewards(currentConfig)[selectedIndex - 1]);
        if (resolvedPack == null) resolvedPack = "coins-1000";
        pendingReward = createReward(resolvedPack, finalRewardBone, "givingReward");
        pendingReward.hasReward = false;

        Bone rewardBone = rewardBones[selectedIndex - 1];
        BoosterWidget prevPack = wheelRewards[selectedIndex - 1];
        if (prevPack instanceof LabeledBitmapObject) {
            ((LabeledBitmapObject) prevPack).setOverlayBitmap(tickBitmap);
        } else {
            wheelRewards[selectedIndex - 1] = createReward(resolvedPack, rewardBone, "tickReward");
            wheelRewards[selectedIndex - 1].hasReward = false;
            wheelRewards[selectedIndex - 1].paused = true;
        }
    }

    /**
     * Draws one slot not yet won this round. When both pools are non-empty the roll decides the
     * pool; e.g. with the default rareChance of 10, a roll of 7 takes a rare slot and a roll of 42
     * a common one. When one pool is empty the other is used without a roll. When both are empty,
     * selectedIndex keeps its last value.
     */
    public final void pickReward() {
        if (rareRewards.size() > 0 && commonRewards.size() > 0) {
            // Roll against the configured chance of landing on a rare slot
            int randomInt = PlatformService2.randomIntRange(1, 101);

            DebugManager.logInfo("randomInt: " + randomInt);

            boolean giveRareReward = randomInt <= SpinConfig.getRareChance(currentConfig);

            DebugManager.logInfo("giveRareReward: " + giveRareReward);

            if (giveRareReward) {
                selectedIndex = (Integer) rareRewards.randomElement();
                rareRewards.removeObject(selectedIndex);
            } else {
                selectedIndex = (Integer) commonRewards.randomElement();
                commonRewards.removeObject(selectedIndex);
            }
        } else if (commonRewards.size() > 0) {
            selectedIndex = (Integer) commonRewards.randomElement();
            commonRewards.removeObject(selectedIndex);
        } else if (rareRewards.size() > 0) {
            selectedIndex = (Integer) rareRewards.randomElement();
            rareRewards.removeObject(selectedIndex);
        }

        // The slot number is part of the animation names, e.g. slot 3 gives spin3_claim.
        spinAnim = PlatformService2.hashString("spin" + selectedIndex);
        spinRewardAnim = PlatformService2.hashString("spin" + selectedIndex + "_reward");
        spinIdleAnim = PlatformService2.hashString("spin" + selectedIndex + "_idle");
        spinClaimAnim = PlatformService2.hashString("spin" + selectedIndex + "_claim");
    }

    /**
     * True while the chosen slot's spin or reward animation plays.
     */
    public boolean isSpinning() {
        return skeletonHolder.animationIndex == spinAnim || skeletonHolder.animationIndex == spinRewardAnim;
    }

    /**
     * Used by createReward for coin rewards only. When quantity lies between 1 and 100000 it
     * returns a fixed type per context: 50 for wheel, 51 for tickReward and collectReward, 52 for
     * givingReward. Any other context, or a quantity outside that range, returns isTick unchanged;
     * e.g. claimReward with 500 coins keeps the 53 that createReward passed in.
     */
    public final int resolveRewardType(String rewardType, int isTick, int quantity) {
        switch (rewardType) {
            case "tickReward":
                if ((quantity >= 1 && quantity <= 100) || (quantity >= 101 && quantity <= 100000)) {
                    return 51;
                }
                break;
            case "givingReward":
                if ((quantity >= 1 && quantity <= 100) || (quantity >= 101 && quantity <= 100000)) {
                    return 52;
                }
                break;
            case "wheel":
                if ((quantity >= 1 && quantity <= 100) || (quantity >= 101 && quantity <= 100000)) {
                    return 50;
                }
                break;
            case "collectReward":
                if ((quantity >= 1 && quantity <= 100) || (quantity >= 101 && quantity <= 100000)) {
                    return 51;
                }
                break;
        }
        return isTick;
    }

    public int getSpinCost() {
        return spinCost;
    }

    /**
     * Builds the entry handed to the upgrade shop when the player cannot afford a spin. Its
     * reset() starts the spin click animation, its label carries the next spin number
     * (RewardWheelSpin_3 after two spins), and getIndex returns the current spin cost.
     */
    public final CrateEntry createSpinTask() {
        return new CrateEntry() {
            @Override
            public void reset() {
                skeletonHolder.setAnimationLooping(spinClickAnim, false);
            }

            @Override
            public String getLabel() {
                return "RewardWheelSpin_" + (getSpinCount(RewardWheel.this) + 1);
            }

            @Override
            public int getIndex() {
                return getSpinCost();
            }

            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public int getCost() {
                return 0;
            }

            @Override
            public String getKey() {
                return "spin";
            }
        };
    }

    /**
     * Exceptions are printed and swallowed, so a logging failure does not stop the grant that
     * follows in the caller.
     */
    public static void sendRewardAnalytics(String boosterReward, int spinCount) {
        try {
            ObjectMap out = new ObjectMap();
            out.put("rewards", boosterReward);
            out.put("spinCount", spinCount);
            Analytics.logEvent("luckyWheelReward", out, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first config, in load order, whose inclusive restaurant and coin ranges both
     * contain the current values, or null if none does. The balance is cast to int before
     * matching.
     */
    public final SpinConfig findSpinConfig() {
        int money = (int) Currency.getRcBalance();
        int restaurantLevel = PlayerSettings.getCurrentMetaRestaurant();
        for (int i = 0; i < spinConfigs.size(); i++) {
            SpinConfig spinConfig = (SpinConfig) spinConfigs.get(i);
            if (spinConfig.matchesRange(money, restaurantLevel)) {
                return spinConfig;
            }
        }
        return null;
    }


    /**
     * Builds the widget for a reward string of the form pack-quantity, with an optional third
     * field. The context string picks an apply type: wheel 50, tickReward 51, givingReward 52,
     * claimReward 53, otherwise 0.
     */
    public final BoosterWidget createReward(String reward, Bone rewardBone, String rewardType) {
        int rewardApplyType = 0;

        if (rewardType.equals("wheel")) rewardApplyType = 50;
        else if (rewardType.equals("givingReward")) rewardApplyType = 52;
        else if (rewardType.equals("tickReward")) rewardApplyType = 51;
        else if (rewardType.equals("claimReward")) rewardApplyType = 53;

        // e.g. "coins-500" gives pack coins and quantity 500; a string with no second field, or a
        // non-numeric quantity, throws here.
        String rewardStringSplit[] = reward.split("-");

        String pack = rewardStringSplit[0];
        int quantity = Integer.parseInt(rewardStringSplit[1]);

        // A pack that does not resolve falls back to 1000 coins.
        String resolvedPack = PlayerSettings.resolveCustomerReward(pack);

        if (resolvedPack == null) {
            resolvedPack = "coins";
            quantity = 1000;
        }

        BoosterWidget reward2;
        // Customer packs whose name lacks "more" get a thumbnail widget. All others get a booster
        // widget, and for coins the apply type may be remapped by resolveRewardType.
        if (resolvedPack.toLowerCase().contains("customer") && !resolvedPack.contains("more")) {
            reward2 = new LabeledBitmapObject(resolvedPack, rewardBone, quantity, GameAssets.loadCustomerThumbnail(resolvedPack), 0.2f);
        } else {
            if (resolvedPack.equals("coins")) {
                rewardApplyType = resolveRewardType(rewardType, rewardApplyType, quantity);
            }
            reward2 = new BoosterWidget(resolvedPack, rewardBone, quantity, quantity > 0, GameAssets.packBoostersSkeleton, rewardApplyType);
        }

        // A quantity of 999 or more is labelled with a time: the third field when present, else
        // GameSettings.boosterInfiniteTimePack.
        if (quantity >= 999 && reward2.isAvailable()) {
            String time = GameSettings.boosterInfiniteTimePack;
            if (rewardStringSplit.length >= 3) {
                time = rewardStringSplit[2];
            }
            reward2.setLongText(time);
            reward2.useShortFormat = true;
        } else if (resolvedPack.toLowerCase().contains("energy")) {
            reward2.setLongText(rewardStringSplit[1] + "M");
            reward2.useShortFormat = true;
        }

        reward2.setTextRenderer(GameSettings.whiteFont);
        return reward2;
    }

    /**
     * A tap counts only when the wheel is unlocked, the touched box is spin_box, and either an
     * idle state allows another of the ten spins or the claim loop is waiting for its click.
     */
    public boolean isSpinBoxTouched(float touchX, float touchY) {
        if (isLocked()) return false;
        return (isSpinAvailable() && spinCount < 10 || skeletonHolder.animationIndex == spinClaimAnim) && touchTargets.getTouchedBoxName(touchX, touchY).equals("spin_box");
    }

    /**
     * The idle states in which a click may start a spin or a claim.
     */
    public final boolean isSpinAvailable() {
        return skeletonHolder.animationIndex == popupIdleAnim || skeletonHolder.animationIndex == spinIdleAnim || skeletonHolder.animationIndex == spinClaimAnim;
    }

    private boolean isLocked() {
        return skeletonHolder.animationIndex == lockedIdleAnim;
    }

    /**
     * Reads the rewardWheel remote config and also takes the bundled file when the remote fetch is
     * flagged as failed. Outer keys name restaurant ranges and inner keys coin ranges. The words
     * restaurant and coins are stripped and the rest is parsed by GameUtils.parseIntRange into the
     * [min, max] pairs that matchesRange reads.
     */
    public final void loadConfig() {
        JsonValue jsonValue;
        String fetchedConfig = null;
        try {
            fetchedConfig = GameSettings.getRemoteConfigString("rewardWheel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bundled file is used when the remote config is missing or empty
        if (GameSettings.remoteConfigFetchFailed || fetchedConfig == null || fetchedConfig.equals("")) {
            jsonValue = new JsonReader().parse(BundleManager.getBundleFile("jsonFiles/cafe/corner/rewardWheel.json")).get("rewardWheel");
        } else {
            jsonValue = new JsonReader().parse(fetchedConfig);
        }

        // Rebuilt on every call and filled in JSON order, which decides which config
        // findSpinConfig returns when ranges overlap.
        spinConfigs = new ObjectArrayList();

        for (JsonValue spinConfig : jsonValue) {
            String restaurantRange = spinConfig.name;
            restaurantRange = restaurantRange.replace("restaurant", "");
            restaurantRange = restaurantRange.trim();
            int[] restaurantRangeArr = GameUtils.parseIntRange(restaurantRange);

            for (JsonValue innerSpinConfig : spinConfig) {
                String moneyRange = innerSpinConfig.name;
                moneyRange = moneyRange.replace("coins", "");
                moneyRange = moneyRange.trim();
                int[] moneyRangeArr = GameUtils.parseIntRange(moneyRange);


                SpinConfig config = new SpinConfig(restaurantRangeArr, moneyRangeArr, innerSpinConfig);
                spinConfigs.add(config);
            }
        }

    }

    /**
     * During the claim loop a click plays the claim click. Otherwise it spends spinCost and starts
     * the spin click when the balance covers it, or opens the shop with a spin task when it
     * doesn't. The rest of the spin continues in animationStateCompleteOfSkeleton.
     */
    public void onSpinClicked() {
        if (skeletonHolder.animationIndex == spinClaimAnim) {
            skeletonHolder.setAnimationLooping(spinClaimClickAnim, false);
        } else {
            float money = Currency.getRcBalance();
            if (money >= spinCost) {
                Currency.spend(spinCost, 1);
                Currency.reportCurrencySink("currencyRegular", spinCost, "rewardWheel", LevelInfo.buildLevelId());
                skeletonHolder.setAnimationLooping(spinClickAnim, false);
            } else {
                UpgradeShopScreen.getInstance().onPopupClosed(createSpinTask());
            }
        }
    }

    @Override
    public void animationEventOfSkeleton(int skeletonIndex, float trackIndex, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int skeletonIndex, int nextIndex) {

    }

    /**
     * Starts a new round: full slot alpha, the enter animation or the locked loop below
     * unlockRestaurantLevel, a config reselected for the current balance and restaurant, and all
     * ten slot widgets rebuilt.
     */
    public void reset() {
        spinCount = 0;
        // Put back every slot picked in an earlier round, so a new round draws from all ten.
        for (int slot = 3; slot <= 9; slot += 3) {
            if (!rareRewards.contains(slot)) rareRewards.add(slot);
        }
        for (int i = 0; i < 10; i++) {
            if (!rareRewards.contains(i + 1) && !commonRewards.contains(i + 1)) commonRewards.add(i + 1);
        }
        targetScale = 1;
        currentScale = 1;
        skeletonHolder.setAnimationLooping(popupEnterAnim, false);
        if (PlayerSettings.getCurrentMetaRestaurant() >= unlockRestaurantLevel) {
            skeletonHolder.setAnimationLooping(popupEnterAnim, false);
        } else {
            skeletonHolder.setAnimationLooping(lockedIdleAnim, true);
        }

        // Must come before the widget loop, which reads this config's reward strings.
        currentConfig = findSpinConfig();

        wheelRewards = new BoosterWidget[10];
        for (int i = 0; i < wheelRewards.length; ++i) {
            String resolvedPack = SpinConfig.getRewards(currentConfig)[i];
            Bone rewardBone = rewardBones[i];
            wheelRewards[i] = createReward(resolvedPack, rewardBone, "wheel");
        }

        // spinCount is 0 here, so this is the config's first cost.
        spinCost = SpinConfig.getSpinCost(currentConfig)[spinCount];
    }


    public static int getSpinCount(RewardWheel reward) {
        return reward.spinCount;
    }

    public static SpineAnimationPlayer getSkeletonHolder(RewardWheel rewandWheel) {
        return rewandWheel.skeletonHolder;
    }

    public static int getSpinClickAnim(RewardWheel rewardWheel) {
        return rewardWheel.spinClickAnim;
    }

    /**
     * Draws the skeleton and its touch boxes, then either only the unlock text when locked, or the
     * slot widgets at the fading alpha, the prize widget and the button label.
     */
    public void draw(PolygonSpriteBatch pbp) {
        SpineAnimationPlayer.draw(pbp, skeletonHolder.skeleton);
        touchTargets.draw(pbp, Vector32.ZERO);

        if (isLocked()) {
            GameSettings.whiteFont2.drawAtBone(pbp, "UNLOCKS AT RESTAURANT " + unlockRestaurantLevel, restaurantBone);
            return;
        }

        // Alpha goes back to 1 after the slots, so the prize and the button text draw opaque.
        pbp.getColor().a = currentScale;
        for (int i = 0; i < wheelRewards.length; ++i) {
            wheelRewards[i].drawWithOverlay(pbp);
        }
        pbp.getColor().a = 1;

        if (pendingReward != null) {
            pendingReward.drawWithOverlay(pbp);
        }

        // During the claim states the button reads CLAIM. Otherwise, in an idle state it shows
        // FREE or the cost, and after ten spins the button attachment is removed.
        if (skeletonHolder.animationIndex != spinClaimAnim && skeletonHolder.animationIndex != spinClaimClickAnim) {
            if (spinCount >= 10) {
                skeletonHolder.skeleton.setAttachment("SpinBtn", null);
            } else if (isSpinAvailable()) {
                if (spinCost == 0) {
                    GameSettings.whiteFont2.drawAtBone(pbp, "FREE", spinBone);
                } else {
                    GameSettings.whiteFont2.drawAtBone(pbp, "~" + spinCost, spinBone);
                }
            }
        } else {
            GameSettings.whiteFont2.drawAtBone(pbp, "CLAIM", spinBone);
        }

        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextRed(pbp, PlatformService2.getCachedString(skeletonHolder.animationIndex), skeletonHolder.skeleton.getX(), GameManager.screenHeight * 0.8f);
            Bitmap.drawTextRed(pbp, "spins: " + spinCount, skeletonHolder.skeleton.getX(), GameManager.screenHeight * 0.82f);
        }
    }

    /**
     * Moves the skeleton to rootBone, advances the animations, eases the slot alpha and turns each
     * slot widget by the negative of its bone's world rotation, e.g. a bone at 36 sets the widget
     * to -36.
     */
    public void update() {
        skeletonHolder.skeleton.setX(rootBone.getWorldX());
        skeletonHolder.skeleton.setY(rootBone.getWorldY());
        skeletonHolder.update();
        touchTargets.update();

        // Keeps the spin button hidden after the tenth spin, except while a claim is still
        // pending.
        if (skeletonHolder.animationIndex != spinClaimAnim && skeletonHolder.animationIndex != spinClaimClickAnim && spinCount >= 10) {
            skeletonHolder.skeleton.setAttachment("SpinBtn", null);
        }

        if (pendingReward != null) {
            pendingReward.setBaseScale(finalRewardBone.getScaleX());
            pendingReward.updateSkeleton();
        }

        currentScale = GameUtils.lerp(currentScale, targetScale, 0.1f);

        for (int i = 0; i < wheelRewards.length; ++i) {
            float boneRotation = rewardBones[i].getWorldRotationX();
            float rad = -boneRotation;
            wheelRewards[i].setRotation(rad);
            wheelRewards[i].updateSkeleton();
        }
    }

    /**
     * One config entry: inclusive restaurant and coin ranges taken from the JSON keys, reward
     * strings read by slot index, per-spin costs indexed by spin number, and the rare-slot chance
     * from probabilityOf369, which defaults to 10.
     */
    public class SpinConfig {
        public final int[] restaurantIds;
        public final int[] coinRange;
        public final int[] spinCost;
        public final String rewards[];
        public int rareChance;

        public SpinConfig(int[] restaurantRange, int[] moneyRangeArr, JsonValue spinConfig) {
            spinCost = spinConfig.get("spinCost").asIntArray();
            rewards = spinConfig.get("rewards").asStringArray();
            restaurantIds = restaurantRange;
            coinRange = moneyRangeArr;
            rareChance = spinConfig.getInt("probabilityOf369",10);
        }

        /**
         * Both bounds are inclusive; e.g. a range [1, 3] matches levels 1, 2 and 3.
         */
        public boolean matchesRange(int money, int restaurantLevel) {
            return restaurantLevel >= restaurantIds[0] && restaurantLevel <= restaurantIds[1]
                    && money >= coinRange[0] && money <= coinRange[1];
        }

        public static String[] getRewards(SpinConfig config) {
            return config.rewards;
        }
        public static int[] getSpinCost(SpinConfig config) {
            return config.spinCost;
        }
        public static int getRareChance(SpinConfig config) {
            return config.rareChance;
        }

    }
}
