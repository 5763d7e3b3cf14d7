/*
 * Holds the state of one pooled particle: reset and prepare ready it at spawn, advance ages it and
 * blends its values by normalized age, and applyState sends them to the shader. Each step,
 * blending startVelocity toward endVelocity gives the velocity vector, which is then added, times
 * dt, to position. Colors and the ramp are read from the owning ParticleSystem rather than stored
 * per particle.
 */
package valrarix._engine30;

/**
 * <p>A single particle owned by a ParticleSystem.
 */
public class Particle {
	/**
	 * If different, linearly interpolate between rotations.
	 */
	public float startRotation, endRotation;
	
	/**
	 * Rotation change per unit of time when rotation is not interpolated.
	 */
    public float spin;
	
	/**
	 * Lifetime; the particle dies once its age exceeds it.
	 */
    public float lifetime;

    final ParticleSystem owner;
	
	/**
	 * Velocity at birth, blended by age toward endVelocity.
	 */
	public Vector3 startVelocity;

	/**
	 * Velocity at death, blended by age from startVelocity.
	 */
	public Vector3 endVelocity;

	/**
	 * Optional custom properties for start/end scale
	 * (interpolated by advance() if not 1)
	 */
	public Vector3 startScale, endScale;

	/**
	 * True if the particle is being used, false otherwise
	 */
	public boolean alive;

	/**
	 * Movement per unit of time applied to position. Defaults to 0,0,0.
	 */
	protected Vector3 velocity;

	/**
	 * Scale used for rendering the particle.
	 */
	protected Vector3 scale;

	/**
	 * Per-particle color
	 */
	protected Color4 color;

	/**
	 * The world offset used when rendering the particle
	 */
	protected Vector3 position;

	/**
	 * The particle's current rotation. Initialized from startRotation.
	 */
	protected float rotation;
    
	/**
	 * The particle's age since emission.
	 */
    protected float age;

	/**
	 * Scale and color as drawn, after the owner's particleScale and alphaFade.
	 */
	private final Vector3 drawnScale = new Vector3();
	private final Color4 drawnColor = new Color4();

	private boolean interpolateRotation;
	private boolean interpolateScale;

	public Particle(ParticleSystem owner) {
		this.owner = owner;
		startVelocity = new Vector3();
		endVelocity = new Vector3();
		startScale = new Vector3();
		endScale = new Vector3();
		alive = false;
		velocity = new Vector3(0, 0, 0);
		scale = new Vector3(1, 1, 1);
		color = new Color4(1, 1, 1, 1);
		position = new Vector3(0, 0, 0);
		rotation = 0;
		interpolateRotation = false;
		interpolateScale = false;
		age = 0;
	}
	
	/**
	 * Restores spawn defaults; spin, velocity, scale, color and rotation are not touched here
	 * and keep earlier values unless prepare or advance overwrites them.
	 */
	void reset() {
		position.set(0, 0, 0);
		age = 0;
		startVelocity.set(0, 0, 0);
		endVelocity.set(0, 0, 0);
		startScale.set(1, 1, 1);
		endScale.set(1, 1, 1);
		startRotation = 0;
		endRotation = 0;
		lifetime = 1f;
	}

	/**
	 * Sets 'velocity' by interpolating between startVelocity and endVelocity.
	 *
	 * @param dt Delta time
	 * @param t  Normalized age from 0 (birth) to 1 (death)
	 * @param tinv  1.0f - t
	 */
	public void interpolateVelocity(float dt, float t, float tinv) {
		// With startVelocity (0,1,0), endVelocity (0,0,0) and t of 0.25 the result is (0,0.75,0).
		final float x = startVelocity.x * tinv + endVelocity.x * t;
		final float y = startVelocity.y * tinv + endVelocity.y * t;
		final float z = startVelocity.z * tinv + endVelocity.z * t;
		velocity.set(x, y, z);
	}

	/**
	 * Update shader-dependent uniforms according to just-updated particle state.
	 */
	public void applyState(RenderState render, Shader program, Renderable mesh) {
        // Sets four uniforms by fixed slot number, then calls drawTriangles on the mesh, once per
        // live particle per render. Rotation is sent only if the owner enabled it.
        program.setVector3(30, position);
		drawnColor.set(color.red, color.green, color.blue, color.alpha * owner.alphaFade);
		program.setVector4(40, drawnColor);
		drawnScale.set(scale.x * owner.particleScale, scale.y * owner.particleScale, scale.z * owner.particleScale);
		program.setVector3(32, drawnScale);
        program.setUniform1f(33, owner.rotationEnabled ? rotation : 0);
		mesh.drawTriangles();
    }

	/**
	 * Advances the particle by dt, updating velocity, color, scale,
	 * rotation and position.
	 *
	 * @return false once the lifetime has run out (the particle is then dead),
	 * true otherwise.
	 */
	public boolean advance(float dt) {
		age += dt;
		// Strictly greater, so a particle whose age equals its lifetime still updates once more at
		// t of 1.
		if (age > lifetime) {
			alive = false;
			return false;
		}

		// With lifetime 2 and age 0.5, t is 0.25 and tinv 0.75.
		float t = age / lifetime;
		float tinv = 1.0f - t;

		interpolateVelocity(dt, t, tinv);

		// When hasTint is false the color is left as it was, skipping the blend for all-white
		// systems.
		if (owner.hasTint) {
			if (owner.colorRamp == null) {
				float r = owner.startColor.red * tinv + owner.endColor.red * t;
				float g = owner.startColor.green * tinv + owner.endColor.green * t;
				float b = owner.startColor.blue * tinv + owner.endColor.blue * t;
				float a = owner.startColor.alpha * tinv + owner.endColor.alpha * t;
				color.set(r, g, b, a);
			} else {
				ParticleSystem.lerpColor(color, t, owner.colorRamp);
			}
		}

		if (interpolateScale) {
			float x = startScale.x * tinv + endScale.x * t;
			float y = startScale.y * tinv + endScale.y * t;
			float z = startScale.z * tinv + endScale.z * t;
			scale.set(x, y, z);
		}

		if (interpolateRotation) {
			rotation = (startRotation * tinv) + (endRotation * t);
		} else {
			// Without interpolation, rotation accumulates spin starting from the startRotation
			// that prepare assigned.
			rotation += spin * dt;
		}

		// An Euler step along the blended velocity.
		position.add(
			velocity.x * dt,
			velocity.y * dt,
			velocity.z * dt);

		return true;
	}

	/**
	 * Exposed as a method in case subclasses want to override.
	 */
	public Vector3 getPosition() {
		return position;
	}

	/**
	 * Called when the particle is spawned. Decides once whether rotation and
	 * scale are interpolated rather than checking every update.
	 */
	public void prepare() {
		// Equal rotations start the particle at startRotation and let spin drive it; differing
		// ones are blended by age instead.
		if (startRotation != endRotation) {
			interpolateRotation = true;
		} else {
			interpolateRotation = false;
			rotation = startRotation;
		}

		// Scale is blended only if some start or end component differs from 1; otherwise the scale
		// vector keeps its current value.
		if (startScale.x != 1 || startScale.y != 1  || startScale.z != 1 ||
			endScale.x   != 1 || endScale.y   != 1  || endScale.z   != 1)
		{
			interpolateScale = true;
		}
		else {
			interpolateScale = false;
		}
	}
}
