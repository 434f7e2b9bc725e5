/*
 * Drives call handling end to end. Phone-state and outgoing-call broadcasts go to the app's
 * receivers, which start or stop SpeechService with the text to speak. SpeechService is then run
 * directly to see what the TTS shadow spoke. setUp resets the telecom counters, installs the
 * contacts and call-log providers, waits for the word database copy, adds one contact and turns
 * incoming announcement on, so every test starts from that state. Helpers read the queued service
 * intents, the calling-status broadcasts, the spoken texts and the views held by the window
 * manager, which is where the overlay shows up.
 */
package com.lorlanor.ekalipitts.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.config.ConfigUtils;
import com.lorlanor.ekalipitts.db.DbUtils;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.service.SpeechService;
import com.lorlanor.ekalipitts.ui.SmsConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Call announcement and unknown-caller blocking, from the system's call broadcasts to the spoken text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallReceiverTest.RecordingTelecomManager.class)
public class CallReceiverTest {

    /**
     * Only RAM is saved as a contact in setUp; MEERA exists only in the tests that add it.
     */
    private static final String RAM = "9876543210";
    private static final String MEERA = "9822041735";

    /** Records the calls the app ends or answers (Robolectric's own shadow records neither). */
    @Implements(TelecomManager.class)
    public static class RecordingTelecomManager extends ShadowTelecomManager {
        /**
         * The counters are static because Robolectric creates the shadow instance itself. setUp
         * zeroes them, since otherwise they would carry over between tests.
         */
        public static int ended;
        public static int accepted;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            // Returning true reports the hang-up as successful to the app.
            return true;
        }

