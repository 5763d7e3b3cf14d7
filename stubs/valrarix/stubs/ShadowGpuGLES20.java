// Stand-in for the GPU behind android.opengl.GLES20 (named in robolectric.properties; it replaces
// Robolectric's ShadowGLES20 and keeps its methods). It hands out non-zero handles, compiles and links
// every shader, answers GL strings and limits, gives attribute and uniform locations for the names
// that a program's shader sources hold (-1 for the others) and counts what is drawn: draw calls per
// frame (glDrawElements; a frame ends at eglSwapBuffers, see EGLImpl), those drawn into an offscreen
// framebuffer, and the last tint (glUniform4f).
package valrarix.stubs;

import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Keeps its state in statics: attached shader sources are joined under the negated program handle,
 * and each program numbers its locations from 0 in the order names are first asked for.
 */
@Implements(GLES20.class)
public class ShadowGpuGLES20 extends ShadowGLES20 {
	private static int handles;
	private static final Map<Integer, String> sources = new HashMap<>();
	private static final Map<Integer, Map<String, Integer>> locations = new HashMap<>();
	private static volatile int frames, drawCalls, frameDrawCalls, lastFrameDrawCalls;
	private static volatile int framebuffer, offscreenDrawCalls;
	private static volatile float[] lastTint;

	public static int frames() { return frames; }
	public static int drawCalls() { return drawCalls; }
	public static int lastFrameDrawCalls() { return lastFrameDrawCalls; }
	public static int offscreenDrawCalls() { return offscreenDrawCalls; }
	public static float[] lastTint() { return lastTint; }

	public static synchronized void endFrame() {
		frames++;
		lastFrameDrawCalls = frameDrawCalls;
		frameDrawCalls = 0;
	}

	public static synchronized void reset() {
		frames = drawCalls = frameDrawCalls = lastFrameDrawCalls = 0;
		lastTint = null;
		sources.clear();
		locations.clear();
	}

	private static synchronized void generate(int n, IntBuffer buffer) {
		for (int i = 0; i < n; i++) buffer.put(buffer.position() + i, ++handles);
	}

	@Implementation
	protected static void glGenBuffers(int n, IntBuffer buffers) { generate(n, buffers); }

	@Implementation
	protected static void glGenTextures(int n, IntBuffer textures) { generate(n, textures); }

	@Implementation
	protected static void glGenFramebuffers(int n, IntBuffer framebuffers) { generate(n, framebuffers); }

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
		// Every shader compiles here, unlike a real driver; other queries, such as the info log
		// length, give 0.
		params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
	}

	@Implementation
	protected static String glGetString(int name) {
		return name == GLES20.GL_EXTENSIONS ? "GL_OES_rgb8_rgba8 GL_OES_depth24 GL_OES_texture_npot"
				: name == GLES20.GL_RENDERER ? "Stand-in GPU" : "OpenGL ES 2.0 stand-in";
	}

	@Implementation
	protected static void glGetIntegerv(int pname, int[] params, int offset) {
		// A real GPU reports each limit; here only the maximum texture size is non-zero.
		params[offset] = pname == GLES20.GL_MAX_TEXTURE_SIZE ? 4096 : 0;
	}

	@Implementation
	protected static synchronized void glShaderSource(int shader, String source) {
		sources.put(shader, source);
	}

	@Implementation
	protected static synchronized void glAttachShader(int program, int shader) {
		sources.merge(-program, sources.getOrDefault(shader, ""), String::concat);
		locations.put(program, new HashMap<>());
	}

	@Implementation
	protected static int glGetAttribLocation(int program, String name) { return location(program, name); }

	@Implementation
	protected static int glGetUniformLocation(int program, String name) { return location(program, name); }

	private static synchronized int location(int program, String name) {
		Map<String, Integer> names = locations.get(program);
		if (names == null || !Pattern.compile("\\b" + Pattern.quote(name) + "\\b").matcher(sources.getOrDefault(-program, "")).find()) {
			return -1;
		}
		return names.computeIfAbsent(name, n -> names.size());
	}

	@Implementation
	protected static synchronized void glDrawElements(int mode, int count, int type, int offset) {
		drawCalls++;
		frameDrawCalls++;
		if (framebuffer != 0) offscreenDrawCalls++;
	}

	@Implementation
	protected static void glBindFramebuffer(int target, int framebuffer) {
		ShadowGpuGLES20.framebuffer = framebuffer;
	}

	@Implementation
	protected static void glUniform4f(int location, float x, float y, float z, float w) {
		lastTint = new float[] { x, y, z, w };
	}
}
