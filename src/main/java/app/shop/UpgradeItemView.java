/*
 * Shows one kitchen upgrade in the shop and runs its purchase. One constructor builds a view for a
 * food variant and the other for a container; both load the item's skeleton into levelAnim and a
 * shared stars skeleton into mainAnim (button, price and star slots) and blankAnim (sticker).
 * updateLayout places these each frame, and render then renderLabels draw them. A tap plays the
 * click animation, and the purchase happens only when that animation completes: the view spends
 * currency, raises and saves the level, and starts effects whose event later calls refresh. The
 * level, the two cost fields and currentAnimId are shared state between the state-applying
 * methods, the animation callbacks and the drawing.
 */
package app.shop;

import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.SkeletonListener;
import app.economy.Currency;
import app.levelselect.LevelSelectScreen;
import app.objects.SkeletonHolder;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AttachmentInfo;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.ContainerInfo;
import food.DdaManager;
import food.DeliveryManager;
import food.FoodInfo;
import food.GameDataLoader;
import food.UpgradeInfo;
import com.taltavik.platform.SpineCompat;

/*
 * Shop entry for an upgradable kitchen item: the item's own skeleton, the price button and the star level.
 */
public class UpgradeItemView implements SkeletonListener {
    public static boolean paused =false;
    /**
     * Started in each constructor and stopped by updateLayout on its first tick.
     */
    public FrameTimer timer;
    public String itemName;
    public ContainerInfo itemData, altItemData;
    public FoodInfo itemDataVariant;
    public String variantName, variantKey;
    public String upgradeKey;
    /**
     * Required by both constructors and every later method; a null value fails at once.
     */
    public UpgradeInfo upgradeData;
    /**
     * Resolved from upgradeData.jointUpgrade; when set, saveLevel writes the same level under its
     * name too.
     */
    public UpgradeInfo linkedData;
    public Bone anchorBone;
    public Bone itemBone;
    public SpineAnimationPlayer mainAnim;
    public SpineAnimationPlayer levelAnim;
    public SpineAnimationPlayer blankAnim;
    public AnimatorImpl panel;
    public int clickAnimId;
    /**
     * Hash of the animation last set on levelAnim by the state-applying methods and playAnim.
     */
    public int lastAnimId;
    /**
     * Looping button animation chosen by updateAnim, restored after the click animation finishes.
     */
    public int currentAnimId;
    public boolean hasLevelArt, maxed;
    public KitchenUpgradeListScreen listener;
    public boolean flag;
    /**
     * Price of the next level in the regular currency; -1 means that price is not offered, and
     * every use checks for a value above -1.
     */
    public int regularCost;
    /**
     * Gem price of the next level, with the same -1 rule as regularCost.
     */
    public int gemCost;
    public Bone textBone;
    public Bone priceFontBone;
    public Bone timeBone;
    public Bone gemCostBone;
    public Vector32 layout;
    /**
     * Current upgrade level, clamped to upgradeData.levelCount by upgrade and advanceLevel;
     * selectedLevel is only set from text.
     */
    public int level = 0, selectedLevel;
    public Bone stickerBone;


    // For a food item variant inside a container
    public UpgradeItemView(FoodInfo vitem, String key, UpgradeInfo upgradeData, Bone anchorBone, KitchenUpgradeListScreen uss) {
        this.listener = uss;
        this.itemDataVariant = vitem;
        variantKey = key;

        this.anchorBone = anchorBone;
        this.upgradeData = upgradeData;
        timer = new FrameTimer(1f);
        timer.start();

        // Both links are resolved before initFromVariant, so they exist for any later save or cost
        // lookup.
        if (upgradeData.jointUpgrade != null) {
            linkedData = (UpgradeInfo) GameDataLoader.upgradeMap.get(upgradeData.jointUpgrade);
        }
        if (upgradeData.containerLevels != null) {
            altItemData = GameDataLoader.getContainer(upgradeData.connectedContainer);
        }
        // Loads the variant skeleton, applies the level state and builds the stars players;
        // upgradeData must already be set.
        initFromVariant(vitem, key, anchorBone);
    }

    // For the container itself
    public UpgradeItemView(ContainerInfo auid, UpgradeInfo upgradeData, Bone anchorBone, KitchenUpgradeListScreen uss) {
        this.listener = uss;
        this.itemData = auid;

        this.anchorBone = anchorBone;
        this.upgradeData = upgradeData;
        timer = new FrameTimer(1f);
        timer.start();

        // Same setup as the variant constructor, but the state comes from the container's level
        // art through init.
        if (upgradeData.containerLevels != null) {
            altItemData = GameDataLoader.getContainer(upgradeData.connectedContainer);
        }
        if (upgradeData.jointUpgrade != null) {
            linkedData = (UpgradeInfo) GameDataLoader.upgradeMap.get(upgradeData.jointUpgrade);
        }
        init(auid, anchorBone);
    }

