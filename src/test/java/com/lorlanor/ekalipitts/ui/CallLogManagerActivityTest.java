/*
 * Drives the call log screen from the dashboard. Three calls are written into the call log
 * provider and READ_CALL_LOG is granted through the permission callback. The list must then show
 * the calls newest first, with type labels, formatted durations and dates. The same test toggles
 * the unknown-call blocking checkbox against MyEkalipiPref and opens the SMS settings and
 * call-blocker screens. The second test sends the blocked-caller SMS through Utility, saves a new
 * text in SmsConfigActivity, and checks that later sends use it while a blank number sends
 * nothing.
 */
package com.lorlanor.ekalipitts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.Utility;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSmsManager;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Call log, unknown-caller blocking switch, blocked-call SMS text and the call-blocker screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogManagerActivityTest {

    /**
     * Clicks a button and asserts that the next started activity is the expected screen class. It
     * then builds that screen fresh, without the intent, so the caller has a live instance to keep
     * testing.
     */
    private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Inserts one call row through the content resolver; in this file it is only called after
     * TestSupport.installProviders.
     */
    private static void addCall(String number, String name, int type, long date, int duration) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, duration);
        TestSupport.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardOpensCallLogNewestFirstAndBlockSwitch() {
        TestSupport.installProviders();
        // Dates are inserted out of order (1, 3, then 2 million ms), so the expected newest-first
        // rows prove the sort. The null and empty names cover rows that show the number instead.
        addCall("5551001", "Asha", CallLog.Calls.INCOMING_TYPE, 1_000_000L, 75);
        addCall("5551003", null, CallLog.Calls.MISSED_TYPE, 3_000_000L, 0);
        addCall("5551002", "", CallLog.Calls.OUTGOING_TYPE, 2_000_000L, 3700);
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Activity callLog = open(dashboard, R.id.button_call_log, CallLogManagerActivity.class);

        ListView list = callLog.findViewById(R.id.LogsList);
        // Before permission is granted the list has no adapter, so nothing has been loaded.
        assertNull(list.getAdapter());
        PermissionsRequest request = shadowOf(callLog).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_CALL_LOG));
        TestSupport.grant(request.requestedPermissions);
        // Delivers the grant result by hand, with two granted entries; only after this callback
        // does the list get its adapter.
        callLog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(3, list.getAdapter().getCount());
        // Expected rows run newest first: 5551003, then 5551002, then Asha, where the unnamed
        // calls show their number. Durations: 0 s gives 00:00, 3700 s gives 1:01:40 (one hour, one
        // minute, 40 s), and 75 s gives 01:15.
        String[][] rows = {{"5551003", "Missed", "00:00"}, {"5551002", "Outgoing", "1:01:40"}, {"Asha", "Incoming", "01:15"}};
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], text(row, R.id.log_number));
            assertEquals(rows[i][1], text(row, R.id.log_type));
            assertEquals(rows[i][2], text(row, R.id.log_duration));
            // (3 - i) * 1,000,000 maps row 0 to 3,000,000 ms and row 2 to 1,000,000 ms, formatted
            // with the default locale's short date and time.
            assertEquals(format.format(new Date((3 - i) * 1_000_000L)), text(row, R.id.log_date));
        }

        MyEkalipiPref pref = new MyEkalipiPref(callLog);
        CheckBox block = callLog.findViewById(R.id.checkBlockUnknownCalls);
        // Each click flips the stored isUnknownCallBlocked flag, so a second click returns it to
        // false.
        block.performClick();
        assertTrue(pref.getBoolValue("isUnknownCallBlocked"));
        block.performClick();
        assertFalse(pref.getBoolValue("isUnknownCallBlocked"));

        open(callLog, R.id.smsConfigSetting, SmsConfigActivity.class);
        // The call blocker is opened from the dashboard, not from the call log.
        Activity blocker = open(dashboard, R.id.button_call_blocker, CallBlockerActivity.class);
        assertEquals(blocker.getString(R.string.call_blocker), text(blocker.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void smsSettingsStoreTheTextThatBlockedCallersGet() {
        // The shadow of the default SmsManager records the last sent text, so each send can be
        // read back.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        Utility.sendSMSIfCallBlocked("5552000");
        // With no text saved yet, the default message is sent.
        assertEquals(Utility.DEFAULT_BLOCKED_CALL_SMS, sms.getLastSentTextMessageParams().getText());

        SmsConfigActivity config = Robolectric.buildActivity(SmsConfigActivity.class).setup().get();
        EditText message = config.findViewById(R.id.edit_sms_message);
        assertEquals(Utility.DEFAULT_BLOCKED_CALL_SMS, message.getText().toString());
        message.setText("Busy, text me");
        config.findViewById(R.id.button_save).performClick();
        // A newly built config screen shows the saved text, proving it was stored rather than held
        // only in the first screen.
        assertEquals("Busy, text me", text(Robolectric.buildActivity(SmsConfigActivity.class).setup().get()
                .getWindow().getDecorView(), R.id.edit_sms_message));

        Utility.sendSMSIfCallBlocked("5552001");
        assertEquals("5552001", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Busy, text me", sms.getLastSentTextMessageParams().getText());
        // Cleared so that a null afterwards shows the blank number sent nothing.
        sms.clearLastSentTextMessageParams();
        Utility.sendSMSIfCallBlocked(" ");
        assertNull(sms.getLastSentTextMessageParams());
    }
}
