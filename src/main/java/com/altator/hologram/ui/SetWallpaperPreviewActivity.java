/*
 * Shows a full-screen preview of the wallpaper drawn by SetWallpaperSurfaceView, hiding a progress
 * overlay once the renderer reports the theme as loaded. It also loads a banner ad unless the
 * launch extras set "isGuru". The lifecycle callbacks forward to the surface view: resume restarts
 * rendering, pause stops the renderer's sensors and closes the screen, and destroy releases the
 * renderer. Tapping the toolbar returns RESULT_OK to the caller.
 */
package com.altator.hologram.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.network.listeners.OnThemeLoadedListener;
import com.altator.hologram.MainActivity;
import com.altator.hologram.R;

public class SetWallpaperPreviewActivity extends AppCompatActivity implements OnThemeLoadedListener {

    @BindView(R.id.visualizer)
    SetWallpaperSurfaceView surfaceView;
    @BindView(R.id.progress_container)
    RelativeLayout progressContainer;
    @BindView(R.id.toolbar)
    Toolbar setWallpaper;
    @BindView(R.id.adView)
    AdView mAdView;

    /**
     * Number of times this preview has been opened. It is read from and written back to default
     * shared preferences under "adShowCount".
     */
    private int adShowCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper_preview);
        ButterKnife.bind(this);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (surfaceView != null) surfaceView.setOnThemeLoadedListener(this);

        // Read, increment, store: a stored 4 becomes 5 and is saved with apply(), which writes
        // asynchronously. A first launch starts from the default 0 and saves 1.
        adShowCount = sharedPreferences.getInt("adShowCount", 0);

        adShowCount += 1;
        sharedPreferences.edit().putInt("adShowCount", adShowCount).apply();
        // With no extras at all, neither branch runs, so no ad is requested and the ad view keeps
        // its layout visibility.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getBoolean returns false when the key is absent, so extras without "isGuru" take the
            // ad path.
            if (bundle.getBoolean("isGuru")) {
                mAdView.setVisibility(View.GONE);
            }else {
                if (mAdView != null && MainActivity.adsEnabled) {
                    AdRequest adRequest;
                    // Non-personalized requests add the "npa" = "1" extras bundle for the AdMob
                    // adapter. Personalized requests use a plain builder.
                    if (MainActivity.personalizedAds) {
                        adRequest = new AdRequest.Builder().build();
                    } else {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");

                        adRequest = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();
                    }

                    mAdView.loadAd(adRequest);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        surfaceView.releaseRenderer();
        super.onDestroy();
    }

    @OnClick(R.id.toolbar)
    public void onSetWallpaperButtonClicked() {
        // The intent carries no data; the caller learns the outcome from the result code alone.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches the activity is forwarded to the renderer, and returning true
        // marks it consumed.
        surfaceView.handleTouch(event);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        surfaceView.pauseRendering();
        // Finishing on pause means leaving the preview closes it instead of keeping it on the back
        // stack.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.resumeRendering();
    }

    @Override
    public void onThemeLoaded() {
        // post() runs the visibility change on the view's UI thread, so the callback may arrive
        // from another thread, such as the renderer's.
        progressContainer.post(new Runnable() {
            @Override
            public void run() {
                progressContainer.setVisibility(View.GONE);
            }
        });
    }
}
