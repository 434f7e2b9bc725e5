// Stand-in for the Nuance Vocalizer SDK (not served by any registry).
package com.nuance.android.vocalizer;

/**
 * Stand-in for the Nuance Vocalizer engine callback (the SDK is not served by any registry).
 * All calls arrive on the main thread.
 */
public interface VocalizerEngineListener {

    /** The engine's state changed; 2 means initialized and ready to speak. */
    void onStateChanged(int newState);

    /** The set of voices changed. The stand-in's voices are fixed, so it never calls this. */
    void onVoiceListChanged();

    /** Speaking of the text with this id began. */
    void onSpeakElementStarted(String elementId);

    /** Speaking of the text with this id ended (played out, or failed in the engine). */
    void onSpeakElementCompleted(String elementId);
}
