/*
 * Binds ShopNewActivity's views. Five purchase buttons and a close icon get click listeners that
 * call the activity's handler methods, and the remaining text, image and card views are looked up
 * and assigned. Required lookups throw if an id is missing from the layout. Optional ones leave
 * the field null, so the activity must null-check those fields. unbind() clears all fields and
 * listeners, once.
 */
package com.altator.hologram.ui;

import android.support.annotation.CallSuper;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altator.hologram.R;
import com.altator.hologram.utils.MyCustomBoldTextView;
import com.altator.hologram.utils.MyCustomStrikeTextView;

public class ShopNewActivity_ViewBinding<T extends ShopNewActivity> implements Unbinder {
    /**
     * Set to null by unbind, which makes any later unbind throw.
     */
    protected T target;

    /**
     * Each View is kept only so unbind can remove the listener set on it in the constructor.
     */
    private View noAdsButtonView;
    private View smallPackButtonView;
    private View mediumPackButtonView;
    private View bigPackButtonView;
    private View fullPackButtonView;
    private View closeIconView;

    public ShopNewActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // The description names both the field and the handler method, so a missing view reports
        // everything that depended on it. buy_button0 goes to the no-ads pack, buttons 1 to 3 to
        // the small, medium and big packs, and buy_button4 to the full pack.
        View noAdsButton = Utils.findRequiredView(source, R.id.buy_button0, "field 'buyButton0' and method 'noAdsPackClicked'");
        target.buyButton0 = Utils.castView(noAdsButton, R.id.buy_button0, "field 'buyButton0'", AppCompatButton.class);
        noAdsButtonView = noAdsButton;
        // The debouncing listener ignores clicks until it re-enables itself on a later main-thread
        // post, so a rapid double tap calls the purchase handler once.
        noAdsButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.noAdsPackClicked();
            }
        });
        View smallPackButton = Utils.findRequiredView(source, R.id.buy_button1, "field 'buyButton1' and method 'smallPackClicked'");
        target.buyButton1 = Utils.castView(smallPackButton, R.id.buy_button1, "field 'buyButton1'", AppCompatButton.class);
        smallPackButtonView = smallPackButton;
        smallPackButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.smallPackClicked();
            }
        });
        View mediumPackButton = Utils.findRequiredView(source, R.id.buy_button2, "field 'buyButton2' and method 'mediumPackClicked'");
        target.buyButton2 = Utils.castView(mediumPackButton, R.id.buy_button2, "field 'buyButton2'", AppCompatButton.class);
        mediumPackButtonView = mediumPackButton;
        mediumPackButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.mediumPackClicked();
            }
        });
        View bigPackButton = Utils.findRequiredView(source, R.id.buy_button3, "field 'buyButton3' and method 'bigPackClicked'");
        target.buyButton3 = Utils.castView(bigPackButton, R.id.buy_button3, "field 'buyButton3'", AppCompatButton.class);
        bigPackButtonView = bigPackButton;
        bigPackButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.bigPackClicked();
            }
        });
        View fullPackButton = Utils.findRequiredView(source, R.id.buy_button4, "field 'buyButton4' and method 'fullPackClicked'");
        target.buyButton4 = Utils.castView(fullPackButton, R.id.buy_button4, "field 'buyButton4'", AppCompatButton.class);
        fullPackButtonView = fullPackButton;
        fullPackButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fullPackClicked();
            }
        });
        // Optional lookups return null when the layout lacks the id, with no exception.
        target.priceText1before = Utils.findOptionalViewAsType(source, R.id.priceText1before, "field 'priceText1before'", MyCustomStrikeTextView.class);
        target.priceText2before = Utils.findOptionalViewAsType(source, R.id.priceText2before, "field 'priceText2before'", MyCustomStrikeTextView.class);
        target.priceText3before = Utils.findOptionalViewAsType(source, R.id.priceText3before, "field 'priceText3before'", MyCustomStrikeTextView.class);
        target.specialDealImage = Utils.findOptionalViewAsType(source, R.id.special_deal_image, "field 'specialDealImage'", ImageView.class);
        // The description names only the handler, though the same view is also assigned to the
        // closeIcon field.
        View closeIcon = Utils.findRequiredView(source, R.id.icon_close, "method 'onCloseClcked'");
        target.closeIcon = Utils.castView(closeIcon, R.id.icon_close, "field 'closeIcon'", ImageView.class);
        closeIconView = closeIcon;
        closeIcon.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClcked();
            }
        });
        // The three token-count texts and the special deal text are required, so any layout used
        // with this activity must contain them.
        target.smallPackTokenCountText = Utils.findRequiredViewAsType(source, R.id.themesCountText1, "field 'smallPackTokenCountText'", MyCustomBoldTextView.class);
        target.mediumPackTokenCountText = Utils.findRequiredViewAsType(source, R.id.themesCountText2, "field 'mediumPackTokenCountText'", MyCustomBoldTextView.class);
        target.bigPackTokenCountText = Utils.findRequiredViewAsType(source, R.id.themesCountText3, "field 'bigPackTokenCountText'", MyCustomBoldTextView.class);
        target.specialDealText = Utils.findRequiredViewAsType(source, R.id.special_deal_text, "field 'specialDealText'", MyCustomBoldTextView.class);
        // The ids themesText1 and themesText2 feed fields named bannerSave1 and bannerSave2; the
        // field names do not follow the ids.
        target.bannerSave1 = Utils.findOptionalViewAsType(source, R.id.themesText1, "field 'bannerSave1'", TextView.class);
        target.bannerSave2 = Utils.findOptionalViewAsType(source, R.id.themesText2, "field 'bannerSave2'", TextView.class);
        target.titleText = Utils.findOptionalViewAsType(source, R.id.title_text, "field 'titleText'", MyCustomBoldTextView.class);
        target.titleLayout = Utils.findOptionalViewAsType(source, R.id.title_layout, "field 'titleLayout'", RelativeLayout.class);
        // All four card views are optional and may stay null.
        target.adsCardView = Utils.findOptionalViewAsType(source, R.id.remove_ads_cardview, "field 'adsCardView'", CardView.class);
        target.smallCreditCardView = Utils.findOptionalViewAsType(source, R.id.small_credit_cardview, "field 'smallCreditCardView'", CardView.class);
        target.mediumCreditCardView = Utils.findOptionalViewAsType(source, R.id.medium_credit_cardview, "field 'mediumCreditCardView'", CardView.class);
        target.bigCreditCardView = Utils.findOptionalViewAsType(source, R.id.big_credit_cardview, "field 'bigCreditCardView'", CardView.class);
        // Both save-banner images are required lookups.
        target.saveBanner2 = Utils.findRequiredViewAsType(source, R.id.save_banner2, "field 'saveBanner2'", ImageView.class);
        target.saveBanner3 = Utils.findRequiredViewAsType(source, R.id.save_banner3, "field 'saveBanner3'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing the fields drops the activity's references into the view hierarchy after
        // unbind.
        target.buyButton0 = null;
        target.buyButton1 = null;
        target.buyButton2 = null;
        target.buyButton3 = null;
        target.buyButton4 = null;
        target.priceText1before = null;
        target.priceText2before = null;
        target.priceText3before = null;
        target.specialDealImage = null;
        target.closeIcon = null;
        target.smallPackTokenCountText = null;
        target.mediumPackTokenCountText = null;
        target.bigPackTokenCountText = null;
        target.specialDealText = null;
        target.bannerSave1 = null;
        target.bannerSave2 = null;
        target.titleText = null;
        target.titleLayout = null;
        target.adsCardView = null;
        target.smallCreditCardView = null;
        target.mediumCreditCardView = null;
        target.bigCreditCardView = null;
        target.saveBanner2 = null;
        target.saveBanner3 = null;

        // Each anonymous listener captures target, so removing it stops the views from keeping the
        // activity reachable.
        noAdsButtonView.setOnClickListener(null);
        noAdsButtonView = null;
        smallPackButtonView.setOnClickListener(null);
        smallPackButtonView = null;
        mediumPackButtonView.setOnClickListener(null);
        mediumPackButtonView = null;
        bigPackButtonView.setOnClickListener(null);
        bigPackButtonView = null;
        fullPackButtonView.setOnClickListener(null);
        fullPackButtonView = null;
        closeIconView.setOnClickListener(null);
        closeIconView = null;

        this.target = null;
    }
}
