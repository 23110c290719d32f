/*
 * Lays out RecyclerView items in a single horizontal row, in adapter order from the start edge,
 * because reverseLayout is false.
 */
package com.altator.hologram.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A horizontal LinearLayoutManager.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }
}
