/*
 * Runs the live wallpaper end to end under Robolectric. show builds the service, lets Host give an
 * engine a 1080 by 1920 surface, takes the FireRenderer and waits for two frames. The tests then
 * drag, tap, change preferences in the WallpaperPrefs file or hide the engine, wait for more
 * frames, and check the renderer's fields or the ShadowGpuGLES20 counters. Settings such as the
 * flame burst must be written before show, while colour, distortion and custom background changes
 * are written while frames are drawing. Each test destroys the service afterwards.
 */
package valrarix.fire_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import valrarix.stubs.ShadowGpuGLES20;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private ServiceController<WallpaperService> service;
	private TouchEngine engine;
	private FireRenderer renderer;

	/**
	 * Every test calls this first. Waiting for two frames means the render thread is running
	 * before anything is changed.
	 */
	private void show() throws InterruptedException {
		service = Robolectric.buildService(WallpaperService.class).create();
		engine = Host.showWallpaper(service.get());
		renderer = (FireRenderer) service.get().renderer;
		assertTrue(Host.awaitFrames(2));
	}

	/**
	 * The same preferences file that the settings screen writes.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
	}

	@After
	public void destroy() {
		// The check skips teardown for a test that never reached show.
		if (service != null) service.destroy();
	}

	@Test
	public void wallpaperRenders() throws InterruptedException {
		show();
		int drawCalls = ShadowGpuGLES20.drawCalls();
		assertTrue(Host.awaitFrames(5));
		assertTrue(ShadowGpuGLES20.drawCalls() > drawCalls);
	}

	@Test
	public void dragPansUntilPageScrollTakesOver() throws InterruptedException {
		show();
		// Offset 0.5 with a step of 0.25 between launcher pages.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		// 324 px to the left on a 1080 px surface moves the offset from 0.5 to 0.6
		Host.drag(engine, 864, 540);
		assertTrue(Host.awaitFrames(2));
		// Camera x is 28 * offset - 14, so offsets 0 to 1 span -14 to 14. An offset of 0.6 gives
		// 2.8.
		assertEquals(28 * 0.6f - 14, renderer.cameraTarget.x, 0.01f);
		// the next launcher page: its offset pans the camera and a drag no longer does
		engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
		Host.drag(engine, 864, 540);
		assertTrue(Host.awaitFrames(2));
		// Offset 0.75 gives 7, whatever the drag did.
		assertEquals(28 * 0.75f - 14, renderer.cameraTarget.x, 0.01f);
	}

	private int burstParticlesAfterTap(boolean flameBurst) throws InterruptedException {
		// Written before show, so the renderer starts with this setting in place.
		prefs().edit().putBoolean("pref_useflameburst", flameBurst).commit();
		show();
		// A tap at the centre of the surface: x 540 and y HEIGHT / 2. Three frames give the burst
		// time to spawn.
		Host.touch(engine, MotionEvent.ACTION_DOWN, 540);
		Host.touch(engine, MotionEvent.ACTION_UP, 540);
		assertTrue(Host.awaitFrames(3));
		return Host.liveParticles(renderer.burstPool);
	}

	@Test
	public void tapBurstsWithFlameBurstOn() throws InterruptedException {
		assertTrue(burstParticlesAfterTap(true) > 0);
	}

	@Test
	public void tapDoesNotBurstWithFlameBurstOff() throws InterruptedException {
		assertEquals(0, burstParticlesAfterTap(false));
	}

	@Test
	public void colourSetWhileRunningReachesTheFlames() throws InterruptedException {
		show();
		// The colour is written while the wallpaper runs. Within two frames, the flames' static
		// top colour must become green.
		prefs().edit().putString("pref_startcolor", "0.0 1.0 0.0 1.0").commit();
		assertTrue(Host.awaitFrames(2));
		assertEquals(0, FireRenderer.topColor.red, 0);
		assertEquals(1, FireRenderer.topColor.green, 0);
	}

	@Test
	public void heatDistortionSetWhileRunningDrawsFlamesOffscreenThenTheScreen() throws InterruptedException {
		show();
		int offscreenOff = ShadowGpuGLES20.offscreenDrawCalls();
		assertTrue(Host.awaitFrames(2));
		// With distortion off, no offscreen draws happen.
		assertEquals(offscreenOff, ShadowGpuGLES20.offscreenDrawCalls());
		prefs().edit().putString("pref_heatdistortion", "2").commit();
		assertTrue(Host.awaitFrames(2));
		// The counters are taken only after two frames, so the setting has already taken effect
		// when counting starts.
		int drawCalls = ShadowGpuGLES20.drawCalls(), offscreen = ShadowGpuGLES20.offscreenDrawCalls();
		assertTrue(Host.awaitFrames(3));
		int offscreenNow = ShadowGpuGLES20.offscreenDrawCalls() - offscreen;
		assertTrue(offscreenNow > 0);
		// Offscreen draws now happen, and the total draw count grows by more than those, because
		// the screen is drawn as well.
		assertTrue(ShadowGpuGLES20.drawCalls() - drawCalls > offscreenNow);
	}

	@Test
	public void customBackgroundFileSetWhileRunningIsLoaded() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "custom.png");
		// A 40 by 20 picture, twice as wide as it is tall, written to the cache directory before
		// the wallpaper starts.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
		show();
		assertEquals(1, renderer.backgroundScale, 0);
		prefs().edit().putBoolean("pref_usecustombg", true).putString("pref_custombg", file.getPath()).commit();
		assertTrue(Host.awaitFrames(2));
		assertEquals(file.getPath(), renderer.backgroundName);
		// The renderer switches to that file's path, and the background scale moves from 1 to 2.
		assertEquals(2, renderer.backgroundScale, 0);
	}

	@Test
	public void hidingPausesAndShowingResumes() throws InterruptedException {
		show();
		engine.onVisibilityChanged(false);
		// Once hidden, no frame may finish within Host.drawing's window. Showing the engine again
		// must produce new frames.
		assertFalse(Host.drawing());
		engine.onVisibilityChanged(true);
		assertTrue(Host.awaitFrames(2));
	}
}
