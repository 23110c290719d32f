/*
 * Binds the fragment's annotated view fields to views looked up by id in an inflated layout, and
 * clears them again on unbind; ButterKnife.bind finds this class by the target's class name.
 */
package com.altator.hologram.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altator.hologram.R;
import com.altator.hologram.utils.MyCustomTextView;

public class DownloadedThemesFragment_ViewBinding<T extends DownloadedThemesFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required: a missing id or a view of the wrong type makes construction fail
   * instead of leaving the field null.
   */
  public DownloadedThemesFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'listView'", RecyclerView.class);
    target.connectionError = Utils.findRequiredView(source, R.id.error_container, "field 'connectionError'");
    target.progressContainer = Utils.findRequiredView(source, R.id.progress_container, "field 'progressContainer'");
    target.emptyList = Utils.findRequiredViewAsType(source, R.id.empty_feed_list, "field 'emptyList'", MyCustomTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.listView = null;
    target.connectionError = null;
    target.progressContainer = null;
    target.emptyList = null;
  }
}
