package com.ralneza.speechrecognition;

/**
 * Told by SpeechRecognition when listening starts and stops, of each interim and final result,
 * and of errors with their message.
 */
public interface OnSpeechRecognitionListener {

    void OnSpeechRecognitionStarted();

    void OnSpeechRecognitionStopped();

    void OnSpeechRecognitionFinalResult(String result);

    void OnSpeechRecognitionCurrentResult(String result);

    void OnSpeechRecognitionError(int error, String errorMessage);
}
