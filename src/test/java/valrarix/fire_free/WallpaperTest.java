package valrarix.fire_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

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

	private void show() throws InterruptedException {
		service = Robolectric.buildService(WallpaperService.class).create();
		engine = Host.showWallpaper(service.get());
		renderer = (FireRenderer) service.get().renderer;
		assertTrue(Host.awaitFrames(2));
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
	}

	@After
	public void destroy() {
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
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		// 324 px to the left on a 1080 px surface moves the offset from 0.5 to 0.6
		Host.drag(engine, 864, 540);
		assertTrue(Host.awaitFrames(2));
		assertEquals(28 * 0.6f - 14, renderer.cameraTarget.x, 0.01f);
		// the next launcher page: its offset pans the camera and a drag no longer does
		engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
		Host.drag(engine, 864, 540);
		assertTrue(Host.awaitFrames(2));
		assertEquals(28 * 0.75f - 14, renderer.cameraTarget.x, 0.01f);
	}

	private int burstParticlesAfterTap(boolean flameBurst) throws InterruptedException {
		prefs().edit().putBoolean("pref_useflameburst", flameBurst).commit();
		show();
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
		prefs().edit().putString("pref_startcolor", "0.0 1.0 0.0 1.0").commit();
		assertTrue(Host.awaitFrames(2));
		assertEquals(0, FireRenderer.topColor.red, 0);
		assertEquals(1, FireRenderer.topColor.green, 0);
	}

	@Test
	public void hidingPausesAndShowingResumes() throws InterruptedException {
		show();
		engine.onVisibilityChanged(false);
		assertFalse(Host.drawing());
		engine.onVisibilityChanged(true);
		assertTrue(Host.awaitFrames(2));
	}
}
