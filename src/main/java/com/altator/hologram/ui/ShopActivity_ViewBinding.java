/*
 * Connects a ShopActivity to its inflated layout: the constructor finds each required view, casts
 * it to the field's type and stores it in the activity's package-visible fields. It also attaches
 * a click listener to three buy buttons and three cards, each forwarding to the matching activity
 * method. The clickable views are kept in this object so that unbind can detach exactly those
 * listeners. unbind then clears every field and the target, and it may be called only once.
 */
package com.altator.hologram.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altator.hologram.R;
import com.altator.hologram.utils.MyCustomBoldTextView;
import com.altator.hologram.utils.MyCustomStrikeTextView;

public class ShopActivity_ViewBinding<T extends ShopActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind, and its null value marks a binder that has already
   * been cleared.
   */
  protected T target;

  /**
   * Held only so unbind can remove the listener set on this view.
   */
  private View smallPackButton;

  private View mediumPackButton;

  private View fullPackButton;

  private View smallPackCard;

  private View mediumPackCard;

  private View fullPackCard;

  /**
   * Example of the id pairing: buy_button1 and card_view1 lead to the small-pack methods, while
   * buy_button3 and card_view3 lead to the full-pack methods.
   */
  public ShopActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from source or the view has another type; the quoted description
    // names the field in that error.
    target.smallPackPriceText = Utils.findRequiredViewAsType(source, R.id.priceText3, "field 'smallPackPriceText'", MyCustomBoldTextView.class);
    target.mediumPackPriceText = Utils.findRequiredViewAsType(source, R.id.priceText2, "field 'mediumPackPriceText'", MyCustomBoldTextView.class);
    target.fullPackPriceText = Utils.findRequiredViewAsType(source, R.id.priceText1, "field 'fullPackPriceText'", MyCustomBoldTextView.class);
    target.fullPackPriceTextBefore = Utils.findRequiredViewAsType(source, R.id.priceText0, "field 'fullPackPriceTextBefore'", MyCustomStrikeTextView.class);
    target.mediumPackPriceTextBefore = Utils.findRequiredViewAsType(source, R.id.priceText1before, "field 'mediumPackPriceTextBefore'", MyCustomStrikeTextView.class);
    target.specialDealImage = Utils.findRequiredViewAsType(source, R.id.special_deal_image, "field 'specialDealImage'", ImageView.class);
    target.smallPackTokenCountText = Utils.findRequiredViewAsType(source, R.id.themesCountText1, "field 'smallPackTokenCountText'", MyCustomBoldTextView.class);
    target.mediumPackTokenCountText = Utils.findRequiredViewAsType(source, R.id.themesCountText2, "field 'mediumPackTokenCountText'", MyCustomBoldTextView.class);
    target.cardViewTokenSmall = Utils.findRequiredViewAsType(source, R.id.preselect_pack3, "field 'cardViewTokenSmall'", RelativeLayout.class);
    target.cardViewTokenMedium = Utils.findRequiredViewAsType(source, R.id.preselect_pack2, "field 'cardViewTokenMedium'", RelativeLayout.class);
    target.cardViewTokenFullAccess = Utils.findRequiredViewAsType(source, R.id.preselect_pack1, "field 'cardViewTokenFullAccess'", RelativeLayout.class);
    target.bannerSave1 = Utils.findRequiredViewAsType(source, R.id.themesText1, "field 'bannerSave1'", TextView.class);
    target.bannerSave2 = Utils.findRequiredViewAsType(source, R.id.themesText2, "field 'bannerSave2'", TextView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", MyCustomBoldTextView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", LinearLayout.class);
    // Plain lookups, because only the click listener is needed and not a typed field.
    view = Utils.findRequiredView(source, R.id.buy_button1, "method 'smallPackClicked'");
    smallPackButton = view;
    // The debouncing listener drops a click that comes before the previous click's reset has run
    // on the main thread, so a double tap cannot fire two purchases.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.smallPackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_button2, "method 'mediumPackClicked'");
    mediumPackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mediumPackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_button3, "method 'fullPackClicked'");
    fullPackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fullPackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_view1, "method 'smallPackCardClicked'");
    smallPackCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.smallPackCardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_view2, "method 'mediumPackCardClicked'");
    mediumPackCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mediumPackCardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_view3, "method 'fullPackCardClicked'");
    fullPackCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fullPackCardClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of calling setOnClickListener on the view references that
    // were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields drops the activity's hold on the views, and any later use of them throws
    // NullPointerException.
    target.smallPackPriceText = null;
    target.mediumPackPriceText = null;
    target.fullPackPriceText = null;
    target.fullPackPriceTextBefore = null;
    target.mediumPackPriceTextBefore = null;
    target.specialDealImage = null;
    target.smallPackTokenCountText = null;
    target.mediumPackTokenCountText = null;
    target.cardViewTokenSmall = null;
    target.cardViewTokenMedium = null;
    target.cardViewTokenFullAccess = null;
    target.bannerSave1 = null;
    target.bannerSave2 = null;
    target.titleText = null;
    target.titleLayout = null;

    // Removing each listener releases the anonymous classes that capture target.
    smallPackButton.setOnClickListener(null);
    smallPackButton = null;
    mediumPackButton.setOnClickListener(null);
    mediumPackButton = null;
    fullPackButton.setOnClickListener(null);
    fullPackButton = null;
    smallPackCard.setOnClickListener(null);
    smallPackCard = null;
    mediumPackCard.setOnClickListener(null);
    mediumPackCard = null;
    fullPackCard.setOnClickListener(null);
    fullPackCard = null;

    // Cleared last, so the guard at the top of unbind also works as a marker that the binder was
    // released.
    this.target = null;
  }
}
