// Stand-in for Google Mobile Ads' RewardedVideoAdListener. a(), b(), c() and e() keep the shrunk
// names the app overrides (ad loaded, opened, started, left the application).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void a();

    void b();

    void c();

    void e();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdClosed();

    void onRewardedVideoCompleted();
}
