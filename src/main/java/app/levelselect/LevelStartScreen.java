package app.levelselect;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.economy.PlayerSettings;
import app.levelselect2.BoosterListener;
import app.levelselect2.LevelSelectBoosterButton;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.SpineAnimationPlayer;

/**
 * The level start popup of the level select: it shows the level about to be played with a booster
 * button per "booster_" bone of the panel, and its play, upgrade and close buttons. Play uses the
 * boosters picked in pendingRewards and switches to gameplay. The tutorial* methods point the
 * tutorial marker at a button.
 */
public class LevelStartScreen extends GameScreen implements BoosterListener {
    public static final int enterAnim = PlatformService2.hashString("enter");
    public static final int idleAnim = PlatformService2.hashString("idle");
    public static final int exitAnim = PlatformService2.hashString("exit");
    public static final int markNoFingerEnterAnim = PlatformService2.hashString("markNoFinger_enter");
    public static final int markNoFingerIdleAnim = PlatformService2.hashString("markNoFinger_idle");
    public static final int markNoFingerExitAnim = PlatformService2.hashString("markNoFinger_exit");

    /** Boosters picked on the level select for the next level. */
    public static ObjectArrayList pendingRewards = new ObjectArrayList();
    /** True while the popup is shown. */
    public static boolean isScreenActive;
    /** Remote config: levels without the popup, and the success chances of the level (percent). */
    public static String excludedLevels = "";
    public static int normalSuccessChance;
    public static int ddaSuccessChance;

    public SpineAnimationPlayer panel;
    public AnimatorImpl buttons;
    public SpineAnimationPlayer mark;
    public ObjectArrayList boosterButtons = new ObjectArrayList();
    public String source = "levelSelect";
    public String pendingButton;
    public boolean closing;

    public LevelStartScreen(int id, BaseGameView owner, String name) {
        super(id, owner, name);
    }

    @Override
    public void onUnload() {
        GameAssets.loadLevelStartPanel();
        GameAssets.loadLevelStartBoosters();
        GameAssets.loadNarrativeTutorial();
        panel = new SpineAnimationPlayer(this, GameAssets.levelStartPanelSkeleton);
        panel.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        panel.update();
        buttons = new AnimatorImpl(panel.skeleton);
        mark = new SpineAnimationPlayer(this, GameAssets.narrativeTutorialSkeleton);
        boosterButtons.clear();
        for (Bone bone : panel.skeleton.getBones()) {
            String boneName = bone.getData().getName();
            if (boneName.startsWith("booster_")) {
                LevelSelectBoosterButton button = new LevelSelectBoosterButton(GameAssets.levelStartBoostersSkeleton, bone, boneName.substring("booster_".length()), owner);
                button.setListener(this);
                button.setParentScreen(this);
                button.setSource(source);
                // On the levels of the remote config range an unlocked booster can also be had for a rewarded video.
                if (!button.isAvailable() && GameSettings.isWatchAdBoosterLevel(LevelManager.getCurrentLevel().getLevelNumber())) button.createWatchAdsButton();
                boosterButtons.add(button);
            }
        }
    }

    /** Meta players start the level they play next when the popup opens without a level. */
    @Override
    public void onResume() {
        if (GameSettings.isMetaUser && LevelSelectScreen.getInstance() != null) {
            String[] key = LevelSelectScreen.getLevelName(LevelSelectScreen.getInstance().currentRestaurant, true).split("-");
            LevelManager.startLevelWithStars(Integer.parseInt(key[0]) - 1, Integer.parseInt(key[1]));
        }
        if (panel == null) onUnload();
        pendingRewards.clear();
        closing = false;
        isScreenActive = true;
        panel.setAnimationLooping(enterAnim, false);
    }

    @Override
    public void onPause() {
        isScreenActive = false;
        if (panel != null) panel.release();
        panel = null;
        buttons = null;
        if (mark != null) mark.release();
        mark = null;
        boosterButtons.clear();
    }

    @Override
    public void updateScreen() {
        if (panel == null) return;
        panel.update();
        buttons.update();
        if (pendingButton != null) mark.update();
        // Laid out on their bones every frame, as the level-end and pause screens lay out theirs.
        for (int i = 0; i < boosterButtons.size(); i++) ((LevelSelectBoosterButton) boosterButtons.get(i)).refreshLayout(1f);
    }

