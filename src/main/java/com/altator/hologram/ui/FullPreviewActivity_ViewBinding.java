/*
 * Binds FullPreviewActivity's surface view, buy button, progress container and ad view from the
 * activity's content view by id, and clears them on unbind.
 */
package com.altator.hologram.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.altator.hologram.R;

public class FullPreviewActivity_ViewBinding<T extends FullPreviewActivity> implements Unbinder {
  protected T target;

  /**
   * Each view must exist with the declared type, so the layout must hold a FullPreviewSurfaceView
   * at visualizer and an AdView at adView.
   */
  public FullPreviewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.visualizer, "field 'surfaceView'", FullPreviewSurfaceView.class);
    target.buyButton = Utils.findRequiredViewAsType(source, R.id.buy_button, "field 'buyButton'", Button.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'progressContainer'", RelativeLayout.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind throws.
    this.target = null;

    target.surfaceView = null;
    target.buyButton = null;
    target.progressContainer = null;
    target.mAdView = null;
  }
}
