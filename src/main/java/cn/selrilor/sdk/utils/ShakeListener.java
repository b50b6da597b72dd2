/*
 * Turns accelerometer readings into face-up and face-down flip callbacks. A process-wide singleton
 * keeps the first Context it is given. start() lazily fetches the sensor service and default
 * accelerometer and registers for updates, and stop() unregisters. onSensorChanged records which
 * face points up while the device lies flat, then fires goUp or goDown once it tilts away. A
 * listener must be set before events arrive, since the callbacks are invoked without a null check.
 */
package cn.selrilor.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.selrilor.applib.utils.L;

/**
 * 监听手机的朝上/朝下翻转
 * 
 */
public class ShakeListener implements SensorEventListener{

	private static Context context;
	private boolean mGoUp;
	private float x;
	private float y;
	private float z;
	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private static ShakeListener instance;

	/**
	 * Only the first call's Context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static ShakeListener getInstance(Context c){
		if(instance == null){
			instance = new ShakeListener();
			context = c;
		}
		return instance;
	}

	public void start() {
		if (sensorManager == null) {
			sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
		}
		if (sensorManager != null && sensor == null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

	}

	/**
	 * Expects start() to have run, since sensorManager is only assigned there.
	 */
	public void stop() {
		sensorManager.unregisterListener(this);
	}
	
	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		x = event.values[SensorManager.DATA_X];
		y = event.values[SensorManager.DATA_Y];
		z = event.values[SensorManager.DATA_Z];
		
		L.i("==="+z);
		
		// Near-flat means both x and y lie within ±1, and then the sign of z records the upward
		// face; e.g. x 0.2, y -0.3, z 9.8 sets mGoUp true.
		if (x < 1.0 && x > -1.0 && y < 1.0 && y > -1.0 ) {
			if (z > 0.0) {
				mGoUp = true;
			} else {
				mGoUp = false;
			}
		} 
		else {
			
			// mGoUp is not updated while tilted, so a callback fires on every tilted event whose z
			// sign contradicts the last flat reading, until the device lies flat again.
			if (z > 0.0 && !mGoUp) {
				onShakeListener.goDown();
			}
			if (z < 0.0 && mGoUp) {
				onShakeListener.goUp();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}


	public  interface OnShakeListener {
		public void goUp();
		public void goDown();
	}

}
