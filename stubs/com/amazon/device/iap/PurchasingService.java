// Stand-in for the Amazon Appstore IAP SDK (not served by any registry).
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for Amazon IAP's PurchasingService (the Amazon Appstore SDK is not served by any
 * registry). It behaves as a device without the Amazon Appstore: every request is answered
 * NOT_SUPPORTED, with no user, no products (every asked SKU unavailable), no receipts and no
 * further pages. No answer can make the app paid. Each request returns its RequestId at once;
 * the answer reaches the registered listener later, on the main looper.
 */
public final class PurchasingService {

    /** False: this is no store, sandbox or live. */
    public static final boolean IS_SANDBOX_MODE = false;

    private static final String TAG = "PurchasingService";
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    /** Sets the listener every later answer goes to. */
    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        deliver(() -> currentListener().onUserDataResponse(new UserDataResponse(requestId,
                UserDataResponse.RequestStatus.NOT_SUPPORTED, null)));
        return requestId;
    }

    /** @param reset true to page from the first purchase; no page ever holds a receipt here */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        deliver(() -> currentListener().onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED,
                Collections.<Receipt>emptyList(), false)));
        return requestId;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        final Set<String> unavailable = skus == null ? Collections.<String>emptySet() : skus;
        deliver(() -> currentListener().onProductDataResponse(new ProductDataResponse(requestId,
                ProductDataResponse.RequestStatus.NOT_SUPPORTED,
                Collections.<String, Product>emptyMap(), unavailable)));
        return requestId;
    }

    /** The purchase is refused: NOT_SUPPORTED, no receipt, no user. */
    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        deliver(() -> currentListener().onPurchaseResponse(new PurchaseResponse(requestId,
                PurchaseResponse.RequestStatus.NOT_SUPPORTED, null, null)));
        return requestId;
    }

    /**
     * The store never issued a receipt, so there is nothing to mark fulfilled; the report is
     * only logged.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        Log.w(TAG, "notifyFulfillment for unknown receipt " + receiptId + ": " + result);
    }

    private static synchronized PurchasingListener currentListener() {
        return listener;
    }

    /** Runs the answer on the main looper if a listener is registered then. */
    private static void deliver(final Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (currentListener() == null) {
                Log.w(TAG, "No PurchasingListener registered; answer dropped");
                return;
            }
            answer.run();
        });
    }
}
