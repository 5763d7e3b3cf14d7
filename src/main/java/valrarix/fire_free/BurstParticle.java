/*
 * A scene object that kills itself once its age passes 1.5.
 */
package valrarix.fire_free;

import valrarix._engine30.GameObject;

public class BurstParticle extends GameObject {
	@Override
	public void step(float timeElapsed) {
		super.step(timeElapsed);
		if (age > 1.5f) kill();
	}
}
