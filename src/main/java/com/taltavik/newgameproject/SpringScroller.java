/*
 * Drives one-axis drag-and-fling scrolling with spring-back at the edges, using a fixed timeStep
 * rather than frame time. Pointer 0 input only stores coordinates; update turns them into
 * velocity, damps it while dragging past an edge, and averages it while inside. After release,
 * update applies friction inside the limits or pulls back toward the nearer edge. At rest the
 * position keeps position2 ≤ minLimit and position2 + boundsRange ≥ maxLimit. setup must run
 * first, and update is expected once per frame.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import autocomplete.DebugManager;

public class SpringScroller {
    /**
     * position2 is the scroll offset; lastPosition feeds frameDelta.
     */
    public float minLimit, maxLimit, boundsRange, velocity, lastPosition, position2;
    public boolean isMoving;
    public boolean isHorizontal;
    public boolean resetPending;

    /**
     * An exponential average of the drag velocity, later used as the fling speed.
     */
    public float smoothedSpeed, smoothedValue;
    public boolean isFree;
    /**
     * Set to -999 by resetState.
     */
    public int lastInput;
    /**
     * The sum of absolute pointer deltas since the last press.
     */
    public float totalMovement;
    public boolean isInitialized;
    public float frameDelta;

    public final float springFactor = 1.5f;
    /**
     * Applied as 2000 × 1/15 ≈ 133.3 per update to turn around a release that is still moving
     * outward.
     */
    public final float maxAcceleration = 2000.0f;
    /**
     * Friction per update is 100 × 1/15 ≈ 6.67, which is also the speed below which the scroller
     * stops or snaps.
     */
    public float decelRate = 100.0f;
    public float speedMultiplier = 1.0f;
    /**
     * While dragging past an edge, velocity is scaled by 1 − overshoot/200. An overshoot of 100
     * halves it, and an overshoot of 300 gives a factor of -0.5, which reverses it.
     */
    public final float overshootDivisor = 200.0f;
    public float smoothing = 0.5f;
    public boolean isActive = false;

    /**
     * The latest pointer coordinate on the active axis.
     */
    public int position;
    /**
     * Each update moves position2 by velocity/15, whatever the real frame time.
     */
    public float timeStep = 1f / 15f;

    /**
     * Moving lastPosition too keeps shifts made through moveBy out of the next frameDelta.
     */
    public void moveBy(float movement) {
        position2 += movement;
        lastPosition = position2;
    }

    public float getFrameDelta() {
        return frameDelta;
    }


    public float getPosition() {
        return position2;
    }

    public float getTotalMovement() {
        return totalMovement;
    }

    public void debugDraw(PolygonSpriteBatch batch) {
        if (!DebugManager.topLevelDebug) return;
        if (isHorizontal) {
            //draw min limit
            Bitmap.drawLine(batch, minLimit, 0, minLimit, GameManager.screenHeight, 2, 0, 255, 0, 255);
            //draw max limit
            Bitmap.drawLine(batch, maxLimit, 0, maxLimit, GameManager.screenHeight, 2, 0, 255, 0, 255);
            //draw bounds
            Bitmap.drawLine(batch, position2 + boundsRange, 0, position2 + boundsRange, GameManager.screenHeight, 2,
                    255, 0, 100, 255);
            //draw position
            Bitmap.drawDebugPoint(batch, position2, GameManager.screenHeight / 2);
        } else {
            //draw min limit
            Bitmap.drawLine(batch, 0, minLimit, GameManager.screenWidth, minLimit, 2, 0, 255, 0, 255);
            //draw max limit
            Bitmap.drawLine(batch, 0, maxLimit, GameManager.screenWidth, maxLimit, 2, 0, 255, 0, 255);
            //draw bounds
            Bitmap.drawLine(batch, 0, position2 + boundsRange, GameManager.screenWidth, position2 + boundsRange, 2, 255,
                    0, 100,
                    255);
            //draw position
            Bitmap.drawDebugPoint(batch, GameManager.screenWidth / 2, position2);

        }
    }


    /**
     * Scrolling starts at minLimit, the resting extreme for position2.
     */
    public void setup(float minPosition, float maxPosition, float widthOfPageInCurve, boolean horizontal,
                      boolean isFree) {
        setLimits(minPosition, maxPosition, widthOfPageInCurve);
        this.isHorizontal = horizontal;
        this.position2 = minLimit;
        this.isFree = isFree;
        isInitialized = true;
        lastPosition = getPosition();
    }

    public void setLimits(float minPosition, float maxPosition, float widthOfPageInCurve) {
        this.minLimit = minPosition;
        this.maxLimit = maxPosition;
        this.boundsRange = widthOfPageInCurve;
    }

    public void setSmoothing(float factor) {
        this.smoothing = factor;
    }

    /**
     * frameDelta is measured before this frame's motion, so it reports the change since the
     * previous update.
     */
    public void update() {
        float current = getPosition();
        frameDelta = current - lastPosition;
        lastPosition = current;

        if (!isMoving) return;

        if (isActive) {
            updateVelocityFromInput();

            // position2 above minLimit, or the far edge inside maxLimit, means the drag is past a
            // limit, and the drag is damped instead of averaged.
            if (position2 > minLimit && velocity > 0) {
                float overshoot = Math.abs(position2 - minLimit);
                float factor = overshoot / overshootDivisor;
                velocity = (float) (velocity * (1.0 - factor));
            } else if (position2 + boundsRange < maxLimit && velocity < 0) {
                float overshoot = Math.abs(maxLimit - (position2 + boundsRange));
                float factor = overshoot / overshootDivisor;
                velocity = (float) (velocity * (1.0 - factor));
            } else {
                // With smoothing 0.5, a velocity of 300 and a previous average of 100 give 200.
                smoothedValue = smoothing * velocity + (1 - smoothing) * smoothedSpeed;
                smoothedSpeed = smoothedValue;
            }
        } else {
            if (position2 > minLimit) {
                if (velocity <= 0) {
                    // The spring speed is 1.5 × overshoot, and it snaps to minLimit once that
                    // falls below ≈6.67, that is, when the overshoot is under about 4.4.
                    velocity = -springFactor * Math.abs(position2 - minLimit);
                    if (-velocity < decelRate * (timeStep)) {
                        position2 = minLimit;
                        velocity = 0;
                        isMoving = false;
                    }
                } else {
                    velocity -= maxAcceleration * (timeStep);
                }
            } else if (position2 + boundsRange < maxLimit) {
                if (velocity >= 0) {
                    velocity = springFactor * Math.abs(maxLimit - (position2 + boundsRange));
                    if (velocity < decelRate * (timeStep)) {
                        position2 = maxLimit - boundsRange;
                        velocity = 0;
                        isMoving = false;
                    }
                } else {
                    velocity += maxAcceleration * (timeStep);
                }
            } else {
                // Inside the limits, friction stops the motion once |velocity| < ≈6.67; otherwise
                // it takes 6.67 off toward zero.
                float decel = decelRate * (timeStep);
                if (decel > Math.abs(velocity)) {
                    isMoving = false;
                    velocity = 0;
                } else {
                    velocity -= decel * (velocity > 0 ? 1 : -1);
                }
            }
        }

        position2 += velocity * timeStep;

        // When isFree is false the position is clamped every frame, so the overshoot branches are
        // only reached when isFree is true.
        if (!isFree) {
            clampPosition();
        }

        // The reset waits until after this frame's movement, so the drag's final input is applied
        // before the fling starts.
        if (resetPending) {
            resetState();
            resetPending = false;
        }
    }

    public final void clampPosition() {
        if (position2 >= minLimit) {
            position2 = minLimit;
        } else if (position2 + boundsRange < maxLimit) {
            position2 = maxLimit - boundsRange;
        }
    }

    /**
     * lastInput equals position here, so the first velocity is 0.
     */
    public void onInputDown(int pointerIndex, int screenX, int screenY) {
        if (pointerIndex != 0) return;

        isActive = true;
        isMoving = true;
        resetPending = false;
        smoothedSpeed = 0;
        totalMovement = 0;

        if (isHorizontal) {
            lastInput = screenX;
            position = screenX;
        } else {
            lastInput = screenY;
            position = screenY;
        }

        updateVelocityFromInput();
    }

    /**
     * Only the coordinate is stored; update converts it to velocity.
     */
    public void onInputMove(int pointerIndex, int screenX, int screenY) {
        if (pointerIndex != 0 || !isActive) return;
        if (isHorizontal) {
            position = screenX;
        } else {
            position = screenY;
        }
    }

    /**
     * Marks the release; update finishes it with resetState.
     */
    public void onInputUp(int pointerIndex, int screenX, int screenY) {
        if (pointerIndex != 0 || !isActive) return;
        if (isHorizontal) {
            position = screenX;
        } else {
            position = screenY;
        }
        resetPending = true;
    }

    public final void updateVelocityFromInput() {
        int currentInput = position;
        float delta = currentInput - lastInput;
        // A 10-pixel move gives 10 × 15 = 150 per second.
        velocity = delta / timeStep;
        lastInput = currentInput;
        totalMovement += Math.abs(delta);
    }

    public final void resetState() {
        isActive = false;
        totalMovement = 0;
        lastInput = -999;
        // At or past an edge the fling is cancelled and the spring-back in update takes over;
        // otherwise the smoothed drag speed becomes the fling velocity.
        if (position2 >= minLimit || position2 + boundsRange < maxLimit) {
            velocity = 0;
        } else {
            velocity = smoothedValue * speedMultiplier;
        }
    }
}
