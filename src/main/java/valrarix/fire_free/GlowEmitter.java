/*
 * Emits large glow particles whose texture and mesh are fixed, so the hotspot setting does not
 * change them. update recomputes the spawn interval from flameDensity. initParticle gives each
 * particle a rise along z, sideways drift scaled by flameNoise, and an end angle within 90 degrees
 * of its start.
 */
package valrarix.fire_free;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.ParticleSystem;
import valrarix._engine30.Particle;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderState;

public class GlowEmitter extends ParticleSystem {
    
    // Bounds of the spawn interval, scaled by the flame density.
    private final float baseInterval = 0.04f;
    private final float intervalRange = 0.08f;
    
    public GlowEmitter() {
        this.spawnInterval = 0.06f;
        this.spawnTimer = 0;
        this.textureName = "fire2";
        this.meshName = "fire2";
        
        startColor.set(1.66f, 1.66f, 1.66f, 1);
        endColor.set(0, 0, 0, 0);
        particleScale = 12;
        alphaFade = 1.0f;
    }

    @Override
    public void update(float elapsed) {
    	
  		// Adjust the spawn interval
    	spawnInterval = (1 - FireRenderer.flameDensity) * intervalRange + baseInterval;
    	super.update(elapsed);
    }
    
    @Override
    public void setBlendMode(RenderState renderState) {
        // Adds source times destination to the destination, so the glow brightens what is already
        // drawn in proportion to its own colour and leaves black areas black.
        GL20.instance.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ONE);
    }    
    
    @Override
    public void initParticle(Particle p) {
        super.initParticle(p);
        
        p.lifetime = 1.5f;
        p.startScale.setAll(RandomUtil.range(0.9f, 0.12f));
        p.endScale.setAll(RandomUtil.range(0.25f, 0.5f));
        
        float startX = RandomUtil.range(-5.0f, 5.0f) * FireRenderer.flameNoise;
        float endX = RandomUtil.range(-15.0f, 15.0f) * FireRenderer.flameNoise;
        p.startVelocity.set(startX, 0, 10.0f);
        p.endVelocity.set(endX, 0, 18.0f);
        
        p.startRotation = RandomUtil.range(-180.0f, 180.0f);
        p.endRotation = p.startRotation + RandomUtil.range(-90, 90);

        
        enableRotation();
    }    

}
