/*
 * Checks the dashboard's navigation and its background work. The first test starts a
 * ReplacementServer and a local GreenMail SMTP server on a free port and passes their addresses
 * through the ekalipi.* system properties. It then clicks each navigation button, opens and
 * dismisses each bottom sheet by fragment tag, syncs words until lastSrn is 4, and sends logs
 * until one mail arrives. The second test makes service binding throw, then checks the error
 * toast, the trial-ended state and how the Amazon IAP listener answers failed, successful and
 * already-owned purchases. tearDown clears every property and stops both servers in every test.
 */
package com.lorlanor.ekalipitts.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.*;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.*;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.HomeActivity;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.bottomsheet.*;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.standin.ReplacementServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

/** Job 4: the dashboard opens every screen and sheet, runs the trial check and both purchase managers. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Keys set in the first test and cleared in tearDown; each value is matched to its key by
     * position.
     */
    private static final String[] PROPERTIES = {"ekalipi.server", "ekalipi.smtp.host", "ekalipi.smtp.port", "ekalipi.smtp.ssl"};
    private final ReplacementServer server = new ReplacementServer();
    /**
     * Port 0 lets GreenMail pick a free port, and with authentication off the app can send without
     * credentials.
     */
    private final GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"))
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    @After
    public void tearDown() {
        for (String key : PROPERTIES) {
            System.clearProperty(key);
        }
        server.stop();
        mail.stop();
    }

    @Test
    public void opensEveryScreenAndSheet() throws Exception {
        server.start();
        mail.start();
        // SSL is off because the local SMTP server speaks plain SMTP.
        String[] values = {server.getBaseUrl(), "127.0.0.1", String.valueOf(mail.getSmtp().getPort()), "false"};
        for (int i = 0; i < PROPERTIES.length; i++) {
            System.setProperty(PROPERTIES[i], values[i]);
        }
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // buttons and screens are parallel arrays: each click must start the screen class at the
        // same index.
        int[] buttons = {R.id.button_contacts, R.id.button_voice_command, R.id.button_vocalizer_setting,
                R.id.button_audio_setting, R.id.button_call_log, R.id.button_call_blocker, R.id.button_number_player};
        Class<?>[] screens = {ContactListActivity.class, VoiceCommandActivity.class, VocalizerSettingActivity.class,
                AudioSettingsActivity.class, CallLogManagerActivity.class, CallBlockerActivity.class, HomeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
        Object[][] sheets = {
                {R.id.button_call_announcer, "callAnnouncer", CallAnnouncerSettingDialogFragment.class},
                {R.id.button_scan_device, "scanDevice", ScanRugbeeDeviceFragment.class},
                {R.id.button_buy, "buyOption", BuyOptionDialogFragment.class}};
        for (Object[] sheet : sheets) {
            dashboard.findViewById((Integer) sheet[0]).performClick();
            // A shown DialogFragment is added through a fragment transaction on the main looper,
            // so the looper is idled before the fragment is looked up by tag.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment fragment = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag((String) sheet[1]);
            assertTrue(((Class<?>) sheet[2]).isInstance(fragment) && fragment.getDialog().isShowing());
            fragment.dismiss();
        }
        dashboard.findViewById(R.id.button_sync_words).performClick();
        // Word sync counts as done once the stored lastSrn equals 4.
        TestSupport.idleUntil(() -> "4".equals(new MyEkalipiPref(App.getInstance()).getValue("lastSrn")));
        dashboard.findViewById(R.id.button_send_logs).performClick();
        TestSupport.idleUntil(() -> mail.getReceivedMessages().length == 1);
        // Google billing has started with no Play service: no purchase, so still unpaid.
        assertFalse(new MyEkalipiPref(App.getInstance()).getBoolValue("isProductPurchased"));
    }

    /**
     * Feeds the listener a purchase response with the given status and receipt id for product
     * ECA002.
     */
    private static void answer(PurchasingListener listener, PurchaseResponse.RequestStatus status, String receiptId) {
        listener.onPurchaseResponse(new PurchaseResponse(new RequestId(), status,
                new UserData("user-1", "IN"), new Receipt(receiptId, "ECA002", new Date())));
    }

    @Test
    public void runsTrialCheckAndPurchaseManagers() {
        // Service binding throws, so the dashboard's billing setup fails and the toast below
        // carries the exception message.
        shadowOf(App.getInstance()).setThrowInBindService(new SecurityException("no billing"));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("113 no billing", ShadowToast.getTextOfLatestToast());
        // Runs the queued main-thread work before the trial state is read.
        shadowOf(Looper.getMainLooper()).idle();
        MyEkalipiPref pref = new MyEkalipiPref(App.getInstance());
        assertTrue(pref.getBoolValue("isTrialEnded"));
        assertEquals(dashboard.getString(R.string.trial_over),
                ((TextView) dashboard.findViewById(R.id.text_trial_status)).getText().toString());
        assertFalse(pref.getBoolValue("isProductPurchased"));
        // AmazonIAPManager's listener, as registered with the store stand-in.
        PurchasingListener listener = ReflectionHelpers.getStaticField(PurchasingService.class, "listener");
        // A FAILED response shows no new toast, so the earlier text remains; SUCCESSFUL and
        // ALREADY_PURCHASED both report their receipt id.
        answer(listener, PurchaseResponse.RequestStatus.FAILED, "R0");
        assertEquals("113 no billing", ShadowToast.getTextOfLatestToast());
        answer(listener, PurchaseResponse.RequestStatus.SUCCESSFUL, "R1");
        assertEquals("Purchase completed: R1", ShadowToast.getTextOfLatestToast());
        answer(listener, PurchaseResponse.RequestStatus.ALREADY_PURCHASED, "R2");
        assertEquals("Purchase completed: R2", ShadowToast.getTextOfLatestToast());
    }
}
