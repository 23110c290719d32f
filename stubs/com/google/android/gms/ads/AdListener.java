// Stand-in for Google Mobile Ads' AdListener: the callback an interstitial ad reports to.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when a shown ad is closed. */
    public void onAdClosed() {
    }
}
