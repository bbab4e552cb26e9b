/*
 * A shop tile that sells one booster pack for premium currency, built from a JSON entry and a
 * Spine skeleton placed on a panel bone. The constructor reads count and price, works out whether
 * the booster is locked, and starts a looping idle animation plus the unlock text. Each frame the
 * owner calls syncSkeleton to follow the anchor bone and renderCard to draw. A tap on an unlocked
 * card plays the click animation once, and its completion callback calls tryPurchase, which spends
 * currency, grants boosters and launches a spark emitter. The static justPurchased flag is shared
 * by every card: it is set on purchase and cleared when any emitter finishes.
 */
package app.shop;

import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.objects.SkeletonHolder;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.screens.UpgradeShopScreen;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.SparkEmitterListener;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineAnimationPlayer;
import food.TravelRewardEffect;

public class BoosterCard implements SkeletonListener, SparkEmitterListener {

    /**
     * Static, so one card's purchase is visible to all cards and any other reader until some
     * card's emitter finishes.
     */
    public static boolean justPurchased=false;
    public final ShopScreen listener;
    public boolean locked;
    public Bone anchorBone;
    public SpineAnimationPlayer skeleton;
    public AnimatorImpl buttonLayer;
    public Bone price1Bone, price2Bone, packNameBone,boosterCount;
    public int count, price;
    public int clickAnimId;
    /**
     * Despite the name, this is the looping idle animation in both states: "booster_<id>" when
     * unlocked or coming soon, "lockBooster_<id>" when locked. onTap compares against it so a
     * click starts only from idle.
     */
    public final  int lockedAnimId;
    public String packId;
    public final String displayName;
    public boolean free,comingSoon;
    public VFX purchaseVfx;
    public String unlockText;

    public BoosterCard(JsonValue value, Bone panelBone, SkeletonHolder skeletonHolder, ShopScreen listener) {
        packId = value.name;
        // Substring test on the JSON key. A coming-soon card uses the unlocked-style animation
        // even when locked, draws no text and never reports a tapped box.
        if(packId.contains("comingSoon"))
            comingSoon = true;
        anchorBone = panelBone;
        skeleton = new SpineAnimationPlayer(this, skeletonHolder);
        buttonLayer = new AnimatorImpl(skeleton.skeleton);
        price2Bone = skeleton.skeleton.findBone("price2");
        price1Bone = skeleton.skeleton.findBone("price1");
        packNameBone = skeleton.skeleton.findBone("packName");
        displayName = PlayerSettings.getBoosterDisplayName(packId,true);
        count = value.getInt("count", 1);
        price = value.getInt("price", 10);
        // Applied after the default, so an entry with no price and a multiplier of 2 costs 20.
        price *= GameSettings.globalGemsMultiplier;
        boosterCount = skeleton.skeleton.findBone("boosterCount");
        free = false;
        locked = !LevelSelectScreen.isBoosterUnlocked(packId);
        clickAnimId = PlatformService2.hashString("click");
        // Coming-soon cards skip the unlock-text branch, so unlockText stays null for them;
        // renderCard returns before it would draw it.
        if(!locked || comingSoon) {
            lockedAnimId = PlatformService2.hashString("booster_" + packId);
            skeleton.setAnimationLooping(lockedAnimId, true);
        }
        else {
            lockedAnimId = PlatformService2.hashString("lockBooster_" + packId );
            String level = LevelSelectScreen.getBoosterUnlockEntry(packId);
            // The unlock entry must start with a number before its first '-', so "12-3" yields 12;
            // a non-numeric prefix makes parseInt throw.
            int id = Integer.parseInt(level.split("-")[0]);
            // Shows the larger of id and PlayerSettings.notificationsEnabled, so id 12 gives
            // "Level 12-1" unless the other value is larger.
            unlockText = "Level "+(int)GameUtils.maxOf(id, PlayerSettings.notificationsEnabled)+"-1";
            if(GameSettings.isMetaUser){
                RestaurantConfig config = RestaurantManager.findRestaurantForLevel(LevelManager.getCurrentLevel().getLevelNumber());
                // The level index is looked up relative to the restaurant of the currently loaded
                // level, and -1 means it is not found there.
                int levelNumber = LevelSelectScreen.getLevelIndex(config,id,1);

                if(levelNumber==-1){
                    // Not found: the text names the restaurant that owns level id instead of a
                    // level.
                    unlockText = "Restaurant "+ RestaurantManager.findRestaurantForLevel(id).getRestaurantIndex();
                }
                else{
                    // Worked example: index 5, 2 meta wins in the current restaurant, 10 summed
                    // meta wins over all restaurants gives 5 - 2 + 10 = "Level 13".
                    levelNumber = levelNumber - PlayerSettings.getMetaWins(config.getRestaurantIndex());
                    levelNumber+=PlayerSettings.sumMetaWinsUpTo(RestaurantManager.getRestaurants().getCount());
                    unlockText = "Level "+levelNumber;
                }
            }
            skeleton.setAnimationLooping(lockedAnimId,true);
        }

        this.listener = listener;
        // Runs last so the skeleton already sits on the anchor bone before the first render.
        syncSkeleton();
    }

