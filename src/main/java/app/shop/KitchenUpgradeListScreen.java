/*
 * Shows the kitchen upgrade list for the current restaurant. A Spine skeleton supplies the layout
 * bones: each unlocked food or item upgrade becomes an UpgradeItemView on an itemN bone, and each
 * configured IAP pack becomes a ShopCard on a named bone. onResume rebuilds all of this state and
 * must run before updateScreen or drawOverlay, because upgradeButtons stays null until
 * loadKitchenUpgrades runs there. Each frame, updateScreen advances the wheel, skeleton, layouts
 * and cards, and onPointerUp sends a tap to the first button, card, item or wheel it hits. The
 * enter animation chains into the idle loop, and back or close plays the exit animation, whose
 * completion leaves through onScreenClosed.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import app.collections.CursorIterator;
import app.collections.EntityFilter;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.entities.Lifecycle;
import app.levelselect.LevelSelectScreen;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import food.ContainerInfo;
import food.DeliveryManager;
import food.FoodInfo;
import food.GameDataLoader;
import food.IapPack;
import food.UpgradeInfo;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

import java.util.Comparator;
import com.taltavik.newgameproject.Game;

/**
 * Acts as its own EntityFilter: the close and watch-ad sprites are created with this screen as
 * their last argument, and rejects reacts to those two nodes.
 */
public class KitchenUpgradeListScreen extends GameScreen implements EntityFilter {

    /**
     * Percent chance used by onScreenClosed: a roll from randomIntRange(1, 101) at or below this
     * value turns LevelSelectScreen sound on, but only while screenState is still 1 and
     * upgradeAvailable is set.
     */
    public static int LUCKY_CHANCE = 70;

    /**
     * 0 after construction, 1 after onResume, 2 once advanceScreenState runs; onScreenClosed only
     * rolls LUCKY_CHANCE in state 1.
     */
    public static int screenState;
    /**
     * Static so getGemCostBone can reach it; each new instance overwrites it and onPause sets it
     * to null.
     */
    public static Bone gemCostBone;
    /**
     * Speed-up cost limits of the current stage, refilled on every onResume.
     */
    public static int[] upgradeLevels;

    /**
     * Maps range keys such as restaurant_3-5 or restaurant_6-max to a map of pack id to bone name;
     * filled by loadUpgradeConfig and read by loadKitchenUpgrades.
     */
    public static PropertyMap upgradeConfig;

    /**
     * Hashed close-click animation name; onBack plays it and its completion starts the exit
     * animation.
     */
    public static final int CLOSE_CLICK_ID = PlatformService2.hashString("closeClick");

    /**
     * Label scale passed to every item's renderLabels; applyAnimationsForLevel sets it to 1.0 or
     * 2.5.
     */
    public float idleScale;
    /**
     * Null until startDelayTimer runs, which isDelayActive treats as inactive.
     */
    public FrameTimer delayTimer;
    /**
     * This id and the two below come from applyAnimationsForLevel and name the enter, idle and
     * exit animations of the layout tier chosen for the slot count.
     */
    public int enterAnimId;
    public int idleAnimId;
    public int exitAnimId;
    /**
     * Set from UpgradeShopScreen.previousScreenId in onResume, or from stars plus one when no
     * stage was given; autoSelectBestItem only searches while this is 4 or below.
     */
    public int currentLevel;
    /**
     * Stage whose upgrades are listed; a value of -1 from UpgradeShopScreen makes onResume fall
     * back to the restaurant's last unlocked level.
     */
    public int currentStage;
    /**
     * Bone of the layout's final slot (item9, item12, item15 or item20); the watch-ad button is
     * synced to it every frame.
     */
    public Bone lastItemBone;
    /**
     * At most one unlock message is tracked: showUnlockMessage and removeVfx flag the old one for
     * removal before dropping it.
     */
    public VFX unlockVfx;
    /**
     * Set by updateUpgradeAvailability only when the cheapest next-level cost is above balance 1,
     * the balance shown on the coin bone.
     */
    public boolean upgradeAvailable;
    /**
     * Null unless onResume created it on an ad level, and reset to null after a reward when
     * adRewardGranted is set; every use checks for null.
     */
    public SkeletonSprite watchAdButton;
    /**
     * ShopCards for IAP packs; null until loadKitchenUpgrades first runs, so updateScreen and
     * drawItems need onResume to run first.
     */
    public ObjectArrayList upgradeButtons;
    /**
     * Font for item labels, picked per layout tier together with idleScale.
     */
    public BitmapFont labelFont;
    /**
     * Spine player whose skeleton provides every bone the screen places things on, and whose
     * animation drives the enter, idle and exit flow.
     */
    public SpineAnimationPlayer uiScreen;
    /**
     * Hit-tests touches against the skeleton and returns the name onPointerUp compares, such as
     * gem_box or coin_box.
     */
    public AnimatorImpl touchMap;
    /**
     * Item views in slot order; the n-th view added is bound to bone item n. Rebuilt on each
     * onResume.
     */
    public ObjectArrayList itemSlots;
    /**
     * This bone and the coin bone below are where drawCurrencyCosts writes the hammer and coin
     * balances.
     */
    public Bone hammerCostBone;
    public Bone coinCostBone;
    public final SkeletonSprite closeButton;
    public UpgradeShopScreen upgradeShop;
    /**
     * One-second timer started by onResume; while it runs, onPointerUp ignores every tap, and
     * updateScreenElements stops it once it fires.
     */
    public FrameTimer fadeTimer;
    /**
     * VFX owned by the screen; hideEffects flags them and updateScreenElements drops those that
     * report shouldRemove.
     */
    public ObjectArrayList effects;
    /**
     * Wheel placed on the luckyWheel bone; taps are ignored while it spins, and the currency
     * labels show animated values while it claims.
     */
    public RewardWheel luckyWheel;
    /**
     * Created only when DebugManager.topLevelDebug is set; a tap on it runs
     * setAllItemsSelected(false).
     */
    public SpriteNode upgradeAllButton;

