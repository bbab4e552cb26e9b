/*
 * Popup over the level-select map that shows a meta item's next build upgrade, its running
 * delivery, or a pending repair, and takes the player's payment. setDeliveryItem must come before
 * onResume, which reads the item to pick the repair or upgrade animation set (held in the static
 * currentEnter/Idle/Exit ids), the cost and the labels that drawOverlay renders each frame. A tap
 * on the price box plays priceClickAnim, and its completion runs onPurchase, which spends hammers
 * on a repair, gems to speed up a running delivery, or pays a build cost. A paid build with a
 * delivery time spawns flying currency icons through flyRewards, and the last onEmitterFinished
 * callback calls startDelivery. Finishing the exit animation clears the pending view, and onLoad
 * then opens the delivered box or shows the repaired item.
 */
package app.levelselect;

import com.taltavik.platform.SpineCompat;
import analytics.Analytics;
import app.collections2.ObjectMap;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MetaItemEntity;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.SparkEmitterListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import debug.DebugFlags;
import app.economy.Currency;
import app.economy.PlayerSettings;
import food.Delivery;
import food.DeliveryManager;
import app.shop2.DurationFormat;
import maintenance.MetaRepairManager;
import app.restaurant.UpgradeCost;
import app.restaurant.UpgradeItemInfo;
import app.screens.CrateEntry;
import app.collections.PlatformService2;
import app.shop.NotificationPermissionPopup;

public class MetaDeliveryScreen extends GameScreen implements SparkEmitterListener {

    /**
     * Animation ids are hashes of animation names; they are passed to setAnimationLooping and
     * compared against a player's animationIndex to tell which state the popup is in.
     */
    public static final int deliveringAnim = PlatformService2.hashString("delivering");
    public static final int deliveryInfoAnim = PlatformService2.hashString("deliveryInfo");
    public static final int exitAnim = PlatformService2.hashString("exit");
    public static int closeClickAnim = PlatformService2.hashString("closeClick");
    public static int metaUpgradeEnterAnim = PlatformService2.hashString("meta_upgrade_enter");
    public static int metaUpgradeExitAnim = PlatformService2.hashString("meta_upgrade_exit");
    public static int metaUpgradeIdleAnim = PlatformService2.hashString("meta_upgrade_idle");
    public static int metaRepairEnterAnim = PlatformService2.hashString("meta_repair_enter");
    public static int metaRepairExitAnim = PlatformService2.hashString("meta_repair_exit");
    public static int metaRepairIdleAnim = PlatformService2.hashString("meta_repair_idle");
    public static int priceClickAnim = PlatformService2.hashString("priceClick");

    /**
     * Set in onResume when the item has an overlay; while true the delivery bar and its time text
     * are not drawn.
     */
    public boolean isRepairMode;
    /**
     * Hammer price of the current repair, parsed in onResume and spent by onPurchase.
     */
    public int repairCost;
    /**
     * Set after a paid repair and read by onLoad once the popup has closed, to refresh the map and
     * show the repaired item; onResume clears it.
     */
    public boolean repairCompleted;

    public Bone barMainBone, textBone, gemCostBone, priceBone, price2Bone, price3Bone, item1Bone, item2Bone, item3Bone, tutorialBone;
    public Bone gemCostHudBone, coinCostHudBone, hammerCostBone, hudBone;
    public Bone barScaleBone, vanBone, deliveryTimeBone;
    public SpineAnimationPlayer mainView;
    public AnimatorImpl buttonLayer;
    public SpineAnimationPlayer deliveryView;
    public MetaItemEntity deliveryItem;
    public UpgradeCost nextCost;
    public boolean isPendingTutorial;

    /**
     * Static, so shared by every instance; onResume picks the repair or upgrade triple, and every
     * state check in this class compares against these rather than the named constants.
     */
    public static int currentEnterAnim, currentIdleAnim, currentExitAnim;
    /**
     * Item level captured in onResume; the upgrade on offer is level deliveryIndex + 1, so at
     * level 2 costs, times and coordinates are read for level 3.
     */
    public int deliveryIndex;

