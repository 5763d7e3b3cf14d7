// Stand-in for the EGL driver's context (android's EGLContextImpl makes a native GLImpl, which cannot
// load here). EGL10.EGL_NO_CONTEXT is one of these with handle 0.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	public EGLContextImpl(long handle) {
	}

	@Override
	public GL getGL() {
		return null;
	}
}
