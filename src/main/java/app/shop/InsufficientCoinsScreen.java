/*
 * Builds and runs the overlay shown when the player lacks coins, offering the coin packs of one
 * spending bracket. Static loadInsufficientData must run first to fill insufficientData from JSON.
 * Each onResume picks the first bracket whose range holds the player's rounded purchase total,
 * builds a ShopCard per pack and plays the enter animation. onAnimationComplete then switches to
 * the looping idle animation, and taps are handled only while idle. The map is painted behind,
 * dimmed by drawBackdrop, with skeleton, buttons, cards and coin count on top.
 */
package app.shop;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.IapPack;
import com.taltavik.newgameproject.Game;

public class InsufficientCoinsScreen extends GameScreen {
    /**
     * Spine player for the screen skeleton; its bones anchor the coin count and every card, and
     * its current animation gates input.
     */
    public SpineAnimationPlayer animation;
    public Bone coinsCountBone;
    public AnimatorImpl buttons;

    /**
     * Maps a bracket key such as "100-500" to a PropertyMap of string values; shared by all
     * instances and null until loadInsufficientData runs.
     */
    public static PropertyMap insufficientData;

    public ObjectArrayList coinPacks;

    /**
     * Defaults used when the chosen bracket has no "placementAnim" entry; once a bracket sets them
     * they stay changed for later screens too, since they are static.
     */
    public static int enterAnimId = PlatformService2.hashString("coinPack_6_enter");
    public static int idleAnimId = PlatformService2.hashString("coinPack_6_idle");

    public InsufficientCoinsScreen(int id, BaseGameView parent, String templateFilePath) {
        super(id, parent, templateFilePath);
        onUnload();
    }

    // range keys look like "min-max", where "max" as upper part means no upper bound
    private boolean isInCoinRange(String range) {
        // The total is rounded before comparison and both bounds are inclusive: a total of 499.6
        // becomes 500, so "100-500" matches and "501-max" does not.
        float totalCoinsPurchased = Math.round(PlayerSettings.getTotalAmountPurchased());
        String[] values = range.split("-");
        int minCoins = Integer.parseInt(values[0]);
        if (values[1].equals("max")) {
            return totalCoinsPurchased >= minCoins;
        } else {
            int maxCoins = Integer.parseInt(values[1]);
            return totalCoinsPurchased >= minCoins && totalCoinsPurchased <= maxCoins;
        }
    }


    /**
     * Three passes draw layers across all cards: every skeleton, then every booster grid, then
     * every label, so no card's art covers another card's labels.
     */
    private void renderCoinPacks(PolygonSpriteBatch polygonSpriteBatch) {
        for (int i = 0; i < coinPacks.size(); i++) {
            ShopCard card = ((ShopCard) coinPacks.get(i));
            card.renderSkeleton(polygonSpriteBatch);
        }
        for (int i = 0; i < coinPacks.size(); i++) {
            ShopCard card = ((ShopCard) coinPacks.get(i));
            card.renderBoosterGrid(polygonSpriteBatch);
        }
        for (int i = 0; i < coinPacks.size(); i++) {
            ShopCard card = ((ShopCard) coinPacks.get(i));
            card.renderLabels(polygonSpriteBatch);
        }
    }

