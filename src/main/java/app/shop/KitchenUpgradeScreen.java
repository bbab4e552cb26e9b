/*
 * Shows a kitchen upgrade popup for the item held in the static currentItem. The popup's Spine
 * skeleton supplies layout bones, a second skeleton draws the food container at the food bone, and
 * a third draws the delivery bar at the barMain bone. onResume builds the container and picks the
 * enter, idle and exit animations from how the next level differs, updateScreen repositions the
 * three skeletons each frame, and drawOverlay renders values, costs and delivery progress on
 * bones. Taps play short click animations, and onAnimationComplete then buys the upgrade, starts
 * or finishes a delivery through DeliveryManager, or plays the exit, whose completion pops the
 * view. The flags upgraded, deliveryQueued and deliveryActive carry the outcome to onLoad, which
 * refreshes the item to match.
 */
package app.shop;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.screens.CrateEntry;
import app.screens.UpgradeShopScreen;
import app.shop2.DurationFormat;
import app.economy.Currency;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AttachmentInfo;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.ContainerInfo;
import food.DeliveryManager;
import food.TutorialManager;
import com.taltavik.platform.SpineCompat;

public class KitchenUpgradeScreen extends GameScreen {
    public static final int idleStateId = PlatformService2.hashString("idle");
    /**
     * State ids for barAnimation: deliveryInfo is set when the item has no delivery yet, and
     * delivering while one is registered or finished.
     */
    public static final int deliveringStateId = PlatformService2.hashString("delivering");
    public static final int deliveryInfoStateId = PlatformService2.hashString("deliveryInfo");
    public SpineAnimationPlayer mainAnimation;
    /**
     * Wraps the popup skeleton for drawing and for the attachment hit test in onPointerUp.
     */
    public AnimatorImpl mainRenderer;
    /**
     * Animation ids chosen by setupUpgradeAnimations from a name prefix; they are static, so every
     * instance shares them and each setup rewrites them.
     */
    public static int enterAnimId;

    /**
     * Static accessor used by the anonymous CrateEntry built in buildUpgradeItem.
     */
    public static int getIdleAnimId() {
        return idleAnimId;
    }

    public static int idleAnimId;
    public static final int exitStateId = PlatformService2.hashString("exit");
    public static int exitAnimId;
    /**
     * Ids of the one-shot click animations; the work happens in onAnimationComplete when they
     * finish, not at the tap itself.
     */
    public static int priceClickId;
    public static int closeClickId;
    /**
     * Layout anchors in the popup skeleton; text and the container skeleton are placed at their
     * world positions.
     */
    public Bone foodBone;
    public Bone priceBeforeBone;
    public Bone priceAfterBone;
    public Bone amountBeforeBone;
    public Bone amountAfterBone;
    public Bone timeBeforeBone;
    public Bone timeAfterBone;
    public Bone priceBone;
    public final Bone textBone;
    public final Bone gemCostBone;
    public Bone gemCost2Bone;
    public Bone coinCost2Bone;
    public final Bone barMainBone;
    public Bone highlightBone;
    public SpineAnimationPlayer containerAnimation;
    /**
     * Item shown by the popup; static and read by almost every method, so it must be assigned
     * before onResume, and onPause clears it.
     */
    public static UpgradeItemView currentItem;

    /**
     * Coin and gem prices of the next level, copied from currentItem in onResume; -1 means that
     * currency is not part of the price, and purchaseUpgrade and drawOverlay branch on which of
     * the two are above -1.
     */
    public int regularUpgrade;
    public int premiumUpgrade;
    public final SpineAnimationPlayer barAnimation;
    /**
     * Set when the upgrade took effect at once (delivery time 0) or a hidden purchase was made;
     * onLoad then applies the upgrade to the item.
     */
    public boolean upgraded;
    public Bone barScaleBone;
    public Bone vanBone;
    public Bone deliveryTimeBone;
    /**
     * deliveryQueued is set when startDelivery registers a delivery, and deliveryActive when a
     * delivery is finished from this popup. onLoad leaves the item alone while deliveryActive is
     * true, and otherwise a queued delivery takes precedence over upgraded.
     */
    public boolean deliveryQueued;
    public boolean deliveryActive;
    /**
     * While true, the delivery bar, its timer and the finish-now labels are not drawn, and a price
     * click exits after purchasing whatever the outcome.
     */
    public boolean hidden;

    public int frameCounter; //to hide container on entry

