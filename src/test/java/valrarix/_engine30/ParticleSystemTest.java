package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrarix.fire_free.EmberEmitter;
import valrarix.fire_free.FireRenderer;
import valrarix.fire_free.FlameEmitter;

/** Continuous spawning of the fire emitters and what their particles send to the shader. */
@RunWith(RobolectricTestRunner.class)
public class ParticleSystemTest {
	private static int live(ParticleSystem emitter) {
		int n = 0;
		for (Particle p : emitter.particles) if (p.alive) n++;
		return n;
	}

	/** A flame emitter without jitter, run for the given seconds in 10 ms frames. */
	private static FlameEmitter flames(float seconds, float emitDuration) {
		FlameEmitter flame = new FlameEmitter();
		flame.spawnJitter = 0;
		flame.emitDuration = emitDuration;
		for (int i = 0; i < Math.round(seconds * 100); i++) flame.update(0.01f);
		return flame;
	}

	@Test
	public void flameDensitySetsHowManyFlamesSpawn() {
		FireRenderer.flameDensity = 1; // one flame per 0.05 s
		int dense = live(flames(1, 0));
		FireRenderer.flameDensity = 0; // one flame per 0.14 s
		int sparse = live(flames(1, 0));
		FireRenderer.flameDensity = 0.5f;
		assertEquals(20, dense, 1);
		assertEquals(7, sparse);
	}

	@Test
	public void continuousSpawningStopsOnceElapsedPassesEmitDuration() {
		// Flames live 1.25 s, so none has died by 1 s
		assertEquals(live(flames(0.5f, 0.5f)), live(flames(1, 0.5f)));
		assertTrue(live(flames(1, 0.5f)) < live(flames(1, 0)));
	}

	@Test
	public void aLongFrameDoesNotStopTheFlamesForGood() {
		FlameEmitter flame = flames(0, 0);
		// Spawns due in a 5 s frame are aged past their lifetime and die at once
		flame.update(5);
		assertEquals(0, live(flame));
		for (int i = 0; i < 50; i++) flame.update(0.01f);
		assertTrue(live(flame) > 0);
	}

	@Test
	public void animationFramesStayBelowTheFrameCount() {
		FlameEmitter flame = flames(0, 0);
		flame.animFrameCount = 4; // 20 frames a second
		for (int i = 0; i < 100; i++) {
			flame.update(0.01f);
			assertTrue(flame.currentFrame < 4);
		}
	}

	/** Records the particle uniforms: scale, color and angle. */
	private static final class Uniforms extends Shader {
		float[] scale, color;
		float angle = Float.NaN;

		Uniforms() {
			super(0, 0);
		}

		@Override
		public void setVector3(int index, Vector3 v) {
			if (index == 32) scale = new float[] { v.x, v.y, v.z };
		}

		@Override
		public void setVector4(int index, Color4 c) {
			if (index == 40) color = new float[] { c.red, c.green, c.blue, c.alpha };
		}

		@Override
		public void setUniform1f(int index, float value) {
			if (index == 33) angle = value;
		}
	}

	@Test
	public void particleScaleAlphaFadeAndEnabledRotationReachTheShader() {
		EmberEmitter ember = new EmberEmitter(); // particleScale 12, alphaFade 0.5, rotation on
		ember.update(0.2f);
		Particle p = ember.particles[0];
		Uniforms u = new Uniforms();
		p.applyState(null, u, new Renderable());
		assertArrayEquals(new float[] { p.scale.x * 12, p.scale.y * 12, p.scale.z * 12 }, u.scale, 1e-5f);
		assertArrayEquals(new float[] { p.color.red, p.color.green, p.color.blue, p.color.alpha * 0.5f }, u.color, 1e-5f);
		assertEquals(p.rotation, u.angle, 0);
		assertTrue(p.rotation != 0);

		FlameEmitter flame = flames(0.2f, 0); // never calls enableRotation
		p = flame.particles[0];
		p.rotation = 30;
		p.applyState(null, u, new Renderable());
		assertEquals(0, u.angle, 0);
	}
}
