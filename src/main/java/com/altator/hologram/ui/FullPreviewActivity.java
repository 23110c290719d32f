/*
 * Shows a full-screen 3D preview of one theme, drawn by FullPreviewSurfaceView, and reports back
 * to the caller whether it was bought. The theme id and name come from default shared preferences
 * and the price from the launching intent. A positive price shows the buy button and hides the ad;
 * a free theme hides the button and may load an ad. Whenever the activity pauses without a
 * purchase, it deletes the theme's downloaded folder and finishes. The surface view's rendering
 * follows the activity's pause, resume and destroy, and touches on the activity are passed to it.
 */
package com.altator.hologram.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.network.ApiClientController;
import com.network.listeners.OnThemeLoadedListener;
import com.altator.hologram.MainActivity;
import com.altator.hologram.R;

import java.io.File;

public class FullPreviewActivity extends AppCompatActivity implements OnThemeLoadedListener {


    @BindView(R.id.visualizer)
    FullPreviewSurfaceView surfaceView;

    /**
     * Set only when the buy button returns RESULT_OK; onPause checks it to keep the downloaded
     * theme instead of deleting it.
     */
    private boolean purchased = false;

    @BindView(R.id.buy_button)
    Button buyButton;
    @BindView(R.id.progress_container)
    RelativeLayout progressContainer;
    @BindView(R.id.adView)
    AdView mAdView;

    private int previewId;
    private int previewPrice;
    private String previewName;

    private ApiClientController apiClient;

    /**
     * Deletes children before their directory, since File.delete removes only empty directories;
     * each entry is first renamed to its path plus the current time in milliseconds, and the
     * renamed file is deleted.
     */
    private void deleteRecursively(File file) {
        if(file.isDirectory()){
            File[] files = file.listFiles();
            for(File f : files){
                deleteRecursively(f);
            }
        }
        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(to);
        to.delete();
    }

    @Override
        public void onThemeLoaded() {
            // Posting to a view runs the hide on the UI thread, whichever thread calls back.
            progressContainer.post(new Runnable() {
                @Override
                public void run() {
                    progressContainer.setVisibility(View.GONE);
                }
            });
        }

    public void deleteTheme(int id){
        // Preview themes live in a folder named ".p" followed by the id under the external files
        // directory; id 7 gives ".p7/", which the downloaded-themes list skips.
        String themeDirPath = getExternalFilesDir(null) + "/.p" + id + "/";
        File themeDir = new File(themeDirPath);
        try {
            deleteRecursively(themeDir);
            // If the feed fragment is present, it is told this id is no longer downloaded; any
            // exception from deleting or notifying is swallowed.
            if (getSupportFragmentManager().findFragmentByTag(FeedFragment.className) != null)
            {
                ((FeedFragment)getSupportFragmentManager().findFragmentByTag(FeedFragment.className)).resetDownloaded(id);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_preview);
        ButterKnife.bind(this);

        setTitle("3D Theme Preview");

        purchased = false;
        apiClient = ApiClientController.getInstance();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final int shift = pref.getInt("shift", 0);

        previewId = pref.getInt("current_preview_id", 0);
        previewName = pref.getString("current_preview_name", "unknown paid");
        // A missing price extra defaults to 1, so the paid path is taken.
        previewPrice = getIntent().getIntExtra("current_preview_price", 1);

        if (previewPrice > 0)
        {
            buyButton.setText("Get it for  " + previewPrice);
            mAdView.setVisibility(View.GONE);
        }
        else
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                // A missing isGuru key reads as false, which allows an ad to load.
                boolean isGuru = extras.getBoolean("isGuru");
                if (!isGuru)
                {
                    if (mAdView != null && MainActivity.adsEnabled) {
                        AdRequest adRequest;
                        if (MainActivity.personalizedAds)
                        {
                            adRequest = new AdRequest.Builder().build();
                        }
                        else
                        {
                            Bundle extra = new Bundle();
                            // The "npa" extra set to "1" asks AdMob for non-personalized ads.
                            extra.putString("npa", "1");
                            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extra).build();
                        }
                        mAdView.loadAd(adRequest);
                    }
                }
                else
                {
                    mAdView.setVisibility(View.GONE);
                }
            }
            // Free themes hide the button, so purchased stays false and pausing still deletes the
            // theme folder.
            buyButton.setVisibility(View.GONE);
        }

        Intent data = new Intent();
        data.putExtra("key_theme_purchase_id", previewId);
        // The default result, used if the activity ends other than through the buy button, is
        // RESULT_CANCELED carrying the theme id.
        setResult(RESULT_CANCELED, data);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = null;
                // A price above shift returns result code 101 with only the id and leaves
                // purchased false; otherwise RESULT_OK carries id, name and price. With price 3,
                // shift 0 gives 101 and shift 5 gives RESULT_OK.
                if (previewPrice > shift)
                {
                    data = new Intent();
                    data.putExtra("key_theme_purchase_id", previewId);
                    setResult(101, data);
                } else {
                    purchased = true;
                    data = new Intent();
                    data.putExtra("key_theme_purchase_id", previewId);
                    data.putExtra("current_preview_name", previewName);
                    data.putExtra("current_preview_price", previewPrice);

                    setResult(RESULT_OK, data);
                }

                FullPreviewActivity.this.finish();
            }
        });

        if (surfaceView != null)
            surfaceView.setOnThemeLoadedListener(this);
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        surfaceView.releaseRenderer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If nothing was bought, the theme folder is deleted and the activity closes, so coming
        // back needs a fresh launch.
        surfaceView.pauseRendering();
        if (!purchased)
        {
            deleteTheme(previewId);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.resumeRendering();
    }



    @Override
    public boolean onTouchEvent(MotionEvent e) {

        surfaceView.handleTouch(e);

        // Returning true consumes every touch the activity receives after forwarding it.
        return true;
    }

}
