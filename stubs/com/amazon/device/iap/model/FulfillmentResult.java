// Stand-in for the Amazon Appstore IAP SDK (not served by any registry).
package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon IAP's fulfilment outcome (the Amazon Appstore SDK is not served by any
 * registry): what the app reports back for a receipt.
 */
public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
