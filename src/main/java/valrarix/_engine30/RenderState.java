package valrarix._engine30;

import android.opengl.GLES20;

/**
 * A render state used to track graphics state changes.  Done largely as an 
 * optimization as some graphics state calls are expensive.
 */
public final class RenderState {
	/**
	 * Drop everything the managers loaded and read the limits of the current
	 * context. Called when a new GL context becomes current.
	 */
	public void reset() {
		meshManager.unloadAll();
		textureManager.unloadAll();
		shaderManager.unloadAll();
		GL20.instance.loadCapabilities();
	}
	
	/**
	 * Apply the current state to an object.
	 * @param vo The object.
	 */
	public void applyTo(Renderable vo) {
		applyUniforms();
		vo.draw(shaderProgram);
	}
	
	/**
	 * Use the specified shader program.
	 * @param sp The shader program.
	 */
	public void useProgram(Shader sp) {
		if (sp != shaderProgram) {
			if (shaderProgram != null) {
				shaderProgram.disableAttributes();
			}
			
			shaderProgram = sp;
			GL20.instance.glUseProgram(shaderProgram == null ? 0 : shaderProgram.getHandle());
		}
	}
	
	/**
	 * Transform a value by the current model view projection matrix.
	 * @param c The input value.
	 * @param out Receives the result.
	 */
	public void transform(Color4 c, Color4 out) {
		if (camera.dirty || modelViewProjectionDirty) {
			modelViewDirty |= camera.dirty;
			inverseModelViewDirty |= camera.dirty;
			Matrix4x4 vp = camera.getViewProjection();
			Matrix4x4.multiply(modelViewProjectionMatrix, vp, modelMatrix);
			camera.dirty = false;
			modelViewProjectionDirty = false;			
		}
		 
		modelViewProjectionMatrix.transform(c, out);
	}
		
	/**
	 * Translate the current model matrix by a vector.
	 * @param x x value.
	 * @param y y value.
	 * @param z z value.
	 */
	public void translateModel(float x, float y, float z) {
		modelMatrix.translate(x, y, z);
		modelViewProjectionDirty = true;
		inverseModelDirty = true;
		modelViewDirty = true;
		inverseModelViewDirty = true;
	}
	
	/**
	 * Rotate the current model matrix by the specified angle along the axis.
	 * @param angleDeg The angle in degrees.
	 * @param x x direction.
	 * @param y y direction.
	 * @param z z direction.
	 */
	public void rotateModel(float angleDeg, float x, float y, float z) {
		modelMatrix.rotate(angleDeg, x, y, z);
		modelViewProjectionDirty = true;
		inverseModelDirty = true;
		modelViewDirty = true;
		inverseModelViewDirty = true;
	}
	
	/**
	 * Set the current camera.
	 * @param c The camera.
	 */
	public void setCamera(Camera c) {
		camera = c;
		camera.dirty = true;
	}
				
	/**
	 * Signify the beginning of a rendering pass by clearing the render targets.
	 * @param rt The render target.
	 * @param clearBits The bits of the render targets to clear.
	 * @param forceColorClear True to also clear the color buffer on Adreno GPUs.
	 */
	public void beginRenderPass(RenderTarget rt, int clearBits, boolean forceColorClear) {
		if (rt == null) {
			GL20.instance.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			
			if (renderer != null) {
				GL20.instance.glViewport(0, 0, renderer.getViewWidth(), renderer.getViewHeight());
			}
		} else {
			rt.bindFramebuffer();
			GL20.instance.glViewport(0, 0, rt.getWidth(), rt.getHeight());
		}
		
		if (rendererName == null) {
			rendererName = GL20.instance.glGetString(GLES20.GL_RENDERER);
			isAdreno = rendererName.contains("Adreno");
		}
					
		if (isAdreno && forceColorClear) {
			clearBits |= GLES20.GL_COLOR_BUFFER_BIT;
		}
		
		if (clearBits != 0) {
			if ((clearBits & GLES20.GL_DEPTH_BUFFER_BIT) != 0) {
				GL20.instance.glDepthMask(true);
			}
			
			GL20.instance.glClear(clearBits);					
		}
	}
	
	/**
	 * Reset the current model matrix to the identity matrix.
	 */
	public void resetModel() {
		if (!modelMatrix.isIdentity()) {
			modelMatrix.reset();
			modelViewProjectionDirty = true;
			inverseModelDirty = true;
			modelViewDirty = true;
			inverseModelViewDirty = true;
		}
	}

