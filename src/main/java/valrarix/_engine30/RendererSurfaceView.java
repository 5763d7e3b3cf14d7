package valrarix._engine30;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A View to be laid in the view hierarchy with a surface bound to the lifetime
 * of the View. Handles lifecycle events by pausing and resuming the rendering.
 */
public final class RendererSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    
    /**
     * Create the surface view.
     * @param context A context.
     * @param mainRenderer The renderer used for the surface.
     */
    public RendererSurfaceView(Context context, BaseRenderer mainRenderer) {
    	super(context);
    	getHolder().addCallback(this);

    	renderThread = new RenderThread(mainRenderer);
    }
    
    /**
     * Start rendering.
     */
    public void startRendering() {
    	renderThread.start();
    }
    
    /**
     * Pause rendering.
     */
    public void pauseRendering() {
    	renderThread.pauseRendering();
    }
    
    /**
     * Stop rendering.
     */
    public void stopRendering() {
    	renderThread.finish();
    }
    
    /**
     * Resume rendering.
     */
    public void resumeRendering() {
    	renderThread.resumeRendering();
    }
    
    /**
     * Set the SurfaceSizeListener.
     * @param sl SurfaceSizeListener that will get notified when the
     * size changes.
     */
    public void setSizeListener(SurfaceSizeListener sl) {
    	sizeListener = sl;
    }

    /**
     * Called when the size changes.
     */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Utility.logMessage(String.format("RendererSurfaceView.surfaceChanged(%d, %d)", width, height));
		
		surfaceState.setSize(width, height);
		
		if (sizeListener != null) {
			sizeListener.onSizeChanged(width, height);
		}
	}

	/**
	 * Called when the surface is first created.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Utility.logMessage("RendererSurfaceView.surfaceCreated()");
		
		surfaceState.setHolder(holder);
    	renderThread.setRenderTarget(surfaceState);
	}
	
	/**
	 * Called when the surface is destroyed.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Utility.logMessage("RendererSurfaceView.surfaceDestroyed()");
		
    	renderThread.surfaceDestroyed(surfaceState);
	}
	
    private final RenderThread renderThread;
    private final SurfaceState surfaceState = new SurfaceState();
    private SurfaceSizeListener sizeListener;
}
