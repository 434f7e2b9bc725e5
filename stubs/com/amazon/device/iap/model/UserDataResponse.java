// Stand-in for the Amazon Appstore IAP SDK (not served by any registry).
package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon IAP's answer to getUserData (the Amazon Appstore SDK is not served by
 * any registry): a status and, when SUCCESSFUL, the user.
 */
public final class UserDataResponse {

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;

    public UserDataResponse(RequestId requestId, RequestStatus requestStatus, UserData userData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /** The user; null unless the status is SUCCESSFUL. */
    public UserData getUserData() {
        return userData;
    }

    @Override
    public String toString() {
        return "UserDataResponse(" + requestId + ", " + requestStatus + ")";
    }
}
