/*
 * Runs a map entity that can follow a path, rotate in one of several modes, play a positional
 * sound and carry the enemies attached to its collider. The constructor reads map properties for
 * the sound and for camera following. For terrain-like objects it also builds a grid of tile
 * centres and registers it for pathfinding. Each update first stores the previous pose, then
 * changes rotation and position, and then moves attached enemies and the collider by the
 * difference. Switch events change speed, angles, path direction, start position and sound while
 * the game runs, and a parent's motion arrives through updateFromParent.
 */
package app.objects;

import app.camera.CameraController;
import app.camera.Tickable;
import app.collections.CursorIterator;
import app.collections.SoundEffect;
import app.collections.PlatformService2;
import enemies.EnemyBase;
import app.pathfind.PathFinder;
import collision.ColliderObject;
import collision.CollisionShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SoundPlayListener;
import com.taltavik.newgameproject.TerrainCollision;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import autocomplete.DebugManager;
import autocomplete.GameLogger;
import timeline.TimeLineManager;

public class RotatingPlatform extends BaseEntity implements Tickable, SoundPlayListener {
    /**
     * Degrees added to rotation on each rotation update, not scaled by deltaTime. Sweeps flip its
     * sign at each end, and limited rotation sets it to zero when it stops.
     */
    public float angularVelocity;
    /**
     * Angle the sweep returns to; it is swapped with sweepTargetAngle at every reversal.
     */
    public int sweepStartAngle;
    /**
     * Rotation pauses when the normalised angle lies less than one angular step past a multiple of
     * this value.
     */
    public float pauseAngleStep;
    public boolean ignoreParentMovement;
    public float initialRotation;
    public boolean ignoreParentRotation;
    public boolean ignoreParentX;
    public boolean ignoreParentY;
    /**
     * Set when the sound was stopped for zero volume or sleep, so updateSound can restart a
     * looping sound once volume is positive again.
     */
    public boolean soundStopped;
    /**
     * Last per-second speeds passed to move by applyVelocity.
     */
    public float velocityX;
    public float velocityY;
    public int rotationType;
    /**
     * Rotation at the start of the frame; updateAttachedEnemy rotates enemies by the difference
     * from it.
     */
    public float previousRotation;
    public int pathMovementType;
    /**
     * Position at the start of the frame; attached enemies and the collider are shifted by the
     * difference from it.
     */
    public float previousX;
    public float previousY;
    /**
     * Zero selects sweeping without pauses in updateSweepRotation.
     */
    public int pauseDuration;
    public FrameTimer pauseTimer;
    public int maxAngle;
    public boolean hasMaxAngle;
    /**
     * Hash of the soundPath property, used as the key in SoundManager.
     */
    public int soundId;
    /**
     * A value of -1 makes the sound loop and allows updateSound to restart it.
     */
    public int soundLoopCount;
    public float soundVolume;
    public float soundPitch;
    public FrameTimer soundDelayTimer;
    public int soundPlayType;
    public int soundStopType;
    /**
     * Counts updates so the sound volume is refreshed only once every 31 calls.
     */
    public int soundUpdateCounter;
    /**
     * A zero scale means the camera offset has not been captured yet; initCameraFollow fills these
     * four fields once.
     */
    public float initialCameraScaleX;
    public float cameraOffsetX;
    public float initialCameraScaleY;
    public float cameraOffsetY;
    public boolean scrollsTexture;
    public ColliderObject collisionBody;
    public int sweepTargetAngle;
    public boolean isDeallocating = false;
    /**
     * Stays -1 until onSoundPlayEvent reports an instance for soundId; the volume and restart
     * logic in updateSound waits for it.
     */
    public long soundInstanceId = -1L;
    public int SOUND_TYPE_ENTER = 1;
    public int SOUND_TYPE_SWITCH = 2;
    public int SOUND_STOP_EXIT = 1;
    public int SOUND_STOP_SWITCH = 2;
    /**
     * Defaults of 100 are replaced by the level's cell size whenever that size is non-zero.
     */
    public int tileWidth = 100;
    public int tileHeight = 100;
    /**
     * Position restored by resetEntity and written by the posX and posY switches.
     */
    public Vector32 startPosition = new Vector32();
    public boolean isOnScreen;
    public boolean followCamera;
    public boolean followCameraX;
    public boolean followCameraY;
    public int gridColumns;
    public int gridRows;
    /**
     * Row-major, indexed as row * gridColumns + column, with one entry per tile.
     */
    public boolean[] tileOccupied;
    public Vector32[] tileCenters;
    public PathFinder pathfindingGrid;

