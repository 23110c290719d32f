package com.altator.hologram.utils;

/**
 * Told when a feed image is double-tapped.
 */
public interface OnFeedImageDoubleTapListener {
    void onDoubleTap();
}
