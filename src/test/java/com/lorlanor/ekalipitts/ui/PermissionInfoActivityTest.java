/*
 * Clicks the grant button on PermissionInfoActivity after granting permissions through
 * TestSupport. With all eight granted, isPer is stored and the screen finishes. The next screen is
 * RegistrationActivity, or DashboardActivity once isRegister is true. With SEND_SMS left out, a
 * toast names it, nothing is stored or started, and the screen stays open.
 */
package com.lorlanor.ekalipitts.ui;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 2: the permission screen asks through BaseActivity.requestPermission and routes on. */
@RunWith(RobolectricTestRunner.class)
public class PermissionInfoActivityTest {

    /**
     * The eight permissions the screen checks; SEND_SMS is last, so copyOf(ASKED, 7) leaves
     * exactly that one ungranted.
     */
    private static final String[] ASKED = {READ_CONTACTS, WRITE_CONTACTS, READ_PHONE_STATE, CALL_PHONE,
            WRITE_EXTERNAL_STORAGE, ANSWER_PHONE_CALLS, READ_CALL_LOG, SEND_SMS};

    /**
     * Builds a fresh screen each time, so its routing reads the current preferences.
     */
    private PermissionInfoActivity clickGrant() {
        PermissionInfoActivity activity = Robolectric.buildActivity(PermissionInfoActivity.class).setup().get();
        activity.findViewById(R.id.button_grant_permission).performClick();
        return activity;
    }

    @Test
    public void grantedStoresIsPerAndRoutesOn() {
        TestSupport.grant(ASKED);
        MyEkalipiPref pref = new MyEkalipiPref(App.getInstance());
        PermissionInfoActivity activity = clickGrant();
        assertTrue(pref.getBoolValue("isPer"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A registered user skips registration and goes straight to the dashboard.
        pref.setBoolValue("isRegister", true);
        next = shadowOf(clickGrant()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedShowsToastAndStoresNothing() {
        TestSupport.grant(Arrays.copyOf(ASKED, 7));
        PermissionInfoActivity activity = clickGrant();
        // The toast lists the denied permissions in brackets after a newline.
        assertEquals("Permission Denied\n[" + SEND_SMS + "]", ShadowToast.getTextOfLatestToast());
        assertFalse(new MyEkalipiPref(App.getInstance()).getBoolValue("isPer"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
