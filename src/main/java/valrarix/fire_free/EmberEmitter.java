/*
 * Emits small, slowly rising embers that spin and fade, coloured from the renderer's shared
 * colours. update refreshes those colours before the base class advances the particles.
 * initParticle gives each new particle its lifetime, size and rotation, plus a velocity along z
 * with sideways drift scaled by flameNoise.
 */
package valrarix.fire_free;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.ParticleSystem;
import valrarix._engine30.Particle;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderState;

public class EmberEmitter extends ParticleSystem {
    
    public EmberEmitter() {
        this.spawnInterval = 0.1f;
        this.spawnTimer = 0;
        this.setTextureName("temp");
        
        startColor.set(1, 1, 1, 3);
        endColor.set(1, 1, 1, 0);
        particleScale = 12;
        alphaFade = 0.5f;
    }
    
    @Override
    public void update(float elapsed) {
    	// Squaring darkens mid tones but keeps 0 and 1 unchanged: a top red of 0.8 gives 0.64.
    	startColor.red = FireRenderer.topColor.red * FireRenderer.topColor.red;
    	startColor.green = FireRenderer.topColor.green * FireRenderer.topColor.green;
    	startColor.blue = FireRenderer.topColor.blue * FireRenderer.topColor.blue;

    	endColor.red = FireRenderer.bottomColor.red;
    	endColor.green = FireRenderer.bottomColor.green;
    	endColor.blue = FireRenderer.bottomColor.blue;
    	super.update(elapsed);
    }
    
    /**
     * Appends 4, so the hotspot name chosen in readHotspot maps to this emitter's own texture; the
     * constructor's value gives "temp4".
     */
    public void setTextureName(String s) {
    	textureName = s + "4"; 
    }
 
    @Override
    public void setBlendMode(RenderState renderState) {
        // Adds each particle weighted by its alpha, so overlapping embers brighten.
        GL20.instance.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
    }    
    
    @Override
    public void initParticle(Particle p) {
        super.initParticle(p);
        
        p.lifetime = 3.0f;
        p.startScale.setAll(RandomUtil.range(0.01f, 0.05f));
        p.endScale.setAll(RandomUtil.range(0.01f, 0.05f));
        
        float startX = RandomUtil.range(-5.0f, 5.0f) * FireRenderer.flameNoise;
        float endX = RandomUtil.range(-10.0f, 10.0f) * FireRenderer.flameNoise;
        p.startVelocity.set(startX, 0, 6.0f);
        p.endVelocity.set(endX, 0, 10.0f);
        
        p.startRotation = RandomUtil.range(-360.0f, 360.0f);
        p.endRotation = RandomUtil.range(-360.0f, 360.0f);
        
        enableRotation();
    }
    
}
