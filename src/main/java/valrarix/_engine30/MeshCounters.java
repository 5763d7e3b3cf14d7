/*
 * Bundles three integer counters, all starting at zero, with the Renderable given at construction.
 */
package valrarix._engine30;

public class MeshCounters {
	final Renderable owner;
	public int firstCount;
	public int secondCount;
	public int thirdCount;
	
	protected MeshCounters(Renderable mesh) {
		this.owner = mesh;
		firstCount = 0;
		secondCount = 0;
		thirdCount = 0;
	}
}
