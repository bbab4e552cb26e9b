/*
 * Shows a modal panel for buying a pack of a named booster with currency, drawn over the game map.
 * The constructor and onResume both run onUnload, which builds the panel skeleton and hit tester,
 * finds the text bones, hashes the animation ids from boosterName and reads the price and count.
 * The animation flow is enter, then looping idle. An OK tap plays okClickEvent, whose completion
 * returns to idle and runs purchase; a successful purchase plays exit. A close tap or back plays
 * closeClickEvent and then exit, and the end of exit pops the view. onPause releases the skeleton,
 * hit tester and pack overlay, so onResume must run before the next draw or update.
 */
package app.levelselect;

import com.taltavik.platform.SpineCompat;
import app.collections.EntityFilter;
import app.collections.PlatformService2;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect2.LevelSelectBoosterButton;
import app.screens.GameplayView;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import app.scene.BaseScene;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.IapPack;
import game.hud.GameHud;

public class BoosterBuyScreen extends GameScreen implements EntityFilter {
    /**
     * Bones of the panel skeleton found in onUnload and used as text and overlay anchors; onPause
     * sets countBone and okBone to null.
     */
    public Bone countBone;
    public Bone okBone;
    public Bone boosterButtonBone;
    /**
     * Static, so the most recent onUnload of any instance sets it and onPause of any instance
     * clears it.
     */
    public static Bone gemCostBone;

    public static Bone getGemCostBone() {
        return gemCostBone;
    }

    public SpineAnimationPlayer skeleton;
    public AnimatorImpl hitTester;

    /**
     * Static ids shared by all instances, set by loadAnimIds from boosterName; while boosterName
     * is null they keep their earlier values, which start at 0.
     */
    public static int enterAnim;
    public static int idleAnim;
    public static int exitAnim;
    /**
     * Fixed hashed names used as animation ids, both to play the click animations and to recognise
     * their completion.
     */
    public static final int closeClickEvent = PlatformService2.hashString("boosterBuy_closeClick");
    public static final int okClickEvent = PlatformService2.hashString("boosterBuy_okClick");

    public String boosterName;
    public String boosterKey;
    /**
     * Defaults only; onUnload replaces both with values looked up for boosterName.
     */
    public int boosterCount =3;
    public int boosterPrice=100;


    public SkeletonSprite packOverlay;


    /**
     * Running onUnload here gives the screen a skeleton before its first resume; boosterName is
     * still null at this point, so the animation ids are left unchanged.
     */
    public BoosterBuyScreen(int id, BaseGameView owner, String name) {
        super(id, owner, name);
        onUnload();
    }

    /**
     * Draws the currency-0 balance at gemCostBone. Example: with a balance of 500 and a display
     * value of 420 while paused, it draws the formatted 420; a display value at or above the
     * balance is never used.
     */
    private void drawCount(PolygonSpriteBatch gl) {
        // While flagged, show the pending display balance if it is still below the real balance
        int _coins = (int) Currency.getBalance(0);
        if ((BaseScene.paused || owner.isPaused) && Currency.getPcDisplay() < Currency.getBalance(0)) {
            _coins = Currency.getPcDisplay();
        }
        String toBeDraw = GameUtils.formatCount(_coins);
        GameSettings.whiteFont.drawAtBone(gl, "" + toBeDraw, gemCostBone);


    }

    private void drawTimePanel(PolygonSpriteBatch gl) {
        // Without an overlay there is no pack timer to draw.
        if (packOverlay == null) return;

        // The pack is looked up again by the id in packOverlay.firstData on every draw.
        IapPack pack = IapPack.findPackById(((IapPack) packOverlay.firstData).id);
        // A purchased or expired pack hides the overlay and skips drawing; nothing here sets
        // visible back to true.
        if (pack.isPurchased() || pack.isExpired()) {
            packOverlay.visible = false;
            return;
        }

        String timeText = pack.getRemainingTimeText();

        // The overlay is drawn before the timer text so the text lands on top of the time panel.
        packOverlay.drawWithDebug(gl);
        // A null time text removes the timePanel attachment, so no empty panel is shown.
        if(timeText == null){
            SpineCompat.setAttachmentSafe(packOverlay.skeleton.skeleton, "timePanel", null);
        }
        else {
            SpineCompat.setAttachmentSafe(packOverlay.skeleton.skeleton, "timePanel", "timePanel");
            GameSettings.whiteFont.drawAtBone(gl,timeText,packOverlay.timeBone);
        }
    }


