/*
 * Starts the wallpaper service and then the daydream under Robolectric, driven through Host, and
 * prints one report line for each run. The wallpaper run creates the service, shows it, waits for
 * frames, drags, taps and scrolls, then waits again before reporting. It then hides the wallpaper,
 * destroys its surface and destroys the service. The counts in both reports are read from the
 * static ShadowGpuGLES20, which is reset before the daydream starts.
 */
package valrarix.fire_free;

import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import valrarix.stubs.ShadowGpuGLES20;

/**
 * Starts the live wallpaper and the daydream under Robolectric, as Android would, on the stand-in
 * GPU, and prints what each run drew. Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Runs this class through JUnitCore, so it can be launched as a plain program. A failed test
	 * prints its stack trace and the process exits with status 1.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws InterruptedException {
		// create() runs the service's onCreate. The controller is kept so that destroy() can end
		// the service after the run.
		ServiceController<WallpaperService> wallpaper = Robolectric.buildService(WallpaperService.class).create();
		TouchEngine engine = Host.showWallpaper(wallpaper.get());
		Host.awaitFrames(30);
		Host.drag(engine, 800, 400);
		Host.touch(engine, MotionEvent.ACTION_DOWN, 540);
		Host.touch(engine, MotionEvent.ACTION_UP, 540);
		// With an xOffsetStep of 0.25 there are five home screens, so 0.5 scrolls to the middle
		// screen and the next call scrolls one screen to the right.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
		Host.awaitFrames(30);
		// Reads the counts only after the second wait, so the frames drawn after the touches and
		// scrolling are included.
		report("wallpaper", Host.liveParticles((FireRenderer) wallpaper.get().renderer));
		// Tears down in the order Android uses: the wallpaper is hidden, then its surface is
		// destroyed, then the service is destroyed.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		wallpaper.destroy();

		ShadowGpuGLES20.reset();
		android.service.dreams.DreamService dream = Host.startDream(DreamService.class);
		SurfaceView view = Host.surfaceView(dream);
		Host.setSurface(view, Host.WIDTH, Host.HEIGHT);
		Host.awaitFrames(30);
		report("daydream", Host.liveParticles(Host.renderer(view)));
		Host.stopDream(dream);
	}

	private static void report(String run, int liveParticles) {
		// Formats the run name, the frame count, the total and last-frame draw-call counts, the
		// live particles and the last tint as one line.
		System.out.printf("%s: %d frames drawn, %d draw calls (%d in the last frame), %d live particles, last tint %s%n",
				run, ShadowGpuGLES20.frames(), ShadowGpuGLES20.drawCalls(), ShadowGpuGLES20.lastFrameDrawCalls(),
				liveParticles, Arrays.toString(ShadowGpuGLES20.lastTint()));
	}
}
