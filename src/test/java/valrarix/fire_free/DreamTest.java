/*
 * Runs the daydream service through Host, the way the system starts one. Before each test, the
 * dream's surface view gets a 1080 by 1920 surface and two frames must be drawn, and the dream is
 * detached afterwards. The tests read frame and draw counts from ShadowGpuGLES20 to show that
 * drawing stops when dreaming ends or the surface goes away, and resumes on a new surface.
 */
package valrarix.fire_free;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrarix.stubs.ShadowGpuGLES20;

@RunWith(RobolectricTestRunner.class)
public class DreamTest {
	private android.service.dreams.DreamService dream;
	private SurfaceView view;

	@Before
	public void startDreaming() throws InterruptedException {
		dream = Host.startDream(DreamService.class);
		view = Host.surfaceView(dream);
		Host.setSurface(view, Host.WIDTH, Host.HEIGHT);
		assertTrue(Host.awaitFrames(2));
	}

	@After
	public void stopDreaming() {
		Host.stopDream(dream);
	}

	@Test
	public void daydreamRendersUntilDreamingStops() throws InterruptedException {
		int drawCalls = ShadowGpuGLES20.drawCalls();
		assertTrue(Host.awaitFrames(5));
		// The draw-call counter must grow across five more frames, so frames are actually drawing.
		assertTrue(ShadowGpuGLES20.drawCalls() > drawCalls);
		Host.stopDream(dream);
		// After detaching, no frame may complete within Host.drawing's wait window.
		assertFalse(Host.drawing());
	}

	@Test
	public void destroyedSurfaceStopsDrawingAndANewOneRestarts() throws InterruptedException {
		// A size of 0 makes every holder callback see surfaceDestroyed. A later nonzero size
		// re-creates the surface.
		Host.setSurface(view, 0, 0);
		assertFalse(Host.drawing());
		Host.setSurface(view, Host.WIDTH, Host.HEIGHT);
		assertTrue(Host.awaitFrames(2));
	}
}
