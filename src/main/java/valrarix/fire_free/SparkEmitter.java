/*
 * Emits a short spark burst for a touch, with a burstCount of 6 and an emit window of 0.25,
 * coloured from the renderer's shared colours on each update. Each instance lives in
 * FireRenderer's pool and is reattached to a new BurstParticle when its slot comes round.
 */
package valrarix.fire_free;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.ParticleSystem;
import valrarix._engine30.Particle;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderState;

public class SparkEmitter extends ParticleSystem {

	public SparkEmitter() {
		
		setTextureName("temp");

		spawnInterval = 0.01f;
		spawnTimer = 0;
		burstCount = 6;
		
		startColor.set(1, 1, 1, 1);
		endColor.set(1, 0.5f, 0.5f, 0);
		particleScale = 1;
		emitDuration = 0.25f;
	}
	
	public void setTextureName(String s) {
    	textureName = s + "3"; 
    }
	
	@Override
	public void setBlendMode(RenderState renderState) {
		GL20.instance.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
	}

	@Override
	public void update(float elapsed) {
    	startColor.red = FireRenderer.topColor.red;
    	startColor.green = FireRenderer.topColor.green;
    	startColor.blue = FireRenderer.topColor.blue;

    	endColor.red = FireRenderer.bottomColor.red;
    	endColor.green = FireRenderer.bottomColor.green;
    	endColor.blue = FireRenderer.bottomColor.blue;
		super.update(elapsed);
	}
	
	@Override
	public void initParticle(Particle p) {
		super.initParticle(p);
		
		p.lifetime = 1.0f;
		p.startScale.setAll(RandomUtil.range(0.1f, 0.2f));
		p.endScale.setAll(RandomUtil.range(0.2f, 0.4f));
		
		// Each spark flies in a random direction within a cube of side 6 and ends at half its
		// starting velocity, so it slows without turning.
		float x = RandomUtil.range(-3.0f, 3.0f);
		float y = RandomUtil.range(-3.0f, 3.0f);
		float z = RandomUtil.range(-3.0f, 3.0f);
		p.startVelocity.set(x, y, z);
		p.endVelocity.set(x * 0.5f, y * 0.5f, z * 0.5f);
		
		p.startRotation = RandomUtil.range(0.0f, 360.0f);
		// The end angle is always 45 degrees past the start.
		p.endRotation = p.startRotation + 45;
		
		enableRotation();
	}
}