    /**
     * Count of icon emitters started by flyRewards that have not finished; while above zero, taps
     * are ignored, and the last finish starts the delivery.
     */
    public int pendingFlyCount = 0;
    /**
     * Filled by updateActionLabels and drawn on the textBone and gemCostBone.
     */
    public String actionLabel;
    public String actionValue;

    public MetaDeliveryScreen(int id, BaseGameView owner, String name) {
        super(id, owner, name);
        // onUnload builds the Spine players and resolves every bone, so calling it here makes the
        // fields non-null before the first draw.
        onUnload();
    }

    @Override
    public void drawScreen(PolygonSpriteBatch g) {
        GameMap.getInstance().paint2(g);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        SpineAnimationPlayer.draw(g, mainView.skeleton);
        buttonLayer.paint(g, Vector32.ZERO);
        if (!isRepairMode) {
            SpineAnimationPlayer.draw(g, deliveryView.skeleton);
        }
        // Overlay items show only the last level bitmap; level 0 shows the next level alone on
        // item3; otherwise current and next are shown side by side, e.g. deliveryIndex 2 draws
        // levelBitmaps[2] on item1 and levelBitmaps[3] on item2.
        if (this.deliveryItem.hasOverlay()) {
            if (deliveryItem.levelBitmaps[deliveryItem.levelBitmaps.length - 1] != null) {
                Bitmap.drawBoneBitmap(g, deliveryItem.levelBitmaps[deliveryItem.levelBitmaps.length - 1], item3Bone);
            }
        } else if (deliveryIndex == 0) {
            if (deliveryItem.levelBitmaps[deliveryIndex + 1] != null) {
                Bitmap.drawBoneBitmap(g, deliveryItem.levelBitmaps[deliveryIndex + 1], item3Bone);
            }
        } else {
            if (deliveryItem.levelBitmaps[deliveryIndex] != null) {
                Bitmap.drawBoneBitmap(g, deliveryItem.levelBitmaps[deliveryIndex], item1Bone);
            }
            if (deliveryItem.levelBitmaps[deliveryIndex + 1] != null) {
                Bitmap.drawBoneBitmap(g, deliveryItem.levelBitmaps[deliveryIndex + 1], item2Bone);
            }
        }

        // Repair text is hidden once the exit animation starts; a running delivery shows remaining
        // time, progress and the speed-up price; otherwise the build time and cost are shown until
        // exit.
        if (deliveryItem.hasOverlay()) {
            if (mainView.animationIndex != currentExitAnim) {
                GameSettings.whiteFont.drawOnBone(g, "REPAIR", textBone);
                GameSettings.whiteFont.drawOnBone(g, "^ " + repairCost, gemCostBone);
            }
        } else if (DeliveryManager.containsName(deliveryItem.metaItemEntry.name)) {
            if (!isRepairMode) {
                String remString = DeliveryManager.getTimeTextByName(this.deliveryItem.metaItemEntry.name);
                if (remString != null) {
                    GameSettings.whiteFont.drawOnBone(g, remString, deliveryTimeBone);
                }
                // Progress toward level deliveryIndex + 1 is used directly as the bar's x scale;
                // negative values are clamped to 0 so the bar never flips.
                float percentage = DeliveryManager.getProgress(this.deliveryItem.metaItemEntry, deliveryIndex + 1);
                if (percentage < 0)
                    percentage = 0;

                barScaleBone.setScaleX(percentage);
                // Recomputed every frame while the delivery runs so the label and price follow the
                // delivery state.
                updateActionLabels();

                GameSettings.whiteFont.drawOnBone(g, actionLabel, textBone);
                GameSettings.whiteFont.drawOnBone(g, actionValue, gemCostBone);
                // Subtracting half the bitmap size centres the van on its bone.
                Bitmap.drawBitmap(g, GameAssets.vanBitmap, vanBone.getWorldX() - GameAssets.vanBitmap.getWidth() / 2, vanBone.getWorldY() - GameAssets.vanBitmap.getHeight() / 2);
            }

        } else if (mainView.animationIndex != currentExitAnim) {

            if(!isRepairMode) {
                // A negative delivery time draws no time text.
                long buildTime = deliveryItem.metaItemEntry.getDeliveryTime(deliveryIndex + 1);
                if (buildTime >= 0) {
                    String timeString = DurationFormat.formatWithTenths(buildTime);

                    GameSettings.whiteFont.drawOnBoneScaled(g, timeString, this.deliveryTimeBone, this.deliveryTimeBone.getScaleX());
                }
            }

            GameSettings.whiteFont.drawOnBone(g, actionLabel, textBone);
            // drawActionValue draws only the precomputed actionValue; the cost and coordinates
            // passed in are not used.
            drawActionValue(g, nextCost, deliveryItem.getLevelCoordinates(deliveryIndex + 1), gemCostBone);


        }
        // Currency 0 is drawn on the gem HUD bone, 1 on the coin bone and 4 on the hammer bone.
        // While sparks fly or the owner is paused, the lower of the display counter and the
        // balance is shown, e.g. balance 50 and display 40 shows 40.
        int displayGems = (int) Currency.getBalance(0);
        if(SparkEmitter.active || owner.isPaused){
            int pcDisplay = Currency.getPcDisplay();
            if(pcDisplay < Currency.getBalance(0)){
                displayGems = pcDisplay;
            }
        }
        String gemsString = GameUtils.formatCount(displayGems);
        GameSettings.whiteFont.drawOnBone(g, "" + gemsString, gemCostHudBone);
        String coinsString = GameUtils.formatCount((int) Currency.getBalance(1));
        GameSettings.whiteFont.drawOnBone(g, "" + coinsString, coinCostHudBone);
        String hammersString = GameUtils.formatCount((int)Currency.getBalance(4));
        GameSettings.whiteFont.drawOnBone(g, "" + hammersString, hammerCostBone);

        if (DebugFlags.showDebugInfo) {

            Bitmap.drawTextRed(g, "deliveryAnim: " + PlatformService2.getCachedString(deliveryView.animationIndex), GameManager.screenWidth * 0.4f, GameManager.screenHeight * 0.95f);
            Bitmap.drawTextRed(g, "anim: " + PlatformService2.getCachedString(mainView.animationIndex), GameManager.screenWidth * 0.4f, GameManager.screenHeight * 0.92f);
            UpgradeItemInfo item = deliveryItem.metaItemEntry;
            Bitmap.drawTextRed(g, "Restaurant: " + item.restaurantId + ", ID: " + item.name, GameManager.screenWidth * 0.4f, GameManager.screenHeight * 0.89f);
        }
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
    }

