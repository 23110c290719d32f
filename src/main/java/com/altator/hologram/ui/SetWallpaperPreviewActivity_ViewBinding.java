/*
 * Connects SetWallpaperPreviewActivity's annotated fields to views in its inflated layout and
 * routes toolbar clicks to onSetWallpaperButtonClicked. The constructor performs every lookup at
 * once. unbind() clears the fields and the listener so the views can be released, and it may run
 * only once.
 */
package com.altator.hologram.ui;

import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.altator.hologram.R;

public class SetWallpaperPreviewActivity_ViewBinding<T extends SetWallpaperPreviewActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind() can detach the click listener set on it.
     */
    private View toolbarView;

    public SetWallpaperPreviewActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // A required lookup throws if the id is missing or the view has another type. The quoted
        // description names the field in that error.
        target.surfaceView = Utils.findRequiredViewAsType(source, R.id.visualizer, "field 'surfaceView'", SetWallpaperSurfaceView.class);
        // The toolbar is looked up once and used both as a field and as a click source, so one
        // description names both.
        View view = Utils.findRequiredView(source, R.id.toolbar, "field 'setWallpaper' and method 'onSetWallpaperButtonClicked'");
        target.setWallpaper = Utils.castView(view, R.id.toolbar, "field 'setWallpaper'", Toolbar.class);
        toolbarView = view;
        // The debouncing listener ignores further clicks until it re-enables itself on a later
        // main-thread post, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetWallpaperButtonClicked();
            }
        });
        target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'progressContainer'", RelativeLayout.class);
        target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of the first unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.surfaceView = null;
        target.setWallpaper = null;
        target.progressContainer = null;
        target.mAdView = null;

        toolbarView.setOnClickListener(null);
        toolbarView = null;

        this.target = null;
    }
}
