/*
 * Drives one booster button drawn from a Spine skeleton, used on the level-select, level-start and
 * gameplay screens. A constructor places the skeleton at a bone or at given coordinates, hashes
 * the animation names, and reads price, pack size, owned count and timer state before choosing the
 * slot attachments. A tap through handleTouch or onBoosterClick plays the one-shot click
 * animation; when it completes, animationStateCompleteOfSkeleton settles the looping animation
 * and, if none are owned, buys a pack with currency. setSelected records the booster in whichever
 * pending list the current screen collects, and the optional ad button grants one booster through
 * rejects and onTick.
 */
package app.levelselect2;

import app.collections.EntityFilter;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.entities.Lifecycle;
import app.levelselect.LevelSelectScreen;
import app.levelselect.LevelStartScreen;
import app.objects.SkeletonHolder;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import app.shop.BoosterPauseScreen;
import app.shop.GameOverScreen;
import app.shop2.DurationFormat;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineAnimationPlayer;
import food.CustomerSpawner;
import food.DdaManager;

public class LevelSelectBoosterButton implements SkeletonListener, EntityFilter, Lifecycle {

    /**
     * Animation ids are the hashString values set by computeAnimationNames and are compared
     * against animationController.animationIndex to tell which state the button shows.
     */
    public int clickAnim;
    public int selectedAnim;
    public int lockedAnim;
    public int idleAnim;

    public SpineAnimationPlayer animationController; //original booster
    public SkeletonSprite watchAdsButton; //ad button

    public String booster; //key
    public boolean available; // based on whether the level is unlocked
    public boolean outOfStock = false;
    public Bone scaleBone; //bone the button follows
    public Bone countBone;
    public Bone timePanelBone;
    public Bone boosterGemCountBone;
    public Bone boosterBuyCountBone;
    public Bone freeBone;
    public boolean selected = false;
    public boolean hidden;
    public boolean enabled;
    public boolean equipOwned = false;
    public boolean mustEquip = false;
    public AnimatorImpl labelHandler;
    public BoosterListener listener;
    public LevelStartScreen parentScreen;
    public boolean inGame = false;
    public boolean isMainMenu=false;
    public boolean isGameplay=false;

    /**
     * Owned count, reread from PlayerSettings by refreshCountDisplay, refreshLayout, setTransform
     * and onBoosterClick; zero or less turns a completed click into a purchase.
     */
    public int boosterCount;
    /**
     * Price of one pack: the LevelSelectScreen price unless the restaurant of the current level
     * returns a value above -1.
     */
    public int cost;
    /**
     * Boosters added by one purchase; a value above 1 is also drawn as "x" plus the number beside
     * the price.
     */
    public int quantity;
    /**
     * onCooldown and cooldownEnd mirror PlayerSettings.isBoosterActive and getInfinityEndTime
     * through refreshCooldown; while onCooldown is set, the time panel replaces the count.
     */
    public boolean onCooldown;
    /**
     * True while the infinity start time still lies ahead; updateCooldown clears it and redraws
     * the counts once that time passes.
     */
    public boolean timerPending;
    public long cooldownEnd;

    public String source;

    /**
     * Start position, from the bone's world position or from the x and y arguments.
     */
    public float boneX, boneY;

    public float centerX;

    /**
     * Bone-following variant: scaleBone is kept so refreshLayout can track it later. initBones has
     * to run before any layout or count drawing, since those read countBone and the other label
     * bones.
     */
    public LevelSelectBoosterButton(SkeletonHolder skeletonHolder, Bone bone, String key, BaseGameView baseGameView) {
        this.booster = key;
        this.scaleBone = bone;
        boneX = bone.getWorldX();
        boneY = scaleBone.getWorldY();
        enabled = true;
        outOfStock = false;
        animationController = new SpineAnimationPlayer(this, skeletonHolder);
        labelHandler = new AnimatorImpl(animationController.skeleton);
        isMainMenu =baseGameView instanceof LevelSelectScreen;
        isGameplay =baseGameView instanceof GameplayView;
        refreshState();
        initBones();
        animationController.skeleton.setX(boneX);
        animationController.skeleton.setY(boneY);
        animationController.update();
        labelHandler.update();
        // Example: a default price of 50 with a restaurant value of 30 gives cost 30; a restaurant
        // value of -1 leaves 50.
        cost = LevelSelectScreen.getBoosterPrice(booster);
        int restaurantBoosterCount = getOwnedBoosterCount(key);
        if (restaurantBoosterCount > -1) {
            cost = restaurantBoosterCount;
        }
        quantity = LevelSelectScreen.getBoosterCount(booster);
        refreshCooldown();
        refreshCountDisplay();
        // Compares the clock with the infinity start time once here; updateCooldown keeps it
        // current afterwards.
        timerPending = PlatformService2.getTimeMillis() < PlayerSettings.getInfinityStartTime(booster);
        centerX = GameManager.screenWidth / 2;
    }

