package com.ralvibex.client.android.scanning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// Device pitch and roll in degrees, from the accelerometer (the direction of gravity)
public class Orientation implements SensorEventListener {
    private static final String TAG = "Orientation";
    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    /**
     * 0 lying face up, 90 held upright, 180 face down. Stays 0 on a device without an
     * accelerometer.
     */
    private volatile float pitch = 0f;
    /**
     * Turn of the screen about its normal in [0, 360): 90 upright portrait, 0 and 180 landscape,
     * 270 upside down.
     */
    private volatile float roll = 0f;

    public Orientation(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = (sensorManager == null) ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void listen() {
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void ignore() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // x to the right of the screen, y to its top, z out of it; the reading points up
        float x = event.values[0], y = event.values[1], z = event.values[2];
        pitch = (float) Math.toDegrees(Math.atan2(Math.sqrt(x * x + y * y), z));
        roll = (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
