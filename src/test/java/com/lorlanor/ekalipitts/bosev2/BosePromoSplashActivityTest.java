/*
 * Checks the app's start-up and the splash screen's routing. One test waits, by idling the main
 * looper, until the word database file in the files directory is non-empty. It then checks that
 * all three notification channels exist. The other test sets the isPer and isRegister preferences
 * in turn and, for each combination, builds a fresh splash activity and reads the class of the
 * activity it starts next.
 */
package com.lorlanor.ekalipitts.bosev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.ui.DashboardActivity;
import com.lorlanor.ekalipitts.ui.PermissionInfoActivity;
import com.lorlanor.ekalipitts.ui.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start: App.onCreate and the launcher's routing by isPer / isRegister.
 */
@RunWith(RobolectricTestRunner.class)
public class BosePromoSplashActivityTest {

    /**
     * Builds a new splash on every call, so each route reflects the preferences as they stand at
     * that moment.
     */
    private String routeFromSplash() {
        BosePromoSplashActivity splash = Robolectric.buildActivity(BosePromoSplashActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void appStartCopiesWordDbAndCreatesChannels() throws Exception {
        App app = App.getInstance();
        File db = new File(app.getFilesDir(), "ekalipi_word_db.db");
        // The copy may not be finished when the test starts, so the file length is polled through
        // idleUntil, which fails after ten seconds.
        TestSupport.idleUntil(() -> db.length() > 0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(App.CHANNEL_ID));
        assertNotNull(manager.getNotificationChannel(App.CHANNEL_ID_CALL));
        assertNotNull(manager.getNotificationChannel(App.CHANNEL_ID_BOSE));
    }

    @Test
    public void routesByPermissionThenRegistration() {
        // Preferences written through this object persist across the following routeFromSplash
        // calls within the test.
        MyEkalipiPref pref = new MyEkalipiPref(App.getInstance());
        assertEquals(PermissionInfoActivity.class.getName(), routeFromSplash());
        // isRegister alone is ignored while isPer is unset.
        pref.setBoolValue("isRegister", true);
        assertEquals(PermissionInfoActivity.class.getName(), routeFromSplash());
        pref.setBoolValue("isRegister", false);
        pref.setBoolValue("isPer", true);
        // Traced routing: neither flag gives the permission screen, isRegister alone also gives
        // it, isPer alone gives registration, and both give the dashboard.
        assertEquals(RegistrationActivity.class.getName(), routeFromSplash());
        pref.setBoolValue("isRegister", true);
        assertEquals(DashboardActivity.class.getName(), routeFromSplash());
    }
}