    @Override
    public void onPointerDrag(int id, int x, int y) {
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // Input is accepted only in the idle state and not while reward icons are still flying.
        if (this.mainView.animationIndex == currentIdleAnim) {
            if (pendingFlyCount > 0) {
                return;
            }
            String buttonName = buttonLayer.getBoxNameAt(x, y);

            if (buttonName.equals("price1Box")) {
                // The price box does nothing when the running delivery is within 1000 of
                // finishing; otherwise the purchase runs after priceClickAnim completes, in
                // onAnimationComplete.
                if (!isNearlyDone()) {
                    if (mainView.animationIndex == metaUpgradeIdleAnim || mainView.animationIndex == metaRepairIdleAnim) {
                        mainView.setAnimationLooping(priceClickAnim, false);
                    }
                }

            } else if (buttonName.equals("closeBox")) {
                mainView.setAnimationLooping(closeClickAnim, false);
            } else if (buttonName.equals("gem_box")) {
                // The gem box opens the promo screen and returns without touching the panel.
                GameSettings.showFirstPromoScreen();
                owner.setAdListener(null);
                return;
            } else if (buttonName.equals("coin_box") && GameSettings.shouldShowInsufficientCoinPacks()) {
                GameSettings.showFirstPromoScreen();
                owner.setPendingView(owner.getStackTop());
            }

        }
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onKeyEvent(int keyCode, String characters) {
    }

    @Override
    public void updateScreen() {

        // A delivery that finishes while the panel is idle closes it and flags isPendingTutorial,
        // so onLoad later opens the delivered box.
        if (mainView.animationIndex == currentIdleAnim && DeliveryManager.isFinishedByName(deliveryItem.metaItemEntry.name)) {
            isPendingTutorial = true;
            playExitAnimations();
            return;
        }

        // Clearing the "text" attachment hides that slot while a delivery runs.
        if (DeliveryManager.containsName(deliveryItem.metaItemEntry.name)) {
            mainView.skeleton.setAttachment("text", null);
        } else {
            mainView.skeleton.setAttachment("text", "text");
        }

        mainView.update();
        buttonLayer.update();
        // The delivery skeleton is moved to barMain after mainView updates, so it follows the
        // bone's current pose.
        deliveryView.skeleton.setX(barMainBone.getWorldX());
        deliveryView.skeleton.setY(barMainBone.getWorldY());
        deliveryView.update();

        // The HUD bone is placed at 20% of the screen width for meta users and 10% otherwise, plus
        // offsetX; its y is kept.
        if (GameSettings.isMetaUser) {
            SpineCompat.setWorldPosition(hudBone, .2f * GameManager.screenWidth + GameManager.offsetX, hudBone.getWorldY());
        } else {
            SpineCompat.setWorldPosition(hudBone, .1f * GameManager.screenWidth + GameManager.offsetX, hudBone.getWorldY());
        }

    }

    @Override
    public void onCommand(int id, int subId, String[] param) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Flags are reset on every show because the same instance is reused.
        repairCompleted = false;
        isRepairMode = false;
        isPendingTutorial = false;

        currentEnterAnim = metaUpgradeEnterAnim;
        currentIdleAnim = metaUpgradeIdleAnim;
        currentExitAnim = metaUpgradeExitAnim;

        deliveryIndex = deliveryItem.currentLevel;

        // In repair mode the cost is read at the current level, not the next one.
        if (deliveryItem.hasOverlay()) {
            currentEnterAnim = metaRepairEnterAnim;
            currentIdleAnim = metaRepairIdleAnim;
            currentExitAnim = metaRepairExitAnim;
            isRepairMode = true;
            // The repair's hammerCost entry is a String; Integer.parseInt throws
            // NumberFormatException if it is not numeric.
            repairCost = Integer.parseInt((String) MetaRepairManager.getCurrentRepair().get("hammerCost"));
            nextCost = deliveryItem.metaItemEntry.getCost(deliveryIndex);
        } else {
            nextCost = deliveryItem.metaItemEntry.getCost(deliveryIndex + 1);
        }

        updateAddLabel();
        mainView.setAnimationLooping(currentEnterAnim, false);

        // A finished delivery keeps the delivering loop too, until updateScreen closes the popup.
        if (DeliveryManager.containsName(deliveryItem.metaItemEntry.name)
                || DeliveryManager.isFinishedByName(deliveryItem.metaItemEntry.name)) {
            deliveryView.setAnimationLooping(deliveringAnim, true);
        } else {
            deliveryView.setAnimationLooping(deliveryInfoAnim, true);
        }

        updateActionLabels();
    }

