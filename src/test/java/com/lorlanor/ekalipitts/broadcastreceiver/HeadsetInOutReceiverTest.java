/*
 * Checks two manifest-level behaviours under Robolectric. The first is that the app's headset-plug
 * receiver turns ACTION_HEADSET_PLUG broadcasts into log4j messages for plug-in and unplug. The
 * second is that exactly one service answers the notification-listener interface:
 * NotificationReceiverService, guarded by BIND_NOTIFICATION_LISTENER_SERVICE.
 */
package com.lorlanor.ekalipitts.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.notification.NotificationListenerService;

import com.lorlanor.ekalipitts.TestSupport;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringWriter;
import java.util.List;

/**
 * The headset receiver App registers, and the notification listener SpeechService names.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetInOutReceiverTest {

    @Test
    public void headsetPlugIsLogged() {
        StringWriter log = new StringWriter();
        // A WriterAppender on the root logger copies each logged line into the StringWriter, so
        // the receiver's messages can be searched as plain text afterwards.
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getRootLogger().addAppender(appender);
        // Sends state 1 and then state 0, so both the plugged-in and the unplugged branch run;
        // idling the main looper after each send delivers that broadcast before the next one.
        for (int state = 1; state >= 0; state--) {
            TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(log.toString().contains("HeadsetInOutReceiver :: Headset plugged in"));
        assertTrue(log.toString().contains("HeadsetInOutReceiver :: Headset unplugged"));
        // Detaches the appender so later logging no longer writes into this test's buffer.
        Logger.getRootLogger().removeAppender(appender);
    }

    @Test
    public void notificationListenerIsDeclared() {
        // Robolectric answers this query from the merged manifest, so it checks the service
        // declaration rather than a running service.
        List<ResolveInfo> found = TestSupport.app().getPackageManager().queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE), 0);
        assertEquals(1, found.size());
        assertEquals(new ComponentName(TestSupport.app(), NotificationReceiverService.class),
                new ComponentName(found.get(0).serviceInfo.packageName, found.get(0).serviceInfo.name));
        // The service must require the bind permission, or the system would not bind it as a
        // notification listener.
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, found.get(0).serviceInfo.permission);
    }
}
