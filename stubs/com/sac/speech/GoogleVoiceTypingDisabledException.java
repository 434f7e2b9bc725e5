// Stand-in for the Speech (com.sac.speech) library (not served by any registry).
package com.sac.speech;

/**
 * Stand-in for the Speech library's error (the library is not served by any registry): the
 * recognition service refused to start listening for this app (it is disabled or the app may
 * not use it).
 */
public class GoogleVoiceTypingDisabledException extends Exception {

    private static final long serialVersionUID = 1L;

    public GoogleVoiceTypingDisabledException(Throwable cause) {
        super("The speech recognition service refused to listen", cause);
    }
}
