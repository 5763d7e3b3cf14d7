package valrarix._engine30;

/**
 * Measures frame times: after start, each tick sets deltaTime to the seconds since the previous
 * tick (or start) and totalTime to the seconds since start.
 */
public class TimeSource {
	public float deltaTime;
	public float totalTime;
	private long startTime;
	private long lastTime;

	public void start() {
		startTime = System.nanoTime();
		lastTime = startTime;
	}

	public void tick() {
		long now = System.nanoTime();
		deltaTime = (now - lastTime) * 1e-9f;
		totalTime = (now - startTime) * 1e-9f;
		lastTime = now;
	}
}
