package valrarix._engine30;

import java.util.Random;

/**
 * Random numbers for particle effects.
 */
public final class RandomUtil {
	private static final Random random = new Random();

	/**
	 * A uniformly distributed value between min and max.
	 */
	public static float range(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}
}
