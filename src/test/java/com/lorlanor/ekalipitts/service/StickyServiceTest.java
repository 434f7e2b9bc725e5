/*
 * Tests StickyService's foreground notification and the Bluetooth ACL receiver it registers. acl
 * sends a broadcast from the service's context and idles the main looper, so the receiver runs
 * before the checks. The second test shows the receiver writing boseConnecting and
 * boseFrameConnectionStatus to preferences and showing toasts on connect and disconnect. It also
 * shows that after destroy a disconnect no longer changes the preferences.
 */
package com.lorlanor.ekalipitts.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.ui.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * StickyService: its foreground notification and its Bluetooth receiver's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class StickyServiceTest {

    private static void acl(StickyService service, String action) {
        // The broadcast carries only the action, with no device extra.
        service.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void foregroundNotificationOpensDashboard() {
        StickyService service = Robolectric.buildService(StickyService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The content intent's saved Intent shows what tapping the notification launches.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void receiverKeepsConnectingAndConnectionStatusUntilDestroyed() {
        ServiceController<StickyService> controller = Robolectric.buildService(StickyService.class).create();
        StickyService service = controller.get();
        MyEkalipiPref pref = new MyEkalipiPref(service);
        // The status is preset to true so that its clearing by the disconnect can be seen.
        pref.setBoolValue("boseFrameConnectionStatus", true);
        acl(service, BluetoothDevice.ACTION_ACL_CONNECTED);
        assertTrue(pref.getBoolValue("boseConnecting"));
        assertEquals("connected", ShadowToast.getTextOfLatestToast());
        // A disconnect after the connect is stored and clears the connecting flag.
        acl(service, BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertFalse(pref.getBoolValue("boseConnecting"));
        assertFalse(pref.getBoolValue("boseFrameConnectionStatus"));
        assertEquals("disconnected", ShadowToast.getTextOfLatestToast());

        controller.destroy();
        // After destroy the receiver no longer reacts, so the preset true survives a disconnect
        // broadcast.
        pref.setBoolValue("boseFrameConnectionStatus", true);
        acl(service, BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertTrue(pref.getBoolValue("boseFrameConnectionStatus"));
    }
}
