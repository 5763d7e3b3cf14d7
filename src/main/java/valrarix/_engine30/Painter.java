/*
 * Subclasses set extra shader state just before a GameObject's mesh draws.
 */
package valrarix._engine30;

public abstract class Painter {
    public abstract void render(RenderState state, Shader shader);
}
