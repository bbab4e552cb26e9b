/*
 * Keeps one shared java.util.Random for the package; seedRandom creates it on first use and
 * reseeds it, so seedRandom runs before either draw method.
 */
package food;

import java.util.Random;

public abstract class RandomUtil {
    public static Random random;

    public static int nextInt(int range) {
        return random.nextInt(range);
    }

    public static int nextIntInRange(int min, int max) {
        return min == max ? max : random.nextInt(max - min) + min;
    }

    public static void seedRandom(long seed) {
        if (random == null) {
            random = new Random();
        }

        random.setSeed(seed);
    }
}
