// Stand-in for Google Play services' Task: a piece of work that completes once, with or without
// success, and then tells its listeners on the main thread. Its maker calls complete().
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        if (complete) notifyLater(listener); else listeners.add(listener);
        return this;
    }

    /** Runs on the main thread, as do the listeners it posts. */
    public void complete(boolean successful) {
        complete = true;
        this.successful = successful;
        for (OnCompleteListener<TResult> listener : listeners) notifyLater(listener);
        listeners.clear();
    }

    private void notifyLater(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
