/*
 * Sells four consumable coin packs through the Google Play Billing client and credits coins after
 * a server check. The constructor connects the client and, once connected, loads product details
 * and consumes purchases already owned. A subscribe call looks up cached details and launches the
 * purchase screen. Play reports the outcome to onPurchasesUpdated, which acknowledges each
 * completed purchase, sends it to the server for verification and consumes it on success. Two
 * pieces of shared state are read later: the last response code from the detail query, used by
 * subscribe, and the activity that launched the latest flow, used by verification.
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
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DialogFactory;
import com.alvalio.hookup.dating.trans.Utils.FirebaseAnalyticsUtil;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance owns one billing client registered as its own purchase listener, so every purchase
 * flow started through it reports back to onPurchasesUpdated.
 */
public class PaymentCoins implements PurchasesUpdatedListener {

    /**
     * In-app coin skus
     */
    public static final String INAPP_COIN_50 = "transfun_coins_50";
    public static final String INAPP_COIN_100 = "transfun_coins_100";
    public static final String INAPP_COIN_300 = "transfun_coins_300";
    public static final String INAPP_COIN_1000 = "transfun_coins_1000";

    /**
     * Empty until the first successful detail query, then replaced wholesale by each later
     * successful one; lookups made before that find nothing.
     */
    private List<ProductDetails> skuDetailList = new ArrayList<>();
    private BillingClient billingClient;
    /**
     * Holds the last purchase in PURCHASED state found by queryPurchases; later entries in the
     * returned list overwrite earlier ones.
     */
    private Purchase activePurchase;
    private Context mContext;
    /**
     * Set when a billing flow launches and kept afterwards; verification uses it as its request
     * context and the result toast goes to it, so a second flow also takes over the messages for
     * the first.
     */
    private Activity curPurchaseActivity;
    private static final String TAG = "PaymentCoins";

    /**
     * Starts at 0, the library's OK code, so subscribe does not block before the first detail
     * query answers; afterwards it holds that query's latest response code, successful or not.
     */
    private int curRespondCode;