    /**
     * True only while a delivery runs and its remaining time is at most 1000.
     */
    private boolean isNearlyDone() {
        return DeliveryManager.containsName(deliveryItem.metaItemEntry.name)
                && DeliveryManager.getRemainingTimeByName(deliveryItem.metaItemEntry.name) <= 1000;
    }

    @Override
    public void onLoad() {
        // LevelSelectScreen.getInstance() is called before the static buildUpgradeManager is read.
        if (isPendingTutorial) {
            // After a finished delivery closed the popup, the matching Delivery is handed to
            // buildUpgradeManager, which becomes the pending view; if none is found, nothing
            // opens.
            Delivery d = DeliveryManager.findByName(deliveryItem.metaItemEntry.name);
            if (d != null) {
                LevelSelectScreen.getInstance();
                LevelSelectScreen.buildUpgradeManager.setBoxInfo(d);
                owner.setPendingView(LevelSelectScreen.buildUpgradeManager);
            }
        }

        // After a paid repair: rebuild map items and level nodes, log the event, then show the
        // icon panel for this item.
        if(repairCompleted){
            GameMap.getInstance().updateBuildItems();
            LevelSelectScreen.getInstance().refreshLevelNodes();
            trackRepairDone();
            LevelSelectScreen.iconPanel.imageSet = deliveryItem;
            LevelSelectScreen.getInstance().showPopup(LevelSelectScreen.iconPanel);
        }
    }