    public void setLevelFromString(String n) {
        // Throws NumberFormatException for text that is not an integer.
        selectedLevel = Integer.parseInt(n);
    }

    /**
     * Places all three skeletons for this frame; f is an extra scale factor applied only to the
     * item art.
     */
    public void updateLayout(float f) {
        if (timer.tickOnce()) {
            timer.stopTimer();
        }

        // timeScale is static, so one value scales every view at once.
        mainAnim.skeleton.getRootBone().setScale(timeScale);
        mainAnim.skeleton.setX(anchorBone.getWorldX());
        mainAnim.skeleton.setY(anchorBone.getWorldY());
        // mainAnim is updated before the bones of its skeleton are read below, so the sticker and
        // item positions follow this frame's placement.
        mainAnim.update();

        blankAnim.skeleton.getRootBone().setScale(timeScale);

        blankAnim.skeleton.setX(stickerBone.getWorldX());
        blankAnim.skeleton.setY(stickerBone.getWorldY());

        blankAnim.update();
        layout.setXY(itemBone.getWorldX(), itemBone.getWorldY());

        // Example: screenScale 2, item bone scale 1, f 1 and timeScale 1 give 2 * 0.25 = 0.5.
        float scaleX = upgradeData.screenScale * 0.25f * itemBone.getScaleX() * f * timeScale;
        this.levelAnim.skeleton.getRootBone().setScale(scaleX);

        this.levelAnim.skeleton.setX(layout.x);
        // Negating the item bone's world rotation keeps the item art upright when the button
        // rotates.
        levelAnim.skeleton.getRootBone().setRotation(-itemBone.getWorldRotationX());

        // The yOffset lift applies only while the item is not maxed.
        if (maxed) {
            levelAnim.skeleton.setY(layout.y);
        } else {
            levelAnim.skeleton.setY((layout.y + upgradeData.yOffset));
        }
        levelAnim.update();

        panel.update();
    }

    // Priority of the recommendation for targetLevel, or -1 when the player has not reached it yet
    public static int findMatchingCost(int playerLevel, int playerSublevel, UpgradeInfo info, int targetLevel) {
        String recommendedLevel;
        recommendedLevel = info.getRecommendedLevel(targetLevel);
        int priority = 0;
        if (recommendedLevel == null) return -1;
        boolean match = false;
        // "L-S" form: example "5-2" matches player level 5 with sublevel 2 or more, or any level
        // above 5; level 4 gives -1.
        if (recommendedLevel.contains("-")) {
            String[] levelAndSub = recommendedLevel.split("-");
            int actualLevel = Integer.parseInt(levelAndSub[0]);
            int actualSubLevel = Integer.parseInt(levelAndSub[1]);
            if (playerLevel == actualLevel && playerSublevel >= actualSubLevel) {
                match = true;
                priority = info.getRecommendedPriority(targetLevel);
            } else if (playerLevel > actualLevel) {
                match = true;
                priority = info.getRecommendedPriority(targetLevel);
            }
        } else {
            // Plain form: example "7" matches any player level of 7 or more. Text that is not a
            // number throws.
            int actualLevel = Integer.parseInt(recommendedLevel);
            match = playerLevel >= actualLevel;
            if (match) {
                priority = info.getRecommendedPriority(targetLevel);
            }
        }
        if (!match) return -1;
        return priority;
    }

    /**
     * Releases the three players and the panel and clears references; the view cannot be updated
     * or drawn afterwards.
     */
    public void dispose() {

        this.listener = null;
        linkedData = null;
        upgradeData = null;
        variantKey = null;
        itemData = null;
        altItemData = null;
        itemDataVariant = null;
        priceFontBone = null;

        if (mainAnim != null) mainAnim.release();
        mainAnim = null;

        if (levelAnim != null) levelAnim.release();
        levelAnim = null;

        if (blankAnim != null) blankAnim.release();
        blankAnim = null;

        if (panel != null) panel.dispose();
        panel = null;

        anchorBone = null;
        itemBone = null;
        stickerBone = null;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animation, int firedWhen) {
    }

