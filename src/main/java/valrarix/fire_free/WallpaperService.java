/*
 * Supplies a FireRenderer, built with this service, as the renderer and a TouchEngine as each
 * engine the service creates.
 */
package valrarix.fire_free;

import valrarix._engine30.BaseRenderer;
import valrarix._engine30.BaseWallpaperService;

public final class WallpaperService 
extends BaseWallpaperService {
	@Override
	protected BaseRenderer createRenderer() {
		// Delegates to createDefaultRenderer, which builds a new FireRenderer on every call.
		return createDefaultRenderer();
	}

	protected FireRenderer createDefaultRenderer() {
		return new FireRenderer(this);
	}

	@Override
	public Engine onCreateEngine() {
		return new TouchEngine(this);
	}
}
