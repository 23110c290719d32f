package com.altator.hologram.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception with the activity it happened in, then hands it on to the default
 * handler that was in place before; it never ends the process itself.
 */
public class UnCaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String activityName;
    private final Thread.UncaughtExceptionHandler previous;

    public UnCaughtExceptionHandler(Activity activity) {
        activityName = activity.getClass().getSimpleName();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A new activity replaces an older one of these instead of stacking on it.
        previous = current instanceof UnCaughtExceptionHandler ? ((UnCaughtExceptionHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("UnCaughtException", "Uncaught in " + activityName + " on " + thread.getName(), throwable);
        if (previous != null) previous.uncaughtException(thread, throwable);
    }
}