    /**
     * Animation ids are string hashes, compared with the ids passed to the completion callback.
     */
    public static final int IDLE_ANIM = PlatformService2.hashString("idle");
    public static final int COST_ANIM = PlatformService2.hashString("cost");
    public static final int COST_RECOMMEND_ANIM = PlatformService2.hashString("cost_recommend");
    public static final int COST_GEMS_ANIM = PlatformService2.hashString("costGems");
    public static final int COST_GEMS_RECOMMEND_ANIM = PlatformService2.hashString("costGems_recommend");
    public static final int IDLE_LOCK_ANIM = PlatformService2.hashString("idle_lock");
    public static final int WOBBLE_ANIM = PlatformService2.hashString("wobble");
    public static final int BLANK_ANIM = PlatformService2.hashString("blank");
    public static final int NEW_STICKER_ANIM = PlatformService2.hashString("newSticker");
    public static final int DELIVERING_BUTTON_ANIM = PlatformService2.hashString("deliveringButton");
    public static final int DELIVERING_BUTTON_RECOMMEND_ANIM = PlatformService2.hashString("deliveringButton_recommend");

    @Override
    public void animationStateCompleteOfSkeleton(int animation) {
        if (animation == WOBBLE_ANIM) {
            // Wobble is started by applyUpgrade; when it ends the button returns to its state
            // animation.
            refreshAnim();
        } else if (animation == clickAnimId) {
            if (maxed) {
                mainAnim.setAnimationLooping(IDLE_LOCK_ANIM, true);
                return;
            }
            // An item already at the level cap only returns to idle and shows its stars.
            if (level >= upgradeData.levelCount) {
                currentAnimId = IDLE_ANIM;
                mainAnim.setAnimationLooping(IDLE_ANIM, true);
                updateStars(level);
                return;
            }
            // Restores the looping button animation that updateAnim chose before the click.
            mainAnim.setAnimationLooping(currentAnimId, true);
            String timeText = DeliveryManager.getTimeText(upgradeData);
            // While a delivery is running with a time shown, the tap buys an immediate finish with
            // currency 0, reported as the premium currency.
            if (DeliveryManager.containsItem(upgradeData) && timeText != null) {
                // Pay gems to finish the running delivery at once
                final int upgradeCost = getUpgradeCost();
                // With too small a balance nothing happens and the delivery keeps running.
                if (Currency.getBalance(0) >= upgradeCost) {
                    Currency.spend(upgradeCost, 0);
                    Currency.reportCurrencySink("currencyPremium", upgradeCost, "SpeedUpDelivery", LevelManager.getLastUnlockedLevel() + "-1");
                    DeliveryManager.deliverFromItem(upgradeData);
                    // Hides the price labels until the next upgrade or instantUpgrade resets the
                    // flag.
                    pendingPurchase = true;
                }
            } else {
                if (!upgradeData.isMaxLevel(level)) {
                    // Only a known regular price is charged; currency 1 is reported as the regular
                    // currency.
                    if (regularCost > -1) {
                        if (Currency.getBalance(1) >= regularCost) {
                            Currency.spend(regularCost, 1);
                            Currency.reportCurrencySink("currencyRegular", regularCost, "FoodUpgrade", LevelManager.getLastUnlockedLevel() + "-1");

                            applyUpgrade(false);
                        } else {
                            // Without enough regular currency, the shop's reward screen is queued
                            // instead.
                            UpgradeShopScreen.getInstance().setPendingView(UpgradeShopScreen.getInstance().rewardScreen);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the variant's animation prefix from its display name and stages. Example: name
     * "Burger", stages raw, cooked, sliced give "Burger_cooked_sliced", or just "Burger" when
     * useRawAnimation stops at raw.
     */
    public final String buildAnimName(FoodInfo data) {
        String node = "" + data.displayName;
        for (int i = 0; i < data.stages.length; i++) {
            String stage = data.stages[i];
            if (stage.equals("raw")) {
                if (upgradeData.useRawAnimation) {
                    break;
                }
            } else {
                node = node + "_" + stage;
            }
        }
        return node;
    }

    /**
     * Container setup. Order matters: levelAnim must exist before applyLevelState, and the stars
     * bones must be found before refreshAnim and updateLayout use them.
     */
    public final void init(ContainerInfo u, Bone anchorBone) {
        itemName = u.itemId;
        SkeletonHolder rs = GameAssets.getHalfScaleSkeleton(u.path);

        // Skeletons from a restaurant's asset folder get that restaurant's attachments
        if (u.path.toLowerCase().contains(("restaurantassets").toLowerCase())) {
            String sDebug = u.path;
            if (sDebug.startsWith("/")) {
                sDebug = u.path.substring(1);
            }
            sDebug = sDebug.replace("restaurantAssets", "");
            // The segment between the first and second slash names the restaurant; a path with no
            // second slash makes substring throw.
            int c1 = sDebug.indexOf("/") + 1;
            int c2 = sDebug.indexOf("/", c1);
            String restaurantName = sDebug.substring(c1, c2);
            int restaurantId = GameUtils.parseDigits(restaurantName);

            // Restaurant ids count from 1 and the lookup counts from 0, so id - 1; the attachments
            // come from the level before that restaurant's maxLevel.
            FoodInfo.loadAttachments(rs, LevelManager.findLevelById(RestaurantManager.getRestaurant(restaurantId - 1).maxLevel - 1));
        }

        this.levelAnim = new SpineAnimationPlayer(this, rs);
        upgradeKey = upgradeData.name;
        // The stored level is read before applyLevelState so the art and costs match it.
        level = upgradeData.getCurrentLevel();
        applyLevelState(u, level);

        // Set again here because the container path does not go through applyItemState.
        clickAnimId = PlatformService2.hashString("click");

        this.anchorBone = anchorBone;
        this.layout = new Vector32();
        this.layout.setFromBone(anchorBone);
        levelAnim.skeleton.setX(layout.x);
        levelAnim.skeleton.setY(layout.y);

        levelAnim.update();
        levelAnim.update();

        GameAssets.loadUpgradeStars();
        blankAnim = new SpineAnimationPlayer(this, GameAssets.upgradeStarsSkeleton);
        blankAnim.setAnimationLooping(BLANK_ANIM, true);

        mainAnim = new SpineAnimationPlayer(this, GameAssets.upgradeStarsSkeleton);
        itemBone = mainAnim.skeleton.findBone("item");
        stickerBone = mainAnim.skeleton.findBone("sticker");
        priceFontBone = mainAnim.skeleton.findBone("priceFont");
        timeBone = mainAnim.skeleton.findBone("time");
        textBone = mainAnim.skeleton.findBone("text");
        gemCostBone = mainAnim.skeleton.findBone("gemCost");

        refreshAnim();

        mainAnim.skeleton.setX(anchorBone.getWorldX());
        mainAnim.skeleton.setY(anchorBone.getWorldY());
        mainAnim.update();
        mainAnim.update();
        // The panel wraps the stars skeleton and is used for hit tests and painting.
        panel = new AnimatorImpl(mainAnim.skeleton);
        panel.update();
    }

    /**
     * Variant setup, mirroring init but with applyItemState and the variant's display name.
     */
    public final void initFromVariant(FoodInfo vitem, String vkey, Bone anchorBone) {
        variantName = vitem.displayName;

        SkeletonHolder rs = GameAssets.getHalfScaleSkeleton(vitem.path);

        if (vitem.path.toLowerCase().contains(("restaurantassets").toLowerCase())) {
            String sDebug = vitem.path;
            if (sDebug.startsWith("/")) {
                sDebug = vitem.path.substring(1);
            }
            sDebug = sDebug.replace("restaurantAssets", "");
            int c1 = sDebug.indexOf("/") + 1;
            int c2 = sDebug.indexOf("/", c1);
            String restaurantName = sDebug.substring(c1, c2);
            int restaurantId = GameUtils.parseDigits(restaurantName);

            FoodInfo.loadAttachments(rs, LevelManager.findLevelById(RestaurantManager.getRestaurant(restaurantId - 1).maxLevel - 1));
        }

        this.levelAnim = new SpineAnimationPlayer(this, rs);
        upgradeKey = upgradeData.name;
        level = upgradeData.getCurrentLevel();
        // The upgrade name is passed so applyItemState can take the variant's attachment name from
        // it.
        applyItemState(vitem, upgradeData.name);

        this.anchorBone = anchorBone;
        this.layout = new Vector32();
        this.layout.setFromBone(anchorBone);
        levelAnim.skeleton.setX(layout.x);
        levelAnim.skeleton.setY(layout.y);

        levelAnim.update();
        levelAnim.update();

        GameAssets.loadUpgradeStars();
        mainAnim = new SpineAnimationPlayer(this, GameAssets.upgradeStarsSkeleton);

        itemBone = mainAnim.skeleton.findBone("item");
        stickerBone = mainAnim.skeleton.findBone("sticker");
        priceFontBone = mainAnim.skeleton.findBone("priceFont");
        timeBone = mainAnim.skeleton.findBone("time");
        textBone = mainAnim.skeleton.findBone("text");
        gemCostBone = mainAnim.skeleton.findBone("gemCost");

        refreshAnim();

        mainAnim.skeleton.setX(anchorBone.getWorldX());
        mainAnim.skeleton.setY(anchorBone.getWorldY());
        mainAnim.update();
        mainAnim.update();

        blankAnim = new SpineAnimationPlayer(this, GameAssets.upgradeStarsSkeleton);
        blankAnim.setAnimationLooping(BLANK_ANIM, true);

        panel = new AnimatorImpl(mainAnim.skeleton);
        panel.update();
    }

    /**
     * A point counts as a hit when the panel finds a non-empty slot name there.
     */
    public boolean hitTest(float x, float y) {
        String s = panel.getSlotAt(x, y);
        return !s.equals("");
    }

    /**
     * Jumps straight to the level cap, delivering any running delivery and finishing any finished
     * one before saving.
     */
    public void instantUpgrade() {
        pendingPurchase = false;
        level = upgradeData.levelCount;
        if (DeliveryManager.containsItem(upgradeData)) {
            DeliveryManager.deliverFromItem(upgradeData);
            pendingPurchase = true;
        }
        if (DeliveryManager.isFinished(upgradeData)) {
            DeliveryManager.finishDelivery(upgradeData);
        }

        saveLevel();
        // Called after saving so the list screen advances with the new level stored.
        KitchenUpgradeListScreen.advanceScreenState();
    }

    public static float timeScale = 1;

    /**
     * Only starts the click animation; the purchase runs when it completes. A maxed item also
     * plays a sound and shows the unlock message.
     */
    public void onTap() {
        if (maxed) {
            SoundManager.setSoundLooping(152, false);
            listener.showUnlockMessage(this);
        }
        mainAnim.setAnimationLooping(clickAnimId, false);
    }

    public void render(PolygonSpriteBatch g) {
        panel.paint(g, Vector32.ZERO);
        // A maxed item shows only the stars skeleton; otherwise the item art and sticker are
        // drawn.
        if (maxed) {
            SpineAnimationPlayer.draw(g, mainAnim.skeleton);
        } else {
            SpineAnimationPlayer.draw(g, levelAnim.skeleton);
            SpineAnimationPlayer.draw(g, blankAnim.skeleton);
        }

        String[] debugMenuItems = DebugManager.debugMenuItems;
    }

    /**
     * Draws the price button and its texts for items below the level cap; nothing is drawn for a
     * maxed item.
     */
    public void renderLabels(PolygonSpriteBatch g, BitmapFont font, float scale) {
        if (maxed) {
            return;
        }
        scale *= timeScale;

        if (level < upgradeData.levelCount) {
            SpineAnimationPlayer.draw(g, mainAnim.skeleton);
            if (!pendingPurchase) {

                // During a delivery the button offers an immediate finish at the getUpgradeCost
                // price, plus the remaining time when there is one.
                if (DeliveryManager.containsItem(upgradeData)) {
                    final int upgradeCost = getUpgradeCost();
                    font.drawOnBoneScaled(g, "FINISH NOW", textBone, scale);
                    font.drawOnBoneScaled(g, "|" + upgradeCost, gemCostBone, scale);

                    String timeText = DeliveryManager.getTimeText(upgradeData);
                    if (timeText != null) {
                        font.drawOnBoneScaled(g, "" + (timeText), timeBone, scale);
                    }
                } else {
                    font.drawOnBoneScaled(g, "Upgrade", textBone, scale);
                    // With both prices known they share one label; otherwise each known price is
                    // drawn on the same bone, and neither when both are -1.
                    if (regularCost > -1 && gemCost > -1) {
                        font.drawOnBoneScaled(g, "~" + (GameUtils.formatCountTrimmed("" + regularCost)) + " |" + gemCost, gemCostBone, scale);
                    } else {
                        if (regularCost > -1) {
                            font.drawOnBoneScaled(g, "~" + (GameUtils.formatCountTrimmed("" + regularCost)), gemCostBone, scale);
                        }
                        if (gemCost > -1) {
                            font.drawOnBoneScaled(g, "|" + gemCost, gemCostBone, scale);
                        }
                    }
                }
            }
        } else {
            SpineAnimationPlayer.draw(g, mainAnim.skeleton);
        }

        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextCentered(g, PlatformService2.getCachedString(mainAnim.animationIndex), mainAnim.skeleton.getX(), mainAnim.skeleton.getY(), Vector32.ZERO);
        }
    }

    /**
     * The returned entity only acts on VFX events; every other callback is empty.
     */
    public final GameEntity createVfxListener() {
        return new GameEntity() {
            @Override
            public void update() {

            }

            @Override
            public void paint(PolygonSpriteBatch g, Vector32 offset) {
            }

            @Override
            public void resetEntity() {

            }

            @Override
            public void animationEvent(int trackIndex, float time, String event) {

            }

            @Override
            public void animationStateComplete(int animation) {

            }

            @Override
            public void onVFXEvent(VFX vfx, int eventIndex, float time, String stringEvent) {
                // On that event index the view reapplies its state and the shop rechecks which
                // upgrades are available.
                if (eventIndex == 3456) {
                    UpgradeItemView.this.refresh();
                    UpgradeShopScreen.getInstance().upgradeScreen.updateUpgradeAvailability();
                }
            }

            @Override
            public void delayedUpdate() {
            }
        };
    }

    /**
     * Looks up the recommendation priority for this view's current level, using the given player
     * level and sublevel.
     */
    public int getCost(int level, int i) {
        return findMatchingCost(level, i, upgradeData, this.level);
    }

    /**
     * Gem price to finish the running delivery at once: 0 at the level cap, 1 when the next level
     * has no speed-up gem cost or the remaining time is negative.
     */
    public int getUpgradeCost() {
        if (level >= upgradeData.levelCount)
            return 0;
        int gems = upgradeData.getSpeedUpGemCost(level + 1);
        //Return amount of gems needed to insta finish.
        if (gems > 0) {
            long totalDeliveryTime = upgradeData.getDeliveryTime(level + 1);
            long remaining = DeliveryManager.getRemainingTime(upgradeData);
            if (remaining < 0) {
                return 1;
            }
            // The value scaled from total and remaining delivery time is clamped by the two
            // upgradeLevels entries, then multiplied by the global gem multiplier and truncated.
            int currentCost = (int) GameUtils.clamp(KitchenUpgradeListScreen.upgradeLevels[0], KitchenUpgradeListScreen.upgradeLevels[1], UpgradeInfo.computeScaledValue(totalDeliveryTime, remaining, gems));

            return (int) (currentCost * GameSettings.globalGemsMultiplier);
        } else {
            return 1;
        }
    }

    /**
     * While true, renderLabels draws no price or finish texts.
     */
    public boolean pendingPurchase;

    /**
     * Example: level 2 with levelCount 3 becomes 3; at 3 it stays 3. The level is saved before the
     * screen advances.
     */
    public void upgrade() {
        pendingPurchase = false;
        level++;
        if (level >= upgradeData.levelCount) {
            level = upgradeData.levelCount;
        }
        saveLevel();
        KitchenUpgradeListScreen.advanceScreenState();
    }

    /**
     * Same clamped step as upgrade, but nothing is saved and the screen does not advance.
     */
    public void advanceLevel() {
        level++;
        if (level >= upgradeData.levelCount) {
            level = upgradeData.levelCount;
        }
    }

    /**
     * Levels are stored as text under "itemUpgradeLevel_" plus the name; a linked upgrade gets the
     * same value.
     */
    public void saveLevel() {
        if (linkedData != null) {
            PreferencesStore.putString("itemUpgradeLevel_" + linkedData.name, "" + level);
        }
        PreferencesStore.putString("itemUpgradeLevel_" + upgradeKey, "" + level);
    }

    /**
     * Attachment level for the variant plus its idle animation and next-level prices.
     */
    public final void applyItemState(FoodInfo vitem, String vname) {
        SpineCompat.clearAttachmentLevels(levelAnim.skeleton);
        AttachmentInfo info = new AttachmentInfo();
        // The attachment name is the upgrade name with the variant's name taken out.
        info.attachment = GameUtils.removeFirstMatch(vname, vitem.name);
        info.level = level;
        SpineCompat.addAttachmentLevel(levelAnim.skeleton, info);
        String coreAnimationName = buildAnimName(vitem);
        lastAnimId = PlatformService2.hashString(coreAnimationName + "_idle");
        clickAnimId = PlatformService2.hashString("click");
        levelAnim.setAnimationLooping(lastAnimId, true);
        // Prices are refreshed only below level 3; from level 3 the previous cost values stay.
        if (level < 3) {
            RestaurantConfig r = null;

            // Price source: the current level's restaurant during gameplay with a boss on screen,
            // the shop's config when the shop exists, and the level select restaurant otherwise.
            if ((GameManager.currentCanvas instanceof GameplayView) && GameplayView.hasBossInScreen()) {
                r = RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getLevelNumber());
            } else if (UpgradeShopScreen.getInstance() != null) {
                r = UpgradeShopScreen.soundBank;
            } else {
                r = LevelSelectScreen.getInstance().currentRestaurant;
            }

            regularCost = upgradeData.getCost(level + 1, r);
            gemCost = upgradeData.getGemCost(level + 1, r);
        }
    }

    /**
     * The level parameter shadows the field; art uses the parameter, while the price check below
     * uses the field.
     */
    public final void applyLevelState(ContainerInfo u, int level) {
        int ilevel = level;
        if (upgradeData.useJuiceAnims) {
            int cappedLevel = level;
            // Example: level 5 with juice animations plays "<itemId>_level3_upgrade_idle"; art
            // stops at level 3.
            if (cappedLevel > 3) cappedLevel = 3;

            lastAnimId = PlatformService2.hashString(u.itemId + "_level" + cappedLevel + "_upgrade_idle");
            levelAnim.setAnimation(lastAnimId, -1);
            hasLevelArt = true;
        } else if (upgradeData.useStoveAnims) {
            int animIndex = level;
            if (animIndex > 3) animIndex = 3;

            // A stove animation named for the level wins; otherwise the name is built from the
            // item id and the capped level.
            String anim = upgradeData.getStoveAnim(level);
            if (anim != null) lastAnimId = PlatformService2.hashString(anim);
            else {
                lastAnimId = PlatformService2.hashString(u.itemId + animIndex + "_upgrade_idle");
            }

            levelAnim.setAnimation(lastAnimId, -1);
            hasLevelArt = true;
        } else {
            // A container level of -1 means no mapping, so the upgrade level is used. Example:
            // level 2 gives index 1, capped to the last bone when bones exist.
            int si = upgradeData.getContainerLevel(level);
            if (si == -1) si = level;
            int index = si - 1;
            if (u.bones != null && index >= u.bones.length) {
                index = u.bones.length - 1;
            }
            SpineCompat.clearAttachmentLevels(levelAnim.skeleton);
            AttachmentInfo info = new AttachmentInfo();
            info.attachment = GameUtils.removeFirstMatch(upgradeKey, upgradeData.label);
            info.level = ilevel;
            SpineCompat.addAttachmentLevel(levelAnim.skeleton, info);

            if (u.createFoodAction != null) {
                info = new AttachmentInfo();
                info.attachment = GameUtils.removeFirstMatch(u.createFoodAction, u.label);
                info.level = ilevel;
                SpineCompat.addAttachmentLevel(levelAnim.skeleton, info);
            }

            // At level 0 the index is -1; this branch would throw, while the next one catches and
            // prints the failure.
            if (u.totalBones != null) {
                lastAnimId = u.animationIds[index];
                levelAnim.setAnimation(lastAnimId, -1);
                if (u.totalBones.length > 1) {
                    hasLevelArt = true;
                }
            } else if (u.levelCount > 1) {
                try {
                    lastAnimId = u.animationIds[index];
                    levelAnim.setAnimation(lastAnimId, -1);
                    hasLevelArt = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A single-level container with no bone art plays its idle animation.
                playAnim(u.idleAnimation);
            }
        }
        if (this.level < upgradeData.levelCount) {
            RestaurantConfig r = null;

            if ((GameManager.currentCanvas instanceof GameplayView) && GameplayView.hasBossInScreen()) {
                r = RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getLevelNumber());
            } else if (UpgradeShopScreen.getInstance() != null) {
                r = UpgradeShopScreen.soundBank;
            } else {
                r = LevelSelectScreen.getInstance().currentRestaurant;
            }

            // Prices are for the level after the given one.
            regularCost = upgradeData.getCost(level + 1, r);
            gemCost = upgradeData.getGemCost(level + 1, r);
        }
    }

    /**
     * A null name leaves the animation unchanged.
     */
    public void playAnim(String animationName) {
        if (animationName == null) return;
        // "name*count" plays the animation count times
        if (animationName.contains("*")) {
            // Example: "shake*2" plays "shake" twice; a count that is not a number throws.
            String[] split = animationName.split("\\*");
            lastAnimId = PlatformService2.hashString(split[0]);
            levelAnim.setAnimation(lastAnimId, Integer.parseInt(split[1]));
        } else {
            //Loop first track by default.
            lastAnimId = PlatformService2.hashString(animationName);
            levelAnim.setAnimation(lastAnimId, -1);
        }
    }

    /**
     * Both paths save the level before the effects start; the effect's event later triggers
     * refresh.
     */
    public void applyUpgrade(boolean instant) {
        if (instant) {
            instantUpgrade();
        } else
            upgrade();

        VFX vfx = VFX.createVFX(VFX.FOOD_UPGRADE, layout.x, layout.y, false, 1, createVfxListener());
        listener.effects.add(vfx);
        // Once the wobble ends, the completion callback restores the button animation.
        mainAnim.setAnimationLooping(WOBBLE_ANIM, false);
        // Cooking containers also show an unlocked effect and notify the DDA manager.
        if (upgradeData.cookingContainer) {
            vfx = VFX.createVFX(VFX.SHOP_UNLOCKED, layout.x, layout.y, false, 1, createVfxListener());
            listener.effects.add(vfx);

            DdaManager.onStoveUpgrade();
        }
    }

    /**
     * Reapplies the variant or container state for the current level and shows the new sticker.
     */
    public void refresh() {
        if (itemDataVariant != null) {
            applyItemState(itemDataVariant, upgradeData.name);
        } else {
            applyLevelState(itemData, level);
        }
        blankAnim.setAnimationLooping(NEW_STICKER_ANIM, true);
    }

    /**
     * From now on the button shows the locked idle with no stars, and taps show the unlock
     * message.
     */
    public void markMaxed() {
        maxed = true;
        refreshAnim();
    }

    /**
     * Same as refreshAnim but picks the recommend animations.
     */
    public void showHighlight() {
        updateAnim(true);
    }

    /**
     * Levels above 3 show three stars; level 0 or less changes no attachments.
     */
    public final void updateStars(int level) {
        int ilevel = level > 3 ? 3 : level;
        switch (ilevel) {
            case 1: {
                mainAnim.skeleton.setAttachment("Star1", "Star");
                mainAnim.skeleton.setAttachment("Star2", null);
                mainAnim.skeleton.setAttachment("Star3", null);
            }
            break;
            case 2: {
                mainAnim.skeleton.setAttachment("Star1", "Star");
                mainAnim.skeleton.setAttachment("Star2", "Star");
                mainAnim.skeleton.setAttachment("Star3", null);
            }
            break;
            case 3: {
                mainAnim.skeleton.setAttachment("Star1", "Star");
                mainAnim.skeleton.setAttachment("Star2", "Star");
                mainAnim.skeleton.setAttachment("Star3", "Star");
            }
            break;
            default: {

            }
            break;
        }
    }

    public void refreshAnim() {
        updateAnim(false);
    }

    /**
     * Chooses the button animation: locked when maxed, delivery during a delivery, a cost
     * animation below the cap (gem variant when both prices exist, recommend variant when isNew),
     * and idle with stars at the cap.
     */
    public void updateAnim(boolean isNew) {
        if (maxed) {
            mainAnim.setAnimationLooping(IDLE_LOCK_ANIM, true);
            mainAnim.skeleton.setAttachment("Star1", null);
            mainAnim.skeleton.setAttachment("Star2", null);
            mainAnim.skeleton.setAttachment("Star3", null);
        } else {
            if (DeliveryManager.containsItem(upgradeData)) {
                if (isNew) {
                    currentAnimId = DELIVERING_BUTTON_RECOMMEND_ANIM;
                    mainAnim.setAnimationLooping(DELIVERING_BUTTON_RECOMMEND_ANIM, true);
                } else {
                    currentAnimId = DELIVERING_BUTTON_ANIM;
                    mainAnim.setAnimationLooping(DELIVERING_BUTTON_ANIM, true);
                }
                mainAnim.skeleton.setAttachment("Star1", null);
                mainAnim.skeleton.setAttachment("Star2", null);
                mainAnim.skeleton.setAttachment("Star3", null);
            } else {
                if (level < upgradeData.levelCount) {
                    if (isNew) {
                        // Records whether the recommend animation is showing.
                        flag = true;
                        if (regularCost > -1 && gemCost > -1) {
                            currentAnimId = COST_GEMS_RECOMMEND_ANIM;
                            mainAnim.setAnimationLooping(COST_GEMS_RECOMMEND_ANIM, true);
                        } else {
                            currentAnimId = COST_RECOMMEND_ANIM;
                            mainAnim.setAnimationLooping(COST_RECOMMEND_ANIM, true);
                        }
                    } else {

                        flag = false;
                        if (regularCost > -1 && gemCost > -1) {
                            currentAnimId = COST_GEMS_ANIM;
                            mainAnim.setAnimationLooping(COST_GEMS_ANIM, true);
                        } else {
                            currentAnimId = COST_ANIM;
                            mainAnim.setAnimationLooping(COST_ANIM, true);
                        }
                    }

                } else {
                    currentAnimId = IDLE_ANIM;
                    mainAnim.setAnimationLooping(IDLE_ANIM, true);
                    updateStars(level);
                }
            }
        }
        mainAnim.update();
        mainAnim.update();
    }

}