    /** Drawn with the overlays, above the backdrop that dims the map. */
    @Override
    public void drawOverlay(PolygonSpriteBatch batch) {
        if (panel == null) return;
        SpineAnimationPlayer.drawSkeleton(batch, panel.skeleton);
        LevelInfo level = LevelManager.getCurrentLevel();
        Bone label = panel.skeleton.findBone("levelNumber");
        if (level != null && label != null) {
            GameSettings.whiteFont.drawOnBone(batch, "LEVEL " + (level.getIndex() + 1), label);
        }
        for (int i = 0; i < boosterButtons.size(); i++) ((LevelSelectBoosterButton) boosterButtons.get(i)).render(batch, 1);
        for (int i = 0; i < boosterButtons.size(); i++) ((LevelSelectBoosterButton) boosterButtons.get(i)).renderCounts(batch, 1);
        if (pendingButton != null) SpineAnimationPlayer.drawSkeleton(batch, mark.skeleton);
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        if (panel == null || closing) return;
        for (int i = 0; i < boosterButtons.size(); i++) {
            LevelSelectBoosterButton button = (LevelSelectBoosterButton) boosterButtons.get(i);
            if (button.isAvailable() || !button.hitTest(x, y)) continue;
            button.handleTouch(x, y);
            return;
        }
        String box = buttons.getBoxAt(x, y);
        if (box == null) return;
        // During a tutorial only the marked button answers.
        if (pendingButton != null && !box.equals(pendingButton)) return;
        if (box.equals("play") || box.equals("replay")) {
            play();
        } else if (box.equals("upgrade")) {
            finishTutorial();
            closing = true;
            // the kitchen upgrades of the restaurant shown, as the restaurant button opens them
            if (LevelSelectScreen.getInstance() != null) app.screens.UpgradeShopScreen.soundBank = LevelSelectScreen.getInstance().currentRestaurant;
            GameSettings.changeViewInternal(510);
        } else if (box.equals("close")) {
            close();
        } else if (box.equals("skins")) {
            // the waitress skins, picked on the popup (levelStartPanelSkinPlacement)
            owner.setPendingView(((LevelSelectScreen) owner).skinScreen);
        }
    }

    public final void play() {
        finishTutorial();
        closing = true;
        PlayerSettings.consumeBoosters(pendingRewards);
        GameSettings.changeViewInternal(500);
    }

    public final void close() {
        finishTutorial();
        closing = true;
        pendingRewards.clear();
        panel.setAnimationLooping(exitAnim, false);
    }

    public final void finishTutorial() {
        if (pendingButton != null) {
            pendingButton = null;
            LevelSelectScreen.onTutorialFinished(LevelSelectScreen.pendingTutorial);
        }
    }

    @Override
    public void onBack() {
        if (panel != null && !closing && pendingButton == null) close();
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == enterAnim) {
            panel.setAnimationLooping(idleAnim, true);
        } else if (animId == exitAnim) {
            owner.popView();
        } else if (animId == markNoFingerEnterAnim) {
            mark.setAnimationLooping(markNoFingerIdleAnim, true);
        }
    }

    /** Where the popup was opened from, for the level start analytics. */
    public void setSource(String source) {
        this.source = source;
        for (int i = 0; i < boosterButtons.size(); i++) ((LevelSelectBoosterButton) boosterButtons.get(i)).setSource(source);
    }

    /** Drops the booster info effects once a booster was bought. */
    public void removeInfoVfx() {
        for (int i = 0; i < boosterButtons.size(); i++) ((LevelSelectBoosterButton) boosterButtons.get(i)).refreshState();
    }

    /** Points the tutorial marker at a panel bone; only that button answers until it is pressed. */
    public final void markButton(String boneName) {
        if (panel == null) onUnload();
        Bone bone = panel.skeleton.findBone(boneName);
        if (bone == null) return;
        LevelSelectScreen.setTutorialOffset(boneName);
        Vector32 offset = LevelSelectScreen.getTutorialPosition();
        mark.skeleton.setPosition(bone.getWorldX() + offset.x, bone.getWorldY() + offset.y);
        mark.skeleton.getRootBone().setScale(LevelSelectScreen.getTutorialScale());
        mark.setAnimationLooping(markNoFingerEnterAnim, false);
        pendingButton = boneName;
        LevelSelectScreen.tutorialActive = true;
    }

    public void tutorialClickPlay() {
        markButton("play");
    }

    public void tutorialClickUpgrade() {
        markButton("upgrade");
    }

    public void tutorialReplayLevel() {
        markButton("replay");
    }

    public void tutorialClickBooster(String booster) {
        markButton("booster_" + booster);
    }

    @Override
    public void onBoosterUsed(String boosterId) {
        // a booster bought with coins: the map's coin counter shows what is left
        app.economy.Currency.syncRcDisplay();
        if (pendingButton != null && pendingButton.equals("booster_" + boosterId)) finishTutorial();
    }

    @Override
    public void onBoosterAdClosed(String boosterId) {
        // The granted booster shows its count in place of its price.
        for (int i = 0; i < boosterButtons.size(); i++) ((LevelSelectBoosterButton) boosterButtons.get(i)).refreshCountDisplay();
        onBoosterUsed(boosterId);
    }
}
