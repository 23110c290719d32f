package com.altator.hologram.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.data.model.ProductDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.altator.hologram.R;
import com.altator.hologram.utils.MyCustomBoldTextView;
import com.altator.hologram.utils.MyCustomStrikeTextView;

import java.util.HashMap;

/**
 * The shop: no ads, three credit packs and full access. It reads the product map, sale flag and
 * purchase grade from the launching intent, returns the chosen product id to the caller and then
 * closes. In sale mode the sale products are offered with the regular prices struck through.
 */
public class ShopNewActivity extends Activity {
    @BindView(R.id.buy_button0)
    AppCompatButton buyButton0;
    @BindView(R.id.buy_button1)
    AppCompatButton buyButton1;
    @BindView(R.id.buy_button2)
    AppCompatButton buyButton2;
    @BindView(R.id.buy_button3)
    AppCompatButton buyButton3;
    @BindView(R.id.buy_button4)
    AppCompatButton buyButton4;
    @BindView(R.id.icon_close)
    ImageView closeIcon;
    @BindView(R.id.priceText1before)
    MyCustomStrikeTextView priceText1before;
    @BindView(R.id.priceText2before)
    MyCustomStrikeTextView priceText2before;
    @BindView(R.id.priceText3before)
    MyCustomStrikeTextView priceText3before;
    @BindView(R.id.special_deal_image)
    ImageView specialDealImage;
    @BindView(R.id.themesCountText1)
    MyCustomBoldTextView smallPackTokenCountText;
    @BindView(R.id.themesCountText2)
    MyCustomBoldTextView mediumPackTokenCountText;
    @BindView(R.id.themesCountText3)
    MyCustomBoldTextView bigPackTokenCountText;
    @BindView(R.id.special_deal_text)
    MyCustomBoldTextView specialDealText;
    @BindView(R.id.themesText1)
    TextView bannerSave1;
    @BindView(R.id.themesText2)
    TextView bannerSave2;
    @BindView(R.id.title_text)
    MyCustomBoldTextView titleText;
    @BindView(R.id.title_layout)
    RelativeLayout titleLayout;
    @BindView(R.id.remove_ads_cardview)
    CardView adsCardView;
    @BindView(R.id.small_credit_cardview)
    CardView smallCreditCardView;
    @BindView(R.id.medium_credit_cardview)
    CardView mediumCreditCardView;
    @BindView(R.id.big_credit_cardview)
    CardView bigCreditCardView;
    @BindView(R.id.save_banner2)
    ImageView saveBanner2;
    @BindView(R.id.save_banner3)
    ImageView saveBanner3;

    /**
     * Keyed by MainActivity's product names; every product of the mode shown must be present.
     */
    private HashMap<String, ProductDetails> productsMap;
    private boolean isSale;
    private FirebaseAnalytics analytics;
    /**
     * MainActivity's scale: 1 highlights the small pack, 2 the medium pack, 3 is full access
     * (no card to highlight); 0 highlights none.
     */
    private int purchaseGrade = 0;

    /**
     * The result carries only the product id, under "key_purchase_product_id". finish() follows at
     * once, so each opening yields at most one RESULT_OK.
     */
    private void returnPurchasedProduct(String key) {
        Intent intent = new Intent();
        intent.putExtra("key_purchase_product_id", productsMap.get(key).getProductId());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Any analytics error is swallowed. The result has already been set by then, so a logging
     * failure cannot undo the purchase choice.
     */
    private void logSaleSelection(String key) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("selected_pack", key);
            analytics.logEvent("sale_click", bundle);
        } catch (Exception e) {
        }
    }

    /** Returns the sale product in sale mode, logging the pick, and the regular one otherwise. */
    private void returnProduct(String key, String saleKey) {
        if (isSale) {
            returnPurchasedProduct(saleKey);
            logSaleSelection(saleKey);
        } else
            returnPurchasedProduct(key);
    }

    @OnClick(R.id.buy_button0)
    public void noAdsPackClicked() {
        returnProduct("no_ads", "no_ads_sale");
    }

    @OnClick(R.id.buy_button1)
    public void smallPackClicked() {
        returnPurchasedProduct("small_credit_pack");
    }

    @OnClick(R.id.buy_button2)
    public void mediumPackClicked() {
        returnProduct("medium_credit_pack", "medium_credit_pack_sale");
    }

    @OnClick(R.id.buy_button3)
    public void bigPackClicked() {
        returnPurchasedProduct("big_credit_pack");
    }

    @OnClick(R.id.buy_button4)
    public void fullPackClicked() {
        returnProduct("all_access", "all_access_sale");
    }

    @OnClick(R.id.icon_close)
    public void onCloseClcked() {
        finish();
    }

    /** Puts the product's price on its button; a product without store details keeps the label. */
    private void showPrice(TextView view, String key) {
        String price = productsMap.get(key).getProductPriceFormatted();
        if (view != null && price != null) {
            view.setText(price);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside the window does not dismiss it, so the user must pick a product or leave.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_shop_new);
        // This must follow setContentView so the bound ids resolve.
        ButterKnife.bind(this);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            productsMap = (HashMap<String, ProductDetails>) b.getSerializable("productsMap");
            isSale = b.getBoolean("isSale");
            purchaseGrade = b.getInt("purchaseGrade");
        }
        CardView preselected = purchaseGrade == 1 ? smallCreditCardView : purchaseGrade == 2 ? mediumCreditCardView : null;
        if (preselected != null) {
            preselected.setCardBackgroundColor(ContextCompat.getColor(this, R.color.preselected_pack));
        }

        smallPackTokenCountText.setText(productsMap.get("small_credit_pack").getDescription());
        mediumPackTokenCountText.setText(productsMap.get(isSale ? "medium_credit_pack_sale" : "medium_credit_pack").getDescription());
        bigPackTokenCountText.setText(productsMap.get("big_credit_pack").getDescription());
        showPrice(buyButton0, isSale ? "no_ads_sale" : "no_ads");
        showPrice(buyButton1, "small_credit_pack");
        showPrice(buyButton2, isSale ? "medium_credit_pack_sale" : "medium_credit_pack");
        showPrice(buyButton3, "big_credit_pack");
        showPrice(buyButton4, isSale ? "all_access_sale" : "all_access");

        // Sale mode shows the deal, a red title and the regular prices struck through beside the
        // sale products, and records that the sale has been shown.
        if (isSale) {
            specialDealText.setVisibility(View.VISIBLE);
            if (specialDealImage != null) {
                specialDealImage.setBackground(ContextCompat.getDrawable(this, R.drawable.premium_special));
                specialDealImage.setVisibility(View.VISIBLE);
            }
            if (titleLayout != null) titleLayout.setBackgroundColor(getResources().getColor(R.color.red));
            if (titleText != null) titleText.setText(R.string.shop_title_sale);
            showPrice(priceText1before, "medium_credit_pack");
            showPrice(priceText2before, "all_access");
            showPrice(priceText3before, "no_ads");
            saveBanner2.setVisibility(View.VISIBLE);
            saveBanner3.setVisibility(View.VISIBLE);
            if (bannerSave1 != null) {
                bannerSave1.setText(R.string.save50);
                bannerSave1.setVisibility(View.VISIBLE);
            }
            if (bannerSave2 != null) {
                bannerSave2.setText(R.string.save30);
                bannerSave2.setVisibility(View.VISIBLE);
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("wasSaleShown", true).apply();
        }
        analytics = FirebaseAnalytics.getInstance(this);
    }

    // The shop is closed as soon as it leaves the foreground.
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving without a pick ends with the default RESULT_CANCELED.
        finish();
    }
}