    private void renderCoinsCount(PolygonSpriteBatch polygonSpriteBatch) {
        int usableCurrency = (int) Currency.getBalance(1);

        // With sparks active or in a debug build, the smaller of the balance and pcDisplay is
        // shown, e.g. balance 500 and pcDisplay 420 shows 420.
        if(SparkEmitter.active || Game.isDebugBuild){
            int pcDisplay = Currency.getPcDisplay();
            if(pcDisplay < Currency.getBalance(1))
                usableCurrency = pcDisplay;
        }
        String coins = GameUtils.formatCount(usableCurrency);
        GameSettings.whiteFont.drawOnBone(polygonSpriteBatch, "" + coins, coinsCountBone);
    }

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().paint2(polygonSpriteBatch);
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // Call order sets stacking: skeleton, then buttons, then cards, with the coin count drawn
        // last on top.
        SpineAnimationPlayer.draw(polygonSpriteBatch, animation.skeleton);
        buttons.draw(polygonSpriteBatch, Vector32.ZERO);
        renderCoinPacks(polygonSpriteBatch);
        renderCoinsCount(polygonSpriteBatch);
    }

    @Override
    public void onKeyEvent(int id, String text) {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDrag(int i, int xPos, int yPos) {

    }

    @Override
    public void onPointerUp(int i, int x, int y) {
        // Taps are ignored until the idle animation is playing; a close tap shows the first promo
        // screen before popping this view and skips the card checks.
        if (animation.animationIndex == idleAnimId) {
            if (buttons.getButtonAt(x, y).equals("close_box")) {
                GameSettings.showFirstPromoScreen();
                Game.popView();
                return;
            }

            // Every card whose price button contains the point plays its click animation, so
            // overlapping cards would all react.
            for (int j = 0; j < coinPacks.size(); j++){
                ShopCard card = (ShopCard) coinPacks.get(j);
                if (card.isPriceButtonAt(x, y)) {
                    card.playClickAnimation();
                }
            }
        }
    }

    @Override
    public void updateScreen() {
        animation.update();
        buttons.update();
        for (int i = 0; i < coinPacks.size(); i++) {
            ((ShopCard) coinPacks.get(i)).update();
        }
    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onCommand(int id, int value, String[] data) {

    }

    @Override
    public void onBack() {
        Game.popView();
    }

    @Override
    public void drawBackdrop(PolygonSpriteBatch polygonSpriteBatch) {
        // Black at alpha 220 over a rectangle reaching 500 pixels past each screen edge, dimming
        // everything drawn behind.
        Bitmap.drawPixelColored(polygonSpriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 220);
    }

    /**
     * Scans brackets in the map's iteration order and stops at the first matching range, so with
     * overlapping ranges the earlier key wins, and with no match the list stays empty.
     */
    public final void loadCoinPacks() {
        coinPacks = new ObjectArrayList();

        CursorIterator iter = insufficientData.iterator2();
        while (iter.advance()) {

            String key = (String) iter.current();
            if (isInCoinRange(key)) {
                PropertyMap bracket = (PropertyMap) insufficientData.get(key);
                CursorIterator bracketKeys = bracket.iterator2();
                while (bracketKeys.advance()) {
                    String boosterKey = (String) bracketKeys.current();
                    String boosterKeyVal = (String) bracket.get(boosterKey);
                    // "placementAnim" names the animation pair, e.g. "coinPack_6" gives
                    // "coinPack_6_enter" and "coinPack_6_idle"; every other key is an IapPack id
                    // whose value names the bone the card sits on.
                    if (boosterKey.equals("placementAnim")) {
                        enterAnimId = PlatformService2.hashString(boosterKeyVal + "_enter");
                        idleAnimId = PlatformService2.hashString(boosterKeyVal + "_idle");
                    } else {
                        // A failure on one pack is logged and skipped so the remaining packs still
                        // load; an id with no pack yields null and is skipped without logging.
                        try {
                            IapPack pack = IapPack.findPackById(boosterKey);
                            if (pack != null) {
                                ShopCard card = new ShopCard(pack, animation.skeleton.findBone(boosterKeyVal), GameAssets.shopCardSkeleton, null);
                                card.refreshPrices();
                                coinPacks.add(card);
                            }
                        } catch (Exception e) {
                            PlatformService2.logException("screenInsuffCoinsException", e);
                            if (GameSettings.forceDebugEnabled) e.printStackTrace();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onAnimationComplete(int index) {
        super.onAnimationComplete(index);
        // Only the end of the enter animation is acted on, switching to the idle loop that
        // onPointerUp requires before handling taps.
        if (index == enterAnimId) {
            animation.setAnimationLooping(idleAnimId, true);
        }
    }

    /**
     * Expects an "insufficientScreen" object whose children are brackets keyed by range, each
     * holding named string values; a new map replaces any earlier one.
     */
    public static void loadInsufficientData(JsonValue obj) {
        insufficientData = new PropertyMap();
        JsonValue insuficientJson = obj.get("insufficientScreen");
        for (int i = 0; i < insuficientJson.size; i++) {
            JsonValue child = insuficientJson.get(i);
            String key = child.name;
            PropertyMap bracket = new PropertyMap();
            for (int k = 0; k < child.size; k++) {
                JsonValue grandChild = child.get(k);
                bracket.put(grandChild.name, grandChild.asString());
            }
            insufficientData.put(key, bracket);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // Cards load first because a matching bracket's "placementAnim" can change enterAnimId
        // before the enter animation starts.
        loadCoinPacks();
        animation.setAnimationLooping(enterAnimId, false);
        animation.update();
        animation.update();
    }

    @Override
    public void onLoad() {

    }

    /**
     * Rebuilds the skeleton player and button animator from the coin-pack assets and centres the
     * skeleton; the constructor also calls this for initial setup, leaving cards to onResume.
     */
    @Override
    public void onUnload() {
        GameAssets.initCoinPackAssets();
        animation = new SpineAnimationPlayer(this, GameAssets.notEnoughCoinsSkeleton);
        buttons = new AnimatorImpl(animation.skeleton);

        animation.skeleton.setX(GameManager.screenWidth / 2);
        animation.skeleton.setY(GameManager.screenHeight / 2);

        coinsCountBone = animation.skeleton.findBone("coinsCount");

        animation.update();
        animation.update();
        buttons.update();
    }
}
