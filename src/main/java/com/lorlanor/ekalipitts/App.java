/*
 * Application subclass that, on creation, creates three high-importance notification channels and
 * registers receivers for calls, screen-off, headset plugging and Bluetooth ACL events. It then
 * prepares the bundled database, starts or stops a service, and sets up Realm. It also owns one
 * lazily created VocalizerEngine, shared through the static instance. Callers go through
 * checkAndInitEngine, which stores the announce and init callbacks and then either starts engine
 * initialization or proceeds at once. When the engine reports its initialized state,
 * onStateChanged refreshes the voice list, loads the voice chosen in preferences and fires the
 * init callback. The speak methods apply preference-based volume, rate and pitch and choose an
 * audio stream before speaking, and syncWordDataFromServer posts the stored sync markers to a
 * server and inserts the reply into the database.
 */
package com.lorlanor.ekalipitts;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.ralrinex.logger.AppLogger;
import com.ralrinex.logger.commonHelper.LogHelper;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nuance.android.vocalizer.VocalizerEngine;
import com.nuance.android.vocalizer.VocalizerEngineListener;
import com.nuance.android.vocalizer.VocalizerVoice;
import com.lorlanor.ekalipitts.broadcastreceiver.CallReceiver;
import com.lorlanor.ekalipitts.broadcastreceiver.HeadsetInOutReceiver;
import com.lorlanor.ekalipitts.broadcastreceiver.PowerButtonReceiver;
import com.lorlanor.ekalipitts.config.ConfigUtils;
import com.lorlanor.ekalipitts.db.DatabaseHelper;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Acts as the engine's own listener, because initializeSpeechEngine registers this object with the
 * engine before it initializes or refreshes voices.
 */
public class App extends Application implements VocalizerEngineListener {

    public static final String CHANNEL_ID = "foregroundNotificationChannel";
    public static final String CHANNEL_ID_CALL = "foregroundNotificationChannel_1";
    public static final String CHANNEL_ID_BOSE = "foregroundNotificationChannel_bose";
    private final Logger LOGGER = LogHelper.getLogger(App.class);
    private VocalizerEngine vocalizerEngine = null;
    private VocalizerVoice[] availableVoices = null;
    /**
     * Set in both the constructor and onCreate, so getInstance already returns this object once
     * the process has constructed the Application, before onCreate runs.
     */
    private static App instance;
    /**
     * Receives completion notices forwarded from onSpeakElementCompleted, and setting it to null
     * also stops current speech.
     */
    private OnVocalizerAnnounce onVocalizerAnnounce;
    /**
     * Called after the selected voice has been loaded when the engine finishes initializing.
     */
    private OnVocalizerInitialize onVocalizerInitialize;
    /**
     * getApplicationContext is overridden to return this field, so callers get the Application
     * object itself rather than the base context's application context.
     */
    private Context mApplicationContext = this;


    public App() {
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate or any other component code runs.
        MultiDex.install(this);
    }

    public OnVocalizerAnnounce getOnVocalizerAnnounce() {
        return onVocalizerAnnounce;
    }

    public void setOnVocalizerAnnounce(OnVocalizerAnnounce onVocalizerAnnounce) {
        this.onVocalizerAnnounce = onVocalizerAnnounce;
        // Passing null doubles as a stop request; through the lazy getter it also creates the
        // engine if none exists yet.
        if (null == this.onVocalizerAnnounce) {
            stopAnnounce();
        }
    }

    public OnVocalizerInitialize getOnVocalizerInitialize() {
        return onVocalizerInitialize;
    }

    public void setOnVocalizerInitialize(OnVocalizerInitialize onVocalizerInitialize) {
        this.onVocalizerInitialize = onVocalizerInitialize;
    }

