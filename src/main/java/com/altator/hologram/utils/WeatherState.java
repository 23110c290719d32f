package com.altator.hologram.utils;

/**
 * What a RainRenderer draws: normal rain, slow-motion rain, or falling stars.
 */
public enum WeatherState {
    NORMAL_RAIN,
    SLOW_MOTION_RAIN,
    FALLING_STARS
}
