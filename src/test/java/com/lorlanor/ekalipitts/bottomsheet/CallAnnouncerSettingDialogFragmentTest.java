/*
 * Exercises the dashboard's call-announcer sheet and what its controls write and start. openSheet
 * builds a dashboard, opens the sheet and checks that its bottom sheet starts expanded. It then
 * empties the application's started and stopped service queues, so later assertions see only the
 * sheet's own effects. The tests click the incoming and outgoing boxes, the voice spinner and the
 * ringtone frame. They check the MyEkalipiPref values, the StickyService start and stop intents
 * and the TTS language. Overlay permission is set through ShadowSettings before any click whose
 * result depends on it.
 */
package com.lorlanor.ekalipitts.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.service.StickyService;
import com.lorlanor.ekalipitts.ui.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/** The call-announcer sheet opened from the dashboard: announcer boxes, StickyService, voice and ringtone. */
@RunWith(RobolectricTestRunner.class)
public class CallAnnouncerSettingDialogFragmentTest {

    /**
     * Both fields come from App.getInstance, so they read and record the state of the same
     * application the dashboard runs in.
     */
    private final MyEkalipiPref pref = new MyEkalipiPref(App.getInstance());
    private final ShadowApplication app = shadowOf(App.getInstance());

    private View openSheet() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.button_call_announcer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CallAnnouncerSettingDialogFragment sheet = (CallAnnouncerSettingDialogFragment)
                dashboard.getSupportFragmentManager().findFragmentByTag("callAnnouncer");
        View bottomSheet = sheet.requireDialog().findViewById(R.id.design_bottom_sheet);
        // BottomSheetBehavior.from needs the design_bottom_sheet view inside the dialog, not the
        // fragment's own view, to find the behavior and its state.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(bottomSheet).getState());
        app.clearStartedServices();
        // The loop empties the whole stopped queue. A leftover entry would be returned by the
        // later getNextStoppedService checks in place of the sheet's own stop.
        while (app.getNextStoppedService() != null) {
            // drop the stop from App.onCreate
        }
        return sheet.requireView();
    }

    private String serviceOf(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void sheetStoresIncomingVoiceAndRingtone() {
        // The speech engine is started and its init completed before the sheet opens, so selecting
        // a voice has a TextToSpeech instance whose language the test can read.
        App.getInstance().initializeSpeechEngine();
        TestSupport.initTts();
        ShadowSettings.setCanDrawOverlays(true);
        View sheet = openSheet();

        sheet.findViewById(R.id.check_caller_announcer_incoming).performClick();
        assertTrue(pref.isAnnouncerIncoming());
        assertEquals(StickyService.class.getName(), serviceOf(app.getNextStartedService()));

        ((Spinner) sheet.findViewById(R.id.spinner_voices)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The fallback of 1 passed to getIntValue shows that the 0 comes from the selection, not
        // from a missing key.
        assertEquals(0, pref.getIntValue("voiceSelected", 1));
        assertEquals(Locale.US, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());

        sheet.findViewById(R.id.boseFrameNotConnected).performClick();
        // Clicking the not-connected frame is what turns playRingtone on.
        assertTrue(pref.getBoolValue("playRingtone"));
    }

    @Test
    public void serviceRunsWhileEitherBoxIsOnAndADeniedOverlayTurnsItOff() {
        ShadowSettings.setCanDrawOverlays(true);
        View sheet = openSheet();
        CheckBox incoming = sheet.findViewById(R.id.check_caller_announcer_incoming);
        CheckBox outgoing = sheet.findViewById(R.id.check_caller_announcer_outgoing);
        // Both boxes are ticked first and the started queue is cleared, so the following
        // assertions see only what unticking does.
        incoming.performClick();
        outgoing.performClick();
        assertTrue(pref.isAnnouncerOutgoing());
        app.clearStartedServices();

        // With outgoing still on, unticking incoming starts StickyService again and stops nothing.
        // StickyService is stopped only once both boxes are off.
        incoming.performClick();
        assertEquals(StickyService.class.getName(), serviceOf(app.getNextStartedService()));
        assertNull(app.getNextStoppedService());
        outgoing.performClick();
        assertEquals(StickyService.class.getName(), serviceOf(app.getNextStoppedService()));
        assertFalse(pref.isAnnouncerIncoming() || pref.isAnnouncerOutgoing());

        // With overlay permission denied, ticking incoming is refused: the box is left unticked
        // and the preference stays false.
        ShadowSettings.setCanDrawOverlays(false);
        incoming.performClick();
        assertFalse(incoming.isChecked());
        assertFalse(pref.isAnnouncerIncoming());
    }
}