    @Override
    public void onUnload() {
        // Rebuilds both Spine players and re-resolves all bones; the main skeleton is centred on
        // screen.
        mainView = new SpineAnimationPlayer(this, GameAssets.metaUpgradePanelSkeleton);

        barMainBone = mainView.skeleton.findBone("barMain");
        textBone = mainView.skeleton.findBone("text");
        gemCostBone = mainView.skeleton.findBone("gemCost");
        priceBone = mainView.skeleton.findBone("price");
        price2Bone = mainView.skeleton.findBone("price2");
        price3Bone = mainView.skeleton.findBone("price3");
        item1Bone = mainView.skeleton.findBone("item1");
        item2Bone = mainView.skeleton.findBone("item2");
        item3Bone = mainView.skeleton.findBone("item3");
        tutorialBone = mainView.skeleton.findBone("tutorial");
        gemCostHudBone = mainView.skeleton.findBone("gemCostHUD");
        coinCostHudBone = mainView.skeleton.findBone("coinCostHUD");
        hammerCostBone = mainView.skeleton.findBone("hammerCostHUD");

        hudBone = mainView.skeleton.findBone("HUD");

        mainView.skeleton.setX(GameManager.screenWidth / 2);
        mainView.skeleton.setY(GameManager.screenHeight / 2);

        // Tap hit boxes such as price1Box and closeBox are read from the main skeleton.
        buttonLayer = new AnimatorImpl(mainView.skeleton);

        deliveryView = new SpineAnimationPlayer(this, GameAssets.upgradePanelDeliverySkeleton);
        // The delivery skeleton starts at barMain with the info animation and is updated before
        // its bones are looked up.
        deliveryView.setAnimationLooping(deliveryInfoAnim, false);
        deliveryView.skeleton.setX(barMainBone.getWorldX());
        deliveryView.skeleton.setY(barMainBone.getWorldY());
        deliveryView.update();
        deliveryView.update();

        // These bones belong to the delivery skeleton, not mainView.
        barScaleBone = deliveryView.skeleton.findBone("barScale");
        vanBone = deliveryView.skeleton.findBone("van");
        deliveryTimeBone = deliveryView.skeleton.findBone("deliveryTime");
    }

    public Bone getCoinCostHud() {
        return coinCostHudBone;
    }

    public Bone getGemCostHud() {
        return gemCostHudBone;
    }

    public Bone getGemCost() {
        return gemCostBone;
    }

    public Bone getHammerCost() {
        return hammerCostBone;
    }

    @Override
    public void onBack() {

        // Back is ignored during enter, exit or click animations.
        if (mainView.animationIndex == currentIdleAnim) {
            playExitAnimations();
        }

    }

    @Override
    public void onAnimationComplete(int animIndex) {
        // Enter finishing starts the idle loop; if a level3 meta tutorial step is pending, the
        // tutorial bone is focused for it.
        if (animIndex == currentEnterAnim) {
            mainView.setAnimationLooping(currentIdleAnim, true);
            if(LevelSelectScreen.pendingTutorial != null && LevelSelectScreen.pendingTutorial.equals("level3MetaTutorial_1")){

                LevelSelectScreen.getInstance().focusMetaTut2(tutorialBone);

            } else if(LevelSelectScreen.pendingTutorial != null && LevelSelectScreen.pendingTutorial.equals("level3MetaTutorial_2")){

                LevelSelectScreen.getInstance().focusMetaTut2Alt(tutorialBone);

            } else if(LevelSelectScreen.pendingTutorial != null && LevelSelectScreen.pendingTutorial.equals("level3MetaTutorial_3")){

                LevelSelectScreen.getInstance().focusMetaTut3(tutorialBone);

            }

        } else if (animIndex == currentExitAnim) {
            // A null pending view closes this popup, which leads to onLoad.
            owner.setPendingView(null);
        } else if(animIndex == priceClickAnim){
            // The idle loop resumes after a purchase unless the item has an overlay or the
            // purchase started the exit animation.
            onPurchase();
            if(!deliveryItem.hasOverlay() && mainView.animationIndex != currentExitAnim){
                mainView.setAnimationLooping(currentIdleAnim, true);
            }
        } else if(animIndex == closeClickAnim){
            playExitAnimations();
        }

    }

