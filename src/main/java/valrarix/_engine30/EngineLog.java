package valrarix._engine30;

import android.util.Log;

/**
 * The engine's log, written under one tag.
 */
public final class EngineLog {
	private static final String TAG = "engine";

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
