/*
 * Binds XaomiActivity's two text views and routes their clicks to onGuideButtonClick and
 * onOkButtonClick. The constructor does all lookups, and unbind() clears the fields and listeners,
 * once.
 */
package com.altator.hologram.ui;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altator.hologram.R;

public class XaomiActivity_ViewBinding<T extends XaomiActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can detach the listeners set on them.
     */
    private View guideButtonView;
    private View okButtonView;

    public XaomiActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Required lookup: a missing id or a view that is not a TextView throws with this
        // description.
        View guideButton = Utils.findRequiredView(source, R.id.guideButton, "field 'guideButton' and method 'onGuideButtonClick'");
        target.guideButton = Utils.castView(guideButton, R.id.guideButton, "field 'guideButton'", TextView.class);
        guideButtonView = guideButton;
        // The debouncing listener ignores repeat clicks until a later post re-enables it, so the
        // guide page is opened once per tap burst.
        guideButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGuideButtonClick();
            }
        });
        View okButton = Utils.findRequiredView(source, R.id.okButton, "field 'okButton' and method 'onOkButtonClick'");
        target.okButton = Utils.castView(okButton, R.id.okButton, "field 'okButton'", TextView.class);
        okButtonView = okButton;
        okButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOkButtonClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is null after the first unbind, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.guideButton = null;
        target.okButton = null;

        // Removing the listeners releases their captured reference to the activity.
        guideButtonView.setOnClickListener(null);
        guideButtonView = null;
        okButtonView.setOnClickListener(null);
        okButtonView = null;

        this.target = null;
    }
}
