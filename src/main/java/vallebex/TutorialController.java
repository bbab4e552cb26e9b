/*
 * Plays the tutorial hand and popup skeleton and moves it to the cursor point on each
 * updateSwipeTarget call. Public methods start an animation, and animationStateCompleteOfSkeleton
 * chains the rest: each popup enters, then idles until dismissPopup plays its exit, and the long
 * swipe cycles through enter, idle and exit. During the swipe idle, updateSwipeTarget eases the
 * cursor toward targetPosition and starts the exit on arrival; the exit then returns the cursor to
 * where the swipe began and enters again. Closing the second popup also clears the screen's
 * tutorial state.
 */
package vallebex;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.SpineAnimationPlayer;

import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.objects.SkeletonHolder;
import collision.AnimatorImpl;
import vallebex.ValleBexScreen;

public class TutorialController implements SkeletonListener {
    /**
     * Ids are hashed animation names, matched against animationIndex and completion ids.
     */
    public static int blankAnimation = PlatformService2.hashString("blank");
    public static int idleAnimation = PlatformService2.hashString("idle");
    public static int longSwipeEnter = PlatformService2.hashString("longSwipe_enter");
    public static int longSwipeIdle = PlatformService2.hashString("longSwipe_idle");
    public static int longSwipeExit = PlatformService2.hashString("longSwipe_exit");
    public static int popup1Enter = PlatformService2.hashString("popup1_enter");
    public static int popup1Idle = PlatformService2.hashString("popup1_idle");
    public static int popup1Exit = PlatformService2.hashString("popup1_exit");
    public static int popup2Enter = PlatformService2.hashString("popup2_enter");
    public static int popup2Idle = PlatformService2.hashString("popup2_idle");
    public static int popup2Exit = PlatformService2.hashString("popup2_exit");
    public static int swipeMerge1Enter = PlatformService2.hashString("swipeMerge1_enter");
    public static int swipeMerge1Animation = PlatformService2.hashString("swipeMerge1");

    public SpineAnimationPlayer skeleton;
    /**
     * The point the long swipe eases toward; setTarget stores a copy.
     */
    public Vector32 targetPosition;
    public AnimatorImpl collision;
    /**
     * Cursor position recorded when a swipe's enter finished and restored after each exit; it is
     * null until the first enter completes, which always happens before any exit.
     */
    public Vector32 savedPosition;
    /**
     * Starts at the centre of the screen.
     */
    public Vector32 cursor;

    public TutorialController() {
        SkeletonHolder skeletonHolder = new SkeletonHolder("Images/GUI/valleBex/tutorial_skeleton", 0.5f);
        this.skeleton = new SpineAnimationPlayer(this, skeletonHolder);
        this.collision = new AnimatorImpl(this.skeleton.skeleton);
        this.cursor = new Vector32();
        this.cursor.x = (float) (GameManager.screenWidth / 2);
        this.cursor.y = (float) (GameManager.screenHeight / 2);
        this.targetPosition = new Vector32();
    }

    public boolean isPopupVisible() {
        int animationIndex = this.skeleton.animationIndex;
        // popup2Exit still counts as visible, while popup1Exit does not.
        return animationIndex == popup1Idle || animationIndex == popup2Idle || animationIndex == popup2Exit;
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float trackTime, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == swipeMerge1Enter) {
            this.skeleton.setAnimation(swipeMerge1Animation, -1);
            this.skeleton.update();
        } else if (animationId == longSwipeExit) {
            // Returning to the saved point and re-entering makes the swipe repeat until another
            // animation replaces it.
            this.cursor.copyFrom(this.savedPosition);
            this.skeleton.setAnimation(longSwipeEnter, 1);
            this.skeleton.update();
        } else if (animationId == longSwipeEnter) {
            // A copy, so later cursor moves leave the saved start unchanged.
            this.savedPosition = new Vector32(this.cursor);
            this.skeleton.setAnimationLooping(longSwipeIdle, true);
        } else if (animationId == popup1Enter) {
            this.skeleton.setAnimationLooping(popup1Idle, true);
        } else if (animationId == popup1Exit) {
            this.skeleton.setAnimationLooping(blankAnimation, true);
        } else if (animationId == popup2Enter) {
            this.skeleton.setAnimationLooping(popup2Idle, true);
        } else if (animationId == popup2Exit) {
            // Only the second popup clears the screen's tutorial state.
            ValleBexScreen.instance.stateController.clearTutorialState();
            this.skeleton.setAnimationLooping(blankAnimation, true);
        }
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        SpineAnimationPlayer.draw(polygonSpriteBatch, this.skeleton.skeleton);
        this.collision.draw(polygonSpriteBatch, Vector32.ZERO);
    }

    public void startLongSwipe() {
        this.skeleton.setAnimation(longSwipeEnter, 1);
        this.skeleton.update();
        this.skeleton.update();
    }

    public void clearTutorial() {
        this.skeleton.setAnimationLooping(blankAnimation, true);
        this.skeleton.update();
        this.skeleton.update();
    }

    public void showPopup1() {
        this.skeleton.setAnimationLooping(popup1Enter, false);
        this.skeleton.update();
        this.skeleton.update();
    }

    public void showPopup2() {
        this.skeleton.setAnimationLooping(popup2Enter, false);
        this.skeleton.update();
        this.skeleton.update();
    }

    /**
     * Does nothing unless a popup is idling, so calls made during an enter or exit are ignored.
     */
    public void dismissPopup() {
        int animationIndex = this.skeleton.animationIndex;
        if (animationIndex == popup1Idle) {
            this.skeleton.setAnimationLooping(popup1Exit, false);
        } else if (animationIndex == popup2Idle) {
            this.skeleton.setAnimationLooping(popup2Exit, false);
        }
    }

    public void moveCursorTo(Vector32 vector32) {
        this.cursor.copyFrom(vector32);
    }

    public void playSwipeMerge() {
        this.skeleton.setAnimationLooping(swipeMerge1Enter, false);
        this.skeleton.update();
        this.skeleton.update();
        this.skeleton.update();
        this.skeleton.update();
    }

    public void showIdle() {
        this.skeleton.setAnimation(idleAnimation, -1);
        this.skeleton.update();
        this.skeleton.update();
    }

    public void setTarget(Vector32 vector32) {
        // Copies the vector, so later changes to the caller's vector do not move the target.
        this.targetPosition = new Vector32(vector32);
    }

    public void updateSwipeTarget() {
        if (this.skeleton.animationIndex == longSwipeIdle) {
            Vector32 vector32 = this.cursor;
            // Each call closes 5 percent of the remaining gap: going from 0 toward 100, the cursor
            // reaches 5, then 9.75.
            vector32.x = GameUtils.lerp(vector32.x, this.targetPosition.x, 0.05f);
            Vector32 vector322 = this.cursor;
            vector322.y = GameUtils.lerp(vector322.y, this.targetPosition.y, 0.05f);
            // The exit starts once the cursor is within 2 units of the target.
            if (GameUtils.pointDistance(this.targetPosition, this.cursor) <= 2.0f) {
                this.skeleton.setAnimationLooping(longSwipeExit, false);
            }
        }
        // The skeleton follows the cursor on every call, whatever animation is playing.
        this.skeleton.skeleton.setX(this.cursor.x);
        this.skeleton.skeleton.setY(this.cursor.y);
        this.skeleton.update();
        this.collision.update();
    }
}
