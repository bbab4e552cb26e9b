package food;

import java.util.Random;

public abstract class RandomBounded
{
	public static Random rng;

	// Returns a random int in [0, bound). Convenience wrapper around java.util.Random.nextInt.
	public static int randomBelow(int bound)
	{
		return rng.nextInt(bound);
	}

	// Seeds the RNG, creating it on first use.
	public static void setSeed(long seed)
	{
		if (rng == null) rng = new Random();
		rng.setSeed(seed);
	}
}
