/*
 * Supplies a relative layout, built on the shared resource-helper context, that hosts the render
 * surface view.
 */
package valrarix._engine30;

import android.view.View;
import android.widget.RelativeLayout;

class RenderLayout extends RelativeLayout
{
	public RenderLayout()
	{
		super( ResourceHelper.getContext() );
	}
	
	// Transparent region requests from child views are ignored
	@Override
	public void requestTransparentRegion( View view )
	{
	}
}
