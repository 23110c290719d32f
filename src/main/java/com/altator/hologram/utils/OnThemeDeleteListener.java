package com.altator.hologram.utils;

/**
 * Told when a downloaded theme has been deleted.
 */
public interface OnThemeDeleteListener {
    void onThemeDelete(int idTheme);
}
