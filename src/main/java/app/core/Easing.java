/*
 * Cubic ease-in-out interpolation from a start value b to an end value c over duration d, reached
 * directly or through two wrappers that pass their arguments straight on.
 */
package app.core;

public abstract class Easing {
    public static float easeInOutCubic(float b, float c, float t, float d) {
        if(t > d || d == 0)
            return c;

        float cc =  c - b, result;
        // Rescales t so the midpoint becomes 1; e.g. b=0, c=10, t=0.25, d=1 gives t=0.5 and a
        // result of 0.625.
        t /= d / 2f;

        if (t < 1)
            result =  (cc / 2) * t * t * t;
        else {
            t -= 2;
            result =  (cc / 2) * (t * t * t + 2);
        }

        result += b;
        return result;
    }


    public static float ease(float b, float c, float t, float d){
        return easeInOutCubic(b, c, t, d);
    }

    public static float interpolate(float b, float c, float t, float d) {
        return ease(b, c, t, d);
    }
}
