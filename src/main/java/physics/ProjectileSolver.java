/*
 * Finds a launch velocity of a given speed that sends a projectile from a start point to an end
 * point under gravity. It raises the speed until the target can be reached, then picks the steeper
 * of the two launch angles.
 */
package physics;

import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;

public abstract class ProjectileSolver {
    public static Vector32 solveVelocity(float startX, float startY, float endX, float endY, float startSpeed, float gravity) {
        float diffX = startX - endX;
        float diffY = startY - endY;
        int facing = diffX < 0.0f ? -1 : 1;
        float gravityNeg = -gravity;
        // A negative value means no angle reaches the target at this speed; sqrt then returns NaN.
        double discriminant = Math.pow(startSpeed, 4.0d) - (gravityNeg * ((diffY * 2.0f * startSpeed * startSpeed) + (diffX * (gravityNeg * diffX))));
        float startSpeed2 = startSpeed;
        float sqrtDiscriminant = (float) Math.sqrt(discriminant);
        // Raise the speed until the target becomes reachable.
        while (Float.isNaN(sqrtDiscriminant)) {
            // Speed rises by 0.2 per pass, and the returned vector uses the raised speed.
            startSpeed2 = (float) (startSpeed2 + 0.2d);
            sqrtDiscriminant = (float) Math.sqrt(Math.pow(startSpeed2, 4.0d) - (gravityNeg * ((diffY * 2.0f * startSpeed2 * startSpeed2) + (diffX * (gravityNeg * diffX)))));
        }
        float downAngle = (float) Math.toDegrees(Math.atan(((startSpeed2 * startSpeed2) - sqrtDiscriminant) / (gravityNeg * diffX)));
        float upAngle = (float) Math.toDegrees(Math.atan(((startSpeed2 * startSpeed2) + sqrtDiscriminant) / (gravityNeg * diffX)));
        // With speed 10, gravity 10, start (0,0) and end (10,0), the discriminant is 0 and both
        // angles are 45°. The facing sign of -1 gives about (-7.07, -7.07).
        if (Math.abs(downAngle) > Math.abs(upAngle)) {
            return new Vector32(GameUtils.cosDegrees(downAngle) * startSpeed2 * facing, GameUtils.sinDegrees(downAngle) * startSpeed2 * facing);
        }
        return new Vector32(GameUtils.cosDegrees(upAngle) * startSpeed2 * facing, GameUtils.sinDegrees(upAngle) * startSpeed2 * facing);
    }
}
