/* Stand-in for Google Play Billing (com.android.billingclient.api): the Play Store is not available here. It answers unpaid (setup OK, no purchases, no product details); only a test's own call to BillingStandIn offers a product. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public static class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String productId;
    private final int purchaseState;
    private final String purchaseToken;
    /**
     * BillingStandIn.acknowledge sets this in place, so a Purchase already handed out turns
     * acknowledged; the library's Purchase does not change.
     */
    boolean acknowledged;

    Purchase(String productId, int purchaseState, String purchaseToken) {
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