        @Implementation
        @Override
        protected void acceptRingingCall() {
            accepted++;
        }
    }

    private Application app;
    private MyEkalipiPref pref;

    @Before
    public void setUp() throws Exception {
        RecordingTelecomManager.ended = 0;
        RecordingTelecomManager.accepted = 0;
        app = TestSupport.app();
        pref = new MyEkalipiPref(app);
        TestSupport.installProviders();
        // The contact is added only once the word database file is non-empty; idleUntil fails
        // after ten seconds.
        TestSupport.idleUntil(() -> new File(app.getFilesDir(), "ekalipi_word_db.db").length() > 0);
        TestSupport.addContact("Ram Kumar", "rām", RAM);
        pref.setAnnouncerIncoming(true);
    }

    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling makes the receivers run before the caller inspects services or broadcasts. A null
        // number is still put as an extra, with a null value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next SpeechService intent started (or, with started false, stopped), else null. */
    private Intent nextSpeech(boolean started) {
        Intent intent;
        // The queue is read destructively. Other services' intents are dropped on the way, and the
        // matched intent is removed too, so the next call finds the following SpeechService intent
        // or null.
        while ((intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null) {
            if (intent.getComponent().getClassName().equals(SpeechService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The text a missed call hands to SpeechService, null when it is not started. */
    private String ring(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        Intent intent = nextSpeech(true);
        // Ending each ring with IDLE turns it into a missed call and leaves the receiver idle for
        // the next ring. The started intent is read before that happens.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
        return intent == null ? null : intent.getStringExtra(SpeechService.EXTRA_PHONETIC_NAME);
    }

    private List<String> statuses() {
        List<String> list = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("action_calling_status".equals(intent.getAction())) {
                list.add(intent.getStringExtra("status"));
            }
        }
        return list;
    }

    private List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    private int overlays() {
        // Every overlay the service adds is a view held by the window manager, so the count of
        // those views is the number of overlays shown.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().size();
    }

    private ServiceController<SpeechService> run(Intent intent) {
        // This mirrors a first start: create, then startCommand with flags 0 and start id 1. The
        // controller is returned so a test can send further start commands.
        return Robolectric.buildService(SpeechService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void incomingCallIsAnnouncedRepeatedlyWithOverlay() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, RAM);
        // At this point only the ringing status has been broadcast.
        assertEquals(List.of("Incoming call..."), statuses());
        Intent intent = nextSpeech(true);
        assertEquals("köl p-h-röm rām ", intent.getStringExtra(SpeechService.EXTRA_PHONETIC_NAME));
        ServiceController<SpeechService> controller = run(intent);
        SpeechService service = controller.get();
        // TTS init is completed after the service has started, so the first speak happens on
        // onInit.
        TestSupport.initTts();
        String spokenText = ConfigUtils.convertTo("köl p-h-röm rām ");
        assertEquals(List.of(spokenText), spoken());
        assertEquals(1, overlays());
        // Traced timing: the text is spoken once at init and again after 5000 ms, since 4900 ms is
        // not enough but 4900 plus 100 is. A third time follows 5 s later, after which the service
        // stops itself. Ten more seconds add nothing, so there are three repeats in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(1, spoken().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, spoken().size());
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of(spokenText, spokenText, spokenText), spoken());
        assertTrue(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, spoken().size());
        // A second start command while the overlay is still shown does not add another view.
        controller.startCommand(0, 2);
        assertEquals(1, overlays());
    }

    @Test
    public void incomingTextFallsBackAndFollowsSwitches() {
        TestSupport.addContact("Sita Kumar", null, "1112223333");
        // A contact with a null phonetic name still gets a text, built from its display name; a
        // number without any contact gets a different text built from its digits.
        assertEquals("köl p-h-röm seeŧākumār ", ring("1112223333"));
        assertEquals("köl p-h-röm pøleeɉ nāen . wn . tuu . tuu .  ", ring("+91 22"));
        String id = DbUtils.getContactByPhoneNumber(app, RAM).getContact_id();
        // dontAnnounce holds contact ids. With "7" put in front of the id, the value does not
        // match, so the call is still announced; with the id listed after a comma, the call is
        // silenced.
        pref.setValue("dontAnnounce", "7" + id);
        assertEquals("köl p-h-röm rām ", ring(RAM));
        pref.setValue("dontAnnounce", "99," + id);
        assertNull(ring(RAM));
        pref.setValue("dontAnnounce", "");
        // voiceSelected 0 switches to the English text, which is built from the display name.
        pref.setIntValue("voiceSelected", 0);
        assertEquals("call from Ram  Kumar ", ring(RAM));
        // With playRingtone on, nothing is announced until a wired headset is reported as on.
        pref.setBoolValue("playRingtone", true);
        assertNull(ring(RAM));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        assertEquals("call from Ram  Kumar ", ring(RAM));
        pref.setAnnouncerIncoming(false);
        assertNull(ring(RAM));
    }

    @Test
    public void numberlessBroadcastFirstStillAnnouncesTheBlockedCallersContact() {
        // With blocking of unknown callers on, the first RINGING broadcast carries no number. The
        // contact must still be announced exactly once and no call ended.
        TestSupport.grant(Manifest.permission.READ_CALL_LOG);
        pref.setBoolValue("isUnknownCallBlocked", true);
        TestSupport.addContact("Meera Joshi", "meerā jos-hee", MEERA);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, MEERA);
        assertEquals("köl p-h-röm meerā jos-hee ", nextSpeech(true).getStringExtra(SpeechService.EXTRA_PHONETIC_NAME));
        // The two broadcasts queue only one SpeechService start.
        assertNull(nextSpeech(true));
        assertEquals(0, RecordingTelecomManager.ended);
    }

    @Test
    public void indianVoiceSpeaksNameAndSpelledNumberInDevanagari() {
        TestSupport.addContact("Meera Joshi", "meerā jos-hee", MEERA);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, MEERA);
        // The first run completes TTS init. The second call is spoken by the same engine, so both
        // texts appear in one spoken list.
        run(nextSpeech(true));
        TestSupport.initTts();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, MEERA);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+44 7700 900123");
        run(nextSpeech(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("कॉल फ्रॉम मीरा जोशी", "कॉल फ्रॉम प्लीज़ फोर . फोर . सेव्हन . सेव्हन . ज़ीरो . ज़ीरो"
                + " . नाइन . ज़ीरो . ज़ीरो . वन . टू . थ्री ."), spoken());
        // Every spoken text must contain no Latin letter, so no part was left in Latin script.
        for (String text : spoken()) {
            assertFalse(text, text.matches(".*[A-Za-z].*"));
        }
    }

    @Test
    public void pickedEndedAndMissedCallsStopTheAnnouncement() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, RAM);
        // A second RINGING with the same number does not start SpeechService again.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, RAM);
        assertNotNull(nextSpeech(true));
        assertNull(nextSpeech(true));
        // Picking up (OFFHOOK) stops SpeechService and sets isAccept, and it adds no new status.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNotNull(nextSpeech(false));
        assertTrue(pref.getBoolValue("isAccept"));
        assertEquals(List.of("Incoming call..."), statuses());
        pref.setBoolValue("isAccept", false);
        // IDLE after a picked-up call also stops SpeechService and sets isAccept again.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNotNull(nextSpeech(false));
        assertTrue(pref.getBoolValue("isAccept"));
        pref.setBoolValue("isAccept", false);
        // A missed call through ring stops SpeechService but leaves isAccept false.
        ring(RAM);
        assertNotNull(nextSpeech(false));
        assertFalse(pref.getBoolValue("isAccept"));
        // The two connected statuses differ by a final full stop: the one after the picked-up call
        // has it, and the one after the missed ring does not.
        assertEquals(List.of("Incoming call...", "Connected, waiting for Call.", "Incoming call...",
                "Connected, waiting for Call"), statuses());
    }

    @Test
    public void outgoingCallToContactIsAnnouncedOnce() {
        // Outgoing calls are announced only with this flag on.
        pref.setAnnouncerOutgoing(true);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, RAM));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextSpeech(true);
        assertEquals("köleńgøg rām ", intent.getStringExtra(SpeechService.EXTRA_PHONETIC_NAME));
        SpeechService service = run(intent).get();
        TestSupport.initTts();
        assertEquals(List.of("कॉलिङ्ग राम"), spoken());
        // The outgoing announcement is spoken once, the service stops itself and adds no overlay,
        // and 20 s of idling brings no repeat.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, overlays());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(1, spoken().size());
        // An outgoing number with no contact starts no SpeechService.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550100"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextSpeech(true));
    }

    @Test
    public void unknownCallerIsRejectedAndSentTheConfiguredSms() throws Exception {
        pref.setBoolValue("isUnknownCallBlocked", true);
        // The SMS text is saved through the app's own settings screen, so the receiver reads it as
        // the app stores it.
        SmsConfigActivity sms = Robolectric.buildActivity(SmsConfigActivity.class).setup().get();
        ((EditText) sms.findViewById(R.id.edit_sms_message)).setText("Busy, text me");
        sms.findViewById(R.id.button_save).performClick();
        ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
        // The SMS throttle counts real time from the receiver's creation in App.onCreate.
        Thread.sleep(1100);
        // Traced throttle: the first unknown call is ended and sent the SMS. The second, within
        // the same second, is ended but gets no SMS. After another 1.1 s the third is sent the SMS
        // again.
        assertNull(ring("5550001"));
        assertEquals(1, RecordingTelecomManager.ended);
        assertEquals("5550001", smsManager.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Busy, text me", smsManager.getLastSentTextMessageParams().getText());
        smsManager.clearLastSentTextMessageParams();
        assertNull(ring("5550002"));
        assertEquals(2, RecordingTelecomManager.ended);
        assertNull(smsManager.getLastSentTextMessageParams());
        Thread.sleep(1100);
        ring("5550003");
        assertEquals("5550003", smsManager.getLastSentTextMessageParams().getDestinationAddress());
        // A known contact is still announced and not ended, so the end count stays at three.
        assertEquals("köl p-h-röm rām ", ring(RAM));
        assertEquals(3, RecordingTelecomManager.ended);
    }
}
