/*
 * Feeds hand-built gyroscope and rotation-vector events straight into CalibratedGyroscopeProvider
 * and checks the first three values of getEulerAngles. One test checks registration on start and
 * stop, and that rotation-vector angles are measured from the first pose. The other integrates
 * gyroscope rates and checks how little a later rotation vector pulls the result.
 */
package com.improved.sensor.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CalibratedGyroscopeProviderTest {

    /**
     * Both sensors are added to the shadow manager so that start can find and register them.
     */
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    private final Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    private SensorManager sensorManager;
    private CalibratedGyroscopeProvider provider;
    private final float[] angles = new float[4];

    @Before
    public void setUp() {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(gyroscope);
        shadowOf(sensorManager).addSensor(rotationVector);
        provider = new CalibratedGyroscopeProvider(sensorManager);
    }

    /**
     * Events go straight to onSensorChanged, bypassing the manager.
     */
    private void send(Sensor sensor, long timeNanos, float... values) {
        provider.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(timeNanos)
                .setValues(values).build());
    }

    /** A rotation vector for the pose with this pitch and roll (as getOrientation gives them). */
    private void sendPose(float pitch, float roll) {
        // The values are the x, y, z, w quaternion made by multiplying a rotation of minus pitch
        // about x by a rotation of roll about y; the timestamp is always 0.
        float sa = (float) Math.sin(-pitch / 2), ca = (float) Math.cos(-pitch / 2);
        float sb = (float) Math.sin(roll / 2), cb = (float) Math.cos(roll / 2);
        send(rotationVector, 0, sa * cb, ca * sb, sa * sb, ca * cb);
    }

    @Test
    public void rotationVectorGivesAnglesFromTheStartPoseAndStopUnregisters() {
        provider.start();
        assertTrue(shadowOf(sensorManager).hasListener(provider, gyroscope));
        assertTrue(shadowOf(sensorManager).hasListener(provider, rotationVector));

        // The first pose becomes the reference and reads as all zeros; the next reads as the
        // difference, pitch 0.5 − 0.3 = 0.2 and roll 0.4.
        sendPose(0.3f, 0);
        provider.getEulerAngles(angles);
        assertArrayEquals(new float[]{0, 0, 0}, new float[]{angles[0], angles[1], angles[2]}, 1e-5f);
        sendPose(0.5f, 0.4f);
        provider.getEulerAngles(angles);
        assertArrayEquals(new float[]{0, 0.2f, 0.4f}, new float[]{angles[0], angles[1], angles[2]}, 1e-4f);

        provider.stop();
        // With no sensor named, this checks that the provider has no registration left at all.
        assertFalse(shadowOf(sensorManager).hasListener(provider));
    }

    @Test
    public void gyroscopeIsIntegratedAndTheRotationVectorOnlyCorrectsItsDrift() {
        // 1 rad/s about the device's y axis for 0.1 s: a roll of 0.1 rad.
        for (int i = 0; i <= 10; i++)
            send(gyroscope, 1000000000L + i * 10000000L, 0, 1, 0);
        // Eleven events 10 ms apart give ten intervals: 10 × 0.01 s × 1 rad/s = 0.1 rad of roll.
        provider.getEulerAngles(angles);
        assertArrayEquals(new float[]{0, 0, 0.1f}, new float[]{angles[0], angles[1], angles[2]}, 1e-4f);

        // The first reading only fixes the reference; a later one 0.5 rad away moves the pose 2% of that.
        sendPose(0, 0);
        sendPose(0, 0.5f);
        provider.getEulerAngles(angles);
        // Expected roll: 0.1 + 0.02 × 0.5 = 0.11.
        assertArrayEquals(new float[]{0, 0, 0.11f}, new float[]{angles[0], angles[1], angles[2]}, 1e-3f);
    }
}
