// Stand-in for the Speech (com.sac.speech) library (not served by any registry).
package com.sac.speech;

import java.util.List;

/**
 * Stand-in for the Speech library's recognition callback (the library is not served by any
 * registry). All calls arrive on the main thread while a listening session is active.
 */
public interface SpeechDelegate {

    /** The user has started to speak. */
    void onStartOfSpeech();

    /** Input sound level changed (the platform's RMS dB value). */
    void onSpeechRmsChanged(float value);

    /** Hypotheses so far, best first. */
    void onSpeechPartialResults(List<String> results);

    /** The session's final text (best hypothesis); "" when nothing was recognised. */
    void onSpeechResult(String result);
}
