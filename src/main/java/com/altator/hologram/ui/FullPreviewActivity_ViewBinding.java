package com.altator.hologram.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.altator.hologram.R;

/**
 * Assigns the preview screen's views by id when ButterKnife.bind runs after setContentView, so
 * these ids must be in activity_full_preview.
 */
public class FullPreviewActivity_ViewBinding<T extends FullPreviewActivity> implements Unbinder {
  protected T target;

  public FullPreviewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.surfaceView = Utils.b(source, R.id.visualizer, "field 'surfaceView'", FullPreviewSurfaceView.class);
    target.buyButton = Utils.b(source, R.id.buy_button, "field 'buyButton'", Button.class);
    target.progressContainer = Utils.b(source, R.id.progress_container, "field 'progressContainer'", RelativeLayout.class);
    target.mAdView = Utils.b(source, R.id.adView, "field 'mAdView'", AdView.class);
  }
}
