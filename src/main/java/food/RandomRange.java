package food;

import java.util.Random;

public abstract class RandomRange
{
	public static Random rng;

	/**
	 * Returns a value from min to max-1; equal bounds return max. Needs setSeed first.
	 */
	public static int randomInRange(int min, int max)
	{
		if (min == max)
		{
			return max;
		}

		return rng.nextInt(max - min) + min;
	}

	// Seeds the RNG, creating it on first use.
	public static void setSeed(long seed)
	{
		if (rng == null) rng = new Random();
		rng.setSeed(seed);
	}
}
