/*
 * Splits accelerometer readings into gravity and linear acceleration with a time-based low-pass
 * filter and passes both to the renderer. The same two Vector3 objects are reused for every event,
 * so the renderer receives the same objects each time and must copy any values it keeps.
 */
package valrarix._engine30;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class SensorListener implements SensorEventListener
{
	WallpaperEngine engine;
	
	private boolean ready;
	private long lastTimestamp;
	private final Vector3 gravity = new Vector3();
	private final Vector3 linearAcceleration = new Vector3();
	
	public boolean isReady()
	{
		return ready;
	}
	
	@Override
	public void onSensorChanged( SensorEvent event )
	{
		if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER )
		{
			// The first event seeds gravity with the raw reading. dt is then 0 and alpha is 1, so
			// linear acceleration comes out 0.
			if ( 0 == lastTimestamp )
			{
				lastTimestamp = event.timestamp;
				gravity.set( event.values[ 0 ], event.values[ 1 ], event.values[ 2 ] );
			}
			
			final double nsOverSec = 0.000000001;
			double targetSeconds = 0.25 / 3;
			double dt = ( event.timestamp - lastTimestamp ) * nsOverSec;
			lastTimestamp = event.timestamp;
			
			// Smoothing weight from a time constant of about 0.083 seconds. At dt 0.02 seconds
			// alpha is about 0.81, and a longer gap between events lets more of the new reading
			// through.
			float alpha = (float) ( targetSeconds / ( targetSeconds + dt ) );
			float ia = 1.0f - alpha;
			
			gravity.x = alpha * gravity.x + ia * event.values[ 0 ];
            gravity.y = alpha * gravity.y + ia * event.values[ 1 ];
            gravity.z = alpha * gravity.z + ia * event.values[ 2 ];

            // Linear acceleration is what remains of the raw reading after the filtered gravity is
            // removed.
            linearAcceleration.x = event.values[ 0 ] - gravity.x;
            linearAcceleration.y = event.values[ 1 ] - gravity.y;
            linearAcceleration.z = event.values[ 2 ] - gravity.z;

			engine.service.renderer.onTilt( gravity, linearAcceleration );
		}
		
	}
	
	@Override
	public void onAccuracyChanged( Sensor sensor, int accuracy )
	{
		
	}
}
