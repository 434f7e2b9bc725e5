package com.ralneza.speechrecognition;

/**
 * Told by SpeechRecognition whether RECORD_AUDIO is granted when listening is asked for.
 */
public interface OnSpeechRecognitionPermissionListener {

    void onPermissionGranted();

    void onPermissionDenied();
}
