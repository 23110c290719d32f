/*
 * Presents a one-screen shop of three token packs and returns the chosen pack's product id to the
 * activity that started it. The starting intent supplies a map from pack keys to product details,
 * a sale flag and an optional preselected grade. onCreate fills the price and description views
 * from that map; with the sale flag set it switches to the discounted product keys and shows the
 * regular prices struck through beside them. The annotated fields and click methods work only
 * after onCreate has called ButterKnife.bind. All six click handlers end the screen through
 * returnPurchasedProduct, and sale choices made with the medium and full buy buttons are also
 * reported to Firebase Analytics.
 */
package com.altator.hologram.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ShopActivity extends Activity {
    @BindView(R.id.themesText1)
    TextView bannerSave1;
    @BindView(R.id.themesText2)
    TextView bannerSave2;
    @BindView(R.id.special_deal_image)
    ImageView specialDealImage;
    @BindView(R.id.title_text)
    MyCustomBoldTextView titleText;
    @BindView(R.id.title_layout)
    LinearLayout titleLayout;
    /**
     * Price ids run opposite to pack size: priceText3 is the small pack, priceText2 the medium
     * pack and priceText1 the full pack.
     */
    @BindView(R.id.priceText3)
    MyCustomBoldTextView smallPackPriceText;
    @BindView(R.id.priceText2)
    MyCustomBoldTextView mediumPackPriceText;
    @BindView(R.id.priceText1)
    MyCustomBoldTextView fullPackPriceText;
    @BindView(R.id.priceText0)
    MyCustomStrikeTextView fullPackPriceTextBefore;
    @BindView(R.id.priceText1before)
    MyCustomStrikeTextView mediumPackPriceTextBefore;
    @BindView(R.id.themesCountText1)
    MyCustomBoldTextView smallPackTokenCountText;
    @BindView(R.id.themesCountText2)
    MyCustomBoldTextView mediumPackTokenCountText;
    /**
     * preselect_pack3 is the small pack and preselect_pack1 the full-access pack. These containers
     * are tinted for purchaseGrade, and the small one is hidden during a sale.
     */
    @BindView(R.id.preselect_pack3)
    RelativeLayout cardViewTokenSmall;
    @BindView(R.id.preselect_pack2)
    RelativeLayout cardViewTokenMedium;
    @BindView(R.id.preselect_pack1)
    RelativeLayout cardViewTokenFullAccess;

    /**
     * Keyed by the pack names used below: small_token_pack, medium_token_pack, all_access,
     * medium_token_sale and all_access_sale. Assigned only once, from the intent.
     */
    private HashMap<String, ProductDetails> productsMap;
    /**
     * Stays false when the intent has no extras, which selects the regular prices.
     */
    private boolean isSale;
    private FirebaseAnalytics analytics;
    /**
     * Defaults to 0, but the small pack is tinted only when the intent actually carries a
     * purchaseGrade extra.
     */
    private int purchaseGrade = 0;

    /**
     * Looks up the pack's product id and hands it back as the RESULT_OK data under
     * "key_purchase_product_id". The key must be in productsMap, or get returns null and
     * getProductId throws.
     */
    private void returnPurchasedProduct(String key) {
        Intent intent = new Intent();
        intent.putExtra("key_purchase_product_id", productsMap.get(key).getProductId());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Any exception from building or sending the event is dropped, so an analytics failure never
     * escapes the click handler.
     */
    private void logSaleSelection(String key) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("selected_pack", key);
            analytics.logEvent("sale_click", bundle);
        } catch (Exception e) {
        }
    }

    /**
     * Card taps always return the regular product, whatever isSale says. Only the buy buttons
     * choose the sale variant.
     */
    @OnClick(R.id.card_view3)
    public void fullPackCardClicked() {
        returnPurchasedProduct("all_access");
    }

    @OnClick(R.id.buy_button3)
    public void fullPackClicked() {
        // finish() only schedules the close, so the logging call after returnPurchasedProduct
        // still runs.
        if (isSale) {
            returnPurchasedProduct("all_access_sale");
            logSaleSelection("all_access_sale");
        } else
            returnPurchasedProduct("all_access");
    }

    @OnClick(R.id.card_view2)
    public void mediumPackCardClicked() {
        returnPurchasedProduct("medium_token_pack");
    }

    @OnClick(R.id.buy_button2)
    public void mediumPackClicked() {
        if (isSale) {
            returnPurchasedProduct("medium_token_sale");
            logSaleSelection("medium_token_sale");
        } else
            returnPurchasedProduct("medium_token_pack");
    }

    @OnClick(R.id.card_view1)
    public void smallPackCardClicked() {
        returnPurchasedProduct("small_token_pack");
    }

    /**
     * Has no sale branch, because there is no small-pack sale key in the map.
     */
    @OnClick(R.id.buy_button1)
    public void smallPackClicked() {
        returnPurchasedProduct("small_token_pack");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside a dialog-styled window do not dismiss the shop; it closes only through a
        // result or onPause.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_shop);
        // Runs after setContentView because the view lookups search the inflated layout.
        ButterKnife.bind(this);

        // The caller must supply productsMap, because both branches below read it without a null
        // check.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            productsMap = (HashMap<String, ProductDetails>) b.getSerializable("productsMap");
            isSale = b.getBoolean("isSale");
            if (b.containsKey("purchaseGrade")) {
                purchaseGrade = b.getInt("purchaseGrade");
                // Example: purchaseGrade 1 tints only the medium container, and a value such as 5
                // tints none.
                if (purchaseGrade == 0) cardViewTokenSmall.setBackgroundColor(getResources().getColor(R.color.preselected_pack));
                if (purchaseGrade == 1) cardViewTokenMedium.setBackgroundColor(getResources().getColor(R.color.preselected_pack));
                if (purchaseGrade == 2) cardViewTokenFullAccess.setBackgroundColor(getResources().getColor(R.color.preselected_pack));
            }
        }

        // Sale mode needs all four keys medium_token_sale, all_access_sale, all_access and
        // medium_token_pack. The full pack then shows the all_access_sale price with the
        // all_access price struck through above it.
        if (isSale) {
            specialDealImage.setBackground(ContextCompat.getDrawable(this, R.drawable.premium_special));
            cardViewTokenSmall.setVisibility(View.GONE);
            specialDealImage.setVisibility(View.VISIBLE);
            titleLayout.setBackgroundColor(getResources().getColor(R.color.red));
            titleText.setText(R.string.shop_title_sale);
            mediumPackTokenCountText.setText(productsMap.get("medium_token_sale").getDescription());
            mediumPackPriceText.setText(productsMap.get("medium_token_sale").getProductPriceFormatted());
            fullPackPriceText.setText(productsMap.get("all_access_sale").getProductPriceFormatted());
            fullPackPriceTextBefore.setVisibility(View.VISIBLE);
            fullPackPriceTextBefore.setText(productsMap.get("all_access").getProductPriceFormatted());
            mediumPackPriceTextBefore.setVisibility(View.VISIBLE);
            mediumPackPriceTextBefore.setText(productsMap.get("medium_token_pack").getProductPriceFormatted());
            bannerSave1.setText(R.string.save50);
            bannerSave2.setText(R.string.save30);
        } else {
            smallPackTokenCountText.setText(productsMap.get("small_token_pack").getDescription());
            mediumPackTokenCountText.setText(productsMap.get("medium_token_pack").getDescription());
            smallPackPriceText.setText(productsMap.get("small_token_pack").getProductPriceFormatted());
            mediumPackPriceText.setText(productsMap.get("medium_token_pack").getProductPriceFormatted());
            fullPackPriceText.setText(productsMap.get("all_access").getProductPriceFormatted());
        }
        // Created last, which is safe because click handlers cannot run until onCreate has
        // returned.
        analytics = FirebaseAnalytics.getInstance(this);
    }

    // The shop is closed as soon as it leaves the foreground.
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