    private void tryPurchase() {
        // Balance slot 0 must cover the full price; otherwise nothing is spent and the screen
        // shows recommended packs.
        if (Currency.getBalance(0) >= price) {
            SoundManager.setSoundLooping(153, false);
            Currency.spend(price, 0);
            Currency.reportCurrencySink("currencyPremium", price, "Booster" + packId, LevelInfo.buildLevelId());
            PlayerSettings.trackBoosterPurchase(packId, count,"shop");
            PlayerSettings.addBooster(packId, count);
            // Any earlier purchase VFX is removed first, so only one banner from this card is on
            // screen.
            if (purchaseVfx != null) {
                purchaseVfx.setRemove(true);
                purchaseVfx = null;
            }
            purchaseVfx = VFX.createVFX(VFX.PURCHASED, GameManager.screenWidth / 2, 0.5f * GameManager.screenHeight, false, 1, null);
            if (purchaseVfx != null) {
                purchaseVfx.setDisplayText("Booster Purchased");
                purchaseVfx.drawOnGUILayerOnTopOfScreens = true;
            }
            // By default the bone position is converted with toWorldX/Y; when an UpgradeShopScreen
            // instance exists, the raw bone world coordinates are used instead.
            float x=GameUtils.toWorldX(anchorBone.getWorldX());
            float y =GameUtils.toWorldY(anchorBone.getWorldY());
            if(UpgradeShopScreen.getInstance()!=null){
                x = anchorBone.getWorldX();
                y = anchorBone.getWorldY();
            }
            // One spark per booster granted, typed by the pack id; this card is notified when it
            // finishes.
            SparkEmitter emitter = SparkEmitter.create(x, y, count, TravelRewardEffect.getTypeIdFromName(packId));
            emitter.drawOnGUILayerOnTopOfScreens = true;
            emitter.setListener(this);
            justPurchased = true;
        }
        else {
            listener.showRecommendedPacks();
        }
    }

    /**
     * Releases the skeleton and button layer. syncSkeleton, renderCard and onTap dereference these
     * fields, so none may run afterwards.
     */
    public void dispose() {
        boosterCount = null;
        if (skeleton != null) skeleton.release();
        skeleton = null;
        if (buttonLayer != null) buttonLayer.dispose();
        buttonLayer = null;
        anchorBone = null;
        price2Bone = null;
        price1Bone = null;
        packNameBone = null;
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int index, int killedByAnimation) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int index) {
        // The purchase happens only when the one-shot click animation ends. The idle loop is
        // restored first so the card is ready for the next tap.
        if (index == clickAnimId) {
            skeleton.setAnimationLooping(lockedAnimId, true);
            tryPurchase();
        }
    }

    /**
     * findBoxAt returns an empty string on a miss, which is turned into null here; coming-soon
     * cards always give null.
     */
    public String getTappedName(float x, float y) {
        if(comingSoon) return null;
        String n = buttonLayer.findBoxAt(x, y);
        if (!n.equals("")) {
            return n;
        } else {
            return null;
        }
    }

    @Override
    public void onEmitterFinished(SparkEmitter e) {
        // Clears the shared flag no matter which card started the emitter.
        if(justPurchased) justPurchased = false;
        // The gems were spent at the purchase: the counters catch up as the booster lands.
        Currency.syncDisplays();
    }

    public void onTap(float tapX,float tapY) {
        // A locked card only plays a sound and never reaches tryPurchase.
        if (locked) {
            SoundManager.setSoundLooping(152, false);
        } else {
            // Only starts the click from the idle loop, so repeated taps during the click
            // animation do not restart it or queue extra purchases.
            if (skeleton.animationIndex == lockedAnimId) {
                skeleton.setAnimationLooping(clickAnimId, false);
            }
        }
    }

    public void renderCard(PolygonSpriteBatch pbatch) {
        SpineAnimationPlayer.draw(pbatch, skeleton.skeleton);
        buttonLayer.paint(pbatch, Vector32.ZERO);
        // Coming-soon cards draw only the skeleton and the button layer.
        if(comingSoon) return;
        // Example: a price2 bone scale of 1 with an anchor scale of 0.8 gives a font scale of 0.4,
        // which both price lines share.
        float fontScale = price2Bone.getScaleX() * 0.5f * anchorBone.getScaleX();
        GameSettings.brownFont.drawCentered(pbatch, displayName, packNameBone.getWorldX(), packNameBone.getWorldY(), packNameBone.getScaleX() * anchorBone.getScaleX());
        if (locked) {
            GameSettings.brownFont.drawCentered(pbatch, "Unlocks at", price1Bone.getWorldX(), price1Bone.getWorldY(), fontScale);
            GameSettings.brownFont.drawCentered(pbatch, unlockText, price2Bone.getWorldX(), price2Bone.getWorldY(), fontScale);
        } else {
            GameSettings.brownFont.drawCentered(pbatch, "x" + count, boosterCount.getWorldX(), boosterCount.getWorldY(), boosterCount.getScaleX() * 0.5f * anchorBone.getScaleX());
            if (free) {
                GameSettings.whiteFont.drawCentered(pbatch, "FREE", price2Bone.getWorldX(), price2Bone.getWorldY(), fontScale);
            } else {
                GameSettings.whiteFont.drawCentered(pbatch, "|" + price, price2Bone.getWorldX(), price2Bone.getWorldY(), fontScale);
            }
        }
    }

    /**
     * Drops the reference to a finished purchase VFX, then copies only the anchor's X scale onto
     * the root and moves the skeleton to the anchor before advancing both layers.
     */
    public void syncSkeleton() {
        if (purchaseVfx != null) {
            if (purchaseVfx.shouldRemove()) {
                purchaseVfx = null;
            }
        }
        skeleton.skeleton.getRootBone().setScaleX(anchorBone.getScaleX());
        skeleton.skeleton.setX(anchorBone.getWorldX());
        skeleton.skeleton.setY(anchorBone.getWorldY());
        skeleton.update();
        buttonLayer.update();
    }

}