    /**
     * Resolves every layout bone once by name, then creates the delivery bar skeleton anchored at
     * the barMain bone's world position. The bar starts in deliveryInfo without looping, and the
     * two updates pose it before the first frame.
     */
    public KitchenUpgradeScreen(int id, BaseGameView owner, String name) {
        super(id, owner, name);
        mainAnimation = new SpineAnimationPlayer(this, GameAssets.upgradePopupSkeleton);
        mainRenderer = new AnimatorImpl(mainAnimation.skeleton);
        foodBone = mainAnimation.skeleton.findBone("food");
        priceBeforeBone = mainAnimation.skeleton.findBone("priceBefore");

        priceAfterBone = mainAnimation.skeleton.findBone("priceAfter");
        amountBeforeBone = mainAnimation.skeleton.findBone("amountBefore");
        amountAfterBone = mainAnimation.skeleton.findBone("amountAfter");
        timeBeforeBone = mainAnimation.skeleton.findBone("timeBefore");
        timeAfterBone = mainAnimation.skeleton.findBone("timeAfter");
        priceBone = mainAnimation.skeleton.findBone("price");
        textBone = mainAnimation.skeleton.findBone("text");
        gemCostBone = mainAnimation.skeleton.findBone("gemCost");
        highlightBone = mainAnimation.skeleton.findBone("highlight");
        barMainBone = mainAnimation.skeleton.findBone("barMain");
        gemCost2Bone = mainAnimation.skeleton.findBone("gemCost2");
        coinCost2Bone = mainAnimation.skeleton.findBone("coinCost2");

        // Loads the delivery skeleton asset before the next line uses it.
        GameAssets.loadUpgradeDelivery();
        barAnimation = new SpineAnimationPlayer(this, GameAssets.upgradePanelDeliverySkeleton);
        barAnimation.setAnimationLooping(deliveryInfoStateId, false);
        barAnimation.skeleton.setX(barMainBone.getWorldX());
        barAnimation.skeleton.setY(barMainBone.getWorldY());
        barAnimation.update();
        barAnimation.update();
        barScaleBone = barAnimation.skeleton.findBone("barScale");
        vanBone = barAnimation.skeleton.findBone("van");
        deliveryTimeBone = barAnimation.skeleton.findBone("deliveryTime");
    }

    /**
     * Static helpers through which the anonymous CrateEntry reaches this instance's private state
     * and methods.
     */
    public static SpineAnimationPlayer getBarAnimationOf(KitchenUpgradeScreen screen) {
        return screen.barAnimation;
    }

    public static SpineAnimationPlayer getMainAnimationOf(KitchenUpgradeScreen screen) {
        return screen.mainAnimation;
    }

    public static void playExitOf(KitchenUpgradeScreen screen) {
        screen.playExit();
    }

    public static void beginDeliveryOf(KitchenUpgradeScreen screen) {
        screen.startDelivery();
    }

    /**
     * Builds the food container skeleton for currentItem. setupUpgradeAnimations runs first so the
     * animation ids and bar state are set before anything is drawn.
     */
    private void setupContainer() {
        setupUpgradeAnimations();
        containerAnimation = new SpineAnimationPlayer(this, currentItem.levelAnim.skeletonHolder);
        //setting skins
        ObjectArrayList skins = SpineCompat.attachmentLevels(currentItem.levelAnim.skeleton);

        // Copies each attachment level into a new AttachmentInfo, so the container skeleton gets
        // the item's skin through its own entries rather than the ones read from the item's
        // skeleton.
        for (int i = 0; i < skins.size(); i++) {
            AttachmentInfo att1 = (AttachmentInfo) skins.get(i);
            AttachmentInfo att2 = new AttachmentInfo();
            att2.attachment = att1.attachment;
            att2.level = att1.level;
            SpineCompat.addAttachmentLevel(containerAnimation.skeleton, att2);
        }
        //skinning done
        containerAnimation.setAnimation(currentItem.levelAnim.animationIndex, -1);
        containerAnimation.skeleton.setX(foodBone.getWorldX());
        containerAnimation.skeleton.setY(foodBone.getWorldY());
        // Root scale 0 keeps the container invisible until updateScreen applies the real scale;
        // together with frameCounter this hides it during entry. The four updates pose it in the
        // chosen animation.
        containerAnimation.skeleton.getRootBone().setScale(0);
        containerAnimation.update();
        containerAnimation.update();
        containerAnimation.update();
        containerAnimation.update();
    }