    public RotatingPlatform(MapObjectData mapObjectData) {
        super(mapObjectData);
        ID = 9991;
        isOnScreen = false;
        initSound(mapObjectData);
        // The assignment inside the condition stores the flag. The per-axis flags default to true
        // and are read only when following is on.
        if (followCamera = Boolean.parseBoolean((String) mapObjectData.properties.getOrDefault("followCamera", "false"))) {
            followCameraX = Boolean.parseBoolean((String) mapObjectData.properties.getOrDefault("followCameraX", "true"));
            followCameraY = Boolean.parseBoolean((String) mapObjectData.properties.getOrDefault("followCameraY", "true"));
            CameraController.addListener(this);
        }
        // The grid is built when enablePathFinding is true or when the lower-cased name contains
        // "ri_terrain".
        if (Boolean.parseBoolean((String) entityMapInfo.properties.getOrDefault("enablePathFinding", "false"))
                || name.toLowerCase().contains("ri_terrain")) {
            // Integer division below drops partial tiles. A width of 350 with tiles of 100 gives 3
            // columns, and the last 50 units get no tile.
            int width = (int) Math.abs(left - right);
            int height = (int) Math.abs(top - bottom);
            int configCellWidth = LevelManager.getCurrentLevel().cellWidth;
            int configCellHeight = LevelManager.getCurrentLevel().cellHeight;
            if (configCellWidth != 0) {
                this.tileWidth = configCellWidth;
            }
            if (configCellHeight != 0) {
                this.tileHeight = configCellHeight;
            }
            int columns = width / this.tileWidth;
            this.gridColumns = columns;
            int rows = height / this.tileHeight;
            gridRows = rows;
            // Both arrays are empty when the bounds are smaller than one tile on either axis.
            tileOccupied = new boolean[columns * rows];
            tileCenters = new Vector32[columns * rows];
            int column = 0;
            int gridColumns;
            while (true) {
                gridColumns = this.gridColumns;
                if (column >= gridColumns) {
                    break;
                }
                for (int row = 0; row < gridRows; row++) {
                    int tileWidth;
                    int tileHeight;
                    // Centres use integer half sizes. With left 0, tile width 100 and column 2,
                    // the centre x is 0 + 50 + 200 = 250.
                    tileCenters[this.gridColumns * row + column] = new Vector32(left + (tileWidth = this.tileWidth) / 2 + tileWidth * column,
                            top + (tileHeight = this.tileHeight) / 2 + tileHeight * row);
                    // Every tile starts free; onCreatedAllObjects marks blocked tiles once every
                    // object exists.
                    tileOccupied[this.gridColumns * row + column] = false;
                }
                column++;
            }
            // The local gridColumns holds this.gridColumns after the loop exits, so the finder
            // gets the real column count.
            pathfindingGrid = new PathFinder(tileCenters, gridColumns, gridRows, this);
            GameMap.getInstance().pathFindingObjects.add(this);
            return;
        }
    }

    /**
     * Applies entity volume times the sound's own volume to the playing instance. A product of
     * zero or less stops the sound and flags it, so a looping sound can come back later.
     */
    private void updateSoundVolume() {
        SoundEffect sound = SoundManager.getSound(soundId);
        if (sound.isPlaying(soundInstanceId)) {
            sound.setVolume(soundInstanceId, volume * soundVolume);
            if (volume * soundVolume <= 0.0F) {
                stopSound();
                soundStopped = true;
            }
        }
    }

    /**
     * velocity is scaled by movementSpeed here and by deltaTime in move. Velocity (1, 0), speed
     * 200 and deltaTime 0.016 move the platform 3.2 units on x.
     */
    private void applyVelocity() {
        float movementSpeed = this.movementSpeed;
        Vector32 velocity = this.velocity;
        move(velocityX = velocity.x * movementSpeed, velocityY = movementSpeed * velocity.y);
    }

    /**
     * With a path, the path replaces velocity before it is applied. Without one, the existing
     * velocity keeps being applied.
     */
    private void updatePathMovement() {
        PathWay pathWay = this.pathWay;
        if (pathWay != null) {
            velocity = pathWay.updateVelocity(position, velocity, movementSpeed, pathMovementType);
        }
        applyVelocity();
    }

    /**
     * Only the enter-screen play type starts sound here; the switch type waits for a playSound
     * switch.
     */
    private void onEnterScreen() {
        if (soundPlayType == SOUND_TYPE_ENTER) {
            playSound();
        }
    }

    /**
     * Does nothing while the known instance is still playing. Passes this entity as the listener
     * argument and requests looping when soundLoopCount is -1.
     */
    private void playSoundIfNotPlaying() {
        if (!SoundManager.getSound(soundId).isPlaying(soundInstanceId)) {
            String message = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            SoundManager.playSoundFull(soundId, volume * soundVolume, soundLoopCount == -1, message, this);
        }
    }

    /**
     * Axis-aligned overlap between the path's bounds and rect, with top below bottom in value.
     * Strict comparisons mean edges that only touch do not count.
     */
    private boolean isPathInMap(Bounds rect) {
        return pathWay.boundsLeft < rect.getLeft() + rect.getWidth() && pathWay.boundsRight > rect.getLeft() && pathWay.boundsTop < rect.getBottom() && pathWay.boundsBottom > rect.getTop();
    }

    /**
     * Eases rotation toward the velocity's angle. Pure vertical motion, including zero velocity,
     * targets 90 when y is zero or less and -90 otherwise. Velocity (1, 1) gives atan(1) = 45,
     * which is negated to -45 because both parts are positive. A target more than 180 away from
     * rotation is shifted by -360. Each call closes 5% of the remaining gap.
     */
    private void rotateTowardsVelocity() {
        Vector32 velocity = this.velocity;
        float x = velocity.x;
        float targetAngle;
        if (x == 0.0F) {
            if (velocity.y <= 0.0F) {
                targetAngle = 90.0F;
            } else {
                targetAngle = -90.0F;
            }
        } else {
            targetAngle = GameUtils.atanDegrees(Math.abs(velocity.y / x));
            Vector32 currentVelocity = this.velocity;
            if (currentVelocity.x * currentVelocity.y > 0.0F) {
                targetAngle = -targetAngle;
            }
            if (Math.abs(rotation - targetAngle) > 180.0F) {
                targetAngle -= 360.0F;
            }
        }
        rotation = GameUtils.lerp(rotation, targetAngle, 0.05F);
    }

    /**
     * Captures the camera-to-platform offset on the first following frame. tick and update then
     * keep that offset, scaled by the zoom ratio.
     */
    private void initCameraFollow() {
        if (initialCameraScaleY == 0.0F) {
            initialCameraScaleY = CameraController.getScaleY();
            cameraOffsetY = CameraController.getY() - position.y;
        }
        if (initialCameraScaleX == 0.0F) {
            initialCameraScaleX = CameraController.getScaleX();
            cameraOffsetX = CameraController.getX() - position.x;
        }
    }

    /**
     * Ends the sound for screen exit, zero volume, sleep and the playSound switch with value 0.
     */
    private void stopSound() {
        SoundManager.setSoundTime(soundId, soundInstanceId);
    }

