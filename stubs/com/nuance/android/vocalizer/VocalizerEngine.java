// Stand-in for the Nuance Vocalizer SDK (not served by any registry).
package com.nuance.android.vocalizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Stand-in for the Nuance Vocalizer TTS engine (the SDK is not served by any registry). It
 * hands all speaking on to the platform {@link TextToSpeech}:
 * <ul>
 * <li>{@link #initialize()} creates the TextToSpeech; when its OnInitListener reports SUCCESS
 * the state becomes 2 (initialized) and the listener gets onStateChanged(2). A failed start
 * goes back to state 0 and reports onStateChanged(0).</li>
 * <li>Two voices: index 0 US English ({@link Locale#US}), index 1 Indian (Marathi, mr-IN, for
 * the Devanagari text the app makes); {@link #loadVoice} sets that language on the
 * TextToSpeech.</li>
 * <li>Volume, rate and pitch are percentages with 100 as normal; a volume of 0 is silent,
 * a rate or pitch of 0 (unset) counts as 100. Rate and pitch go to setSpeechRate/setPitch
 * as v/100; volume goes into each utterance's KEY_PARAM_VOLUME as v/100, at most 1. The
 * stream (KEY_PARAM_STREAM) and the left/right balance (KEY_PARAM_PAN) go there too.</li>
 * <li>{@link #speak} uses the element id as utterance id; start and end of each utterance are
 * reported to the listener on the main thread.</li>
 * </ul>
 */
public class VocalizerEngine {

    private static final int STATE_UNINITIALIZED = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_INITIALIZED = 2;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VocalizerVoice[] voices = {
            new VocalizerVoice("US English", Locale.US),
            new VocalizerVoice("Indian", Locale.forLanguageTag("mr-IN"))
    };

    private VocalizerEngineListener listener;
    private TextToSpeech tts;
    private int state = STATE_UNINITIALIZED;
    private VocalizerVoice currentVoice;

    private float volume = 1f;
    private float rate = 1f;
    private float pitch = 1f;
    private int leftGain = 1;
    private int rightGain = 1;
    /** Audio stream for speech; -1 leaves the platform's default. */
    private int audioStream = -1;

    public VocalizerEngine(Context context) {
        this.context = context;
    }

    public void setListener(VocalizerEngineListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the platform TextToSpeech. Does nothing while a start is under way or once the
     * engine is initialized.
     */
    public void initialize() {
        if (state != STATE_UNINITIALIZED) {
            return;
        }
        state = STATE_INITIALIZING;
        tts = new TextToSpeech(context, status -> {
            if (tts == null) {
                // Reported from inside the TextToSpeech constructor: handle it once it has
                // returned and the field is set.
                mainHandler.post(() -> onTtsInit(status));
            } else {
                onTtsInit(status);
            }
        });
    }

    private void onTtsInit(int status) {
        if (state != STATE_INITIALIZING || tts == null) {
            return;
        }
        if (status == TextToSpeech.SUCCESS) {
            tts.setOnUtteranceProgressListener(new ProgressListener());
            tts.setSpeechRate(rate);
            tts.setPitch(pitch);
            state = STATE_INITIALIZED;
        } else {
            tts.shutdown();
            tts = null;
            state = STATE_UNINITIALIZED;
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public boolean isInitialized() {
        return state == STATE_INITIALIZED;
    }

    /** 0 uninitialized, 1 starting, 2 initialized. */
    public int getState() {
        return state;
    }

    /** The voices (0 US English, 1 Indian), or null before the engine is initialized. */
    public VocalizerVoice[] getVoiceList() {
        return isInitialized() ? voices.clone() : null;
    }

    /** The voice last loaded, or null when none has been. */
    public VocalizerVoice getCurrentVoice() {
        return currentVoice;
    }

    /**
     * Sets the voice's language on the TextToSpeech. True when the platform engine has that
     * language; false (the voice unchanged) when it lacks it or the engine is not initialized.
     */
    public boolean loadVoice(VocalizerVoice voice) {
        if (!isInitialized() || voice == null) {
            return false;
        }
        int result = tts.setLanguage(voice.locale());
        if (result >= TextToSpeech.LANG_AVAILABLE) {
            currentVoice = voice;
            return true;
        }
        return false;
    }

    /**
     * Speaks the text with the element id as utterance id.
     *
     * @param queue true adds the text after what is being spoken; false replaces it
     * @throws IllegalStateException when the engine is not initialized
     */
    public void speak(String text, boolean queue, String elementId) {
        if (!isInitialized()) {
            throw new IllegalStateException("VocalizerEngine is not initialized");
        }
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_PAN, pan());
        if (audioStream >= 0) {
            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, audioStream);
        }
        int result = tts.speak(text, queue ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH,
                params, elementId);
        if (result != TextToSpeech.SUCCESS) {
            // Nothing was queued, so no utterance callback will come: the element is over.
            notifyCompleted(elementId);
        }
    }

    /** Stops speaking and drops queued text. */
    public void stop() {
        if (tts != null) {
            tts.stop();
        }
    }

    /** Volume in percent (100 full, 0 silent); below 0 counts as 0, above 100 as 100. */
    public void setSpeechVolume(int percent) {
        volume = Math.min(1f, Math.max(0, percent) / 100f);
    }

    /** Rate in percent (100 normal); 0 or less counts as 100. */
    public void setSpeechRate(int percent) {
        rate = factor(percent);
        if (isInitialized()) {
            tts.setSpeechRate(rate);
        }
    }

    /** Pitch in percent (100 normal); 0 or less counts as 100. */
    public void setSpeechPitch(int percent) {
        pitch = factor(percent);
        if (isInitialized()) {
            tts.setPitch(pitch);
        }
    }

    /**
     * Relative output gain of the left and right channels; equal gains play centred, unequal
     * ones pan towards the louder side.
     */
    public void setAudioOutputVolume(int left, int right) {
        leftGain = Math.max(0, left);
        rightGain = Math.max(0, right);
    }

    /** The AudioManager stream speech plays on (e.g. AudioManager.STREAM_VOICE_CALL). */
    public void setAudioStream(int stream) {
        audioStream = stream;
    }

    private static float factor(int percent) {
        return percent <= 0 ? 1f : percent / 100f;
    }

    /** -1 full left, 0 centre, 1 full right. */
    private float pan() {
        int total = leftGain + rightGain;
        return total == 0 ? 0f : (rightGain - leftGain) / (float) total;
    }

    private void notifyStarted(String elementId) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onSpeakElementStarted(elementId);
            }
        });
    }

    private void notifyCompleted(String elementId) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onSpeakElementCompleted(elementId);
            }
        });
    }

    /**
     * Platform utterance callbacks come on a binder thread; they are passed to the listener on
     * the main thread. A stopped utterance (stop()) is not reported as completed.
     */
    private final class ProgressListener extends UtteranceProgressListener {

        @Override
        public void onStart(String utteranceId) {
            notifyStarted(utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            notifyCompleted(utteranceId);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onError(String utteranceId) {
            notifyCompleted(utteranceId);
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            notifyCompleted(utteranceId);
        }
    }
}
