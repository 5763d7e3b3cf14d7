/*
 * Supplies the base dream service with a FireRenderer built from the context that ResourceHelper
 * returns.
 */
package valrarix.fire_free;

import valrarix._engine30.BaseRenderer;
import valrarix._engine30.RenderDreamService;
import valrarix._engine30.ResourceHelper;

public class DreamService extends RenderDreamService {

	@Override
	protected BaseRenderer createRenderer() {
		return new FireRenderer(ResourceHelper.getContext());
	}
}
