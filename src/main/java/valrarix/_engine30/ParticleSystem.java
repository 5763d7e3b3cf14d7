/*
 * Runs a fixed pool of particles. update spawns particles from a time accumulator or a one-off
 * burst, then ages every live one. renderWithRotation binds the shared mesh once and draws it for
 * each live particle with that particle's uniforms. activeCount stops continuous spawning when the
 * pool is full. Particle.advance reads startColor, endColor, colorRamp and hasTint from here, so
 * updateTintFlag must run after those colors change.
 */
package valrarix._engine30;

/**
 * <p>Generic particle system.
 * <p>The default behavior allows for creating fairly complex effects just by
 * modifying the properties of this object, but subclasses can override
 * initParticle and createParticle to customize the way particles are created.
 */
public class ParticleSystem {
	/**
	 * Particle color at the start of its lifetime.
	 */
	protected final Color4 startColor = new Color4(1, 1, 1, 1);

	/**
	 * Particle color at the end of its lifetime.
	 */
	protected final Color4 endColor = new Color4(1, 1, 1, 1);

	/**
	 * If set, linearly interpolate between evenly-spaced time steps in this array,
	 * overriding the standard startColor/endColor lerp.
	 */
	protected Color4[] colorRamp = null;
    
    /**
     * The name of the mesh to load
     */
    protected String meshName = "plane_16x16";
    
    /**
     * The shader responsible for displaying particles
     */
    protected String shaderName = "p_basic";

    /**
     * The name of the texture used for particles
     */
    protected String textureName = "white_dot";
    
    /**
     * If not null, rendering rotates from this base direction toward the
     * direction passed to renderWithRotation().
	 */
    protected Vector3 baseDirection = null;
    
	/**
	 * Controls the rate of particle emission
	 */
	protected float spawnInterval = 1f;
	
	/**
	 * Spawn interval +- this value
	 */
	protected float spawnJitter = 0.2f;
	
	/**
     * If >0, emit this number of particles on first update
     */
	protected int burstCount = 0;

	/**
	 * If >0, continuous spawning stops once elapsed passes this many seconds
	 */
	protected float emitDuration = 0;

	/**
	 * Multiply each particle's drawn size and its alpha
	 */
	protected float particleScale = 1, alphaFade = 1;

	/**
	 * If false, particles are drawn unrotated; see enableRotation()
	 */
	boolean rotationEnabled = false;

	/**
	 * The bounds within which particles can spawn
	 */
    protected float jitterX = 0, jitterY = 0, jitterZ = 0;
	
	/**
	 * If set, positions newly spawned particles instead of the random jitter.
	 */
	protected Orientation orientation = null;
	
    /**
     * Animation data. Every particle gets the same animation frame.
     */
    protected int animFrameCount = 0;
	protected float animFps = 20f;
	protected int animOffset = 0;
	protected float elapsed = 0f;
    
    /**
     * If true, rotate around Z to follow the camera direction
     */
    protected boolean faceUpward = false;
    
    /**
     * While true, particles are emitted; cleared after a burst
     */
    public boolean burstPending = true;

	/**
	 * Time banked toward the next continuous spawn, reduced by one jittered interval for each
	 * spawn.
	 */
	protected float spawnTimer = 0f;

	/**
	 * Jitter added to the next interval, redrawn from plus or minus spawnJitter after each spawn.
	 */
	private float nextSpawnOffset = 0;

	/**
	 * False when both colors are white and no ramp is set, so particle colors
	 * need no interpolation.
	 */
	boolean hasTint = true;

    protected int currentFrame = 0;

    private float frameTime = 0;

	/**
	 * Fixed pool of particles, sized by getMaxParticles().
	 */
	protected final Particle[] particles;

    /**
     * Both hooks are overridable and are called from this constructor, so overrides run before any
     * subclass field initializers and must not rely on them.
     */
    public ParticleSystem() {
		particles = new Particle[getMaxParticles()];
		for (int i = 0; i < particles.length; i++) {
			particles[i] = createParticle();
		}
    }

