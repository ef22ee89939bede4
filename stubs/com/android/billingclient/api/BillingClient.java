/* Stand-in for Google Play Billing (com.android.billingclient.api): the Play Store is not available here. It answers unpaid (setup OK, no purchases, no product details); only a test's own call to BillingStandIn offers a product. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** Answers on the main looper, as the service does. */
public class BillingClient {

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only isReady reads this, so every call here answers the same whether or not startConnection
     * ran first; the library reports SERVICE_DISCONNECTED instead.
     */
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        BillingStandIn.attach(context);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = BillingStandIn.details(params);
        handler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = BillingStandIn.purchases();
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingStandIn.acknowledge(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    /**
     * No purchase screen appears: BillingStandIn.buy records the purchase at once.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = BillingStandIn.buy(params);
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Neither a missing listener nor skipped enablePendingPurchases is checked here, though
         * the library's build() throws for either.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
