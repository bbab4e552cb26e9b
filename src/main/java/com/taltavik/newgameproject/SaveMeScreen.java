/*
 * Runs the "save me" popup shown when a level is about to be failed, which lets the player
 * continue by paying currency, spending a wallet booster or watching a rewarded ad. onResume
 * rebuilds everything for each showing: it computes the progress bar, picks offers keyed by how
 * often the popup appeared on this level, builds the OfferSet, the optional WatchAdTag and pack
 * panel, and starts the enter animation. Taps only start animations, and onAnimationComplete does
 * the real work: it chains the enter, idle, ok, close and exit animations, grants rewards, and
 * moves from stage 1 to the "Are you sure?" stage 2 and then to failure. Offers are strings of the
 * form "type-amount", with an optional third part used when the amount is 999. Many fields are
 * static, so animation ids and the current place are shared with the inner classes.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.StringFont;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import app.collections.EntityFilter;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.collections.SkeletonListener;
import collision.AnimatorImpl;
import app.objects.SkeletonHolder;
import app.levelselect.ResourceBadge;
import app.entities.Lifecycle;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.shop.LevelClearScreen;
import app.screens.GameplayView;
import app.selvotec.SelvoTec;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.liveevent.EventPlacement;
import app.liveevent.LiveEvent;
import app.liveevent.LiveEventManager;
import app.liveevent.LiveEventWidget;
import app.levelselect2.SuperServeManager;
import food.WaitingCustomer;
import food.DdaManager;
import food.IapPack;
import food.PackManager;
import vallebex.OrderCompleteScreen;
import app.collections2.ObjectMap;
import game.hud.GameHud;
import autocomplete.DebugManager;
import analytics.Analytics;

public class SaveMeScreen extends GameScreen implements EntityFilter
{
    public static WaitingCustomer savingCustomer;
    /**
     * Bone on the panel skeleton where the regular currency balance is drawn. It is static, set by
     * bindBones and cleared in dispose.
     */
    public static Bone gemCostBone;
    /**
     * Failure cause being rescued: "noBurn", "noLeave", "noThrow", "time" or "customers". It
     * selects the title, the reward key, the wallet booster type and the booster order.
     */
    public static String currentPlace;
    /**
     * Lifetime popup count, read from preferences, incremented and written back in onResume, and
     * sent with the first-purchase event.
     */
    public static int totalImpressions;
    /**
     * Hashed ids of the panel animations for the current tier. setLevelIds rewrites all five
     * together and onAnimationComplete compares against them, so they must be set before the enter
     * animation starts.
     */
    public static int levelEnterId;
    public static int levelIdleId;
    public static int levelExitId;
    public static int okClickId;
    public static int closeClickId;
    /**
     * Currency purchases made this session. Each one raises the price that computeGemsCost gives
     * for the next showing.
     */
    public static int saveMeCountSession;
    public static boolean saveMePurchased;

    /**
     * Animation ids of the booster tag played on watchAdAnim.
     */
    public static final int TAG_ENTER_ID = PlatformService2.hashString("tag_enter");
    public static final int TAG_IDLE_ID = PlatformService2.hashString("tag_idle");
    public static final int TAG_EXIT_ID = PlatformService2.hashString("tag_exit");

    /**
     * Animation ids for leftAnim's free-gem reward sequence and for the tutorial hand on
     * rewardAnim.
     */
    public static final int SAVE_ME_REWARD_IDLE_ID = PlatformService2.hashString("saveMeReward_idle");
    public static final int SAVE_ME_REWARD_ENTER_ID = PlatformService2.hashString("saveMeReward_enter");
    public static final int HAND_TUTORIAL_ID = PlatformService2.hashString("handTutorial");

    /**
     * Customize these to set when save me tabs appear.
     */
    public static String SAVE_PACK_LEVEL_RANGE = "1-29";
    /**
     * Inclusive level ranges parsed by GameUtils.parseIntRange in getPackType. The live range is
     * tested first, so a level inside both ranges gets the live pack.
     */
    public static String LIVE_PACK_LEVEL_RANGE = "30-max";

    // Whether free save me gems may be given at all
    public static boolean gemsEnabled = true;
    /**
     * Gem offset added to gemCost when computeFreeGems sizes a free gem gift.
     */
    public static int baseGemCost = 50;

    /**
     * Set to true by each onResume and never cleared in this class.
     */
    public static boolean hasStarted = false;
    /**
     * Inclusive 1-based level range in which non-ladder offers may include a booster from
     * findAvailableBooster. "1-1" means level 1 only.
     */
    public static String gemsLevelRange = "1-1";

    /** Percentage added to progress bar when it is at least 50% */
    public static int bonusPercent = 10;
    /**
     * Coins offered in non-ladder offers and in the stage 2 free-coins panel.
     */
    public static int coinReward = 500;
    /**
     * Gates for canUseGemSaveMe: the last unlocked level, and the total amount purchased, which is
     * parsed as a float.
     */
    public static int minUnlockedLevel = 15;
    public static String minPurchasedAmount = "2";

    /**
     * Inclusive 1-based level range where findUnusedBooster may offer a free booster on the tag.
     */
    public static String infiniteBoosterLevelRange = "1-10";

    /**
     * 1 while the first offer is shown and 2 after the player has closed it once. Drawing,
     * analytics and the exit handling all branch on it.
     */
    public int stage;

    public Bone titleBone;
    public String titleText;
    /**
     * Animation tier last passed to setLevelIds: 1 normally, 3 when the progress bar is visible, 2
     * on the second stage.
     */
    public int levelTier;
    /**
     * Wallet booster type for currentPlace, taken from toRewardType. boosterCount is how many of
     * it the player holds, and a non-zero count turns the ok button into "USE".
     */
    public String rewardType;
    public int boosterCount;
    public Bone countBone;
    public SaveMePanel savePanel;
    public Bone centerBone;
    public Bone text1Bone;
    public Bone formationBone;
    public WatchAdTag watchAdTag;
    public String extraText;
    public OfferSet offerSet;
    /**
     * Controls whether leftAnim is drawn. It is true when the bar reaches 80 percent, or once the
     * free-gem reward animation has started on close.
     */
    public boolean progressFull;
    public Bone gemsBone;
    /**
     * Price of this showing in regular currency, from computeGemsCost.
     */
    public int gemCost;
    public Bone tagBone;
    public BoosterWidget boosterWidget;
    /**
     * Booster offered on the tag, from findUnusedBooster. When it is null no widget is built and
     * showWatchAdTag does nothing.
     */
    public String boosterName;
    /**
     * True while the booster tag is on screen. It is cleared when TAG_EXIT completes.
     */
    public boolean watchAdShown;
    /**
     * Holds shouldGiveSaveMeGems, so true means free gems are due when the player closes the
     * panel.
     */
    public boolean gemsDisabled;
    /**
     * Set once the free gems have been granted during this showing. It limits taps to ok and skips
     * the first-purchase event.
     */
    public boolean gemsGiven;

    public final String emptyText1 = "";
    public final String defaultCount = "2";
    public final String emptyText2 = "";

    /**
     * Drives the main panel skeleton. The animator wraps the same skeleton for hit tests on its
     * boxes and for overlay drawing.
     */
    public SpineAnimationPlayer screenAnim;
    public AnimatorImpl animator;
    /**
     * Booster tag skeleton, moved to tagBone every frame by updateBoosterPosition.
     */
    public final SpineAnimationPlayer watchAdAnim;
    public Bone boosterBone;
    public SaveMeProgressBar progressBar;
    /**
     * leftAnim plays the free-gem reward, and leftBone is the point the gem sparks fly from.
     */
    public final SpineAnimationPlayer leftAnim;
    public final Bone leftBone;
    /**
     * Tutorial hand drawn over the gems button while showReward is true.
     */
    public SpineAnimationPlayer rewardAnim;
    public boolean showReward;
    /**
     * Widget for the last participating live event found in the constructor, or null.
     */
    public LiveEventWidget liveEventWidget;
    /**
     * Watch-ads button, created only on gem-ad levels for players with no purchases. It is removed
     * after a reward when closeAfterReward is set.
     */
    public SkeletonSprite watchAdsSprite;

    /** Save me impressions on the current level; selects the offer tier. */
    public int sameLevelImpressions;


    public SaveMeScreen(int id, BaseGameView owner, String name) {
        super(id, owner, name);

        // Assets must be loaded before the players below read their skeletons.
        GameAssets.loadSaveMePanels();

        screenAnim = new SpineAnimationPlayer(this, GameAssets.saveMePanelSkeleton);
        // Bones are looked up as soon as the panel skeleton exists. The progress bar, layouts and
        // drawing read them later.
        bindBones();

        animator = new AnimatorImpl(screenAnim.skeleton);

        watchAdAnim = new SpineAnimationPlayer(this, GameAssets.saveMeTagSkeleton);
        boosterBone = watchAdAnim.skeleton.findBone("booster");

        progressBar = new SaveMeProgressBar(screenAnim.skeleton.findBone("barBone"), GameAssets.saveMeBarSkeleton);

        GameAssets.loadPlayerGuiSkeleton();
        leftAnim = new SpineAnimationPlayer(this, GameAssets.playerGuiSkeleton);
        // Anchored at screenWidth / 4.5 horizontally and at screenHeight vertically.
        leftAnim.skeleton.setPosition(GameManager.screenWidth / 4.5f, GameManager.screenHeight);
        leftBone = leftAnim.skeleton.findBone("left2");
        leftAnim.update();

        rewardAnim = new SpineAnimationPlayer(this, GameAssets.tutorialHandSkeleton);
        showReward = false;

        // One update of each player gives valid bone world positions before anything reads them.
        screenAnim.update();
        animator.update();

        // Each participating event replaces liveEventWidget, so only the last one in the list is
        // kept. An event that throws is printed and skipped without stopping the loop.
        ObjectArrayList liveEvents = LiveEventManager.getPlayableActiveEvents();
        for (int i = 0; liveEvents != null && i < liveEvents.size(); i++) {
            try {
                LiveEvent liveEvent = (LiveEvent) liveEvents.get(i);
                if (liveEvent != null && liveEvent.isParticipating()) {
                    EventPlacement ep = liveEvent.getDefinitionEntry("saveMe");
                    liveEventWidget = new LiveEventWidget(ep, liveEvent, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The button sits 8 percent across and 80 percent down the screen, corrected by the screen
        // offsets.
        int x = (int) (GameManager.screenWidth * 0.08f + GameManager.offsetX);
        int y = (int) (GameManager.screenHeight * 0.8f - GameManager.offsetY);

        if (GameSettings.isSaveMeGemAdLevel(LevelManager.getCurrentLevel().getLevelNumber()) && PlayerSettings.getNoOfPurchases() == 0) {
            watchAdsSprite = SkeletonSprite.createSkeleton(1, new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton), x, y, new String[]{"watchAds", "watchAds", "watchAdsPreassed", "watchAdsPreassed"}, this);
        }

        // Restores the per-level impression count that onResume saves and resetSameLevelImpression
        // zeroes. Integer.parseInt throws if the stored text is not a whole number.
        sameLevelImpressions = Integer.parseInt(PreferencesStore.getString("sameLevelSaveMeImpression", "0"));
    }

    /**
     * Caches the panel bones used for text, layout and placement. Spine's findBone returns null
     * for any name the skeleton lacks.
     */
    private void bindBones() {
        tagBone = screenAnim.skeleton.findBone("tag");
        gemsBone = screenAnim.skeleton.findBone("gems");
        titleBone = screenAnim.skeleton.findBone("title");
        gemCostBone = screenAnim.skeleton.findBone("gemCost");
        countBone = screenAnim.skeleton.findBone("count");
        text1Bone = screenAnim.skeleton.findBone("text1");
        centerBone = screenAnim.skeleton.findBone("center");
        formationBone = screenAnim.skeleton.findBone("formation");
    }


    /**
     * Builds the font-tagged text pieces shown under an offer. Any type containing "coins", in any
     * case, gives the amount plus "Coin" or "Coins". Boosters show their count only from 2 to 998,
     * so a single booster or a 999 booster shows only its name. secondChance text depends on
     * place, and moreTime and moreCustomers read like "Add 60 seconds". Unknown types return an
     * empty list.
     */
    public static ObjectArrayList buildRewardLabels(String type, int amount, String place) {
        ObjectArrayList labels = new ObjectArrayList();

        if (type.toLowerCase().contains("coins")) {
            labels.add(new StringFont(GameSettings.numberFont, "" + amount));
            labels.add(new StringFont(GameSettings.textFont, " Coin" + (amount > 1 ? "s" : "")));
            return labels;
        }

        switch (type) {
            case "instantCook":
            case "pudding":
            case "doubleProfit":
            case "helpingHand":
            case "comboExtender":
            case "superCooker":
                if (amount > 1 && amount < 999) {
                    labels.add(new StringFont(GameSettings.numberFont, "" + amount));
                }
                labels.add(new StringFont(GameSettings.textFont, " " + PlayerSettings.getBoosterDisplayName(type, false)));
                return labels;
            case "secondChance":
                if (place.equals("noThrow")) {
                    labels.add(new StringFont(GameSettings.textFont, "Reset throw?"));
                    return labels;
                } else if (place.equals("noLeave")) {
                    labels.add(new StringFont(GameSettings.textFont, "Reset progress?"));
                    return labels;
                }

                labels.add(new StringFont(GameSettings.textFont, "Reset over cook?"));
                return labels;
            case "moreTime":
                labels.add(new StringFont(GameSettings.textFont, "Add "));
                labels.add(new StringFont(GameSettings.numberFont, "" + amount));
                labels.add(new StringFont(GameSettings.brownFont, " second" + (amount > 1 ? "s" : "")));
                return labels;
            case "moreCustomers":
                labels.add(new StringFont(GameSettings.textFont, "Add "));
                labels.add(new StringFont(GameSettings.numberFont, "" + amount));
                labels.add(new StringFont(GameSettings.brownFont, " customer" + (amount > 1 ? "s" : "")));
                return labels;
            default:
                return labels;
        }
    }

    /**
     * Grants free gems in premium currency (index 0) and reports the source. It emits sparks from
     * leftBone on the GUI layer above the screens, and stores "saveMeGemsGiven" so
     * shouldGiveSaveMeGems returns false from then on. It is triggered by animation event 619.
     */
    public final void giveSaveMeGems() {
        int gemReward = computeFreeGems();
        Currency.addAmount(gemReward, 0);
        Currency.reportCurrencySource("currencyPremium", gemReward, "SaveMeFreeGems", LevelInfo.buildLevelId());
        SparkEmitter emitter = SparkEmitter.create(GameUtils.toWorldX(leftBone.getWorldX()), GameUtils.toWorldY(leftBone.getWorldY()), gemReward, 19);
        emitter.drawOnGUILayerOnTopOfScreens = true;
        emitter.setParent(GameplayView.getInstance());
        PreferencesStore.putString("saveMeGemsGiven", "true");
        gemsGiven = true;
    }

    /**
     * Sizes the gift so the player can afford baseGemCost plus gemCost, with 20 as the floor. With
     * baseGemCost 50 and gemCost 30, 80 is needed: a balance of 45 gives 35, a balance of 70 is
     * short by only 10 and so gives 20, and a balance of 100 gives 20.
     */
    public final int computeFreeGems() {
        int gemBalance = (int) Currency.getBalance(0);
        int needed = baseGemCost + gemCost;
        int amount = 20;
        if (needed > gemBalance) {
            int missing = needed - gemBalance;
            if (missing >= 20) {
                amount = missing;
            }
        }
        return amount;
    }

    /**
     * Replaces infinity boosters that were already used this level with other boosters from the
     * inventory map returned by getBoosterInventory, removing keys from that map as it goes. The
     * first pass drops every type already offered, so a replacement never duplicates an offer. The
     * second pass removes a used entry, steps i back, and appends a random replacement with the
     * same amount and third part. Each swap takes one key out of the map, so the loop ends, and
     * once the map is empty entries stay unchanged.
     */
    public final void replaceUnavailableRewards(ObjectArrayList list) {
        PropertyMap boosterInv = PlayerSettings.getBoosterInventory();
        int i;
        for (i = 0; i < list.size(); i++) {
            String type = ((String) list.get(i)).split("-")[0];
            if (boosterInv.containsKey(type)) {
                boosterInv.remove(type);
            }
        }
        for (i = 0; i < list.size(); i++) {
            String[] parts = ((String) list.get(i)).split("-");
            String type = parts[0];
            int amount = Integer.parseInt(parts[1]);
            String other = parts.length > 2 ? parts[2] : null;
            if (PlayerSettings.isInfinityBooster(type) && PlayerSettings.isBoosterUsed(type) && boosterInv.size() > 0) {
                Object[] keyArr = boosterInv.keyArray();
                String newType = (String) keyArr[PlatformService2.randomIntBelow(keyArr.length)];
                boosterInv.remove(newType);
                list.removeAt(i);
                i--;
                String line = newType + "-" + amount;
                if (other != null) {
                    line = line + "-" + other;
                }
                list.add(line);
            }
        }
    }

    /**
     * Walks the upgrade names for currentPlace at indices 0 to 4 and returns the first one not yet
     * used. It returns null as soon as an index has no name, or when all five are used.
     */
    public final String findAvailableBooster() {
        String booster;
        int i = 0;
        do {
            booster = CookingBaseScreen.getUpgradeName(currentPlace, i);
            if (booster == null) {
                return null;
            }
            if (!PlayerSettings.isBoosterUsed(booster)) {
                return booster;
            }
            i++;
        } while (i != 5);
        return null;
    }

    /**
     * True when the watch-ad variant applies: free gems are not due, the level reaches
     * showSaveMeWatchAdOnLevel, and watch ads are not disabled. It selects the "wachAdLevel"
     * animation set and decides whether a WatchAdTag is built.
     */
    public final boolean isGemsAvailable() {
        if (this.gemsDisabled) {
            return false;
        }
        return LevelManager.getCurrentLevel().getLevelNumber() >= GameSettings.showSaveMeWatchAdOnLevel && !GameSettings.watchAdDisabled;
    }

    /**
     * Each analytics method builds an ObjectMap and logs one event. Any exception is caught and
     * logged as info, so analytics cannot interrupt the popup. Here barValue is bucketed by
     * getRangeLabel.
     */
    public final void logCancelledEvent(int barValue) {
        try {
            ObjectMap map = new ObjectMap();
            map.put("progressBarValue", progressBar.getRangeLabel(barValue));
            map.put("currentDDA", "" + DdaManager.buildDdaLabel(DdaManager.ddaState));
            map.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());
            map.put("level", LevelInfo.buildLevelId());
            map.put("levelObjective", LevelManager.getCurrentLevel().getGoalsCsv(LevelManager.getCurrentStars()));
            map.put("currency", "" + Currency.getBalance(1));
            map.put("currencyPremium", "" + Currency.getBalance(0));
            Analytics.logEvent("saveMe_cancelled", map, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Sends "saveMe_purchased_first_time" only once, guarded by a preferences flag that is checked
     * first and set afterwards, even if logging threw.
     */
    public final void logFirstPurchaseEvent() {
        if (Boolean.parseBoolean(PreferencesStore.getString("saveMePurchasedFirstTimeEventSent", "false"))) {
            return;
        }
        try {
            ObjectMap map = new ObjectMap();
            map.put("saveMeTotalImpressions", "" + totalImpressions);
            Analytics.logEvent("saveMe_purchased_first_time", map, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
        PreferencesStore.putString("saveMePurchasedFirstTimeEventSent", "true");
    }

    public final void logImpressionEvent() {
        try {
            ObjectMap map = new ObjectMap();
            map.put("currentDDA", "" + DdaManager.buildDdaLabel(DdaManager.ddaState));
            map.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());
            map.put("place", currentPlace);
            map.put("level", LevelInfo.buildLevelId());
            map.put("levelObjective", LevelManager.getCurrentLevel().getGoalsCsv(LevelManager.getCurrentStars()));
            map.put("currency", "" + Currency.getBalance(1));
            map.put("currencyPremium", "" + Currency.getBalance(0));
            // The premium cost is reported only when the player holds no wallet booster, which is
            // when the button shows a price.
            if (this.boosterCount == 0) {
                map.put("currencyPremiumCost", "" + gemCost);
            }
            Analytics.logEvent("saveMe_impression", map, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Second impression event carrying the bar bucket and the raw offer strings of the main offer
     * and, if one was built, of the watch-ad tag.
     */
    public final void logImpressionTwo(int value) {
        try {
            ObjectMap map = new ObjectMap();
            map.put("progressBarValue", progressBar.getRangeLabel(value));
            map.put("rewards", offerSet.getOffers());
            WatchAdTag tag = watchAdTag;
            if (tag != null) {
                map.put("watchAdRewards", WatchAdTag.getOfferPanel(tag).getOffers());
            }
            Analytics.logEvent("saveMe_impression_2", map, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * place is "saveMeFirst" or "saveMeSecond", chosen from the current stage by the caller.
     */
    public final void logPurchaseEvent(int value, String place) {
        try {
            ObjectMap map = new ObjectMap();
            map.put("progressBarValue", progressBar.getRangeLabel(value));
            map.put("place", place);
            map.put("currentDDA", "" + DdaManager.buildDdaLabel(DdaManager.ddaState));
            map.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());
            map.put("level", LevelInfo.buildLevelId());
            map.put("currency", "" + Currency.getBalance(1));
            map.put("currencyPremium", "" + Currency.getBalance(0));
            Analytics.logEvent("saveMe_purchased", map, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Builds the optional pack panel for this level, or returns null. In the live-pack range it
     * takes the pack id stored on the first entry of PackManager.packSetAll, and shows a
     * SaveMeAdPanel on the "livePack" bone only if that pack is neither purchased nor expired.
     * Otherwise the value of getPackType is used as the pack id, and the pack is reset, marked
     * shown and placed on "boosterButton". Any exception leaves the result null.
     */
    public final SaveMePanel createOfferPanel() {
        SaveMePanel panel = null;
        try {
            String packType = getPackType();
            if (packType == null) {
                return null;
            }
            if (packType.equals("livePack")) {
                ObjectArrayList packSetAll = PackManager.packSetAll;
                if (packSetAll != null && packSetAll.size() > 0) {
                    IapPack ip = IapPack.findPackById(((IapPack) ((SkeletonSprite) PackManager.packSetAll.get(0)).firstData).packId);
                    if (!ip.isPurchased() && !ip.isExpired()) {
                        PackManager.sendLevelClearAnalytics(ip, "saveMePackAppear_Live");
                        panel = new SaveMeAdPanel(this, ip, screenAnim.skeleton.findBone("livePack"));
                    }
                }
            } else {
                IapPack pack = IapPack.findPackById(packType);
                if (pack != null) {
                    pack.resetPurchase();
                    pack.markShown("saveMePackAppear");
                    panel = new SaveMePanel(this, pack, screenAnim.skeleton.findBone("boosterButton"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return panel;
    }

    /**
     * Listener for the standalone watch-ads button, and onTick is where its reward lands. The
     * amount is rewardAdGemsAmount times globalGemsMultiplier, truncated, so 10 times 1.5 gives 15
     * gems.
     */
    public final Lifecycle createRewardAdListener() {
        return new Lifecycle() {
            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onTick() {
                Currency.syncDisplays();

                int amount = (int) (GameSettings.rewardAdGemsAmount * GameSettings.globalGemsMultiplier);
                Currency.addAmount(amount, 0);
                Currency.reportCurrencySource("currencyPremium", amount, "watchAdButton", LevelInfo.buildLevelId());

                PlatformService2.showOkDialog("Congrats", "Received " + amount + " gems");
                if (GameSettings.closeAfterReward) {
                    // Dropping the sprite stops it from being drawn, updated and hit-tested.
                    SaveMeScreen.setWatchAdsSprite(SaveMeScreen.this, null);
                }
            }
        };
    }

    /**
     * Pays for the offer in regular currency (index 1) when the balance covers gemCost. Secondary
     * rewards come from offerSet.grantRewards, while the primary reward's amount goes to
     * handleLevelEvent. saveMeCountSession rises here, so the next showing's computeGemsCost is
     * higher. If the balance is short, only the owner's ad listener is cleared.
     */
    public final void purchaseSaveMe() {
        int balance = (int) Currency.getBalance(1);
        int cost = this.gemCost;
        if (balance >= cost) {
            SoundManager.playSound(153, false);
            this.offerSet.grantRewards();

            // Java precedence groups this as (tag shown and idle) or (tag entering), so the
            // booster is also activated whenever watchAdAnim is in its enter animation.
            if (this.watchAdShown && this.watchAdAnim.animationIndex == TAG_IDLE_ID || this.watchAdAnim.animationIndex == TAG_ENTER_ID) {
                activateBooster();
            }
            String firstKey = this.offerSet.getFirstKey();
            // The first key is the primary reward, such as "moreTime-60", and its amount (60) goes
            // to handleLevelEvent. OfferSet.grantRewards does not cover this key.
            int i = Integer.parseInt(firstKey.split("-")[1]);
            GameplayView.getInstance().handleLevelEvent(currentPlace, gemsGiven, i);
            PlayerSettings.incrementSaveMePurchases();
            saveMeCountSession++;
            saveMePurchased = true;
            Currency.spend(cost, 1);
            Currency.reportCurrencySink("currencyRegular", cost, "SaveMe", LevelInfo.buildLevelId());

            if (this.stage == 1) {
                logPurchaseEvent(SaveMeProgressBar.percentageBoostRef(progressBar), "saveMeFirst");
            } else {
                logPurchaseEvent(SaveMeProgressBar.percentageBoostRef(progressBar), "saveMeSecond");
            }
            // gemsGiven is true when free gems were handed out in this showing; only otherwise is
            // the first purchase logged.
            if (!this.gemsGiven) {
                logFirstPurchaseEvent();
            }
        } else {
            owner.setAdListener(null);
        }
    }

    /**
     * Starts the tag booster as a timed booster. If it was not yet used this level, it also
     * consumes it without UI, refreshes the HUD and adds it as an objective.
     */
    public final void activateBooster() {
        PlayerSettings.activateTimedBooster(this.boosterName, true);
        if (!PlayerSettings.isBoosterUsed(boosterName)) {
            PlayerSettings.useBoosterSilently(this.boosterName);
            GameHud.refreshBoosters();
            GameplayView.getInstance().addObjective(this.boosterName);
        }
        GameHud.updateActiveBoosters();
    }

    /**
     * Price for this showing, taken from the restaurant config of getIndex() + 1. For example, a
     * base of 10, an increment of 5 and 3 purchases this session give 25; a cap of 20 lowers that
     * to 20, which is then multiplied by globalGemsMultiplier and truncated.
     */
    public final int computeGemsCost() {
        RestaurantConfig config = RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getIndex() + 1);
        int scaledCost = config.saveMeGemsCost + config.saveMeGemsCostIncrement * saveMeCountSession;
        int cap = config.saveMeGemsCostCap;

        return (int) ((scaledCost > cap ? cap : scaledCost) * GameSettings.globalGemsMultiplier);
    }

    /**
     * Keeps the tag skeleton on tagBone and the booster widget on the tag's "booster" bone. The
     * bone's X scale is used for both axes.
     */
    public final void updateBoosterPosition() {
        watchAdAnim.skeleton.setPosition(this.tagBone.getWorldX(), this.tagBone.getWorldY());
        watchAdAnim.update();
        BoosterWidget widget = this.boosterWidget;
        if (widget != null) {
            widget.placeWithScale(this.boosterBone.getWorldX(), this.boosterBone.getWorldY(), this.boosterBone.getScaleX(), this.boosterBone.getScaleX());
        }
    }

    /**
     * Stage 1 picks the title from currentPlace, and an unknown place leaves the previous text.
     * Stage 2 always asks "Are you sure?".
     */
    public final void updateTitle(int stage) {
        if (stage == 1) {
            if (currentPlace.equals("noBurn")) {
                titleText = "You burned something!";
            } else if (currentPlace.equals("noLeave")) {
                titleText = "A customer has left!";
            } else if (currentPlace.equals("noThrow")) {
                titleText = "You threw something away!";
            } else if (currentPlace.equals("time")) {
                titleText = "Out of time";
            } else if (currentPlace.equals("customers")) {
                titleText = "Out of customers";
            }
        } else if (stage == 2) {
            titleText = "Are you sure?";
        }
    }

    /**
     * Keeps leftAnim's root scale in step with LevelClearScreen.SCREEN_X before each update.
     */
    public final void updateLeftBone() {
        leftAnim.skeleton.getRootBone().setScale(LevelClearScreen.SCREEN_X);
        leftAnim.update();
    }

    /**
     * Returns the panel to its idle loop and drops the pack panel, so taps and drawing fall
     * through to the main offer.
     */
    public void clearOffer() {
        screenAnim.setAnimationLooping(levelIdleId, true);
        screenAnim.update();
        savePanel = null;
    }

    /**
     * The level number here is getIndex() + 1 and both ends are inclusive, so "1-10" covers levels
     * 1 to 10. The range text must hold two integers separated by "-".
     */
    public final boolean isInfiniteBoosterLevel(LevelInfo lvl) {
        int levelNum = lvl.getIndex() + 1;
        DebugManager.logInfo("INFINITE_BOOSTER_REWARD_ON_SAVE_ME_LEVEL_RANGE: " + infiniteBoosterLevelRange);
        String[] range = infiniteBoosterLevelRange.split("-");
        int first = Integer.parseInt(range[0]);
        int last = Integer.parseInt(range[1]);

        return levelNum >= first && levelNum <= last;
    }


    /**
     * Gate for the pack panel. It is false whenever the watch-ad variant is active; otherwise the
     * player needs minPurchasedAmount spent and minUnlockedLevel unlocked.
     */
    public final boolean canUseGemSaveMe() {
        if (isGemsAvailable()) {
            return false;
        }
        return PlayerSettings.getTotalAmountPurchased() >= Float.parseFloat(minPurchasedAmount) && LevelManager.getLastUnlockedLevel() >= minUnlockedLevel;
    }

    /**
     * Free gems are due only when enabled, before any save-me purchase, and if they were never
     * given before.
     */
    public final boolean shouldGiveSaveMeGems() {
        if (!gemsEnabled) return false;

        // Only before the first save me purchase
        if (PlayerSettings.getNoOfSaveMePurchases() > 0) {
            return false;
        }

        return !Boolean.parseBoolean(PreferencesStore.getString("saveMeGemsGiven", "false"));
    }

    /**
     * Lifetime impression count, or 0 if none was stored yet.
     */
    public static int readTotalImpressions() {
        return Integer.parseInt(PreferencesStore.getString("totalSaveMeImpressions", "0"));
    }

    public static void resetSameLevelImpression() {
        PreferencesStore.putString("sameLevelSaveMeImpression", "0");
    }

    /**
     * Picks the booster for the tag. There is none in the watch-ad variant or outside the
     * infinite-booster levels; otherwise it returns the first of five fixed boosters that is
     * neither active nor used.
     */
    public final String findUnusedBooster() {
        if (isGemsAvailable()) {
            return null;
        }

        if (!isInfiniteBoosterLevel(LevelManager.getCurrentLevel())) {
            return null;
        }
        String[] boosters = {"helpingHand", "doubleProfit", "instantCook", "superCooker", "comboExtender"};
        for (int i = 0; i < 5; i++) {
            if (!PlayerSettings.isBoosterActive(boosters[i]) && !PlayerSettings.isBoosterUsed(boosters[i])) {
                return boosters[i];
            }
        }
        return null;
    }

    /**
     * Same inclusive check as isInfiniteBoosterLevel, but on gemsLevelRange.
     */
    public final boolean isInLevelRange() {
        int currentLevel = LevelManager.getCurrentLevel().getIndex() + 1;
        String[] range = gemsLevelRange.split("-");
        int first = Integer.parseInt(range[0]);
        int last = Integer.parseInt(range[1]);

        return currentLevel >= first && currentLevel <= last;
    }

    /**
     * Maps the place to the wallet booster whose count appears on the ok button. An unknown place
     * gives an empty type.
     */
    public static String toRewardType(String place) {
        String rewardType;
        switch (place) {
            case "noBurn":
            case "noLeave":
            case "noThrow":
                rewardType = "secondChance";
                break;
            case "time":
                rewardType = "moreTime";
                break;
            case "customers":
                rewardType = "moreCustomers";
                break;
            default:
                rewardType = "";
                break;
        }
        return rewardType;
    }


    /**
     * Primary reward of non-ladder offers: the three mistake places give one second chance, time
     * gives 60 seconds and customers gives 3. Any other place falls back to a second chance.
     */
    public final String getSaveMeRewardKey(String place) {
        if (place.equals("noBurn")) {
            return "secondChance-1";
        }
        if (place.equals("noLeave")) {
            return "secondChance-1";
        }
        if (place.equals("noThrow")) {
            return "secondChance-1";
        }
        if (place.equals("time")) {
            return "moreTime-60";
        }
        if (place.equals("customers")) {
            return "moreCustomers-3";
        }
        return "secondChance-1";
    }

    public static String getFirstBooster(String place) {
        return getBoosterByIndex(place, 0);
    }

    /**
     * Returns the booster at position idx, which must be 0 to 4, in the order set for the place.
     * For "customers" and "noThrow" the order comes from the primary goal's type (1, 2 or 3);
     * other known places have fixed orders. It returns null for a null, empty or unlisted place,
     * or for an unlisted goal type.
     */
    public static String getBoosterByIndex(String place, int idx) {
        LevelObjective leadObjective = LevelManager.getCurrentLevel().findPrimaryGoal(LevelManager.getCurrentStars());
        if (place != null && !place.equals("")) {
            if (!place.equals("customers") && !place.equals("noThrow")) {
                if (place.equals("noBurn")) {
                    return new String[]{"superCooker", "helpingHand", "instantCook", "doubleProfit", "comboExtender"}[idx];
                }
                if (place.equals("noLeave")) {
                    return new String[]{"instantCook", "helpingHand", "superCooker", "doubleProfit", "comboExtender"}[idx];
                }
                if (place.equals("time")) {
                    return new String[]{"instantCook", "helpingHand", "superCooker", "doubleProfit", "comboExtender"}[idx];
                }
            } else {
                int type = leadObjective.type;
                if (type == 3) {
                    return new String[]{"instantCook", "helpingHand", "superCooker", "doubleProfit", "comboExtender"}[idx];
                }
                if (type == 2) {
                    return new String[]{"instantCook", "helpingHand", "superCooker", "doubleProfit", "comboExtender"}[idx];
                }
                if (type == 1) {
                    return new String[]{"doubleProfit", "comboExtender", "helpingHand", "instantCook", "superCooker"}[idx];
                }
            }
        }
        return null;
    }

    /**
     * Main offer list for this showing; the caller passes the per-level impression count. Without
     * the ladder there are always two entries: the place's reward key, plus either a booster from
     * findAvailableBooster inside gemsLevelRange or coinReward coins. With the ladder, the
     * SaveMeOffer for the restaurant, goal and place is looked up by that count, falling back to
     * its maxOffer entry. Unavailable rewards are replaced only on the first impression.
     */
    public final ObjectArrayList buildOfferSet(int maxOffers) {
        if (!SaveMeOffer.useLadder) {
            ObjectArrayList newOffers = new ObjectArrayList();
            newOffers.add(getSaveMeRewardKey(currentPlace));
            String bonus = isInLevelRange() ? findAvailableBooster() : null;
            if (bonus == null) {
                newOffers.add("coins-" + coinReward);
            } else {
                newOffers.add(bonus + "-1");
            }
            return newOffers;
        }
        LevelInfo currLevel = LevelManager.getCurrentLevel();
        SaveMeOffer smo = SaveMeOffer.findOffer(RestaurantManager.findRestaurantForLevel(currLevel.getLevelNumber()).getRestaurantIndex(), LevelObjective.toObjectiveName(currLevel.findPrimaryGoal(LevelManager.getCurrentStars()).type), currentPlace);
        PropertyMap offerMap = smo.offers;
        String offerData = (String) offerMap.get(maxOffers);
        if (offerData != null) {
            ObjectArrayList offers = GameUtils.splitToList(offerData);
            if (maxOffers == 1) {
                replaceUnavailableRewards(offers);
            }
            return offers;
        }
        ObjectArrayList offers = GameUtils.splitToList((String) offerMap.get(smo.maxOffer));
        if (maxOffers == 1) {
            replaceUnavailableRewards(offers);
        }
        return offers;
    }

    /**
     * Watch-ad offers from the same SaveMeOffer, keyed by impression with maxWatchAdOffer as the
     * fallback. It returns null when neither entry exists, and then no tag is built.
     */
    public final ObjectArrayList buildWatchAdOffers(int impressionNumber) {
        LevelInfo currLevel = LevelManager.getCurrentLevel();
        SaveMeOffer smo = SaveMeOffer.findOffer(RestaurantManager.findRestaurantForLevel(currLevel.getLevelNumber()).getRestaurantIndex(), LevelObjective.toObjectiveName(currLevel.findPrimaryGoal(LevelManager.getCurrentStars()).type), currentPlace);
        PropertyMap offerMap = smo.watchAdOffers;
        String offerData = (String) offerMap.get(impressionNumber);
        if (offerData != null) {
            ObjectArrayList offers = GameUtils.splitToList(offerData);
            if (impressionNumber == 1) {
                replaceUnavailableRewards(offers);
            }
            return offers;
        }
        else {
            offerData = (String) offerMap.get(smo.maxWatchAdOffer);
            if (offerData == null) {
                return null;
            }
            ObjectArrayList offers = GameUtils.splitToList(offerData);
            if (impressionNumber == 1) {
                replaceUnavailableRewards(offers);
            }
            return offers;
        }
    }

    /**
     * Returns "livePack" inside LIVE_PACK_LEVEL_RANGE, otherwise "saveMePack" inside
     * SAVE_PACK_LEVEL_RANGE, otherwise null. Both ranges are inclusive.
     */
    public final String getPackType() {
        int currentLevel = getCurrentLevelNumber();
        int[] liveLevels = GameUtils.parseIntRange(LIVE_PACK_LEVEL_RANGE);
        int livePackStart = liveLevels[0];
        int livePackEnd = liveLevels[1];
        if (currentLevel >= livePackStart && currentLevel <= livePackEnd) {
            return "livePack";
        }
        int[] saveLevels = GameUtils.parseIntRange(SAVE_PACK_LEVEL_RANGE);
        int savePackLevelStart = saveLevels[0];
        int savePackLevelEnd = saveLevels[1];
        if (currentLevel < savePackLevelStart || currentLevel > savePackLevelEnd) {
            return null;
        }
        return "saveMePack";

    }

    public int getCurrentLevelNumber() {
        // In gameplay mode, GameplayView's levelNumber is 0-based, hence the + 1.
        if (GameSettings.gameplayMode) {
            return GameplayView.getInstance().levelNumber + 1;
        }
        return LevelManager.getCurrentLevel().getLevelNumber();
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onKeyEvent(int keyCode, String keyChar) {
    }

    @Override
    public void onCommand(int cmd, int arg1, String arg2[]) {
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {

    }

    /**
     * Taps are handled on release, in this priority: nothing while the reward animation enters,
     * nothing on the watch-ads button (handled through rejects), then the watch-ad tag, then the
     * pack panel unless a tag is active, then the panel buttons. Buttons react only in the idle
     * loop and only start a click animation, which onAnimationComplete then acts on.
     */
    @Override
    public void onPointerUp(int pointer, int x, int y) {
        if (leftAnim.animationIndex == SAVE_ME_REWARD_ENTER_ID) {
            return;
        }

        if (watchAdsSprite != null && watchAdsSprite.containsPoint(x, y)) {
            return;
        }

        if (watchAdTag != null && watchAdTag.isTouched(x, y)) {
            watchAdTag.press();
            return;
        }
        if (!hasActiveTag() && savePanel != null && savePanel.handleTap(x, y)) {
            return;
        }
        if (screenAnim.animationIndex == levelIdleId) {
            String hit = animator.hitTest(x, y);
            // After free gems were given, only ok is accepted, so the player cannot close again.
            if (gemsGiven) {
                if (hit.equals("okBox")) {
                    screenAnim.setAnimationLooping(okClickId, false);
                }
                return;
            }
            if (hit.equals("okBox")) {
                screenAnim.setAnimationLooping(okClickId, false);
            } else if (hit.equals("closeBox")) {
                screenAnim.setAnimationLooping(closeClickId, false);
            } else if (hit.equals("gem_box")) {
                // gem_box leaves the popup for the promo screen and the default view.
                GameSettings.showFirstPromoScreen();
                owner.setPendingView(owner.getDefaultView());
            }
        }
    }

    /**
     * A tag counts as active while the booster tag is shown or a booster widget exists. The pack
     * panel is neither drawn nor tappable then.
     */
    public boolean hasActiveTag() {
        return this.watchAdShown || this.boosterWidget != null;
    }

    @Override
    public void onAnimationEvent(int eventId, float time, String eventName) {
        super.onAnimationEvent(eventId, time, eventName);
        // 619: free gems fly out, 620: show the tutorial hand on the gems button
        if (eventId == 619) {
            giveSaveMeGems();
        } else if (eventId == 620) {
            showReward = true;
            rewardAnim.setAnimationLooping(HAND_TUTORIAL_ID, true);
            rewardAnim.skeleton.setX(gemsBone.getWorldX());
            rewardAnim.skeleton.setY(gemsBone.getWorldY());
            rewardAnim.update();
        }
    }

    /**
     * State machine for the panel. Enter moves to idle and may show the booster tag. Close either
     * starts the free-gem reward, when gems are due, or plays exit. Ok spends a wallet booster
     * when one is held and calls purchaseSaveMe otherwise. Exit re-enters as stage 2 from stage 1,
     * and from stage 2 logs the cancel and fails the level. The tag checks below run
     * independently, because their ids come from watchAdAnim.
     */
    @Override
    public void onAnimationComplete(int animID) {

        if (animID == levelEnterId) {
            this.screenAnim.setAnimationLooping(levelIdleId, true);

            showWatchAdTag();
        } else if (animID == closeClickId) {
            // Instead of leaving, the close shows the reward animation on leftAnim. Event 619 from
            // the animations grants the gems while the panel stays idle.
            if (gemsDisabled) {
                progressFull = true;
                leftAnim.setAnimationLooping(SAVE_ME_REWARD_ENTER_ID, false);
                updateLeftBone();
                updateLeftBone();
                this.screenAnim.setAnimationLooping(levelIdleId, true);
            } else {
                this.screenAnim.setAnimationLooping(levelExitId, false);
                if (this.watchAdShown) {
                    this.watchAdAnim.setAnimationLooping(TAG_EXIT_ID, false);
                }
                if (watchAdTag != null) {
                    watchAdTag.playExit();
                }
            }
        } else if (animID == okClickId) {
            showReward = false;
            this.screenAnim.setAnimationLooping(levelIdleId, true);
            // Wallet path: one booster of rewardType is spent instead of currency. The rest
            // mirrors purchaseSaveMe, except that saveMeCountSession is not raised.
            if (this.boosterCount > 0) {
                PlayerSettings.trackBoosterUsedFromWallet(this.rewardType);
                PlayerSettings.decrementBooster(this.rewardType);
                String firstKey = this.offerSet.getFirstKey();
                int i = Integer.parseInt(firstKey.split("-")[1]);
                GameplayView.getInstance().handleLevelEvent(currentPlace, gemsGiven, i);
                PlayerSettings.incrementSaveMePurchases();
                saveMePurchased = true;
                this.offerSet.grantRewards();
                if (this.watchAdShown && this.watchAdAnim.animationIndex == TAG_IDLE_ID || this.watchAdAnim.animationIndex == TAG_ENTER_ID) {
                    activateBooster();
                }
                if (this.stage == 1) {
                    logPurchaseEvent(SaveMeProgressBar.percentageBoostRef(progressBar), "saveMeFirst");
                } else {
                    logPurchaseEvent(SaveMeProgressBar.percentageBoostRef(progressBar), "saveMeSecond");
                }
                if (!this.gemsGiven) {
                    logFirstPurchaseEvent();
                }
            } else {
                purchaseSaveMe();
            }
        } else if (animID == levelExitId) {

            if (this.stage == 2) {
                logCancelledEvent(SaveMeProgressBar.percentageBoostRef(progressBar));
                owner.setPendingView(null);
                GameplayView.getInstance().failWithReason(currentPlace);
            } else if (this.stage == 1) {
                this.stage = 2;
                updateTitle(this.stage);
                // setLevelIds must run before the enter animation starts, so that levelEnterId
                // names the stage 2 animation.
                setLevelIds(2);
                this.screenAnim.setAnimationLooping(levelEnterId, false);
                this.screenAnim.setAnimationLooping(levelEnterId, false);
                this.screenAnim.update();
                if (this.watchAdTag != null) {
                    this.watchAdTag.playEnter();
                }
            }
        }

        // Tag sequence: enter, then idle once without looping, then exit. When exit ends, the tag
        // and its widget are dropped.
        if (animID == TAG_ENTER_ID) {
            this.watchAdAnim.setAnimationLooping(TAG_IDLE_ID, false);
        } else if (animID == TAG_IDLE_ID) {
            this.watchAdAnim.setAnimationLooping(TAG_EXIT_ID, false);
        } else if (animID == TAG_EXIT_ID) {
            this.watchAdShown = false;
            this.boosterWidget = null;
        } else if (animID == SAVE_ME_REWARD_ENTER_ID) {
            leftAnim.setAnimationLooping(SAVE_ME_REWARD_IDLE_ID, true);
        }
    }

    /**
     * Prepares one showing, and the order matters. The bar is refreshed before progressFull reads
     * its percent. The per-level count is raised and saved before it keys the offers. setLevelIds
     * runs before the enter animation. boosterCount and gemCost are set before logImpressionEvent
     * reports them.
     */
    @Override
    public void onResume() {
        this.stage = 1;
        gemsGiven = false;
        progressBar.refresh();

        // For example, 62 percent progress plus the 10 bonus gives 72, which is below 80, so
        // leftAnim stays hidden unless the free-gem close later shows it.
        this.progressFull = SaveMeProgressBar.percentageBoostRef(progressBar) >= 80;
        this.gemsDisabled = shouldGiveSaveMeGems();
        if (gemsDisabled) {
            this.progressFull = false;
        }

        this.boosterName = findUnusedBooster();
        this.boosterWidget = null;
        if (this.boosterName != null) {
            this.boosterWidget = new BoosterWidget("saveMe_tag_" + this.boosterName, this.boosterBone, this.boosterBone.getScaleX());
            this.boosterWidget.useSpecialFormat = true;
            this.boosterWidget.setAttachmentText("boosterTimePanel", "boosterTimePanel");
        }

        sameLevelImpressions++;
        PreferencesStore.putString("sameLevelSaveMeImpression", "" + sameLevelImpressions);

        ObjectArrayList offers = buildOfferSet(sameLevelImpressions);
        ObjectArrayList watchAdOffers = buildWatchAdOffers(sameLevelImpressions);

        extraText = "";
        // Debug-only text listing the configured extra customers and, for each distinct infinity
        // booster in either offer list, its customer bonus.
        if (DebugManager.topLevelDebug) {
            if (GameSettings.addCustomerOnSaveMe > 0) {
                extraText = "" + GameSettings.addCustomerOnSaveMe;
            }
            if (GameSettings.addCustomerOnBoosterActivation > 0) {
                ObjectArrayList types = new ObjectArrayList();
                for (int k = 0; offers != null && k < offers.size(); k++) {
                    String type = ((String) offers.get(k)).split("-")[0];
                    if (!types.contains(type)) {
                        types.add(type);
                    }
                }
                for (int k = 0; watchAdOffers != null && k < watchAdOffers.size(); k++) {
                    String type = ((String) watchAdOffers.get(k)).split("-")[0];
                    if (!types.contains(type)) {
                        types.add(type);
                    }
                }
                for (int k = 0; k < types.size(); k++) {
                    if (PlayerSettings.isInfinityBooster((String) types.get(k))) {
                        if (!extraText.equals("")) {
                            extraText += ", ";
                        }
                        extraText += (String) types.get(k) + " = " + GameSettings.addCustomerOnBoosterActivation;
                    }
                }
            }
        }
        DebugManager.logInfo("save me offers: " + offers.toString());
        this.offerSet = new OfferSet(offers, this.text1Bone);

        watchAdTag = null;

        // The tag needs both watch-ad offers and the watch-ad variant.
        if (watchAdOffers != null && isGemsAvailable()) {
            watchAdTag = new WatchAdTag(this.tagBone);
            DebugManager.logInfo("save me watch ad offers: " + watchAdOffers.toString());
            watchAdTag.init(watchAdOffers);
        }

        updateTitle(stage);

        // Tier 3 animations when the bar is visible, tier 1 otherwise.
        setLevelIds(progressBar.isVisible() ? 3 : 1);

        screenAnim.setAnimationLooping(levelEnterId, false);
        screenAnim.update();
        screenAnim.update();

        rewardType = toRewardType(currentPlace);
        this.boosterCount = PlayerSettings.getBoosterCount(rewardType);
        gemCost = computeGemsCost();

        hasStarted = true;

        savePanel = null;
        if (canUseGemSaveMe() && savePanel == null && canUseGemSaveMe()) {
            savePanel = createOfferPanel();
        }
        watchAdShown = false;
        updateBoosterPosition();
        // PackManager, DdaManager and SelvoTec are told that a save-me was shown.
        PackManager.markSaveMeShown();
        DdaManager.onSameLevelLoss();
        SelvoTec.onHardLevelAttempt();

        logImpressionEvent();
        logImpressionTwo(SaveMeProgressBar.percentageBoostRef(progressBar));

        // The lifetime count is re-read from preferences, incremented and stored again.
        totalImpressions = readTotalImpressions() + 1;
        PreferencesStore.putString("totalSaveMeImpressions", "" + totalImpressions);
    }

    /**
     * Same effect as clearOffer.
     */
    public void hideSavePanel() {
        screenAnim.setAnimationLooping(levelIdleId, true);
        screenAnim.update();
        savePanel = null;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public boolean accepts(SpriteNode spriteNode) {
        return false;
    }

    /**
     * When called with watchAdsSprite it starts a rewarded ad using createRewardAdListener. Like
     * accepts, it always returns false.
     */
    @Override
    public boolean rejects(SpriteNode spriteNode) {
        if (spriteNode == watchAdsSprite) {
            GameSettings.showRewardedAdWithListener("WatchAdCoins", createRewardAdListener(), "SaveMe-WatchAdBtn");
        }
        return false;
    }

    @Override
    public void onUnload() {
    }

    public void onExit() {
    }

    @Override
    public void drawBackdrop(PolygonSpriteBatch g) {
        // The board is drawn first, under the base backdrop.
        GameHud.renderBoard(g);
        super.drawBackdrop(g);
    }

    @Override
    public void drawScreen(PolygonSpriteBatch g) {
        GameMap.getInstance().paint2(g);
    }

    /**
     * Draw order: HUD, panel skeleton and its texts, the stage 1 progress bar, offers, panel
     * overlay, then at most one of the watch-ad tag, the booster tag or the pack panel, followed
     * by the event widget, the reward skeletons, the watch-ads button and the balance.
     */
    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        GameHud.paint(g, true);
        SpineAnimationPlayer.draw(g, screenAnim.skeleton);
        GameSettings.whiteFont.drawOnSkeletonBone(g, titleText, titleBone, screenAnim.skeleton);
        // With a wallet booster the button reads "USE" with the count; otherwise it shows "~" and
        // gemCost.
        if (boosterCount > 0) {
            screenAnim.skeleton.setAttachment("count", "count");
            GameSettings.whiteFont.drawOnSkeletonBone(g, "" + boosterCount, countBone, screenAnim.skeleton);
            GameSettings.whiteFont.drawOnSkeletonBone(g, "USE", gemsBone, screenAnim.skeleton);
        } else {
            GameSettings.whiteFont.drawOnSkeletonBone(g, "~" + gemCost, gemsBone, screenAnim.skeleton);
        }

        if (this.stage == 1) {
            progressBar.draw(g);
        }

        offerSet.draw(g);
        Vector32 color = Vector32.ZERO;
        animator.draw(g, color);
        if (this.watchAdTag != null) {
            watchAdTag.draw(g);
        } else if (hasActiveTag()) {
            if (watchAdShown) {
                SpineAnimationPlayer.draw(g, watchAdAnim.skeleton);
                this.boosterWidget.drawWithOverlay(g);
            }
        } else if (savePanel != null) {
            savePanel.paintPanel(g);
        }
        if (liveEventWidget != null) {
            liveEventWidget.render(g);
        }
        if (progressFull) {
            SpineAnimationPlayer.draw(g, leftAnim.skeleton);
        }
        if (showReward) {
            SpineAnimationPlayer.draw(g, rewardAnim.skeleton);
        }

        if (watchAdsSprite != null) {
            watchAdsSprite.drawWithDebug(g);
        }

        drawGemCost(g);

        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextRed(g, "anim: " + PlatformService2.getCachedString(screenAnim.animationIndex), GameManager.screenWidth * 0.4f, GameManager.screenHeight * 0.92f);
            Bitmap.drawTextRed(g, "bar anim: " + PlatformService2.getCachedString(SaveMeProgressBar.getBarAnim(progressBar).animationIndex), GameManager.screenWidth * 0.4f, GameManager.screenHeight * 0.94f);
            Bitmap.drawTextRed(g, "SHOW_SAVE_ME_WATCH_AD_ON_LEVEL: " + GameSettings.showSaveMeWatchAdOnLevel, GameManager.screenWidth * 0.01f, GameManager.screenHeight * 0.34f);
            Bitmap.drawTextCentered(g, extraText, GameManager.screenWidth / 2, GameManager.screenHeight * 0.8f, color);
        }
    }

    /**
     * Draws the regular currency balance on gemCostBone. While sparks fly or the owner is paused,
     * the lower display counter is shown instead, so the number counts up as the coins land.
     */
    private void drawGemCost(PolygonSpriteBatch g) {

        int showCost = (int) Currency.getBalance(1);

        // While coins are still flying in, show the displayed amount instead of the real balance
        if (SparkEmitter.active || owner.isPaused) {
            int displayed = Currency.getRcDisplay();

            if (displayed < Currency.getBalance(1)) {
                showCost = displayed;
            }
        }

        String label = GameUtils.formatCount(showCost);

        GameSettings.whiteFont.drawOnBone(g, "" + label, gemCostBone);
    }

    /**
     * Per-frame update: the pack panel is revived against screenAnim, layouts follow their bones,
     * and the tag may grant a pending reward. The panel is recentered on the screen before its
     * skeleton updates.
     */
    @Override
    public void updateScreen() {
        if (liveEventWidget != null) {
            liveEventWidget.update();
        }

        if (savePanel != null) {
            savePanel.applyRevive(screenAnim);
        }
        if (watchAdsSprite != null) {
            watchAdsSprite.onUpdate();
        }
        progressBar.updateTransform();
        offerSet.updateAnimations();
        updateBoosterPosition();
        if (watchAdTag != null) {
            watchAdTag.update();
        }
        screenAnim.skeleton.setX(GameManager.screenWidth / 2);
        screenAnim.skeleton.setY(GameManager.screenHeight / 2);
        screenAnim.update();
        animator.update();
        rewardAnim.update();
        updateLeftBone();
    }


    /**
     * Starts the booster tag after the panel has entered. It is skipped when free gems are due or
     * no booster was chosen.
     */
    public void showWatchAdTag()
    {
        if (this.gemsDisabled || this.boosterWidget == null) {
            return;
        }

        this.watchAdShown = true;

        watchAdAnim.setAnimationLooping(TAG_ENTER_ID, false);
        watchAdAnim.update();

        if (this.progressFull) {
            updateLeftBone();
        }
        updateBoosterPosition();
    }

    public static void setWatchAdsSprite(SaveMeScreen parent, SkeletonSprite sprite) {
        parent.watchAdsSprite = sprite;
    }

    @Override
    public void dispose() {
        // The static bone is cleared so that no bone of this screen stays reachable after
        // disposal.
        if (savePanel != null) {
            savePanel.dispose();
        }
        savePanel = null;
        gemCostBone = null;
    }

    public static Bone getCenterBone(SaveMeScreen s) {
        return s.centerBone;
    }

    public static Bone getFormationBone(SaveMeScreen s) {
        return s.formationBone;
    }

    public static int getStage(SaveMeScreen s) {
        return s.stage;
    }

    /**
     * Builds the five panel animation names for the tier, using the "wachAdLevel" set in the
     * watch-ad variant and the "level" set otherwise. For example, tier 2 without watch ads gives
     * "level2_enter" through "level2_closeClick". The ids are static and shared.
     */
    public final void setLevelIds(int levelTier) {
        this.levelTier = levelTier;
        if (isGemsAvailable()) {
            levelEnterId = PlatformService2.hashString("wachAdLevel" + levelTier + "_enter");
            levelIdleId = PlatformService2.hashString("wachAdLevel" + levelTier + "_idle");
            levelExitId = PlatformService2.hashString("wachAdLevel" + levelTier + "_exit");
            okClickId = PlatformService2.hashString("wachAdLevel" + levelTier + "_okClick");
            closeClickId = PlatformService2.hashString("wachAdLevel" + levelTier + "_closeClick");
        } else {
            levelEnterId = PlatformService2.hashString("level" + levelTier + "_enter");
            levelIdleId = PlatformService2.hashString("level" + levelTier + "_idle");
            levelExitId = PlatformService2.hashString("level" + levelTier + "_exit");
            okClickId = PlatformService2.hashString("level" + levelTier + "_okClick");
            closeClickId = PlatformService2.hashString("level" + levelTier + "_closeClick");
        }
    }

    public static SpineAnimationPlayer getScreenAnim(SaveMeScreen s) {
        return s.screenAnim;
    }

    public static Bone getGemCostBone() {
        return gemCostBone;
    }

    public static boolean isGemsGiven(SaveMeScreen s) {
        return s.gemsGiven;
    }

    /**
     * Watch-ad tag beside the panel. It plays enter, waits in idle for a tap on "watchAdBox",
     * plays press, then shows a rewarded ad with itself as the listener. The ad's onTick only sets
     * pendingReward, and the next update grants it, so rewards land on the update loop.
     */
    public class WatchAdTag implements SkeletonListener, Lifecycle {
        public int enterId;
        public int idleId;
        public int pressId;
        public int exitId;
        public boolean pendingReward;
        public BoosterOfferPanel offerPanel;
        public final Bone anchorBone;
        public final SpineAnimationPlayer anim;
        public final AnimatorImpl animator;

        public WatchAdTag(Bone bone) {
            GameAssets.loadSaveMeWatchAdTag();
            this.anchorBone = bone;
            this.anim = new SpineAnimationPlayer(this, GameAssets.saveMeWatchAdTagSkeleton);
            this.animator = new AnimatorImpl(this.anim.skeleton);
        }

        public static BoosterOfferPanel getOfferPanel(WatchAdTag tag) {
            return tag.offerPanel;
        }

        @Override
        public void animationStateCompleteOfSkeleton(int animID) {
            if (animID == this.enterId) {
                this.anim.setAnimationLooping(this.idleId, true);
            } else if (animID == this.pressId) {
                this.anim.setAnimationLooping(this.idleId, true);
                GameSettings.showRewardedAdWithListener("", this, "saveMe");
            }
        }

        @Override
        public void onStop() {
        }

        /**
         * More than one offer selects the "watchAdTag2_*" animations. It then builds the offer
         * panel and starts enter at the anchor bone.
         */
        public void init(ObjectArrayList offers) {
            if (offers.size() > 1) {
                this.enterId = PlatformService2.hashString("watchAdTag2_enter");
                this.idleId = PlatformService2.hashString("watchAdTag2_idle");
                this.pressId = PlatformService2.hashString("watchAdTag2_press");
                this.exitId = PlatformService2.hashString("watchAdTag2_exit");
            } else {
                this.enterId = PlatformService2.hashString("watchAdTag_enter");
                this.idleId = PlatformService2.hashString("watchAdTag_idle");
                this.pressId = PlatformService2.hashString("watchAdTag_press");
                this.exitId = PlatformService2.hashString("watchAdTag_exit");
            }
            this.offerPanel = new BoosterOfferPanel(offers, this.anim);
            this.anim.setAnimationLooping(this.enterId, false);
            this.anim.skeleton.setX(this.anchorBone.getWorldX());
            this.anim.skeleton.setY(this.anchorBone.getWorldY());
            this.anim.update();
        }

        /**
         * Taps count only in idle, so enter and press cannot be triggered again while playing.
         */
        public boolean isTouched(float x, float y) {
            return this.anim.animationIndex == this.idleId && this.animator.hitTest(x, y).equals("watchAdBox");
        }

        public void press() {
            this.anim.setAnimationLooping(this.pressId, false);
        }

        public void draw(PolygonSpriteBatch g) {
            SpineAnimationPlayer.draw(g, this.anim.skeleton);
            this.offerPanel.draw(g);
            this.animator.draw(g, Vector32.ZERO);
        }

        public void playEnter() {
            this.anim.setAnimationLooping(this.enterId, false);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onTick() {
            this.pendingReward = true;
        }

        public void playExit() {
            this.anim.setAnimationLooping(this.exitId, false);
        }

        /**
         * The primary key's amount goes to handleLevelEvent, and the secondary keys are paid by
         * offerPanel.grantRewards.
         */
        public final void grantReward() {
            String firstKey = this.offerPanel.getKey();
            int i = Integer.parseInt(firstKey.split("-")[1]);
            GameplayView.getInstance().handleLevelEvent(SaveMeScreen.currentPlace, SaveMeScreen.isGemsGiven(SaveMeScreen.this), i);
            PlayerSettings.incrementSaveMePurchases();
            SaveMeScreen.saveMePurchased = true;
            this.offerPanel.grantRewards();
        }

        public void update() {
            if (this.pendingReward) {
                grantReward();
                this.pendingReward = false;
            }
            this.offerPanel.update();
            this.anim.skeleton.setX(this.anchorBone.getWorldX());
            this.anim.skeleton.setY(this.anchorBone.getWorldY());
            this.anim.update();
            this.animator.update();
        }

        @Override
        public void animationEventOfSkeleton(int animID, float time, String name) {
        }

        @Override
        public void animationInterruptedOfSkeleton(int animId, int trackIndex) {
        }
    }

    /**
     * Offer layout inside the watch-ad tag. The first moreCustomers, moreTime or secondChance
     * entry becomes the primary offer on booster1. With more than one offer, all other entries
     * form one secondary group on booster2 behind a plus sign, labelled from the group's first
     * widget. secondaryKeys lists exactly what grantRewards pays.
     */
    public class BoosterOfferPanel {
        public ObjectArrayList offers;
        public final Bone booster1Bone;
        public final Bone text1Bone;
        public final Bone booster2Bone;
        public final Bone text2Bone;
        public final Bone plusBone;
        public OfferPanel primaryOffer;
        public String primaryKey;
        public ObjectArrayList secondaryKeys;
        public OfferPanel plusOffer;
        public OfferPanel secondaryOffer;

        public BoosterOfferPanel(ObjectArrayList list, SpineAnimationPlayer anim) {
            this.offers = list;
            this.booster1Bone = anim.skeleton.findBone("booster1");
            this.text1Bone = anim.skeleton.findBone("text1");
            this.booster2Bone = anim.skeleton.findBone("booster2");
            this.text2Bone = anim.skeleton.findBone("text2");
            this.plusBone = anim.skeleton.findBone("plus");
            // A copy is consumed, so offers keeps the full list for analytics.
            ObjectArrayList copy = list.copy();
            int i = 0;
            while (i < copy.size()) {
                String type = (String) copy.get(i);
                if (type.contains("moreCustomers") || type.contains("moreTime") || type.contains("secondChance")) {
                    String[] parts = type.split("-");
                    String label = parts[0];
                    int amount = Integer.parseInt(parts[1]);
                    String animName = "saveMe_" + label;
                    BoosterWidget widget = new BoosterWidget(animName, null, amount, true);
                    widget.hasReward = false;
                    widget.setLabelText(label);
                    this.primaryOffer = new OfferPanel(widget, SaveMeScreen.buildRewardLabels(label, amount, SaveMeScreen.currentPlace), "watchAd");
                    copy.removeAt(i);
                    this.primaryKey = type;
                    break;
                }
                i++;
            }
            if (this.offers.size() > 1) {
                this.secondaryKeys = new ObjectArrayList();
                ObjectArrayList flatLabels = new ObjectArrayList();
                flatLabels.add(new StringFont(GameSettings.textFont, " + "));
                this.plusOffer = new OfferPanel(GameAssets.plusIconBitmap, flatLabels);
                ObjectArrayList boosters = new ObjectArrayList();
                int originalCount = copy.size();
                while (copy.size() > 0) {
                    String type = (String) copy.get(0);
                    String[] parts = type.split("-");
                    String label = parts[0];
                    int amount = Integer.parseInt(parts[1]);
                    // Widget animation names: "saveMe_<type>2" by default, no suffix when it is
                    // the only secondary, "3" for a 999 amount, and "saveMe_freeCoins2" for coins.
                    // For example, secondaries "instantCook-1" and "coins-500" give
                    // "saveMe_instantCook2" and "saveMe_freeCoins2".
                    String animName = "saveMe_" + label + "2";
                    if (originalCount == 1) {
                        animName = "saveMe_" + label;
                    }
                    if (amount == 999) {
                        animName = "saveMe_" + label + "3";
                    }
                    if (label.toLowerCase().contains("coins")) {
                        label = "freeCoins";
                        animName = "saveMe_" + label + "2";
                    }

                    BoosterWidget widget = new BoosterWidget(animName, null, amount, true);
                    widget.isCurrency = true;
                    widget.setTextRenderer(GameSettings.whiteFont);
                    widget.setLabelText(label);

                    // For a 999 amount, the key's third part becomes the widget's long text.
                    if (amount == 999) {
                        widget.setLongText(parts[2]);
                        widget.setTextRenderer(GameSettings.textFont);
                        widget.useShortFormat = true;
                    }

                    boosters.add(widget);
                    copy.removeAt(0);
                    // Only coin, gem or hammer widgets keep hasReward.
                    if (!label.toLowerCase().contains("coin") &&
                            !label.toLowerCase().contains("gem") &&
                            !label.toLowerCase().contains("hammer")) {
                        widget.hasReward = false;
                    }
                    this.secondaryKeys.add(type);
                }
                BoosterWidget first = (BoosterWidget) boosters.get(0);
                this.secondaryOffer = new OfferPanel(boosters, SaveMeScreen.buildRewardLabels(first.labelText, first.count, SaveMeScreen.currentPlace), "watchAd");
            }
        }

        public ObjectArrayList getOffers() {
            return this.offers;
        }

        public String getKey() {
            return this.primaryKey;
        }

        /**
         * Grants only the secondary keys; the primary is passed to handleLevelEvent by the caller.
         */
        public void grantRewards() {
            for (int i = 0; i < this.secondaryKeys.size(); i++) {
                String[] parts = ((String) this.secondaryKeys.get(i)).split("-");
                String key = parts[0];
                int count = Integer.parseInt(parts[1]);
                if (key.contains("coin")) {
                    Currency.addAmount(count, 1);
                    Currency.reportCurrencySource("currencyRegular", count, "SaveMe", LevelInfo.buildLevelId());
                    GameplayView.getInstance().coinsAwarded++;
                } else if (PlayerSettings.isInfinityBooster(key)) {
                    if (count == 999) {
                        PlayerSettings.giveReward(key, parts[2], "999", "saveMe");
                        PlayerSettings.consumeBooster(key, false, "saveMeOffer");
                        GameHud.refreshBoosters();
                        GameplayView.getInstance().addObjective(key);
                    } else if (PlayerSettings.isBoosterUsed(key)) {
                        GameHud.refreshBoosters();
                        GameplayView.getInstance().addObjective(key);
                    } else {
                        PlayerSettings.addBooster(key, count);
                        PlayerSettings.consumeBooster(key, false, "saveMeOffer");
                        GameHud.refreshBoosters();
                        GameplayView.getInstance().addObjective(key);
                    }
                } else if (key.equals("pudding") && !GameplayView.getLevel().hasPudding()) {
                    GameplayView.getLevel().addPudding();
                }
            }
        }

        /**
         * Draws the primary offer with its labels centered on text1 at half the bone scale, then
         * the plus sign, then the secondary offer with its labels on text2.
         */
        public void draw(PolygonSpriteBatch g) {
            ObjectArrayList flat = new ObjectArrayList();
            for (int i = 0; i < OfferPanel.getLabels(this.primaryOffer).size(); i++) {
                flat.add((StringFont) OfferPanel.getLabels(this.primaryOffer).get(i));
            }
            this.primaryOffer.draw(g);
            if (flat.size() > 0) {
                BitmapFont.drawItems(g, BitmapFont.layoutCentered(flat, this.text1Bone.getScaleX() * 0.5f), this.text1Bone.getWorldX(), this.text1Bone.getWorldY());
            }
            if (this.plusOffer != null) {
                this.plusOffer.draw(g);
            }
            if (this.secondaryOffer != null) {
                flat.clear();
                for (int i = 0; i < OfferPanel.getLabels(this.secondaryOffer).size(); i++) {
                    flat.add((StringFont) OfferPanel.getLabels(this.secondaryOffer).get(i));
                }
                this.secondaryOffer.draw(g);
                if (flat.size() > 0) {
                    BitmapFont.drawItems(g, BitmapFont.layoutCentered(flat, this.text2Bone.getScaleX() * 0.5f), this.text2Bone.getWorldX(), this.text2Bone.getWorldY());
                }
            }
        }

        /**
         * Each frame, every offer takes its position and scale from its tag bone.
         */
        public void update() {
            this.primaryOffer.x = this.booster1Bone.getWorldX();
            this.primaryOffer.y = this.booster1Bone.getWorldY();

            OfferPanel.setScale(this.primaryOffer, this.booster1Bone.getScaleX());
            this.primaryOffer.updateBones();

            if (this.plusOffer != null) {
                this.plusOffer.x = this.plusBone.getWorldX();
                this.plusOffer.y = this.plusBone.getWorldY();
                OfferPanel.setScale(this.plusOffer, this.plusBone.getScaleX());
                this.plusOffer.updateBones();
            }
            if (this.secondaryOffer != null) {
                this.secondaryOffer.x = this.booster2Bone.getWorldX();
                this.secondaryOffer.y = this.booster2Bone.getWorldY();
                OfferPanel.setScale(this.secondaryOffer, this.booster2Bone.getScaleX());
                this.secondaryOffer.updateBones();
            }
        }
    }

    /**
     * Main offer row on the panel. Stage 1 shows primaryPanels: the primary reward, a plus sign,
     * and one group of the other entries. Stage 2 shows secondaryPanels: a super serve button when
     * that is complete or coinReward free coins otherwise, an optional special key, and then the
     * same group. firstOfferKey is the primary entry, and rewardKeys lists what grantRewards pays
     * out.
     */
    public class OfferSet {
        public Bone anchorBone;
        public ObjectArrayList rewardKeys;
        public ObjectArrayList primaryPanels;
        public ObjectArrayList secondaryPanels;
        public ObjectArrayList offers;
        public String firstOfferKey;

        public OfferSet(ObjectArrayList offerData, Bone bone) {
            this.anchorBone = bone;
            this.rewardKeys = new ObjectArrayList();
            this.primaryPanels = new ObjectArrayList();
            this.secondaryPanels = new ObjectArrayList();
            this.offers = offerData;
            // A copy is consumed, so offers keeps the full list.
            ObjectArrayList remaining = offerData.copy();

            for (int i = 0; i < remaining.size(); i++) {
                String type = (String) remaining.get(i);
                if (type.contains("moreCustomers")
                        || type.contains("moreTime")
                        || type.contains("secondChance")) {

                    String[] parts = type.split("-");
                    String key = parts[0];
                    int count = Integer.parseInt(parts[1]);
                    BoosterWidget booster = new BoosterWidget("saveMe_" + key, null, count, true);
                    booster.hasReward = false;
                    booster.setLabelText(key);

                    ObjectArrayList labels = SaveMeScreen.buildRewardLabels(key, count, SaveMeScreen.currentPlace);
                    this.primaryPanels.add(new OfferPanel(booster, labels));

                    // Removing the entry and breaking at once keeps the index shift harmless; only
                    // the first match becomes primary.
                    remaining.removeAt(i);
                    this.firstOfferKey = type;
                    break;
                }
            }

            ObjectArrayList plusLabels = new ObjectArrayList();
            plusLabels.add(new StringFont(GameSettings.textFont, " + "));
            this.primaryPanels.add(new OfferPanel(GameAssets.plusIconBitmap, plusLabels));

            ObjectArrayList group = new ObjectArrayList();
            int total = remaining.size();

            while (remaining.size() > 0) {
                String type = (String) remaining.get(0);
                String[] parts = type.split("-");
                String key = parts[0];
                int count = Integer.parseInt(parts[1]);

                // Same naming rules as in BoosterOfferPanel: suffix 2 by default, none for a lone
                // entry, 3 for 999, and freeCoins for coins.
                String animName = "saveMe_" + key + "2";
                if (total == 1) {
                    animName = "saveMe_" + key;
                }
                if (count == 999) {
                    animName = "saveMe_" + key + "3";
                }
                if (key.toLowerCase().contains("coins")) {
                    key = "freeCoins";
                    animName = "saveMe_" + key + "2";
                }

                BoosterWidget booster = new BoosterWidget(animName, null, count, true);
                booster.isCurrency = true;
                booster.setTextRenderer(GameSettings.whiteFont);
                booster.setLabelText(key);

                if (count == 999) {
                    booster.setLongText(parts[2]);
                    booster.setTextRenderer(GameSettings.textFont);
                    booster.useShortFormat = true;
                }

                group.add(booster);
                remaining.removeAt(0);

                if (!key.toLowerCase().contains("coin") &&
                        !key.toLowerCase().contains("gem") &&
                        !key.toLowerCase().contains("hammer")) {
                    booster.hasReward = false;
                }

                this.rewardKeys.add(type);
            }

            BoosterWidget sample = (BoosterWidget) group.get(0);
            ObjectArrayList secLabels = SaveMeScreen.buildRewardLabels(sample.labelText, sample.count, SaveMeScreen.currentPlace);
            this.primaryPanels.add(new OfferPanel(group, secLabels));

            layoutPrimary();

            if (SuperServeManager.isComplete()) {
                BoosterWidget superBtn = new BoosterWidget("superServe", null, 1, false, GameAssets.rewardBoostersSkeleton, -1, "saveMe_superServe_idle", GameSettings.superServeFont);
                superBtn.hasReward = false;
                secondaryPanels.add(new OfferPanel(superBtn, new ObjectArrayList()));
            } else {
                int freeCoins = SaveMeScreen.coinReward;
                BoosterWidget coinsPanel = new BoosterWidget("saveMe_freeCoins", null, freeCoins, true);
                coinsPanel.setTextRenderer(GameSettings.whiteFont);
                coinsPanel.alwaysShow = true;
                coinsPanel.isCurrency = true;
                secondaryPanels.add(new OfferPanel(coinsPanel, new ObjectArrayList()));
            }

            String specialKey = getSpecialOfferKey();
            if (specialKey != null) {
                String[] parts = specialKey.split("-");
                String label = parts[0];
                int amount = Integer.parseInt(parts[1]);
                String animName = "saveMe_" + label + "2";
                BoosterWidget coinPanel = new BoosterWidget(animName, null, amount, true);
                coinPanel.setTextRenderer(GameSettings.whiteFont);
                coinPanel.setLabelText(label);
                coinPanel.isCurrency = true;
                secondaryPanels.add(new OfferPanel(coinPanel, new ObjectArrayList()));
            }

            secondaryPanels.add(new OfferPanel(group, new ObjectArrayList()));
            layoutSecondary();
        }

        /**
         * Extra stage 2 reward. In gameplay mode with a meta reward popup, it returns that popup's
         * free slot as "type-amount" if the type holds gem or hammer, and null otherwise.
         * Otherwise, goal text containing "key" gives "key-1" while the key reward is not yet
         * given, and text containing "gem" gives the order gem reward.
         */
        public String getSpecialOfferKey() {
            if (GameSettings.gameplayMode) {
                OrderCompleteScreen s = GameplayView.orderCompleteScreen;
                if (LevelClearScreen.metaRewardPopup != null) {
                    ResourceBadge badge = LevelClearScreen.metaRewardPopup.findAvailableSlot();
                    if (!badge.type.contains("gem") && !badge.type.contains("hammer")) {
                        return null;
                    }
                    return badge.type + "-" + badge.amount;
                }
            }
            String text = LevelManager.getCurrentLevel().getGoalsText(LevelManager.getCurrentStars());
            if (text.contains("key") && !LevelManager.keyRewardGiven) {
                return "key-1";
            }
            if (text.contains("gem")) {
                return "gems-" + CustomerOrder.gemReward;
            }
            return null;
        }

        public ObjectArrayList getOffers() {
            return this.offers;
        }

        public String getFirstKey() {
            return this.firstOfferKey;
        }

        /**
         * Pays the secondary entries. Coins go to regular currency and count towards coinsAwarded.
         * Infinity boosters with amount 999 are given with the key's third part and consumed;
         * already used ones only refresh the HUD and add the objective; others are added and
         * consumed. Pudding is added if the level lacks it, and other types do nothing.
         */
        public void grantRewards() {
            for (int i = 0; i < this.rewardKeys.size(); i++) {
                String[] parts = ((String) this.rewardKeys.get(i)).split("-");
                String key = parts[0];
                int count = Integer.parseInt(parts[1]);
                if (key.contains("coin")) {
                    Currency.addAmount(count, 1);
                    Currency.reportCurrencySource("currencyRegular", count, "SaveMe", LevelInfo.buildLevelId());
                    GameplayView.getInstance().coinsAwarded++;
                } else if (PlayerSettings.isInfinityBooster(key)) {
                    if (count == 999) {
                        PlayerSettings.giveReward(key, parts[2], "999", "saveMe");
                        PlayerSettings.consumeBooster(key, false, "saveMeOffer");
                        GameHud.refreshBoosters();
                        GameplayView.getInstance().addObjective(key);
                    } else if (PlayerSettings.isBoosterUsed(key)) {
                        GameHud.refreshBoosters();
                        GameplayView.getInstance().addObjective(key);
                    } else {
                        PlayerSettings.addBooster(key, count);
                        PlayerSettings.consumeBooster(key, false, "saveMeOffer");
                        GameHud.refreshBoosters();
                        GameplayView.getInstance().addObjective(key);
                    }
                } else if (key.equals("pudding") && !GameplayView.getLevel().hasPudding()) {
                    GameplayView.getLevel().addPudding();
                }
            }
        }

        /**
         * Stage 1 draws its panels plus all their labels as one centered line on anchorBone; stage
         * 2 draws panels only.
         */
        public void draw(PolygonSpriteBatch g) {
            if (SaveMeScreen.getStage(SaveMeScreen.this) == 1) {
                ObjectArrayList flat = new ObjectArrayList();
                for (int panelIdx = 0; panelIdx < this.primaryPanels.size(); panelIdx++) {
                    OfferPanel panel = (OfferPanel) this.primaryPanels.get(panelIdx);
                    for (int i = 0; i < OfferPanel.getLabels(panel).size(); i++) {
                        flat.add((StringFont) OfferPanel.getLabels(panel).get(i));
                    }
                    panel.draw(g);
                }
                if (flat.size() > 0) {
                    BitmapFont.drawItems(g, BitmapFont.layoutCentered(flat, 0.5f), this.anchorBone.getWorldX(), this.anchorBone.getWorldY());
                }
            } else if (SaveMeScreen.getStage(SaveMeScreen.this) == 2) {
                for (int i = 0; i < this.secondaryPanels.size(); i++) {
                    ((OfferPanel) this.secondaryPanels.get(i)).draw(g);
                }
            }
        }

        /**
         * Packs panels left to right by width, then shifts the row so its center sits on the
         * formation bone. For widths 100, 40 and 120, the centers are 50, 120 and 200 and the
         * total is 260, so each panel moves by formationX minus 130.
         */
        public final void layoutPrimary() {
            int cursor = 0;
            for (int i = 0; i < this.primaryPanels.size(); i++) {
                OfferPanel panel = (OfferPanel) this.primaryPanels.get(i);
                float width = panel.getWidth();
                cursor = (int) (cursor + width);
                panel.x = cursor - width / 2.0f;
                panel.y = GameManager.screenHeight / 2;
            }
            float offsetX = SaveMeScreen.getFormationBone(SaveMeScreen.this).getWorldX() - cursor / 2;
            for (int i = 0; i < this.primaryPanels.size(); i++) {
                ((OfferPanel) this.primaryPanels.get(i)).x += offsetX;
            }
        }

        /**
         * Same packing for the stage 2 panels.
         */
        public final void layoutSecondary() {
            int cursor = 0;
            for (int i = 0; i < this.secondaryPanels.size(); i++) {
                OfferPanel panel = (OfferPanel) this.secondaryPanels.get(i);
                float width = panel.getWidth();
                cursor = (int) (cursor + width);
                panel.x = cursor - width / 2.0f;
                panel.y = GameManager.screenHeight / 2;
            }
            float offsetX = SaveMeScreen.getFormationBone(SaveMeScreen.this).getWorldX() - cursor / 2;
            for (int i = 0; i < this.secondaryPanels.size(); i++) {
                ((OfferPanel) this.secondaryPanels.get(i)).x += offsetX;
            }
        }

        /**
         * Both rows are laid out every frame, but only the current stage's panels take the center
         * bone's Y and update their bones.
         */
        public void updateAnimations() {
            layoutPrimary();
            layoutSecondary();
            if (SaveMeScreen.getStage(SaveMeScreen.this) == 1) {
                for (int i = 0; i < this.primaryPanels.size(); i++) {
                    OfferPanel panel = (OfferPanel) this.primaryPanels.get(i);
                    panel.y = SaveMeScreen.getCenterBone(SaveMeScreen.this).getWorldY();
                    panel.updateBones();
                }
            } else if (SaveMeScreen.getStage(SaveMeScreen.this) == 2) {
                for (int i = 0; i < this.secondaryPanels.size(); i++) {
                    OfferPanel panel = (OfferPanel) this.secondaryPanels.get(i);
                    panel.y = SaveMeScreen.getCenterBone(SaveMeScreen.this).getWorldY();
                    panel.updateBones();
                }
            }
        }
    }

    /**
     * Progress bar shown on the panel once the level objective is at least half done. refresh
     * computes percent and, at 50 or more, makes the bar visible, picks its icon, and starts an
     * enter animation for its ten-percent bucket that then loops in idle.
     */
    public class SaveMeProgressBar implements SkeletonListener {
        public int enterAnimId;
        public int idleAnimId;
        public int percent;
        public boolean visible;
        public int baseValue;
        public SpineAnimationPlayer barAnim;
        public final Bone anchorBone;
        public Bone percentageBone;

        public SaveMeProgressBar(Bone bone, SkeletonHolder holder) {
            this.barAnim = new SpineAnimationPlayer(this, holder);
            this.anchorBone = bone;
            this.percentageBone = this.barAnim.skeleton.findBone("percentage");
        }

        public static int percentageBoostRef(SaveMeProgressBar bar) {
            return bar.percent;
        }

        public static SpineAnimationPlayer getBarAnim(SaveMeProgressBar bar) {
            return bar.barAnim;
        }

        @Override
        public void animationStateCompleteOfSkeleton(int animID) {
            if (animID == this.enterAnimId) {
                this.barAnim.setAnimationLooping(this.idleAnimId, true);
            }
        }

        /**
         * Sets percent to the progress towards the primary goal for the current stars, as a whole
         * percentage. Goal type 1 scales its amount either as a percentage of attempts or by the
         * global multiplier, and then by the time scale; types 2 and 3 use the multiplier; other
         * types give 0. At 50 or more bonusPercent is added, and the result is capped at 98. For
         * example, a target of 1000 with progress 600 gives 60, plus 10 is 70.
         */
        public final void computePercent() {
            int stars = LevelManager.getCurrentStars();
            LevelObjective objective = LevelManager.getCurrentLevel().findPrimaryGoal(stars);
            this.percent = 0;
            if (objective == null) {
                return;
            }
            int type = objective.type;
            float fraction;
            if (type == 1) {
                int amount = this.baseValue = objective.amount;
                if (objective.isPercent) {
                    this.baseValue = (int) (LevelSession.getAttempts() * this.baseValue / 100.0f);
                } else {
                    this.baseValue = (int) (amount * GameSettings.getGlobalObjectivesMultiplier());
                }
                int target = (int) (this.baseValue * LevelSession.getTimeScale());
                this.baseValue = target;
                fraction = (float) GameHud.type1Progress / target;
            } else if (type == 3) {
                int target = (int) ((this.baseValue = objective.amount) * GameSettings.getGlobalObjectivesMultiplier());
                this.baseValue = target;
                fraction = (float) GameHud.type3Progress / target;
            } else if (type != 2) {
                fraction = 0.0f;
            } else {
                int target = (int) ((this.baseValue = objective.amount) * GameSettings.getGlobalObjectivesMultiplier());
                this.baseValue = target;
                fraction = (float) GameHud.type2Progress / target;
            }
            int value = (int) (fraction * 100.0f);
            this.percent = value;
            if (value >= 50) {
                this.percent = value + SaveMeScreen.bonusPercent;
            }
            if (LevelObjective.isTertiaryObjective(SaveMeScreen.currentPlace)) {
                if (this.percent > 98) {
                    this.percent = 98;
                }
            } else if (this.percent > 98) {
                this.percent = 98;
            }
        }

        /**
         * Analytics buckets: values under 50 give "0-49" and values of 90 and up give "90-99".
         */
        public String getRangeLabel(int value) {
            if (value < 50) {
                return "0-49";
            }
            if (value < 60) {
                return "50-59";
            }
            if (value < 70) {
                return "60-69";
            }
            if (value < 80) {
                return "70-79";
            }
            if (value < 90) {
                return "80-89";
            }
            return "90-99";
        }

        public boolean isVisible() {
            return this.visible;
        }

        public void refresh() {
            this.visible = false;
            computePercent();
            if (this.percent >= 50) {
                this.visible = true;
                // Bonus mission first, then hard mission, otherwise the coin icon.
                String iconName = LevelManager.hasBonusMission() ? "icon_serveDishes" : LevelManager.hasHardMission() ? "icon_getLikes" : "icon_earnCoin";
                this.barAnim.skeleton.setAttachment("bar_icon", iconName);
                setPercent(this.percent);
            }
        }

        public void draw(PolygonSpriteBatch g) {
            if (!isVisible()) {
                return;
            }
            SpineAnimationPlayer.draw(g, this.barAnim.skeleton);
            // The text scale combines the anchor bone's scale and the bar root's scale.
            float scaleX = this.anchorBone.getScaleX() * this.barAnim.skeleton.getRootBone().getScaleX();
            GameSettings.brownFont.drawOnBoneScaled(g, this.percent + "%", this.percentageBone, scaleX);
        }

        /**
         * value / 10 is integer division before rounding, so 57 gives bucket 50, 5 gives 0 and
         * falls back to 10, and anything over 100 uses 100.
         */
        public final void setPercent(int value) {
            this.percent = value;
            int bucket = 10;
            int rounded = Math.round(value / 10) * 10;
            if (rounded != 0) {
                bucket = 100;
                if (rounded <= 100) {
                    bucket = rounded;
                }
            }
            this.enterAnimId = PlatformService2.hashString("enter_" + bucket);
            this.idleAnimId = PlatformService2.hashString("idle");
            this.barAnim.setAnimationLooping(this.enterAnimId, false);
        }

        /**
         * Follows the anchor bone only while the bar is visible.
         */
        public void updateTransform() {
            if (!isVisible()) {
                return;
            }
            this.barAnim.skeleton.setX(this.anchorBone.getWorldX());
            this.barAnim.skeleton.setY(this.anchorBone.getWorldY());
            this.barAnim.skeleton.getRootBone().setScaleX(this.anchorBone.getScaleX());
            this.barAnim.update();
        }

        @Override
        public void animationEventOfSkeleton(int animID, float time, String name) {
        }

        @Override
        public void animationInterruptedOfSkeleton(int animId, int trackIndex) {
        }
    }

    /**
     * One slot in an offer row: either a bitmap such as the plus sign, or a list of BoosterWidgets
     * placed on bones "booster1" to "boosterN" of an animation named "<prefix>_booster<N>". The
     * layouts set x, y and scale, and updateBones moves the skeleton and each widget.
     */
    public class OfferPanel {
        public float x;
        public float y;
        public ObjectArrayList widgets;
        public SpineAnimationPlayer anim;
        public ObjectArrayList boneList;
        public float scale = 1.0f;
        public ObjectArrayList labels;
        public Bitmap bitmap;

        public OfferPanel(Bitmap image, ObjectArrayList flatLabels) {
            this.labels = flatLabels;
            this.bitmap = image;
        }

        public OfferPanel(BoosterWidget widget, ObjectArrayList flatLabels) {
            this(widget, flatLabels, "saveMe");
        }

        public OfferPanel(BoosterWidget widget, ObjectArrayList flatLabels, String prefix) {
            this.labels = flatLabels;
            ObjectArrayList newList = new ObjectArrayList();
            newList.add(widget);
            init(newList, prefix);
            updateBones();
            updateBones();
        }

        public OfferPanel(ObjectArrayList list, ObjectArrayList flatLabels) {
            this(list, flatLabels, "saveMe");
        }

        public OfferPanel(ObjectArrayList list, ObjectArrayList flatLabels, String prefix) {
            this.labels = flatLabels;
            init(list, prefix);
        }

        public static ObjectArrayList getLabels(OfferPanel p) {
            return p.labels;
        }

        public static void setScale(OfferPanel p, float s) {
            p.scale = s;
        }

        /**
         * With more than one widget, the passed labels are replaced by "<count> Boosters". Bone
         * numbering starts at 1 because i is incremented before each lookup.
         */
        public final void init(ObjectArrayList list, String prefix) {
            this.widgets = list;
            this.anim = new SpineAnimationPlayer(null, GameAssets.saveMeBoosterBonesSkeleton);
            String animName = prefix + "_booster" + list.size();
            this.anim.setAnimationByNameLooping(animName, true);
            this.boneList = new ObjectArrayList();
            int i = 0;
            while (i < list.size()) {
                Skeleton skeleton = this.anim.skeleton;
                i++;
                Bone bone = skeleton.findBone("booster" + i);
                this.boneList.add(bone);
            }
            if (list.size() > 1) {
                this.labels = new ObjectArrayList();
                this.labels.add(new StringFont(GameSettings.numberFont, "" + list.size()));
                this.labels.add(new StringFont(GameSettings.textFont, " Boosters"));
            }
            updateBones();
            updateBones();
        }

        /**
         * Returns the bitmap width, or the span of all widgets' overlay bounds starting from large
         * opposite sentinels, or 0 when the panel has neither.
         */
        public float getWidth() {
            if (this.bitmap != null) {
                return this.bitmap.getWidth();
            }
            if (this.widgets != null) {
                float left = 2.14748365E9f;
                float right = -2.14748365E9f;
                for (int i = 0; i < this.widgets.size(); i++) {
                    BoosterWidget w = (BoosterWidget) this.widgets.get(i);
                    float widgetLeft = w.hudOverlay.getMinX();
                    float widgetRight = w.hudOverlay.getMaxX();
                    left = GameUtils.minOf(left, widgetLeft);
                    right = GameUtils.maxOf(right, widgetRight);
                }
                return right - left;
            }
            return 0.0f;
        }

        public void draw(PolygonSpriteBatch g) {
            if (this.bitmap != null) {
                // The bitmap scale also follows the panel skeleton root, so the plus sign scales
                // with the popup.
                float drawScale = this.scale * SaveMeScreen.getScreenAnim(SaveMeScreen.this).skeleton.getRootBone().getScaleX();
                Bitmap.drawBitmapCentered(g, this.bitmap, this.x, this.y, drawScale);
            } else if (this.widgets != null) {
                for (int i = 0; i < this.widgets.size(); i++) {
                    BoosterWidget w = (BoosterWidget) this.widgets.get(i);
                    w.drawWithOverlay(g);
                    if (DebugManager.topLevelDebug) {
                        try {
                            Bitmap.drawTextCenteredScaled(g, PlatformService2.getCachedString(w.getAnimator().animationIndex), w.getAnimator().skeleton.getX(), w.getAnimator().skeleton.getY(), Vector32.ZERO, 0.7f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Each widget's scale is the panel scale times its bone scale times the panel skeleton
         * root scale. Only widget-based panels are updated.
         */
        public void updateBones() {
            if (this.bitmap == null && this.widgets != null) {
                this.anim.skeleton.setX(this.x);
                this.anim.skeleton.setY(this.y);
                this.anim.update();
                for (int i = 0; i < this.widgets.size(); i++) {
                    BoosterWidget w = (BoosterWidget) this.widgets.get(i);
                    Bone b = (Bone) this.boneList.get(i);
                    float widgetScale = this.scale * b.getScaleX() * SaveMeScreen.getScreenAnim(SaveMeScreen.this).skeleton.getRootBone().getScaleX();
                    w.placeAt(b.getWorldX(), b.getWorldY(), widgetScale);
                }
            }
        }
    }

    /** Whether a save-me pack offer is ready; cleared at game start and when a pack expires. */
    public static boolean saveMeReady;
}
