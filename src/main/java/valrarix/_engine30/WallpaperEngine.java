/*
 * Connects one wallpaper surface to the service's shared renderer and render thread. Surface
 * callbacks fill a SurfaceState that the render thread draws into, and visibility changes hand
 * that surface to the thread and pause or resume it. Launcher page offsets and finger drags both
 * become a horizontal offset in 0 to 1 that is sent to the renderer. The parallax flags decide
 * which of the two sources wins.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class WallpaperEngine extends WallpaperService.Engine
{
	final BaseWallpaperService service;
	private SensorListener sensorListener = null;
	private OrientationListener orientationListener = null;
	private final SurfaceState surface = new SurfaceState();
	/**
	 * Horizontal scroll position in 0 to 1, where 0.5 is centred.
	 */
	private float offset = 0.5f;
	private float startX;
	private boolean offsetInitialized = false;
	private boolean touching = false;
	private float lastTouchX;
	
	@SuppressLint( "NewApi" )
	public WallpaperEngine( BaseWallpaperService service )
	{
		service.super();
		this.service = service;
		// Offset notifications can only be enabled on API 15 and newer.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 )
		{
			setOffsetNotificationsEnabled( true );
		}
	}
	
	@Override
	public void onOffsetsChanged( float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset )
	{
		super.onOffsetsChanged( xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset );
		// Preview instances ignore launcher offsets, so their offset is driven by touch alone.
		if ( isPreview() )
		{
			return;
		}
		// The first offset seen becomes the reference page startX and is sent straight to the
		// renderer.
		if ( !offsetInitialized )
		{
			startX = xOffset;
			offsetInitialized = true;
			offset = startX;
			service.renderer.onTouchMove( xOffset, yOffset );
		}
		// Parallax stays active only while it is enabled and either touching is set or the
		// launcher is still on the starting page. Once xOffset moves off startX it turns off, and
		// the launcher offset is passed through instead.
		service.parallaxActive = service.parallaxEnabled && ( touching || ( service.parallaxActive && xOffset == startX ) );
		if ( !service.parallaxActive )
		{
			service.renderer.onTouchMove( xOffset, yOffset );
		}
	}
	
	@Override
	public void onSurfaceChanged( SurfaceHolder holder, int format, int width, int height )
	{
		Utility.logMessage( "BaseWallpaperEngine.onSurfaceChanged( " + width + ", " + height + " )" );
		surface.setSize( width, height );
	}
	
	@Override
	public void onSurfaceCreated( SurfaceHolder holder )
	{
		Utility.logMessage( "BaseWallpaperEngine.onSurfaceCreated()" );
		super.onSurfaceCreated( holder );
		surface.setHolder( holder );
	}
	
	@Override
	public void onSurfaceDestroyed( SurfaceHolder holder )
	{
		Utility.logMessage( "BaseWallpaperEngine.onSurfaceDestroyed()" );
		service.renderThread.surfaceDestroyed( surface );
		super.onSurfaceDestroyed( holder );
	}
	
	@Override
	public void onTouchEvent( MotionEvent event )
	{
		super.onTouchEvent( event );
		if ( event == null )
		{
			return;
		}
		
		// The cases have no break, so each falls into the next. A down event resets lastTouchX and
		// then runs the move step with dx 0. Both down and move events also reach onTouch.
		switch ( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
			{
				lastTouchX = event.getX();
			}
			case MotionEvent.ACTION_MOVE:
			{
				float x = event.getX();
				// Dragging across the full surface width moves the offset by a third. On a
				// 1080-pixel-wide surface, dragging left 324 pixels gives dx 0.1. The sign is
				// reversed so that a leftward drag increases the offset.
				float dx = ( lastTouchX - event.getX() ) / surface.getWidth() / 3;
				lastTouchX = x;
				// Clamped to the 0 to 1 range.
				offset = Math.max( Math.min( offset + dx, 1 ), 0 );
				if ( ( service.parallaxActive || isPreview() ) && service.parallaxEnabled )
				{
					service.renderer.onScroll( dx, 0 );
					service.renderer.onTouchMove( offset, 0 );
				}
			}
			case MotionEvent.ACTION_UP:
			{
				service.renderer.onTouch( event.getX(), event.getY(), event.getAction() );
			}
		}
	}
	
	@Override
	public void onVisibilityChanged( boolean visible )
	{
		super.onVisibilityChanged( visible );
		Utility.logMessage( "BaseWallpaperEngine.onVisibilityChanged( " + ( visible ? "true" : "false" ) + " )" );
		if ( visible )
		{
			// The engine that becomes visible claims the service and points the shared thread at
			// its own surface.
			service.engine = this;
			service.renderThread.setRenderTarget( surface );
			if ( isPreview() )
			{
				offset = 0.5f;
				service.renderer.onTouchMove( offset, 0 );
			}
			service.renderThread.resumeRendering();
			// The renderer is marked active only for the preview.
			service.renderer.setActive( isPreview() );
			if ( null != sensorListener && sensorListener.isReady() )
			{
				SensorManager sm = (SensorManager) service.getSystemService( Context.SENSOR_SERVICE );
				Sensor accelerometer = sm.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
				sm.registerListener( sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI );
			}
		}
		else if ( this == service.engine )
		{
			// Only the engine that last became visible pauses the thread, so hiding one engine
			// does not stop another that has since taken over.
			service.renderThread.pauseRendering();
			SensorManager sm = (SensorManager) service.getSystemService( Context.SENSOR_SERVICE );
			sm.unregisterListener( sensorListener );
		}
	}
}
