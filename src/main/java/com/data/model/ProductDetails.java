/*
 * A plain serializable holder for one shop product, with a getter and a setter for each field.
 * Nothing is checked; unset fields stay null, or 0.0 for the price amount.
 */
package com.data.model;

import java.io.Serializable;

/**
 * A shop product as the store describes it. For credit packs the description is the number of
 * tokens in the pack.
 */
public class ProductDetails implements Serializable {

    private String productId;
    private String title;
    private String description;
    /**
     * The price as a ready display string, set separately from the numeric priceAmount and
     * currencyCode; nothing here keeps them in step.
     */
    private String productPriceFormatted;
    private String currencyCode;
    /**
     * Held as a double, so an amount such as 0.99 is a binary approximation; round it before
     * comparing or summing.
     */
    private double priceAmount;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductPriceFormatted() {
        return productPriceFormatted;
    }

    public void setProductPriceFormatted(String productPriceFormatted) {
        this.productPriceFormatted = productPriceFormatted;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public double getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(double priceAmount) {
        this.priceAmount = priceAmount;
    }
}
