/*
 * Tracks the device's orientation sensor in static state shared across the process. startListening
 * registers a single listener, at a slower rate on Honeycomb. That listener copies each event's
 * azimuth, pitch and roll into fields, which getOrientation packs into one reused array. Whether
 * the sensor exists is worked out once and cached, and Destroy stops listening and drops the
 * sensor handles.
 */
package qualavex.hologramlwplite;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class OrientationManager {
	
	enum Side {
		TOP, BOTTOM, LEFT, RIGHT
	};
	
	private static Boolean supported;
	private static boolean bListening = false;
	private static SensorManager sensorManager;
	private static Sensor sensor;
	private static int iSensitivity = 0;
	private static float azimuth, pitch, roll;
	public static boolean bOrientation = true;
	/**
	 * getOrientation returns this array itself, so each call overwrites the array that earlier
	 * callers hold.
	 */
	private static float[] orientation = {0,0,0};
	
	public static float[] getOrientation() {
		orientation[0] = azimuth;
		orientation[1] = pitch;
		orientation[2] = roll;
		
		return orientation;
	}

	public static boolean isListening() {
		return bListening;
	}

	public static void stopListening() {
		if (isListening())
			try {
				// Cleared before unregistering, so the manager reports not listening even if
				// unregisterListener throws.
				bListening = false;
				if (sensorManager != null && sensorEventListener != null) {
					sensorManager.unregisterListener(sensorEventListener);
				}
			} catch (Exception e) {
				Log.e("stopListening", "Exception: " + e.toString());
			}
	}
	
	public static boolean isSupported(Context context) {
		// Cached after the first call; a null context caches false permanently, and Destroy does
		// not reset the cache.
		if (supported == null) {
			if (context != null) {
				sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
					supported = new Boolean(sensors.size() > 0);
			} else {
				supported = Boolean.FALSE;
				Tools.stat("onSurfaceCreated","Orientation not supported!!");
			}
		}
		return supported;
	}
	
	public static void startListening(Context context) {
		// Does nothing when orientation is turned off, unsupported, or already registered;
		// bListening takes registerListener's result, so a failed registration lets a later call
		// try again.
		if (bOrientation && isSupported(context) && !isListening()) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			if (sensors.size() > 0) {
				sensor = sensors.get(0);
				// Honeycomb (SDK 11-13) registers with a slower sensor delay
				if (Tools.sdk == Build.VERSION_CODES.HONEYCOMB || Tools.sdk == Build.VERSION_CODES.HONEYCOMB_MR1 || Tools.sdk == Build.VERSION_CODES.HONEYCOMB_MR2)
					bListening = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
				else
					bListening = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
			}
		}
	}
	
	// Re-register for orientation events when the sensitivity changes
	public static void SetSensitivity(int _iSensitivity, Context context) {
		// iSensitivity starts at 0, so the first nonzero value starts listening and repeating the
		// current value does nothing; when already listening, stopping and then starting
		// re-registers the listener.
		if (_iSensitivity != iSensitivity) {
			iSensitivity = _iSensitivity;
			
			if (!OrientationManager.isListening())
				OrientationManager.startListening(context);
			else {
				OrientationManager.stopListening();
				OrientationManager.startListening(context);
			}
		}
	}

	private static SensorEventListener sensorEventListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) { }

		public void onSensorChanged(SensorEvent event) {
			azimuth = event.values[0];
			pitch = event.values[1];
			roll = event.values[2];
		}
	};

	public static void Destroy() {
		if (isListening())
			stopListening();
		sensorManager = null;
		sensor = null;
		bListening = false;
	}

}
