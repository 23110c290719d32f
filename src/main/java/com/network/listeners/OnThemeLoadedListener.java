package com.network.listeners;

/** Told when a renderer has loaded its theme. */
public interface OnThemeLoadedListener {
    void onThemeLoaded();
}
