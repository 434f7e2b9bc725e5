/*
 * Lets the user choose how notifications sound (audio, beep or silent) and keeps that choice in
 * MyEkalipiPref. onCreate registers the radio group listener before it restores the stored type.
 * Checking the stored button therefore runs the listener, which sets userSelectedType and the
 * summary text and writes the type back. After that, each change of button is saved at once.
 * onBackPressed, which the toolbar's up arrow also calls, saves userSelectedType again before the
 * screen closes.
 */
package com.lorlanor.ekalipitts.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorlanor.ekalipitts.Constants.AudioMessageType;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.Utility;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

public class AudioSettingsActivity extends AppCompatActivity {

    /**
     * The listener joins this prefix with the audio or beep label; the silent choice uses NO_MSG
     * on its own.
     */
    private static final String MSG_SELECTION="You will receive notification in the form of ";
    private static final String NO_MSG="You will not get any audible notification ";
    private Toolbar toolbar;
    /**
     * Starts as AUDIO, so if nothing restores a choice and no button fires the listener, leaving
     * the screen stores AUDIO.
     */
    private AudioMessageType userSelectedType=AudioMessageType.AUDIO;
    private RadioGroup rdoGrpMessageType;
    private TextView txtSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_settings);
        setupToolbar();
        txtSelection = findViewById(R.id.txt_selection);
        rdoGrpMessageType = findViewById(R.id.rdo_grp_message_type);
        // Registered before setSelection below so that checking the restored button, when that
        // changes the selection, copies the choice into userSelectedType; otherwise the AUDIO
        // default would be saved on back.
        setRadioGroupListener();
        MyEkalipiPref pref=new MyEkalipiPref(getApplicationContext());
        AudioMessageType defaultSelection = pref.getAudioMessageType();
        // With no stored type, this code checks no button and userSelectedType keeps its AUDIO
        // default.
        if (defaultSelection != null) {
            setSelection(defaultSelection);
            // Runs after the listener has set its sentence, so the text shown on open is the enum
            // constant's name, for example BEEP.
            setTextMsg(defaultSelection.name());
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        setToolbarTitle("Audio Settings");

    }

    private void setToolbarTitle(String title) {
        if(toolbar != null){
            TextView txtTitle = toolbar.findViewById(R.id.toolbar_title);
            txtTitle.setText(title);
        }
    }

    private void setRadioGroupListener() {
        rdoGrpMessageType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.radio_Audio:
                        userSelectedType = AudioMessageType.AUDIO;
                        setTextMsg(MSG_SELECTION + getString(R.string.label_audio));
                        break;
                    case R.id.radio_Beep:
                        userSelectedType = AudioMessageType.BEEP;
                        setTextMsg(MSG_SELECTION + getString(R.string.label_beep));
                        break;
                    case R.id.radio_Silent:
                        userSelectedType = AudioMessageType.SILENT;
                        setTextMsg(NO_MSG);
                        break;
                    default:
                        break;
                }
                // Runs for every checked change, including ids not listed above, where
                // userSelectedType keeps its previous value and is saved again unchanged.
                new MyEkalipiPref(getApplicationContext()).setAudioMessageType(userSelectedType);
            }
        });
    }

    private void setTextMsg(String msg){
        txtSelection.setText(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed, so the current choice is saved on this path
            // too before the item falls through to super.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_help:
                Utility.launchHelp(this, 14);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.help, menu);
        return super.onCreateOptionsMenu(menu);
    }



    /**
     * Maps a stored type to its radio button; any type other than AUDIO or BEEP checks the silent
     * button.
     */
    private void setSelection(AudioMessageType defaultSelection) {
        if (defaultSelection.equals(AudioMessageType.AUDIO)) {
            rdoGrpMessageType.check(R.id.radio_Audio);
        } else if (defaultSelection.equals(AudioMessageType.BEEP)) {
            rdoGrpMessageType.check(R.id.radio_Beep);
        } else {
            rdoGrpMessageType.check(R.id.radio_Silent);
        }
    }

    @Override
    public void onBackPressed() {
        // Saves the choice once more on leaving, whether back was pressed or the up arrow called
        // this method.
        new MyEkalipiPref(getApplicationContext()).setAudioMessageType(userSelectedType);
        super.onBackPressed();
    }

}
