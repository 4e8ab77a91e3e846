// Stand-in for the Play Billing client (com.android.billingclient.api): the store behind it cannot be had
// here, so this plain stand-in answers unpaid. Only the members this app calls.
//
// Its store: it connects at once; it lists the products of CATALOG (the app's VIP plans and coin packs)
// with plain prices; it holds no purchase, so launchBillingFlow ends with USER_CANCELED and no purchase,
// and queryPurchasesAsync finds none. The only way a purchase appears is a test's own call of
//     BillingClient.setStorePurchase(productId, originalJson, signature)
// which puts that purchase of productId in the store, as the store would hand it over: from then on
// queryPurchasesAsync lists it (under its product's type) and launchBillingFlow for productId completes
// with it (OK, then onPurchasesUpdated(OK, [purchase])). acknowledgePurchase marks it acknowledged;
// consumeAsync takes a one-time product's purchase out of the store (a subscription is not consumable).
// setStorePurchase(productId, null, null) takes it out. Nothing else in the app or this stand-in calls it.
// Answers reach the listeners on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class BillingClient {

    /** The store's products: id -> {product type, formatted price}. */
    private static final Map<String, String[]> CATALOG = new LinkedHashMap<>();

    static {
        CATALOG.put("transfun_vip_1m", new String[]{ProductType.SUBS, "$15.99"});
        CATALOG.put("transfun_vip_3m", new String[]{ProductType.SUBS, "$32.99"});
        CATALOG.put("transfun_vip_6m", new String[]{ProductType.SUBS, "$49.99"});
        CATALOG.put("transfun_coins_50", new String[]{ProductType.INAPP, "$2.99"});
        CATALOG.put("transfun_coins_100", new String[]{ProductType.INAPP, "$4.99"});
        CATALOG.put("transfun_coins_300", new String[]{ProductType.INAPP, "$12.99"});
        CATALOG.put("transfun_coins_1000", new String[]{ProductType.INAPP, "$32.99"});
    }

    /** The purchases the store holds, by product id: only setStorePurchase puts one here. */
    private static final Map<String, Purchase> STORE = new LinkedHashMap<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * For tests only: the store holds this purchase of productId (originalJson and signature as the
     * store would hand them over); null originalJson takes productId's purchase out of the store.
     */
    public static synchronized void setStorePurchase(String productId, String originalJson, String signature) {
        if (originalJson == null) {
            STORE.remove(productId);
            return;
        }
        try {
            STORE.put(productId, new Purchase(originalJson, signature));
        } catch (JSONException e) {
            throw new IllegalArgumentException("originalJson is not a JSON object", e);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            String[] entry = CATALOG.get(product.productId);
            if (entry != null && entry[0].equals(product.productType)) {
                list.add(new ProductDetails(product.productId, entry[0], entry[1]));
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(list)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<String, Purchase> owned : STORE.entrySet()) {
                String[] entry = CATALOG.get(owned.getKey());
                if (entry != null && entry[0].equals(params.productType)) {
                    list.add(owned.getValue());
                }
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    /** Completes with the store's purchase of the product if a test set one; otherwise the buyer cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = STORE.get(productId);
        }
        if (purchase == null) {
            return result(BillingResponseCode.USER_CANCELED, "No purchase: the stand-in store answers unpaid");
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                Collections.singletonList(purchase)));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = findByToken(params.purchaseToken);
        if (purchase != null) {
            purchase.setAcknowledged();
        }
        BillingResult billingResult = purchase != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No such purchase");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult billingResult;
        synchronized (BillingClient.class) {
            String productId = null;
            for (Map.Entry<String, Purchase> owned : STORE.entrySet()) {
                if (Objects.equals(owned.getValue().getPurchaseToken(), params.purchaseToken)) {
                    productId = owned.getKey();
                }
            }
            if (productId == null) {
                billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "No such purchase");
            } else if (ProductType.SUBS.equals(CATALOG.get(productId)[0])) {
                billingResult = result(BillingResponseCode.DEVELOPER_ERROR, "A subscription cannot be consumed");
            } else {
                STORE.remove(productId);
                billingResult = result(BillingResponseCode.OK, "");
            }
        }
        mainHandler.post(() -> listener.onConsumeResponse(billingResult, params.purchaseToken));
    }

    private static synchronized Purchase findByToken(String purchaseToken) {
        for (Purchase purchase : STORE.values()) {
            if (Objects.equals(purchase.getPurchaseToken(), purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
