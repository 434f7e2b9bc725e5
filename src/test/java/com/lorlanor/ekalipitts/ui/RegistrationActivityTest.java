/*
 * Tests RegistrationActivity against a local ReplacementServer reached through the ekalipi.server
 * property, with the device id fixed in settings. A valid submit posts name, email, mobile, an
 * empty address and the device id, stores the values and a user JSON, sets isRegister and opens
 * the dashboard. Validation stops at the first bad field, in the order name, email, mobile, and
 * sends nothing. A failed request keeps the entered values but no user, and the screen stays open.
 * The battery-optimization prompt appears on creation only while the app is not exempt.
 */
package com.lorlanor.ekalipitts.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import android.provider.Settings;
import android.widget.EditText;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.standin.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: registration checks its fields, posts to the registration server and opens the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private final ReplacementServer server = new ReplacementServer();
    /**
     * Built from the application, so it reads the same store the activity writes.
     */
    private final MyEkalipiPref pref = new MyEkalipiPref(App.getInstance());
    private RegistrationActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("ekalipi.server", server.getBaseUrl());
        // Becomes the deviceId field of the posted JSON.
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("ekalipi.server");
        server.stop();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Fills all three fields and presses save; empty strings exercise the required-field checks.
     */
    private void submit(String name, String email, String mobile) {
        field(R.id.name).setText(name);
        field(R.id.email).setText(email);
        field(R.id.mobile_number).setText(mobile);
        activity.findViewById(R.id.button_save).performClick();
    }

    private String nextScreen() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void assertStoredValues() {
        assertEquals("Asha", pref.getValue("YourContactName"));
        assertEquals("9876543210", pref.getValue("YourMobileNumber"));
        assertEquals("asha@mail.example", pref.getValue("YourEmail"));
    }

    @Test
    public void registersAndOpensDashboard() throws Exception {
        submit("Asha", "asha@mail.example", "9876543210");
        // The request completes asynchronously, so the test idles until isRegister is stored.
        TestSupport.idleUntil(() -> pref.getBoolValue("isRegister"));
        assertEquals("{\"name\":\"Asha\",\"email\":\"asha@mail.example\",\"mobile\":\"9876543210\",\"address\":\"\",\"deviceId\":\"dev-42\"}",
                server.getRequests(ReplacementServer.REGISTER_PATH).get(0).json().toString());
        assertStoredValues();
        // The stored user JSON puts mobile before email, unlike the request body.
        assertEquals("{\"name\":\"Asha\",\"mobile\":\"9876543210\",\"email\":\"asha@mail.example\"}", pref.getValue("user"));
        assertEquals(DashboardActivity.class.getName(), nextScreen());
    }

    @Test
    public void checksNameThenEmailThenMobile() {
        // Only the first failing field gets an error: with the name empty, the bad email is not
        // flagged yet.
        submit("", "bad", "");
        assertEquals("Please enter name", field(R.id.name).getError().toString());
        assertNull(field(R.id.email).getError());
        submit("Asha", "bad", "");
        assertEquals("Please enter valid email", field(R.id.email).getError().toString());
        assertNull(field(R.id.mobile_number).getError());
        submit("Asha", "asha@mail.example", "");
        assertEquals("Please enter mobile", field(R.id.mobile_number).getError().toString());
        // No dialog was shown and no name was stored, so none of the invalid submits went further.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", pref.getValue("YourContactName"));
    }

    @Test
    public void failedRequestKeepsUserHere() throws Exception {
        // Stopping the server makes the post fail.
        server.stop();
        submit("Asha", "asha@mail.example", "9876543210");
        // Waits until the latest dialog is no longer showing, which ends the failed request.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The entered values remain stored even though the request failed.
        assertStoredValues();
        assertNull(pref.getUser());
        assertFalse(pref.getBoolValue("isRegister"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void skipOpensDashboardAndBatteryPromptOnlyWhileOptimized() {
        // Right after setup, the first started activity is the battery-optimization exemption
        // request.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.button_cancel).performClick();
        assertEquals(DashboardActivity.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
        // Once the app is marked exempt, a newly built screen starts nothing.
        shadowOf(App.getInstance().getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(App.getInstance().getPackageName(), true);
        RegistrationActivity exempt = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertNull(shadowOf(exempt).getNextStartedActivity());
    }
}
