/*
 * Announces an incoming caller by speaking a phonetic name, repeats the announcement on a timer,
 * and lets the user answer or skip the call by voice, all from a foreground service.
 * onStartCommand reads the name and auto-stop flag, starts TTS and, unless auto-stop is set, shows
 * a draggable overlay. Each finished utterance reaches onDone, which counts repeats, may start
 * voice recognition when a headset or Bluetooth route is on, and schedules repeatRunnable to play
 * the name again. Recognized text passes through onCommandReceived to CallManager. onDestroy
 * cancels the pending repeat, removes the overlay, stops recognition and posts a spoken accept or
 * skip confirmation.
 */
package com.lorlanor.ekalipitts.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.UtteranceProgressListener;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleService;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.broadcastreceiver.NotificationReceiverService;
import com.lorlanor.ekalipitts.localization.Localization;
import com.lorlanor.ekalipitts.manager.CallManager;
import com.lorlanor.ekalipitts.manager.TTSManager;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.sac.speech.GoogleVoiceTypingDisabledException;
import com.sac.speech.Speech;
import com.sac.speech.SpeechDelegate;
import com.sac.speech.SpeechRecognitionNotAvailable;

import es.dmoral.toasty.Toasty;

import java.util.List;

/**
 * Acts as its own SpeechDelegate, so recognition callbacks from the Speech singleton arrive in the
 * methods below once initSpeech registers this service.
 */
public class SpeechService extends LifecycleService implements SpeechDelegate, Speech.stopDueToDelay {

    /**
     * Intent extra keys read in onStartCommand; a missing auto-stop extra defaults to false, which
     * turns on the overlay and the repeat cycle.
     */
    public static final String EXTRA_PHONETIC_NAME = "com.lorlanor.ekalipitts.extra_phonetic_name";
    public static final String EXTRA_IS_AUTO_STOP = "com.lorlanor.ekalipitts.extra_auto_stop";

    private WindowManager mWindowManager;
    private View mView;
    private WindowManager.LayoutParams mWindowsParams;
    private String mPhoneticName;
    private boolean mAutoStop;
    /**
     * Number of finished announcements in the current call; each start command resets it to 0, and
     * onDone stops the service when it equals the stored repeat count.
     */
    private int countRepeat;
    private Handler delayedHandler;
    private AudioManager audioManager;
    public SpeechDelegate delegate;

    /**
     * True while a repeat is scheduled; onDone returns early while it is set, so no other
     * utterance that completes during the wait can schedule a second repeat.
     */
    private boolean isDelayRunning = false;
    private boolean isVoiceRecognitionStarted = false;
    /**
     * Set by phoneControl just before stopSelf, and read in onDestroy to choose which confirmation
     * to speak.
     */
    private boolean isFromReject = false;
    /**
     * Set by stopCommandRecognition and cleared by startCommandRecognition; once set,
     * onSpecifiedCommandPronounced will not restart listening.
     */
    private boolean isRecognitionStopped = false;
    private boolean isCallAccepted;
    private MyEkalipiPref pref;
    private Context mContext;

    /**
     * Id of this service's foreground notification, separate from the one StickyService uses.
     */
    private static int FOREGROUND_ID = 1338;

