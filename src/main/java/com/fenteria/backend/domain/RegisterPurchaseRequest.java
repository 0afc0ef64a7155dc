/*
 * Mutable holder for a purchase registration: product, transaction, validation data, store,
 * device, a BigDecimal amount and a string localAmount. It is built with no arguments and filled
 * one field at a time. equals and hashCode use six of the seven fields and skip localAmount, so
 * two requests that differ only in localAmount are equal and share a hash. toString does print
 * localAmount.
 */
package com.fenteria.backend.domain;

import java.math.BigDecimal;

public class RegisterPurchaseRequest {
    private String productId;
    private String transactionId;
    private String validationData;
    private Purchase.STORE store;
    private String deviceId;
    /**
     * BigDecimal equality also compares scale, so amounts of 1.0 and 1.00 make two otherwise
     * identical requests unequal.
     */
    private BigDecimal amount;
    /**
     * Held as text and left out of equals and hashCode.
     */
    private String localAmount;

    /**
     * Checks the fields in declaration order and returns false at the first difference; store is
     * compared by reference with != rather than with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RegisterPurchaseRequest that = (RegisterPurchaseRequest) o;

        if (productId != null ? !productId.equals(that.productId) : that.productId != null)
            return false;
        if (transactionId != null ? !transactionId.equals(that.transactionId) : that.transactionId != null)
            return false;
        if (validationData != null ? !validationData.equals(that.validationData) : that.validationData != null)
            return false;
        if (store != that.store) return false;
        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null)
            return false;
        return amount != null ? amount.equals(that.amount) : that.amount == null;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLocalAmount() {
        return localAmount;
    }

    public String getProductId() {
        return productId;
    }

    public Purchase.STORE getStore() {
        return store;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getValidationData() {
        return validationData;
    }

    /**
     * Mirrors equals: the same six fields in the same order, each null contributing 0, combined as
     * 31 * result + next. Leaving localAmount out here as well keeps equal objects with equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int result = productId != null ? productId.hashCode() : 0;
        result = 31 * result + (transactionId != null ? transactionId.hashCode() : 0);
        result = 31 * result + (validationData != null ? validationData.hashCode() : 0);
        result = 31 * result + (store != null ? store.hashCode() : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (amount != null ? amount.hashCode() : 0);
        return result;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLocalAmount(String localAmount) {
        this.localAmount = localAmount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStore(Purchase.STORE store) {
        this.store = store;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setValidationData(String validationData) {
        this.validationData = validationData;
    }

    /**
     * Prints all seven fields, localAmount included.
     */
    @Override
    public String toString() {
        return "RegisterPurchaseRequest{" +
                "productId='" + productId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", validationData='" + validationData + '\'' +
                ", store=" + store +
                ", deviceId='" + deviceId + '\'' +
                ", amount=" + amount +
                ", localAmount='" + localAmount + '\'' +
                '}';
    }
}
