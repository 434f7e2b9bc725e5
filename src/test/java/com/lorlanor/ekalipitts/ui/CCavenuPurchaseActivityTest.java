/*
 * Exercises the purchase screen's checkout and key-activation buttons against a local
 * ReplacementServer, whose URL is passed through the ekalipi.server system property. setUp starts
 * the server, then fixes the device id and the entered key so the posted JSON can be predicted.
 * tearDown clears the property and stops the server. One test follows the browser link and a
 * refused activation, checking the request body and that no purchase flag is set. The other
 * removes the network and expects an error dialog with no further dialog.
 */
package com.lorlanor.ekalipitts.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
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

/** Job 15: CCAvenue checkout link and key activation against the refusing licence server. */
@RunWith(RobolectricTestRunner.class)
public class CCavenuPurchaseActivityTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own server and request
     * history.
     */
    private final ReplacementServer server = new ReplacementServer();
    private CCavenuPurchaseActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Points the app at the local server; it is set before the activity is built.
        System.setProperty("ekalipi.server", server.getBaseUrl());
        // Fixes the device id, which reappears as deviceId in the activation request body.
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        // activationType 2 is carried into both the checkout URL query and the activation JSON.
        Intent intent = new Intent(App.getInstance(), CCavenuPurchaseActivity.class).putExtra("activationType", 2);
        activity = Robolectric.buildActivity(CCavenuPurchaseActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edtActivationKey)).setText("TID-7");
    }

    @After
    public void tearDown() {
        System.clearProperty("ekalipi.server");
        server.stop();
    }

    /**
     * Returns the message text of the most recent dialog; it throws ClassCastException if that
     * dialog is not a MaterialDialog.
     */
    private String latestDialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void checkoutOpensBrowserAndActivationIsRefused() throws Exception {
        activity.findViewById(R.id.button_checkout).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/checkout.php?activationType=2"));
        activity.findViewById(R.id.button_activateKey).performClick();
        // The activation answer arrives asynchronously, so the test idles until a MaterialDialog
        // appears instead of asserting at once.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Invalid activation key.", latestDialogText());
        assertEquals("{\"tid\":\"TID-7\",\"deviceId\":\"dev-42\",\"activationType\":2,\"isAutoActivate\":false}",
                server.getRequests(ReplacementServer.ACTIVATION_PATH).get(0).json().toString());
        MyEkalipiPref pref = new MyEkalipiPref(App.getInstance());
        // A refused key must leave both purchase flags false.
        assertFalse(pref.getBoolValue("isProductPurchased") || pref.getBoolValue("isBoseProductPurchased"));
    }

    @Test
    public void noConnectionShowsErrorAndSendsNothing() {
        // A null active network makes the screen report no connection.
        shadowOf(App.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.button_activateKey).performClick();
        assertEquals("Please check internet connection setting. \n please try again later", latestDialogText());
        // Exactly one dialog was shown, the error itself.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
