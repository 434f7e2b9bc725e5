/*
 * Loads the stored blocked-call SMS text into an edit box, falling back to Utility's default text
 * when none is stored. The save button writes the box's text back under the same key and closes
 * the screen.
 */
package com.lorlanor.ekalipitts.ui;

import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.Utility;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import es.dmoral.toasty.Toasty;

/**
 * Edits the SMS text that Utility.sendSMSIfCallBlocked sends to a blocked caller.
 */
public class SmsConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_sms_config);
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.sms_settings);
        MyEkalipiPref pref = new MyEkalipiPref(this);
        EditText editMessage = findViewById(R.id.edit_sms_message);
        String message = pref.getValue(Utility.KEY_BLOCKED_CALL_SMS);
        // Saving an empty box stores the empty text, so the next time this screen opens it shows
        // the default text again.
        editMessage.setText(Utility.isEmpty(message) ? Utility.DEFAULT_BLOCKED_CALL_SMS : message);
        findViewById(R.id.button_save).setOnClickListener(view -> {
            pref.setValue(Utility.KEY_BLOCKED_CALL_SMS, editMessage.getText().toString());
            Toasty.success(this, "SMS text saved.").show();
            finish();
        });
    }
}
