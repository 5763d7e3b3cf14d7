package valrarix._engine30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public final class Utility {
	public static void logMessage(String message) {
		EngineLog.info(message);
	}

	/**
	 * Sets out to the point depth units in front of the camera under screen pixel x, y, for a
	 * camera looking along +y with +z up and a vertical field of view of fov degrees. Screen y
	 * grows downward, so the top edge maps to +z.
	 */
	public static void screenToWorld(Vector3 out, float fov, int width, int height, float x, float y, float depth) {
		float halfHeight = depth * (float)Math.tan(Math.toRadians(fov * 0.5f));
		float halfWidth = halfHeight * width / height;
		out.set((2 * x / width - 1) * halfWidth, depth, (1 - 2 * y / height) * halfHeight);
	}

	/**
	 * A direct buffer of the given byte size in native order, as GL calls need.
	 */
	public static ByteBuffer allocateNativeBuffer(int bytes) {
		return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
	}

	public static FloatBuffer allocateFloatBuffer(int count) {
		return allocateNativeBuffer(count * 4).asFloatBuffer();
	}

	public static IntBuffer allocateIntBuffer(int count) {
		return allocateNativeBuffer(count * 4).asIntBuffer();
	}

	public static ShortBuffer allocateShortBuffer(int count) {
		return allocateNativeBuffer(count * 2).asShortBuffer();
	}

	public static void copyFloats(float[] source, int offset, FloatBuffer destination, int count) {
		destination.put(source, offset, count);
	}

	/**
	 * The IEEE 754 half float nearest to value (ties round up): 1 gives 0x3c00, 65504 gives
	 * 0x7bff, larger values infinity (0x7c00), and values below 2^-14 become subnormals.
	 */
	public static short floatToHalf(float value) {
		int bits = Float.floatToIntBits(value);
		int sign = (bits >>> 16) & 0x8000;
		int exponent = ((bits >>> 23) & 0xff) - 127 + 15;
		int mantissa = bits & 0x7fffff;
		if (exponent >= 31) {
			// Too large, infinite or NaN; NaN keeps a mantissa bit set
			boolean nan = ((bits >>> 23) & 0xff) == 0xff && mantissa != 0;
			return (short)(sign | 0x7c00 | (nan ? 0x200 : 0));
		}
		if (exponent <= 0) {
			if (exponent < -10) {
				return (short)sign;
			}
			mantissa |= 0x800000;
			int shift = 14 - exponent;
			return (short)(sign | ((mantissa >> shift) + ((mantissa >> (shift - 1)) & 1)));
		}
		// A carry out of the mantissa rounds up into the exponent, as it should
		return (short)(sign | ((exponent << 10) | (mantissa >> 13)) + ((mantissa >> 12) & 1));
	}
}
