package valrarix._engine30;

/**
 * Positions a newly spawned particle of a ParticleSystem.
 */
public interface Orientation {
	void apply(Vector3 position);
}
