package com.altator.hologram;

import android.content.Context;

import com.altator.hologram.utils.WeatherState;

import java.util.Random;

/**
 * Drops on the glass: each appears at a place from the seeded sequence, swells, may run down
 * (more slowly for SLOW_MOTION_RAIN) and fades out, then appears elsewhere. layer scales the
 * number of drops.
 */
public class DropsRenderer extends ParticleRenderer {

    private final Random random;
    private final int count;
    private final float slideSpeed;
    /** x, y, radius, age, life, slide speed per drop. */
    private final float[] drops;

    public DropsRenderer(Context context, long seed, int layer, WeatherState state) {
        super(24 * layer, 2, 0.85f, 0.9f, 1f);
        random = new Random(seed);
        count = 24 * layer;
        slideSpeed = state == WeatherState.SLOW_MOTION_RAIN ? 0.06f : 0.2f;
        drops = new float[count * 6];
        for (int i = 0; i < count * 6; i += 6) {
            place(i);
            drops[i + 3] = random.nextFloat() * drops[i + 4];
        }
    }

    private void place(int i) {
        drops[i] = random.nextFloat() * 2 - 1;
        drops[i + 1] = random.nextFloat() * 2 - 1;
        drops[i + 2] = 6 + random.nextFloat() * 12;
        drops[i + 3] = 0;
        drops[i + 4] = 2 + random.nextFloat() * 4;
        drops[i + 5] = random.nextInt(4) == 0 ? slideSpeed * (0.5f + random.nextFloat()) : 0;
    }

    public void draw(float[] mvpMatrix) {
        float dt = step();
        data.clear();
        for (int i = 0; i < count * 6; i += 6) {
            float age = drops[i + 3] += dt;
            if (age > drops[i + 4]) {
                place(i);
                age = 0;
            }
            if (age > 1) drops[i + 1] -= drops[i + 5] * dt;
            float size = drops[i + 2] * Math.min(1, age / 0.3f) * pointScale;
            put(drops[i], drops[i + 1], size, Math.min(1, drops[i + 4] - age));
        }
        drawData(mvpMatrix, count);
    }
}
