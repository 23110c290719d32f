package com.altator.hologram;

import android.content.Context;

import com.altator.hologram.utils.WeatherState;

import java.util.Random;

/**
 * Rain streaks over a layer (layer 1 back: many thin ones, layer 2 front: fewer, longer, faster),
 * slowed down for SLOW_MOTION_RAIN; or, for FALLING_STARS, the shooting stars that spawn adds,
 * each falling and fading for a second. Positions follow from the seed.
 */
public class RainRenderer extends ParticleRenderer {

    private static final int MAX_STARS = 150;
    private static final float STAR_LIFE = 1.2f;

    private final Random random;
    private final WeatherState state;
    /** Rain: x, y, speed, length per streak. Falling stars: x, y, vx, vy. */
    private final float[] items;
    private final long[] born = new long[MAX_STARS];
    private int count, next;
    private final float alpha;

    public RainRenderer(Context context, long seed, int layer, WeatherState state) {
        super(2 * (state == WeatherState.FALLING_STARS ? MAX_STARS : layer == 1 ? 90 : 45),
                0, state == WeatherState.FALLING_STARS ? 1f : 0.75f, 0.85f,
                state == WeatherState.FALLING_STARS ? 0.7f : 0.95f);
        random = new Random(seed);
        this.state = state;
        boolean front = layer == 2;
        lineWidth = front || state == WeatherState.FALLING_STARS ? 2 : 1;
        alpha = front ? 0.45f : 0.25f;
        if (state == WeatherState.FALLING_STARS) {
            items = new float[MAX_STARS * 4];
            return;
        }
        count = front ? 45 : 90;
        items = new float[count * 4];
        float slow = state == WeatherState.SLOW_MOTION_RAIN ? 0.15f : 1f;
        for (int i = 0; i < count; i++) {
            items[i * 4] = random.nextFloat() * 2 - 1;
            items[i * 4 + 1] = random.nextFloat() * 2.2f - 1;
            items[i * 4 + 2] = ((front ? 2.6f : 1.6f) + random.nextFloat()) * slow;
            items[i * 4 + 3] = (front ? 0.12f : 0.05f) + random.nextFloat() * (front ? 0.08f : 0.05f);
        }
    }

    /**
     * Streaks slant by wind / 50 units sideways per unit of fall. Falling stars
     * ignore it.
     */
    public void draw(float[] mvpMatrix, float wind) {
        float dt = step();
        data.clear();
        if (state == WeatherState.FALLING_STARS) {
            drawStars(mvpMatrix);
            return;
        }
        float slant = wind / 50f;
        for (int i = 0; i < count * 4; i += 4) {
            float fall = items[i + 2] * dt;
            items[i + 1] -= fall;
            items[i] += slant * fall;
            if (items[i + 1] + items[i + 3] < -1) {
                items[i] = random.nextFloat() * 2 - 1;
                items[i + 1] = 1 + random.nextFloat() * 0.2f;
            }
            if (items[i] > 1) items[i] -= 2;
            if (items[i] < -1) items[i] += 2;
            put(items[i], items[i + 1], 0, alpha);
            put(items[i] - slant * items[i + 3], items[i + 1] + items[i + 3], 0, 0);
        }
        drawData(mvpMatrix, count * 2);
    }

    private synchronized void drawStars(float[] mvpMatrix) {
        long now = System.nanoTime();
        int vertices = 0;
        for (int k = 0; k < count; k++) {
            float age = (now - born[k]) / 1e9f;
            if (age < 0 || age > STAR_LIFE) continue;
            int i = k * 4;
            float x = items[i] + items[i + 2] * age, y = items[i + 1] + items[i + 3] * age;
            put(x, y, 0, 1 - age / STAR_LIFE);
            put(x - items[i + 2] * 0.25f, y - items[i + 3] * 0.25f, 0, 0);
            vertices += 2;
        }
        if (vertices > 0) drawData(mvpMatrix, vertices);
    }

    /**
     * Adds count falling stars in the upper part, starting within 0.4 s of timeNanos; the oldest
     * are replaced once MAX_STARS exist.
     */
    public synchronized void spawn(long timeNanos, int count) {
        for (int n = 0; n < count; n++) {
            int i = next * 4;
            float speed = 0.6f + random.nextFloat() * 0.6f;
            items[i] = random.nextFloat() * 2 - 1;
            items[i + 1] = random.nextFloat() * 0.8f + 0.2f;
            items[i + 2] = (random.nextBoolean() ? 0.6f : -0.6f) * speed;
            items[i + 3] = -speed;
            born[next] = timeNanos + random.nextInt(400) * 1000000L;
            next = (next + 1) % MAX_STARS;
            this.count = Math.max(this.count, next == 0 ? MAX_STARS : next);
        }
    }
}
