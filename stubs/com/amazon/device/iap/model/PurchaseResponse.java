// Stand-in for the Amazon Appstore IAP SDK (not served by any registry).
package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon IAP's answer to purchase (the Amazon Appstore SDK is not served by any
 * registry): a status and, for a completed purchase, the receipt and user.
 */
public final class PurchaseResponse {

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_PURCHASED,
        NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;
    private final Receipt receipt;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, UserData userData, Receipt receipt) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /** The receipt; null unless the purchase went through. */
    public Receipt getReceipt() {
        return receipt;
    }

    /** The buyer; null when the store did not answer for a user. */
    public UserData getUserData() {
        return userData;
    }

    @Override
    public String toString() {
        return "PurchaseResponse(" + requestId + ", " + requestStatus + ")";
    }
}
