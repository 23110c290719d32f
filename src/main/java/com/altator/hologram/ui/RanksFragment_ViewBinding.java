/*
 * Binds RanksFragment's tab layout, list, loading view, coordinator layout, swipe container and
 * error container by id from the fragment's inflated layout, and clears them on unbind.
 */
package com.altator.hologram.ui;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altator.hologram.R;

public class RanksFragment_ViewBinding<T extends RanksFragment> implements Unbinder {
  protected T target;

  /**
   * Lookups run during ButterKnife.bind in onCreateView, before setupTabs uses categoryTabs, so
   * the tab layout field is set by then; any missing or mistyped view makes binding fail.
   */
  public RanksFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.categoryTabs = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'categoryTabs'", TabLayout.class);
    target.ranksListView = Utils.findRequiredViewAsType(source, R.id.ranksListView, "field 'ranksListView'", ListView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'loadingView'", RelativeLayout.class);
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'parentLayout'", CoordinatorLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.connectionError = Utils.findRequiredView(source, R.id.error_container, "field 'connectionError'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means a repeat unbind throws before any field is touched.
    this.target = null;

    target.categoryTabs = null;
    target.ranksListView = null;
    target.loadingView = null;
    target.parentLayout = null;
    target.swipeRefreshLayout = null;
    target.connectionError = null;
  }
}
