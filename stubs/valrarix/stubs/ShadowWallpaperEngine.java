// Stand-in for the system's attach of a wallpaper engine (named in robolectric.properties): without a
// wallpaper manager to attach it, WallpaperService.Engine's isPreview() would throw. This engine runs
// on the home screen, not in a preview.
package valrarix.stubs;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
	@Implementation
	protected boolean isPreview() {
		return false;
	}
}