    /**
     * Moves the point half the collider height above enemy.position by the offset, then rotates
     * that point about the platform's position by angle, and finally subtracts the half height
     * again.
     */
    public final void moveAttachedEnemy(EnemyBase enemy, float offsetX, float offsetY, float angle) {
        Vector32 enemyPosition = enemy.position;
        float targetX = enemyPosition.x + offsetX;
        float targetY = enemyPosition.y + offsetY + enemy.collision.getHeight() / 2.0F;
        Vector32 pivot = this.position;
        float rotatedX = GameUtils.rotateX(pivot.x, pivot.y, targetX, targetY, angle);
        Vector32 pivot1 = this.position;
        enemy.position.setXY(rotatedX, GameUtils.rotateY(pivot1.x, pivot1.y, targetX, targetY, angle) - enemy.collision.getHeight() / 2.0F);
    }

    /**
     * Used by updateFromParent with the parent's offset and angle. Each attached entity is cast to
     * EnemyBase.
     */
    public final void moveAttachedEnemies(float offsetX, float offsetY, float angle) {
        ColliderObject collisionBody = this.collisionBody;
        if (collisionBody != null && collisionBody.attachedEntities.size() > 0) {
            CursorIterator iterator = this.collisionBody.attachedEntities.iterator();
            while (iterator.hasNext()) {
                moveAttachedEnemy((EnemyBase) iterator.next(), offsetX, offsetY, angle);
            }
        }
    }

    /**
     * Carries one enemy by this frame's platform movement and rotation, measured from previousX,
     * previousY and previousRotation. It must therefore run after rotation and path movement in
     * the same frame. If y rose by more than enemy.maxVelocityY, the enemy is left alone: going
     * from 100 to 130 with a maximum of 20 skips it.
     */
    public final void updateAttachedEnemy(EnemyBase enemy) {
        Vector32 position = this.position;
        float y = position.y;
        float lastY = previousY;
        if (y - lastY > enemy.maxVelocityY) {
            return;
        }
        Vector32 enemyPosition = enemy.position;
        float targetX = enemyPosition.x + (position.x - previousX);
        float targetY = enemyPosition.y + (y - lastY) + enemy.collision.getHeight() / 2.0F;
        Vector32 pivot = this.position;
        float rotatedX = GameUtils.rotateX(pivot.x, pivot.y, targetX, targetY, rotation - previousRotation);
        Vector32 pivot1 = this.position;
        enemy.position.setXY(rotatedX, GameUtils.rotateY(pivot1.x, pivot1.y, targetX, targetY, rotation - previousRotation) - enemy.collision.getHeight() / 2.0F);
    }

    public final void updateAttachedEnemies() {
        ColliderObject collisionBody = this.collisionBody;
        if (collisionBody != null && collisionBody.attachedEntities.size() > 0) {
            CursorIterator iterator = this.collisionBody.attachedEntities.iterator();
            while (iterator.hasNext()) {
                updateAttachedEnemy((EnemyBase) iterator.next());
            }
        }
    }

    /**
     * The isOnScreen flag makes each callback fire once per change, not on every frame the state
     * holds.
     */
    public final void updateScreenVisibility() {
        if (isOnScreen) {
            if (!areObjectBoundsInsideRect(CameraController.camRect)) {
                onExitScreen();
                isOnScreen = false;
            }
        } else if (areObjectBoundsInsideRect(CameraController.camRect)) {
            onEnterScreen();
            isOnScreen = true;
        }
    }