	/**
	 * Interpolates between the two ramp entries around elapsedNormalized,
	 * clamping at the last entry.
	 */
	public static void lerpColor(Color4 out, float elapsedNormalized, Color4[] colorRamp) {
		// Do a single lerp
		final float timeScaled = elapsedNormalized * (colorRamp.length - 1);
		// For a three-entry ramp at 0.75, timeScaled is 1.5, so entries 1 and 2 are mixed at 0.5;
		// at 1.0 both indices clamp to 2 and the last color comes out unchanged.
		int start = (int)timeScaled;
		int end = (int)timeScaled + 1;

		if (start >= colorRamp.length - 1) start = colorRamp.length - 1;
		if (end >= colorRamp.length - 1) end = colorRamp.length - 1;
		float t = timeScaled - start;
		Color4.lerp(out, colorRamp[start], colorRamp[end], t);
	}

	/**
	 * Size of the particle pool.
	 */
	protected int getMaxParticles() {
		return 32;
	}
    
    /**
     * <p>Spawns new particles as time accumulates and advances the live ones.
     */
    public void update(float dt) {
	    // First, work out how many particles to spawn this frame
		int spawnsPending = 0;
		// A burst fires once: its count is queued and burstPending is cleared, so no continuous
		// spawning follows.
		if (burstPending) {
			if (burstCount > 0) {
				spawnsPending = burstCount;
				burstPending = false;
			}
			else if (activeCount < getMaxParticles() && (emitDuration <= 0 || elapsed <= emitDuration)) {
				spawnTimer += dt;
				// With spawnInterval 1, no jitter and dt 2.5, the loop runs twice, leaving 0.5 in
				// the accumulator and two spawns pending.
				while (spawnTimer + nextSpawnOffset > spawnInterval) {
					spawnTimer -= spawnInterval + nextSpawnOffset;
					nextSpawnOffset = RandomUtil.range(-spawnJitter, spawnJitter);
					spawnsPending++;
				}
			}
		}

	    // Spawns only fill dead slots met in this pass; any still pending when no slot is free are
	    // dropped, since the count is local.
	    for (int i = 0; i < particles.length; i++) {
		    Particle p = particles[i];
		    if (p.alive) {
			    if (!p.advance(dt))
				    activeCount--;
		    }
			else if (spawnsPending > 0) {
				float subdt = 0.001f;

				// With three spawns due, the first is aged two intervals, the second one, and the
				// last only the small default.
				if (spawnsPending > 1 && burstCount == 0) {
					// Several spawns were due this frame: age the earlier ones
					// by the intervals they missed.
					subdt = (spawnsPending - 1) * spawnInterval;
				}

				// Activate immediately if we've built up enough time
				initParticle(p);
		        // prepare must follow initParticle because it reads the rotations and scales set
		        // there, and advance must follow prepare so those interpolation choices apply.
		        p.prepare();
			    if (p.advance(subdt)) activeCount++;
				spawnsPending--;
		    }
	    }

        // Update texture if animated
        if (animFrameCount > 0) {
            frameTime += dt;
            currentFrame = (int)(frameTime * animFps);
            currentFrame += animOffset;
            // Wraps into 0 to animFrameCount - 1: at 20 fps, 0.26 seconds and 4 frames, (int)5.2
            // is 5 and 5 % 4 is 1.
            currentFrame %= animFrameCount;
        }

		elapsed += dt;
    }
	
