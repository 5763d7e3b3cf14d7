package valrarix.fire_free;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valrarix._engine30.ResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class SparkBurstTest {
	@Test
	public void eachTapFiresSixSparksFromThePoolThatDieOutAndTheEmittersAreReused() {
		ResourceHelper.init(RuntimeEnvironment.getApplication());
		FireRenderer renderer = new FireRenderer(RuntimeEnvironment.getApplication());
		renderer.useFlameBurst = true;
		// One more tap than the pool holds, so the first emitter is re-armed
		for (int tap = 0; tap <= renderer.burstPool.length; tap++) {
			renderer.burstCooldown = 0;
			renderer.spawnBurst(540, 960, 1);
			renderer.things.update(0.02f);
			assertEquals(6, Host.liveParticles(renderer.burstPool));
			// Sparks live 1 s and the burst object 1.5 s; nothing spawns after the burst
			for (int i = 0; i < 80; i++) renderer.things.update(0.02f);
			assertEquals(0, Host.liveParticles(renderer.burstPool));
		}
	}
}
