/*
 * Wraps Google Play Billing for three VIP subscription products: it connects on construction,
 * loads their details and existing purchases, launches the purchase flow, and verifies completed
 * purchases with the app's server. Play reports new purchases to onPurchasesUpdated, which
 * acknowledges each purchased one and passes it to verifySubs. A successful server answer marks
 * the profile and preferences as VIP and is broadcast through EventBus. Shared fields link the
 * calls: the product query fills the product list and response code that subscribe checks, the
 * purchase query sets activePurchase for checkPurchaseStatus, and subscribe remembers the activity
 * that verification uses as request context.
 */
package com.alvalio.hookup.dating.trans.Pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.alvalio.hookup.dating.trans.CallBack.CallBack;
import com.alvalio.hookup.dating.trans.Event.PurchaseDoneEvent;
import com.alvalio.hookup.dating.trans.Event.VipStatusChangeEvent;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DialogFactory;
import com.alvalio.hookup.dating.trans.Utils.FirebaseAnalyticsUtil;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.SharedPreferenceUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PaymentClient implements PurchasesUpdatedListener {

    private static final String TAG = "BillingClient";

    /**
     * Product ids of the three subscriptions; querySkuDetailsAsync requests exactly these, and
     * subscribe(Activity, String) looks them up in the loaded list.
     */
    public static final String SKU_ONE_MONTH = "transfun_vip_1m";
    public static final String SKU_THREE_MONTH = "transfun_vip_3m";
    public static final String SKU_SIX_MONTH = "transfun_vip_6m";

    private BillingClient billingClient;

    private Context mContext;
    /**
     * Product details from the latest successful query, replaced as a whole each time; empty until
     * that query returns, so lookups made before then find nothing.
     */
    private List<ProductDetails> skuDetailList = new ArrayList<>();
    /**
     * Last purchase in PURCHASED state seen by queryPurchases; stays null if there is none, which
     * makes checkPurchaseStatus do nothing.
     */
    private Purchase activePurchase;

    /**
     * Response code of the most recent product query; it starts at 0, which equals
     * BillingResponseCode.OK, so subscribe does not block before any query has answered.
     */
    private int curRespondCode;

    /**
     * Activity of the latest launched purchase flow; verifySubs prefers it over the stored context
     * when sending its request.
     */
    private Activity curPurchaseActivity;

    public PaymentClient(Context applicationContext) {
        this.mContext = applicationContext;
        Log.i(TAG, "Starting billing client setup");
        // Play reports purchases back to this object's onPurchasesUpdated, and pending purchases
        // are allowed for one-time products and prepaid plans.
        billingClient = BillingClient.newBuilder(applicationContext)
                .setListener(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build())
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "Billing client setup finished");
                // Product details and existing purchases are loaded only after a successful setup;
                // on failure both stay at their initial values.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetailsAsync(null);
                    queryPurchases();
                } else
                    Log.e(TAG, "Failed setup billing client: " + billingResult.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Disconnection is only logged; nothing here starts the connection again.
                Log.e(TAG, "Can not connect the Google billing service");
            }
        });
    }

    /**
     * 获取商品的详情
     */
    public void querySkuDetailsAsync(final OnSkuDetailsResultListener listener) {
        // All three ids are queried as subscriptions in a single request.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_ONE_MONTH)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_THREE_MONTH)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_SIX_MONTH)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(
                params, (billingResult, queryProductDetailsResponse) -> {
                    // Stored before the OK check so that subscribe can also see failure codes such
                    // as a lost service connection.
                    curRespondCode = billingResult.getResponseCode();
                    if (curRespondCode == BillingClient.BillingResponseCode.OK) {
                        skuDetailList = queryProductDetailsResponse.getProductDetailsList();
                        // The listener is called only on OK; on any other code it receives no call
                        // at all.
                        if (listener != null) {
                            listener.onResponse(queryProductDetailsResponse.getProductDetailsList());
                        }
                    }
                });
    }

    /**
     * 获取订阅实例
     */
    public void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, purchases) -> {
                    // An OK result with an empty or null list leaves activePurchase unchanged.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && !Common.empty(purchases)) {
                        for (Purchase purchase : purchases) {
                            // If several purchases are PURCHASED, the last one in the returned
                            // order ends up as activePurchase.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                Log.i(TAG, "Found canceled purchase: " + purchase);
                                activePurchase = purchase;
                            }
                            // Called for every purchase, but consumePurchase itself skips any that
                            // is not PURCHASED.
                            consumePurchase(purchase);
                        }
                    }
                });
    }

    /**
     * 消耗商品
     */
    public void consumePurchase(final Purchase purchase) {
        // Only purchased items go on; a null client, a null purchase or a pending state makes the
        // call do nothing.
        if (billingClient != null && purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.i(TAG, "消耗商品：商品id：" + purchase.getProducts() + "商品OrderId：" + purchase.getOrderId() + "token:" + purchase.getPurchaseToken());
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            ConsumeResponseListener listener = (billingResult, outToken) -> {
                // Only the ERROR code ends the callback early; any other code reaches the success
                // log.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR){
                    return;
                }
                Log.i(TAG, "消费成功: ");

            };
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    public ProductDetails getSkuDetails(final String skuId) {
        ProductDetails details = null;
        // Scans the whole list without stopping, so with duplicate ids the last match is returned;
        // the result is null when the id is absent or the list is still empty.
        for (ProductDetails detail : skuDetailList) {
            if (detail != null) {
                if (Common.isObjectEquals(detail.getProductId(), skuId)) {
                    details = detail;
                }
            }
        }
        return details;
    }

    public void subscribe(Activity activity, String product) {
        // -3: service timeout
        if (curRespondCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                || curRespondCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                || curRespondCode == -3) {
            // Re-runs the product query so that a later attempt can find fresh details, then stops
            // this attempt after telling the user.
            querySkuDetailsAsync(null);
            DialogFactory.showAlertDialog(activity, activity.getString(R.string.billing_service_unavailable));
            return;
        }

        ProductDetails skuDetails = getSkuDetails(product);
        // An id that is not in the loaded list ends the call with no dialog and no purchase flow.
        if (skuDetails != null) {
            subscribe(activity, skuDetails);
        }
    }

    public void subscribe(Activity activity, ProductDetails skuDetails) {
        // A client that is not connected shows a dialog and launches nothing.
        if (!billingClient.isReady()) {
            DialogFactory.showAlertDialog(activity, R.string.billing_not_setup);
            return;
        }

        // Remembered for verifySubs, which uses it as the request context once Play reports the
        // purchase.
        this.curPurchaseActivity = activity;
        // Takes the token of the first listed offer, so the product must have at least one
        // subscription offer for the flow to start.
        String offerToken = skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                List.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(skuDetails)
                                .setOfferToken(offerToken)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        // Only these three codes get a dialog here; an OK launch has no outcome yet, since the
        // purchase result arrives later through onPurchasesUpdated.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                FirebaseAnalyticsUtil.onEvent("PayCancelEvent", new Bundle());
                DialogFactory.showAlertDialog(activity,  R.string.canceled);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                DialogFactory.showAlertDialog(activity,  R.string.owned_purchase);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                DialogFactory.showAlertDialog(activity,  R.string.item_unavailable);
                break;
        }
    }

    /**
     * Returns the field itself, so callers see the list that the next successful query installs
     * only if they call again.
     */
    public List<ProductDetails> getSkuDetails() {
        return skuDetailList;
    }

    public Purchase getActivePurchase() {
        return activePurchase;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any non-OK result is ignored here, with no dialog or event.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (!Common.empty(purchases)) {
                for (Purchase purchase : purchases)
                    handlePurchase(purchase);
            }
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Pending and other states are skipped, so nothing is acknowledged or verified until a
        // purchase reaches PURCHASED.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The acknowledge result is only logged; verification below starts without waiting
                // for it.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult ->
                        Log.i(TAG, "Acknowledge subs result: " + billingResult.getResponseCode()));
            }

            // 验证订阅
            verifySubs(purchase, (success, msg) -> {
                // Both events carry the same success flag; the failure message travels only with
                // PurchaseDoneEvent.
                EventBus.getDefault().post(new VipStatusChangeEvent(success));
                EventBus.getDefault().post(new PurchaseDoneEvent(success, msg));
            });
        }
    }

    public void verifySubs(final Purchase purchase, final OnPurchaseResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        // The raw purchase JSON and its signature are sent as the two request parameters.
        params.put("purchase_data", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        // The context falls back to the one given at construction when no purchase flow has been
        // launched through this object.
        NetworkService.getInstance().submitRequest(curPurchaseActivity == null ? mContext : curPurchaseActivity, "android_purchase", params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                result.optInt("status");
                int vipStatus = result.optInt("vip_status");
                FirebaseAnalyticsUtil.onEvent("verifySubs", new Bundle());
                // Only vip_status equal to 1 counts as success; a missing field reads as 0 through
                // optInt and, like any other value, goes to onFail.
                if (vipStatus == 1) {
                    // The VIP flag is written to the in-memory profile and to both preference
                    // stores, so a later checkPurchaseStatus reads 1 and skips verification.
                    UserInfoHolder.getInstance().getProfile().setVipStatus(1);
                    SharedPreferenceUtils.updatePreference("profile", "vip_status", 1);
                    PreferenceUtil.putIntPreference("vip_status", 1);
                    if (listener != null)
                        listener.onPurchaseDone(true, "");
                } else {
                    onFail(result);
                }
            }

            @Override
            public void onFail(JSONObject result) {
                // Failure always reports the same localized message, whatever the server returned.
                if (listener != null)
                    listener.onPurchaseDone(false, mContext.getResources().getString(R.string.purchase_verify_fail));
            }
        }, true, true);
    }

    public void checkPurchaseStatus(CallBack callBack) {
        if (activePurchase != null)
            Log.i("checkPurchaseStatus", activePurchase.toString());
        // Verification runs only when an active purchase exists and the saved vip_status is not 1;
        // otherwise the call does nothing and the callback is not invoked.
        if (activePurchase != null) {
            int status = PreferenceUtil.getIntPreference("vip_status");
            if (status != 1) {
                Log.i(TAG, "There is active purchase to verify");
                Log.i(TAG, activePurchase.toString());
                verifySubs(activePurchase, (success, msg) -> {
                    // Repeats the profile and preference updates that verifySubs already made, and
                    // calls back only on success; on failure the callback is never called.
                    if (success) {
                        UserInfoHolder.getInstance().getProfile().setVipStatus(1);
                        PreferenceUtil.putIntPreference("vip_status", 1);
                        if (callBack != null) {
                            callBack.process();
                        }
                    }
                });
            }
        }
    }
}
