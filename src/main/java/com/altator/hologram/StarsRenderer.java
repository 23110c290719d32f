package com.altator.hologram;

import android.content.Context;

import java.util.Random;

/**
 * Twinkling stars at fixed places, each pulsing at its own rate.
 */
public class StarsRenderer extends ParticleRenderer {

    private static final int COUNT = 120;

    /** x, y, size, phase, rate per star. */
    private final float[] stars = new float[COUNT * 5];
    private float clock;

    public StarsRenderer(Context context) {
        super(COUNT, 1, 1f, 1f, 0.95f);
        Random random = new Random(1);
        for (int i = 0; i < COUNT * 5; i += 5) {
            stars[i] = random.nextFloat() * 2 - 1;
            stars[i + 1] = random.nextFloat() * 2 - 1;
            stars[i + 2] = 3 + random.nextFloat() * random.nextFloat() * 9;
            stars[i + 3] = random.nextFloat() * 6.28f;
            stars[i + 4] = 0.5f + random.nextFloat() * 2;
        }
    }

    /** The clock runs twinkleSpeed / 5 times as fast as real time. */
    public void draw(float[] mvpMatrix, float twinkleSpeed) {
        clock += step() * twinkleSpeed / 5f;
        data.clear();
        for (int i = 0; i < COUNT * 5; i += 5) {
            float glow = 0.5f + 0.5f * (float) Math.sin(clock * stars[i + 4] + stars[i + 3]);
            put(stars[i], stars[i + 1], stars[i + 2] * pointScale, 0.3f + 0.7f * glow);
        }
        drawData(mvpMatrix, COUNT);
    }
}
