// Stand-in for the Play Billing client (com.android.billingclient.api): the store behind it cannot be had
// here, so this plain stand-in answers unpaid. Only the members this app calls. See BillingClient.

package com.android.billingclient.api;

/** A response code (BillingClient.BillingResponseCode) with its debug message. */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}