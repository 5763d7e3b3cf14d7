/*
 * Holds one Shader slot's GL location and component count.
 */
package valrarix._engine30;

class ShaderVariable {
	public ShaderVariable( Shader owner, String name, int location, int size ) {
		this.owner = owner;
		this.location = location;
		this.size = size;
	}

	final Shader owner;
	public final int location;
	public final int size;
}
