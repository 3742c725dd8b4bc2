package jalsanor.hamastars.ebook.WhiteBoardObject.Sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import jalsanor.hamastars.ebook.Main;

/**
 * 搖晃感應: listens to the accelerometer while started; a shake (acceleration beyond
 * SHAKE_THRESHOLD g, at most once a second) plays the current page's "Shake" animations through
 * Main.controller.playShakeAnimation().
 */
public class SensorObject implements SensorEventListener {
	final String DEV = "SensorObject";
	/** acceleration (in g) that counts as a shake */
	private static final float SHAKE_THRESHOLD = 2.2f;
	private static final long SHAKE_INTERVAL_MS = 1000;

	private final SensorManager sensorManager;
	private final Sensor accelerometer;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean isListening = false;
	private long lastShakeTime = 0;

	public SensorObject(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void startSensor() {
		if (!isListening && accelerometer != null) {
			isListening = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stopSensor() {
		if (isListening) {
			sensorManager.unregisterListener(this);
			isListening = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
		double gForce = Math.sqrt(gx * gx + gy * gy + gz * gz);
		long now = System.currentTimeMillis();
		if (gForce > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL_MS) {
			lastShakeTime = now;
			Log.d(DEV, "shake " + gForce);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (Main.controller != null) {
						Main.controller.playShakeAnimation();
					}
				}
			});
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
