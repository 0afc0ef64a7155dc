/*
 * Pairs a product id with its product type string.
 */
package com.fenteria.billing;

public class SkuRequest {
    public String sku;
    public String type;

    public SkuRequest(String sku, String type){
        this.sku = sku;
        this.type = type;
    }
}
