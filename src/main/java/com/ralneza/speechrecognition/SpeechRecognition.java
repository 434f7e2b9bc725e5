/*
 * Wraps the platform SpeechRecognizer. Before startSpeechRecognition is called, both listeners
 * must be set, or it throws. It then checks RECORD_AUDIO and recogniser availability, creates the
 * SpeechRecognizer once, and starts listening with free-form partial results, using the offline
 * and prompt choices made so far. The inner RecognitionListener converts platform callbacks into
 * OnSpeechRecognitionListener calls. For each result it passes on only the first match, and for
 * each error it passes on a string looked up through errorMessage.
 */
package com.ralneza.speechrecognition;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Speech recognition over the platform SpeechRecognizer: checks the RECORD_AUDIO permission,
 * listens with partial results, and hands results and errors (with this module's messages) to
 * its OnSpeechRecognitionListener.
 */
public class SpeechRecognition {

    private final Context context;
    private SpeechRecognizer speechRecognizer;
    private OnSpeechRecognitionListener onSpeechRecognitionListener;
    private OnSpeechRecognitionPermissionListener onSpeechRecognitionPermissionListener;
    private boolean useOnlyOfflineRecognition;
    private String googleImePrompt;

    /**
     * Every forwarding callback below calls onSpeechRecognitionListener without a null check. This
     * is only safe because startSpeechRecognition throws before listening if that listener is
     * null.
     */
    private final RecognitionListener recognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            onSpeechRecognitionListener.OnSpeechRecognitionStarted();
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            onSpeechRecognitionListener.OnSpeechRecognitionStopped();
        }

        @Override
        public void onError(int error) {
            // Each platform error code is passed on together with the localised text that
            // errorMessage picks for it.
            onSpeechRecognitionListener.OnSpeechRecognitionError(error, context.getString(errorMessage(error)));
        }

        @Override
        public void onResults(Bundle results) {
            // Final and partial results both reduce to the top match, or an empty string when
            // there is none.
            onSpeechRecognitionListener.OnSpeechRecognitionFinalResult(firstResult(results));
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            onSpeechRecognitionListener.OnSpeechRecognitionCurrentResult(firstResult(partialResults));
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };

    public SpeechRecognition(Context context) {
        this.context = context;
    }

    public void setSpeechRecognitionListener(OnSpeechRecognitionListener onSpeechRecognitionListener) {
        this.onSpeechRecognitionListener = onSpeechRecognitionListener;
    }

    public void setSpeechRecognitionPermissionListener(OnSpeechRecognitionPermissionListener onSpeechRecognitionPermissionListener) {
        this.onSpeechRecognitionPermissionListener = onSpeechRecognitionPermissionListener;
    }

    /**
     * Applies to the next start: prefer the recognizer's offline model.
     */
    public void useOnlyOfflineRecognition(boolean onlyOffline) {
        // The flag is read only when startSpeechRecognition builds its intent, so changing it
        // during a session does not affect that session.
        this.useOnlyOfflineRecognition = onlyOffline;
    }

    /**
     * Applies to the next start: show the prompt to the user while listening, or none.
     */
    public void useGoogleImeRecognition(boolean useGoogleIme, String prompt) {
        // A null prompt means startSpeechRecognition adds no EXTRA_PROMPT to the intent.
        this.googleImePrompt = useGoogleIme ? prompt : null;
    }

    /**
     * Starts listening once RECORD_AUDIO is granted; without it the permission listener is told
     * and nothing listens.
     */
    public void startSpeechRecognition() {
        // Both listeners are checked before anything else, so a missing listener fails immediately
        // rather than on the first callback.
        if (onSpeechRecognitionListener == null) {
            throw new IllegalStateException(context.getString(R.string.speech_listener_null_exception_text));
        }
        if (onSpeechRecognitionPermissionListener == null) {
            throw new IllegalStateException(context.getString(R.string.permission_listener_null_exception_text));
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            onSpeechRecognitionPermissionListener.onPermissionDenied();
            return;
        }
        // Granted is reported before the availability check, so a device without recognition gets
        // onPermissionGranted and then an ERROR_CLIENT error.
        onSpeechRecognitionPermissionListener.onPermissionGranted();
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            onSpeechRecognitionListener.OnSpeechRecognitionError(SpeechRecognizer.ERROR_CLIENT,
                    context.getString(R.string.speech_not_enabled_exception_text));
            return;
        }
        // The recogniser is created on the first start and reused on later starts, with the same
        // recognitionListener attached.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
            speechRecognizer.setRecognitionListener(recognitionListener);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, useOnlyOfflineRecognition);
        if (googleImePrompt != null) {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, googleImePrompt);
        }
        try {
            speechRecognizer.startListening(intent);
        } catch (SecurityException e) {
            onSpeechRecognitionListener.OnSpeechRecognitionError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS,
                    context.getString(R.string.security_exception_text));
        }
    }

    public void stopSpeechRecognition() {
        // Stopping before the first successful start does nothing, because no recogniser exists
        // yet.
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
    }

    private static String firstResult(Bundle results) {
        // A null bundle, a missing list or an empty list all give "", so listeners never receive
        // null.
        ArrayList<String> matches = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return matches == null || matches.isEmpty() ? "" : matches.get(0);
    }

    /**
     * Maps a SpeechRecognizer error code to a string resource id. Network and network-timeout
     * errors share one message. Any code not listed, including newer platform codes, falls through
     * to error_undefined.
     */
    private static int errorMessage(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                return R.string.error_audio;
            case SpeechRecognizer.ERROR_CLIENT:
                return R.string.error_client;
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return R.string.error_network;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return R.string.error_no_input;
            case SpeechRecognizer.ERROR_NO_MATCH:
                return R.string.error_no_match;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return R.string.error_permission;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return R.string.error_recognizer_busy;
            case SpeechRecognizer.ERROR_SERVER:
                return R.string.error_server;
            default:
                return R.string.error_undefined;
        }
    }
}
