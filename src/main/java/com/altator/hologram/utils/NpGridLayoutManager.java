/*
 * Arranges items in a vertical grid of spanCount columns. It reports no predictive-animation
 * support, so RecyclerView skips the pre-layout pass.
 */
package com.altator.hologram.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager without predictive item animations.
 */
public class NpGridLayoutManager extends GridLayoutManager {

    public NpGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
