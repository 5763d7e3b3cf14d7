/*
 * Turns wallpaper touch events into calls on the FireRenderer. Presses, releases and pointer
 * changes spawn a burst at the acting pointer, and moves spawn one per pointer. Two presses less
 * than 225 ms apart also call onDoubleTap.
 */
package valrarix.fire_free;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

import valrarix._engine30.WallpaperEngine;

final class TouchEngine extends WallpaperEngine {
	private long lastTapTime;
	final WallpaperService wallpaper;

	TouchEngine(WallpaperService service) {
		super(service);
		this.wallpaper = service;
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		setTouchEventsEnabled(true);
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN : {
				long tapTime = event.getDownTime();

				if (tapTime - lastTapTime < 225) {
					((FireRenderer) wallpaper.renderer).onDoubleTap();
				}

				lastTapTime = tapTime;
			}
			// falls through: a press also spawns a burst
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_POINTER_DOWN :
			case MotionEvent.ACTION_POINTER_UP : {
				// The pointer index sits in the action's upper bits: an ACTION_POINTER_DOWN for
				// pointer 1 has the value 0x105, giving index 1, while plain down and up give 0.
				int i = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				((FireRenderer) wallpaper.renderer).spawnBurst(event.getX(i), event.getY(i), event.getPressure(i));
				break;
			}
			case MotionEvent.ACTION_MOVE : {
				// Every move event tries one burst per pointer, and the renderer's cooldown drops
				// the extras.
				int pointerCount = event.getPointerCount();
				for (int i = 0; i < pointerCount; i++) {
					((FireRenderer) wallpaper.renderer).spawnBurst(event.getX(i), event.getY(i), event.getPressure(i));
				}
				break;
			}
		}
	}
}
