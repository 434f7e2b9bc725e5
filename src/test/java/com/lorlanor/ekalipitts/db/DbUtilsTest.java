/*
 * Runs DbUtils against Robolectric's contacts provider and the bundled word database. The first
 * test adds two contacts and reads the expected contact and raw-contact ids back from the
 * provider. It then checks that lookups by number, by id and for phone lists agree with those ids.
 * The second waits for the word DB copy and checks the map returned by getPhoneticNameFromDb,
 * including bracketed unknown words and rows joined across countries. The last checks that a
 * salutation stored in preferences is split off the end of a word.
 */
package com.lorlanor.ekalipitts.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.Contacts;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.model.ContactInfo;
import com.lorlanor.ekalipitts.model.ContactNames;
import com.lorlanor.ekalipitts.model.EkalipiWord;
import com.lorlanor.ekalipitts.model.Phone;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * DbUtils against the contacts provider, and phonetic names built from the word DB.
 */
@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

    private final App app = App.getInstance();

    @Test
    public void findsContactsByNumberAndId() {
        // Providers must be installed before addContact, so the inserts reach a contacts provider.
        TestSupport.installProviders();
        TestSupport.addContact("Sita Rao", null, "5550001");
        TestSupport.addContact("Rahul Patil", "rāhul pāŧel", "+1 555 0002");
        String id;
        String rawId;
        try (Cursor c = app.getContentResolver().query(Contacts.CONTENT_URI, null,
                Contacts.DISPLAY_NAME + " = 'Rahul Patil'", null, null)) {
            c.moveToFirst();
            id = c.getString(c.getColumnIndex(Contacts._ID));
            rawId = c.getString(c.getColumnIndex(Contacts.NAME_RAW_CONTACT_ID));
        }

        // The digits 5550002 match the stored +1 555 0002 even though the stored form has spaces
        // and a prefix.
        ContactInfo info = DbUtils.getContactIdByPhoneNumber(app, "5550002");
        assertEquals(id, info.get_id());
        assertEquals(rawId, info.getRowContactID());
        // An unknown number yields a ContactInfo with a null id, not a null object.
        assertNull(DbUtils.getContactIdByPhoneNumber(app, "5559999").get_id());

        ContactNames names = DbUtils.getContactNamesByContactId(app, id, rawId);
        assertEquals("Rahul", names.getGivenName());
        assertEquals("Patil", names.getFamilyName());
        assertEquals("rāhul pāŧel", names.getPhoneticGivenName());
        // The +1 form without spaces finds the same contact.
        names = DbUtils.getContactByPhoneNumber(app, "+15550002");
        assertEquals(id, names.getContact_id());
        assertEquals("rāhul pāŧel", names.getPhoneticGivenName());

        List<Phone> phones = DbUtils.getPhoneNumber(app, 1, id);
        assertEquals(1, phones.size());
        assertEquals("+1 555 0002", phones.get(0).getPhoneNumber());
        assertEquals(Phone.Type.HOME, phones.get(0).getType());
        // Type 1 gives the single home number, while type 0 returns null rather than an empty
        // list.
        assertNull(DbUtils.getPhoneNumber(app, 0, id));
    }

    @Test
    public void phoneticNameMarksMissingWordsJoinsCountriesAndTrimsAnd() throws Exception {
        File db = new File(app.getFilesDir(), "ekalipi_word_db.db");
        long size;
        try (InputStream in = app.getAssets().open("ekalipi/ekalipi_word_db.db")) {
            size = in.available();
        }
        TestSupport.idleUntil(() -> db.length() == size);
        // Key 1 holds the plain phonetic text with unknown words bracketed, key 4 the unknown
        // words and key 5 a styled copy; keys 2 and 3 come out as 1 and 2 here.
        HashMap<Integer, Object> name = DbUtils.getPhoneticNameFromDb(app, "Sunil Xyz", true, true, "IN");
        assertEquals("sunel [xyz]", name.get(1));
        assertEquals(1, name.get(2));
        assertEquals(2, name.get(3));
        assertEquals(Arrays.asList("xyz"), name.get(4));
        SpannableStringBuilder styled = (SpannableStringBuilder) name.get(5);
        // The styled text keeps a double space and a trailing space, unlike key 1, and the only
        // ForegroundColorSpan covers the bracketed unknown word.
        assertEquals("sunel  [xyz] ", styled.toString());
        ForegroundColorSpan red = styled.getSpans(0, styled.length(), ForegroundColorSpan.class)[0];
        assertEquals("[xyz]", styled.subSequence(styled.getSpanStart(red), styled.getSpanEnd(red)).toString());
        // With the two-argument overload and false, key 1 is just sunel, without the bracketed
        // word.
        assertEquals("sunel", DbUtils.getPhoneticNameFromDb(app, "Sunil Xyz", false).get(1));

        try (SQLiteDatabase words = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Adds a US row for ram and an IN row for and, so ram now has entries in two
            // countries.
            words.execSQL("INSERT INTO ekalipi_word VALUES ('ram', 'raam', '', '', 'US'), ('and', '(AND)', '', '', 'IN')");
        }
        // With no country given, each country's text is followed by its code in parentheses, the
        // bundled IN row first and then the US one.
        assertEquals("rām(IN)raam(US)", DbUtils.getPhoneticNameFromDb(app, "Ram", true).get(1));
        // The three-argument form with false gives only raam, while the four-argument form with IN
        // gives only the IN row.
        assertEquals("raam", DbUtils.getPhoneticNameFromDb(app, "Ram", true, false).get(1));
        assertEquals("rām", DbUtils.getPhoneticNameFromDb(app, "Ram", true, true, "IN").get(1));

        // and is dropped from key 1, but its ekalipi text still appears in the styled output at
        // key 5.
        name = DbUtils.getPhoneticNameFromDb(app, "Ram and", true, true, "IN");
        assertEquals("rām", name.get(1));
        assertEquals("rām (AND) ", name.get(5).toString());
    }

    @Test
    public void salutationIsSplitFromTheEndOfTheWord() {
        new MyEkalipiPref(app).setValue("salutationWordArr", "[{\"C_ENGLISH\":\"ji\",\"C_EKALIPI\":\"jee\"}]");
        // jitendraji splits into the base jitendra and the salutation ji, which takes its ekalipi
        // form jee from the preference.
        List<EkalipiWord> parts = DbUtils.getWithoutSuffixWords(new String[]{"jitendraji"}).get("jitendraji");
        assertEquals("jitendra", parts.get(0).getEnglish());
        assertEquals("ji", parts.get(1).getEnglish());
        assertEquals("jee", parts.get(1).getEkalipi());
    }
}
