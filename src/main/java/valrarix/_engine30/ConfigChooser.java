package valrarix._engine30;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the EGL configuration a renderer draws with: an OpenGL ES 2 window surface with a
 * depth buffer, or without one when the renderer asks for none.
 */
public class ConfigChooser {
	protected int depthSize = 16;

	public ConfigChooser() {
	}

	public ConfigChooser(boolean useDepth) {
		depthSize = useDepth ? 16 : 0;
	}

	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] attributes = new int[] {
			EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
			EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
			EGL10.EGL_DEPTH_SIZE, depthSize,
			EGL10.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		egl.eglChooseConfig(display, attributes, configs, 1, count);
		return configs[0];
	}
}