    @Override
    public void drawScreen(PolygonSpriteBatch gl) {
        // Paints the map behind the panel only when a map instance exists.
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().paint2(gl);
        }

    }

    /**
     * Runs when the OK click animation completes, with the panel already back in idle. If the
     * currency-1 balance is below the price nothing happens and the panel stays open. Otherwise it
     * spends, reports the sink as "Booster" plus the name, records the purchase, grants
     * boosterCount boosters and starts the exit animation.
     */
    private void purchase(){
        int price = boosterPrice;
        if (Currency.getBalance(1) >= price) {
            SoundManager.setSoundLooping(153, false);
            Currency.spend(price, 1);
            Currency.reportCurrencySink("currencyRegular", price, "Booster"+boosterName, LevelInfo.buildLevelId());

            PlayerSettings.trackBoosterPurchase(boosterName,boosterCount,boosterKey);
            PlayerSettings.addBooster(boosterName, boosterCount);
            skeleton.setAnimationLooping(exitAnim, false);

            // The confirmation effect is centred on screen; createVFX may return null, so the text
            // and layer flag are set only on a real effect.
            VFX vfx = VFX.createVFX(VFX.PURCHASED, GameManager.screenWidth / 2, GameManager.screenHeight * .5f, false, 1, null);
            if (vfx != null) {
                vfx.setDisplayText("Booster Purchased");
                vfx.drawOnGUILayerOnTopOfScreens = true;
            }
        }
    }


    @Override
    public void drawOverlay(PolygonSpriteBatch gl) {
        // Drawing order: panel, hit-box debug, pack overlay, debug animation name, then count,
        // price and balance text, so the text sits above the panel art.
        SpineAnimationPlayer.draw(gl, skeleton.skeleton);
        hitTester.drawDebug(gl,Vector32.ZERO);
        drawTimePanel(gl);

        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextRed(gl, PlatformService2.getCachedString(skeleton.animationIndex), GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f);
        }
        // The count scales with the bone scale times the panel root scale; for example 0.8 × 1.25
        // draws at 1.0.
        GameSettings.brownFont.drawText(gl, "x" + boosterCount, countBone.getWorldX(), countBone.getWorldY(), countBone.getScaleX() * skeleton.skeleton.getRootBone().getScaleX());
        GameSettings.whiteFont.drawAtBoneScaled(gl,"  "+boosterPrice,okBone,skeleton.skeleton);

        drawCount(gl);
    }



    @Override
    public void onPointerDown(int id, int x, int y) {
        if (skeleton.animationIndex == enterAnim) {
        }
    }

    @Override
    public void onPointerDrag(int id, int x, int y) {
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // Taps count only in idle, so taps during the enter, click and exit animations are
        // ignored. A gem_box tap jumps straight to the owner's default view with no exit
        // animation.
        if (skeleton.animationIndex == idleAnim) {
            String result = hitTester.getCollidedSlot(x,y);
            if(result.equals("closeBox")){
                skeleton.setAnimationLooping(closeClickEvent,false);
            } else if(result.equals("okBox")){
                skeleton.setAnimationLooping(okClickEvent,false);
            }
            else if(result.equals("gem_box")){
                closeToDefaultView();
            }

            // The overlay receives every idle pointer-up, whichever slot was hit.
            SkeletonSprite packOverlay = this.packOverlay;
            if (packOverlay != null) {
                packOverlay.handlePointerUp(x, y);
            }
        }

    }

    @Override
    public void updateScreen() {
        // Each frame the overlay follows boosterButtonBone and takes the panel root scale times
        // that bone's scale, so it tracks the panel as it animates.
        if (packOverlay != null) {
            packOverlay.setPosition(boosterButtonBone.getWorldX(), boosterButtonBone.getWorldY());
            float scale = skeleton.skeleton.getRootBone().getScaleX() * boosterButtonBone.getScaleX();
            packOverlay.skeleton.skeleton.getRootBone().setScale(scale);
            packOverlay.onUpdate();
        }

        // The panel is recentred every frame so it follows the current screen size.
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        hitTester.update();
    }

    @Override
    public void onKeyEvent(int keyCode, String keyChar) {
    }

    @Override
    public void onCommand(int command, int type, String[] data) {

    }

    public final void closeToDefaultView() {
        owner.setPendingView(owner.getDefaultView());
    }

    /**
     * Animation state machine: enter leads to looping idle; OK click returns to idle and then
     * buys; close click leads to exit; exit pops the view and refreshes the HUD booster counts
     * only when a gameplay view exists.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == enterAnim) {
            skeleton.setAnimationLooping(idleAnim, true);
        } else if (animationId == okClickEvent) {
            skeleton.setAnimationLooping(idleAnim, true);
            purchase();
        } else if (animationId == exitAnim) {
            owner.popView();
            if(GameplayView.getInstance() != null)GameHud.refreshBoosters();
        } else if (animationId == closeClickEvent) {
            skeleton.setAnimationLooping(exitAnim, false);
        }
    }

    @Override
    public boolean accepts(SpriteNode sprite) {
        return false;
    }

    @Override
    public boolean rejects(SpriteNode sprite) {
        dispatchToListener(sprite);
        return false;
    }

    /**
     * Only GameplayView and LevelSelectScreen owners are notified; other owners ignore the sprite.
     */
    private void dispatchToListener(SpriteNode sprite){
        BaseGameView parent = owner;
        if(parent instanceof GameplayView){
            ((GameplayView) parent).onSpriteNodeReady(sprite);
        } else if(parent instanceof LevelSelectScreen){
            ((LevelSelectScreen)parent).onItemAdded(sprite);
        }
    }

    /**
     * Releases the panel's native resources and clears the bones. boosterButtonBone is left set.
     */
    @Override
    public void onPause() {
        countBone = null;
        okBone = null;
        gemCostBone = null;
        if (skeleton != null) {
            skeleton.release();
        }
        skeleton = null;

        if (hitTester != null) {
            hitTester.dispose();
        }
        hitTester = null;
        if (packOverlay != null) packOverlay.disposeSafely();
        packOverlay = null;
    }

    @Override
    public void onResume() {
        // Rebuilds everything through onUnload, so the price, count and animation ids reflect the
        // boosterName set before resume.
        onUnload();
        skeleton.setAnimationLooping(enterAnim, false);
        // Advanced twice before the first draw so the enter pose and bone positions are already
        // applied.
        skeleton.update();
        skeleton.update();

        packOverlay = null;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onUnload() {
        // Loads the shared panel assets before the skeleton is built from them.
        GameAssets.loadBoosterPanels();
        skeleton = new SpineAnimationPlayer(this, GameAssets.boosterBuyPanelSkeleton);
        hitTester = new AnimatorImpl(skeleton.skeleton);
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);

        // The ids must be loaded before onResume plays enterAnim.
        loadAnimIds();
        countBone = skeleton.skeleton.findBone("count");
        okBone = skeleton.skeleton.findBone("OK");
        boosterButtonBone = skeleton.skeleton.findBone("boosterButton");
        gemCostBone = skeleton.skeleton.findBone("gemCost");
        skeleton.skeleton.setAttachment("diamond", "diamond");
        skeleton.update();
        skeleton.update();

        hitTester.update();
        // Price resolution: with getBoosterPrice giving 100, a getOwnedBoosterCount result of -1
        // keeps 100, while a result of 5 sets the price to 5.
        boosterPrice = LevelSelectScreen.getBoosterPrice(boosterName);
        int price = LevelSelectBoosterButton.getOwnedBoosterCount(boosterName);
        if (price > -1) {
            boosterPrice = price;
        }
        boosterCount = LevelSelectScreen.getBoosterCount(boosterName);
    }

    private void loadAnimIds() {
        // With no name there is nothing to hash, so the previous static ids remain.
        if(boosterName == null)return;
        // Example: a boosterName of "hammer" hashes "hammer_enter", "hammer_idle" and
        // "hammer_exit".
        enterAnim = PlatformService2.hashString("" + (boosterName + "_enter"));
        idleAnim = PlatformService2.hashString("" + (boosterName + "_idle"));
        exitAnim = PlatformService2.hashString("" + (boosterName + "_exit"));
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onBack() {
        // Back works only in idle and goes through the same close click and exit sequence as the
        // close button.
        if (skeleton.animationIndex == idleAnim) {
            skeleton.setAnimationLooping(closeClickEvent, false);
        }
    }
}