    /**
     * Fixed-position variant: scaleBone stays null, so placement and scale come from setTransform,
     * and refreshLayout, which reads scaleBone, is for the bone variant only. inGame switches the
     * animation names to their "inGame_" and "active_" forms.
     */
    public LevelSelectBoosterButton(SkeletonHolder skeletonHolder, float x, float y, String key, BaseGameView baseGameView, boolean inGame) {
        this.booster = key;
        this.scaleBone = null;
        boneX = x;
        boneY = y;
        enabled = true;
        outOfStock = false;
        this.inGame = inGame;
        animationController = new SpineAnimationPlayer(this, skeletonHolder);
        labelHandler = new AnimatorImpl(animationController.skeleton);
        isMainMenu =baseGameView instanceof LevelSelectScreen;
        isGameplay =baseGameView instanceof GameplayView;
        cost = LevelSelectScreen.getBoosterPrice(booster);
        int restaurantBoosterCount = getOwnedBoosterCount(key);
        if (restaurantBoosterCount > -1) {
            cost = restaurantBoosterCount;
        }
        quantity = LevelSelectScreen.getBoosterCount(booster);
        refreshState();
        initBones();
        animationController.skeleton.setX(x);
        animationController.skeleton.setY(y);
        animationController.update();
        labelHandler.update();
        refreshCooldown();
        refreshCountDisplay();
        timerPending = PlatformService2.getTimeMillis() < PlayerSettings.getInfinityStartTime(booster);
    }

