/*
 * Forwards every broadcast it receives to its listener without reading the intent. Which
 * broadcasts arrive depends on the filter it is registered with.
 */
package com.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes the Play Store's "purchases updated" broadcast on to a listener. */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener turns each broadcast into a no-op.
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