    public KitchenUpgradeListScreen(int ID, BaseGameView view, String configPath) {
        super(ID, view, configPath);

        // Loads the upgrade system assets before their skeleton is handed to the player below.
        GameAssets.loadUpgradeSystem();

        this.uiScreen = new SpineAnimationPlayer(this, GameAssets.upgradeSystemSkeleton);
        this.uiScreen.skeleton.setX(GameManager.screenWidth / 2);
        this.uiScreen.skeleton.setY(GameManager.screenHeight / 2);
        this.touchMap = new AnimatorImpl(this.uiScreen.skeleton);
        this.itemSlots = new ObjectArrayList();
        this.hammerCostBone = this.uiScreen.skeleton.findBone("hammerCost");
        // Written to the static field, so getGemCostBone returns the bone of the latest instance.
        gemCostBone = this.uiScreen.skeleton.findBone("gemCost");
        this.coinCostBone = this.uiScreen.skeleton.findBone("coinCost");

        // The level-select button skeleton serves both this close button and the watch-ad button
        // built in onResume.
        GameAssets.loadLevelSelectButtons();
        SpineAnimationPlayer buttonsPlayer = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
        String[] closeSkinNames = {"close", "close", "closePressed", "closePressed"};
        // This start position only holds until the first updateScreenElements, which moves the
        // button to 66 percent of the width every frame.
        this.closeButton = SkeletonSprite.createSkeleton(1, buttonsPlayer, GameManager.screenWidth * 0.9f, GameManager.screenHeight * 0.1f, closeSkinNames, this);

        // The view must be an UpgradeShopScreen; any other view throws ClassCastException here.
        this.upgradeShop = (UpgradeShopScreen) view;
        // Created stopped; onResume starts it so taps are blocked for one second after the screen
        // opens.
        this.fadeTimer = new FrameTimer(1.0f);
        screenState = 0;
        this.effects = new ObjectArrayList();
        this.luckyWheel = new RewardWheel(this.uiScreen.skeleton.findBone("luckyWheel"));

        if (DebugManager.topLevelDebug) {
            this.upgradeAllButton = SpriteNode.createText(1, "UPGRADE ALL", (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.98f), 160, 70);
            this.upgradeAllButton.onUpdate();
        }
    }

    /**
     * Returns true when no unlocked, non-hidden upgrade of the restaurant is below its level
     * count, and also when the restaurant lists no items. The maximum level's properties list
     * every item, and an item counts as unlocked when the checked level also lists it. The checked
     * level is the last unlocked level capped at the maximum, so with maxLevel 20 and last
     * unlocked 7, findLevelById(6) is checked.
     */
    public static boolean isFullyUnlocked(int restaurantId) {
        RestaurantConfig restaurantConfig = RestaurantManager.findRestaurantForLevel(restaurantId);
        int maxLevel = restaurantConfig.maxLevel;

        LevelInfo levelAtMax = LevelManager.findLevelById(maxLevel - 1);
        // Properties must be loaded before valueArray or containsValue read them below.
        levelAtMax.loadProperties();

        int lastUnlocked = LevelManager.getLastUnlockedLevel();
        // Capping at maxLevel means progress past this restaurant checks its final level.
        int checkId = (lastUnlocked <= maxLevel) ? lastUnlocked : maxLevel;

        LevelInfo levelAtCheck = LevelManager.findLevelById(checkId - 1);
        levelAtCheck.loadProperties();

        Object[] objects = levelAtMax.properties.valueArray();
        boolean allMaxed = false;

        for (int i = 0; i < objects.length; i++) {
            String propValue = (String) objects[i];
            // Empty and --- entries are placeholders, not items.
            if (propValue == null || propValue.equals("") || propValue.equals("---")) {
                continue;
            }

            // True when the checked level lacks this value, meaning the item is still locked;
            // locked items never set allMaxed.
            boolean hasProp = !levelAtCheck.properties.containsValue(propValue);
            ContainerInfo containerInfo = GameDataLoader.getContainer(propValue);

            if (containerInfo.createFoodAction != null) {
                FoodInfo foodInfo = (FoodInfo) GameDataLoader.foodMap.get(containerInfo.createFoodAction);
                UpgradeInfo upgradeInfo = (UpgradeInfo) GameDataLoader.upgradeMap.get(containerInfo.createFoodAction);

                // A food upgrade counts only when both its food and upgrade entries exist.
                if (foodInfo != null && upgradeInfo != null && !hasProp && upgradeInfo.getCurrentLevel() < upgradeInfo.levelCount) {
                    allMaxed = true;
                }
            }

            UpgradeInfo upgradeInfo2 = (UpgradeInfo) GameDataLoader.upgradeMap.get(containerInfo.itemId);
            // Hidden item upgrades are skipped, but the food upgrade above has already been
            // checked by then.
            if (upgradeInfo2 != null && upgradeInfo2.hidden) {
                continue;
            }
            if (!hasProp && upgradeInfo2 != null && upgradeInfo2.getCurrentLevel() < upgradeInfo2.levelCount) {
                allMaxed = true;
            }
        }

        // allMaxed is set when any unlocked upgrade can still level up, so its negation is the
        // result.
        return !allMaxed;
    }

    /**
     * Static setter the anonymous ad listener uses to clear the button of its outer screen.
     */
    public static void setWatchAdButton(KitchenUpgradeListScreen screen, SkeletonSprite button) {
        screen.watchAdButton = button;
    }

