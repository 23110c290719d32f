/*
 * Looks up the downloaded-theme row's preview image, trash icon, name label and container by
 * resource id and stores them in the holder, throwing with the field name if one is missing.
 * unbind clears all four fields.
 */
package com.altator.hologram.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altator.hologram.R;
import com.altator.hologram.utils.MyCustomBoldTextView;

public final class DownloadedThemesAdapter$ListItemViewHolder_ViewBinding implements Unbinder {
  private DownloadedThemesAdapter.ListItemViewHolder target;

  public DownloadedThemesAdapter$ListItemViewHolder_ViewBinding(
      DownloadedThemesAdapter.ListItemViewHolder target, View source) {
    this.target = target;

    target.themeImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'themeImage'", ImageView.class);
    target.deleteImage = Utils.findRequiredViewAsType(source, R.id.image_trash, "field 'deleteImage'", ImageView.class);
    target.themeName = Utils.findRequiredViewAsType(source, R.id.themeNameText, "field 'themeName'", MyCustomBoldTextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.downloaded_themes_item_layout, "field 'layout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DownloadedThemesAdapter.ListItemViewHolder target = this.target;
    // A second call finds target null and throws, so the owner must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.themeImage = null;
    target.deleteImage = null;
    target.themeName = null;
    target.layout = null;
  }
}
