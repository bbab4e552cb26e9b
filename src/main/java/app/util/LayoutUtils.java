package app.util;

/**
 * Layout helpers of the views.
 */
public abstract class LayoutUtils {

    /**
     * count positions gap apart, the first at start: start, start + gap, start + 2 * gap ...
     */
    public static float[] spreadPositions(float start, int count, float gap) {
        float[] positions = new float[Math.max(count, 0)];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = start + i * gap;
        }
        return positions;
    }
}
