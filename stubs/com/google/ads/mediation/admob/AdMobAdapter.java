// Stand-in for the AdMob mediation adapter; the app names its class as the key of ad extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
