// Stand-in for the Amazon Appstore IAP SDK (not served by any registry).
package com.amazon.device.iap.model;

import java.util.UUID;

/**
 * Stand-in for Amazon IAP's request id (the Amazon Appstore SDK is not served by any
 * registry): a unique id for one request to the PurchasingService.
 */
public final class RequestId {

    private final String id;

    public RequestId() {
        this.id = UUID.randomUUID().toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RequestId && ((RequestId) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
