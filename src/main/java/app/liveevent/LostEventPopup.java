/*
 * Shows the lost-event popup from "<asset path>/lostEvent_skeleton" with the
 * "eventScreen_eventLoseScreen" text panel. After entering it idles; a tap on ok_box plays okPress
 * and then the exit, while back goes straight to the exit. When the exit ends, the level select
 * screen's race or task view is notified and the view is popped. onResume rebuilds the player and
 * its UI through onUnload and sends the event-failed analytics each time it runs, and onPause
 * disposes them both.
 */
package app.liveevent;

import app.collections.PlatformService2;
import app.levelselect.LevelSelectScreen;
import app.objects.SkeletonHolder;

import autocomplete.DebugManager;

import collision.AnimatorImpl;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

public class LostEventPopup extends GameScreen {

    public static final int ENTER_ANIM = PlatformService2.hashString("enter");
    public static final int IDLE_ANIM = PlatformService2.hashString("idle");
    public static final int EXIT_ANIM = PlatformService2.hashString("exit");
    public static final int OK_PRESS_ANIM = PlatformService2.hashString("okPress");
    /**
     * Root-bone scale taken from the definition's "eventLosePopup" entry, defaulting to 1.0, and
     * also passed to the panel's render.
     */
    public float scale;
    public LiveEvent event;
    public SpineAnimationPlayer animator;
    public AnimatorImpl ui;
    public TaskEventView panel;

    public LostEventPopup(int stateId, BaseGameView view, String name) {
        super(stateId, view, name);
        this.scale = 1.0F;
    }

    @Override
    public void onAnimationComplete(int animIndex) {
        if (animIndex == ENTER_ANIM) {
            this.animator.setAnimationLooping(IDLE_ANIM, true);
        } else if (animIndex == OK_PRESS_ANIM) {
            this.animator.setAnimationLooping(EXIT_ANIM, false);
        } else if (animIndex == EXIT_ANIM) {
            // A RaceEvent sets the effect animator's reward panel flag and a TaskEvent advances
            // the booster panel's stage; other types only close.
            String eventType = this.event.definition.eventType;
            if (eventType == "RaceEvent") {
                LevelSelectScreen.effectAnimator.showRewardPanelFlag();
            } else if (eventType == "TaskEvent") {
                LevelSelectScreen.boosterPanel.onStageAdvanced();
            }
            this.owner.popView();
        }
    }

    public void setEvent(LiveEvent liveEvent) {
        this.event = liveEvent;
    }

    @Override
    public void onBack() {
        if (this.animator.animationIndex == IDLE_ANIM) {
            this.animator.setAnimationLooping(EXIT_ANIM, false);
        }
    }

    @Override
    public void onPause() {
        if (this.animator != null) {
            this.animator.disposeResources();
        }
        this.animator = null;
        if (this.ui != null) {
            this.ui.dispose();
        }
        this.ui = null;
    }

    @Override
    public void onResume() {
        // onUnload builds the player that the enter animation below needs, so it must run first.
        onUnload();
        this.animator.setAnimationLooping(ENTER_ANIM, false);
        this.animator.update();
        this.animator.update();
        LiveEventAnalytics.sendEventFailed(this.event);
    }

    @Override
    public void onUnload() {
        this.scale = (Float) this.event.definition.overallScale.getOrDefault("eventLosePopup", 1.0F);
        SkeletonHolder skeletonHolder = GameAssets.getDoubleScaleSkeleton(
                this.event.definition.getServerAssetPath() + "/lostEvent_skeleton");
        this.animator = new SpineAnimationPlayer(this, skeletonHolder);
        this.ui = new AnimatorImpl(this.animator.skeleton);
        this.animator.skeleton.setX(GameManager.screenWidth / 2);
        this.animator.skeleton.setY(GameManager.screenHeight / 2);
        this.animator.update();
        this.animator.update();
        this.ui.update();
        this.panel = new TaskEventView(this.event, "eventScreen_eventLoseScreen", this.animator);
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        // The hit test runs only while idle; a tap outside ok_box, or during enter, press or exit,
        // is ignored.
        if (this.animator.animationIndex == IDLE_ANIM && this.ui.getNameAt(x, y).equals("ok_box")) {
            this.animator.setAnimationLooping(OK_PRESS_ANIM, false);
        }
    }

    @Override
    public void updateScreen() {
        // Scale and centre are applied again every frame before the update.
        this.animator.skeleton.getRootBone().setScale(this.scale);
        this.animator.skeleton.setX(GameManager.screenWidth / 2);
        this.animator.skeleton.setY(GameManager.screenHeight / 2);
        this.animator.update();
        this.ui.update();
    }

    @Override
    public void drawScreen(PolygonSpriteBatch batch) {
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().paint2(batch);
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch batch) {
        SpineAnimationPlayer.draw(batch, this.animator.skeleton);
        this.ui.draw(batch, Vector32.ZERO);
        this.panel.render(batch, this.scale);
        if (DebugManager.topLevelDebug) {
            String animName = PlatformService2.getCachedString(this.animator.animationIndex);
            Bitmap.drawTextRed(batch, animName, GameManager.screenWidth / 2,
                    GameManager.screenHeight * 0.9F);
        }
    }

    @Override
    public void onKeyEvent(int keyCode, String keyText) {
    }

    @Override
    public void onCommand(int commandId, int arg1, String[] args) {
    }
}