    /**
     * Picks the name prefix of the popup animations by comparing the current level with the next.
     * With level art, container levels are 1-based and become indices into slots and cookingTimes;
     * altItemData replaces itemData when present.
     */
    private void setupUpgradeAnimations() {
        String animationName;
        if (!currentItem.upgradeData.isMaxLevel(currentItem.level)) {
            if (currentItem.hasLevelArt) {
                int level1 = currentItem.upgradeData.getContainerLevel(currentItem.level) - 1;
                int level2 = currentItem.upgradeData.getContainerLevel(currentItem.level + 1) - 1;
                ContainerInfo data = currentItem.itemData;
                if (currentItem.altItemData != null) {
                    data = currentItem.altItemData;
                }

                int amount1 = data.slots[level1];
                float time1 = data.cookingTimes[level1];
                int amount2 = data.slots[level2];
                float time2 = data.cookingTimes[level2];
                // Example: slots 4 -> 6 with cooking time 10 -> 8 give "slot-time"; slots 4 -> 6
                // with equal times give "slot"; equal slots give "time", even when the times are
                // equal too.
                if (amount1 != amount2 && time1 != time2) {
                    animationName = "slot-time";
                } else if (amount1 != amount2) {
                    animationName = "slot";
                } else {
                    animationName = "time";
                }
            } else {
                int val1 = currentItem.upgradeData.getCoins(currentItem.level);
                int val2 = currentItem.upgradeData.getCoins(currentItem.level + 1);
                // Equal coin values give an empty prefix, so the ids become the hashes of
                // "_enter", "_idle" and "_exit".
                if (val1 != val2) {
                    animationName = "coin";
                } else {
                    animationName = "";
                }
            }
            // The bar shows delivery info only when the item has neither a registered nor a
            // finished delivery; otherwise it shows the delivering state.
            if (!DeliveryManager.containsItem(currentItem.upgradeData) && !DeliveryManager.isFinished(currentItem.upgradeData)) {
                barAnimation.setAnimationLooping(deliveryInfoStateId, true);
            } else {
                barAnimation.setAnimationLooping(deliveringStateId, true);
            }
        } else {
            // At max level the bar animation is not changed here.
            if (currentItem.hasLevelArt) {
                animationName = "max-slot-time";
            } else {
                animationName = "max-coin";
            }
        }
        // Each id is the hash of the prefix plus a suffix, for example "slot-time_enter"; enter
        // plays once and onAnimationComplete then switches to idle.
        enterAnimId = PlatformService2.hashString(animationName + "_enter");
        exitAnimId = PlatformService2.hashString(animationName + "_exit");
        idleAnimId = PlatformService2.hashString(animationName + "_idle");
        priceClickId = PlatformService2.hashString("priceClick");
        closeClickId = PlatformService2.hashString("closeClick");
        mainAnimation.setAnimationLooping(enterAnimId, false);
        mainAnimation.update();
        mainAnimation.update();
    }

    /**
     * Setting the "add" slot to null hides it unless the insufficient-coin packs setting is on;
     * the same setting gates the coin_box tap in onPointerUp.
     */
    private void applyAddSkin() {
        String addSkin = null;
        if (GameSettings.shouldShowInsufficientCoinPacks()) {
            addSkin = "add";
        }
        mainAnimation.skeleton.setAttachment("add", addSkin);
    }

    /**
     * Plays the exit on both skeletons; when exitAnimId completes, onAnimationComplete pops the
     * view.
     */
    private void playExit() {
        mainAnimation.setAnimationLooping(exitAnimId, false);
        barAnimation.setAnimationLooping(exitStateId, false);
    }

    @Override
    public void drawScreen(PolygonSpriteBatch g) {

    }

    /**
     * Draws the popup, then the container and delivery bar once past the first frames, then the
     * before and after values, the price or delivery panel, the currency balances and, in debug,
     * the level data.
     */
    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        SpineAnimationPlayer.draw(g, mainAnimation.skeleton);
        mainRenderer.draw(g, Vector32.ZERO);

        // The container is drawn only after the first few frames
        frameCounter++;
        // Trace: onResume sets frameCounter to 0; the sixth call raises it to 6, and from then on
        // the container is drawn. Clamping at 6 keeps the counter from growing while the condition
        // stays true.
        if (frameCounter > 5) {
            frameCounter = 6;
            SpineAnimationPlayer.draw(g, containerAnimation.skeleton);
        }

