/*
 * Hosts a live wallpaper whose renderer and render thread are created once per service and shared
 * by every engine it hands out. engine records the most recently visible engine, and the engines
 * read and write the parallax flags.
 */
package valrarix._engine30;

import android.service.wallpaper.WallpaperService;

public abstract class BaseWallpaperService extends WallpaperService
{
	public BaseRenderer renderer;
	RenderThread renderThread;
	WallpaperEngine engine;
	
	protected boolean parallaxEnabled = true;
	boolean parallaxActive = true;
	
	@Override
	public void onCreate()
	{
		// The resource helper is set up first, before logging and before the subclass creates the
		// renderer.
		ResourceHelper.init( this );
		Utility.logMessage( "BaseWallpaperService.onCreate()" );
		super.onCreate();
		if ( null == renderer )
		{
			renderer = createRenderer();
		}
		if ( null == renderThread )
		{
			renderThread = new RenderThread( renderer );
		}
		// Started unconditionally here and finished in onDestroy.
		renderThread.start();
	}
	
	@Override
	public Engine onCreateEngine()
	{
		return new WallpaperEngine( this );
	}
	
	@Override
	public void onDestroy()
	{
		Utility.logMessage( "BaseWallpaperService.onDestroy()" );
		renderThread.finish();
		super.onDestroy();
	}
	
	protected abstract BaseRenderer createRenderer();
}