    @Override
    public void onCreate() {
        super.onCreate();
        // The audio manager is created before any start command because isBluetoothOn and onDone
        // read it.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Foreground status is taken in onCreate, so the service is already foreground when the
        // first start command arrives.
        showForegroundServiceNotif();
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no caller name or flags, so there is nothing to announce; the
        // service leaves the foreground and stops.
        if (intent == null) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        initSpeech();
        pref = new MyEkalipiPref(App.getInstance().getApplicationContext());
        mPhoneticName = intent.getStringExtra(EXTRA_PHONETIC_NAME);
        mAutoStop = intent.getBooleanExtra(EXTRA_IS_AUTO_STOP, false);

        // Resetting here gives each new call the full number of announcements.
        countRepeat = 0;

        delayedHandler = new Handler(Looper.getMainLooper());

        // Paired with requestAudioFocusChanged(false) in onDestroy.
        App.getInstance().requestAudioFocusChanged(true);

        // Playback waits until the TTS engine finishes initializing. The callback plays the name,
        // prefixed with a fixed phrase when a headset or Bluetooth route is on, and attaches
        // utteranceProgressListener so each completion drives the repeat cycle.
        TTSManager.getInstance().initTTS(this, () -> {
            TTSManager.getInstance().playNow((isBluetoothOn() ? "fonönøs nönøs" : "") + mPhoneticName, utteranceProgressListener);
        });

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // These flags are cleared for every start command so outcomes from an earlier call do not
        // carry over to onDestroy.
        isFromReject = false;
        isCallAccepted = false;
        isVoiceRecognitionStarted = false;

        // The overlay is only shown for calls that are not auto-stopped; any failure to add it is
        // logged and the announcement still plays. An overlay left from an earlier call goes first.
        if (!mAutoStop) {
            try {
                if (mView != null && mView.getParent() != null) mWindowManager.removeView(mView);
                inflateOverlayLayout();
                addDraggableOverlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onStartCommand(intent, flags, startId);
        // With START_NOT_STICKY, the system does not recreate the service if it is killed during
        // an announcement.
        return START_NOT_STICKY;
    }

    /**
     * True for a Bluetooth SCO, Bluetooth A2DP or wired-headset route; onDone makes the same check
     * inline to decide whether to offer voice commands.
     */
    public boolean isBluetoothOn() {
        return audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn();
    }

    @Override
    public void onDestroy() {
        try {
            App.getInstance().requestAudioFocusChanged(false);
            stopForeground(true);
            // The pending repeat is removed first so no further announcement is scheduled once
            // teardown starts.
            delayedHandler.removeCallbacks(repeatRunnable);
            // Clears the stored reject flag and posts the skip confirmation 500 ms later on the
            // main looper, so it runs after onDestroy has returned.
            if (isFromReject) {
                new MyEkalipiPref(this).setBoolValue("isReject", false);
                delayedHandler.postDelayed(() -> commandSpeak(CommandType.CALL_REJECTED), 500);
            }
            // The same flow as the reject case, for an accepted call.
            if (isCallAccepted) {
                new MyEkalipiPref(this).setBoolValue("isAccept", false);
                delayedHandler.postDelayed(() -> commandSpeak(CommandType.CALL_ACCEPTED), 500);
            }

            // mView is null when the overlay was never built (auto-stop calls), and has no parent
            // when adding it failed, so there is nothing to remove.
            if (mView != null && mView.getParent() != null) mWindowManager.removeView(mView);

            // Recognition is stopped and TTS closed only after the confirmations have been posted.
            stopCommandRecognition();
            isVoiceRecognitionStarted = false;
            isCallAccepted = false;
            isFromReject = false;
            TTSManager.getInstance().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onStartOfSpeech() {

    }

    @Override
    public void onSpeechRmsChanged(float value) {

    }

    @Override
    public void onSpeechPartialResults(List<String> results) {
        // Each non-empty partial hypothesis is matched on its own, so a command can act before the
        // final result arrives.
        for (String partial : results) {
            Log.d("Result", partial + "");
            if (!TextUtils.isEmpty(partial)) onCommandReceived(partial);
        }
    }

    @Override
    public void onSpeechResult(String result) {

        Log.d("Result", result + "");
        if (!TextUtils.isEmpty(result)) onCommandReceived(result);
    }

    @Override
    public void onSpecifiedCommandPronounced(String event) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Toggles listening. An active session is stopped; otherwise listening restarts unless
        // stopCommandRecognition has run. Recognizer-unavailable errors are ignored.
        if (Speech.getInstance().isListening()) {
            Speech.getInstance().stopListening();
        } else {
            try {
                if (!isRecognitionStopped)
                    Speech.getInstance().startListening(null, SpeechService.this);
            } catch (SpeechRecognitionNotAvailable | GoogleVoiceTypingDisabledException ignored) {
            }
        }
    }

    /**
     * Completion listener that drives the repeat cycle for every playback of the caller name.
     */
    private final UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            Log.d("TTS LOG", "Start" + utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            try {
                // A repeat is already scheduled, so this completion is ignored.
                if (isDelayRunning) return;

                // Auto-stopped calls end after the first announcement is done.
                if (!mAutoStop) {

                    MyEkalipiPref pref = new MyEkalipiPref(App.getInstance().getApplicationContext());

                    countRepeat++;                   //count repeat
                    // Defaults are 3 announcements and 5 seconds between them. With the defaults,
                    // the third onDone raises countRepeat to 3 and stops the service, so the name
                    // is heard three times with two 5-second gaps.
                    int repeatAnnouncement = pref.getIntValue("repeatAnnouncement", 3);
                    int delayAnnouncement = pref.getIntValue("delayAnnouncement", 5);

                    //check stop repeat
                    if (countRepeat == repeatAnnouncement) {
                        stopSelf();
                    }
                    // check condition for repeat or not
                    else if (delayedHandler != null) {
                        // Voice commands are offered only when enabled in preferences and audio
                        // goes to a headset or Bluetooth. The prompt is spoken and listening
                        // starts before the next repeat is scheduled.
                        if (!mAutoStop && pref.getBoolValue("voiceCommandEnabled")) {
                            if ((audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn())) {
                                commandSpeak(CommandType.TALK_NOW);
                                isVoiceRecognitionStarted = true;
                                startCommandRecognition();
                            }
                        }
                        isDelayRunning = true;
                        // delayAnnouncement is in seconds; for example, 5 becomes a 5000 ms delay.
                        delayedHandler.postDelayed(repeatRunnable, delayAnnouncement * 1000);
                    }
                } else stopSelf();
            } catch (Exception exp) {
                exp.printStackTrace();
                Log.d("TTS LOG", "exception");
            }
        }

        @Override
        public void onError(String utteranceId) {
            Log.d("TTS LOG", utteranceId);
        }
    };

    /**
     * Runs after the delay. It clears both flags so the next onDone can schedule again, then
     * replays the name with the same listener, continuing the cycle.
     */
    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            isDelayRunning = false;
            isVoiceRecognitionStarted = false;
            TTSManager.getInstance().playNow((isBluetoothOn() ? "" : "") + mPhoneticName, utteranceProgressListener);
        }
    };


