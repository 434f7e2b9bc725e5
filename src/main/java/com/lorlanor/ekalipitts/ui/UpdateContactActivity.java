/*
 * Receives the ContactInfo passed in the intent and fills the display name, the phonetic-name box
 * and the don't-announce checkbox from it. On save, the trimmed phonetic name must be non-empty,
 * and it is then written through DbUtils.updateContact. Only after that write succeeds is the
 * contact id added to or removed from the "dontAnnounce" preference list. The screen then returns
 * RESULT_OK, which makes ContactListActivity reload.
 */
package com.lorlanor.ekalipitts.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.broadcastreceiver.CallReceiver;
import com.lorlanor.ekalipitts.db.DbUtils;
import com.lorlanor.ekalipitts.model.ContactInfo;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import java.util.ArrayList;
import java.util.Arrays;

import es.dmoral.toasty.Toasty;

/**
 * Edits the phonetic name of the contact handed in by ContactInfoListAdapter and whether the
 * announcer skips it ("dontAnnounce"). A save writes the contacts provider and returns RESULT_OK.
 */
public class UpdateContactActivity extends BaseActivity {

    private ContactInfo contactInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_contact);
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.edit_phonetic_name);
        // The extra key must match the key the caller used when it put the ContactInfo in the
        // intent.
        contactInfo = getIntent().getParcelableExtra("com.lorlanor.ekalipitts.contact_info");
        ((TextView) findViewById(R.id.text_display_name)).setText(contactInfo.getDisplayName());
        EditText editPhoneticName = findViewById(R.id.edit_phonetic_name);
        editPhoneticName.setText(contactInfo.getPhoneticName());
        CheckBox checkDontAnnounce = findViewById(R.id.check_dont_announce);
        // The checkbox starts from the stored don't-announce list as CallReceiver reads it, so it
        // reflects the saved state rather than a default.
        checkDontAnnounce.setChecked(CallReceiver.isDontAnnounce(this, contactInfo.get_id()));
        findViewById(R.id.button_save).setOnClickListener(view ->
                save(editPhoneticName.getText().toString().trim(), checkDontAnnounce.isChecked()));
    }

    private void save(String phoneticName, boolean dontAnnounce) {
        // An empty or all-blank name stops the save here. Nothing is written and the screen stays
        // open.
        if (TextUtils.isEmpty(phoneticName)) {
            Toasty.error(this, "Please enter phonetic name.").show();
            return;
        }
        contactInfo.setPhoneticName(phoneticName);
        // If the provider write fails, the don't-announce choice is not saved either and the
        // screen stays open.
        if (!DbUtils.updateContact(getContentResolver(), contactInfo)) {
            Toasty.error(this, "Unable to save the phonetic name.").show();
            return;
        }
        saveDontAnnounce(dontAnnounce);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Adds or removes the contact id in the comma-separated "dontAnnounce" list.
     */
    private void saveDontAnnounce(boolean dontAnnounce) {
        MyEkalipiPref pref = new MyEkalipiPref(this);
        // Splitting an empty stored value yields a single empty string, which the next line
        // removes. For example, "12,34" becomes [12, 34]. Unticking contact 34 then leaves [12],
        // which is saved as "12".
        ArrayList<String> ids = new ArrayList<>(Arrays.asList(pref.getValue("dontAnnounce").split(",")));
        ids.remove("");
        // The id is removed first and re-added only when the box is ticked, so ticking twice does
        // not add it twice.
        ids.remove(contactInfo.get_id());
        if (dontAnnounce) {
            ids.add(contactInfo.get_id());
        }
        pref.setValue("dontAnnounce", TextUtils.join(",", ids));
    }
}
