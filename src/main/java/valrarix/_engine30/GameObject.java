/*
 * Holds one scene object's transform, motion, lifetime and drawing settings, advanced by step and
 * drawn by drawSelf. step adds dt to age, kills the object once a positive lifetime is exceeded,
 * moves position by velocity times dt, then updates the Behavior and ParticleSystem. update and
 * draw do this only while the object is active and not paused. drawSelf draws the particle system
 * first. When both mesh and shader names are set, it then binds the shader, sets the model
 * rotation, scale and translation, binds the texture, lets the Painter work, applies uniforms and
 * draws the mesh.
 */
package valrarix._engine30;

public class GameObject {
    public ParticleSystem particleSystem;
    public ThingManager manager;
    /**
     * Added to position when the particle system is drawn; null draws it at position itself.
     */
    public Vector3 systemOffset = null;
    public Painter painter;
    private boolean dead = false;
    protected boolean paused = false;
    protected boolean active = true;
    public float drawDistance = 3;
    public boolean clipping = false;
    public Vector3 offset = null;

    /**
     * Created on first use and only refreshed from drawShader when clipping is true.
     */
    protected Color4 screenPosition = null;


    public float stepSize = 0.1f;
    private final Vector3 tempVector = new Vector3();

    protected Color4 rotation = new Color4();

    public Vector3 position = new Vector3(0, 0, 0);
    public Vector3 scale = new Vector3(1, 1, 1);
    /**
     * The alpha component goes in as the first argument of setModelRotation and red, green, blue
     * as the rest; an alpha of 0 resets the model instead.
     */
    public Color4 rotationAxis = new Color4(0, 0, 1, 0);
    public Vector3 velocity = null;

    public float age = 0;
    /**
     * A lifetime of 0 or less means the object never expires by age.
     */
    public float lifetime = 0;

    public Behavior behavior = null;

    public String meshName = null;
    public String textureName = null;

    public String shaderName = null;

    public GameObject() {
        super();
    }

    public void removeFromManager() {
        manager = null;
    }

    public void update(float dt) {
        if (active && !paused) step(dt);
    }

    protected void computeScreenPosition(RenderState state) {
        if (screenPosition == null) screenPosition = new Color4();
        if (offset != null) {
            screenPosition.setXyzAlpha(offset, 1);
        } else {
            screenPosition.set(0, 0, 0, 1);
        }
        state.transform(screenPosition, screenPosition);
        // x, y and z are divided by alpha (w): (2, 4, 6, 2) becomes (1, 2, 3, 1); a w of 0 or
        // below cannot be divided through, so a fixed fallback value is stored.
        if (screenPosition.alpha > 0) {
            screenPosition.divide(screenPosition.alpha);
        } else {
            screenPosition.set(-999, -999, -999, 1);
        }
    }

    protected void drawParticleSystem(RenderState state, ParticleSystem system, Vector3 systemOffset) {
        if (systemOffset!=null) {
            system.draw(state, position.x+systemOffset.x, position.y+systemOffset.y, position.z+systemOffset.z);
        } else {
            system.draw(state, position);
        }
    }

    protected void drawShader(RenderState state,
                              String meshName,
                              String textureName,
                              String shaderName,
                              Behavior behavior,
                              Painter painter) {
        Renderable renderable = state.meshManager.getCachedMesh(meshName);
        Shader shader = state.shaderManager.getShader(shaderName);

        // The shader's program is made current before transforms, texture and painter run, so the
        // uniforms set after it target this shader.
        state.useProgram(shader);

        applyTransforms(state);

        if (textureName != null) {
            shader.setInt(13, 0);
            state.textureManager.bindTexture(textureName);
        }

        if (painter != null) {
            painter.render(state, shader);
        }

        state.applyUniforms();

        if (clipping) {
            computeScreenPosition(state);
        }

        if (behavior==null) {
            renderable.draw(shader);
        } else {
            renderable.draw(shader,
                            behavior.getX(),
                            behavior.getY(),
                            behavior.getZ());
        }
    }

    // Marks this object for removal by its manager
    public void kill() {
        dead = true;
    }

    public void step(float dt) {
        age = age + dt;

        // The test is strict: with lifetime 2 and dt 0.5, age reaches 2.0 after four steps without
        // dying and the fifth step kills it; that step still moves and updates the object.
        if (lifetime > 0 && age > lifetime) {
            kill();
        }

        if (velocity != null) {
            // Example: velocity (2, 0, 0) and dt 0.5 move position 1 along x.
            position.add (velocity.x * dt, velocity.y * dt, velocity.z * dt);
        }

        if (behavior != null) {
            behavior.update(dt);
        }
        if (particleSystem != null) {
            particleSystem.update(dt);
        }
    }

    public void draw(RenderState state) {
        if (active && !paused) {
            drawSelf(state);
        }
    }

    public void drawSelf(RenderState state) {
        if (particleSystem != null) {
            this.drawParticleSystem(state, particleSystem, systemOffset);
        }
        if (meshName != null && shaderName != null) {
            drawShader(state, meshName, textureName, shaderName, behavior, painter);
        }
    }

    public boolean isDead() {
        return dead;
    }

    protected void applyTransforms(RenderState state) {
        // The model is either set from the rotation or reset first, so the scale and translation
        // below start from this object's model and not from whatever was drawn before.
        if (rotationAxis.alpha != 0) {
            state.setModelRotation(rotationAxis.alpha,
                                       rotationAxis.red,
                                       rotationAxis.green,
                                       rotationAxis.blue);
        } else state.resetModel();

        state.scaleModel(scale.x, scale.y, scale.z);
        state.translateModel(position.x, position.y, position.z);
    }
}
