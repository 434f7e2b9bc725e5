/*
 * Lets the user record custom spoken words for the "answer" and "skip" commands and toggle whether
 * voice commands are enabled, all stored in MyEkalipiPref. A button tap goes through
 * requestPermission, which asks for RECORD_AUDIO and, only once it is granted, calls
 * startVoiceCommandV2. That method listens through the Speech library, saves partial results as a
 * JSON array under the command key plus "_Arr", and saves the final text under the command key
 * itself. initSpeech must have initialized Speech in onCreate before any tap, and the kProgressHUD
 * field carries the dialog from the start of listening to the callbacks that hide it.
 */
package com.lorlanor.ekalipitts.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.Utility;
import com.lorlanor.ekalipitts.nuancevoice.CommandRecognition;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.sac.speech.GoogleVoiceTypingDisabledException;
import com.sac.speech.Speech;
import com.sac.speech.SpeechDelegate;
import com.sac.speech.SpeechRecognitionNotAvailable;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;

public class VoiceCommandActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Kept as a field so the asynchronous speech callbacks and the catch block can hide the dialog
     * opened by the current attempt. Each new attempt overwrites it.
     */
    private KProgressHUD kProgressHUD;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Toasty.info(getApplicationContext(),"ACTION_FOUND").show();
            } else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                Toasty.info(getApplicationContext(),"ACTION_DISCOVERY_FINISHED").show();
            }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Toasty.info(getApplicationContext(),"ACTION_DISCOVERY_FINISHED").show();
            }else if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                Toasty.info(getApplicationContext(),"ACTION_ACL_DISCONNECT_REQUESTED").show();
            }else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Toasty.info(getApplicationContext(),"ACTION_ACL_DISCONNECTED").show();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_command);
        initView();
        // This runs before any button can be tapped, so Speech.getInstance() in
        // startVoiceCommandV2 refers to an initialized instance whenever recognition is available.
        initSpeech();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_help:
                Utility.launchHelp(this,10);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_answer:
                // The label id and preference key travel together through the permission request
                // to recognition. "answer" writes acceptCmd and updates tv_answer_command, while
                // "skip" writes rejectCmd and updates tv_skip_command.
                requestPermission(R.id.tv_answer_command, "acceptCmd");
                break;
            case R.id.button_skip:
                requestPermission(R.id.tv_skip_command, "rejectCmd");
                break;
        }
    }

    /**
     * If the user refuses, the empty denial callback does nothing beyond the denied message the
     * library is given.
     */
    private void requestPermission(int labelId, String commandName) {
        TedPermission.with(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // The anonymous listener captures labelId and commandName, so the grant,
                        // which may arrive after the system dialog, still targets the right label
                        // and key.
                        startVoiceCommandV2(labelId, commandName);
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {

                    }
                })
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.RECORD_AUDIO)
                .check();
    }

    private void initSpeech() {
        try {
            // Speech is initialized only when the platform reports a recognizer.
            // startVoiceCommandV2 repeats the same check, so it never reaches Speech.getInstance()
            // when this branch was skipped.
            if (SpeechRecognizer.isRecognitionAvailable(this)) {
                Speech.init(this, getPackageName());
            }
        } catch (Exception ex) {
            // The exception is printed and swallowed, so the screen still opens without speech
            // support.
            ex.printStackTrace();
        }
    }

    private void startVoiceCommandV2(int labelId, final String commandName) {
        try {
            // When recognition is unavailable, this returns before any HUD is shown, so the tap
            // produces no visible feedback.
            if (!SpeechRecognizer.isRecognitionAvailable(this)) {
                return;
            }
            // Stops a session left running by an earlier tap before a new one begins.
            Speech.getInstance().stopListening();
            kProgressHUD = Utility.showKdProgressDialog(VoiceCommandActivity.this, "Speak command...");
            System.setProperty("rx.unsafe-disable", "True");
            Speech.getInstance().startListening(null, new SpeechDelegate() {
                @Override
                public void onStartOfSpeech() {

                }

                @Override
                public void onSpeechRmsChanged(float value) {

                }

                @Override
                public void onSpeechPartialResults(List<String> results) {
                    // Each partial batch replaces the previously stored array, with empty strings
                    // dropped. For example, ["call", "", "call me"] under acceptCmd is saved as
                    // ["call","call me"] under "acceptCmd_Arr".
                    JSONArray jsonArray = new JSONArray();
                    for (String command : results) {
                        if (!TextUtils.isEmpty(command)) {
                            jsonArray.put(command);
                        }
                    }
                    MyEkalipiPref pref = new MyEkalipiPref(App.getInstance().getApplicationContext());
                    pref.setValue(commandName+"_Arr",jsonArray.toString());
                }

                @Override
                public void onSpeechResult(String command) {
                    // An empty final result only hides the HUD, leaving the stored command and the
                    // label unchanged.
                    if (TextUtils.isEmpty(command)) {
                        Utility.hideKdProgressDialog(kProgressHUD);
                        return;
                    }
                    Toast toast = Toasty.success(VoiceCommandActivity.this, command);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    // The label becomes "Command: <text>", which differs from the "Command :
                    // answer/<text>" form that initView builds when the screen is next created.
                    TextView textView = findViewById(labelId);
                    textView.setText("Command: " + command);

                    MyEkalipiPref pref = new MyEkalipiPref(App.getInstance().getApplicationContext());
                    // Written under acceptCmd or rejectCmd, the same keys initView reads to build
                    // the labels.
                    pref.setValue(commandName, command);
                    Utility.hideKdProgressDialog(kProgressHUD);
                    Speech.getInstance().stopListening();
                }
            });
            Speech.getInstance().setPreferOffline(true);
        } catch (SpeechRecognitionNotAvailable | GoogleVoiceTypingDisabledException e) {
            Utility.hideKdProgressDialog(kProgressHUD);
            Toasty.error(this, "Speech recognition is not available.").show();
        }
    }

    private void startVoiceCommand(int labelId, final String commandName) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setBluetoothScoOn(false);
        audioManager.setBluetoothA2dpOn(false);

        KProgressHUD kProgressHUD = Utility.showKdProgressDialog(VoiceCommandActivity.this, "Speak command...");
        CommandRecognition commandRecognition = new CommandRecognition(VoiceCommandActivity.this);
        commandRecognition.startSpeechRecognitionGoogle();
        commandRecognition.setOnCommandRecognitionListener(new CommandRecognition.OnCommandRecognitionListener() {
            @Override
            public void onCommandRecognition(String command) {
                Toast toast = Toasty.success(VoiceCommandActivity.this, command);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                TextView textView = findViewById(labelId);
                textView.setText("Command: " + command);

                MyEkalipiPref pref = new MyEkalipiPref(App.getInstance().getApplicationContext());
                pref.setValue(commandName, command);

                commandRecognition.stopSpeechRecognition();
                Utility.hideKdProgressDialog(kProgressHUD);
            }

            @Override
            public void onCommandPartialRecognition(String command) {
            }
        });
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        // Resource id 0 reverts the indicator to the theme default, replacing the drawable set on
        // the previous line.
        getSupportActionBar().setHomeAsUpIndicator(0);
        getSupportActionBar().setTitle("");
        setToolbarTitle("Voice command");
    }

    private void setToolbarTitle(String title) {
        if (toolbar != null) {
            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        }
    }

    private void setToolbarTitle(int title) {
        if (toolbar != null) {
            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        }
    }

    private void initView() {
        // Each label shows the built-in word plus any stored custom word. A stored acceptCmd of
        // "yes" gives "Command : answer/yes", while a missing or empty value gives "Command :
        // answer".
        MyEkalipiPref pref = new MyEkalipiPref(App.getInstance().getApplicationContext());
        findViewById(R.id.button_answer).setOnClickListener(this);
        findViewById(R.id.button_skip).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_skip_command)).setText(TextUtils.isEmpty(pref.getValue("rejectCmd")) ? "Command : skip" : "Command : skip/" + pref.getValue("rejectCmd"));
        ((TextView) findViewById(R.id.tv_answer_command)).setText(TextUtils.isEmpty(pref.getValue("acceptCmd")) ? "Command : answer" : "Command : answer/" + pref.getValue("acceptCmd"));
        ((CheckBox) findViewById(R.id.check_voice_command)).setChecked(pref.getBoolValue("voiceCommandEnabled"));
        ((CheckBox) findViewById(R.id.check_voice_command)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The toggle writes voiceCommandEnabled immediately. Because the stored state is
            // applied before this listener is attached, the initial setChecked does not write
            // back.
            MyEkalipiPref ekalipiPref = new MyEkalipiPref(App.getInstance().getApplicationContext());
            ekalipiPref.setBoolValue("voiceCommandEnabled", isChecked);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void blueToothStatus() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        registerReceiver(mReceiver, filter);
    }

}
