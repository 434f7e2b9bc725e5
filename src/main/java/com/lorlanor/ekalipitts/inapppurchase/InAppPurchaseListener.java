package com.lorlanor.ekalipitts.inapppurchase;

import java.util.Date;

/**
 * Told by the purchase managers when a purchase completes or fails.
 */
public interface InAppPurchaseListener {

    void onCompletePurchase(String orderId, Date purchaseTime);

    void onErrorPurchase(String message);
}