    /**
     * Builds a CrateEntry for the next level's price: coordinates 0, 1 and 2 give the regular,
     * premium and hammer amounts, exposed as getIndex, getCount and getCost.
     */
    public final CrateEntry createUpgradeAction(final MetaItemEntity item) {
        UpgradeCost cost = item.metaItemEntry.getCost(item.currentLevel + 1);
        float[] levelCoordinates = item.getLevelCoordinates(item.currentLevel + 1);

        final int regularAmount = cost.regularAmount(levelCoordinates[0]);
        final int premiumAmount = cost.premiumAmount(levelCoordinates[1]);
        final int hammerAmount = cost.getHammerAmount(levelCoordinates[2]);

        CrateEntry crateEntry = new CrateEntry() {
            @Override
            public int getIndex() {
                return regularAmount;
            }

            @Override
            public int getCount() {
                return premiumAmount;
            }

            @Override
            public int getCost() {
                return hammerAmount;
            }

            @Override
            public String getLabel() {
                return "Meta_" + item.name;
            }

            // If a delivery is already running it is finished and the popup exits; otherwise the
            // reward icons fly, and their arrival starts the delivery.
            @Override
            public void reset() {
                if (DeliveryManager.containsName(item.metaItemEntry.name)) {
                    DeliveryManager.finishDeliveryByName(item.metaItemEntry.name);
                    exitViewFor(MetaDeliveryScreen.this);
                } else {
                    flyRewardsFor(MetaDeliveryScreen.this);
                }
            }

            @Override
            public String getKey() {
                return "upgrade";
            }
        };

        return crateEntry;
    }

    public static void exitViewFor(MetaDeliveryScreen s) {
        s.playExitAnimations();
    }

    public static void flyRewardsFor(MetaDeliveryScreen s) {
        s.flyRewards();
    }