	public void initParticle(Particle p) {
	    p.reset();
        // getPosition returns the particle's own vector, so whatever is written into it here
        // becomes the spawn position.
        Vector3 jitter = p.getPosition();
        // Axes whose jitter is 0.01 or less get exactly 0 rather than a random value.
        if (orientation == null) { // Completely random emission
    	    jitter.set(
                jitterX > 0.01f ? RandomUtil.range(-jitterX, jitterX) : 0,
                jitterY > 0.01f ? RandomUtil.range(-jitterY, jitterY) : 0,
                jitterZ > 0.01f ? RandomUtil.range(-jitterZ, jitterZ) : 0
            );
        }
        else { // Position from the orientation
            orientation.apply(jitter);
        }
        p.alive = true;
	}
    
    protected void setBlendMode(RenderState render) { }
    
    public void draw(RenderState render, float x, float y, float z) {
        renderWithRotation(render, x,y,z, null);
    }
    
    public void renderWithRotation(RenderState render, float x, float y, float z, Vector3 dir) {
        // getCachedMesh loads the mesh on first use, so the first draw may read the file and
        // upload it.
        Renderable mesh = render.meshManager.getCachedMesh(meshName);
        Shader program = render.shaderManager.getShader(shaderName);
        render.useProgram(program);
        render.textureManager.bindTexture(textureName);

		if (dir != null && baseDirection != null) {
	        applyRotation(render, dir);
		}
		else {
			render.resetModel();
		}

		// Rotates about Z by the camera's XY heading minus 90 degrees.
		if (faceUpward) {
            float angle = render.getCamera().getDirection().angleXY() - 90;
            render.rotateModel(angle, 0, 0, 1);
        }

        render.translateModel(x, y, z);
		render.applyUniforms();

		// Runs after applyUniforms and before bindFrame, so subclass settings see the final
		// transform and come before attribute setup.
		applyRenderState(render, program, mesh);

        // Attributes for currentFrame are bound once; each live particle then only changes
        // uniforms before the mesh draws.
        mesh.bindFrame(program, currentFrame, -1, 0);
        
        for (int i = 0; i < particles.length; i++) {
	        Particle p = particles[i];
	        if (p.alive) {
		        p.applyState(render, program, mesh);
	        }
        }
        
        mesh.finishDraw();
        
        postRender(render);
    }

	/**
     * <p>Hook for shader-specific settings before drawing.
     * </p><p>DEFAULT: calls setBlendMode()
     */
	protected void applyRenderState(RenderState state, Shader program, Renderable mesh) {
		setBlendMode(state);
	}

	public void draw(RenderState render, Vector3 pos) {
		renderWithRotation(render, pos.x, pos.y, pos.z, null);
	}
	
	/**
	 * Lets particles' rotation reach the shader.
	 */
	protected void enableRotation() {
		rotationEnabled = true;
	}

	protected Particle createParticle() {
		return new Particle(this);
	}
    
	protected void postRender(RenderState render) { }
	
    private Vector3 rotationAxis;
	/**
	 * acos yields the angle between the vectors only when dir and baseDirection are unit length;
	 * 57.295776 converts that angle from radians to degrees.
	 */
	protected void applyRotation(RenderState render, Vector3 dir) {
        if (rotationAxis == null)
            rotationAxis = new Vector3();
        Vector3.cross(rotationAxis, baseDirection, dir);
        rotationAxis.normalize();
        float angle = (float)Math.acos(Math.max(-1, Math.min(1, dir.dot(baseDirection))));
        render.setModelRotation(angle * 57.295776f,
            rotationAxis.x, rotationAxis.y, rotationAxis.z);
	}

	/**
	 * Uses exact comparisons: any channel not precisely 1, or any ramp, keeps tinting on.
	 */
	protected void updateTintFlag() {
		if (startColor.red == 1 && startColor.green == 1 && startColor.blue == 1 && startColor.alpha == 1 &&
			endColor.red   == 1 && endColor.green   == 1 && endColor.blue  == 1 && endColor.alpha  == 1 &&
			colorRamp == null)
		{
			hasTint = false;
		}
		else {
			hasTint = true;
		}
	}

	/**
	 * Number of live pool entries; raised on spawn and lowered when advance reports a death.
	 */
	private int activeCount;
}
