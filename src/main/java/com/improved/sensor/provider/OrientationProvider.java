package com.improved.sensor.provider;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns sensor events into the device's orientation, kept as a quaternion. Subclasses choose the
 * sensors and update {@link #current} under its lock.
 */
public abstract class OrientationProvider implements SensorEventListener {

    protected final SensorManager sensorManager;
    protected final List<Sensor> sensors = new ArrayList<>();
    protected final Quaternion current = new Quaternion();
    private final float[] vector = new float[4];
    private final float[] matrix = new float[9];

    public OrientationProvider(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    /** Adds the default sensor of this type, if the device has one. */
    protected void addSensor(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null)
            sensors.add(sensor);
    }

    public void start() {
        for (Sensor sensor : sensors)
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void getQuaternion(Quaternion quaternion) {
        synchronized (current) {
            quaternion.set(current);
        }
    }

    /** Fills [0] azimuth, [1] pitch and [2] roll in radians, as SensorManager.getOrientation does. */
    public void getEulerAngles(float[] angles) {
        synchronized (current) {
            vector[0] = current.x;
            vector[1] = current.y;
            vector[2] = current.z;
            vector[3] = current.w;
            SensorManager.getRotationMatrixFromVector(matrix, vector);
            SensorManager.getOrientation(matrix, angles);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