    /**
     * Adds mView as a floating window 70% of the screen width and 45% of its height, placed at the
     * left edge 100 px from the top. On a 1080 x 2340 screen the window is 756 x 1053 px.
     */
    private void addDraggableOverlay() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int deviceWidth = (int) (displayMetrics.widthPixels * 0.7f);
        int deviceHeight = (int) (displayMetrics.heightPixels * 0.45f);

        // Android 8.0 and later need TYPE_APPLICATION_OVERLAY for app overlays, and older versions
        // use TYPE_SYSTEM_ALERT. FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the
        // apps below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mWindowsParams = new WindowManager.LayoutParams(deviceWidth, deviceHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
        else
            mWindowsParams = new WindowManager.LayoutParams(deviceWidth, deviceHeight,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

        mWindowsParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowsParams.y = 100;
        // mView must already be inflated; onStartCommand calls inflateOverlayLayout first.
        mWindowManager.addView(mView, mWindowsParams);

        //  move whole overlay
        mView.setOnTouchListener(new View.OnTouchListener() {
            // startTime is captured once, when the listener is created, so touches are ignored
            // only during the first 300 ms after the overlay appears.
            private int initialX, initialY;
            private float initialTouchX, initialTouchY;
            //  check delay 300ms for smooth move window
            long startTime = System.currentTimeMillis();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long endTime = System.currentTimeMillis();
                if ((endTime - startTime) > 300) //  if delay is more then 300ms
                {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            // On press, the window and finger positions are saved; each move then
                            // offsets the window by the finger's raw displacement. A press at raw
                            // (200, 300) with the window at (0, 100), then a move to (250, 360),
                            // puts the window at (50, 160).
                            initialX = mWindowsParams.x;
                            initialY = mWindowsParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            break;

                        case MotionEvent.ACTION_MOVE:
                            //  moving window on screen
                            mWindowsParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            mWindowsParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                            mWindowManager.updateViewLayout(mView, mWindowsParams);
                            break;

                    }

                }
                // Returning false leaves the touch to the view's own handling as well.
                return false;
            }
        });
    }


    //  Overlay window layout
    private void inflateOverlayLayout() {
        // A FrameLayout subclass is used as the overlay's root so every key event sent to the
        // overlay passes through dispatchKeyEvent first.
        FrameLayout interceptorLayout = new FrameLayout(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {

                // Swallow volume and power keys
                if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                        || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                        || event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
                    return true;
                }

                // Otherwise don't intercept the event
                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                }
                return super.onKeyDown(keyCode, event);
            }

            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                super.onWindowFocusChanged(hasWindowFocus);
            }
        };

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Because a non-null root is passed, the layout is attached to interceptorLayout and
        // inflate returns that root, so mView is the intercepting frame.
        mView = inflater.inflate(R.layout.overlay_window, interceptorLayout);
    }


    /**
     * Initializes the Speech singleton and registers this service as its listener only when the
     * device reports that a speech recognizer is available.
     */
    private void initSpeech() {
        try {
            if (SpeechRecognizer.isRecognitionAvailable(this)) {
                Speech.init(this, getPackageName());
                delegate = this;
                Speech.getInstance().setListener(this);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * An active session is stopped first so that startListening opens a fresh one;
     * recognizer-unavailable errors are ignored.
     */
    private void startCommandRecognition() {
        try {
            if (SpeechRecognizer.isRecognitionAvailable(this)) {
                isRecognitionStopped = false;
                if (Speech.getInstance().isListening()) {
                    Speech.getInstance().stopListening();
                }
                System.setProperty("rx.unsafe-disable", "True");
                Speech.getInstance().startListening(null, this);
                Speech.getInstance().setPreferOffline(true);
            }
        } catch (SpeechRecognitionNotAvailable | GoogleVoiceTypingDisabledException ignored) {
        }
    }

    /**
     * The flag is set before listening stops so that onSpecifiedCommandPronounced cannot restart
     * it.
     */
    private void stopCommandRecognition() {
        try {
            isRecognitionStopped = true;
            Speech.getInstance().stopListening();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void onCommandReceived(String command) {
        System.out.println("command : " + command);
        if (!TextUtils.isEmpty(command)) {
            // A missing stored list becomes an empty string, which never contains a quoted
            // command, so only the built-in keywords can match.
            String commandAccept = new MyEkalipiPref(App.getInstance().getApplicationContext()).getValue("acceptCmd_Arr");
            commandAccept = TextUtils.isEmpty(commandAccept) ? "" : commandAccept;

            String commandReject = new MyEkalipiPref(App.getInstance().getApplicationContext()).getValue("rejectCmd_Arr");
            commandReject = TextUtils.isEmpty(commandReject) ? "" : commandReject;

            // Matches when the spoken text contains the keyword, or is one whole entry of the
            // stored JSON list, case-insensitively; accept is checked first and wins when both match.
            if (command.toLowerCase().contains("answer") || commandAccept.toLowerCase().contains("\"" + command.toLowerCase() + "\""))
                CallManager.getInstance().phoneControl(this, PhoneControl.ACCEPTED);
            else if (command.toLowerCase().contains("skip") || commandReject.toLowerCase().contains("\"" + command.toLowerCase() + "\""))
                CallManager.getInstance().phoneControl(this, PhoneControl.REJECTED);

            // Every non-empty command is shown in a toast, whether it matched or not.
            Toasty.info(App.getInstance().getApplicationContext(), command).show();
        }
    }

    /**
     * phoneControl below acts on ACCEPTED and REJECTED only.
     */
    public enum PhoneControl {
        ACCEPTED,
        REJECTED,
        SMS
    }


    /**
     * REJECTED ends the ringing call, marks the reject and stops the service. ACCEPTED answers at
     * most once per call, using the method that fits the OS version, then stops the service.
     */
    public void phoneControl(PhoneControl control) {

        if (control == PhoneControl.REJECTED) {
            try {
                // Any failure to end the call is swallowed and the service keeps running.
                CallManager.getInstance().endRingingCall(this);
                isFromReject = true;
                stopSelf();

            } catch (Exception ignored) {/*ignored*/}
        }

        if (control == PhoneControl.ACCEPTED) {

            // Setting the flag before answering stops several matching results from answering
            // twice, and makes onDestroy speak the accept confirmation.
            if (!isCallAccepted) {
                isCallAccepted = true;

                // Android 8.0 and higher: TelecomManager.acceptRingingCall()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && checkSelfPermission(android.Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                    TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                    if (telecomManager != null) {
                        telecomManager.acceptRingingCall();
                    }
                }

                // Android 6.0 to 7.1: send a headset hook press to the telecom media session
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    MediaSessionManager mediaSessionManager = (MediaSessionManager)
                            getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);

                    if (mediaSessionManager != null) {
                        try {
                            // getActiveSessions needs this app's notification listener component
                            // to be enabled; without it the resulting exception is logged.
                            List<android.media.session.MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(getApplicationContext(), NotificationReceiverService.class));
                            for (android.media.session.MediaController controller : controllers) {
                                if ("com.android.server.telecom".equals(controller.getPackageName())) {
                                    // A down event followed by an up event makes one press of the
                                    // headset hook, sent to the telecom session only.
                                    controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                                    controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // Below Android 6.0: simulate a headset hook key event
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    try {
                        // On one manufacturer's devices, when no wired headset is plugged in, an
                        // unplug broadcast goes first, only to dynamically registered receivers.
                        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
                            AudioManager headsetAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            if (headsetAudioManager != null) {
                                if (!headsetAudioManager.isWiredHeadsetOn()) {
                                    Intent headsetUnplugIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
                                    headsetUnplugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                                    headsetUnplugIntent.putExtra("state", 0);
                                    headsetUnplugIntent.putExtra("name", "Orasi");
                                    try {
                                        sendOrderedBroadcast(headsetUnplugIntent, null);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }

                        // Injects a headset hook keypress through the input shell command. If that
                        // throws, the fallback broadcasts a down and up media-button press
                        // restricted to holders of the privileged call permission.
                        Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
                    } catch (Exception ex) {
                        String enforcedPerm = "android.permission.CALL_PRIVILEGED";
                        Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                                Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
                                        KeyEvent.KEYCODE_HEADSETHOOK));
                        Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                                Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                                        KeyEvent.KEYCODE_HEADSETHOOK));

                        sendOrderedBroadcast(btnDown, enforcedPerm);
                        sendOrderedBroadcast(btnUp, enforcedPerm);
                    }

                }
            }

            // Runs whether or not this request answered the call, so a repeated accept command
            // still ends the service.
            stopSelf();

        }
    }

    /**
     * Looks up the localized phrase for a command type and speaks it at once through the shared
     * TTS manager.
     */
    private void commandSpeak(CommandType type) {
        String commandToSpeakText = "";
        switch (type) {
            case TALK_NOW:
                commandToSpeakText = Localization.getInstance().talkNow();
                break;
            case CALL_REJECTED:
                commandToSpeakText = Localization.getInstance().callSkipped();
                break;
            case CALL_ACCEPTED:
                commandToSpeakText = Localization.getInstance().talkNow();
                break;
        }
        TTSManager.getInstance().playNow(commandToSpeakText);
    }

    /**
     * Spoken prompts: the talk-now cue before listening, and the confirmations posted from
     * onDestroy.
     */
    private enum CommandType {
        TALK_NOW,
        CALL_REJECTED,
        CALL_ACCEPTED
    }

    private void showForegroundServiceNotif() {

        // A minimum-priority notification on the call channel, passed to startForeground so the
        // announcement runs as a foreground service.
        Notification notification = new NotificationCompat.Builder(this, App.CHANNEL_ID_CALL)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Calling...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Calling...")
                .setPriority(Notification.PRIORITY_MIN)
                .build();

        startForeground(FOREGROUND_ID, notification);

    }
}