    private void createNotificationChannelId() {
        // Channels exist only from API 26, so older devices skip this step; calling it on every
        // start does not duplicate an existing channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "foregroundNotificationChannelName",
                    NotificationManager.IMPORTANCE_HIGH
            );
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    private void createNotificationChannelIdCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID_CALL,
                    "foregroundNotificationChannelName_1",
                    NotificationManager.IMPORTANCE_HIGH
            );
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    private void createNotificationChannelIdBose() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID_BOSE,
                    "foregroundNotificationChannelName_bose",
                    NotificationManager.IMPORTANCE_HIGH
            );
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    public void onCreate() {
        super.onCreate();
        instance = this;
        // The channels are created before Utility.startOrStopService runs, so they already exist
        // if that call posts notifications on them.
        createNotificationChannelId();
        createNotificationChannelIdCall();
        createNotificationChannelIdBose();
        initToasty();
        registerBroadcast();
        copyDatabase();
        Utility.startOrStopService(this);
        Realm.init(this);
        // With deleteRealmIfMigrationNeeded, a schema change wipes the local Realm data instead of
        // requiring a migration.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build());
    }

    /**
     * Prepares the database in the app's files directory, logging and swallowing an IOException so
     * startup continues even when preparation fails.
     */
    private void copyDatabase() {

        DatabaseHelper myDbHelper =
                new DatabaseHelper(this, getFilesDir().getAbsolutePath());

        try {
            myDbHelper.prepareDatabase();
        } catch (IOException ioe) {
            Log.e("Exception", ioe.getMessage());

        }
    }

    public void onTerminate() {
        super.onTerminate();
    }

    private void initToasty() {
        Toasty.Config.getInstance()
                .setTextColor(Color.WHITE)
                .apply();
    }

    /**
     * Every receiver is registered on the Application and never unregistered, so each one stays
     * active for the whole process lifetime.
     */
    private void registerBroadcast() {
        IntentFilter callIntentFilter = new IntentFilter();
        callIntentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        callIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(new CallReceiver(), callIntentFilter);

        IntentFilter powerButtonFilter = new IntentFilter();
        powerButtonFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new PowerButtonReceiver(), powerButtonFilter);

        IntentFilter headsetInOutFilter = new IntentFilter();
        headsetInOutFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(new HeadsetInOutReceiver(), headsetInOutFilter);


        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        registerReceiver(bluetoothReceiver, bluetoothFilter);
    }

    /**
     * Created by the field initializer during construction, so it is non-null by the time
     * registerBroadcast runs in onCreate.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only connect and disconnect events change the flag; a disconnect-requested event
            // matches neither branch and leaves it unchanged.
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // The flag is set for an ACL connection of any Bluetooth device, because the
                // intent's device is not inspected.
                new MyEkalipiPref(context).setBoolValue("isAnyDeviceConnected", true);
                AppLogger.getInstance().logEvent(this.getClass().getSimpleName(), "Bose Frame connected outside app");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                new MyEkalipiPref(context).setBoolValue("isAnyDeviceConnected", false);
                AppLogger.getInstance().logEvent(this.getClass().getSimpleName(), "Bose Frame disconnected outside app");
            }
        }
    };

    @Override
    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public static synchronized App getInstance() {
        return instance;
    }

    /**
     * The engine is created on first use and reused afterward, so every speak, stop and configure
     * call works on the same instance.
     */
    public VocalizerEngine getTtsVocalizer() {
        if (null == vocalizerEngine)
            vocalizerEngine = new VocalizerEngine(this);

        return vocalizerEngine;
    }

    //Initialize Speech Engine
    public void initializeSpeechEngine() {
        VocalizerEngine ttsEngine = getTtsVocalizer();
        // An already initialized engine only gets its listener reset and its voice list refreshed,
        // with no voice loaded here; otherwise initialize is called and the result arrives later
        // through onStateChanged.
        if (ttsEngine.isInitialized()) {
            //Update the voice list for next initialization
            ttsEngine.setListener(this);
            updateVoiceList();
        } else {
            ttsEngine.setListener(this);
            ttsEngine.initialize();
        }
    }

    /**
     * Register the available voices
     */
    public void updateVoiceList() {
        VocalizerEngine ttsEngine = getTtsVocalizer();
        availableVoices = ttsEngine.getVoiceList();
        if (availableVoices != null) {
            ttsEngine.getCurrentVoice();
        }
    }

    /**
     * Loads the selected voice and prepares it for usage
     */
    public void loadSelectedVoice() {
        // load the selected voice
        if (null == availableVoices) {
            Log.e("", "loadSelectedVoice: no available voices.");
            return;
        }
        try {
            // The saved index goes straight into the array; with one installed voice and no saved
            // choice, the default 1 is past the end, so the catch below logs the exception and no
            // voice is loaded.
            int voiceSelectionIndex = new MyEkalipiPref(App.this).getIntValue("voiceSelected", 1);
            VocalizerEngine ttsEngine = getTtsVocalizer();
            boolean loadSuccess = ttsEngine.loadVoice(availableVoices[voiceSelectionIndex]);
            if (loadSuccess) {
                // Voice settings are applied only after a successful load, and they target the
                // system stream unless a wired headset is plugged in.
                configureSpeechProperties(AudioManager.STREAM_SYSTEM);
            }
        } catch (Exception ex) {
            Log.e("", "EXCEPTION WHILE TRYING TO LOAD VOICE: " + ex);
        }
    }

    @Override
    public void onStateChanged(int newState) {
        // Every state other than 2 is ignored.
        switch (newState) {
            case 2: // engine initialized
                // The voice list must be refreshed first, because loadSelectedVoice returns early
                // while availableVoices is null; the init callback fires only after the load
                // attempt.
                updateVoiceList();
                loadSelectedVoice();
                if (null != onVocalizerInitialize)
                    onVocalizerInitialize.onInit();


                break;

            default:
                break;
        }

    }

    @Override
    public void onVoiceListChanged() {
        updateVoiceList();
    }

    @Override
    public void onSpeakElementStarted(String element_id) {
        Log.v("", "Started text with id: " + element_id);

    }

    @Override
    public void onSpeakElementCompleted(String element_id) {
        Log.v("", "Completed text with id: " + element_id);
        if (null != onVocalizerAnnounce)
            onVocalizerAnnounce.onSpeakElementCompleted();
    }

    /**
     * Clears any init callback before proceeding. An initialized engine replays onStateChanged
     * with its current state, which reloads the selected voice when that state is 2; otherwise
     * initialization starts and the announce callback waits for it.
     */
    public void checkAndInitEngine(String str, OnVocalizerAnnounce mOnVocalizerAnnounce) {

        VocalizerEngine ttsEngine = getInstance().getTtsVocalizer();
        if (ttsEngine != null) {
            //checking if engine is initialized
            if (ttsEngine.isInitialized()) {
                // Because a null announce callback triggers stopAnnounce, passing null here also
                // halts any speech in progress.
                getInstance().setOnVocalizerAnnounce(mOnVocalizerAnnounce);
                getInstance().setOnVocalizerInitialize(null);
                getInstance().onStateChanged(ttsEngine.getState());
            } else {
                //first initialize engine then speak
                getInstance().setOnVocalizerAnnounce(mOnVocalizerAnnounce);
                getInstance().setOnVocalizerInitialize(null);
                getInstance().initializeSpeechEngine();

            }
        }
    }

    /**
     * Unlike the two-argument overload, an already initialized engine only gets the init callback
     * invoked directly, without replaying the state change or reloading the voice.
     */
    public void checkAndInitEngine(String str, OnVocalizerAnnounce mOnVocalizerAnnounce, OnVocalizerInitialize mOnVocalizerInitialize) {

        VocalizerEngine ttsEngine = getInstance().getTtsVocalizer();
        if (ttsEngine != null) {
            //checking if engine is initialized
            if (ttsEngine.isInitialized()) {
                getInstance().setOnVocalizerAnnounce(mOnVocalizerAnnounce);
                getInstance().setOnVocalizerInitialize(mOnVocalizerInitialize);
                if (null != mOnVocalizerInitialize)
                    mOnVocalizerInitialize.onInit();
            } else {
                //first initialize engine
                getInstance().setOnVocalizerAnnounce(mOnVocalizerAnnounce);
                getInstance().setOnVocalizerInitialize(mOnVocalizerInitialize);
                getInstance().initializeSpeechEngine();

            }
        }
    }

    /**
     * Goes through the lazy getter, so this call creates an engine if none exists yet.
     */
    public void stopAnnounce() {
        getInstance().getTtsVocalizer().stop();
    }

    /**
     * This is for communication use case
     *
     * @param text
     */
    public void speakEkalipiText(String text) {
        // Settings are applied outside the try block, so exceptions from configuration reach the
        // caller, while speaking errors are printed and swallowed.
        configureSpeechProperties(AudioManager.STREAM_SYSTEM);
        try {
            if (!TextUtils.isEmpty(text)) {
                // Markers become a spaced period-and-comma, so "tea(OR)coffee" becomes "tea .,
                // coffee"; null or empty text skips replacement and reaches ConfigUtils.convertTo
                // unchanged.
                text = text.replace("(OR)", " ., ");
                text = text.replace("(AND)", " ., ");
            }
            getInstance().getTtsVocalizer().speak(ConfigUtils.convertTo(text), false, "text_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is for outgoing use case
     *
     * @param str
     * @param isOutgoing
     */
    public void speakEkalipiText(String str, boolean isOutgoing) {
        try {
            if (isOutgoing)
                configureSpeechProperties(AudioManager.STREAM_VOICE_CALL);
            else
                configureSpeechProperties(AudioManager.STREAM_VOICE_CALL);
            if (!TextUtils.isEmpty(str)) {
                // Markers here become a bare period, so "yes(OR)no" becomes "yes.no", unlike the
                // spaced token used in the single-argument overload.
                str = str.replace("(OR)", ".");
                str = str.replace("(AND)", ".");
            }
            VocalizerEngine ttsEngine = getInstance().getTtsVocalizer();
            ttsEngine.speak(ConfigUtils.convertTo(str), false, "text_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Speaks the text as given, with no marker replacement, no ConfigUtils conversion and no try
     * block, so engine exceptions reach the caller.
     */
    public void speakMarathiText(String text) {
        configureSpeechProperties(AudioManager.STREAM_VOICE_CALL);
        getInstance().getTtsVocalizer().speak(text, false, "text_id");
    }

    /**
     * Reads volume, rate and pitch from preferences before each utterance, so a changed setting
     * takes effect on the next speak call.
     */
    private void configureSpeechProperties(int streamType) {

        MyEkalipiPref myEkalipiPref = new MyEkalipiPref(getInstance().getApplicationContext());
        VocalizerEngine ttsEngine = getTtsVocalizer();
        ttsEngine.setSpeechVolume(myEkalipiPref.getIntValue("volumeSetting"));
        ttsEngine.setSpeechRate(myEkalipiPref.getIntValue("rateSetting"));
        ttsEngine.setSpeechPitch(myEkalipiPref.getIntValue("pitchSetting"));
        ttsEngine.setAudioOutputVolume(1, 1);
        changeAudioRouting(streamType);

    }

    /**
     * this method checks the wired headset
     *
     * @param streamType
     */
    public void changeAudioRouting(int streamType) {
        VocalizerEngine ttsEngine = getTtsVocalizer();

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A plugged-in wired headset overrides the requested stream and forces the voice-call
        // stream.
        if (am.isWiredHeadsetOn()) {
            ttsEngine.setAudioStream(AudioManager.STREAM_VOICE_CALL);
        } else {
            ttsEngine.setAudioStream(streamType);
        }

    }

    /**
     * Requests transient focus, using a focus request with an empty change listener on API 26 and
     * above, or the older ring-stream overload below that. It then zeroes accessibility volume and
     * mutes or unmutes the ring stream according to mute.
     */
    public void requestAudioFocusChanged(boolean mute) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();


            AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .setAudioAttributes(playbackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(
                                    new AudioManager.OnAudioFocusChangeListener() {
                                        @Override
                                        public void onAudioFocusChange(int focusChange) {
                                        }
                                    })
                            .build();
            // The grant result is not checked, so the volume changes below run whether or not
            // focus was granted.
            audioManager.requestAudioFocus(focusRequest);

        } else {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_RING,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        // Accessibility volume is set to zero on every call, for both mute and unmute; flag 0
        // shows no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_ACCESSIBILITY,
                0, 0);
        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }


    /**
     * Missing or empty markers are sent as "0", so a first run posts lastSyncTime "0" and lastSrn
     * "0". The request runs asynchronously, and its reply is handled only in the callback.
     */
    public static void syncWordDataFromServer(final Context context) {
        MyEkalipiPref myEkalipiPref = new MyEkalipiPref(getInstance().getApplicationContext());
        final String lastSyncTime = myEkalipiPref.getValue("lastSyncTime");
        String lastSrn = myEkalipiPref.getValue("lastSrn");
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("lastSyncTime", TextUtils.isEmpty(lastSyncTime) ? "0" : lastSyncTime);
        jsonObject.addProperty("lastSrn", TextUtils.isEmpty(lastSrn) ? "0" : lastSrn);

        Ion.with(context).load(Utility.serverUrl("https://www.wordsync.example/worddb/post_api/getwords.php")).setJsonObjectBody(jsonObject).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On a request error the callback does nothing, and this method leaves the
                        // stored markers untouched.
                        if (null == e) {
                            // The helper gets the application context, but the database directory
                            // comes from the context passed to this method.
                            DatabaseHelper myDbHelper = new DatabaseHelper(App.getInstance().getApplicationContext(),
                                    context.getFilesDir().getAbsolutePath());
                            myDbHelper.insertDataV2(result);
                        }
                    }
                });
    }

    /**
     * App calls onSpeakElementCompleted each time the engine reports that an utterance has
     * finished.
     */
    public interface OnVocalizerAnnounce {
        public void onSpeakText();

        public void onSpeakElementCompleted();
    }

    /**
     * onInit runs after a voice load on engine initialization, or immediately from the
     * three-argument checkAndInitEngine when the engine is already initialized.
     */
    public interface OnVocalizerInitialize {

        void onInit();
    }
}
