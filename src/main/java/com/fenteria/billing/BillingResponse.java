/*
 * Carries a response code, defaulting to OK, back to the billing clients. Its ResponseCodes values
 * are compared directly with the Play Billing library's codes in BillingClientHelper, and its
 * query types name the counts of queried lists.
 */
package com.fenteria.billing;

/**
 * Describes all response data sent back to requestor
 */
public class BillingResponse {
    private String message;
    private int responseCode;

    public interface ResponseCodes {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface QueryTypes {
        int QUERY_NONE = 0;
        int QUERY_ONE = 1;
        int QUERY_BOTH = 2;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Every code other than OK counts as an error, including the negative service codes and
     * USER_CANCELED.
     */
    public boolean isError() {
        return responseCode != ResponseCodes.OK;
    }

    public BillingResponse() {
        this.responseCode = ResponseCodes.OK;
    }

    public BillingResponse(int responseCode) {
        this.responseCode = responseCode;
    }
}