    /**
     * Setup is asynchronous: the constructor returns before the connection finishes, and details
     * and owned purchases load later in onBillingSetupFinished.
     */
    public PaymentCoins(Context context) {//支付初始化
        mContext = context;
        Log.i(TAG, "Starting billing client setup");
        // Pending purchases are enabled for one-time products and prepaid plans; a pending
        // purchase reaches handlePurchase in PENDING state, where nothing is done with it.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                 .enableOneTimeProducts()
                 .enablePrepaidPlans()
                 .build())
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "Billing client setup finished");
                // Details are requested before owned purchases, but the two queries run
                // independently and either may answer first.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuBoostAsync(null);
                    queryPurchases();
                } else {
                    // On failure nothing retries here; skuDetailList stays empty, so subscribe by
                    // product id finds no details and quietly returns.
                    Log.e(TAG, "Failed setup billing client: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {//连接断开不会重启
                Log.e(TAG, "Can not connect the Google billing service");
            }
        });
    }

    /**
     * Query details for skus
     */
    public void querySkuBoostAsync(OnSkuDetailsResultListener listener) {
        // Requests all four coin products in one call, each typed INAPP; the listener may be null
        // and gets the returned list only on an OK response.
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        skuList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(INAPP_COIN_50)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        skuList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(INAPP_COIN_100)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        skuList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(INAPP_COIN_300)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        skuList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(INAPP_COIN_1000)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());


        QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                            .setProductList(skuList)
                            .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            QueryProductDetailsResult productDetailsResult
                    ) {
                        // check billingResult
                        // process returned productDetailsList

                        curRespondCode = billingResult.getResponseCode();
                        // Every response overwrites curRespondCode, so a failed refresh with code
                        // -1, 2 or -3 makes subscribe refuse to start even while skuDetailList
                        // still holds the last good list.
                        if (curRespondCode == BillingClient.BillingResponseCode.OK) {
                            // Replaces the cache only on OK; the listener receives the same list
                            // object that is now cached.
                            skuDetailList = productDetailsResult.getProductDetailsList();
                            if (listener != null) {
                                listener.onResponse(
                                        productDetailsResult.getProductDetailsList()
                                );
                            }
                        }
                    }
                }
        );
    }

    /**
     * Query owned in-app purchases and consume them
     */
    public void queryPurchases() {
        // Asks only for INAPP purchases the user currently owns, which for coin packs means ones
        // not yet consumed.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(
                            BillingResult billingResult,
                            List<Purchase> purchaseList
                    ) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (!Common.empty(purchaseList)) {
                                for (Purchase purchase:purchaseList) {
                                    // Every purchase is passed to consumePurchase, which skips any
                                    // that are not PURCHASED, so pending ones stay owned; these
                                    // consumptions bypass verifySubs, so no coins are stored for
                                    // them here.
                                    if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                                        Log.i(TAG, "Found canceled purchase: " + purchase);
                                        activePurchase = purchase;
                                    }

                                    consumePurchase(purchase);
                                }
                            }
                        }
                    }
                }
        );

    }

    /**
     * Consume the products
     */
    public void consumePurchase(final Purchase purchase) {
        if (null == billingClient) {
            return;
        }
        if (purchase == null) {
            return;
        }
        // Only PURCHASED entries are consumed; a PENDING purchase is left as it is so it is not
        // consumed before payment completes.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.i(TAG, "消耗商品：商品id：" + purchase.getProducts() + "商品OrderId："+ purchase.getOrderId()+"token:"+purchase.getPurchaseToken());
            // 消费类的商品
            ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
                // Only the ERROR code stops early; any other result, non-OK ones included, falls
                // through to the log line, and the callback takes no further action either way.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                    return;
                }
                Log.i(TAG, "消费成功: ");
            };
            ConsumeParams params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // The call is asynchronous and its outcome reaches only the listener above; callers
            // are not told whether consumption succeeded.
            billingClient.consumeAsync(params, listener);
        }
    }

    /**
     * Retrieves the SkuDetail from query result list. Returns null if the query is not started or
     * the result is empty.
     */
    public ProductDetails getSkuDetails(String skuPro) {
        // Scans the whole cached list and keeps the last match, so a duplicate id resolves to the
        // later entry; returns null when the list is empty or no id matches, which covers any id
        // other than the four coin constants.
        ProductDetails skuDetails = null;

        for (ProductDetails details : skuDetailList) {
            if (details != null) {
                if (Common.isObjectEquals(details.getProductId(), skuPro)) {
                    skuDetails = details;
                }
            }
        }
        return skuDetails;
    }

    /**
     * Launch the billing flow
     */
    public void subscribe(Activity activity, String skuPro) {
        // The codes -1, 2 and -3 are the library's SERVICE_DISCONNECTED, SERVICE_UNAVAILABLE and
        // SERVICE_TIMEOUT; in those cases the detail query is retried, the user is told to wait,
        // and no purchase starts on this call even if the retry succeeds.
        if (curRespondCode == -1 || curRespondCode == 2 || curRespondCode==-3) {
            querySkuBoostAsync(null);
            DialogFactory.showAlertDialog(activity,
                    activity.getString(R.string.billing_service_unavailable));//需要时间处理
            return;
        }
        ProductDetails skuDetails = getSkuDetails(skuPro);
        // An id with no cached details, for example before the first query answers, returns
        // without any dialog.
        if (skuDetails!=null) {
            subscribe(activity, skuDetails);
        }
    }
    public void subscribe(Activity activity, ProductDetails skuDetails) {
        // When the client is not connected the user sees the not-set-up dialog and no flow starts.
        if (billingClient.isReady()) {
            // Recorded before launching so the purchase callback, which arrives later, knows which
            // activity to show its toast on.
            curPurchaseActivity = activity;
            // The one-time offer token selects the price offer to charge; this path expects the
            // details to describe a one-time product.
            String offerToken = skuDetails.getOneTimePurchaseOfferDetails().getOfferToken();
            List productDetailsParamsList = List.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(skuDetails)
                            .setOfferToken(offerToken)
                            .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // launchBillingFlow only reports whether the purchase screen could open; the purchase
            // itself finishes later in onPurchasesUpdated, so OK and any unlisted codes show
            // nothing here.
            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    FirebaseAnalyticsUtil.onEvent("CoinPayCancel", new Bundle());
                    DialogFactory.showAlertDialog(activity, R.string.canceled);
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    DialogFactory.showAlertDialog(activity, R.string.owned_purchase);
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    DialogFactory.showAlertDialog(activity, R.string.item_unavailable);
                    break;
            }
        } else {
            DialogFactory.showAlertDialog(activity, R.string.billing_not_setup);
        }
    }

    /**
     * Get all sku details
     */
    public List<ProductDetails> getSkuDetails() {
        // Returns the cached list itself, not a copy; a later successful query assigns a new list,
        // so a reference held by a caller keeps the older contents.
        return skuDetailList;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        // Only an OK result that carries purchases is handled; USER_CANCELED and errors from a
        // finished flow end here without any message.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (!Common.empty(list)) {
                for (Purchase purchase:list) {
                    handlePurchase(purchase);
                }
            }

        }
    }

    /**
     * PENDING and UNSPECIFIED states fall through with no action, so a pending purchase gets
     * neither acknowledgment nor coins from this method.
     */
    private void handlePurchase(Purchase purchase) {
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                if (!purchase.isAcknowledged()) {
                    // The acknowledgment result is discarded, and acknowledgment runs alongside
                    // verification rather than before it.
                    billingClient.acknowledgePurchase(
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build(),
                            billingResult -> {}
                    );
                }
                // The server checks the purchase and returns the coin total; a verified pack is
                // then consumed so it can be bought again. The toast, thanks or the failure
                // message, is posted onto the UI thread of the activity that started the flow.
                verifySubs(purchase, (done, msg) -> {
                    if (done) {
                        consumePurchase(purchase);
                    }
                    if (curPurchaseActivity != null) {
                        // The runnables read curPurchaseActivity when they run, so if another flow
                        // has replaced it by then, the message appears on the newer activity.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                curPurchaseActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showLong(curPurchaseActivity, done ? curPurchaseActivity.getResources().getString(R.string.psuy) : msg);
                                    }
                                });
                            }
                        }).start();
                    }
                });
                break;
            case Purchase.PurchaseState.PENDING:
                break;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                break;
        }
    }

    /**
     * Sends the purchase JSON and its signature to the server's android_purchase endpoint and
     * turns the reply into a done flag and message for the listener, which may be null.
     */
    public void verifySubs(final Purchase purchase, final OnPurchaseResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("purchase_data", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());

        // The activity that launched the flow is preferred as request context, with the
        // constructor's context as fallback.
        NetworkService.getInstance().submitRequest(
                curPurchaseActivity != null ? curPurchaseActivity : mContext,
                "android_purchase",
                params,
                new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject jsonObject) {
                if (listener != null) {
                    // The message text comes from the constructor context's resources, not from
                    // the server reply.
                    listener.onPurchaseDone(false, mContext.getResources().getString(R.string.purchase_verify_fail));
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int status = jsonObject.optInt("status");
                int coins = jsonObject.optInt("coins");
                FirebaseAnalyticsUtil.onEvent("verifySubsCoin",
                        new Bundle());
                // optInt yields 0 when coins is absent or not a number, so any reply without a
                // positive value counts as failure; coins 0 or -5 both go to onFail.
                if (coins > 0) {
                    // The stored value replaces the old one rather than adding to it: a reply with
                    // coins 350 leaves 350 in the coins preference whatever was there before.
                    PreferenceUtil.putIntPreference("coins", coins);
                    if (listener != null) {
                        listener.onPurchaseDone(true, "");
                    }
                } else {
                    // Reuses onFail, so the listener gets false with the verify-failed text, never
                    // the server's own text.
                    onFail(jsonObject);
                }
            }
        }, true, true);
    }
}
