/*
 * Sends Bluetooth ACL broadcasts to the app under Robolectric and checks the stored
 * "isAnyDeviceConnected" flag after each one. A connect sets the flag, a disconnect request leaves
 * it set, and a completed disconnect clears it.
 */
package com.lorlanor.ekalipitts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * App's Bluetooth receiver: the last ACL connect or disconnect sets isAnyDeviceConnected.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBluetoothReceiverTest {

    /**
     * The main looper is idled after sending, so the registered receiver has run before the caller
     * reads the preference.
     */
    private static void acl(String action) {
        TestSupport.app().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aclEventsSetIsAnyDeviceConnected() {
        MyEkalipiPref pref = new MyEkalipiPref(TestSupport.app());
        acl(BluetoothDevice.ACTION_ACL_CONNECTED);
        assertTrue(pref.getBoolValue("isAnyDeviceConnected"));
        // A disconnect request alone must leave the flag true; only the completed disconnect on
        // the next step clears it.
        acl(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        assertTrue(pref.getBoolValue("isAnyDeviceConnected"));
        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertFalse(pref.getBoolValue("isAnyDeviceConnected"));
    }
}
