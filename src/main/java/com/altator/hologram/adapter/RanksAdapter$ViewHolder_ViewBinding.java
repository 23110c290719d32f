/*
 * Finds six child views of a list row by id and assigns each, cast to its widget type, to the
 * matching field of a RanksAdapter row holder. unbind later clears all six fields and the stored
 * holder. The holder is kept in target between these two calls.
 */
package com.altator.hologram.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altator.hologram.R;
import com.altator.hologram.utils.MLRoundedImageView;
import com.altator.hologram.utils.MyCustomBoldTextView;
import com.altator.hologram.utils.MyCustomTextView;

public class RanksAdapter$ViewHolder_ViewBinding<T extends RanksAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public RanksAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an exception when the id is absent or the view has a different type,
    // and the quoted field name appears in its message.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.carThumbnail, "field 'imageView'", MLRoundedImageView.class);
    target.feedCarname = Utils.findRequiredViewAsType(source, R.id.carnameText, "field 'feedCarname'", MyCustomBoldTextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.usernameText, "field 'username'", MyCustomTextView.class);
    target.listPositionText = Utils.findRequiredViewAsType(source, R.id.listPosition, "field 'listPositionText'", MyCustomTextView.class);
    target.likesCount = Utils.findRequiredViewAsType(source, R.id.likesText, "field 'likesCount'", MyCustomBoldTextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.whole_layout, "field 'layout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The holder is read into a local and the field nulled first, so a second unbind call throws
    // instead of doing nothing.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.feedCarname = null;
    target.username = null;
    target.listPositionText = null;
    target.likesCount = null;
    target.layout = null;
  }
}
