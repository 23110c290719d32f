/*
 * Binds the views of an inflated MainActivity layout to fields on the activity and wires five of
 * them to click handlers; unbind undoes all of it. The constructor finds each view by id in
 * source, and ButterKnife's required lookups throw if a view is missing or has the wrong type. The
 * five clickable views are also kept in private fields of this binding so unbind can detach their
 * listeners. After construction, unbind may run once; a second call throws.
 */
package com.altator.hologram;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.altator.hologram.utils.MyCustomBoldTextView;

/**
 * Generic over T, so the same binding serves MainActivity or a subclass and target keeps its exact
 * type.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings were already cleared.
   */
  protected T target;

  /**
   * Holds the view that got a click listener so unbind can remove it; the other four View fields
   * do the same for their views.
   */
  private View toolbarTokenCountView;

  private View toolbarTokenIconView;

  private View toolbarFilterIconView;

  private View floatingActionButtonView;

  private View scrollToTopFabView;

  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarLogo = Utils.findRequiredViewAsType(source, R.id.toolbar_text_logo, "field 'toolbarLogo'", ImageView.class);
    // Lookup and cast are separate steps so the raw view can be kept and given a listener; the
    // description names both field and method so a missing view reports both.
    view = Utils.findRequiredView(source, R.id.toolbar_token_count, "field 'toolbarTokenCount' and method 'onToolbarTokenCountClicked'");
    target.toolbarTokenCount = Utils.castView(view, R.id.toolbar_token_count, "field 'toolbarTokenCount'", MyCustomBoldTextView.class);
    toolbarTokenCountView = view;
    // ButterKnife's DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onToolbarTokenCountClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_token_icon, "field 'toolbarTokenIcon' and method 'onToolbarTokenCardClicked'");
    target.toolbarTokenIcon = Utils.castView(view, R.id.toolbar_token_icon, "field 'toolbarTokenIcon'", ImageView.class);
    toolbarTokenIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onToolbarTokenCardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_filter_icon, "field 'toolbarFilterIcon' and method 'onToolbarFilterClicked'");
    target.toolbarFilterIcon = Utils.castView(view, R.id.toolbar_filter_icon, "field 'toolbarFilterIcon'", ImageView.class);
    toolbarFilterIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Unlike the other handlers, this one is passed the clicked view.
        target.onToolbarFilterClicked(clicked);
      }
    });
    target.toolbarTokenProgressBar = Utils.findRequiredViewAsType(source, R.id.toolbar_token_progress, "field 'toolbarTokenProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'floatingActionButton' and method 'onFabClick'");
    target.floatingActionButton = Utils.castView(view, R.id.fab, "field 'floatingActionButton'", FloatingActionButton.class);
    floatingActionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_scroll_top, "field 'scrollToTopFab' and method 'onFabScrollToTopClick'");
    target.scrollToTopFab = Utils.castView(view, R.id.fab_scroll_top, "field 'scrollToTopFab'", FloatingActionButton.class);
    scrollToTopFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFabScrollToTopClick();
      }
    });
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'parentLayout'", CoordinatorLayout.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'progressContainer'", RelativeLayout.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.action_search, "field 'searchView'", SearchView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Copying target to a local and nulling the field first makes any later call fail here instead
    // of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarTitle = null;
    target.toolbarLogo = null;
    target.toolbarTokenCount = null;
    target.toolbarTokenIcon = null;
    target.toolbarFilterIcon = null;
    target.toolbarTokenProgressBar = null;
    target.floatingActionButton = null;
    target.scrollToTopFab = null;
    target.mAdView = null;
    target.parentLayout = null;
    target.progressContainer = null;
    target.searchView = null;
    target.viewPager = null;
    // Each anonymous listener captures target, so removing them stops the views from holding the
    // activity after unbind.
    toolbarTokenCountView.setOnClickListener(null);
    toolbarTokenCountView = null;
    toolbarTokenIconView.setOnClickListener(null);
    toolbarTokenIconView = null;
    toolbarFilterIconView.setOnClickListener(null);
    toolbarFilterIconView = null;
    floatingActionButtonView.setOnClickListener(null);
    floatingActionButtonView = null;
    scrollToTopFabView.setOnClickListener(null);
    scrollToTopFabView = null;
  }
}
