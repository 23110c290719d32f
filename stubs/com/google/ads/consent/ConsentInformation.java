// Stand-in for the Consent SDK's ConsentInformation. The real one asks Google's consent server;
// none is reachable here, so every update fails as it does offline (reported on the main thread)
// and the user's location stays unknown.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToUpdateConsentInfo("Could not reach the consent server");
            }
        });
    }

    /** True while no update has told where the user is, which here is always. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
