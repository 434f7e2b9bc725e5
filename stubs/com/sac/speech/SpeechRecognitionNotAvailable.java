// Stand-in for the Speech (com.sac.speech) library (not served by any registry).
package com.sac.speech;

/**
 * Stand-in for the Speech library's error (the library is not served by any registry): the
 * device offers no speech recognition service.
 */
public class SpeechRecognitionNotAvailable extends Exception {

    private static final long serialVersionUID = 1L;

    public SpeechRecognitionNotAvailable() {
        super("Speech recognition is not available on this device");
    }
}
