/*
 * Wraps a SpeechRecognition engine and passes its text results to one
 * OnCommandRecognitionListener. The constructor registers this object as both the permission
 * listener and the recognition listener, so every engine callback lands here. Final results go to
 * onCommandRecognition and in-progress results go to onCommandPartialRecognition. Permission,
 * start, stop and error callbacks are left empty, so callers learn nothing about them through this
 * class.
 */
package com.lorlanor.ekalipitts.nuancevoice;

import android.content.Context;

import com.ralneza.speechrecognition.OnSpeechRecognitionListener;
import com.ralneza.speechrecognition.OnSpeechRecognitionPermissionListener;
import com.ralneza.speechrecognition.SpeechRecognition;

public class CommandRecognition implements
        OnSpeechRecognitionListener,
        OnSpeechRecognitionPermissionListener {


    /**
     * Created once in the constructor and used for every start and stop.
     */
    private SpeechRecognition speechRecognition;
    /**
     * May be null, in which case results are dropped.
     */
    private OnCommandRecognitionListener onCommandRecognitionListener;

    public CommandRecognition(Context context) {
        speechRecognition = new SpeechRecognition(context);
        speechRecognition.setSpeechRecognitionPermissionListener(this);
        speechRecognition.setSpeechRecognitionListener(this);
    }

    public OnCommandRecognitionListener getOnCommandRecognitionListener() {
        return onCommandRecognitionListener;
    }

    public void setOnCommandRecognitionListener(OnCommandRecognitionListener onCommandRecognitionListener) {
        this.onCommandRecognitionListener = onCommandRecognitionListener;
    }

    /**
     * Start collecting command result.
     */
    public void startSpeechRecognition() {
        if (speechRecognition != null) {
            // The offline-only flag is set before the start call, so this session uses it.
            speechRecognition.useOnlyOfflineRecognition(true);
            speechRecognition.startSpeechRecognition();
        }
    }

    /**
     * Start collecting result using google activity popup.
     */
    public void startSpeechRecognitionGoogle() {

        if (speechRecognition != null) {
            speechRecognition.useOnlyOfflineRecognition(true);
            // Same sequence as startSpeechRecognition, plus Google IME recognition with the "Speak
            // command" prompt, both set before the start call.
            speechRecognition.useGoogleImeRecognition(true, "Speak command");
            speechRecognition.startSpeechRecognition();
        }

    }

    /**
     * Stops whatever session either start method began.
     */
    public void stopSpeechRecognition() {
        if (speechRecognition != null) {
            speechRecognition.stopSpeechRecognition();
        }
    }

    /**
     * Left empty: a granted or denied permission leads to no retry and no notice here.
     */
    @Override
    public void onPermissionGranted() {

    }

    @Override
    public void onPermissionDenied() {

    }


    @Override
    public void OnSpeechRecognitionStarted() {

    }

    @Override
    public void OnSpeechRecognitionStopped() {

    }

    /**
     * Receives the finished text of a session and forwards it unchanged.
     */
    @Override
    public void OnSpeechRecognitionFinalResult(String result) {
        if (onCommandRecognitionListener != null) {
            onCommandRecognitionListener.onCommandRecognition(result);
        }
    }

    /**
     * Receives interim text and forwards it unchanged to the partial callback, apart from the
     * final result.
     */
    @Override
    public void OnSpeechRecognitionCurrentResult(String result) {
        if (onCommandRecognitionListener != null) {
            onCommandRecognitionListener.onCommandPartialRecognition(result);
        }
    }

    /**
     * Errors are dropped and the listener gets no call, so a failed session simply produces no
     * command.
     */
    @Override
    public void OnSpeechRecognitionError(int error, String errorMessage) {

    }

    /**
     * Implemented by the caller that wants commands; both methods receive the recognized text as
     * the engine gave it.
     */
    public interface OnCommandRecognitionListener {
        void onCommandRecognition(String command);

        void onCommandPartialRecognition(String command);
    }
}
