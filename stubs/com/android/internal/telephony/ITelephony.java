// Compile-time stand-in for the hidden platform interface ITelephony (not in the public SDK).
package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * Compile-time stand-in for the hidden platform interface ITelephony (not in the public SDK):
 * declares only endCall(), which the app reaches through TelephonyManager's private
 * getITelephony() by reflection. The object the platform hands back implements the platform's
 * own ITelephony; Android 9+ (and Robolectric's android-all 15) no longer has endCall() there.
 */
public interface ITelephony {

    /** Ends the current call; true when a call was ended. */
    boolean endCall() throws RemoteException;
}
