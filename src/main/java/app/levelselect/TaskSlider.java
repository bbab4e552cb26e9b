/*
 * Turns horizontal drags into a scroll position for the level-select map, kept between the first
 * map entry and the gem sprite. The touch handlers track one active pointer and a per-move
 * velocity. update, through clampAndScroll, clamps the position, applies the velocity and damps
 * it, and the render methods copy the position to a drawer. The bounds are read lazily on first
 * use and stay unset for meta users.
 */
package app.levelselect;

import app.camera.CameraController;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MapObjectData;

public class TaskSlider extends AnimatedGameObject {
    // -999 while no pointer is held
    public int activeId = -999;
    /**
     * Last pointer x, used to turn the next drag event into a delta.
     */
    public int lastPosition;
    public float velocity = 0.0f;
    /**
     * Total absolute movement of the current touch; on release, more than 10 counts as a drag
     * rather than a tap.
     */
    public int movedDistance;
    public Bounds drawer;
    /**
     * Static, computed once from the screen width; the left limit lies this far beyond leftX.
     */
    public static final float edgeMargin = GameManager.screenWidth * 0.4f;
    public float leftScreenX;
    public float leftX;
    public float rightScreenX;
    public float rightX;
    public static boolean atTarget;
    public Boolean initialized = false;

    public TaskSlider(int oid, MapObjectData mapObjectData) {
        super(oid, mapObjectData);
    }

    public void handleDrag(int id, int x, int y) {
        if (activeId == id) {
            dragTo(x, y);
        }
    }

    /**
     * A new pointer is captured only when none is held; extra touches are ignored.
     */
    public void handleTouchDown(int id, int x, int y) {
        if (activeId == -999) {
            activeId = id;
            lastPosition = x;
            movedDistance = 0;
        }
    }

    /**
     * Returns true when the held pointer moved more than 10, keeping its velocity so the scroll
     * coasts. Otherwise velocity is zeroed, including for a pointer that was not held.
     */
    public boolean handleTouchUp(int id, int x, int y) {
        if (activeId == id) {
            activeId = -999;
            if (movedDistance > 10) return true;
        }
        velocity = 0;
        return false;
    }

    public void dragTo(int x, int y) {
        // Velocity is moved toward the x delta since the last event, using lerp with factor 1.
        // movedDistance adds its absolute value, truncated to int by the compound assignment.
        velocity = GameUtils.lerp(velocity, x - lastPosition, 1);
        lastPosition = x;
        movedDistance += Math.abs(velocity);
    }

    public final void clampAndScroll() {
        initBounds();

        this.leftScreenX = GameUtils.toScreenX(leftX);
        this.rightScreenX = GameUtils.toScreenX(rightX);

        // Clamps position.x to the range from leftX + edgeMargin to rightX.
        if (position.x < leftX + edgeMargin) {
            position.x = leftX + edgeMargin;
        }
        if (position.x > rightX) {
            position.x = rightX;
        }
        // A step that would bring the left bound past 10% of screen width, or the right bound
        // below half of it, is skipped without damping the velocity.
        if (velocity > 0 && leftScreenX + velocity > GameManager.screenWidth * 0.1f) {
            return;
        }
        if (velocity < 0 && rightScreenX + velocity < GameManager.screenWidth * 0.5f) {
            return;
        }

        // at target once the camera width has settled or the slider rests on a bound
        if (Math.abs(CameraController.savedCamRect.getWidth() - CameraController.camRect.getWidth()) < 1f || (position.x == rightX || position.x == leftX + edgeMargin))
            atTarget = true;
        else atTarget = false;
        // The position moves opposite to the finger, then velocity decays toward zero by lerp 0.8
        // on each update.
        position.x -= velocity;
        velocity = GameUtils.lerp(velocity, 0, 0.8f);

    }

    public void renderToDrawer() {
        // Meta users get no drawer update.
        if (GameSettings.isMetaUser) return;
        update();
        drawer.setPosition((int) position.x, (int) position.y);
    }

    public void renderTo(Bounds drawer) {
        update();
        drawer.setPosition((int) position.x, (int) position.y);
    }

    /**
     * Reads the bounds once; for meta users leftX and rightX keep their default of 0.
     */
    public final void initBounds() {
        if (!initialized) {
            initialized = true;
            if (!GameSettings.isMetaUser) {
                this.leftX = LevelSelectScreen.firstMapEntry.position.x;
                this.rightX = LevelSelectScreen.gemSprite.position.x;
            }
        }
    }

    /**
     * Jumps to x, clamped to the same range as scrolling, without touching velocity.
     */
    public void moveTo(float x) {
        initBounds();
        if (x < leftX + edgeMargin) {
            x = leftX + edgeMargin;
        }
        if (x > rightX) {
            x = rightX;
        }
        position.x = x;
    }

    @Override
    public void update() {
        clampAndScroll();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {
        String[] debugMenuItems = DebugManager.debugMenuItems;
    }

    @Override
    public void animationStateComplete(int aid) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }
}