        String beforeText;
        String afterText = "";
        // At max level only the current values are shown, next to MAX.
        if (currentItem.upgradeData.isMaxLevel(currentItem.level)) {
            if (currentItem.hasLevelArt) {
                int level1 = currentItem.upgradeData.getContainerLevel(currentItem.level) - 1;
                ContainerInfo data = currentItem.itemData;
                if (currentItem.altItemData != null) {
                    data = currentItem.altItemData;
                }
                int amount1 = data.slots[level1];
                float time1 = data.cookingTimes[level1];

                beforeText = time1 + "s";
                GameSettings.whiteFont.drawVerticallyCenteredOnBone(g, beforeText, timeBeforeBone);
                beforeText = "" + amount1;
                GameSettings.whiteFont.drawVerticallyCenteredOnBone(g, beforeText, amountBeforeBone);

            } else {
                int val1 = currentItem.upgradeData.getCoins(currentItem.level);
                // The coin value is printed only when level has reached or passed levelCount.
                if (currentItem.level >= currentItem.upgradeData.levelCount) {
                    beforeText = "" + val1;
                    GameSettings.whiteFont.drawVerticallyCenteredOnBone(g, beforeText, priceBeforeBone);
                }
            }
            String maxText = "MAX";
            GameSettings.whiteFont.drawOnBone(g, maxText, priceBone);

        } else {
            if (frameCounter > 5 && !hidden) {
                SpineAnimationPlayer.draw(g, barAnimation.skeleton);
            }
            if (currentItem.hasLevelArt) {
                int level1 = currentItem.upgradeData.getContainerLevel(currentItem.level) - 1;
                int level2 = currentItem.upgradeData.getContainerLevel(currentItem.level + 1) - 1;
                ContainerInfo data = currentItem.itemData;
                if (currentItem.altItemData != null) {
                    data = currentItem.altItemData;
                }
                int amount1 = data.slots[level1];
                float time1 = data.cookingTimes[level1];
                int amount2 = data.slots[level2];
                float time2 = data.cookingTimes[level2];
                // Only changed values are drawn: the old one in white and the new one in the
                // highlight font with a fixed RGBA colour. Times print as the float plus "s", so
                // 8.0f becomes "8.0s".
                if (time1 != time2) {
                    beforeText = time1 + "s";
                    GameSettings.whiteFont.drawVerticallyCenteredOnBone(g, beforeText, timeBeforeBone);
                    afterText = time2 + "s";
                    GameSettings.highlightFont.drawVerticallyCenteredOnBoneColored(g, afterText, timeAfterBone, 98, 251, 21, 255);
                }
                if (amount1 != amount2) {
                    afterText = "" + amount2;
                    GameSettings.highlightFont.drawVerticallyCenteredOnBoneColored(g, afterText, amountAfterBone, 98, 251, 21, 255);
                    beforeText = "" + amount1;
                    GameSettings.whiteFont.drawVerticallyCenteredOnBone(g, beforeText, amountBeforeBone);
                }

            } else {
                int val1 = currentItem.upgradeData.getCoins(currentItem.level);
                int val2 = currentItem.upgradeData.getCoins(currentItem.level + 1);
                if (val1 != val2) {
                    beforeText = "" + val1;
                    GameSettings.whiteFont.drawVerticallyCenteredOnBone(g, beforeText, priceBeforeBone);
                    afterText = "" + val2;
                    GameSettings.highlightFont.drawVerticallyCenteredOnBoneColored(g, afterText, priceAfterBone, 98, 251, 21, 255);
                }
            }

            // Level the pending upgrade leads to; used to look up delivery time and progress.
            int upgradeLevel = currentItem.level + 1;

            // With a delivery registered, the panel shows the remaining time, a progress bar and a
            // finish-now gem cost instead of the upgrade price.
            if (DeliveryManager.containsItem(currentItem.upgradeData)) {
                //if this is inside a deliveryEntry, we need to show time + price required, and the progress
                if (!hidden) {
                    String deliveryTimeText = DeliveryManager.getTimeText(currentItem.upgradeData);
                    if (deliveryTimeText != null) {
                        GameSettings.whiteFont.drawOnBone(g, deliveryTimeText, deliveryTimeBone);
                    }

                    // Progress is clamped below at 0 only; the value goes straight into the bar's
                    // x scale.
                    float scale = DeliveryManager.getProgressOf(currentItem.upgradeData, upgradeLevel);
                    if (scale < 0) {
                        scale = 0;
                    }
                    barScaleBone.setScaleX(scale);
                    int upgradeCost = currentItem.getUpgradeCost();
                    GameSettings.whiteFont.drawOnBone(g, "FINISH NOW", textBone);
                    GameSettings.whiteFont.drawOnBone(g, "|" + upgradeCost, gemCostBone);
                    // Centres the van bitmap on the van bone by subtracting half its width and
                    // height.
                    Bitmap.drawBitmap(g, GameAssets.vanBitmap, vanBone.getWorldX() - GameAssets.vanBitmap.getWidth() / 2, vanBone.getWorldY() - GameAssets.vanBitmap.getHeight() / 2);
                }
            } else {
                // Cost and time labels are skipped while the exit animation plays.
                if (mainAnimation.animationIndex != exitAnimId) {
                    if (!hidden) {
                        long deliveryTime2 = (currentItem.upgradeData.getDeliveryTime(upgradeLevel));
                        // A negative delivery time shows no text; the text is scaled by the bone's
                        // current x scale so it follows the bone's animation.
                        if (deliveryTime2 >= 0) {
                            String timeText = DurationFormat.formatWithTenths(deliveryTime2);
                            GameSettings.whiteFont.drawOnBoneScaled(g, timeText, deliveryTimeBone, deliveryTimeBone.getScaleX());
                        }
                    }

                    // "~" goes before the coin price and "|" before the gem price; with both set
                    // they share the gemCost bone in one string.
                    if (regularUpgrade > -1 && premiumUpgrade > -1) {
                        GameSettings.whiteFont.drawOnBone(g, "Upgrade", textBone);
                        GameSettings.whiteFont.drawOnBone(g, "~" + regularUpgrade + " |" + premiumUpgrade, gemCostBone);
                    } else {
                        if (regularUpgrade > -1) {
                            GameSettings.whiteFont.drawOnBone(g, "Upgrade", textBone);
                            GameSettings.whiteFont.drawOnBone(g, "~" + regularUpgrade, gemCostBone);
                        }
                        if (premiumUpgrade > -1) {
                            GameSettings.whiteFont.drawOnBone(g, "Upgrade", textBone);
                            GameSettings.whiteFont.drawOnBone(g, "|" + premiumUpgrade, gemCostBone);
                        }
                    }
                }
            }
        }

