/*
 * Fills FeedFragment's five view fields from an inflated layout by id, and nulls them on unbind,
 * which may be done only once.
 */
package com.altator.hologram.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altator.hologram.R;
import com.altator.hologram.utils.MyCustomTextView;

public class FeedFragment_ViewBinding<T extends FeedFragment> implements Unbinder {
  protected T target;

  /**
   * progressContainer is checked as a RelativeLayout, so the layout's progress_container must be
   * one, while connectionError accepts any view type; a missing view makes binding fail.
   */
  public FeedFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.connectionError = Utils.findRequiredView(source, R.id.error_container, "field 'connectionError'");
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'progressContainer'", RelativeLayout.class);
    target.emptyList = Utils.findRequiredViewAsType(source, R.id.empty_feed_list, "field 'emptyList'", MyCustomTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind hit the exception above rather than null the
    // fields twice.
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.connectionError = null;
    target.progressContainer = null;
    target.emptyList = null;
  }
}
