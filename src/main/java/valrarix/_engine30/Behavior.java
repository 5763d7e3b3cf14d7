package valrarix._engine30;

/**
 * Drives a GameObject each step and gives the values its shader is drawn with.
 */
public interface Behavior {
	void update(float dt);

	float getX();

	float getY();

	float getZ();
}
