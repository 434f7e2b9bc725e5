// Stand-in for the Amazon Appstore IAP SDK (not served by any registry).
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Stand-in for an Amazon IAP purchase receipt (the Amazon Appstore SDK is not served by any
 * registry). The stand-in PurchasingService never issues one.
 */
public final class Receipt {

    private final String receiptId;
    private final String sku;
    private final Date purchaseDate;

    public Receipt(String receiptId, String sku, Date purchaseDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.purchaseDate = purchaseDate == null ? null : new Date(purchaseDate.getTime());
    }

    public String getReceiptId() {
        return receiptId;
    }

    public Date getPurchaseDate() {
        return purchaseDate == null ? null : new Date(purchaseDate.getTime());
    }

    /** The receipt as JSON: receiptId, sku and purchaseDate (milliseconds since the epoch). */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("receiptId", receiptId);
            json.put("sku", sku);
            if (purchaseDate != null) {
                json.put("purchaseDate", purchaseDate.getTime());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
