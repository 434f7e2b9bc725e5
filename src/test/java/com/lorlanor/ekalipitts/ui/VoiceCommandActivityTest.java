/*
 * Exercises the screen that records custom spoken answer and skip commands through the platform
 * speech recognizer. The test fires the recognizer's callbacks by hand through Robolectric's
 * shadow. Recording starts only once RECORD_AUDIO is granted. Partial results are stored as a JSON
 * array, and the final result becomes the command shown in the label. A final result with no text
 * keeps the earlier command. A second instance of the activity then reads the commands and the
 * switch back from preferences.
 */
package com.lorlanor.ekalipitts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Recording the custom answer and skip commands and the voice-command switch.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandActivityTest {

    /**
     * Packs texts under RESULTS_RECOGNITION the way the recognizer reports them; with no arguments
     * the list is empty, which is the no-speech case.
     */
    private Bundle results(String... texts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return bundle;
    }

    /**
     * Looks up the latest recognizer at each call, so it follows whichever one the most recent
     * click set up.
     */
    private ShadowSpeechRecognizer recognizer() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private String text(VoiceCommandActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsAnswerAndSkipCommandsAndTheSwitch() {
        TestSupport.makeRecognitionAvailable();
        MyEkalipiPref pref = new MyEkalipiPref(TestSupport.app());
        VoiceCommandActivity activity = Robolectric.buildActivity(VoiceCommandActivity.class).setup().get();
        assertEquals("Command : answer", text(activity, R.id.tv_answer_command));
        activity.findViewById(R.id.button_answer).performClick();
        // Without RECORD_AUDIO the click sends no recognizer intent.
        assertNull(recognizer().getLastRecognizerIntent());

        TestSupport.grant(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.button_answer).performClick();
        // Idling lets any work the click queued on the main looper run before results are fired at
        // the recognizer.
        shadowOf(Looper.getMainLooper()).idle();
        // Blank texts are dropped: three partial results give a two-element array.
        recognizer().triggerOnPartialResults(results("pick", "", "pick up"));
        assertEquals("[\"pick\",\"pick up\"]", pref.getValue("acceptCmd_Arr"));
        recognizer().triggerOnResults(results("pick up"));
        // After recording, the label reads "Command: " with no space before the colon, unlike the
        // launch text "Command : ".
        assertEquals("Command: pick up", text(activity, R.id.tv_answer_command));
        assertEquals("pick up", pref.getValue("acceptCmd"));
        activity.findViewById(R.id.button_answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty result list leaves the stored answer command unchanged.
        recognizer().triggerOnResults(results());
        assertEquals("pick up", pref.getValue("acceptCmd"));
        activity.findViewById(R.id.button_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        recognizer().triggerOnResults(results("go away"));
        assertEquals("Command: go away", text(activity, R.id.tv_skip_command));
        assertEquals("go away", pref.getValue("rejectCmd"));
        // The switch starts off, and one click turns it on and stores true.
        assertFalse(pref.getBoolValue("voiceCommandEnabled"));
        activity.findViewById(R.id.check_voice_command).performClick();
        assertTrue(pref.getBoolValue("voiceCommandEnabled"));

        activity = Robolectric.buildActivity(VoiceCommandActivity.class).setup().get();
        // On relaunch, the label joins the built-in word and the saved command with a slash.
        assertEquals("Command : answer/pick up", text(activity, R.id.tv_answer_command));
        assertEquals("Command : skip/go away", text(activity, R.id.tv_skip_command));
        assertTrue(((CheckBox) activity.findViewById(R.id.check_voice_command)).isChecked());
    }
}
