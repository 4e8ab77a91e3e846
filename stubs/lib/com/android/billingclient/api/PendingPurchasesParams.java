// Stand-in for the Play Billing client (com.android.billingclient.api): the store behind it cannot be had
// here, so this plain stand-in answers unpaid. Only the members this app calls. See BillingClient.

package com.android.billingclient.api;

/** Accepted and kept; the stand-in's store makes no pending purchases of its own. */
public final class PendingPurchasesParams {

    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder enableOneTimeProducts() {
            return this;
        }

        public Builder enablePrepaidPlans() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}