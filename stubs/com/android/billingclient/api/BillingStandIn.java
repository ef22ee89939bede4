/* Stand-in for Google Play Billing (com.android.billingclient.api): the Play Store is not available here. It answers unpaid (setup OK, no purchases, no product details); only a test's own call to BillingStandIn offers a product. */
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store account behind the stand-in, one per application: it offers nothing and holds no
 * purchase until a test's own call offers a product.
 */
public final class BillingStandIn {

    private static Context owner;
    private static final Map<String, Integer> offered = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();

    private BillingStandIn() {
    }

    /** A test's own call: the store offers productId, and buying it ends in purchaseState. */
    public static synchronized void offerProduct(Context context, String productId, int purchaseState) {
        attach(context);
        offered.put(productId, purchaseState);
    }

    static synchronized void attach(Context context) {
        Context app = context.getApplicationContext();
        // A different application context empties the store, so a test that brings its own
        // application starts with nothing offered or owned.
        if (owner != app) {
            owner = app;
            offered.clear();
            owned.clear();
        }
    }

    static synchronized List<ProductDetails> details(QueryProductDetailsParams params) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (offered.containsKey(product.productId)) {
                list.add(new ProductDetails(product.productId));
            }
        }
        return list;
    }

    static synchronized List<Purchase> buy(BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            String productId = p.productDetails.getProductId();
            // The token is built from the id and the count owned so far, so a first purchase of
            // pro gives token-pro-0.
            Purchase purchase = new Purchase(productId, offered.get(productId), "token-" + productId + "-" + owned.size());
            owned.add(purchase);
            bought.add(purchase);
        }
        return bought;
    }

    static synchronized List<Purchase> purchases() {
        return new ArrayList<>(owned);
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                purchase.acknowledged = true;
                return true;
            }
        }
        return false;
    }
}
