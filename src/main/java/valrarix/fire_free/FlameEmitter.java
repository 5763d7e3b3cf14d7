/*
 * Emits the main flame particles, which rise along z, drift sideways and end no larger than they
 * start. update copies the renderer's shared top and bottom colours and recomputes the spawn
 * interval from flameDensity before the base class advances particles. initParticle sets each new
 * particle's lifetime, size and velocity.
 */
package valrarix.fire_free;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.ParticleSystem;
import valrarix._engine30.Particle;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderState;

public class FlameEmitter extends ParticleSystem {
    
    // Bounds of the spawn interval, scaled by the flame density.
    private final float baseInterval = 0.05f;
    private final float intervalRange = 0.09f;
    
    public FlameEmitter() {
        this.meshName = "fire1";
        // Replaced on the first update by the density-based interval.
        this.spawnInterval = 0.06f;
        this.spawnTimer = 0;
        this.setTextureName("temp");
        
        startColor.set(1, 1, 1, 1);
        endColor.set(1, 0.25f, 0.25f, 0);
        particleScale = 5.5f;
        alphaFade = 1.0f;
    }
    
    public void setTextureName(String s) {
    	textureName = s + "1"; 
    }

    @Override
    public void update(float elapsed) {
    	startColor.red = FireRenderer.topColor.red;
    	startColor.green = FireRenderer.topColor.green;
    	startColor.blue = FireRenderer.topColor.blue;

    	endColor.red = FireRenderer.bottomColor.red;
    	endColor.green = FireRenderer.bottomColor.green;
    	endColor.blue = FireRenderer.bottomColor.blue;
    	
    	// Adjust the spawn interval
    	spawnInterval = (1 - FireRenderer.flameDensity) * intervalRange + baseInterval;
    	super.update(elapsed);
    }
    
    @Override
    public void setBlendMode(RenderState renderState) {
        GL20.instance.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
    }    
    
    @Override
    public void initParticle(Particle p) {
        super.initParticle(p);
        
        p.lifetime = 1.25f;
        // End sizes are at most 0.4 and start sizes at least 0.4, so no particle ends larger than
        // it started.
        p.startScale.setAll(RandomUtil.range(0.4f, 0.8f));
        p.endScale.setAll(RandomUtil.range(0.2f, 0.4f));
        
        float startX = RandomUtil.range(-5.0f, 5.0f) * FireRenderer.flameNoise;
        float endX = RandomUtil.range(-15.0f, 15.0f) * FireRenderer.flameNoise;
        // Rise speed along z grows from 14 to 22; with flameNoise 0.5, sideways speed is within
        // ±2.5 at the start and ±7.5 at the end.
        p.startVelocity.set(startX, 0, 14.0f);
        p.endVelocity.set(endX, 0, 22.0f);
    }
}
