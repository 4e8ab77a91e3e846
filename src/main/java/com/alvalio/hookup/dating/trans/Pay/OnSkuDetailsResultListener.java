/*
 * Callback that receives the subscription product details loaded from Google Play Billing.
 */
package com.alvalio.hookup.dating.trans.Pay;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface OnSkuDetailsResultListener {
    /**
     * 返回商品列表
     *
     * @param skuDetails skudetails
     */
    void onResponse(List<ProductDetails> skuDetails);
}