	/**
	 * Scale the current model matrix by a vector.
	 * @param x x value.
	 * @param y y value.
	 * @param z z value.
	 */
	public void scaleModel(float x, float y, float z) {
		modelMatrix.scale(x, y, z);
		modelViewProjectionDirty = true;
		inverseModelDirty = true;
		modelViewDirty = true;
		inverseModelViewDirty = true;
	}

	/**
	 * Set the rotation for the current model matrix.
	 * @param angleDeg The angle in degrees.
	 * @param x x direction.
	 * @param y y direction.
	 * @param z z direction.
	 */
	public void setModelRotation(float angleDeg, float x, float y, float z) {
		modelMatrix.setRotation(angleDeg, x, y, z);
		modelViewProjectionDirty = true;
		inverseModelDirty = true;
		modelViewDirty = true;
		inverseModelViewDirty = true;		
	}
	
	/**
	 * Get the current camera.
	 * @return The active camera.
	 */
	public Camera getCamera() {
		return camera;
	}
	
	/**
	 * Apply uniforms for each state.
	 */
	public void applyUniforms() {
		if (camera == null) {
			EngineLog.error("ERROR: No Camera defined!");
		} else {
			Matrix4x4 view = camera.getView();
			Matrix4x4 projection = camera.getProjection();
			
			// ensure the modelviewprojection matrix is correct
			if (camera.dirty || modelViewProjectionDirty) {
				modelViewDirty |= camera.dirty;
				inverseModelViewDirty |= camera.dirty;
				Matrix4x4 vp = camera.getViewProjection();
				Matrix4x4.multiply(modelViewProjectionMatrix, vp, modelMatrix);
				camera.dirty = false;
				modelViewProjectionDirty = false;			
			}
			
			// modelview matrix
			if (shaderProgram.hasUniform(23)) {
				if (modelViewDirty) {
					Matrix4x4.multiply(modelViewMatrix, view, modelMatrix);
					modelViewDirty = false;
				}

				shaderProgram.setUniform(23, modelViewMatrix);
			}
			
			// inverse model matrix
			if (shaderProgram.hasUniform(26)) {
				if (inverseModelDirty) {
					Matrix4x4.invert(inverseModelMatrix, modelMatrix);
					inverseModelDirty = false;
				}

				shaderProgram.setUniform(26, inverseModelMatrix);					
			}
			
			// inverse modelview matrix
			if (shaderProgram.hasUniform(27)) {
				if (inverseModelViewDirty) {
					Matrix4x4.invert(inverseModelViewMatrix, modelViewMatrix);
					inverseModelViewDirty = false;
				}

				shaderProgram.setUniform(27, inverseModelViewMatrix);					
			}

			shaderProgram.setUniform(21, modelMatrix);
			shaderProgram.setUniform(22, view);
			shaderProgram.setUniform(24, projection);
			shaderProgram.setUniform(25, modelViewProjectionMatrix);				
		}
	}
	
	
	public RenderState(BaseRenderer renderer) {
		this.renderer = renderer;
	}
	
	// Meshes
	public final MeshManager meshManager = new MeshManager();
	
	// Textures
	public final TextureManager textureManager = new TextureManager();
	
	// Shaders
	public final ShaderManager shaderManager = new ShaderManager();
	
	// The renderer this state belongs to.
	private final BaseRenderer renderer;
	
	// Current shader program.
	private Shader shaderProgram = null;
	
	// Current camera.
	private Camera camera = null;
	
	// Current inverse model transformation matrix
	final Matrix4x4 inverseModelMatrix = new Matrix4x4();
	private boolean inverseModelDirty = true;
		
	// Current modelview transformation matrix
	final Matrix4x4 modelViewMatrix = new Matrix4x4();
	private boolean modelViewDirty = true;
	
	// Current model transformation matrix
	private final Matrix4x4 modelMatrix = new Matrix4x4();
	private boolean modelViewProjectionDirty = true;
	
	// Current inverse modelview transformation matrix
	final Matrix4x4 inverseModelViewMatrix = new Matrix4x4();
	private boolean inverseModelViewDirty = true;

	// Current modelview projection matrix
	final Matrix4x4 modelViewProjectionMatrix = new Matrix4x4();
	
	// GL renderer name, used to detect Adreno GPUs
    String rendererName;
    private boolean isAdreno; 
}
