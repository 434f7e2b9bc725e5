/*
 * Shows the contacts in a RecyclerView and narrows them as the user types in the search box.
 * loadContacts reads the contacts from DbUtils for the current country and installs a new
 * ContactInfoListAdapter on the list. The text watcher passes each edited search text to whichever
 * adapter is current at that moment. When a screen started with REQUEST_UPDATE_CONTACT returns
 * RESULT_OK, the contacts are read again and the adapter is replaced.
 */
package com.lorlanor.ekalipitts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.adapter.ContactInfoListAdapter;
import com.lorlanor.ekalipitts.db.DbUtils;
import com.lorlanor.ekalipitts.model.ContactInfo;

import java.util.ArrayList;

/**
 * Lists the contacts with their phonetic names (stored, or built from the word database), with a
 * search box. A saved edit (request 7000) reloads the list.
 */
public class ContactListActivity extends BaseActivity {

    public static final int REQUEST_UPDATE_CONTACT = 7000;

    /**
     * Country of the word-database rows used for phonetic names; null takes every country.
     */
    public String country;

    private RecyclerView recyclerContacts;
    private ContactInfoListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_contact_list);
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.contacts);
        recyclerContacts = findViewById(R.id.recycler_contacts);
        recyclerContacts.setLayoutManager(new LinearLayoutManager(this));
        ((EditText) findViewById(R.id.edit_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This reads the adapter field on every edit rather than a captured instance, so
                // after a reload the filter goes to the new adapter.
                adapter.filter(s.toString());
            }
        });
        // This must come after recyclerContacts is assigned, because loadContacts installs the
        // adapter on it.
        loadContacts();
    }

    private void loadContacts() {
        // A null result is swapped for an empty list on the next line, so the adapter and the
        // search filter always get a list.
        ArrayList<ContactInfo> contacts = DbUtils.getAllContactInfo(this, true, country);
        adapter = new ContactInfoListAdapter(this, contacts != null ? contacts : new ArrayList<>());
        recyclerContacts.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or a result for any other request, leaves the current list as it is.
        if (requestCode == REQUEST_UPDATE_CONTACT && resultCode == RESULT_OK) {
            loadContacts();
        }
    }
}