        // Currency 0 is the premium balance and 1 the regular one, matching the sinks reported in
        // purchaseUpgrade. While SparkEmitter is active or in a debug build, the lower of the
        // display value and the balance is shown: a balance of 120 with a display of 100 shows
        // 100.
        int gemAmount = (int) Currency.getBalance(0);
        if (SparkEmitter.active || GameSettings.isDebugBuild) {
            int amountP = Currency.getPcDisplay();
            if (amountP < Currency.getBalance(0)) {
                gemAmount = amountP;
            }
        }
        String gemText = GameUtils.formatCount(gemAmount);
        GameSettings.whiteFont.drawOnBone(g, "" + gemText, gemCost2Bone);
        String coinAmount = GameUtils.formatCount((int) Currency.getBalance(1));
        GameSettings.whiteFont.drawOnBone(g, "" + coinAmount, coinCost2Bone);

        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextRed(g, "item anim: " + PlatformService2.getCachedString(currentItem.levelAnim.animationIndex),
                    GameManager.screenWidth * 0.4f,
                    GameManager.screenHeight * 0.89f
            );
            {
                String nextContainerLevel = "NA";
                String currentContainerLevel = "NA";
                String currentUpgradeLevel = "" + currentItem.level;
                String nextUpgradeLevel = "" + (currentItem.level + 1);
                int maxContainerLevel = currentItem.upgradeData.levelCount;

                // The next upgrade level prints NA when it would exceed levelCount.
                if ((currentItem.level + 1) > maxContainerLevel) {
                    nextUpgradeLevel = "NA";
                }
                Bitmap.drawTextRed(g, "upgradeJson: " + (currentUpgradeLevel + " ->  " + nextUpgradeLevel),
                        GameManager.screenWidth * 0.4f,
                        GameManager.screenHeight * 0.91f

                );

                int containerIndex = currentItem.upgradeData.getContainerLevel(currentItem.level);
                currentContainerLevel = "" + containerIndex;
                // If looking up the next container level throws, the exception is swallowed and
                // the text stays "NA".
                try {
                    nextContainerLevel = "" + currentItem.upgradeData.getContainerLevel(currentItem.level + 1);
                } catch (Exception e) {

                }


                // The container line is drawn only when the current container level is not -1.
                if (containerIndex != -1) {
                    Bitmap.drawTextRed(g, "containerJson: " + (currentContainerLevel + " -> " + nextContainerLevel),
                            GameManager.screenWidth * 0.4f,
                            GameManager.screenHeight * 0.93f

                    );
                }

            }
        }
    }

    @Override
    public void onPointerDown(int id, int dx, int dy) {

    }

    @Override
    public void onPointerDrag(int id, int dx, int dy) {

    }

    /**
     * Taps act only while the idle animation plays, so they cannot cut into entry, click or exit
     * animations. The hit-tested attachment name picks the action.
     */
    @Override
    public void onPointerUp(int id, int dx, int dy) {
        if (mainAnimation.animationIndex == idleAnimId) {
            String name = mainRenderer.hitTestAt(dx, dy);
            if (name.equals("gem_box")) {
                GameSettings.showFirstPromoScreen();
                // The gem box opens the promo and queues the default view; the coin box does the
                // same but queues the stack top, and only when the insufficient-coin packs setting
                // is on.
                owner.setPendingView(owner.getDefaultView());
                return;
            }

            if (name.equals("coin_box") && GameSettings.shouldShowInsufficientCoinPacks()) {
                GameSettings.showFirstPromoScreen();
                owner.setPendingView(owner.getStackTop());
                return;
            }
            if (name.equals("priceBox")) {
                // The price click animation plays only when isFinishNowAffordable is false; when
                // it completes, onAnimationComplete buys the upgrade or finishes the delivery.
                if (!isFinishNowAffordable()) {
                    mainAnimation.setAnimationLooping(priceClickId, false);
                }
            } else if (name.equals("closeBox")) {
                mainAnimation.setAnimationLooping(closeClickId, false);

            }
        }
    }

    /**
     * Each frame: closes the popup once the item's delivery finishes while idle, then recentres
     * the popup and moves the container and bar skeletons onto their anchor bones.
     */
    @Override
    public void updateScreen() {
        if (mainAnimation.animationIndex == idleAnimId) {
            if (DeliveryManager.isFinished(currentItem.upgradeData)) {
                // Setting deliveryActive here makes onLoad leave the item untouched.
                deliveryActive = true;
                deliveryQueued = false;
                playExit();
            }
        }
        mainAnimation.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        mainAnimation.update();
        mainRenderer.update();

        containerAnimation.skeleton.setX(foodBone.getWorldX());
        containerAnimation.skeleton.setY(foodBone.getWorldY() + currentItem.upgradeData.yOffset);
        // Replaces the zero scale from setupContainer: screenScale 2 and timeScale 1 give 2 * 0.25
        // * 1 = 0.5.
        containerAnimation.skeleton.getRootBone().setScale(currentItem.upgradeData.screenScale * 0.25f * UpgradeItemView.timeScale);
        containerAnimation.update();

        barAnimation.skeleton.setX(barMainBone.getWorldX());
        barAnimation.skeleton.setY(barMainBone.getWorldY());
        // The bar follows the barMain bone's world scale, so it grows and shrinks with the popup.
        barAnimation.skeleton.getRootBone().setScale(barMainBone.getWorldScaleX());
        barAnimation.update();
    }

    @Override
    public void onKeyEvent(int type, String keyCode) {

    }

    @Override
    public void onCommand(int type, int key, String[] args) {

    }

    /**
     * True only when a delivery is registered for the item and its remaining time is at most 1500,
     * in the units DeliveryManager.getRemainingTime returns.
     */
    public final boolean isFinishNowAffordable() {
        if (DeliveryManager.containsItem(currentItem.upgradeData)) {
            return DeliveryManager.getRemainingTime(currentItem.upgradeData) <= 1500;
        } else return false;

    }

    /**
     * Buys the next level with the prices loaded in onResume. A delivery time of 0 sets upgraded
     * at once; any other time starts a delivery. Nothing happens at or past levelCount.
     */
    public final void purchaseUpgrade() {
        if (currentItem.level >= currentItem.upgradeData.levelCount) return;

        // Both currencies: the gems must cover the gem price. If the coins also suffice, both are
        // spent, each with an analytics sink tagged with the last unlocked level plus "-1".
        if (regularUpgrade > -1 && premiumUpgrade > -1) {
            //Check condition for purchase
            boolean coins = Currency.getBalance(1) >= regularUpgrade;
            boolean gems = Currency.getBalance(0) >= premiumUpgrade;

            if (gems) {
                if (coins) {
                    Currency.spend(regularUpgrade, 1);
                    Currency.reportCurrencySink("currencyRegular", regularUpgrade, "FoodUpgrade", LevelManager.getLastUnlockedLevel() + "-1");
                    Currency.spend(premiumUpgrade, 0);
                    Currency.reportCurrencySink("currencyPremium", premiumUpgrade, "FoodUpgrade", LevelManager.getLastUnlockedLevel() + "-1");
                    int upgradeLevel = currentItem.level + 1;
                    long deliveryTime2 = (currentItem.upgradeData.getDeliveryTime(upgradeLevel));

                    if (deliveryTime2 == 0) {
                        upgraded = true;
                    } else {
                        startDelivery();
                    }
                } else {
                    // A coin shortfall is converted to gems: a price of 500 with 300 coins needs
                    // unitsNeeded(200) gems plus the gem price. If the gem balance covers that, a
                    // CrateEntry goes to the shop screen to finish the purchase; otherwise the
                    // default view is queued.
                    int gemsNeeded = Currency.unitsNeeded(regularUpgrade - (int) Currency.getBalance(1));
                    gemsNeeded += premiumUpgrade;

                    if (Currency.getBalance(0) >= gemsNeeded) {
                        UpgradeShopScreen.getInstance().onPopupClosed(buildUpgradeItem(currentItem));
                        return;
                    } else {
                        owner.setPendingView(owner.getDefaultView());
                    }
                }
            } else {
                owner.setPendingView(owner.getDefaultView());
            }

            // Returning here means at most one of the single-currency branches below can run,
            // since past this point the two prices are never both above -1.
            return;
        }
        if (regularUpgrade > -1) {
            if (Currency.getBalance(1) >= regularUpgrade) {
                Currency.spend(regularUpgrade, 1);
                Currency.reportCurrencySink("currencyRegular", regularUpgrade, "FoodUpgrade", LevelManager.getLastUnlockedLevel() + "-1");
                int upgradeLevel = currentItem.level + 1;
                long deliveryTime2 = (currentItem.upgradeData.getDeliveryTime(upgradeLevel));

                if (deliveryTime2 == 0) {
                    upgraded = true;
                } else {
                    startDelivery();
                }

            } else {
                // With too few coins, the purchase goes to the shop screen as a CrateEntry.
                UpgradeShopScreen.getInstance().onPopupClosed(buildUpgradeItem(currentItem));
            }
        }
        if (premiumUpgrade > -1) {
            if (Currency.getBalance(0) >= premiumUpgrade) {
                Currency.spend(premiumUpgrade, 0);
                Currency.reportCurrencySink("currencyPremium", premiumUpgrade, "FoodUpgrade", LevelManager.getLastUnlockedLevel() + "-1");
                int upgradeLevel = currentItem.level + 1;
                long deliveryTime2 = (currentItem.upgradeData.getDeliveryTime(upgradeLevel));
                if (deliveryTime2 == 0) {
                    upgraded = true;
                } else {
                    startDelivery();
                }
            } else {
                owner.setPendingView(owner.getDefaultView());
            }
        }
    }

    /**
     * Wraps the item as a CrateEntry for UpgradeShopScreen. The parameter shadows the static
     * field, so the entry keeps the item it was built with even after the field changes. getIndex
     * returns the next level's coin cost and getCount its gem cost.
     */
    public final CrateEntry buildUpgradeItem(UpgradeItemView currentItem) {
        CrateEntry item = new CrateEntry() {

            @Override
            public int getCost() {

                return 0;
            }

            @Override
            public String getKey() {
                return "upgrade";
            }

            @Override
            public String getLabel() {
                return "KitchenUpgrade_" + currentItem.upgradeData.name;
            }

            @Override
            public int getIndex() {
                return currentItem.upgradeData.getCost(currentItem.level + 1, app.screens.UpgradeShopScreen.soundBank);
            }

            @Override
            public int getCount() {
                return currentItem.upgradeData.getGemCost(currentItem.level + 1, app.screens.UpgradeShopScreen.soundBank);
            }

            // Finishes a registered delivery and exits, or else starts a new delivery and puts the
            // popup back to idle with the bar in the delivering state.
            @Override
            public void reset() {
                if (DeliveryManager.containsItem(currentItem.upgradeData)) {
                    DeliveryManager.deliverFromItem(currentItem.upgradeData);
                    playExitOf(KitchenUpgradeScreen.this);
                } else {

                    beginDeliveryOf(KitchenUpgradeScreen.this);
                    getMainAnimationOf(KitchenUpgradeScreen.this).setAnimationLooping(getIdleAnimId(), true);
                    getBarAnimationOf(KitchenUpgradeScreen.this).setAnimationLooping(deliveringStateId, true);

                }
            }
        };
        return item;
    }

    /**
     * Registers a delivery for the next level with DeliveryManager, using variantKey as the image
     * directory when it is not null and itemName otherwise. deliveryQueued then tells onLoad to
     * refresh the item and auto-select another.
     */
    public final void startDelivery() {
        String foodId = currentItem.upgradeData.name;
        int level1 = currentItem.level + 1;
        long deliveryTime2 = currentItem.upgradeData.getDeliveryTime(level1);
        String crocImageDir;

        String regularPrefix = currentItem.itemName;

        String vedioAdPrefix = currentItem.variantKey;
        if (vedioAdPrefix != null) {
            crocImageDir = vedioAdPrefix;
        } else {
            crocImageDir = regularPrefix;
        }


        DeliveryManager.addDelivery(foodId, level1, deliveryTime2, crocImageDir, 2000, "kitchenDelivery");
        deliveryQueued = true;
        // Switches the bar to delivering and updates it twice so the new pose shows on the next
        // draw.
        barAnimation.setAnimationLooping(deliveringStateId, true);
        barAnimation.update();
        barAnimation.update();

        // When TimeUtils.isDue reports the delivery time as due at the current time, the owner is
        // notified with pending id 0.
        if (TimeUtils.isDue(PlatformService2.getTimeMillis(), deliveryTime2)) {
            owner.onPendingId(0);
        }

    }

    /**
     * Click and exit animations do their work here once they finish.
     */
    @Override
    public void onAnimationComplete(int id) {
        if (id == enterAnimId) {
            // Enter finished: loop idle and notify the tutorial, with a separate hook for items
            // with level art.
            mainAnimation.setAnimationLooping(idleAnimId, true);
            if (currentItem.hasLevelArt) {
                TutorialManager.getInstance().onPopUpShown(this);
            } else {
                TutorialManager.getInstance().onFoodTutorialPopUp(this);
            }
        } else if (id == priceClickId) {
            if (!currentItem.upgradeData.isMaxLevel(currentItem.level)) {
                // With a delivery running, the price box pays getUpgradeCost gems to finish it at
                // once and then exits; with too few gems the default view is queued and the popup
                // returns to idle.
                if (DeliveryManager.containsItem(currentItem.upgradeData)) {
                    int upgradeCost = currentItem.getUpgradeCost();
                    if (Currency.getBalance(0) >= upgradeCost) {
                        Currency.spend(upgradeCost, 0);
                        Currency.reportCurrencySink("currencyPremium", upgradeCost, "FoodSpeedUpDelivery", LevelManager.getLastUnlockedLevel() + "-1");
                        playExit();
                        deliveryActive = true;
                        deliveryQueued = false;
                        DeliveryManager.deliverFromItem(currentItem.upgradeData);
                        TutorialManager.getInstance().showColaPriceHint();

                    } else {
                        owner.setPendingView(owner.getDefaultView());
                        mainAnimation.setAnimationLooping(idleAnimId, true);
                    }
                } else {
                    // While hidden, the popup exits after purchasing and sets upgraded, whatever
                    // purchaseUpgrade did. Otherwise it exits only when the upgrade applied at
                    // once; after a started delivery upgraded stays false, so the popup returns to
                    // idle showing the delivery bar.
                    if (hidden) {
                        purchaseUpgrade();
                        playExit();
                        upgraded = true;
                        TutorialManager.getInstance().showColaPriceHint();
                    } else {
                        purchaseUpgrade();
                        if (upgraded) {
                            playExit();
                            TutorialManager.getInstance().showColaPriceHint();
                        } else {
                            mainAnimation.setAnimationLooping(idleAnimId, true);
                        }
                    }
                }
            } else {
                mainAnimation.setAnimationLooping(idleAnimId, true);
            }

        } else if (id == closeClickId) {
            playExit();
        } else if (id == exitAnimId) {
            owner.popView();
        }
    }

    /**
     * Disposes the item, releases the animations and renderer, and clears the static currentItem,
     * so a later onResume needs a new item assigned first.
     */
    @Override
    public void onPause() {
        if (currentItem != null) {
            currentItem.dispose();
        }
        currentItem = null;
        if (containerAnimation != null) {
            containerAnimation.release();
        }
        containerAnimation = null;
        if (mainAnimation != null) {
            mainAnimation.release();
        }
        mainAnimation = null;
        if (mainRenderer != null) {
            mainRenderer.dispose();
        }
        mainRenderer = null;
        foodBone = null;
        priceBeforeBone = null;
        priceAfterBone = null;
        timeBeforeBone = null;
        timeAfterBone = null;
        amountBeforeBone = null;
        amountAfterBone = null;
        priceBone = null;
        highlightBone = null;
        upgraded = false;
        // Resetting frameCounter hides the container again for the first frames of the next
        // showing.
        frameCounter = 0;
    }

    /**
     * Requires currentItem to be set. Resets the delivery flags, builds the container and
     * animations, and loads the prices.
     */
    @Override
    public void onResume() {
        deliveryQueued = false;
        deliveryActive = false;
        frameCounter = 0;
        setupContainer();
        applyAddSkin();

        // At max level the prices are not copied and keep their earlier values.
        if (!currentItem.upgradeData.isMaxLevel(currentItem.level)) {
            regularUpgrade = currentItem.regularCost;
            premiumUpgrade = currentItem.gemCost;
        }
        upgraded = false;
    }

    /**
     * Refreshes the item by outcome: nothing when a delivery was finished here; updateAnim(false)
     * plus best-item selection after a queued delivery; applyUpgrade after an immediate upgrade;
     * otherwise updateAnim with the item's own flag.
     */
    @Override
    public void onLoad() {
        if (!deliveryActive) {
            if (deliveryQueued) {
                currentItem.updateAnim(false);
                UpgradeShopScreen.getInstance().upgradeScreen.autoSelectBestItem();
            } else if (upgraded) {
                currentItem.applyUpgrade(false);
            } else {
                currentItem.updateAnim(currentItem.flag);
            }
        }
        hidden = false;
    }

    @Override
    public void onUnload() {

    }

    @Override
    public void onKeyDown(int keycode) {

    }

    @Override
    public void onKeyUp(int keycode) {

    }

    /**
     * Ignored while the tutorial requests exit; otherwise it acts only from idle and goes through
     * the close click animation, whose completion plays the exit.
     */
    @Override
    public void onBack() {
        if (TutorialManager.getInstance() != null && TutorialManager.getInstance().isExitRequested())
            return;
        if (mainAnimation.animationIndex == idleAnimId) {
            mainAnimation.setAnimationLooping(closeClickId, false);
        }
    }
}