    /**
     * Analytics failures are printed and swallowed, so the repair flow in onLoad goes on.
     */
    public void trackRepairDone() {
        try {
            ObjectMap values = new ObjectMap();
            values.put("level", LevelInfo.buildLevelId());
            values.put("metaName", this.deliveryItem.metaItemName);
            values.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());

            Analytics.logEvent("Maintenance_Repair_Done", values, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onPurchase() {
        // Three paths: an overlay means a hammer repair, a running delivery means a gem speed-up,
        // otherwise the next level's build cost.
        if (this.deliveryItem.hasOverlay()) {
            int hammerCost = this.repairCost;
            // Hammers are spent only when the balance covers repairCost; otherwise the
            // not-enough-hammers view opens and the panel returns to idle.
            if (Currency.getBalance(4) >= hammerCost) {
                owner.onViewChanged(4, hammerCost);
                Currency.spend(hammerCost, 4);
                Currency.reportCurrencySink("currencyHammer", hammerCost, "MetaRepair", LevelInfo.buildLevelId());

                long repairTarget = MetaRepairManager.getRewardTargetTime();
                long repairTime = MetaRepairManager.getRepairTargetTime();
                // The reward target keeps its lead over the repair target from now on: reward
                // 10000, repair 4000, now 5000 gives 11000.
                if(repairTarget > repairTime){
                    MetaRepairManager.setRewardTargetTime(repairTarget - repairTime + PlatformService2.getTimeMillis());
                }

                MetaRepairManager.generateRepairInfo();

                playExitAnimations();

                // Read by onLoad after the exit animation closes the popup.
                repairCompleted = true;
            } else {
                owner.setPendingView(LevelSelectScreen.notEnoughHammersView);
                mainView.setAnimationLooping(currentIdleAnim, true);
            }
        } else if (DeliveryManager.containsName(deliveryItem.metaItemEntry.name)) {
            // Speed delivery

            int price = this.deliveryItem.getNextLevelReward();

            // An unaffordable speed-up does nothing and the panel goes back to idle.
            if (Currency.getBalance(0) >= price) {
                Currency.spend(price, 0);
                owner.onViewChanged(0, price);
                Currency.reportCurrencySink("currencyPremium", price, "MetaSpeedUpDelivery", LevelInfo.buildLevelId());

                // Speed up delivery
                DeliveryManager.deliverByName(deliveryItem.metaItemEntry.name);
            }

        } else {
            int nextLvl = deliveryIndex + 1;
            UpgradeCost cost = deliveryItem.metaItemEntry.getCost(nextLvl);
            float[] levelCoordinates = deliveryItem.getLevelCoordinates(nextLvl);
            // Only codes 3, 4 and 2 are handled; any other code leaves the panel idle.
            int check = cost.checkAffordability(levelCoordinates);

            if (check == 3) {
                cost.payCost(levelCoordinates, screenName);
                // A zero delivery time raises the level at once and closes; otherwise icons fly
                // and startDelivery runs when the last one lands.
                if (deliveryItem.metaItemEntry.getDeliveryTime(nextLvl) == 0) { // Instant Delivery
                    deliveryItem.incrementLevel();

                    deliveryItem.triggerEvolveEvent();
                    playExitAnimations();
                } else {
                    flyRewards();
                }
                LevelSelectScreen.getInstance().checkForceBuild();

                // A successful build completes meta tutorial step 1 or 2, whichever is pending.
                if(LevelSelectScreen.pendingTutorial != null && LevelSelectScreen.pendingTutorial.equals("level3MetaTutorial_1")){

                    LevelSelectScreen.onTutorialFinished("level3MetaTutorial_1");

                } else if(LevelSelectScreen.pendingTutorial != null && LevelSelectScreen.pendingTutorial.equals("level3MetaTutorial_2")){

                    LevelSelectScreen.onTutorialFinished("level3MetaTutorial_2");

                }

            } else if (check == 4) {

                // During tutorial step 3 this code advances to the play tutorial instead of
                // showing the hammer shortage.
                if(LevelSelectScreen.pendingTutorial != null && LevelSelectScreen.pendingTutorial.equals("level3MetaTutorial_3")){

                    LevelSelectScreen.onTutorialFinished("level3MetaTutorial_3");
                    LevelSelectScreen.pendingTutorial = "level2PlayTutorial";
                    LevelSelectScreen.openLevelSelectPopup("clickPlay");

                } else {

                    owner.setPendingView(LevelSelectScreen.notEnoughHammersView);
                }

            } else if (check == 2) {
                // Code 2 switches to a crate screen carrying this upgrade; its reset either
                // finishes the delivery or flies rewards.
                LevelSelectScreen.switchToScreen(createUpgradeAction(deliveryItem));
                mainView.setAnimationLooping(currentIdleAnim, true);
            }

            if(LevelSelectScreen.pendingTutorial != null && LevelSelectScreen.pendingTutorial.equals("level3MetaTutorial_3")){

                LevelSelectScreen.onTutorialFinished("level3MetaTutorial_3");

            }
        }
    }

    public final void drawActionValue(PolygonSpriteBatch g, UpgradeCost cost, float[] levelCoordinates, Bone bone) {
        GameSettings.whiteFont.drawOnBone(g, actionValue, bone);
    }

    /**
     * A running or finished delivery shows the speed-up price, or 0 if reading it throws;
     * otherwise the localized cost for level deliveryIndex + 1.
     */
    public final void updateActionLabels() {
        if (DeliveryManager.containsName(deliveryItem.metaItemEntry.name) || DeliveryManager.isFinishedByName(deliveryItem.metaItemEntry.name)) {
            actionLabel = "FINISH NOW";
            int speedUpPrice = 0;
            try {
                speedUpPrice = deliveryItem.getNextLevelReward();
            } catch (Exception e) {
                e.printStackTrace();
            }
            actionValue = "|" + speedUpPrice;
        } else {
            actionLabel = "Build";
            actionValue = nextCost.toLocalizedString(deliveryItem.getLevelCoordinates(deliveryIndex + 1));
        }
    }

    public void setDeliveryItem(MetaItemEntity deliveryItem) {
        this.deliveryItem = deliveryItem;
    }

    /**
     * Coins (10 icons) fly only when regularCost is above -1, gems (2) only when premiumCost is
     * above -1, and hammers (1) always; e.g. with both at -1 the counter ends at 1.
     */
    public final void flyRewards() {
        if (nextCost.regularCost > -1) {
            LevelSelectScreen.getInstance().spawnIcons("coin", coinCostHudBone.getWorldX(), coinCostHudBone.getWorldY(), 10, this);
            pendingFlyCount++;
        }

        if (nextCost.premiumCost > -1) {
            LevelSelectScreen.getInstance().spawnIcons("gemsHud", gemCostHudBone.getWorldX(), gemCostHudBone.getWorldY(), 2, this);
            pendingFlyCount++;
        }
        LevelSelectScreen.getInstance().spawnIcons("hammer", hammerCostBone.getWorldX(), hammerCostBone.getWorldY(), 1, this);
        pendingFlyCount++;
    }

    // Starts the delivery once the last flying reward icon has arrived.
    @Override
    public void onEmitterFinished(SparkEmitter sparkEmitter) {
        // With a counter of 3, the first two finishes drop it to 1; the third sees 1 - 1 == 0,
        // starts the delivery, then drops it to 0; it never goes below 0.
        if (pendingFlyCount - 1 == 0) {
            startDelivery();
        }
        if (pendingFlyCount > 0) {
            pendingFlyCount--;
        }
    }

    /**
     * Only the main exit animation's completion closes the popup; the delivery player exits
     * alongside it.
     */
    private void playExitAnimations() {
        mainView.setAnimationLooping(currentExitAnim, false);
        deliveryView.setAnimationLooping(exitAnim, false);
    }

    private void startDelivery() {
        UpgradeItemInfo item = deliveryItem.metaItemEntry;
        String name = item.name;
        // The delivery targets the level after deliveryIndex.
        int deliveryLvl = deliveryIndex + 1;

        long time = item.getDeliveryTime(deliveryLvl);

        String desc = "MetaItem-Rest" + deliveryItem.metaItemEntry.restaurantId;
        DeliveryManager.addDelivery(name, deliveryLvl, time, desc, 4000, "metaDelivery");

        SoundManager.setSoundLooping(241, false);

        float[] levelCoordinates = deliveryItem.getLevelCoordinates(deliveryLvl);

        // Each paid currency is passed to the owner by id (1 coins, 0 gems, 4 hammers) with the
        // same amounts the cost was built from, following the same rules as flyRewards.
        if (nextCost.regularCost > -1) {
            owner.onViewChanged(1, nextCost.regularAmount(levelCoordinates[0]));
        }

        if (nextCost.premiumCost > -1) {
            owner.onViewChanged(0, nextCost.premiumAmount(levelCoordinates[1]));
        }

        owner.onViewChanged(4, nextCost.getHammerAmount(levelCoordinates[2]));

        // The bar starts empty and the delivering loop begins at once.
        barScaleBone.setScaleX(0);

        deliveryView.setAnimationLooping(deliveringAnim, true);
        deliveryView.update();
        deliveryView.update();

        // The level itself is raised when the delivered box is opened (BoxDeliveryScreen.unlockBox).
        deliveryItem.sendUpgradeAnalytics(deliveryLvl);

        // The owner gets pending id 0 when a reward reminder should be offered for the current
        // level and delivery time.
        if (NotificationPermissionPopup.shouldShowRewardReminder(LevelManager.getCurrentLevel().getLevelNumber(), time)) {
            owner.onPendingId(0);
        }


    }

    private void updateAddLabel() {
        // A null attachment hides the "add" slot, so it shows only when insufficient coin packs
        // should be offered.
        String text = GameSettings.shouldShowInsufficientCoinPacks() ? "add" : null;
        mainView.skeleton.setAttachment("add", text);
    }
}
