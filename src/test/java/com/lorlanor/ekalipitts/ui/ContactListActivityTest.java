/*
 * Covers the contacts screen reached from the dashboard. setUp waits until the bundled word
 * database has been copied into the files directory, then fills the contacts provider and opens
 * the screen with the dashboard's intent. The provider gets four phone contacts (one with its own
 * phonetic name, one with a word missing from the database, one with an email-like name) and one
 * contact with no phone. Tests read rows by forcing a RecyclerView layout. They check the listing
 * and word statistics, search, adapter replacement, the phones dialog, the Share text and the Edit
 * round trip through UpdateContactActivity.
 */
package com.lorlanor.ekalipitts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.adapter.ContactInfoListAdapter;
import com.lorlanor.ekalipitts.db.DbUtils;
import com.lorlanor.ekalipitts.model.ContactInfo;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contacts screen: phonetic names from the provider or the word DB, search, the phones dialog, Share and Edit.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    private ContactListActivity activity;

    @Before
    public void setUp() throws Exception {
        App app = App.getInstance();
        long size;
        // The asset stream's available() count is used as the expected size of the copied file.
        try (InputStream in = app.getAssets().open("ekalipi/ekalipi_word_db.db")) {
            size = in.available();
        }
        // The word DB copy runs in the background, so the test idles until the file on disk has
        // the asset's length.
        TestSupport.idleUntil(() -> new File(app.getFilesDir(), "ekalipi_word_db.db").length() == size);
        TestSupport.installProviders();
        TestSupport.addContact("Sita Xyz", null, "5551001");
        TestSupport.addContact("Ram Kumar", null, "5552002");
        // The only contact given its own phonetic name; the list must show it exactly as given.
        TestSupport.addContact("amit Patil", "ameŧ pāŧel", "5553003");
        TestSupport.addContact("x@y.com", null, "5554004");
        ContentValues name = new ContentValues();
        name.put(Data.RAW_CONTACT_ID, insert(RawContacts.CONTENT_URI, new ContentValues()));
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.DISPLAY_NAME, "Anil Nophone");
        insert(Data.CONTENT_URI, name);
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.button_contacts).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        activity = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
    }

    /**
     * Inserts through the resolver and returns the new row id, parsed from the last path segment
     * of the returned URI; a null URI would throw NullPointerException.
     */
    private static long insert(Uri uri, ContentValues values) {
        return Long.parseLong(App.getInstance().getContentResolver().insert(uri, values).getLastPathSegment());
    }

    /**
     * RecyclerView creates child views only during layout, so each call measures and lays it out
     * at 1000 by 1000 pixels. Rows are read as display|phonetic from the children that fit.
     */
    private List<String> rows() {
        RecyclerView recycler = activity.findViewById(R.id.recycler_contacts);
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        recycler.measure(spec, spec);
        recycler.layout(0, 0, 1000, 1000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.text_display_name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.text_phonetic_name)).getText());
        }
        return rows;
    }

    /**
     * Runs rows() first so the RecyclerView has laid out its children before one is fetched by
     * position.
     */
    private View row(int index) {
        rows();
        return ((RecyclerView) activity.findViewById(R.id.recycler_contacts)).getChildAt(index);
    }

    /**
     * Collects every TextView's text, depth first, under the given view, so dialog content can be
     * searched without knowing its layout.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void listsContactsWithPhoneticNamesAndFilters() {
        // amit Patil comes first, so the order is not plain case-sensitive string order, where
        // uppercase sorts before lowercase. The bracketed [xyz] matches the missingWord entry
        // checked below.
        List<String> all = Arrays.asList("amit Patil|ameŧ pāŧel", "Ram Kumar|rāmkumār", "Sita Xyz|seeŧā [xyz]");
        assertEquals(all, rows());
        MyEkalipiPref pref = new MyEkalipiPref(activity);
        // Word statistics stored while loading: four words counted, three found, and the missing
        // word kept as a JSON array.
        assertEquals(4, pref.getIntValue("totalWord"));
        assertEquals(3, pref.getIntValue("ekalipiWord"));
        assertEquals("[\"xyz\"]", pref.getValue("missingWord"));

        EditText search = activity.findViewById(R.id.edit_search);
        // The search "KU" matches Ram Kumar whatever the case, and clearing the field restores all
        // three rows.
        search.setText("KU");
        assertEquals(Arrays.asList("Ram Kumar|rāmkumār"), rows());
        search.setText("");
        assertEquals(all, rows());
    }

    @Test
    public void addedItemsReplaceTheShownRows() {
        // Adding the same list twice must leave the count at one list's size, so addListItems
        // replaces the rows rather than appending.
        ContactInfoListAdapter adapter = new ContactInfoListAdapter(activity);
        ArrayList<ContactInfo> contacts = DbUtils.getAllContactInfo(activity, true);
        adapter.addListItems(contacts);
        adapter.addListItems(contacts);
        assertEquals(contacts.size(), adapter.getItemCount());
    }

    @Test
    public void rowTapShowsNameStyledPhoneticNameAndEachNumberOnce() {
        // Adds a second number to Ram Kumar that differs only by a space; with spaces removed,
        // 5552002 must appear in the dialog just once.
        ContentValues phone = new ContentValues();
        phone.put(Data.RAW_CONTACT_ID, DbUtils.getContactIdByPhoneNumber(activity, "5552002").getRowContactID());
        phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "555 2002");
        insert(Data.CONTENT_URI, phone);
        // Row 1 is Ram Kumar in the sorted list.
        row(1).performClick();
        List<String> texts = new ArrayList<>();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.contains("Name: Ram Kumar"));
        // The dialog's phonetic name separates words and ends with a space, unlike the joined form
        // shown in the list.
        assertTrue(texts.contains("Phonetic Name: rām kumār "));
        assertEquals(1, texts.stream().filter(t -> t.replace(" ", "").equals("5552002")).count());
    }

    @Test
    public void shareSendsUserLinkAndContactBlock() {
        MyEkalipiPref pref = new MyEkalipiPref(App.getInstance());
        // The sharing user's own details come from preferences and end the shared text.
        pref.setValue("YourContactName", "Asha Rao");
        pref.setValue("YourPhoneticName", "āshā rāv");
        pref.setValue("YourMobileNumber", "9800000000");
        row(1).findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Hi, Ram Kumar,\n"));
        assertTrue(text.endsWith("\nName:Asha Rao\nPhonetic name:āshā rāv\nMobile:9800000000"));
        // The rid query value, cut at the next space and URL-decoded, is Base64 of name, phonetic
        // name and mobile joined by $.
        String rid = Uri.decode(text.split("rid=")[1].split(" ")[0]);
        assertEquals("Asha Rao$āshā rāv$9800000000", new String(Base64.decode(rid, 0)));
    }

    @Test
    public void editSavesPhoneticNameAndListReloads() {
        // Row 2 is Sita Xyz; Edit starts UpdateContactActivity for a result with request code
        // 7000.
        row(2).findViewById(R.id.text_edit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7000, started.requestCode);
        UpdateContactActivity update = Robolectric.buildActivity(UpdateContactActivity.class, started.intent).setup().get();
        EditText phonetic = update.findViewById(R.id.edit_phonetic_name);
        assertEquals("seeŧā [xyz]", phonetic.getText().toString());

        // A blank phonetic name is refused with a toast, and the screen stays open.
        phonetic.setText(" ");
        update.findViewById(R.id.button_save).performClick();
        assertFalse(update.isFinishing());
        assertEquals("Please enter phonetic name.", ShadowToast.getTextOfLatestToast());

        phonetic.setText("seeŧā shāh");
        update.findViewById(R.id.button_save).performClick();
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // The saved value is read back from the contacts provider through DbUtils.
        assertEquals("seeŧā shāh", DbUtils.getContactByPhoneNumber(activity, "5551001").getPhoneticGivenName());

        // Delivering RESULT_OK back to the list makes it reload, so row 2 shows the new phonetic
        // name.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("Sita Xyz|seeŧā shāh", rows().get(2));
    }
}
