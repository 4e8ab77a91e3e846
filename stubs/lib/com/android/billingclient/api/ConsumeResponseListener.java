// Stand-in for the Play Billing client (com.android.billingclient.api): the store behind it cannot be had
// here, so this plain stand-in answers unpaid. Only the members this app calls. See BillingClient.

package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}