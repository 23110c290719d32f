package com.improved.sensor.provider;

/**
 * A rotation as a unit quaternion (x, y, z, w). The providers fill it; callers only pass it in.
 */
public class Quaternion {

    float x, y, z, w = 1;

    void set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    void set(Quaternion q) {
        set(q.x, q.y, q.z, q.w);
    }

    /** Sets this to a * b (either may be this). */
    void multiply(Quaternion a, Quaternion b) {
        set(a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
                a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x,
                a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w,
                a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z);
    }

    /** Sets this to the inverse of the unit quaternion q. */
    void conjugate(Quaternion q) {
        set(-q.x, -q.y, -q.z, q.w);
    }

    /** Moves this the share t of the way towards q along the shorter arc, then normalizes. */
    void blend(Quaternion q, float t) {
        float s = x * q.x + y * q.y + z * q.z + w * q.w < 0 ? -t : t;
        set((1 - t) * x + s * q.x, (1 - t) * y + s * q.y, (1 - t) * z + s * q.z, (1 - t) * w + s * q.w);
        normalize();
    }

    void normalize() {
        float n = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        set(x / n, y / n, z / n, w / n);
    }
}
