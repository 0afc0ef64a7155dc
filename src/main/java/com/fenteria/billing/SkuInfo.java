/*
 * Snapshot of one product's details, built by BillingClientHelper.convertProductDetails and stored
 * by sku in Inventory. Its price is the formatted string, or empty when no matching offer exists.
 */
package com.fenteria.billing;

/**
 * Details of the sku received from query to google billing
 */
public class SkuInfo {

    String sku;
    String type;
    String price;
    String title;
    String description;

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SkuDetails{" +
                "sku='" + sku + '\'' +
                ", type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
