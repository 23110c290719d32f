// Stand-in for the Consent SDK's ConsentForm. The real form is a remote page in a dialog; here it
// is a plain dialog listing the options the builder enabled. Loading needs nothing remote, so it
// reports loaded (on the main thread); picking an option closes the form with that choice.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final List<String> labels = new ArrayList<>();
    private final List<ConsentStatus> choices = new ArrayList<>();

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        if (builder.personalized) add("Personalized ads", ConsentStatus.PERSONALIZED);
        if (builder.nonPersonalized) add("Non-personalized ads", ConsentStatus.NON_PERSONALIZED);
        if (builder.adFree) add("Ad-free version", null);
    }

    private void add(String label, ConsentStatus status) {
        labels.add(label);
        choices.add(status);
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormLoaded();
            }
        });
    }

    /**
     * The dialog opens whether or not load() ran first; the SDK's form reports onConsentFormError
     * instead when it was not loaded.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Ads and your data (privacy policy: " + privacyUrl + ")")
                .setCancelable(false)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentStatus status = choices.get(which);
                        listener.onConsentFormClosed(status != null ? status : ConsentStatus.UNKNOWN, status == null);
                    }
                })
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;
        private boolean adFree;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
