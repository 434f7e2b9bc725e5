// Stand-in for the Speech (com.sac.speech) library (not served by any registry).
package com.sac.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Speech library (not served by any registry): a singleton over the platform
 * {@link SpeechRecognizer}. {@link #init} creates the recognizer with
 * SpeechRecognizer.createSpeechRecognizer and attaches one {@link RecognitionListener};
 * {@link #startListening} starts a session whose events go to a {@link SpeechDelegate}:
 * beginning of speech, RMS changes, partial results (list) and the final result (best
 * hypothesis, or "" when the session ended with an error such as no match). When a session ends
 * by itself (final results or an error), the {@link stopDueToDelay} listener, if set, is told
 * after the delegate. Must be used on the main thread.
 */
public class Speech {

    /** Told when a listening session has ended by itself, so the owner may listen again. */
    public interface stopDueToDelay {
        void onSpecifiedCommandPronounced(String event);
    }

    private static Speech instance;

    private final Context context;
    private final String callingPackage;
    private final SpeechRecognizer recognizer;
    private SpeechDelegate delegate;
    private View progressView;
    private stopDueToDelay stopListener;
    private boolean listening;
    private boolean preferOffline;

    private Speech(Context context, String callingPackage) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callingPackage = callingPackage;
        this.recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        this.recognizer.setRecognitionListener(new Listener());
    }

    /**
     * Binds the singleton to a new recognizer for this context; an earlier instance is stopped
     * and its recognizer destroyed.
     */
    public static synchronized Speech init(Context context, String callingPackage) {
        if (instance != null) {
            instance.release();
        }
        instance = new Speech(context, callingPackage);
        return instance;
    }

    /** The instance made by {@link #init}; throws IllegalStateException before init. */
    public static synchronized Speech getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Speech.init(Context, String) must be called first");
        }
        return instance;
    }

    /** Owner told when a session ends by itself; null for none. */
    public void setListener(stopDueToDelay listener) {
        this.stopListener = listener;
    }

    /** Whether to ask the recognizer for on-device recognition; used from the next session. */
    public void setPreferOffline(boolean preferOffline) {
        this.preferOffline = preferOffline;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Starts a session (ending any running one first) whose events go to the delegate. A
     * non-null progress view is shown while listening and hidden when the session ends.
     *
     * @throws SpeechRecognitionNotAvailable when the device has no recognition service
     * @throws GoogleVoiceTypingDisabledException when the service refuses this app
     */
    public void startListening(View progressView, SpeechDelegate delegate)
            throws SpeechRecognitionNotAvailable, GoogleVoiceTypingDisabledException {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            throw new SpeechRecognitionNotAvailable();
        }
        if (listening) {
            stopListening();
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, preferOffline);
        if (callingPackage != null) {
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
        }
        this.delegate = delegate;
        this.progressView = progressView;
        try {
            recognizer.startListening(intent);
        } catch (SecurityException e) {
            this.delegate = null;
            this.progressView = null;
            throw new GoogleVoiceTypingDisabledException(e);
        }
        listening = true;
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends the running session at once; its delegate gets nothing more and the owner is not
     * told. Does nothing when not listening.
     */
    public void stopListening() {
        if (!listening) {
            return;
        }
        recognizer.cancel();
        endSession();
    }

    private void release() {
        stopListening();
        stopListener = null;
        recognizer.destroy();
    }

    /** Marks the session over and returns its delegate (null if none). */
    private SpeechDelegate endSession() {
        SpeechDelegate ended = delegate;
        listening = false;
        delegate = null;
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
            progressView = null;
        }
        return ended;
    }

    /** Delegate of the running session, or null when no session is running. */
    private SpeechDelegate activeDelegate() {
        return listening ? delegate : null;
    }

    /** After a session has ended by itself: the final text to the delegate, then the owner. */
    private void finishSession(String result, String event) {
        if (!listening) {
            return;
        }
        SpeechDelegate ended = endSession();
        if (ended != null) {
            ended.onSpeechResult(result);
        }
        if (stopListener != null) {
            stopListener.onSpecifiedCommandPronounced(event);
        }
    }

    private static List<String> texts(Bundle bundle) {
        if (bundle == null) {
            return Collections.emptyList();
        }
        ArrayList<String> texts = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return texts == null ? Collections.<String>emptyList() : texts;
    }

    /** Maps the platform's recognition events onto the running session's delegate. */
    private final class Listener implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
            SpeechDelegate d = activeDelegate();
            if (d != null) {
                d.onStartOfSpeech();
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            SpeechDelegate d = activeDelegate();
            if (d != null) {
                d.onSpeechRmsChanged(rmsdB);
            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            finishSession("", "error:" + error);
        }

        @Override
        public void onResults(Bundle results) {
            List<String> texts = texts(results);
            String best = "";
            for (String text : texts) {
                if (text != null) {
                    best = text;
                    break;
                }
            }
            finishSession(best, "results");
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            SpeechDelegate d = activeDelegate();
            List<String> texts = texts(partialResults);
            if (d != null && !texts.isEmpty()) {
                d.onSpeechPartialResults(new ArrayList<>(texts));
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
