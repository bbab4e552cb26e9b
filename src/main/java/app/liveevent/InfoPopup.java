/*
 * Shows a live event's info screen from "<asset path>/info_skeleton" as one enter, idle and exit
 * sequence. Any tap, or back, while idle starts the exit, and the end of the exit pops the view.
 * The first time it is shown for an event, onResume marks the info tutorial as shown and sets
 * closing, so the exit then also queues the event's main view on the level select screen. onPause
 * disposes the player and onResume rebuilds it through onUnload.
 */
package app.liveevent;

import app.collections.PlatformService2;
import app.levelselect.LevelSelectScreen;
import app.objects.SkeletonHolder;

import autocomplete.DebugManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

public class InfoPopup extends GameScreen {

    public static final int ENTER_ANIM = PlatformService2.hashString("infoEnter");
    public static final int IDLE_ANIM = PlatformService2.hashString("infoIdle");
    public static final int EXIT_ANIM = PlatformService2.hashString("infoExit");
    public LiveEvent event;
    public SpineAnimationPlayer animator;
    /**
     * Set only on the first showing for an event, and cleared once the routing to the event's view
     * has been done.
     */
    public boolean closing;

    public InfoPopup(int stateId, BaseGameView view, String name) {
        super(stateId, view, name);
    }

    @Override
    public void onAnimationComplete(int animIndex) {
        if (animIndex == ENTER_ANIM) {
            this.animator.setAnimationLooping(IDLE_ANIM, true);
        } else if (animIndex == EXIT_ANIM) {
            // The view is popped before the routing. A RaceEvent goes to the effect animator and a
            // TaskEvent to the booster panel; other types only close.
            this.owner.popView();
            if (this.closing) {
                this.closing = false;
                String eventType = this.event.definition.eventType;
                if (eventType == "RaceEvent") {
                    LevelSelectScreen.effectAnimator.setRaceEvent(this.event);
                    LevelSelectScreen.getInstance().setPendingView(LevelSelectScreen.effectAnimator);
                } else if (eventType == "TaskEvent") {
                    LevelSelectScreen.boosterPanel.setStage(this.event);
                    LevelSelectScreen.getInstance().setPendingView(LevelSelectScreen.boosterPanel);
                }
            }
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
    }

    @Override
    public void onResume() {
        // closing has to be read before setInfoScreenTutorialShown; read afterwards, it would be
        // false every time.
        this.closing = !this.event.infoScreenTutorialShown;
        if (this.closing) {
            this.event.setInfoScreenTutorialShown();
        }
        onUnload();
        this.animator.setAnimationLooping(ENTER_ANIM, false);
        this.animator.update();
        this.animator.update();
    }

    @Override
    public void onUnload() {
        SkeletonHolder skeletonHolder = GameAssets.getDoubleScaleSkeleton(
                this.event.definition.getServerAssetPath() + "/info_skeleton");
        this.animator = new SpineAnimationPlayer(this, skeletonHolder);
        this.animator.skeleton.setX(GameManager.screenWidth / 2);
        this.animator.skeleton.setY(GameManager.screenHeight / 2);
        this.animator.update();
        this.animator.update();
    }

    @Override
    public void onLoad() {
        // Starts the exit whatever animation is current, unlike onBack and onPointerUp, which only
        // act while idle.
        this.animator.setAnimationLooping(EXIT_ANIM, false);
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
        // Any tap anywhere closes the popup, but only once the enter animation has finished.
        if (this.animator.animationIndex == IDLE_ANIM) {
            this.animator.setAnimationLooping(EXIT_ANIM, false);
        }
    }

    @Override
    public void updateScreen() {
        // The skeleton is centred again each frame so it stays centred if the screen size changes.
        this.animator.skeleton.setX(GameManager.screenWidth / 2);
        this.animator.skeleton.setY(GameManager.screenHeight / 2);
        this.animator.update();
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