    /**
     * When a pending delay timer fires it is stopped and the sound plays. With a known instance,
     * volume is refreshed when the counter passes 30. A looping sound flagged as stopped is
     * restarted once its volume is positive.
     */
    public final void updateSound() {
        FrameTimer soundDelayTimer = this.soundDelayTimer;
        if (soundDelayTimer != null && soundDelayTimer.update(deltaTime)) {
            this.soundDelayTimer.stop();
            playSoundIfNotPlaying();
        }
        if (soundInstanceId != -1L) {
            if (++soundUpdateCounter > 30) {
                updateSoundVolume();
                soundUpdateCounter = 0;
            }
            if (soundStopped && soundLoopCount == -1 && volume * soundVolume > 0.0F) {
                playSound();
                soundStopped = false;
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // Returns at once when called again while already running; the flag is cleared at the end
        // so later calls work.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        ColliderObject collisionBody = this.collisionBody;
        if (collisionBody != null) {
            collisionBody.deallocate();
        }
        this.collisionBody = null;
        Vector32 startPosition = this.startPosition;
        if (startPosition != null) {
            startPosition.deallocate();
        }
        this.startPosition = null;
        FrameTimer pauseTimer = this.pauseTimer;
        if (pauseTimer != null) {
            pauseTimer.deallocate();
        }
        this.pauseTimer = null;
        FrameTimer soundDelayTimer = this.soundDelayTimer;
        if (soundDelayTimer != null) {
            soundDelayTimer.deallocate();
        }
        this.soundDelayTimer = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    /**
     * Row-major tile index for a point inside the grid. With left and top at 0, tiles of 100 and 3
     * columns, point (250, 130) gives 2 + 1 * 3 = 5.
     */
    public int getTileIndex(float x, float y) {
        return (int) ((x - left) / tileWidth) + (int) ((y - top) / tileHeight) * gridColumns;
    }

    /**
     * Speeds are per second and are scaled by deltaTime; bounds are recomputed right after.
     */
    public void move(float speedX, float speedY) {
        Vector32 position = this.position;
        float x = position.x;
        float deltaTime = this.deltaTime;
        position.x = x + speedX * deltaTime;
        position.y += speedY * deltaTime;
        updateBounds();
    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch batch, Vector32 cameraPosition) {
        // The parallax shift is the camera-to-position distance times parallaxFactor, or zero on
        // an ignored axis.
        float offsetX = (GameMap.cameraOffset.x - position.x) * (ignoreParallaxX ? 0.0F : this.parallaxFactor);
        float offsetY = (GameMap.cameraOffset.y - position.y) * (!ignoreParallaxY ? this.parallaxFactor : 0.0F);
        // Debug only: draws the left, right, top and bottom edges in four colours, shifted by
        // parallax and the camera.
        if (DebugManager.topLevelDebug) {
            float left = this.left;
            float cameraX = cameraPosition.x;
            float topY = this.top + offsetY;
            float cameraY = cameraPosition.y;
            Bitmap.drawLine(batch, left + offsetX - cameraX, topY - cameraY, left + offsetX - cameraX, this.bottom + offsetY - cameraY, 3, 255, 255, 0, 255);
            float right = this.right;
            float cameraX1 = cameraPosition.x;
            float topY1 = this.top + offsetY;
            float cameraY1 = cameraPosition.y;
            Bitmap.drawLine(batch, right + offsetX - cameraX1, topY1 - cameraY1, right + offsetX - cameraX1, this.bottom + offsetY - cameraY1, 3, 255, 150, 0, 255);
            float rightX = this.right + offsetX;
            float cameraX2 = cameraPosition.x;
            float top = this.top;
            float cameraY2 = cameraPosition.y;
            Bitmap.drawLine(batch, rightX - cameraX2, top + offsetY - cameraY2, this.left + offsetX - cameraX2, top + offsetY - cameraY2, 3, 64, 224, 208, 255);
            float rightX1 = this.right + offsetX;
            float cameraX3 = cameraPosition.x;
            float bottom = this.bottom;
            float cameraY3 = cameraPosition.y;
            Bitmap.drawLine(batch, rightX1 - cameraX3, bottom + offsetY - cameraY3, this.left + offsetX - cameraX3, bottom + offsetY - cameraY3, 3, 0, 0, 255, 255);
        }
    }

    public final void onExitScreen() {
        if (soundStopType == SOUND_STOP_EXIT) {
            stopSound();
        }
    }

    /**
     * Skips the step while the pause timer runs and the angle sits less than one step past a
     * multiple of pauseAngleStep. With a step of 90, velocity 2 and rotation 91, 91 % 90 = 1 < 2,
     * so it waits.
     */
    public final void sweepWithPause() {
        float normalizedRotation = GameUtils.normalizeAngle(rotation);
        // Wait at each pause step until the pause timer has run out
        if (pauseTimer.isActive() && normalizedRotation % pauseAngleStep < Math.abs(angularVelocity) && !pauseTimer.update(deltaTime)) {
            return;
        }
        float newRotation = GameUtils.normalizeAngle(rotation += angularVelocity);
        // Reverses within one step of the target: target 90, velocity 3 and new angle 88.5 differ
        // by 1.5 < 3. The old start becomes the target and the truncated current angle becomes the
        // new start.
        if (GameUtils.angleDifference(newRotation, sweepTargetAngle) < Math.abs(angularVelocity)) {
            sweepTargetAngle = sweepStartAngle;
            sweepStartAngle = (int) newRotation;
            angularVelocity = -angularVelocity;
        }
    }

    public final void sweepWithoutPause() {
        // Reversal needs the truncated normalised angle to equal the target exactly. For example,
        // 44.5 + 1 = 45.5 truncates to 45 and matches a target of 45.
        int newRotation = (int) GameUtils.normalizeAngle(rotation += angularVelocity);
        if (newRotation == sweepTargetAngle) {
            sweepTargetAngle = sweepStartAngle;
            sweepStartAngle = newRotation;
            angularVelocity = -angularVelocity;
        }
    }

    /**
     * These four getters shift the matching bound by the same parallax offset that
     * drawBoundsWithParallax uses.
     */
    @Override
    public float getBottomWithParallax() {
        float offsetY = (GameMap.cameraOffset.y - position.y) * (ignoreParallaxY ? 0.0F : parallaxFactor);
        return bottom + offsetY;
    }

    @Override
    public float getLeftWithParallax() {
        float offsetX = (GameMap.cameraOffset.x - position.x) * (ignoreParallaxX ? 0.0F : parallaxFactor);
        return left + offsetX;
    }

    @Override
    public float getRightWithParallax() {
        float offsetX = (GameMap.cameraOffset.x - position.x) * (ignoreParallaxX ? 0.0F : parallaxFactor);
        return right + offsetX;
    }

    @Override
    public float getTopWithParallax() {
        float offsetY = (GameMap.cameraOffset.y - position.y) * (ignoreParallaxY ? 0.0F : parallaxFactor);
        return top + offsetY;
    }

    /**
     * With a delay timer, starting it defers the actual play to updateSound; otherwise it plays at
     * once.
     */
    public final void playSound() {
        FrameTimer soundDelayTimer = this.soundDelayTimer;
        if (soundDelayTimer != null) {
            soundDelayTimer.start();
        } else {
            playSoundIfNotPlaying();
        }
    }

    @Override
    public boolean isCollisionWith(CollisionShape other) {
        // Requires a collider set through setCollisionBody.
        return collisionBody.collidesWith(other);
    }

    /**
     * Camera listener callback that keeps the stored offset scaled by the change in zoom. An
     * offset of 200 at twice the initial scale gives 400, so x becomes the camera x minus 400.
     */
    @Override
    public void tick() {
        if (followCamera) {
            float scaleX = CameraController.getScaleX() / initialCameraScaleX;
            float offsetX = cameraOffsetX * scaleX;
            if (position == null) {
                position = new Vector32();
            }
            if (followCameraX) {
                position.x = CameraController.getX() - offsetX;
            }
            float scaleY = CameraController.getScaleY() / initialCameraScaleY;
            float offsetY = cameraOffsetY * scaleY;
            if (followCameraY) {
                position.y = CameraController.getY() - offsetY;
            }
            updateBounds();
        }
    }

    /**
     * Default mode: keeps adding angularVelocity with no end angle, honouring the same pause rule
     * as the sweep. pauseTimer must already exist from setPauseDuration.
     */
    public final void updateContinuousRotation() {
        float normalizedRotation = GameUtils.normalizeAngle(rotation);
        if (pauseTimer.isActive() && normalizedRotation % pauseAngleStep < Math.abs(angularVelocity) && !pauseTimer.update(deltaTime)) {
            return;
        }
        rotation += angularVelocity;
    }

    public final void updateLimitedRotation() {
        float normalizedRotation = GameUtils.normalizeAngle(this.rotation);
        if (pauseTimer.isActive() && normalizedRotation % pauseAngleStep < Math.abs(angularVelocity) && !pauseTimer.update(deltaTime)) {
            return;
        }
        // The clamp below tests the raw rotation, while the stop test uses the normalised angle.
        float newRotation = GameUtils.normalizeAngle(this.rotation += angularVelocity);
        if (hasMaxAngle) {
            float rotation = this.rotation;
            int maxAngle = this.maxAngle;
            // With a limit, passing it in the direction of travel snaps to it and stops. For
            // maxAngle 90 and velocity 5, 88 steps to 93, which is above 90, so rotation becomes
            // 90 and velocity 0.
            if (rotation <= maxAngle && angularVelocity < 0.0F || rotation > maxAngle && angularVelocity > 0.0F) {
                this.rotation = maxAngle;
                angularVelocity = 0.0F;
            }
        }
        // Also stops within one step of sweepTargetAngle, which the maxAngle switch sets equal to
        // the limit.
        if (GameUtils.angleDifference(newRotation, sweepTargetAngle) < Math.abs(angularVelocity)) {
            angularVelocity = 0.0F;
        }
    }

    public final void updateSweepRotation() {
        if (pauseDuration != 0) {
            sweepWithPause();
        } else {
            sweepWithoutPause();
        }
    }

    // rotationType: 1 sweeps back and forth, 2 rotates up to a limit, 4 faces the path direction
    public final void updateRotation() {
        // Recorded before any mode changes rotation, so attached enemies turn by exactly this
        // frame's change. Type 4 without a path falls through to continuous rotation.
        previousRotation = rotation;
        int type = rotationType;
        if (type == 1) {
            updateSweepRotation();
        } else if (type == 2) {
            updateLimitedRotation();
        } else if (type == 4 && pathWay != null) {
            rotateTowardsVelocity();
        } else {
            updateContinuousRotation();
        }
    }

    /**
     * After all objects exist, marks each tile whose centre hits terrain collision as occupied;
     * nothing here frees a tile again.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (this.tileCenters != null) {
            for (int column = 0; column < this.gridColumns; column++) {
                for (int row = 0; row < gridRows; row++) {
                    Vector32[] tileCenters = this.tileCenters;
                    int gridColumns = this.gridColumns;
                    if (TerrainCollision.isBlockedAt(tileCenters[row * gridColumns + column].x, tileCenters[gridColumns * row + column].y)) {
                        tileOccupied[this.gridColumns * row + column] = true;
                    }
                }
            }
        }
    }

    @Override
    public void onPathEndReached() {
        super.onPathEndReached();
    }

    /**
     * Records the instance id only for this platform's own sound, which enables the volume and
     * restart logic in updateSound.
     */
    @Override
    public void onSoundPlayEvent(SoundEffect sound, long instanceId, int id) {
        super.onSoundPlayEvent(sound, instanceId, id);
        if (id == soundId) {
            soundInstanceId = instanceId;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String key, String value) {
        // Only followCamera is handled here; any other key goes to the base class.
        if (key.equals("followCamera")) {
            followCamera = value.equals("true");
        } else {
            super.onSwitchEvent(switchObject, key, value);
        }
    }

    public void setMovementSpeed(float movementSpeed) {
        this.movementSpeed = movementSpeed;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector32 cameraPosition) {
        Vector32[] tileCenters = this.tileCenters;
        // Debug drawing of the grid replaces normal drawing. Free tiles get a point, a rectangle
        // and their index label, and every tile gets its four corner points.
        if (tileCenters != null && DebugManager.showCollisionsAndPaths && DebugManager.topLevelDebug) {
            for (int column = 0; column < this.gridColumns; column++) {
                for (int row = 0; row < gridRows; row++) {
                    boolean[] tileOccupied = this.tileOccupied;
                    int columns = this.gridColumns;
                    if (!tileOccupied[row * columns + column]) {
                        Vector32[] centers = this.tileCenters;
                        Bitmap.drawPoint(batch, centers[row * columns + column].x, centers[columns * row + column].y, cameraPosition);
                        Vector32[] rectCenters = this.tileCenters;
                        int rectColumns = this.gridColumns;
                        float centerX = rectCenters[row * rectColumns + column].x;
                        int tileWidth = this.tileWidth;
                        float rectX = centerX - tileWidth / 2 - cameraPosition.x;
                        float centerY = rectCenters[rectColumns * row + column].y;
                        int tileHeight = this.tileHeight;
                        Bitmap.drawRect(batch, rectX, centerY - tileHeight / 2 - cameraPosition.y, tileWidth, tileHeight, 255, 0, 255, 255, 3);
                        String label = "" + (this.gridColumns * row + column);
                        Vector32[] labelCenters = this.tileCenters;
                        int labelColumns = this.gridColumns;
                        Bitmap.drawString(batch, label, labelCenters[row * labelColumns + column].x, labelCenters[labelColumns * row + column].y, cameraPosition);
                    }
                    Vector32[] corners1 = this.tileCenters;
                    int columns1 = this.gridColumns;
                    Bitmap.drawPoint(batch, corners1[row * columns1 + column].x + this.tileWidth / 2, corners1[columns1 * row + column].y + this.tileHeight / 2, cameraPosition);
                    Vector32[] corners2 = this.tileCenters;
                    int columns2 = this.gridColumns;
                    Bitmap.drawPoint(batch, corners2[row * columns2 + column].x + this.tileWidth / 2, corners2[columns2 * row + column].y - this.tileHeight / 2, cameraPosition);
                    Vector32[] corners3 = this.tileCenters;
                    int columns3 = this.gridColumns;
                    Bitmap.drawPoint(batch, corners3[row * columns3 + column].x - this.tileWidth / 2, corners3[columns3 * row + column].y + this.tileHeight / 2, cameraPosition);
                    Vector32[] corners4 = this.tileCenters;
                    int columns4 = this.gridColumns;
                    Bitmap.drawPoint(batch, corners4[row * columns4 + column].x - this.tileWidth / 2, corners4[columns4 * row + column].y - this.tileHeight / 2, cameraPosition);
                }
            }
            return;
        }
        // Grid platforms draw nothing outside debug mode.
        if (tileCenters != null) {
            return;
        }
        // Cosine and sine of the current rotation are refreshed before the base class draws.
        this.cosRotation = GameUtils.cosDegrees(rotation);
        sinRotation = GameUtils.sinDegrees(rotation);
        // Flushes the batch first once updateAfterCinematicTimeLineUpdate has turned on texture
        // scrolling.
        if (scrollsTexture) {
            GameGDX.instance.flush();
        }
        super.paint(batch, cameraPosition);
        drawBounds(batch, cameraPosition);
        PathWay pathWay = this.pathWay;
        if (pathWay != null) {
            pathWay.paint(batch, cameraPosition);
        }
    }

    /**
     * Logs only while its own sound instance is playing.
     */
    @Override
    public void printDecoPolySounds() {
        if (soundInstanceId != -1L) {
            SoundEffect sound = SoundManager.getSound(soundId);
            if (sound != null && sound.isPlaying(soundInstanceId)) {
                String path = sound.path;
                DebugManager.log("LOOP DECOPOLY SOUND from " + this + ", path: " + path, (short) 32);
            }
        }
    }

    public void setPreviousPosition(float x, float y) {
        previousX = x;
        previousY = y;
    }

    public void setPathMode(int type) {
        pathMovementType = type;
    }

    /**
     * Old parameters are saved before the pose is overwritten with the initial rotation and start
     * position. The collider, the path position and the children are then brought to match.
     */
    @Override
    public void resetEntity() {
        saveOldParameters();
        rotation = initialRotation;
        Vector32 position = this.position;
        Vector32 startPosition = this.startPosition;
        float x = position.x = startPosition.x;
        float y = position.y = startPosition.y;
        ColliderObject collisionBody = this.collisionBody;
        if (collisionBody != null) {
            collisionBody.setPosition(x, y);
        }
        PathWay pathWay = this.pathWay;
        if (pathWay != null) {
            pathWay.resetPosition(this, -1);
        }
        updateChildren();
    }

    /**
     * Links the collider back to this platform and adds the platform flag without clearing other
     * flags. moveEnemy comes from the map property and defaults to true.
     */
    public void setCollisionBody(ColliderObject collisionBody) {
        this.collisionBody = collisionBody;
        collisionBody.parentEntity = this;
        collisionBody.isAttached = true;
        collisionBody.collisionFlags |= ColliderObject.PLATFORM_FLAG;
        collisionBody.moveEnemy = Boolean.parseBoolean((String) entityMapInfo.properties.getOrDefault("moveEnemy", "true"));
    }

    /**
     * Returns true when any of these holds: the parent, whose ID is not -1, needs updating; the
     * path bounds overlap rect; the timeline's entity needs updating; or the base class says so. A
     * parent must be set.
     */
    @Override
    public boolean shouldUpdateObject(Bounds rect) {
        GameEntity parent = this.parent;
        int parentId = parent.ID;
        boolean result = false;
        boolean parentShouldUpdate;
        if (parentId != -1) {
            parentShouldUpdate = parent.shouldUpdateObject(rect);
        } else {
            parentShouldUpdate = false;
        }
        if (parentShouldUpdate) {
            return true;
        }
        boolean pathInMap = !parentShouldUpdate && pathWay != null ? isPathInMap(rect) : false;
        if (parentShouldUpdate) {
            return true;
        }
        TimeLineManager currentEntityTimeLineManager = this.currentEntityTimeLineManager;
        boolean timeLineShouldUpdate;
        if (currentEntityTimeLineManager != null) {
            timeLineShouldUpdate = currentEntityTimeLineManager.entity.shouldUpdateObject(rect);
        } else {
            timeLineShouldUpdate = false;
        }
        if (timeLineShouldUpdate) {
            return true;
        }
        return parentShouldUpdate || pathInMap || timeLineShouldUpdate || super.shouldUpdateObject(rect) ? true : result;
    }

    /**
     * Flags the stop so a looping sound can be restarted by updateSound after waking.
     */
    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        if (SoundManager.isSoundPlaying(soundId, soundInstanceId)) {
            stopSound();
            soundStopped = true;
        }
    }

    /**
     * Angles are truncated to whole degrees, so 45.7 becomes 45.
     */
    public void setSweepParameters(float startAngle, float targetAngle, float angularVelocity) {
        sweepStartAngle = (int) startAngle;
        sweepTargetAngle = (int) targetAngle;
        this.angularVelocity = angularVelocity;
    }

    public void setRotationMode(int type) {
        rotationType = type;
    }

    @Override
    public void update() {
        // The pose is stored before anything moves, so the later steps can use the deltas.
        Vector32 position = this.position;
        previousX = position.x;
        previousY = position.y;
        super.update();
        // Follows the camera only while it is not locked; the offset is captured on the first such
        // frame.
        if (followCamera && !CameraController.isLocked()) {
            initCameraFollow();
            if (followCameraX) {
                float scaleX = CameraController.getScaleX() / initialCameraScaleX;
                float offsetX = cameraOffsetX * scaleX;
                this.position.x = CameraController.getX() - offsetX;
            }
            if (followCameraY) {
                float scaleY = CameraController.getScaleY() / initialCameraScaleY;
                float offsetY = cameraOffsetY * scaleY;
                this.position.y = CameraController.getY() - offsetY;
            }
        }
        // The order matters: rotation and path movement set the new pose, then enemies and the
        // collider move by the difference, and then sound and visibility react.
        updateRotation();
        updatePathMovement();
        updateAttachedEnemies();
        updateCollision();
        updateSound();
        updateScreenVisibility();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Same carrying steps as update but without rotation; the previous pose comes from
        // updateBeforeCinematicTimeLineUpdate.
        updatePathMovement();
        updateAttachedEnemies();
        updateCollision();
        if (moveWithPlayer) {
            TimeLineManager currentEntityTimeLineManager = this.currentEntityTimeLineManager;
            if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.isPlaying
                    && currentEntityTimeLineManager.currentTime != 0.0F) {
                scrollsTexture = true;
                GameMap map = GameMap.getInstance();
                // Camera movement on y divided by 512: a move of 256 adds 0.5 to each vertex's
                // fifth float.
                float scroll = (map.currentCameraPos.y - map.lastCameraPos.y) / 512.0F;
                for (int i = 0; i < polygons.length; i++) {
                    int vertexStart = 0;
                    while (true) {
                        float[] vertices = polygons[i].vertices;
                        if (vertexStart >= vertices.length) {
                            break;
                        }
                        // Each vertex takes five floats; the fifth one is shifted
                        int index = vertexStart + 4;
                        float value = vertices[index];
                        float time = this.currentEntityTimeLineManager.currentTime;
                        // Times of -1 and 1800 leave the vertices unchanged.
                        if (time != -1.0F && time != 1800.0F) {
                            vertices[index] = value + scroll;
                        }
                        vertexStart += 5;
                    }
                }
            }
        }
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Stores the pose before the cinematic step, so updateAfterCinematicTimeLineUpdate moves
        // the collider and enemies by the change it made.
        Vector32 position = this.position;
        previousX = position.x;
        previousY = position.y;
        previousRotation = rotation;
    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRotation, float cosAngle, float sinAngle) {
        if (ignoreParentMovement) {
            return;
        }
        // Each axis of the parent's translation can be dropped on its own.
        float moveX = ignoreParentX ? 0.0F : deltaX;
        float moveY = ignoreParentY ? 0.0F : deltaY;
        saveOldParameters();
        Vector32 position = this.position;
        float newX = position.x += moveX;
        float newY = position.y += moveY;
        Vector32 parentPosition = parent.position;
        // The translated position is then rotated about the parent's position with the parent's
        // cosine and sine.
        float rotatedX = GameUtils.rotatePointX(parentPosition.x, parentPosition.y, newX, newY, cosAngle, sinAngle);
        Vector32 parentPosition1 = parent.position;
        float parentX = parentPosition1.x;
        float parentY = parentPosition1.y;
        Vector32 currentPosition = this.position;
        float rotatedY = GameUtils.rotatePointY(parentX, parentY, currentPosition.x, currentPosition.y, cosAngle, sinAngle);
        Vector32 targetPosition = this.position;
        targetPosition.x = rotatedX;
        targetPosition.y = rotatedY;
        // The offset from the pose saved by saveOldParameters shifts the logical bounds, the draw
        // bounds and the collider together.
        float offsetX = rotatedX - oldX;
        float offsetY = rotatedY - oldY;
        left += offsetX;
        right += offsetX;
        top += offsetY;
        bottom += offsetY;
        drawLeft += offsetX;
        drawRight += offsetX;
        drawTop += offsetY;
        drawBottom += offsetY;
        ColliderObject collisionBody = this.collisionBody;
        if (collisionBody != null) {
            collisionBody.moveBy(offsetX, offsetY);
        }
        if (ignoreParentRotation) {
            deltaRotation = 0.0F;
        }
        // The parent's rotation is added unless ignored, and the collider is rotated to match.
        float newRotation = rotation += deltaRotation;
        ColliderObject collisionBody1 = this.collisionBody;
        if (collisionBody1 != null) {
            collisionBody1.setRotation(this.position, newRotation);
        }
        // Attached enemies get the same offset and angle, then children follow and the platform is
        // queued as moved.
        moveAttachedEnemies(offsetX, offsetY, deltaRotation);
        updateChildren();
        if (GameMap.getInstance() != null && gameObject != null) {
            GameMap.getInstance().movedObjects.add(this);
        }
    }

    @Override
    public void updateObjectBounds() {
        updateBounds();
    }

    /**
     * Without soundPath nothing is set up, so soundId stays 0 and no instance is ever recorded.
     * Defaults are play and stop on switch, one loop, volume 1 and pitch 0. Property values are
     * cast to String, and a number that cannot be parsed throws.
     */
    public final void initSound(MapObjectData mapObjectData) {
        String soundPath = (String) mapObjectData.properties.get("soundPath");
        if (soundPath == null) {
            return;
        }
        SoundManager.loadSound(soundId = PlatformService2.hashString(soundPath), soundPath);
        soundPlayType = ((String) mapObjectData.properties.getOrDefault("soundPlayType", "switch")).equals("enterScreen") ? SOUND_TYPE_ENTER : SOUND_TYPE_SWITCH;
        soundStopType = ((String) mapObjectData.properties.getOrDefault("soundStopType", "switch")).equals("exitScreen") ? SOUND_STOP_EXIT : SOUND_STOP_SWITCH;
        soundLoopCount = Integer.parseInt((String) mapObjectData.properties.getOrDefault("soundLoopCount", "1"));
        soundVolume = Float.parseFloat((String) mapObjectData.properties.getOrDefault("soundVolume", "1"));
        soundPitch = Float.parseFloat((String) mapObjectData.properties.getOrDefault("soundPitch", "0"));
        float playDelay = Float.parseFloat((String) mapObjectData.properties.getOrDefault("soundPlayDelayTime", "0"));
        // A non-zero delay creates a timer that playSound starts and updateSound counts down.
        if (playDelay != 0.0F) {
            soundDelayTimer = new FrameTimer(playDelay);
        }
    }

    /**
     * Creates a fresh timer and starts it at once; any earlier timer is replaced.
     */
    public void setPauseDuration(int duration) {
        pauseDuration = duration;
        (pauseTimer = new FrameTimer(duration)).start();
    }

    public final void updateBounds() {
        Vector32 position = this.position;
        // Logs when the position or the offsets are missing.
        if (position == null || boundsOffsets == null) {
            float[] offsets = boundsOffsets;
            DebugManager.log("nullPointer: " + this + ", pos: " + position + ", bounds: " + offsets, (short) 1);
        }
        float[] offsets = boundsOffsets;
        // Without offsets, a 200 by 200 box is centred on the position. Offsets are read in the
        // order left, top, right, bottom.
        if (offsets == null) {
            Vector32 currentPosition = this.position;
            float x = currentPosition.x;
            left = x - 100.0F;
            right = x + 100.0F;
            float y = currentPosition.y;
            top = y - 100.0F;
            bottom = y + 100.0F;
        } else {
            Vector32 currentPosition = this.position;
            float x = currentPosition.x;
            left = offsets[0] + x;
            right = x + offsets[2];
            float y = currentPosition.y;
            top = offsets[1] + y;
            bottom = y + offsets[3];
        }
        // A collider's own bounds override both cases.
        ColliderObject collisionBody = this.collisionBody;
        if (collisionBody != null) {
            left = collisionBody.left;
            right = collisionBody.right;
            top = collisionBody.top;
            bottom = collisionBody.bottom;
        }
    }

    public void updateCollision() {
        ColliderObject collisionBody = this.collisionBody;
        if (collisionBody != null) {
            Vector32 position = this.position;
            // Moves the collider by the change since previousX and previousY, then sets its
            // rotation absolutely.
            collisionBody.moveBy(position.x - previousX, position.y - previousY);
            this.collisionBody.setRotation(this.position, rotation);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String key, float value) {
        // Keys are tested one after another, so each matching key applies independently.
        if (key.equalsIgnoreCase("speed")) {
            this.movementSpeed = value;
        }
        if (key.equalsIgnoreCase("angularVelocity")) {
            angularVelocity = value;
        }
        if (key.equalsIgnoreCase("sweepAngle")) {
            sweepTargetAngle = (int) value;
        }
        boolean isMaxAngle = key.equalsIgnoreCase("maxAngle");
        int applyNow = 1;
        // Sets the limit and the target together and enables the clamp in updateLimitedRotation; a
        // value of -999 is ignored.
        if (isMaxAngle && value != -999.0F) {
            hasMaxAngle = true;
            sweepTargetAngle = maxAngle = (int) value;
        }
        if ((key.equalsIgnoreCase("reverseDirection") || key.equalsIgnoreCase("changeDirection")) && velocity != null) {
            PathWay pathWay = this.pathWay;
            if (pathWay != null) {
                velocity = pathWay.reverseDirection();
            }
        }
        if (key.equalsIgnoreCase("direction") && velocity != null && this.pathWay != null) {
            int direction = (int) value;
            // Values other than 1 or -1 are logged but still passed to the path.
            if (Math.abs(direction) != 1) {
                GameLogger.logAtLevel(switchObject.name + " is setting direction of " + name + " as " + direction + ". Can either be 1 or -1", 1);
            }
            this.pathWay.setDirection(direction);
        }
        // Any value other than -999 turns ignoring on; nothing here turns it off.
        if (key.equalsIgnoreCase("ignoreEnemy") && value != -999.0F) {
            collisionBody.ignoreEnemy = true;
        }
        if (key.equalsIgnoreCase("posX") && value != -999.0F) {
            // When the same switch also sets posY, the position is applied there
            for (int i = 0; i < switchObject.getAttributes().length; i++) {
                if (switchObject.getAttributes()[i].getName().equals("posY")) {
                    applyNow = 0;
                }
            }
            if (applyNow != 0) {
                saveOldParameters();
            }
            // The x value is always stored. When the switch also carries posY, the refresh is left
            // to the posY branch.
            startPosition.x = value;
            if (applyNow != 0) {
                updateChildren();
                PathWay pathWay = this.pathWay;
                if (pathWay != null) {
                    pathWay.resetPosition(this, -1);
                }
                if (collisionBody != null) {
                    updateCollision();
                }
            }
        }
        if (key.equalsIgnoreCase("posY") && value != -999.0F) {
            saveOldParameters();
            // Stores the negated value, so 300 becomes -300, then refreshes children, path and
            // collider.
            startPosition.y = -value;
            updateChildren();
            PathWay pathWay = this.pathWay;
            if (pathWay != null) {
                pathWay.resetPosition(this, -1);
            }
            if (collisionBody != null) {
                updateCollision();
            }
        }
        if (key.equalsIgnoreCase("playSound")) {
            // Zero stops the sound and clears soundStopped, so updateSound does not restart it;
            // any other value plays.
            if (value == 0.0F) {
                stopSound();
                soundStopped = false;
            } else {
                playSound();
            }
        }
        // Needs a path, and a value other than -999, to take effect.
        if (this.pathWay != null && key.equalsIgnoreCase("changePos") && value != -999.0F) {
            saveOldParameters();
            this.pathWay.changePosition();
            updateChildren();
            if (collisionBody != null) {
                updateCollision();
            }
        }
    }
}
