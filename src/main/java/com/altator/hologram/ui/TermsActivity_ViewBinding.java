/*
 * Connects TermsActivity's three button fields to the inflated layout and routes their clicks to
 * the terms, continue and ad-settings handlers. The constructor does every lookup at once.
 * unbind() clears the fields and listeners and may run only once.
 */
package com.altator.hologram.ui;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altator.hologram.R;

public class TermsActivity_ViewBinding<T extends TermsActivity> implements Unbinder {
    /**
     * Nulled at the end of unbind, which is how a repeated unbind is detected.
     */
    protected T target;

    /**
     * These views are held only so unbind can detach the listeners set on them.
     */
    private View termsButtonView;
    private View continueButtonView;
    private View adsSettingsButtonView;

    public TermsActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // All three buttons are required, so a layout without one of these ids throws here with
        // the quoted description in the message.
        View view = Utils.findRequiredView(source, R.id.terms_button, "field 'termsButton' and method 'launchTermsWebView'");
        target.termsButton = Utils.castView(view, R.id.terms_button, "field 'termsButton'", Button.class);
        termsButtonView = view;
        // Debounced: clicks are ignored until the listener re-enables itself on a later post, so a
        // double tap on continue starts the next screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.launchTermsWebView();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.continue_button, "field 'cntinueButton' and method 'continueButtonClicked'");
        target.cntinueButton = Utils.castView(view2, R.id.continue_button, "field 'cntinueButton'", Button.class);
        continueButtonView = view2;
        // The field keeps its spelling cntinueButton, and the description string matches it.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.continueButtonClicked();
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.ads_settings_button, "field 'adsSettingsButton' and method 'onAdsSettingsButtonClicked'");
        target.adsSettingsButton = Utils.castView(view3, R.id.ads_settings_button, "field 'adsSettingsButton'", Button.class);
        adsSettingsButtonView = view3;
        // This handler finishes the activity with result code 11.
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAdsSettingsButtonClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind fails here because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.termsButton = null;
        target.cntinueButton = null;
        target.adsSettingsButton = null;

        // Removing the listeners drops their captured reference to target along with the views.
        termsButtonView.setOnClickListener(null);
        termsButtonView = null;
        continueButtonView.setOnClickListener(null);
        continueButtonView = null;
        adsSettingsButtonView.setOnClickListener(null);
        adsSettingsButtonView = null;

        this.target = null;
    }
}
