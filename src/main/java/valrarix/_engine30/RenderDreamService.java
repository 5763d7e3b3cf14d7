/*
 * Runs a renderer as a full-screen, non-interactive daydream. The subclass supplies the renderer.
 * A surface view wrapping it is built when the window attaches and dropped when it detaches, and
 * the start and stop of dreaming drive rendering in between.
 */
package valrarix._engine30;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.dreams.DreamService;

@TargetApi( Build.VERSION_CODES.JELLY_BEAN_MR1 )
public abstract class RenderDreamService extends DreamService
{
	private RendererSurfaceView surfaceView;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Initialises the shared resource helper before onAttachedToWindow asks it for a context.
		ResourceHelper.init( this );
	}
	
	protected abstract BaseRenderer createRenderer();
	
	@Override
	public void onDetachedFromWindow()
	{
		// Rendering is paused before the field is cleared; the dreaming callbacks dereference
		// surfaceView, so they depend on running between attach and detach.
		surfaceView.pauseRendering();
		surfaceView = null;
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onDreamingStarted()
	{
		super.onDreamingStarted();
		surfaceView.startRendering();
		surfaceView.resumeRendering();
	}
	
	@Override
	public void onDreamingStopped()
	{
		super.onDreamingStopped();
		surfaceView.stopRendering();
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		setInteractive( false );
		setFullscreen( true );
		setScreenBright( true );
		
		BaseRenderer renderer = createRenderer();
		surfaceView = new RendererSurfaceView( ResourceHelper.getContext(), renderer );
		// Places the surface above the window content so the layout does not cover it.
		surfaceView.setZOrderOnTop( true );
		
		RenderLayout layout = new RenderLayout();
		layout.addView( surfaceView );
		
		setContentView( layout );
	}
}
