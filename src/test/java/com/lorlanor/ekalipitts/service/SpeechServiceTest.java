/*
 * Covers SpeechService announcing a caller and taking voice commands, under a telecom shadow that
 * counts accepted and ended calls. setUp zeroes those counters, makes recognition available and
 * grants ANSWER_PHONE_CALLS. It also turns voice commands on and reports a wired headset, the
 * conditions under which listening starts. announce starts the service with a phonetic name and
 * idles. Tests then feed recognizer results and check the counters, whether the service stopped
 * itself, and the TextToSpeech spoken list. One test starts instead from a phone-state broadcast
 * and runs the service intent it produces.
 */
package com.lorlanor.ekalipitts.service;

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
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;

import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.broadcastreceiver.CallReceiverTest.RecordingTelecomManager;
import com.lorlanor.ekalipitts.config.ConfigUtils;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Voice commands in a call: SpeechService listens after "talk now" and answers or skips the call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingTelecomManager.class)
public class SpeechServiceTest {

    private Application app;
    private MyEkalipiPref pref;
    private AudioManager audioManager;

    @Before
    public void setUp() {
        // The counters are static, so they must be reset before each test.
        RecordingTelecomManager.ended = 0;
        RecordingTelecomManager.accepted = 0;
        app = TestSupport.app();
        pref = new MyEkalipiPref(app);
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        TestSupport.makeRecognitionAvailable();
        TestSupport.grant(Manifest.permission.ANSWER_PHONE_CALLS);
        pref.setBoolValue("voiceCommandEnabled", true);
        audioManager.setWiredHeadsetOn(true);
    }

    private List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    private ShadowSpeechRecognizer recognizer() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private Bundle results(String... texts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return bundle;
    }

    /** Starts the service for a call and lets it speak its first announcement. */
    private ServiceController<SpeechService> announce() {
        // TTS setup is finished only for the first instance; later announces find an instance
        // already there and skip initTts.
        boolean first = ShadowTextToSpeech.getLastTextToSpeechInstance() == null;
        // startCommand(0, 1) passes flags 0 and start id 1 with the phonetic name rām.
        ServiceController<SpeechService> controller = Robolectric.buildService(SpeechService.class,
                new Intent(app, SpeechService.class).putExtra(SpeechService.EXTRA_PHONETIC_NAME, "rām")).create().startCommand(0, 1);
        if (first) {
            TestSupport.initTts();
        }
        // Idling lets the announcement and the steps it posts run before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void answerByVoiceAcceptsTheRingingCall() throws Exception {
        TestSupport.installProviders();
        // Waits until the word DB file has some content before the call path uses it.
        TestSupport.idleUntil(() -> new File(app.getFilesDir(), "ekalipi_word_db.db").length() > 0);
        TestSupport.addContact("Ram Kumar", "rām", "9876543210");
        pref.setAnnouncerIncoming(true);
        // A ringing broadcast with the contact's number leads to SpeechService being started; that
        // started intent is taken from the app and run below.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "9876543210"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<SpeechService> controller = Robolectric.buildService(SpeechService.class, intent).create().startCommand(0, 1);
        TestSupport.initTts();
        // The expected announcement goes through convertTo, so it matches whichever conversion the
        // current voice applies.
        String name = ConfigUtils.convertTo("fonönøs nönøsköl p-h-röm rām ");
        String talkNow = "टॉक नाऊ";
        // The name is spoken first, then the talk-now prompt, after which a recognizer must have
        // been started.
        assertEquals(List.of(name, talkNow), spoken());
        assertNotNull(recognizer().getLastRecognizerIntent());
        // A built-in answer phrase accepts the call once, and the service stops itself.
        recognizer().triggerOnResults(results("answer the call"));
        assertEquals(1, RecordingTelecomManager.accepted);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // Right after destroy nothing more has been spoken; 500 ms later the prompt is spoken
        // again, and 10 more seconds add nothing.
        assertEquals(2, spoken().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of(name, talkNow, talkNow), spoken());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, spoken().size());
    }

    @Test
    public void skipByVoiceEndsTheCallAndConfirms() {
        // isReject is set beforehand so the test can check that skipping clears it.
        pref.setBoolValue("isReject", true);
        ServiceController<SpeechService> controller = announce();
        recognizer().triggerOnResults(results("skip it"));
        assertEquals(1, RecordingTelecomManager.ended);
        assertEquals(0, RecordingTelecomManager.accepted);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second after destroy, the last spoken text is the skip confirmation.
        assertEquals("कॉल स्किप्ड", spoken().get(spoken().size() - 1));
        assertFalse(pref.getBoolValue("isReject"));
    }

    @Test
    public void commandsMatchBuiltInWordsThenStoredListsAcceptFirst() {
        // Stored lists add pick up as an accept phrase and go away as a reject phrase, alongside
        // the built-in words.
        pref.setValue("acceptCmd_Arr", "[\"pick up\"]");
        pref.setValue("rejectCmd_Arr", "[\"go away\"]");
        announce();
        // Matching ignores case, so Pick Up matches the stored pick up.
        recognizer().triggerOnResults(results("Pick Up"));
        assertEquals(1, RecordingTelecomManager.accepted);
        announce();
        // Partial results count too, and any alternative can match: go away is second in the list.
        recognizer().triggerOnPartialResults(results("hello", "go away"));
        assertEquals(1, RecordingTelecomManager.ended);
        announce();
        // A phrase holding both answer and skip is accepted, not ended, so accept words are
        // checked first.
        recognizer().triggerOnResults(results("answer or skip"));
        assertEquals(2, RecordingTelecomManager.accepted);
        assertEquals(1, RecordingTelecomManager.ended);
        ServiceController<SpeechService> controller = announce();
        // hello there matches nothing, and up and go are only parts of stored phrases, so they do
        // not match; the service keeps running and the counters stay unchanged.
        recognizer().triggerOnResults(results("hello there"));
        recognizer().triggerOnPartialResults(results("up", "go"));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(2, RecordingTelecomManager.accepted);
        assertEquals(1, RecordingTelecomManager.ended);
    }

    @Test
    public void repeatsAsSetAndListensOnlyWithHeadsetAndSwitch() {
        // Two announcements two seconds apart, with no headset, so no recognizer is started.
        pref.setIntValue("repeatAnnouncement", 2);
        pref.setIntValue("delayAnnouncement", 2);
        audioManager.setWiredHeadsetOn(false);
        SpeechService service = announce().get();
        assertNull(recognizer().getLastRecognizerIntent());
        // At 1999 ms only the first announcement has been spoken; one more millisecond brings the
        // repeat, after which the service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(1, spoken().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        audioManager.setWiredHeadsetOn(true);
        // Headset on but voice commands off: still no recognizer, and this announcement's spoken
        // text comes from a different phrase than the first service's.
        pref.setBoolValue("voiceCommandEnabled", false);
        announce();
        assertNull(recognizer().getLastRecognizerIntent());
        String ram = ConfigUtils.convertTo("rām");
        assertEquals(List.of(ram, ram, ConfigUtils.convertTo("fonönøs nönøsrām")), spoken());
    }
}
