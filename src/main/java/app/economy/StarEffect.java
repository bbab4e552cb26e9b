/*
 * HUD star effect that flies from a spawn point to a destination and leaves hashed trail effects
 * along the way. create builds the effect, runs init and adds it to the map's entity list.
 * startPosition holds the destination. targetPosition is a waypoint that starts offset sideways
 * from the spawn point and moves toward the destination; the star chases this waypoint with a
 * speed that eases toward the full speed. The star removes itself within 20 units of the
 * destination.
 */
package app.economy;

import app.collections.PlatformService2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AboveGuiEntity;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.VfxTrail;

public class StarEffect extends AnimatedGameObject {

    public float speed;
    public Vector32 targetPosition = new Vector32();
    public Vector32 startPosition = new Vector32();
    public FrameTimer spawnTimer = new FrameTimer(0.02f);
    public FrameTimer lifeTimer = new FrameTimer(1);
    public int index, frameIndex = 0;
    public float moveSpeed;
    public boolean arrived;
    public String effectName = "starsHud";
    public float scaleFactor = 1f;

    public StarEffect() {
        super(379);
    }

    public static StarEffect create(int index, Vector32 point, float speed, float targetX, float targetY, boolean lifeTimer, float xOffSet, float interval) {
        StarEffect starEffect = new StarEffect();
        // A true flag holds the star still until lifeTimer fires once, which delays the start of
        // the flight.
        starEffect.arrived = lifeTimer;
        starEffect.init(index, point, speed, targetX, targetY, lifeTimer, xOffSet, interval);
        GameMap.getInstance().entityList.add(starEffect);
        return starEffect;
    }

    public final void init(int index, Vector32 position, float speed, float targetX, float targetY, boolean lifeTimer, float xOffSet, float interval) {
        this.index = index;
        if (lifeTimer) {
            this.lifeTimer.start();
        }
        spawnTimer.restartWithDuration(interval);
        spawnTimer.start();
        this.position.x = position.x;
        this.position.y = position.y;
        this.speed = speed;
        targetPosition = new Vector32();
        // The waypoint is pushed toward the horizontal middle of the screen. With a screen width
        // of 800, a spawn x of 600 and an offset of 50, the waypoint x is 550; a spawn x of 200
        // gives 250.
        targetPosition.x = this.position.x + (this.position.x > GameManager.screenWidth / 2.0f ? -1 : 1) * xOffSet;
        targetPosition.y = this.position.y;
        startPosition.x = targetX;
        startPosition.y = targetY;
        // A positive offset makes the speed ease in slowly with a lerp factor of 0.06; otherwise
        // the factor stays 1 and the full speed applies from the first update.
        if (xOffSet > 0) scaleFactor = 0.06f;
        // The star starts at one fifth of its full speed.
        moveSpeed = speed / 5;
        // Fixed unit direction from the waypoint to the destination, used each update to advance
        // the waypoint.
        velocity = GameUtils.unitVector(targetPosition.x, targetPosition.y, targetX, targetY);
    }

    public void setEffectName(String name) {
        this.effectName = name;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {

    }


    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        // Nothing is drawn here. The star adds itself to the GUI list on every other paint call,
        // and the flag flips on each call.
        if (!ignoreGUIListFlagAfterAdding) {
            GameMap.getInstance().addToGuiList(this);
            ignoreGUIListFlagAfterAdding = true;
        } else {
            ignoreGUIListFlagAfterAdding = false;
        }
    }

    @Override
    public void resetGameObject() {

    }


    @Override
    public void update() {
        if (lifeTimer.tickOnce()) {
            arrived = false;
        }

        if (!arrived) {
            // The waypoint keeps moving speed units along velocity until it is within 18 of the
            // destination; the star steers toward the waypoint each update.
            if (GameUtils.pointDistance(targetPosition, startPosition) > 18f) {
                targetPosition.x = targetPosition.x + (velocity.x * speed);
                targetPosition.y = targetPosition.y + (velocity.y * speed);
            }
            Vector32 currentTargetPosition = GameUtils.unitDirection(position, targetPosition);
            // Each update, moveSpeed moves by scaleFactor of the gap toward speed.
            moveSpeed = GameUtils.lerp(moveSpeed, speed, scaleFactor);
            position.x += (currentTargetPosition.x * moveSpeed);
            position.y += (currentTargetPosition.y * moveSpeed);
            // Each spawn tick emits a trail named effectName plus a counter from 1 to 5, for
            // example "starsHud1" to "starsHud5", and the counter then wraps to 0.
            if (spawnTimer.tickOnce()) {
                frameIndex = frameIndex + 1;
                VfxTrail.obtainTrailFromPoint(PlatformService2.hashString((effectName + frameIndex)), position, false, 1, 0, 3, AboveGuiEntity.getInstance());
                if (frameIndex >= 5) {
                    frameIndex = 0;
                }
            }
            // The 20-unit removal radius is larger than the waypoint's 18-unit stop, so the star
            // can reach it after the waypoint stops.
            if (GameUtils.pointDistance(position, startPosition) <= 20f) {
                setRemove(true);
            }
        }
    }
}
