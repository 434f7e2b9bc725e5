// Stand-in for the Amazon Appstore IAP SDK (not served by any registry).
package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon IAP's user data (the Amazon Appstore SDK is not served by any registry):
 * the store user and marketplace a response belongs to.
 */
public final class UserData {

    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }
}
