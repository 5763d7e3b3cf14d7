// Stand-in for the GPU's EGL driver (android's EGLImpl is native): one display, config and window
// surface; contexts are made, make-current and swap succeed, and every call reports EGL_SUCCESS. The
// calls that the engine never makes are not stood in for. EGLContext.getEGL() creates this class, which
// comes before android-all on the test class path. Like javax.*, it is loaded outside Robolectric's
// sandbox, so a swap reaches the sandbox's GLES20 stand-in by name through the render thread's context
// class loader.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
	private static final EGLDisplay DISPLAY = new EGLDisplay() {};
	private static final EGLConfig CONFIG = new EGLConfig() {};

	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }
	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		majorMinor[0] = 1;
		majorMinor[1] = 4;
		return true;
	}
	public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
		if (configs != null && configSize > 0) configs[0] = CONFIG;
		numConfig[0] = 1;
		return true;
	}
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) { return new EGLContextImpl(1); }
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) { return new EGLSurface() {}; }
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
	public int eglGetError() { return EGL_SUCCESS; }
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglTerminate(EGLDisplay display) { return true; }

	// A swap ends a frame: the GLES20 stand-in counts it and starts counting the next frame's draws.
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		try {
			Class.forName("valrarix.stubs.ShadowGpuGLES20", true, Thread.currentThread().getContextClassLoader())
					.getMethod("endFrame").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) { throw new UnsupportedOperationException(); }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) { throw new UnsupportedOperationException(); }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) { throw new UnsupportedOperationException(); }
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { throw new UnsupportedOperationException(); }
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) { throw new UnsupportedOperationException(); }
	public EGLContext eglGetCurrentContext() { throw new UnsupportedOperationException(); }
	public EGLDisplay eglGetCurrentDisplay() { throw new UnsupportedOperationException(); }
	public EGLSurface eglGetCurrentSurface(int readdraw) { throw new UnsupportedOperationException(); }
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { throw new UnsupportedOperationException(); }
	public String eglQueryString(EGLDisplay display, int name) { throw new UnsupportedOperationException(); }
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { throw new UnsupportedOperationException(); }
	public boolean eglReleaseThread() { throw new UnsupportedOperationException(); }
	public boolean eglWaitGL() { throw new UnsupportedOperationException(); }
	public boolean eglWaitNative(int engine, Object bindTarget) { throw new UnsupportedOperationException(); }
}
