/*
 * Runs an EGL rendering loop on its own thread for a BaseRenderer. It creates an OpenGL ES 2
 * context and a window surface, binds them, and calls draw and swaps buffers at the renderer's
 * target frame rate. Other threads steer it through pauseRendering, resumeRendering,
 * setRenderTarget, surfaceDestroyed and finish. The loop waits on pauseLock while paused and does
 * all its EGL work for a pass while holding surfaceLock, so outside surface changes never land in
 * the middle of a frame. A failed context or surface creation is retried on the next pass, and the
 * renderer is told once about each new context.
 */
package valrarix._engine30;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class RenderThread extends Thread {
	private final static EGL10 egl = (EGL10)EGLContext.getEGL();
	private final static EGLDisplay eglDisplay = egl.eglGetDisplay( EGL10.EGL_DEFAULT_DISPLAY );
	/**
	 * Attribute list asking eglCreateContext for an OpenGL ES 2 client context, ended by EGL_NONE.
	 */
	private final static int[] contextAttribs = new int[] {
		EGL14.EGL_CONTEXT_CLIENT_VERSION,
		2,
		EGL10.EGL_NONE
	};

	/**
	 * Starts true, so run blocks in its wait loop until resumeRendering is first called.
	 */
	private boolean paused = true;
	/**
	 * Set by finish from another thread; the loop checks it on each pass, and createContext and
	 * createSurface make nothing once it is set.
	 */
	private boolean finishRequested = false;
	private final Object pauseLock = new Object();

	private EGLConfig eglConfig;

	/**
	 * Swapped or cleared from outside only while holding surfaceLock, which the loop holds for
	 * each whole pass.
	 */
	private SurfaceState renderTarget;
	private final Object surfaceLock = new Object();

	private EGLContext context = EGL10.EGL_NO_CONTEXT;
	/**
	 * Context last made current by eglMakeCurrent, compared with the desired one to decide whether
	 * to rebind.
	 */
	private EGLContext currentContext = EGL10.EGL_NO_CONTEXT;
	/**
	 * Context the renderer was last told about, so onContextChanged runs once per newly bound
	 * context and not on every rebind.
	 */
	private EGLContext lastNotifiedContext = EGL10.EGL_NO_CONTEXT;
	/**
	 * Surface last made current, compared with the target's surface to decide whether to rebind.
	 */
	private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;

	private final BaseRenderer renderer;
	
	public RenderThread( BaseRenderer renderer ) {
		super( RenderThread.class.getName() );
		this.renderer = renderer;
	}

	/**
	 * Leaves context as EGL_NO_CONTEXT on any failure, so the next pass tries again; eglConfig
	 * must already have been chosen in run.
	 */
	private void createContext() {
		if ( EGL10.EGL_NO_CONTEXT == this.context && !this.finishRequested ) {
			EGLContext newContext = egl.eglCreateContext( eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs );
			int error = egl.eglGetError();
			if ( EGL10.EGL_NO_CONTEXT != newContext && null != newContext && EGL10.EGL_SUCCESS == error ) {
				Utility.logMessage( "RendererThread.updateContext() - created context" );
				this.context = newContext;
			}
		}
	}

	/**
	 * Creates a surface only for a target with a holder, positive width and height, and no surface
	 * yet. The surface is stored in the SurfaceState rather than here, so surfaceDestroyed can
	 * destroy it.
	 */
	private void createSurface() {
		if ( null !=  this.renderTarget &&
				 null  !=  this.renderTarget.getHolder() &&
				 0     <   this.renderTarget.getWidth() &&
				 0     <   this.renderTarget.getHeight() &&
				 EGL10.EGL_NO_SURFACE == this.renderTarget.getEglSurface() &&
				 !this.finishRequested ) {
			EGLSurface surface = egl.eglCreateWindowSurface( eglDisplay, eglConfig, this.renderTarget.getHolder(), null );
			int error = egl.eglGetError();
			if ( EGL10.EGL_NO_SURFACE != surface && null != surface && EGL10.EGL_SUCCESS == error ) {
				Utility.logMessage( "RendererThread.updateSurface() - created surface" );
				this.renderTarget.setEglSurface( surface );
			}
		}
	}

	// Bind the context and surface if appropriate and update any related
	// state.
	private void updateBinding() {
		// bind the context and surface if they both are available and different
		// from what is currently bound
		EGLSurface surface = EGL10.EGL_NO_SURFACE;
		if ( null != this.renderTarget ) {
			surface = this.renderTarget.getEglSurface();
		}
		// Binding needs both a context and a surface; when either is missing, both are unbound,
		// which releases a surface whose target was cleared.
		boolean canGlRender = EGL10.EGL_NO_CONTEXT != this.context && EGL10.EGL_NO_SURFACE != surface;
		EGLContext desiredContext = canGlRender ? this.context : EGL10.EGL_NO_CONTEXT;
		EGLSurface desiredSurface = canGlRender ? surface          : EGL10.EGL_NO_SURFACE;
		boolean contextDiffers = desiredContext != this.currentContext;
		boolean surfaceDiffers = desiredSurface != this.eglSurface;
		if ( contextDiffers || surfaceDiffers ) {
			boolean result = egl.eglMakeCurrent( eglDisplay, desiredSurface, desiredSurface, desiredContext );
			// If eglMakeCurrent fails, the fields keep their old values, so the mismatch remains
			// and the next pass tries again.
			if ( result ) {
				Utility.logMessage( "RendererThread.updateBinding() - bound " + (desiredSurface == EGL10.EGL_NO_SURFACE ? "EGL_NO_SURFACE" : "a context and surface") );
				this.currentContext = desiredContext;
				this.eglSurface = desiredSurface;

				// renderTarget is non-null here, because a bound context implies a surface taken
				// from it; resize runs first so the renderer knows the view size before
				// onContextChanged.
				if ( EGL10.EGL_NO_CONTEXT != this.currentContext && this.currentContext != this.lastNotifiedContext ) {
					this.renderer.resize( this.renderTarget.getWidth(), this.renderTarget.getHeight() );
					Utility.logMessage( "RendererThread - onContextChanged() called" );
					this.renderer.onContextChanged();
					Utility.logMessage( "RendererThread - onContextChanged() finished" );
					this.lastNotifiedContext = this.currentContext;
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// The following public methods are called from outside this thread
	///////////////////////////////////////////////////////////////////////////

	public void pauseRendering() {
		Utility.logMessage( "RendererThread.onPause()" );
		synchronized ( this.pauseLock ) {
			this.paused = true;
		}
	}

	public void surfaceDestroyed( SurfaceState surfaceState ) {
		Utility.logMessage( String.format( "RendererThread.onSurfaceDestroyed( %s )",
				surfaceState == this.renderTarget ? "current" : "not current" ) );
		if ( surfaceState == this.renderTarget ) {
			// Remembers whether the loop was running, so that state is restored once the surface
			// is gone.
			boolean wasRunning = !this.paused;
			this.pauseRendering();

			// Taking surfaceLock waits for any pass in progress to end before the surface it may
			// be drawing to is destroyed.
			synchronized ( this.surfaceLock ) {
				this.renderTarget = null;
				egl.eglDestroySurface( eglDisplay, surfaceState.getEglSurface() );
			}
			if ( wasRunning ) {
				this.resumeRendering();
			}
		} else {
			egl.eglDestroySurface( eglDisplay, surfaceState.getEglSurface() );
		}
		surfaceState.reset();
	}

	public void resumeRendering() {
		Utility.logMessage( "RendererThread.onResume()" );
		synchronized ( this.pauseLock ) {
			this.paused = false;
			// Wakes the loop if it is blocked in pauseLock.wait inside run.
			this.pauseLock.notifyAll();
		}
	}

	/**
	 * The next pass creates a surface for the new target, and updateBinding rebinds to it.
	 */
	public void setRenderTarget( SurfaceState target ) {
		boolean wasRunning = !this.paused;
		this.pauseRendering();
		synchronized ( this.surfaceLock ) {
			this.renderTarget = target;
		}
		if ( wasRunning ) {
			this.resumeRendering();
		}
	}

	public void finish() {
		Utility.logMessage( "RendererThread.finish() - begin" );
		this.finishRequested = true;
		// Wakes a paused loop so it can see finishRequested; join then blocks the caller until run
		// returns, and an interrupt ends the wait early.
		this.resumeRendering();
		try {
			this.join();
		} catch ( InterruptedException e ) {}
		Utility.logMessage( "RendererThread.finish() - end" );
	}

	///////////////////////////////////////////////////////////////////////////
	// main loop, runs in the context of this thread
	///////////////////////////////////////////////////////////////////////////

	public void run() {
		// The display is initialized and a config chosen before the loop, since both creation
		// methods use eglConfig.
		if ( egl == null ) {
			throw new RuntimeException( "Invalid EGL handle" );
		}
		if ( null == eglDisplay || EGL10.EGL_NO_DISPLAY == eglDisplay ) {
			throw new RuntimeException( "Invalid EGL display" );
		}
		int eglVersion[] = new int[2];
		egl.eglInitialize( eglDisplay, eglVersion );
		this.eglConfig = this.renderer.getConfigChooser().chooseConfig( egl, eglDisplay );

		long previousRenderTime = 0;
		while ( !this.finishRequested ) {
			// Counts frames to draw this pass; waking from a pause adds one, so a frame is drawn
			// at once on resume whatever the timing.
			int loops = 0;
			synchronized ( this.pauseLock ) {
				while ( this.paused ) {
					// Called on every turn of the wait loop, including wakeups that find the
					// thread still paused.
					renderer.onPause();
					try {
						Utility.logMessage( "RendererThread - Pausing" );
						this.pauseLock.wait();
					} catch ( InterruptedException e ) {
						// don't care about this exception
					}
					if( !this.paused ) {
						Utility.logMessage( "RendererThread - Resuming" );
						renderer.onResume();
						loops++;
					}
				}
			}

			synchronized ( surfaceLock ) {
				this.createContext();
				this.createSurface();

				// On the pass that sees finishRequested, release runs before updateBinding, while
				// the context bound by earlier passes is still current.
				if ( this.finishRequested && EGL10.EGL_NO_CONTEXT != this.context ) {
					this.renderer.release();
				}
				this.updateBinding();

				if ( EGL10.EGL_NO_SURFACE != this.eglSurface ) {
					if ( !this.finishRequested && null != this.renderTarget ) {
						// do as little work or memory allocation as possible in this
						// block of code

						// Target frame time in nanoseconds
						float expectedDelta = 1.0f / this.renderer.getTargetFrameRate();
						// At 60 fps, expectedDelta is about 0.016667 s, giving targetTime of about
						// 16,666,667 ns.
						long targetTime = (long)( expectedDelta * 1e9 );
						// Render once more if the frame time has elapsed
						if ( System.nanoTime() - previousRenderTime >= targetTime ) {
							// previousRenderTime starts at 0, so the first check always passes; at
							// most two frames are drawn per pass.
							loops++;
						}
						while( loops > 0 ) {
							previousRenderTime = System.nanoTime();
	
							// Check for a size change of the render target.
							int holderWidth = this.renderTarget.getWidth();
							int holderHeight = this.renderTarget.getHeight();
							// Picks up holder size changes before each frame.
							if ( this.renderer.getViewWidth() != holderWidth || this.renderer.getViewHeight() != holderHeight ) {
								this.renderer.resize( holderWidth, holderHeight );
							}
	
							this.renderer.draw();
							if ( !egl.eglSwapBuffers( eglDisplay, this.eglSurface )
							&&   EGL11.EGL_CONTEXT_LOST == egl.eglGetError() ) {
								// if we get EGL_CONTEXT_LOST, then the whole thing
								// has to be redone beginning with context creation
								this.context = EGL10.EGL_NO_CONTEXT;
								// Clearing both fields makes the next pass create a new context
								// and bind it; because it differs from lastNotifiedContext, the
								// renderer gets resize and onContextChanged again.
								this.currentContext = EGL10.EGL_NO_CONTEXT;
							}
							loops--;

							if ( loops == 0 ) {
								long now = System.nanoTime();
								long delta = now - previousRenderTime;
								// Subtracting 0.5 before truncating rounds the remaining time
								// down. For example, 16,666,667 ns target minus 4,000,000 ns used
								// gives 12.67 - 0.5, which is 12 ms. The sleep holds surfaceLock,
								// so outside calls wait it out.
								int sleepMillis = (int)( ( targetTime - delta ) * 1e-6 - 0.5 );
								if ( sleepMillis > 0 ) {
									try {
										sleep( sleepMillis );
									} catch ( InterruptedException e ) {}
								}
							}
						}
					}
				}
			}
		}

		// Runs once the loop exits, destroying any context and terminating the display.
		if ( EGL10.EGL_NO_CONTEXT != this.context ) {
			egl.eglDestroyContext( eglDisplay, this.context );
			this.context = EGL10.EGL_NO_CONTEXT;
		}
		egl.eglTerminate( eglDisplay );
	}
}
