/*
 * Wraps a framebuffer whose colour output lands in a texture of the given size, so a scene can be
 * drawn offscreen and then sampled. The constructor makes the texture with linear filtering and
 * edge clamping and leaves its contents undefined, since no pixels are passed. It attaches level 0
 * as colour attachment 0 and then rebinds framebuffer 0, so creating one does not redirect
 * drawing.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.IntBuffer;

/**
 * An offscreen framebuffer drawing into a colour texture of the given size, target and format.
 * bindFramebuffer makes it the target of drawing; bind binds its texture for sampling on the
 * active texture unit.
 */
public class RenderTarget {
	private final int width;
	private final int height;
	private final int target;
	private final int textureId;
	private final int framebufferId;

	public RenderTarget(int width, int height, int target, int format) {
		this.width = width;
		this.height = height;
		this.target = target;

		// One buffer serves both generate calls; each id is read out before the next call
		// overwrites slot 0.
		IntBuffer ids = Utility.allocateIntBuffer(1);
		GL20.instance.glGenTextures(1, ids);
		textureId = ids.get(0);
		GL20.instance.glBindTexture(target, textureId);
		GL20.instance.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GL20.instance.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GL20.instance.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GL20.instance.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GL20.instance.glTexImage2D(target, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);

		GL20.instance.glGenFramebuffers(1, ids);
		framebufferId = ids.get(0);
		GL20.instance.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		GL20.instance.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, target, textureId, 0);
		// The texture stays bound on its target after construction.
		GL20.instance.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void bind() {
		GL20.instance.glBindTexture(target, textureId);
	}

	public void bindFramebuffer() {
		GL20.instance.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
	}
}