    /**
     * Builds the callback passed with the rewarded ad request; only onTick acts.
     */
    private Lifecycle createWatchAdListener() {
        return new Lifecycle() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onTick() {
                Currency.syncDisplays();
                // Gem reward is the configured amount times the global multiplier, truncated: 10
                // times 1.5 gives 15, 5 times 1.5 gives 7.
                int rewardAmount = (int) (GameSettings.rewardAdGemsAmount * GameSettings.globalGemsMultiplier);
                // Balance 0 is the one drawCurrencyCosts writes on the gem bone, and the source is
                // reported as currencyPremium.
                Currency.addAmount(rewardAmount, 0);
                Currency.reportCurrencySource("currencyPremium", rewardAmount, "watchAdButton", LevelInfo.buildLevelId());
                PlatformService2.showOkDialog("Congrats", "Received " + rewardAmount + " gems");
                // The button is removed only when adRewardGranted is set; otherwise it stays
                // available.
                if (GameSettings.adRewardGranted) {
                    KitchenUpgradeListScreen.setWatchAdButton(KitchenUpgradeListScreen.this, null);
                }
            }
        };
    }

    /**
     * Only moves state 1 to 2; in state 0 or 2 nothing changes. Leaving state 1 disables the lucky
     * roll in onScreenClosed.
     */
    public static void advanceScreenState() {
        if (screenState == 1) {
            screenState = 2;
        }
    }

    public static Bone getGemCostBone() {
        return gemCostBone;
    }

    /**
     * Returns whether any unlocked upgrade of the given stage has a cost worth suggesting at this level.
     */
    public static boolean hasSuggestedUpgrade(int stage, int level) {
        // Runs the same unlock scan as isFullyUnlocked, but collects every unlocked upgrade with
        // its current level in two index-aligned lists.
        RestaurantConfig restaurantConfig = RestaurantManager.findRestaurantForLevel(stage);
        int maxLevel = restaurantConfig.maxLevel;

        LevelInfo levelAtMax = LevelManager.findLevelById(maxLevel - 1);
        levelAtMax.loadProperties();

        int lastUnlocked = LevelManager.getLastUnlockedLevel();
        int checkId = (lastUnlocked <= maxLevel) ? lastUnlocked : maxLevel;

        LevelInfo levelAtCheck = LevelManager.findLevelById(checkId - 1);
        levelAtCheck.loadProperties();

        Object[] objects = levelAtMax.properties.valueArray();
        ObjectArrayList upgrades = new ObjectArrayList();
        ObjectArrayList currentLevels = new ObjectArrayList();

        for (int i = 0; i < objects.length; i++) {
            String propValue = (String) objects[i];
            if (propValue == null || propValue.equals("") || propValue.equals("---")) {
                continue;
            }

            boolean locked = !levelAtCheck.properties.containsValue(propValue);
            ContainerInfo containerInfo = GameDataLoader.getContainer(propValue);

            if (containerInfo.createFoodAction != null) {
                FoodInfo foodInfo = (FoodInfo) GameDataLoader.foodMap.get(containerInfo.createFoodAction);
                UpgradeInfo upgradeInfo = (UpgradeInfo) GameDataLoader.upgradeMap.get(containerInfo.createFoodAction);

                if (foodInfo != null && upgradeInfo != null && !locked) {
                    int upgradeLevel = upgradeInfo.getCurrentLevel();
                    upgrades.add(upgradeInfo);
                    currentLevels.add(upgradeLevel);
                }
            }

            UpgradeInfo upgradeInfo2 = (UpgradeInfo) GameDataLoader.upgradeMap.get(containerInfo.itemId);
            // Admits only item upgrades that exist, are not hidden and are unlocked.
            if ((upgradeInfo2 == null || !upgradeInfo2.hidden) && !locked && upgradeInfo2 != null) {
                int upgradeLevel = upgradeInfo2.getCurrentLevel();
                upgrades.add(upgradeInfo2);
                currentLevels.add(upgradeLevel);
            }
        }

        int bestCost = -1;
        int bestIndex = -1;
        // Above level 4 no candidate is searched, so the result is always false.
        if (level <= 4) {
            for (int i = 0; i < upgrades.size(); i++) {
                // Keeps the highest cost above -1; a cost of -1 is never picked, and ties keep the
                // earlier upgrade.
                int cost = UpgradeItemView.findMatchingCost(stage, level, (UpgradeInfo) upgrades.get(i), (Integer) currentLevels.get(i));
                if (cost > -1 && cost > bestCost) {
                    bestIndex = i;
                    bestCost = cost;
                }
            }
        }
        return bestIndex > -1 && bestCost > -1;
    }

    /**
     * Everything is drawn in drawOverlay.
     */
    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
    }

    /**
     * Draw order sets layering: skeleton, all item bodies, then all item labels so no label is
     * covered by a later item, then currencies, wheel, close button, shop cards and the watch-ad
     * button on top.
     */
    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        SpineAnimationPlayer.drawLayer(polygonSpriteBatch, this.uiScreen.skeleton, Vector32.ZERO);
        int i = 0;
        for (int i2 = 0; i2 < this.itemSlots.size(); i2++) {
            ((UpgradeItemView) this.itemSlots.get(i2)).render(polygonSpriteBatch);
        }
        while (i < this.itemSlots.size()) {
            ((UpgradeItemView) this.itemSlots.get(i)).renderLabels(polygonSpriteBatch, this.labelFont, this.idleScale);
            i++;
        }
        SpriteNode spriteNode = this.upgradeAllButton;
        if (spriteNode != null) {
            spriteNode.drawWithDebug(polygonSpriteBatch);
        }
        this.touchMap.draw(polygonSpriteBatch, Vector32.ZERO);
        drawCurrencyCosts(polygonSpriteBatch);
        this.luckyWheel.draw(polygonSpriteBatch);
        this.closeButton.drawWithDebug(polygonSpriteBatch);
        drawItems(polygonSpriteBatch);
        SkeletonSprite skeletonSprite = this.watchAdButton;
        if (skeletonSprite != null) {
            skeletonSprite.drawWithDebug(polygonSpriteBatch);
        }
        if (DebugManager.topLevelDebug) {
            // In debug mode, shows the cached string for the skeleton player's current animation
            // index.
            Bitmap.drawTextCentered(polygonSpriteBatch, PlatformService2.getCachedString(this.uiScreen.animationIndex), GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.95f, Vector32.ZERO);
        }
    }

    /**
     * Balance 1 goes on the coin bone, 0 on the gem bone and 4 on the hammer bone, each formatted
     * by GameUtils.formatCount.
     */
    private void drawCurrencyCosts(PolygonSpriteBatch batch) {
        int rcBalance = (int) Currency.getBalance(1);
        int pcBalance = (int) Currency.getBalance(0);
        int hcBalance = (int) Currency.getBalance(4);
        int rcDisplay = Currency.getRcDisplay();
        int pcDisplay = Currency.getPcDisplay();
        int hcDisplay = Currency.getHcDisplay();
        // While currency is being animated, show the displayed values instead of the real balance
        if (SparkEmitter.active || this.luckyWheel.isClaiming) {
            rcBalance = rcDisplay;
            pcBalance = pcDisplay;
            hcBalance = hcDisplay;
        }
        String coinStr = GameUtils.formatCount(rcBalance);
        GameSettings.whiteFont.drawOnBone(batch, "" + coinStr, this.coinCostBone);
        String gemStr = GameUtils.formatCount(pcBalance);
        GameSettings.whiteFont.drawOnBone(batch, "" + gemStr, gemCostBone);
        String hammerStr = GameUtils.formatCount(hcBalance);
        GameSettings.whiteFont.drawOnBone(batch, "" + hammerStr, this.hammerCostBone);
    }

    /**
     * Picks the 9, 12, 15 or 20 slot layout from the count: 11 items plus the watch-ad slot give
     * 12 and the 12 tier, and 16 gives the 20 tier. With IAP packs shown, every tier uses
     * whiteFont at scale 1.0; without them, tiers above 9 use whiteFont3 at 2.5. timeScale is
     * static, so it applies to every item view.
     */
    private void applyAnimationsForLevel(int effectiveSlotCount) {
        if (effectiveSlotCount <= 9) {
            if (GameSettings.showIapPacksKitchenUpgrade) {
                this.enterAnimId = PlatformService2.hashString("9_enter");
                this.idleAnimId = PlatformService2.hashString("9_idle");
                this.exitAnimId = PlatformService2.hashString("9_exit");
                UpgradeItemView.timeScale = 1.1f;
                this.labelFont = GameSettings.whiteFont;
                this.idleScale = 1.0f;
                return;
            }
            this.enterAnimId = PlatformService2.hashString("9_enter");
            this.idleAnimId = PlatformService2.hashString("9_idle");
            this.exitAnimId = PlatformService2.hashString("9_exit");
            UpgradeItemView.timeScale = 1.0f;
            this.labelFont = GameSettings.whiteFont;
            this.idleScale = 1.0f;
            return;
        }
        if (effectiveSlotCount <= 12) {
            if (GameSettings.showIapPacksKitchenUpgrade) {
                this.enterAnimId = PlatformService2.hashString("12_enter");
                this.idleAnimId = PlatformService2.hashString("12_idle");
                this.exitAnimId = PlatformService2.hashString("12_exit");
                UpgradeItemView.timeScale = 0.9f;
                this.labelFont = GameSettings.whiteFont;
                this.idleScale = 1.0f;
                return;
            }
            this.enterAnimId = PlatformService2.hashString("12_enter");
            this.idleAnimId = PlatformService2.hashString("12_idle");
            this.exitAnimId = PlatformService2.hashString("12_exit");
            UpgradeItemView.timeScale = 0.9f;
            this.labelFont = GameSettings.whiteFont3;
            this.idleScale = 2.5f;
            return;
        }
        if (effectiveSlotCount <= 15) {
            if (GameSettings.showIapPacksKitchenUpgrade) {
                this.enterAnimId = PlatformService2.hashString("15_enter");
                this.idleAnimId = PlatformService2.hashString("15_idle");
                this.exitAnimId = PlatformService2.hashString("15_exit");
                UpgradeItemView.timeScale = 0.9f;
                this.labelFont = GameSettings.whiteFont;
                this.idleScale = 1.0f;
                return;
            }
            this.enterAnimId = PlatformService2.hashString("15_enter");
            this.idleAnimId = PlatformService2.hashString("15_idle");
            this.exitAnimId = PlatformService2.hashString("15_exit");
            UpgradeItemView.timeScale = 0.83f;
            this.labelFont = GameSettings.whiteFont3;
            this.idleScale = 2.5f;
            return;
        }
        if (GameSettings.showIapPacksKitchenUpgrade) {
            this.enterAnimId = PlatformService2.hashString("20_enter");
            this.idleAnimId = PlatformService2.hashString("20_idle");
            this.exitAnimId = PlatformService2.hashString("20_exit");
            UpgradeItemView.timeScale = 0.72f;
            this.labelFont = GameSettings.whiteFont;
            this.idleScale = 1.0f;
            return;
        }
        this.enterAnimId = PlatformService2.hashString("20_enter");
        this.idleAnimId = PlatformService2.hashString("20_idle");
        this.exitAnimId = PlatformService2.hashString("20_exit");
        UpgradeItemView.timeScale = 0.75f;
        this.labelFont = GameSettings.whiteFont3;
        this.idleScale = 2.5f;
    }

    private void updatePlusButton() {
        // A null attachment hides the second plus button when insufficient-coin packs are not
        // shown.
        this.uiScreen.skeleton.setAttachment("plusButton2", GameSettings.shouldShowInsufficientCoinPacks() ? "plusButton" : null);
    }

    /**
     * Rebuilds upgradeConfig from the kitchenUpgradeScreen object, which is read without a has
     * check and so must exist; each child becomes a range key mapping names to string values. The
     * optional kitchenUpgradeScreen2 object is merged afterwards, so a range key found in both
     * keeps the second section's map.
     */
    public static void loadUpgradeConfig(JsonValue jsonValue) {
        upgradeConfig = new PropertyMap();
        JsonValue jsv = jsonValue.get("kitchenUpgradeScreen");
        for (int i = 0; i < jsv.size; i++) {
            JsonValue child = jsv.get(i);
            String screenName = child.name;
            PropertyMap screenNode = new PropertyMap();
            for (int j = 0; j < child.size; j++) {
                JsonValue bookData = child.get(j);
                screenNode.put(bookData.name, bookData.asString());
            }
            upgradeConfig.put(screenName, screenNode);
        }
        if (jsonValue.has("kitchenUpgradeScreen2")) {
            JsonValue jsv2 = jsonValue.get("kitchenUpgradeScreen2");
            for (int i = 0; i < jsv2.size; i++) {
                JsonValue child = jsv2.get(i);
                String screenName = child.name;
                PropertyMap screenNode = new PropertyMap();
                for (int j = 0; j < child.size; j++) {
                    JsonValue bookData = child.get(j);
                    screenNode.put(bookData.name, bookData.asString());
                }
                upgradeConfig.put(screenName, screenNode);
            }
        }
    }

    /**
     * Spawns a spark effect at screen center, drawn above all screens and reporting to the
     * gameplay view.
     */
    public static void showInfoPopup() {
        SparkEmitter svb = SparkEmitter.create(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 3, 20);
        svb.drawOnGUILayerOnTopOfScreens = true;
        svb.setListener(GameplayView.getInstance());
    }

    /**
     * Taps act only on release in onPointerUp.
     */
    @Override
    public void onPointerDown(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {
    }

    /**
     * Sends a release to the first target hit; a hit on the close or watch-ad button ends routing
     * here.
     */
    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        // No taps are taken during the first second after opening, or while the wheel spins.
        if (this.fadeTimer.isRunning()) {
            return;
        }
        if (this.luckyWheel.isSpinning()) {
            return;
        }

        String touchedAnim = this.touchMap.hitAnimationName((float) x, (float) y);
        if (this.closeButton != null && this.closeButton.containsPoint(x, y)) {
            return;
        }
        if (this.watchAdButton == null || !this.watchAdButton.containsPoint(x, y)) {
            // A touch on the gem box skips cards, items and the wheel.
            if (!touchedAnim.equals("gem_box")) {
                // While insufficient-coin packs are shown, a touch on the coin box is also kept
                // away from cards, items and the wheel.
                boolean skipCoinBox = touchedAnim.equals("coin_box") && GameSettings.shouldShowInsufficientCoinPacks();
                if (!skipCoinBox) {
                    // Shop card price buttons are checked before items, and items before the
                    // wheel.
                    for (int i = 0; i < this.upgradeButtons.size(); i++) {
                        if (((ShopCard) this.upgradeButtons.get(i)).isPriceButtonAt((float) x, (float) y)) {
                            ((ShopCard) this.upgradeButtons.get(i)).playClickAnimation();
                            return;
                        }
                    }
                    for (int i2 = 0; i2 < this.itemSlots.size(); i2++) {
                        UpgradeItemView itemView = (UpgradeItemView) this.itemSlots.get(i2);
                        if (itemView.hitTest((float) x, (float) y)) {
                            // Existing effects and the unlock message are cleared before the item
                            // handles the tap.
                            hideEffects();
                            removeVfx();
                            itemView.onTap();
                            return;
                        }
                    }
                    if (this.luckyWheel.isSpinBoxTouched((float) x, (float) y)) {
                        this.luckyWheel.onSpinClicked();
                        return;
                    }
                }
            }
            // Reached only when nothing above claimed the tap, including touches on the gem or
            // coin box.
            if (this.upgradeAllButton != null && this.upgradeAllButton.containsPoint(x, y)) {
                setAllItemsSelected(false);
            }
        }
    }

    /**
     * Needs onResume first, since the card loop reads upgradeButtons. The skeleton updates before
     * updateScreenElements so bones hold this frame's pose when buttons sync to them.
     */
    @Override
    public void updateScreen() {
        if (isDelayActive() && this.delayTimer.tickOnce()) {
            this.delayTimer.stopTimer();
        }
        this.luckyWheel.update();
        if (this.upgradeAllButton != null) {
            this.upgradeAllButton.onUpdate();
        }
        this.uiScreen.update();
        updateScreenElements();
        for (int i = 0; i < this.upgradeButtons.size(); i++) {
            ((ShopCard) this.upgradeButtons.get(i)).update();
        }
        this.touchMap.update();
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onKeyEvent(int eventId, String keyName) {
    }

    @Override
    public void onCommand(int command, int delay, String[] args) {
    }

    /**
     * Flags the message for removal and drops the reference, so no unlock message stays tracked.
     */
    public final void removeVfx() {
        if (this.unlockVfx != null) {
            this.unlockVfx.setRemove(true);
            this.unlockVfx = null;
        }
    }

    /**
     * Linear search by upgrade name; returns the first match or null.
     */
    public UpgradeItemView findItemByName(String str) {
        for (int i = 0; i < this.itemSlots.size(); i++) {
            UpgradeItemView itemView = (UpgradeItemView) this.itemSlots.get(i);
            if (itemView.upgradeData.name.equals(str)) {
                return itemView;
            }
        }
        return null;
    }

    /**
     * Only sets hide; updateScreenElements removes an effect once it reports shouldRemove.
     */
    public final void hideEffects() {
        for (int i = 0; i < this.effects.size(); i++) {
            ((VFX) this.effects.get(i)).hide = true;
        }
    }

    private void updateScreenElements() {
        // Pins the close button at 66 percent of the width and 10 percent of the height every
        // frame.
        this.closeButton.setPosition((GameManager.screenWidth * 0.66f) - 0.0f, GameManager.screenHeight * 0.1f);
        this.closeButton.onUpdate();
        SkeletonSprite skeletonSprite = this.watchAdButton;
        if (skeletonSprite != null) {
            skeletonSprite.syncToBone(this.lastItemBone);
            this.watchAdButton.onUpdate();
        }
        // Drops the reference once the message finishes on its own.
        if (this.unlockVfx != null && this.unlockVfx.shouldRemove()) {
            this.unlockVfx = null;
        }
        for (int j = 0; j < this.effects.size(); j++) {
            VFX vfx = (VFX) this.effects.get(j);
            if (vfx != null && vfx.shouldRemove()) {
                this.effects.removeAt(j);
                // Steps back so the effect shifted into index j is checked too: with [A, B] and A
                // removed, B moves to 0 and is tested next.
                j--;
            }
        }
        for (int i = 0; i < this.itemSlots.size(); i++) {
            ((UpgradeItemView) this.itemSlots.get(i)).updateLayout(1.0f);
        }
        // Stops the fade timer once it fires, which allows taps again.
        if (this.fadeTimer.tickOnce()) {
            this.fadeTimer.stopTimer();
        }
    }

    /**
     * Always resets upgradeButtons, then fills it only when IAP packs are enabled. Each range key
     * that covers the current restaurant yields ShopCards for its pack ids, placed on the bones
     * named as values; unknown pack ids are skipped.
     */
    public final void loadKitchenUpgrades() {
        this.upgradeButtons = new ObjectArrayList();
        if (!GameSettings.showIapPacksKitchenUpgrade) {
            return;
        }
        try {
            CursorIterator outerCursor = upgradeConfig.iterator2();
            while (outerCursor.advance()) {
                String restaurantRange = (String) outerCursor.current();

                if (isInLevelRange(restaurantRange)) {
                    PropertyMap restaurantMap = (PropertyMap) upgradeConfig.get(restaurantRange);
                    CursorIterator innerCursor = restaurantMap.iterator2();
                    while (innerCursor.advance()) {
                        String packName = (String) innerCursor.current();
                        String boneName = (String) restaurantMap.get(packName);

                        // A pack that fails is logged and skipped; the rest still load.
                        try {
                            IapPack iapPack = IapPack.findPackById(packName);
                            if (iapPack != null) {
                                GameAssets.loadShopCardAssets();
                                ShopCard shopCard = new ShopCard(iapPack, this.uiScreen.skeleton.findBone(boneName), GameAssets.shopCardSkeleton, null);
                                shopCard.refreshPrices();
                                this.upgradeButtons.add(shopCard);
                            }
                        } catch (Exception e) {
                            PlatformService2.logException("screenKitchenUpgradeException", e);
                            if (GameSettings.forceDebugEnabled) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e2) {
            // Errors outside a single pack, such as a malformed range key, stop the whole scan;
            // cards added before the error remain.
            e2.printStackTrace();
        }
    }

    /**
     * Parses keys like restaurant_3-5, true for restaurants 3 to 5 inclusive, or restaurant_6-max,
     * true from 6 upward. A key without a dash, or with non-numeric bounds, throws, and
     * loadKitchenUpgrades catches the error.
     */
    public final boolean isInLevelRange(String restaurantRange) {
        String cleanedRange = restaurantRange.replace("restaurant_", "");
        float currentRestaurant = PlayerSettings.getCurrentMetaRestaurant();
        String[] parts = cleanedRange.split("-");
        int startLevel = Integer.parseInt(parts[0]);
        if (parts[1].equals("max")) {
            if (currentRestaurant >= startLevel) {
                return true;
            }
        } else {
            int endLevel = Integer.parseInt(parts[1]);
            if (currentRestaurant >= startLevel && currentRestaurant <= endLevel) {
                return true;
            }
        }
        return false;
    }

    /**
     * False before startDelayTimer runs and after the timer stops.
     */
    public boolean isDelayActive() {
        return this.delayTimer != null && this.delayTimer.isRunning();
    }

    /**
     * Leaves the screen. For meta users a level is started first: getLevelName returns a
     * restaurant-level string, so 3-7 starts restaurant index 2 at level 7. The view change uses
     * 500 when UpgradeShopScreen.isLoading was set, clearing the flag, and 505 otherwise.
     */
    public void onScreenClosed() {
        String levelName;
        if (GameSettings.isMetaUser) {
            LevelSelectScreen.pendingRestaurant = UpgradeShopScreen.soundBank;
            levelName = LevelSelectScreen.getLevelName(LevelSelectScreen.pendingRestaurant, true);
            String[] packedLevelData = levelName.split("-");
            int restaurantId = Integer.parseInt(packedLevelData[0]) - 1;
            int levelInRestaurant = Integer.parseInt(packedLevelData[1]);
            LevelManager.startLevelWithStars(restaurantId, levelInRestaurant);
        }
        if (UpgradeShopScreen.isLoading) {
            UpgradeShopScreen.isLoading = false;
            GameSettings.changeViewInternal(500);
        } else {
            GameSettings.changeViewInternal(505);
        }
        // Lucky roll: only while screenState is 1 and upgradeAvailable is set; a roll at or below
        // LUCKY_CHANCE turns level-select sound on.
        if (screenState == 1 && this.upgradeAvailable && PlatformService2.randomIntRange(1, 101) <= LUCKY_CHANCE) {
            LevelSelectScreen.setSoundOn(true);
        }
    }

    /**
     * Three passes, so all card skeletons lie under all booster grids, which in turn lie under all
     * labels.
     */
    public final void drawItems(PolygonSpriteBatch batch) {
        int i;
        for (i = 0; i < this.upgradeButtons.size(); i++) {
            ((ShopCard) this.upgradeButtons.get(i)).renderSkeleton(batch);
        }
        for (int j = 0; j < this.upgradeButtons.size(); j++) {
            ((ShopCard) this.upgradeButtons.get(j)).renderBoosterGrid(batch);
        }
        for (i = 0; i < this.upgradeButtons.size(); i++) {
            ((ShopCard) this.upgradeButtons.get(i)).renderLabels(batch);
        }
    }

    /**
     * Replaces any existing unlock message with one naming the unlock level. The default key is
     * the item's selected level with -1 appended, so level 4 shows 4-1. Meta users get a single
     * number instead: relative level, minus this restaurant's meta wins, plus meta wins summed up
     * to the restaurant count, so 5 - 2 + 10 shows 13. In debug mode the 4-1 form follows in
     * brackets.
     */
    public void showUnlockMessage(UpgradeItemView itemView) {
        String levelKey;
        removeVfx();
        this.unlockVfx = VFX.createVFX(VFX.UNLOCK_AT, GameManager.screenWidth / 2, GameManager.screenHeight * 0.5f, false, 1, null);
        if (this.unlockVfx != null) {
            levelKey = itemView.selectedLevel + "-1";
            if (GameSettings.isMetaUser) {
                RestaurantConfig currentRestaurantInfo = RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getLevelNumber());
                int relativeLevel = LevelSelectScreen.getLevelIndex(currentRestaurantInfo, itemView.selectedLevel, 1);
                int metaWinsInRestaurant = PlayerSettings.getMetaWins(currentRestaurantInfo.getRestaurantIndex());
                int globalMetaLevel = relativeLevel - metaWinsInRestaurant;
                int totalWinsUpToCurrentRestaurant = PlayerSettings.sumMetaWinsUpTo(RestaurantManager.getRestaurants().size());
                levelKey = "" + (totalWinsUpToCurrentRestaurant + globalMetaLevel);
                if (DebugManager.topLevelDebug) {
                    levelKey = levelKey + "(" + itemView.selectedLevel + "-1)";
                }
            }

            this.unlockVfx.setDisplayText("UNLOCKS AT LEVEL " + levelKey);
            this.unlockVfx.drawOnGUILayerOnTopOfScreens = true;
        }
    }

    /**
     * Finds the cheapest next-level cost among items that can still level up, ignoring -1 costs.
     * upgradeAvailable is set only when such a cost exists and balance 1 is below it: costs 50 and
     * 120 with 40 coins set it, with 60 coins they do not. With no items it stays false.
     */
    public final void updateUpgradeAvailability() {
        this.upgradeAvailable = false;
        int minCost = Integer.MAX_VALUE;

        for (int i = 0; i < this.itemSlots.size(); i++) {
            UpgradeItemView itemView = (UpgradeItemView) this.itemSlots.get(i);
            if (itemView.level >= itemView.upgradeData.levelCount || itemView.maxed) {
                continue;
            }
            int nextLevel = itemView.level + 1;
            int cost = itemView.upgradeData.getCost(nextLevel, UpgradeShopScreen.soundBank);
            if (cost > -1 && cost < minCost) {
                minCost = cost;
            }
        }

        if (minCost != Integer.MAX_VALUE && Currency.getBalance(1) < minCost) {
            this.upgradeAvailable = true;
        }
    }

    /**
     * At level 4 or below, highlights the unmaxed item with the highest cost above -1, skipping
     * items DeliveryManager already contains; ties keep the earlier slot. Above level 4 nothing is
     * highlighted.
     */
    public void autoSelectBestItem() {
        UpgradeItemView bestItem = null;
        int bestCost = -1;

        if (this.currentLevel <= 4) {
            for (int i = 0; i < this.itemSlots.size(); i++) {
                UpgradeItemView itemView = (UpgradeItemView) this.itemSlots.get(i);
                if (!DeliveryManager.containsItem(itemView.upgradeData)) {
                    int cost = itemView.getCost(this.currentStage, this.currentLevel);
                    if (!itemView.maxed && cost > -1 && cost > bestCost) {
                        bestCost = cost;
                        bestItem = itemView;
                    }
                }
            }
        }

        if (bestItem != null && bestCost > -1) {
            bestItem.showHighlight();
        }
    }

    /**
     * Replaces any earlier delay timer with a new one that starts at once.
     */
    public void startDelayTimer(float timeInSeconds) {
        this.delayTimer = new FrameTimer(timeInSeconds);
        this.delayTimer.start();
    }

    @Override
    public boolean accepts(SpriteNode node) {
        return false;
    }

    /**
     * Applies one upgrade step to every item still below its level count and not maxed, passing
     * earnGems to each; the debug button passes false.
     */
    public void setAllItemsSelected(boolean earnGems) {
        for (int i = 0; i < this.itemSlots.size(); i++) {
            UpgradeItemView itemView = (UpgradeItemView) this.itemSlots.get(i);
            if (itemView.level < itemView.upgradeData.levelCount && !itemView.maxed) {
                itemView.applyUpgrade(earnGems);
            }
        }
    }

    /**
     * A close node starts the non-looping exit animation, and a watch-ad node requests a rewarded
     * ad with createWatchAdListener. Every case returns false.
     */
    @Override
    public boolean rejects(SpriteNode node) {
        if (node == this.closeButton) {
            this.uiScreen.setAnimationLooping(this.exitAnimId, false);
        }
        if (node == this.watchAdButton) {
            GameSettings.showRewardedAdWithListener("WatchAdCoins", createWatchAdListener(), "KitchenUpgrade-WatchAdBtn");
            return false;
        }
        return false;
    }

    @Override
    public void onAnimationEvent(int animId, float timeInSeconds, String eventName) {
        super.onAnimationEvent(animId, timeInSeconds, eventName);
    }

    /**
     * Drives the exit flow: close-click leads to exit, exit completion leads to onScreenClosed,
     * and enter leads to the looping idle animation.
     */
    @Override
    public void onAnimationComplete(int animId) {
        if (animId == CLOSE_CLICK_ID) {
            this.uiScreen.setAnimationLooping(this.exitAnimId, false);
        } else if (animId == this.exitAnimId) {
            onScreenClosed();
        } else if (animId == this.enterAnimId) {
            this.uiScreen.setAnimationLooping(this.idleAnimId, true);
        }
    }

    /**
     * Releases the skeleton player and touch map, disposes each item view and clears the
     * references, including the static gem bone.
     */
    @Override
    public void onPause() {
        if (this.uiScreen != null) {
            this.uiScreen.release();
        }
        this.uiScreen = null;
        if (this.touchMap != null) {
            this.touchMap.dispose();
        }
        this.touchMap = null;
        for (int i = 0; this.itemSlots != null && i < this.itemSlots.size(); i++) {
            UpgradeItemView upgradeItemView = (UpgradeItemView) this.itemSlots.get(i);
            if (upgradeItemView != null) {
                upgradeItemView.dispose();
            }
        }
        this.itemSlots = null;
        gemCostBone = null;
        this.coinCostBone = null;
        this.upgradeShop = null;
        this.effects = null;
    }

    /**
     * Rebuilds the whole screen for the current stage.
     */
    @Override
    public void onResume() {
        GameAssets.prepareKitchenUpgrade();
        screenState = 1;
        this.itemSlots.clear();
        this.currentLevel = UpgradeShopScreen.previousScreenId;
        this.currentStage = UpgradeShopScreen.currentScreenId;
        // The maximum level's properties list every item the restaurant has; levelAtMax is then
        // capped at the last unlocked level, so maxLevel 20 with 8 unlocked gives 8.
        int levelAtMax = UpgradeShopScreen.soundBank.maxLevel;
        LevelInfo levelAtMax2 = LevelManager.findLevelById(levelAtMax - 1);
        levelAtMax2.loadProperties();
        int lastUnlocked = LevelManager.getLastUnlockedLevel();
        if (lastUnlocked <= levelAtMax) {
            levelAtMax = lastUnlocked;
        }
        // -1 means no stage was chosen: the capped level is used, and its stars plus one become
        // the level.
        if (this.currentStage == -1) {
            this.currentStage = levelAtMax;
            this.currentLevel = LevelManager.getLevelStars(levelAtMax) + 1;
        }
        RestaurantConfig restaurantInfo = RestaurantManager.findRestaurantForLevel(this.currentStage);
        // Meta users compare against the chosen stage's level and others against the capped last
        // unlocked level; items absent from it are marked maxed below.
        LevelInfo currentStageAtMax = GameSettings.isMetaUser ? LevelManager.findLevelById(this.currentStage - 1) : LevelManager.findLevelById(levelAtMax - 1);
        currentStageAtMax.loadProperties();
        upgradeLevels = restaurantInfo.getSpeedUpCostLimits(this.currentStage);
        Object[] objects = levelAtMax2.properties.valueArray();
        Array array = new Array();
        for (int i = 0; i < objects.length; i++) {
            String propValue = (String) objects[i];
            if (propValue != null && !propValue.equals("") && !propValue.equals("---")) {
                array.add(propValue);
            }
        }
        // Natural order first, then numeric level name; libGDX Array.sort is stable, so items on
        // the same level keep string order. Numeric comparison puts level 3 before 12, which
        // string order would not.
        array.sort();
        array.sort(new Comparator() {
            private int compareLevels(String a, String b) {
                int aa = Integer.parseInt(restaurantInfo.findLevelName(a));
                int bb = Integer.parseInt(restaurantInfo.findLevelName(b));
                return aa < bb ? -1 : aa > bb ? 1 : 0;
            }

            @Override
            public int compare(Object element1, Object element2) {
                return compareLevels((String) element1, (String) element2);
            }
        });
        // Slot numbers start at 1 to match bones item1, item2 and so on; a slot is used only when
        // a view is added.
        int slotIndex = 1;
        for (int i = 0; i < array.size; i++) {
            String prop = (String) array.get(i);
            String levelName = restaurantInfo.findLevelName(prop);
            boolean isHidden = !currentStageAtMax.properties.containsValue(prop);
            ContainerInfo containerInfo = GameDataLoader.getContainer(prop);
            if (containerInfo.createFoodAction != null) {
                FoodInfo foodInfo = (FoodInfo) GameDataLoader.foodMap.get(containerInfo.createFoodAction);
                UpgradeInfo upgradeInfo = (UpgradeInfo) GameDataLoader.upgradeMap.get(containerInfo.createFoodAction);
                if (foodInfo != null && upgradeInfo != null) {
                    Bone slotBone = this.uiScreen.skeleton.findBone("item" + slotIndex);
                    if (slotBone == null) {
                        // Without a free bone the loop moves on, which also skips this value's
                        // item upgrade.
                        continue;
                    } else {
                        UpgradeItemView item = new UpgradeItemView(foodInfo, prop, upgradeInfo, slotBone, this);
                        item.setLevelFromString(levelName);
                        if (isHidden) {
                            item.markMaxed();
                        }
                        this.itemSlots.add(item);
                        slotIndex++;
                    }
                }
            }
            UpgradeInfo upgradeInfo2 = (UpgradeInfo) GameDataLoader.upgradeMap.get(containerInfo.itemId);
            // Hidden item upgrades get no slot.
            if (upgradeInfo2 == null || !upgradeInfo2.hidden) {
                if (upgradeInfo2 != null) {
                    Bone slotBone2 = this.uiScreen.skeleton.findBone("item" + slotIndex);
                    if (slotBone2 != null) {
                        UpgradeItemView item2 = new UpgradeItemView(containerInfo, upgradeInfo2, slotBone2, this);
                        item2.setLevelFromString(levelName);
                        if (isHidden) {
                            item2.markMaxed();
                        }
                        this.itemSlots.add(item2);
                        slotIndex++;
                    }
                }
            }
        }
        // The watch-ad button appears on kitchen gem ad levels for players with no purchases and
        // takes one extra slot, so 9 items become 10 and pick the 12 tier.
        boolean showWatchAd = GameSettings.isKitchenGemAdLevel(LevelManager.getCurrentLevel().getLevelNumber()) && PlayerSettings.getNoOfPurchases() == 0;
        int effectiveSlotCount = showWatchAd ? this.itemSlots.size() + 1 : this.itemSlots.size();
        // Slots must be complete before highlighting, availability and layout choice read them.
        autoSelectBestItem();
        updateUpgradeAvailability();
        applyAnimationsForLevel(effectiveSlotCount);
        updatePlusButton();
        // Enter plays once and its completion switches to idle. The updates below apply the pose
        // before lastItemBone's world position is read for the watch-ad button.
        this.uiScreen.setAnimationLooping(this.enterAnimId, false);
        this.uiScreen.update();
        this.uiScreen.update();
        updateScreenElements();
        updateScreenElements();
        // Cards are rebuilt after the pose update, on bones named by the config.
        loadKitchenUpgrades();
        this.fadeTimer.start();
        this.luckyWheel.reset();
        // The last slot bone of the chosen tier hosts the watch-ad button.
        if (effectiveSlotCount <= 9) {
            this.lastItemBone = this.uiScreen.skeleton.findBone("item9");
        } else if (effectiveSlotCount <= 12) {
            this.lastItemBone = this.uiScreen.skeleton.findBone("item12");
        } else if (effectiveSlotCount <= 15) {
            this.lastItemBone = this.uiScreen.skeleton.findBone("item15");
        } else {
            this.lastItemBone = this.uiScreen.skeleton.findBone("item20");
        }
        if (showWatchAd) {
            SpineAnimationPlayer watchAdsSkel = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
            String[] skins = {"watchAds", "watchAds", "watchAdsPreassed", "watchAdsPreassed"};
            this.watchAdButton = SkeletonSprite.createSkeleton(1, watchAdsSkel, this.lastItemBone.getWorldX(), this.lastItemBone.getWorldY(), skins, this);
        }
    }

    /**
     * Clears any unlock message still tracked.
     */
    @Override
    public void onLoad() {
        removeVfx();
    }

    @Override
    public void onUnload() {
    }

    /**
     * Back acts only while idle and is ignored during enter or exit; it plays the close-click
     * animation, which leads to exit.
     */
    @Override
    public void onBack() {
        if (this.uiScreen.animationIndex == this.idleAnimId) {
            this.uiScreen.setAnimationLooping(CLOSE_CLICK_ID, false);
        }
    }
}
