/*
 * Tracks one store purchase: product, buyer email, amount as a BigDecimal plus a local amount
 * string, device, store validation data and response, an error message, the store, timestamps and
 * a status. A new instance starts as PENDING, with an empty validation response and error message
 * rather than null. equals and hashCode cover every field except localAmount, so two purchases
 * that differ only in local amount are equal. Only productId has a getter and setter here, and
 * status is a public field.
 */
package com.fenteria.backend.domain;

import java.math.BigDecimal;

public class Purchase {
    private String productId;

    private String accountEmail;

    private BigDecimal amount;
    private String localAmount;

    private String deviceId;
    private String storeValidationData;
    /**
     * Starts as an empty string, so a fresh purchase compares and prints with empty text rather
     * than null.
     */
    private String storeValidationResponse = "";
    private String errorMessage = "";
    private STORE store;
    private Long created;
    private Long updated;
    /**
     * Public and initialised to PENDING, so every new purchase starts there until something
     * assigns another value directly.
     */
    public STATUS status = STATUS.PENDING;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Purchase purchase = (Purchase) o;

        if (productId != null ? !productId.equals(purchase.productId) : purchase.productId != null)
            return false;
        if (accountEmail != null ? !accountEmail.equals(purchase.accountEmail) : purchase.accountEmail != null)
            return false;
        // BigDecimal.equals also compares scale, so amounts of 1.0 and 1.00 make two purchases
        // unequal even though the values match numerically.
        if (amount != null ? !amount.equals(purchase.amount) : purchase.amount != null)
            return false;
        if (deviceId != null ? !deviceId.equals(purchase.deviceId) : purchase.deviceId != null)
            return false;
        if (storeValidationData != null ? !storeValidationData.equals(purchase.storeValidationData) : purchase.storeValidationData != null)
            return false;
        if (storeValidationResponse != null ? !storeValidationResponse.equals(purchase.storeValidationResponse) : purchase.storeValidationResponse != null)
            return false;
        if (errorMessage != null ? !errorMessage.equals(purchase.errorMessage) : purchase.errorMessage != null)
            return false;
        // Enum constants are singletons, so a reference comparison is enough and also handles null
        // on either side.
        if (store != purchase.store) return false;
        if (created != null ? !created.equals(purchase.created) : purchase.created != null)
            return false;
        if (updated != null ? !updated.equals(purchase.updated) : purchase.updated != null)
            return false;
        return status == purchase.status;

    }

    public String getProductId() {
        return productId;
    }

    @Override
    public int hashCode() {
        // Folds the same eleven fields as equals, using multiplier 31 and 0 for null; localAmount
        // is left out here too.
        int result = productId != null ? productId.hashCode() : 0;
        result = 31 * result + (accountEmail != null ? accountEmail.hashCode() : 0);
        result = 31 * result + (amount != null ? amount.hashCode() : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (storeValidationData != null ? storeValidationData.hashCode() : 0);
        result = 31 * result + (storeValidationResponse != null ? storeValidationResponse.hashCode() : 0);
        result = 31 * result + (errorMessage != null ? errorMessage.hashCode() : 0);
        result = 31 * result + (store != null ? store.hashCode() : 0);
        result = 31 * result + (created != null ? created.hashCode() : 0);
        result = 31 * result + (updated != null ? updated.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return "Purchase{" +
                "productId='" + productId + '\'' +
                ", accountEmail='" + accountEmail + '\'' +
                ", amount=" + amount +
                ", localAmount='" + localAmount + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", storeValidationData='" + storeValidationData + '\'' +
                ", storeValidationResponse='" + storeValidationResponse + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", store=" + store +
                ", created=" + created +
                ", updated=" + updated +
                ", status=" + status +
                '}';
    }

    public enum STATUS {
        PENDING, IN_PROGRESS, COMPLETED, ERROR, DELETED
    }

    public enum STORE {
        APPLE_ITUNES, GOOGLE_PLAY
    }
}
