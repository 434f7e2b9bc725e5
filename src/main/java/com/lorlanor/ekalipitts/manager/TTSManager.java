package com.lorlanor.ekalipitts.manager;

import android.content.Context;
import android.speech.tts.UtteranceProgressListener;

import com.lorlanor.ekalipitts.App;

/**
 * Speaks texts through the App's Vocalizer engine and reports the end of each announcement to the
 * caller's UtteranceProgressListener.
 */
public class TTSManager {

    private static final String UTTERANCE_ID = "text_id";
    private static TTSManager ttsManager;
    private UtteranceProgressListener utteranceProgressListener;

    /**
     * Hands the engine's completion on to the listener of the text being spoken.
     */
    private final App.OnVocalizerAnnounce onVocalizerAnnounce = new App.OnVocalizerAnnounce() {
        @Override
        public void onSpeakText() {
            if (utteranceProgressListener != null) {
                utteranceProgressListener.onStart(UTTERANCE_ID);
            }
        }

        @Override
        public void onSpeakElementCompleted() {
            if (utteranceProgressListener != null) {
                utteranceProgressListener.onDone(UTTERANCE_ID);
            }
        }
    };

    private TTSManager() {
    }

    public static synchronized TTSManager getInstance() {
        if (ttsManager == null) {
            ttsManager = new TTSManager();
        }
        return ttsManager;
    }

    /**
     * Initialises the engine when needed; onInit runs once it is ready.
     */
    public void initTTS(Context context, App.OnVocalizerInitialize onInit) {
        App.getInstance().checkAndInitEngine(context.getPackageName(), onVocalizerAnnounce, onInit);
    }

    public void playNow(String text, UtteranceProgressListener listener) {
        utteranceProgressListener = listener;
        App.getInstance().setOnVocalizerAnnounce(onVocalizerAnnounce);
        App.getInstance().speakEkalipiText(text, false);
    }

    /**
     * Speaks text with no one told when it ends.
     */
    public void playNow(String text) {
        playNow(text, null);
    }

    /**
     * Stops speaking and drops the listener.
     */
    public void close() {
        utteranceProgressListener = null;
        App.getInstance().setOnVocalizerAnnounce(null);
    }
}
