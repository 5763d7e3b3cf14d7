/*
 * The engine's GL wrapper: every call goes through GL20.instance to android.opengl.GLES20.
 * loadCapabilities reads the limits and extensions of the current context, which the static
 * queries and supportsHalfFloat then answer from.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class GL20 {
	/**
	 * The single shared instance. loadCapabilities is called through it, but it stores into static
	 * fields, which the static getters then read.
	 */
	public static final GL20 instance = new GL20();

	/**
	 * Stays 0 until loadCapabilities runs. extensions stays null until then, so supportsHalfFloat
	 * needs loadCapabilities to have run first.
	 */
	private static int maxTextureSize;
	private static String extensions;

	/**
	 * Must run on a thread whose GL context is current. The stored values describe whichever
	 * context was current at the time of the call.
	 */
	public void loadCapabilities() {
		int[] value = new int[1];
		// glGetIntegerv writes into the array at the given offset, so a one-element array at
		// offset 0 receives the limit.
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value, 0);
		maxTextureSize = value[0];
		extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
	}

	public boolean supportsHalfFloat() {
		// A substring test against the extension string, which holds names separated by spaces.
		return extensions.contains("GL_OES_vertex_half_float");
	}

	public static int getMaxTextureSize() {
		return maxTextureSize;
	}

	/**
	 * The largest n with 2^n no greater than the maximum texture size: 11 for 2048 or 4000.
	 */
	public static int getMaxTextureSizeLog2() {
		// numberOfLeadingZeros(0) is 32, so before loadCapabilities this returns -1.
		return 31 - Integer.numberOfLeadingZeros(maxTextureSize);
	}

	/**
	 * True for the internal formats that glTexImage2D accepts in OpenGL ES 2.0.
	 */
	public static boolean supportsFormat(int internalFormat) {
		// Only these five unsized formats return true. Any other value returns false, including
		// ETC1, which EtcLoader sends through glCompressedTexImage2D instead.
		return internalFormat == GLES20.GL_ALPHA || internalFormat == GLES20.GL_LUMINANCE
				|| internalFormat == GLES20.GL_LUMINANCE_ALPHA || internalFormat == GLES20.GL_RGB
				|| internalFormat == GLES20.GL_RGBA;
	}

	/**
	 * Each method from here on passes its arguments unchanged to the GLES20 method of the same
	 * name and returns that method's result.
	 */
	public void glActiveTexture(int texture) { GLES20.glActiveTexture(texture); }
	public void glAttachShader(int program, int shader) { GLES20.glAttachShader(program, shader); }
	public void glBindBuffer(int target, int buffer) { GLES20.glBindBuffer(target, buffer); }
	public void glBindFramebuffer(int target, int framebuffer) { GLES20.glBindFramebuffer(target, framebuffer); }
	public void glBindTexture(int target, int texture) { GLES20.glBindTexture(target, texture); }
	public void glBlendFunc(int sfactor, int dfactor) { GLES20.glBlendFunc(sfactor, dfactor); }
	public void glBufferData(int target, int size, Buffer data, int usage) { GLES20.glBufferData(target, size, data, usage); }
	public void glClear(int mask) { GLES20.glClear(mask); }
	public void glClearColor(float red, float green, float blue, float alpha) { GLES20.glClearColor(red, green, blue, alpha); }
	public void glCompileShader(int shader) { GLES20.glCompileShader(shader); }
	/**
	 * imageSize is the byte length of the compressed data. EtcLoader passes the capacity of the
	 * ETC1 data buffer.
	 */
	public void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height, int border, int imageSize, Buffer data) {
		GLES20.glCompressedTexImage2D(target, level, internalformat, width, height, border, imageSize, data);
	}
	public int glCreateProgram() { return GLES20.glCreateProgram(); }
	public int glCreateShader(int type) { return GLES20.glCreateShader(type); }
	/**
	 * The IntBuffer overloads read or write n object names starting at the buffer's current
	 * position.
	 */
	public void glDeleteBuffers(int n, IntBuffer buffers) { GLES20.glDeleteBuffers(n, buffers); }
	public void glDeleteProgram(int program) { GLES20.glDeleteProgram(program); }
	public void glDeleteShader(int shader) { GLES20.glDeleteShader(shader); }
	public void glDeleteTextures(int n, IntBuffer textures) { GLES20.glDeleteTextures(n, textures); }
	public void glDepthMask(boolean flag) { GLES20.glDepthMask(flag); }
	public void glDetachShader(int program, int shader) { GLES20.glDetachShader(program, shader); }
	public void glDisable(int cap) { GLES20.glDisable(cap); }
	public void glDisableVertexAttribArray(int index) { GLES20.glDisableVertexAttribArray(index); }
	/**
	 * This overload takes a byte offset into the bound GL_ELEMENT_ARRAY_BUFFER, so an index buffer
	 * must be bound before the call.
	 */
	public void glDrawElements(int mode, int count, int type, int offset) { GLES20.glDrawElements(mode, count, type, offset); }
	public void glEnable(int cap) { GLES20.glEnable(cap); }
	public void glEnableVertexAttribArray(int index) { GLES20.glEnableVertexAttribArray(index); }
	public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
		GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level);
	}
	public void glGenBuffers(int n, IntBuffer buffers) { GLES20.glGenBuffers(n, buffers); }
	public void glGenFramebuffers(int n, IntBuffer framebuffers) { GLES20.glGenFramebuffers(n, framebuffers); }
	public void glGenTextures(int n, IntBuffer textures) { GLES20.glGenTextures(n, textures); }
	public int glGetAttribLocation(int program, String name) { return GLES20.glGetAttribLocation(program, name); }
	public String glGetProgramInfoLog(int program) { return GLES20.glGetProgramInfoLog(program); }
	public void glGetProgramiv(int program, int pname, IntBuffer params) { GLES20.glGetProgramiv(program, pname, params); }
	public String glGetShaderInfoLog(int shader) { return GLES20.glGetShaderInfoLog(shader); }
	public void glGetShaderiv(int shader, int pname, IntBuffer params) { GLES20.glGetShaderiv(shader, pname, params); }
	public String glGetString(int name) { return GLES20.glGetString(name); }
	public int glGetUniformLocation(int program, String name) { return GLES20.glGetUniformLocation(program, name); }
	public void glLinkProgram(int program) { GLES20.glLinkProgram(program); }
	public void glShaderSource(int shader, String source) { GLES20.glShaderSource(shader, source); }
	public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
		GLES20.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
	}
	public void glTexParameterf(int target, int pname, float param) { GLES20.glTexParameterf(target, pname, param); }
	public void glUniform1f(int location, float x) { GLES20.glUniform1f(location, x); }
	public void glUniform1i(int location, int x) { GLES20.glUniform1i(location, x); }
	public void glUniform3f(int location, float x, float y, float z) { GLES20.glUniform3f(location, x, y, z); }
	public void glUniform4f(int location, float x, float y, float z, float w) { GLES20.glUniform4f(location, x, y, z, w); }
	/**
	 * OpenGL ES 2.0 requires transpose to be false, so matrices must already be in column-major
	 * order.
	 */
	public void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) {
		GLES20.glUniformMatrix4fv(location, count, transpose, value);
	}
	public void glUseProgram(int program) { GLES20.glUseProgram(program); }
	/**
	 * offset is a byte offset into the buffer bound to GL_ARRAY_BUFFER, so glBindBuffer must come
	 * before this call.
	 */
	public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset);
	}
	public void glViewport(int x, int y, int width, int height) { GLES20.glViewport(x, y, width, height); }
}
