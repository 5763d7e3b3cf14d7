package valrarix.fire_free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.dreams.DreamActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import valrarix._engine30.ParticleSystem;
import valrarix._engine30.Particle;
import valrarix.stubs.ShadowGpuGLES20;

/**
 * Test support: hosts the wallpaper and the daydream the way the system does, and reads what the
 * stand-in GPU drew.
 */
final class Host {
	static final int WIDTH = 1080, HEIGHT = 1920;

	/** A new engine of the service gets a surface and is shown, as on the home screen. */
	static TouchEngine showWallpaper(WallpaperService service) {
		TouchEngine engine = (TouchEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static void touch(TouchEngine engine, int action, float x) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, HEIGHT / 2f, 1);
		engine.onTouchEvent(event);
		event.recycle();
	}

	/** A finger pressed at fromX, moved to toX and lifted. */
	static void drag(TouchEngine engine, float fromX, float toX) {
		touch(engine, MotionEvent.ACTION_DOWN, fromX);
		touch(engine, MotionEvent.ACTION_MOVE, toX);
		touch(engine, MotionEvent.ACTION_UP, toX);
	}

	/**
	 * What the system does on API 35 to start a daydream: the dream's activity is made with the
	 * dream's callbacks, and dreaming starts once the dream is attached to that window.
	 */
	static android.service.dreams.DreamService startDream(Class<? extends android.service.dreams.DreamService> type) {
		android.service.dreams.DreamService dream = Robolectric.setupService(type);
		IBinder token = new Binder();
		ReflectionHelpers.setField(dream, "mDreamToken", token);
		ReflectionHelpers.setField(dream, "mDispatchAfterOnAttachedToWindow", (Runnable) () -> {
			ReflectionHelpers.setField(dream, "mStarted", true);
			dream.onDreamingStarted();
		});
		Intent intent = new Intent();
		DreamActivity.setCallback(intent, ReflectionHelpers.callConstructor(
				android.service.dreams.DreamService.DreamActivityCallbacks.class,
				ClassParameter.from(android.service.dreams.DreamService.class, dream),
				ClassParameter.from(IBinder.class, token)));
		Robolectric.buildActivity(DreamActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return dream;
	}

	/** What the system does when it wakes the device from a daydream. */
	static void stopDream(android.service.dreams.DreamService dream) {
		ReflectionHelpers.callInstanceMethod(dream, "detach");
	}

	/** The surface view that the dream laid out as its content. */
	static SurfaceView surfaceView(android.service.dreams.DreamService dream) {
		ViewGroup content = dream.getWindow().findViewById(android.R.id.content);
		return (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** The renderer that the dream handed to its surface view's render thread. */
	static FireRenderer renderer(SurfaceView view) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "renderThread"), "renderer");
	}

	/** The window system gives the view a surface of the given size (0 takes it away). */
	static void setSurface(SurfaceView view, int width, int height) {
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if (width == 0) {
				callback.surfaceDestroyed(holder);
			} else {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
			}
		}
	}

	/** Waits up to 5 s for the render thread to finish more frames; false if it did not. */
	static boolean awaitFrames(int more) throws InterruptedException {
		int target = ShadowGpuGLES20.frames() + more;
		for (long end = System.currentTimeMillis() + 5000; ShadowGpuGLES20.frames() < target; Thread.sleep(5)) {
			if (System.currentTimeMillis() > end) return false;
		}
		return true;
	}

	/** True if frames are still being drawn, once a frame under way has had time to end. */
	static boolean drawing() throws InterruptedException {
		Thread.sleep(100);
		int frames = ShadowGpuGLES20.frames();
		Thread.sleep(300);
		return ShadowGpuGLES20.frames() > frames;
	}

	static int liveParticles(ParticleSystem... emitters) {
		int live = 0;
		for (ParticleSystem emitter : emitters) {
			for (Particle particle : (Particle[]) ReflectionHelpers.getField(emitter, "particles")) {
				if (particle.alive) live++;
			}
		}
		return live;
	}

	static int liveParticles(FireRenderer renderer) {
		return liveParticles(renderer.flameEmitter, renderer.glowEmitter, renderer.emberEmitter)
				+ liveParticles(renderer.burstPool);
	}
}