    /**
     * Returns the restaurant's booster price for the level currently loaded in LevelManager; both
     * constructors treat -1 or less as no override.
     */
    public static int getOwnedBoosterCount(String key) {
        return RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getLevelNumber()).getBoosterPrice(key);
    }

    /**
     * Looks up the label bones by name on the button's own skeleton; count, price and timer
     * drawing and the ad button's placement read them.
     */
    private void initBones() {
        countBone = animationController.skeleton.findBone("count");
        timePanelBone = animationController.skeleton.findBone("boosterTimePanel");
        boosterGemCountBone = animationController.skeleton.findBone("boosterGemCount");
        boosterBuyCountBone = animationController.skeleton.findBone("boosterBuyCount");
        freeBone = animationController.skeleton.findBone("freeBone");
    }

    public void setListener(BoosterListener listener) {
        this.listener = listener;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Equip mode changes the idle and selected animation names, so refreshState recomputes them
     * and restarts the matching loop.
     */
    public void setEquipMode(boolean equipOwned, boolean mustEquip) {
        this.equipOwned = equipOwned;
        this.mustEquip = mustEquip;
        refreshState();
    }

    /**
     * Unlike setSelected(true) alone, this also starts the selected loop at once.
     */
    public void select() {
        setSelected(true);
        animationController.setAnimationLooping(selectedAnim, true);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void hide() {
        hidden = true;
    }

    /**
     * The sprite is built with this button as its filter, so a tap on it reaches rejects;
     * renderFull draws it and refreshLayout pins it to freeBone.
     */
    public void createWatchAdsButton() {
        SkeletonSprite skeletonSprite = SkeletonSprite.createSkeleton(1, new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton), 0, 0, new String[]{"boosterWatchAds", "boosterWatchAds", "boosterWatchAdsPreassed", "boosterWatchAdsPreassed"}, this);

        watchAdsButton = skeletonSprite;
    }

    /**
     * Root scale is scaleBone's x scale times scale, e.g. 0.8 and 1.5 give 1.2, while countBone
     * takes the bone's scale alone. Also rereads the owned count and timers and moves the ad
     * button onto freeBone. Needs a non-null scaleBone.
     */
    public void refreshLayout(float scale) {
        animationController.skeleton.setX(scaleBone.getWorldX());
        animationController.skeleton.setY(scaleBone.getWorldY());
        animationController.skeleton.getRootBone().setScale(scaleBone.getScaleX() * scale);
        countBone.setScale(scaleBone.getScaleX());
        animationController.update();
        labelHandler.update();
        boosterCount = PlayerSettings.getBoosterCount(booster);
        updateCooldown();
        if (watchAdsButton != null) {
            watchAdsButton.attachToBone(freeBone);
            watchAdsButton.update();
        }
    }

    /**
     * Placement for the fixed-position variant; root and count bone both take scale directly, and
     * the count and timers are reread as in refreshLayout.
     */
    public void setTransform(float x, float y, float scale) {
        animationController.skeleton.setX(x);
        animationController.skeleton.setY(y);
        animationController.skeleton.getRootBone().setScale(scale);
        countBone.setScale(scale);
        animationController.update();
        labelHandler.update();
        boosterCount = PlayerSettings.getBoosterCount(booster);
        updateCooldown();
    }

    /**
     * Call each frame: it ends an expired cooldown, or clears timerPending once the infinity start
     * time has passed, redrawing the counts on either change, then resyncs both timer fields from
     * PlayerSettings.
     */
    public final void updateCooldown() {
        if (onCooldown) {
            long remaining = cooldownEnd - PlatformService2.getTimeMillis();
            if (remaining <= 0) {
                onCooldown = false;
                refreshCountDisplay();
            }
        } else if (timerPending && PlatformService2.getTimeMillis() > PlayerSettings.getInfinityStartTime(booster)) {
            timerPending = false;
            refreshCountDisplay();
        }
        refreshCooldown();
    }

    public void setParentScreen(LevelStartScreen screen) {
        this.parentScreen = screen;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float totalElapsedTime, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int elapsedTime) {
    }

    /**
     * Only the click animation matters here. After it the button loops selected, or loops idle and
     * is re-enabled. If none are owned and the booster is not in usedBoosters, it buys one pack:
     * with balance 100 and cost 30 it spends 30, reports the sink, adds quantity boosters and
     * notifies the listener, which must be set by then; with a smaller balance only a sound plays.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animation) {
        if (animation == clickAnim) {
            if (selected) {
                animationController.setAnimationLooping(selectedAnim, true);
            } else {
                animationController.setAnimationLooping(idleAnim, true);
                setEnabled(true);
            }
            if (boosterCount <= 0 && !PlayerSettings.usedBoosters.contains(booster)) {
                if (Currency.getBalance(1) >= cost) {
                    SoundManager.setSoundLooping(153, false);
                    Currency.spend(cost, 1);
                    Currency.reportCurrencySink("currencyRegular", cost, "Booster" + booster, LevelInfo.buildLevelId());
                    PlayerSettings.trackBoosterPurchase(booster, quantity, source);
                    PlayerSettings.addBooster(booster, quantity);
                    listener.onBoosterUsed(booster);
                } else {
                    SoundManager.setSoundLooping(152, false);
                }
                // Either outcome of the purchase attempt removes the parent screen's info effect,
                // when a parent screen is set.
                LevelStartScreen screen = parentScreen;
                if (screen != null) {
                    screen.removeInfoVfx();
                }
            }
            // Redraws the count slot after every click, so a fresh purchase shows its new count.
            refreshCountDisplay();
        }
    }

    @Override
    public void onStart() {
    }

    /**
     * available is the inverse of isBoosterUnlocked. A true isAvailable() selects the locked
     * animation and hides the counts.
     */
    public final void updateAvailability() {
        available = !LevelSelectScreen.isBoosterUnlocked(booster);
    }

    /**
     * True only while the click animation plays; hitTest and handleTouch ignore input during that
     * time.
     */
    public boolean isClicked() {
        return animationController.animationIndex == clickAnim;
    }

    /**
     * Releases the animation player and label handler and clears the bone and screen references;
     * nothing may draw or touch the button afterwards.
     */
    public void dispose() {
        if (animationController != null) {
            animationController.disposeResources();
        }
        animationController = null;
        if (labelHandler != null) {
            labelHandler.dispose();
        }
        labelHandler = null;
        scaleBone = null;
        countBone = null;
        timePanelBone = null;
        parentScreen = null;
    }

    public SpineAnimationPlayer getAnimationController() {
        return animationController;
    }

    @Override
    public void onStop() {
    }

    /**
     * Grant step of the ad flow: drops the ad button so it is no longer drawn or hit, adds one
     * booster and tells the listener, if one is set.
     */
    @Override
    public void onTick() {
        watchAdsButton = null;
        PlayerSettings.addBooster(booster, 1);
        if (listener != null) {
            listener.onBoosterAdClosed(booster);
        }
    }

    /**
     * No node is ever claimed here; node taps are handled in rejects, which also returns false.
     */
    @Override
    public boolean accepts(SpriteNode their) {
        return false;
    }

    @Override
    public boolean rejects(SpriteNode their) {
        // A tap on the ad button starts a rewarded ad, passing this button as the listener and a
        // placement name that carries the booster key.
        if (their == watchAdsButton) {
            GameSettings.showRewardedAdWithListener("boosterReward", this, "lvlStartBoosterBtn_"+booster);
        }
        return false;
    }

    /**
     * A hit needs the click animation not to be playing and the point to lie in the ad button or
     * in any named label box; getBoxAt yields an empty string on a miss.
     */
    public boolean hitTest(float tx, float ty) {
        if (animationController.animationIndex == clickAnim) {
            return false;
        }
        if (watchAdsButton != null && watchAdsButton.isPointInside((int) tx, (int) ty)) {
            return true;
        }
        return !labelHandler.getBoxAt(tx, ty).equals("");
    }

    /**
     * A hidden button reports false whatever available holds.
     */
    public boolean isAvailable() {
        if (hidden) {
            return false;
        } else {
            return available;
        }
    }

    /**
     * Out-of-stock buttons and ones mid-click ignore taps, and a pointer-up taken by the ad button
     * stops here. A locked button does nothing. Otherwise selection toggles only when boosters are
     * owned; with none owned the click still plays, and its completion attempts a purchase. The
     * button stays disabled until the click completes unselected.
     */
    public void handleTouch(float tx, float ty) {
        if (outOfStock || animationController.animationIndex == clickAnim) {
            return;
        }
        if (watchAdsButton != null && watchAdsButton.handlePointerUp((int) tx, (int) ty)) {
            return;
        }
        if (animationController.animationIndex != lockedAnim) {
            if (boosterCount > 0) {
                if (animationController.animationIndex != selectedAnim) {
                    setSelected(true);
                } else {
                    setSelected(false);
                }
            }
            setEnabled(false);
            // A tap during the tutorial also ends the tutorial named after this booster.
            if (LevelSelectScreen.tutorialActive) {
                LevelSelectScreen.onTutorialFinished(booster + "Tutorial");
            }
            animationController.setAnimationLooping(clickAnim, false);
        }
    }

    /**
     * Gameplay path: rereads the count, then selects only when some are owned and the selected
     * loop is not already showing; in gameplay the booster also becomes an objective and the
     * spawner extends the level by the configured customer count. Nothing here deselects.
     */
    public void onBoosterClick() { // handles clicks from gameplay screen
        boosterCount = PlayerSettings.getBoosterCount(booster);
        if (boosterCount > 0 && animationController.animationIndex != selectedAnim) {
            setSelected(true);
            if(isGameplay) {
                GameplayView.getInstance().addObjective(booster);
                CustomerSpawner.getInstance().extendLevel(GameSettings.addCustomerOnBoosterActivation);
            }
        }
        refreshCountDisplay();
        setEnabled(false);
        animationController.setAnimationLooping(clickAnim, false);
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch, float scale) {
        renderFull(polygonSpriteBatch, scale, 0f, 0f);
    }

    /**
     * s and dx are not read here; the skeleton is drawn first, then the ad button, then the labels
     * on top.
     */
    public void renderFull(PolygonSpriteBatch polygonSpriteBatch, float scale, float s, float dx) {
        SpineAnimationPlayer.draw(polygonSpriteBatch, animationController.skeleton); //Render Original Booster
        if (watchAdsButton != null) { //render ad button
            watchAdsButton.drawWithDebug(polygonSpriteBatch);
        }
        labelHandler.draw(polygonSpriteBatch, Vector32.ZERO);
    }

    public void renderCounts(PolygonSpriteBatch polygonSpriteBatch, float scale) {
        renderCountsFull(polygonSpriteBatch, scale, 0f, 0f);
    }

    /**
     * Draws the text over the skeleton, so call it after renderFull. A zero dx or s means the
     * scale is derived from the bones; a nonzero one replaces that scale.
     */
    public void renderCountsFull(PolygonSpriteBatch polygonSpriteBatch, float scale, float s, float dx) {
        String labels = "" + boosterCount;

        // Expires the cooldown as updateCooldown does and clamps remaining to 0. The timer scale
        // is timePanelBone's x scale times scaleBone's and scale, times 0.7: 1, 0.8 and 1.5 give
        // 0.84; a nonzero dx replaces the product before the 0.7.
        if (onCooldown) {
            long remaining = cooldownEnd - PlatformService2.getTimeMillis();
            if (remaining <= 0) {
                onCooldown = false;
                refreshCountDisplay();
                remaining = 0;
            }
            refreshCooldown();
            float f = timePanelBone.getScaleX();
            if (scaleBone != null) {
                f *= scaleBone.getScaleX();
            }
            if (dx == 0) {
                f *= scale;
            }else {
                f = dx;
            }
            GameSettings.brownFontSecondary.drawString(polygonSpriteBatch, DurationFormat.formatCompactLower(remaining), timePanelBone.getWorldX(), timePanelBone.getWorldY(), f * 0.7f);
        }
        // Counts appear only for an unlocked, unselected, in-stock button with no running timer.
        if (!isAvailable() && !selected && !outOfStock && !onCooldown) {
            if (boosterCount == 0 && quantity > 1) {
                GameSettings.whiteFont.drawCenteredColored(polygonSpriteBatch, "x" + quantity, boosterBuyCountBone.getWorldX(), boosterBuyCountBone.getWorldY(), boosterBuyCountBone.getScaleX(), 255, 255, 255, 255);
            }
            // With none owned, the price is drawn prefixed with "~"; otherwise the owned count is
            // drawn only while enabled, so it vanishes during a click.
            if (boosterCount == 0) {
                //draw gem price
                float f = boosterGemCountBone.getScaleX();
                if (scaleBone != null) {
                    f *= scaleBone.getScaleX();
                }
                GameSettings.yellowFont.drawString(polygonSpriteBatch, "~" + cost, boosterGemCountBone.getWorldX(), boosterGemCountBone.getWorldY(), f * scale);
            } else if (enabled) {
                //draw number of boosters in stock
                if (s == 0) {
                    // Default count scale is 0.4 times countBone's scale times scale, e.g. 1 and
                    // 1.5 give 0.6.
                    s = 0.4f * countBone.getScaleX();
                    s *= scale;
                }

                GameSettings.whiteFont.drawCenteredColored(polygonSpriteBatch, labels, countBone.getWorldX(), countBone.getWorldY(), s, 255, 255, 255, 255);
            }
        }
    }

    /**
     * Keeps the booster id in the list the current screen collects:
     * LevelStartScreen.pendingRewards on the main menu; in gameplay the top view's screen id
     * decides, 401 to BoosterPauseScreen, 405 to GameOverScreen, any other to pendingRewards. On
     * any other screen only the flag changes.
     */
    public final void setSelected(boolean b) {
        this.selected = b;
        if (b) {
            if (isMainMenu) {
                LevelStartScreen.pendingRewards.add(booster);
            } else if(isGameplay) {
                if (GameplayView.getInstance().viewStack.size() > 0) {
                    if (((GameScreen) GameplayView.getInstance().viewStack.peek()).screenId == 401) { //screenID
                        BoosterPauseScreen.pendingBoosters.add(booster);
                    } else if (((GameScreen) GameplayView.getInstance().viewStack.peek()).screenId == 405) { //screenID
                        GameOverScreen.boosterList.add(booster);
                    } else {
                        LevelStartScreen.pendingRewards.add(booster);
                    }
                } else {
                    // With no view over gameplay, selecting spends the booster at once and marks
                    // the button out of stock, so later taps are ignored.
                    outOfStock = true;
                    DdaManager.onBoosterUse();
                    PlayerSettings.useBoosterSilently(booster);
                }
            }
        } else {
            // Deselecting removes the id from the list the same screen test picks; with an empty
            // gameplay view stack nothing is undone.
            if (isMainMenu) {
                LevelStartScreen.pendingRewards.remove(booster);
            } else if(isGameplay) {
                if (GameplayView.getInstance().viewStack.size() > 0) {
                    if (((GameScreen) GameplayView.getInstance().viewStack.peek()).screenId == 401) { //screenID
                        BoosterPauseScreen.pendingBoosters.remove(booster);
                    } else if (((GameScreen) GameplayView.getInstance().viewStack.peek()).screenId == 405) { //screenID
                        GameOverScreen.boosterList.remove(booster);
                    } else {
                        LevelStartScreen.pendingRewards.remove(booster);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "LevelSelectBoosterButton{" +
                "booster='" + booster + '\'' +
                '}';
    }

    /**
     * Priority is locked first, then out of stock or selected, then idle.
     */
    public void refreshState() {
        computeAnimationNames();
        updateAvailability();
        if (isAvailable()) { //if locked
            animationController.setAnimationLooping(lockedAnim, true);
        } else if (outOfStock || selected) { // if out of stock or selected
            animationController.setAnimationLooping(selectedAnim, true);
        } else {
            animationController.setAnimationLooping(idleAnim, true);
        }
    }

    /**
     * Names come from the key, e.g. booster "freeze" with inGame set and equipOwned clear gives
     * "inGame_freeze_idle", "active_freeze" and "inGame_freeze_locked"; with equipOwned, "_idle"
     * becomes "_mustEquip" or "_Recommended". The click animation name is shared by every button.
     */
    public final void computeAnimationNames() {
        String prefix1 = mustEquip ? "mustEquip" : "Recommended";
        String srcPrefix = inGame ? "inGame_" : "";

        if (equipOwned) {
            idleAnim = PlatformService2.hashString(srcPrefix + booster + "_" + prefix1);
            if (inGame) {
                selectedAnim = PlatformService2.hashString("active_" + booster);
            } else {
                selectedAnim = PlatformService2.hashString(booster + "_" + prefix1 + "_selected");
            }

        } else {
            idleAnim = PlatformService2.hashString(srcPrefix + booster + "_idle");
            if (inGame) {
                selectedAnim = PlatformService2.hashString("active_" + booster);
            } else {
                selectedAnim = PlatformService2.hashString(booster + "_selected");
            }

        }
        lockedAnim = PlatformService2.hashString(srcPrefix + booster + "_locked");
        clickAnim = PlatformService2.hashString("click");
    }

    /**
     * Picks what the "boosterCount" slot shows: nothing while selected or out of stock,
     * "addBooster" when unlocked with none owned, "lock" when locked, "count" otherwise. A running
     * timer shows the time panel and empties that slot instead.
     */
    public void refreshCountDisplay() {
        boosterCount = PlayerSettings.getBoosterCount(booster);
        refreshCooldown();
        String addBooster = null;
        if (!selected && !outOfStock) {
            if (boosterCount <= 0 && !isAvailable()) {
                addBooster = "addBooster";
            } else {
                if (isAvailable()) {
                    addBooster = "lock";
                } else if (!selected) {
                    addBooster = "count";
                }
            }
        }
        if (onCooldown) {
            animationController.skeleton.setAttachment("boosterTimePanel", "boosterTimePanel");
            animationController.skeleton.setAttachment("boosterCount", null);
        } else {
            animationController.skeleton.setAttachment("boosterTimePanel", null);
            animationController.skeleton.setAttachment("boosterCount", addBooster);
        }
    }

    /**
     * Out of stock loops the selected animation and empties the count slot.
     */
    public void setOutOfStock(boolean i) {
        outOfStock = i;
        refreshState();
        refreshCountDisplay();
    }

    public final void refreshCooldown() {
        onCooldown = PlayerSettings.isBoosterActive(booster);
        cooldownEnd = PlayerSettings.getInfinityEndTime(booster);
    }

    /** setSelected that, when animate is set, also plays the selected or idle loop at once. */
    public void setSelected(boolean b, boolean animate) {
        setSelected(b);
        if (animate) {
            animationController.setAnimationLooping(b ? selectedAnim : idleAnim, true);
        }
    }

    /**
     * Shows the booster as running (in game the "active_" animation) or back to its normal state,
     * without touching the pending booster lists.
     */
    public void setActive(boolean active) {
        // The field is written directly, then animation and slot are redrawn from it.
        selected = active;
        refreshState();
        refreshCountDisplay();
    }

    public void show() {
        hidden = false;
    }
}

