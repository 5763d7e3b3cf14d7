/*
 * Base for the engine's renderers, holding the context, the EGL config chooser, GL helper state
 * and the current viewport size. The render thread draws each frame and calls release as it
 * finishes; hosts forward input through the empty hook methods that subclasses override, and
 * resize follows the surface. onContextChanged rebuilds the helper state and reapplies the
 * viewport.
 */
package valrarix._engine30;

import android.content.Context;

public abstract class BaseRenderer
{
	protected final Context context;
	
	private final ConfigChooser configChooser;
	protected final RenderState helpers;
	private int viewWidth;
	private int viewHeight;
	
	private boolean active = true;
	
	public BaseRenderer( Context context )
	{
		// createConfigChooser runs before context and helpers are assigned, so an override must not
		// read them.
		this.configChooser = createConfigChooser();
		this.context = context;
		this.helpers = new RenderState( this );
	}
	
	protected ConfigChooser createConfigChooser()
	{
		return new ConfigChooser();
	}
	
	/**
	 * Unloads every mesh, texture and shader the managers loaded, in that fixed order;
	 * RenderThread calls it once as it finishes. An override that skips the super call skips this.
	 */
	public void release()
	{
		helpers.meshManager.unloadAll();
		helpers.textureManager.unloadAll();
		helpers.shaderManager.unloadAll();
	}
	
	public abstract void draw();
	
	public void onTouch( float pixelX, float pixelY, int action )
	{
	}
	
	public void onTouchMove( float x, float y )
	{
	}
	
	public void onScroll( float dx, float dy )
	{
	}
	
	public void onTilt( Vector3 gravity, Vector3 linearAcceleration )
	{
	}
	
	public void onOrientationChanged( float degrees )
	{
	}
	
	public final ConfigChooser getConfigChooser()
	{
		return configChooser;
	}
	
	public final void resize( int width, int height )
	{
		// Acts only when the size really changes, so repeated surface callbacks with the same size
		// neither reset the viewport nor call onViewportChanged again.
		if ( width != viewWidth || height != viewHeight )
		{
			Utility.logMessage( "BaseRenderer.onSurfaceChanged( " + width + ", " + height + " )" );
			viewWidth = width;
			viewHeight = height;
			GL20.instance.glViewport( 0, 0, viewWidth, viewHeight );
			onViewportChanged();
		}
	}
	
	public void onResume()
	{
	}
	
	public void onPause()
	{
	}
	
	public void setActive( boolean nowActive )
	{
		active = nowActive;
	}
	
	protected final int getViewWidth()
	{
		return viewWidth;
	}
	
	protected final int getViewHeight()
	{
		return viewHeight;
	}
	
	/**
	 * Width divided by height; before the first resize both are 0 and the result is NaN.
	 */
	protected final float getAspectRatio()
	{
		return viewWidth / (float) viewHeight;
	}
	
	protected final boolean isLandscape()
	{
		return getViewWidth() > getViewHeight();
	}
	
	public void onReady()
	{
	}
	
	protected void onViewportChanged()
	{
	}
	
	public final void onContextChanged()
	{
		helpers.reset();
		GL20.instance.glViewport( 0, 0, viewWidth, viewHeight );
		onReady();
	}
	
	/**
	 * Frames per second the render thread aims for; the base returns 1080.
	 */
	public float getTargetFrameRate()
	{
		return 1080;
	}
}
