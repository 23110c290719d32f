/*
 * Builds the settings screen from R.xml.settings and handles clicks on its link-style entries.
 * These open web pages, the store listing or the terms screen, or call the host activity's restore
 * dialog and ad consent form. Launch arguments can enable or disable two feature preferences. The
 * app-name entry shows the installed version and any saved purchase id.
 */
package com.altator.hologram.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;

import com.altator.hologram.MainActivity;
import com.altator.hologram.R;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    /**
     * Fully qualified class name as a constant, for places that refer to this fragment by a name
     * string.
     */
    public static final String CLASS_NAME = "com.altator.hologram.ui.SettingsFragment";

    /**
     * The keys are CharSequence constants, but the values are String literals, so
     * preference.getKey().equals(...) in onPreferenceClick matches them.
     */
    private static final CharSequence PRIVACY_POLICY_KEY = "key_pref_privacy_policy";
    private static final CharSequence TERMS_KEY = "key_pref_terms";
    private static final CharSequence ADS_KEY = "key_pref_ads";
    private static final CharSequence FACEBOOK_KEY = "facebook";
    private static final CharSequence APP_NAME_KEY = "app_name";

    private boolean featuresEnabled;


    /**
     * Switches "autoChangez" and "is3dPreview" together. setShouldDisableView is paired with
     * setEnabled so a disabled entry is also drawn greyed out. Both keys must exist in the
     * settings XML, or findPreference returns null and this throws.
     */
    public void setPreferencesEnabled(boolean enabled) {
        featuresEnabled = enabled;

        if (enabled) {
            findPreference("autoChangez").setShouldDisableView(false);
            findPreference("autoChangez").setEnabled(true);
            findPreference("is3dPreview").setShouldDisableView(false);
            findPreference("is3dPreview").setEnabled(true);
        } else {
            findPreference("autoChangez").setShouldDisableView(true);
            findPreference("autoChangez").setEnabled(false);
            findPreference("is3dPreview").setShouldDisableView(true);
            findPreference("is3dPreview").setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences are inflated here in onCreate, not in onCreatePreferences. This has to
        // happen before any findPreference call below.
        addPreferencesFromResource(R.xml.settings);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // null when no purchase id has been saved; in that case the app-name summary is left
        // unset.
        String purchaseUid = preferences.getString("key_user_id", null);
        findPreference(FACEBOOK_KEY).setOnPreferenceClickListener(this);
        findPreference("pref_rate").setOnPreferenceClickListener(this);
        findPreference(PRIVACY_POLICY_KEY).setOnPreferenceClickListener(this);
        findPreference(TERMS_KEY).setOnPreferenceClickListener(this);
        findPreference(ADS_KEY).setOnPreferenceClickListener(this);
        findPreference("pref_restore").setOnPreferenceClickListener(this);

        // Fallback if the package lookup fails, giving a title like "<app name> v.1.0".
        String versionName = "1.0";

        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // For a versionName of "2.3", the title becomes the app name followed by " v.2.3".
        findPreference(APP_NAME_KEY).setTitle(getString(R.string.app_name) + " v." + versionName);


        Bundle args = getArguments();
        // The two preferences change only when the arguments carry "level"; otherwise they keep
        // their XML state.
        if (args != null && args.containsKey("level")) {
            setPreferencesEnabled(args.getBoolean("level"));
        }

        if (purchaseUid != null) {
            findPreference(APP_NAME_KEY).setSummary("purchase uid: " + purchaseUid);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Branches that build an intent fall through to the single startActivity at the end, and
        // the others return early. Every path returns false, so the click is also left to default
        // handling.
        Intent intent;
        if (preference.getKey().equals(PRIVACY_POLICY_KEY)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/3dhologram/privacy_policy.html"));
        } else if (preference.getKey().equals(TERMS_KEY)) {
            intent = new Intent(getContext(), WebBrowseActivity.class);
        } else if (preference.getKey().equals(FACEBOOK_KEY)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/n/?ExampleApps"));
        } else if (preference.getKey().equals("pref_rate")) {
            // Tries the store app's market: URI first. If no app handles it, startActivity throws
            // ActivityNotFoundException and the web listing is opened instead.
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.altator.hologram"));
                startActivity(intent);
                return false;
            } catch (ActivityNotFoundException anfe) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.altator.hologram"));
            }
        } else if (preference.getKey().equals("pref_restore")) {
            // The host activity must be a MainActivity; any other host makes this cast throw.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showRestoreDialog();
            }
            return false;
        } else {
            // Of the keys registered in onCreate, only ADS_KEY reaches this branch, and it opens
            // the host's consent form.
            if (preference.getKey().equals(ADS_KEY) && getActivity() != null) {
                ((MainActivity) getActivity()).requestConsentForm();
            }
            return false;
        }
        startActivity(intent);
        return false;
    }

}
