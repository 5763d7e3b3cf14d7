package valrarix._engine30;

/**
 * A RendererState whose depth buffer is optional.
 */
public class RenderState2 extends RendererState {
	public RenderState2(boolean useDepth) {
		depthSize = useDepth ? 16 : 0;
	}
}
