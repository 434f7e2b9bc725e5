/*
 * Singleton that connects the app to the Amazon Appstore purchasing service. setupIAPOnCreate
 * registers the inner listener, setupIAPOnResume requests user data, past purchases and product
 * data, and buyNow starts a purchase. Results arrive asynchronously in the listener. After a
 * successful purchase it updates the outer user id and marketplace fields, confirms fulfilment and
 * notifies the registered InAppPurchaseListener. Requests made before setupIAPOnCreate have no
 * listener here to receive their responses.
 */
package com.lorlanor.ekalipitts.inapppurchase;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Map;

public class AmazonIAPManager {
    private final static String TAG = AmazonIAPManager.class.getName();
    private String currentUserId = "";
    private String currentMarketplace = "";
    private InAppPurchaseListener inAppPurchaseListener;
    private static AmazonIAPManager amazonIAPManage;

    private AmazonIAPManager() {

    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static AmazonIAPManager getInstance() {
        if (amazonIAPManage == null) {
            amazonIAPManage = new AmazonIAPManager();
        }
        return amazonIAPManage;
    }


    public void setupIAPOnCreate(final Context context) {
        PurchasingService.registerListener(context, new AmazonIAPPurchaseListener());
        Log.d(TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
    }

    public void setupIAPOnResume() {
        PurchasingService.getUserData();
        // true asks for the full purchase history rather than only changes since the last call;
        // further pages are requested in onPurchaseUpdatesResponse.
        PurchasingService.getPurchaseUpdates(true);
        PurchasingService.getProductData(IAPSku.getAmazonListSku());
        Log.v(TAG, "Validating SKUs with Amazon");
    }

    public void buyNow(String skuId) {
        // The outcome is delivered later to onPurchaseResponse, not returned here.
        final RequestId requestId = PurchasingService.purchase(skuId);
        Log.d(TAG, "onBuyOrangeClick: requestId (" + requestId + ")");
    }

    public InAppPurchaseListener getInAppPurchaseListener() {
        return inAppPurchaseListener;
    }

    public void setInAppPurchaseListener(InAppPurchaseListener inAppPurchaseListener) {
        this.inAppPurchaseListener = inAppPurchaseListener;
    }

    /**
     * Inner class, so its callbacks write the outer currentUserId and currentMarketplace and read
     * inAppPurchaseListener directly.
     */
    private class AmazonIAPPurchaseListener implements PurchasingListener {

        /**
         * Kept false so follow-up requests for more purchase updates continue from the previous
         * page instead of restarting.
         */
        boolean reset = false;

        @Override
        public void onUserDataResponse(final UserDataResponse userDataResponse) {
            final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    currentUserId = userDataResponse.getUserData().getUserId();
                    currentMarketplace = userDataResponse.getUserData().getMarketplace();
                    break;
                case FAILED:
                case NOT_SUPPORTED:
                    break;
            }
        }


        @Override
        public void onProductDataResponse(final ProductDataResponse productDataResponse) {
            // Only logs the unavailable SKUs and the details of each returned product;
            // NOT_SUPPORTED has no case and is ignored.
            switch (productDataResponse.getRequestStatus()) {
                case SUCCESSFUL:
                    for (final String sku : productDataResponse.getUnavailableSkus()) {
                        Log.v(TAG, "Unavailable SKU:" + sku);

                    }
                    final Map<String, Product> products = productDataResponse.getProductData();
                    for (final String sku : products.keySet()) {
                        Product product = products.get(sku);
                        Log.v(TAG, String.format("Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", product.getTitle(), product.getProductType(), product.getSku(), product.getPrice(), product.getDescription()));
                    }

                    break;
                case FAILED:
                    Log.v(TAG, "ProductDataRequestStatus: FAILED");
                    break;
            }
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {

            // ALREADY_PURCHASED is handled like SUCCESSFUL, so a repeat purchase also confirms
            // fulfilment and reports completion to the listener.
            switch (purchaseResponse.getRequestStatus()) {
                case SUCCESSFUL:
                case ALREADY_PURCHASED:
                    final Receipt receipt = purchaseResponse.getReceipt();
                    currentUserId = purchaseResponse.getUserData().getUserId();
                    currentMarketplace = purchaseResponse.getUserData().getMarketplace();
                    Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
                    // Confirms delivery to the service before the app listener is told, whether or
                    // not a listener is set.
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);

                    if (inAppPurchaseListener != null) {

                        inAppPurchaseListener.onCompletePurchase(receipt.getReceiptId(), receipt.getPurchaseDate());

                    }

                    break;
                default:
                    break;
            }
        }


        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
            switch (purchaseUpdatesResponse.getRequestStatus()) {
                case SUCCESSFUL:
                    for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {

                    }
                    // Results come in pages; while hasMore is true another request is made, and
                    // each answer lands back in this method.
                    if (purchaseUpdatesResponse.hasMore()) {
                        PurchasingService.getPurchaseUpdates(reset);
                    }
                    break;
                case FAILED:
                case NOT_SUPPORTED:
                    break;
            }
        }

    }

}
