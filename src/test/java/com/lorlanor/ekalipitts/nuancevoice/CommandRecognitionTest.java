/*
 * Drives CommandRecognition against Robolectric's speech recognizer shadow. The test subclasses it
 * to capture error callbacks and sets a command listener for partial and final results, all
 * appended in order to one list. It first shows that the plain start creates no recognizer. It
 * then grants RECORD_AUDIO, starts the Google path and fires partial results, full results and two
 * errors on the latest recognizer.
 */
package com.lorlanor.ekalipitts.nuancevoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.lorlanor.ekalipitts.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

/**
 * CommandRecognition over the speech-recognition module: results and errors reach its listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandRecognitionTest {

    @Test
    public void resultsAndErrorsReachTheListeners() {
        // Recognition must be reported as available before a recognizer can be created.
        TestSupport.makeRecognitionAvailable();
        List<String> heard = new ArrayList<>();
        CommandRecognition recognition = new CommandRecognition(TestSupport.app()) {
            @Override
            public void OnSpeechRecognitionError(int error, String errorMessage) {
                heard.add(error + ":" + errorMessage);
            }
        };
        recognition.setOnCommandRecognitionListener(new CommandRecognition.OnCommandRecognitionListener() {
            @Override
            public void onCommandRecognition(String command) {
                heard.add("final:" + command);
            }

            @Override
            public void onCommandPartialRecognition(String command) {
                heard.add("partial:" + command);
            }
        });
        recognition.startSpeechRecognition();
        // No recognizer exists after startSpeechRecognition, before RECORD_AUDIO is granted.
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        TestSupport.grant(Manifest.permission.RECORD_AUDIO);
        recognition.startSpeechRecognitionGoogle();
        // Idling lets work posted to the main looper run before the latest recognizer is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("Speak command", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        Bundle partial = new Bundle();
        partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("pick")));
        recognizer.triggerOnPartialResults(partial);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("pick up", "pickup")));
        // Of the two results, only the first, pick up, is passed on as the final command.
        recognizer.triggerOnResults(results);
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK_TIMEOUT);
        // Each error arrives as its platform code with a message: ERROR_NO_MATCH is 7 and
        // ERROR_NETWORK_TIMEOUT is 1.
        assertEquals(List.of("partial:pick", "final:pick up", "7:No recognition result matched",
                "1:Network error"), heard);
    }
}
