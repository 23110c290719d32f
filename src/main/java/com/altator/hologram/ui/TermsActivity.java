/*
 * Shows a terms screen that cannot be dismissed by touching outside, with buttons to read the
 * terms, continue, or open ad settings. Continue and ad settings both store "key_terms_read" as
 * true. Continue then starts XaomiActivity on devices from one specific manufacturer, also storing
 * "key_xiaomi_read", and IntroActivity elsewhere. The ad settings button instead returns result
 * code 11 to the caller.
 */
package com.altator.hologram.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;
import android.view.Window;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altator.hologram.R;

public class TermsActivity extends Activity {

    @BindView(R.id.terms_button)
    Button termsButton;
    @BindView(R.id.continue_button)
    Button cntinueButton;
    @BindView(R.id.ads_settings_button)
    Button adsSettingsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the window does not close it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_terms);
        ButterKnife.bind(this);
        getIntent().getExtras();
    }

    @OnClick(R.id.terms_button)
    public void launchTermsWebView() {
        Intent intent = new Intent(this, WebBrowseActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.continue_button)
    public void continueButtonClicked() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored before branching, so both continue paths leave the terms marked as read.
        sharedPrefs.edit().putBoolean("key_terms_read", true).apply();

        if (isXiaomiDevice()) {
            Intent intent = new Intent(getApplicationContext(), XaomiActivity.class);
            startActivity(intent);
            // The guide is marked as read as soon as it is started, not when the user dismisses
            // it.
            sharedPrefs.edit().putBoolean("key_xiaomi_read", true).apply();
        } else {
            Intent i = new Intent(getApplicationContext(), IntroActivity.class);
            startActivity(i);
        }

        // Finishing removes the terms screen, so going back from the next screen does not return
        // here.
        finish();
    }

    @OnClick(R.id.ads_settings_button)
    public void onAdsSettingsButtonClicked() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit().putBoolean("key_terms_read", true).apply();
        // The caller must check for result code 11; the intent carries no data.
        setResult(11, new Intent());
        finish();
    }

    public static boolean isXiaomiDevice(){
        // Case-insensitive comparison of Build.MANUFACTURER with a fixed name, so any
        // capitalization of the name matches.
        return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }
}
