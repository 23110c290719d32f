package com.improved.sensor.provider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Orientation relative to the device's pose when it started. The gyroscope's rates are integrated
 * for quick response; each rotation-vector reading pulls the result a little towards its absolute
 * pose, which cancels the gyroscope's drift. Without gyroscope readings the rotation vector is
 * taken as it is.
 */
public class CalibratedGyroscopeProvider extends OrientationProvider {

    /** Share of the rotation vector's pose taken per reading while the gyroscope runs. */
    private static final float CORRECTION = 0.02f;

    /** Inverse of the absolute pose that counts as the start. */
    private final Quaternion inverseReference = new Quaternion();
    private final Quaternion measured = new Quaternion();
    private final float[] wxyz = new float[4];
    private boolean referenceSet;
    private long lastGyroTime;
    private boolean gyroRunning;

    public CalibratedGyroscopeProvider(SensorManager sensorManager) {
        super(sensorManager);
        addSensor(Sensor.TYPE_GYROSCOPE);
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (current) {
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                integrate(event);
            } else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                SensorManager.getQuaternionFromVector(wxyz, event.values);
                measured.set(wxyz[1], wxyz[2], wxyz[3], wxyz[0]);
                // The first reading fixes the reference so that it agrees with the current pose.
                if (!referenceSet) {
                    inverseReference.conjugate(measured);
                    inverseReference.multiply(current, inverseReference);
                    referenceSet = true;
                }
                measured.multiply(inverseReference, measured);
                current.blend(measured, gyroRunning ? CORRECTION : 1);
            }
        }
    }

    /** Turns the current pose by the event's rates (rad/s, device axes) over the time since the last. */
    private void integrate(SensorEvent event) {
        if (lastGyroTime != 0) {
            float dt = (event.timestamp - lastGyroTime) * 1e-9f;
            float wx = event.values[0], wy = event.values[1], wz = event.values[2];
            float rate = (float) Math.sqrt(wx * wx + wy * wy + wz * wz);
            if (rate > 0 && dt > 0) {
                float half = rate * dt / 2;
                float s = (float) Math.sin(half) / rate;
                measured.set(wx * s, wy * s, wz * s, (float) Math.cos(half));
                current.multiply(current, measured);
                current.normalize();
                gyroRunning = true;
            }
        }
        lastGyroTime = event.timestamp;
    }
}
