/*
 * Forwards the device orientation in degrees to the renderer's onOrientationChanged, sending 0
 * when the orientation is unknown. engine must be set before the first event, since every event
 * dereferences it.
 */
package valrarix._engine30;

import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener
{
	WallpaperEngine engine;

    protected OrientationListener()
    {
        super( ResourceHelper.getContext() );
    }
	
	@Override
	public void onOrientationChanged( int orientation )
	{
		if ( orientation == OrientationListener.ORIENTATION_UNKNOWN )
		{
			engine.service.renderer.onOrientationChanged( 0 );
		}
		else if ( OrientationListener.ORIENTATION_UNKNOWN != orientation )
		{
			engine.service.renderer.onOrientationChanged( orientation );
		}
	}
}
