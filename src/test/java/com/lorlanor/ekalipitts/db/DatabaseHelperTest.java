/*
 * Exercises DatabaseHelper and the dashboard sync against the bundled word database. setUp waits
 * until the copy in the files directory reaches the asset's size, so each test starts from the
 * shipped words. Sync tests start a local HTTP server, point the app at it through the
 * ekalipi.server system property, click the sync button and idle until Ion has no pending
 * requests. Other tests pass JSON answers straight to insertData or insertDataV2. Results are read
 * back through getSelectedWords/V2 and the lastSyncTime and lastSrn preferences, and tearDown
 * stops the server and clears the property.
 */
package com.lorlanor.ekalipitts.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.ion.Ion;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.model.EkalipiWord;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.standin.ReplacementServer;
import com.lorlanor.ekalipitts.ui.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The word database: the bundled copy and its version check, lookups, and the sync from the word server.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private App app;
    private File dbFile;
    private MyEkalipiPref pref;
    /**
     * JUnit 4 builds a new test instance per test, so each test gets its own server and recorded
     * requests never carry over.
     */
    private final ReplacementServer server = new ReplacementServer();

    @Before
    public void setUp() throws Exception {
        app = App.getInstance();
        pref = new MyEkalipiPref(app);
        dbFile = new File(app.getFilesDir(), "ekalipi_word_db.db");
        long size;
        try (InputStream in = app.getAssets().open("ekalipi/ekalipi_word_db.db")) {
            // The asset stream's available() count is used as the expected length of the copied
            // database file.
            size = in.available();
        }
        // The copy is written outside the test thread, so lookups made before the file reaches
        // full length could see a partial database.
        TestSupport.idleUntil(() -> dbFile.length() == size);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ekalipi.server");
    }

    /**
     * A new helper for each call, opened on the files directory that holds the copied word DB.
     */
    private DatabaseHelper helper() {
        return new DatabaseHelper(app, app.getFilesDir().getAbsolutePath());
    }

    private LinkedHashMap<String, EkalipiWord> lookup(String... words) {
        // Splits suffixes off the words first, as DbUtils does for real lookups, then uses the V2
        // lookup, whose result is keyed by the English word.
        return helper().getSelectedWordsV2(DbUtils.getWithoutSuffixWords(words));
    }

    private LinkedHashMap<String, EkalipiWord> lookupIn(String country) {
        // Country-filtered lookup of ram and john; passing null skips the filter, as the
        // keyed-by-English test shows.
        return helper().getSelectedWords(DbUtils.getWithoutSuffixWords(new String[]{"ram", "john"}), true, country);
    }

    /**
     * One row in the server's JSON shape; C_OTHER and C_TIME are fixed at o and t so tests can
     * check that they are stored.
     */
    private static JsonObject word(String english, String ekalipi, String country) {
        JsonObject word = new JsonObject();
        word.addProperty("C_ENGLISH", english);
        word.addProperty("C_EKALIPI", ekalipi);
        word.addProperty("C_OTHER", "o");
        word.addProperty("C_TIME", "t");
        word.addProperty("C_COUNTRY", country);
        return word;
    }

    /**
     * Wraps rows as a sync answer; count is fixed at 12 and lastSrn at 9 so tests can check the
     * toast text and the stored marker.
     */
    private static JsonObject answer(String lastSyncTime, JsonElement... words) {
        JsonObject answer = new JsonObject();
        JsonArray data = new JsonArray();
        for (JsonElement word : words) {
            data.add(word);
        }
        answer.add("data", data);
        answer.addProperty("count", "12");
        answer.addProperty("lastSyncTime", lastSyncTime);
        answer.addProperty("lastSrn", "9");
        return answer;
    }

    private DashboardActivity startDashboard() throws Exception {
        server.start();
        // Must be set before the activity is built, so the dashboard's requests go to this server.
        System.setProperty("ekalipi.server", server.getBaseUrl());
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private void sync(DashboardActivity dashboard) throws Exception {
        dashboard.findViewById(R.id.button_sync_words).performClick();
        // Clicking starts the request; idling until Ion has no pending requests for the dashboard
        // waits out the network round trip before assertions run.
        TestSupport.idleUntil(() -> Ion.getDefault(app).getPendingRequestCount(dashboard) == 0);
    }

    private String posted(String key) {
        // Reads one field from the JSON body of the first request the server got on the words
        // path.
        return server.getRequests(ReplacementServer.WORDS_PATH).get(0).json().get(key).getAsString();
    }

    @Test
    public void dashboardSyncUpdatesAndInsertsWordsFromServer() throws Exception {
        // Serial 1 replaces the bundled ram entry and serial 5 adds a new word; afterwards the
        // stored lastSrn is 5, the highest serial sent.
        server.addWord(1, "ram", "rāma", "r", "IN");
        server.addWord(5, "vijay", "vijay", "", "IN");
        sync(startDashboard());
        // With no stored markers, the first sync posts 0 for both.
        assertEquals("0", posted("lastSyncTime"));
        assertEquals("0", posted("lastSrn"));
        LinkedHashMap<String, EkalipiWord> words = lookup("ram", "vijay", "tara");
        assertEquals("rāma", words.get("ram").getEkalipi());
        assertEquals("r", words.get("ram").getOther());
        assertEquals("vijay", words.get("vijay").getEkalipi());
        // tara is not part of the sync and still comes from the bundled database.
        assertEquals("ŧārā", words.get("tara").getEkalipi());
        assertEquals("5", pref.getValue("lastSrn"));
        assertFalse(pref.getValue("lastSyncTime").isEmpty());
    }

    @Test
    public void syncPostsStoredMarkersAndFailedRequestChangesNothing() throws Exception {
        pref.setValue("lastSyncTime", "100");
        pref.setValue("lastSrn", "3");
        DashboardActivity dashboard = startDashboard();
        sync(dashboard);
        assertEquals("100", posted("lastSyncTime"));
        // A successful sync from marker 3 stores 4; with the server then stopped, the second
        // request fails and leaves 4 in place.
        assertEquals("4", pref.getValue("lastSrn"));
        server.stop();
        sync(dashboard);
        assertEquals("4", pref.getValue("lastSrn"));
    }

    @Test
    public void insertDataV2UpdatesSameCountryInsertsOtherAndSkipsNulls() {
        // The return value is 3 for the three data elements, the JSON null included. The null is
        // skipped, the IN row updates the bundled ram, and the US row becomes a separate entry.
        assertEquals(3, helper().insertDataV2(answer("", JsonNull.INSTANCE, word("ram", "rāma", "IN"), word("ram", "rem", "US"))));
        LinkedHashMap<String, EkalipiWord> ram = lookupIn("US");
        assertEquals("rem", ram.get("ram").getEkalipi());
        ram = lookupIn("IN");
        assertEquals("rāma", ram.get("ram").getEkalipi());
        assertEquals("o", ram.get("ram").getOther());
        assertEquals("t", ram.get("ram").getTime());
        // An empty lastSyncTime leaves lastSrn unset, while the non-empty 200 below stores both
        // markers (200 and 9).
        assertEquals("", pref.getValue("lastSrn"));

        helper().insertDataV2(answer("200"));
        assertEquals("200", pref.getValue("lastSyncTime"));
        assertEquals("9", pref.getValue("lastSrn"));
    }

    @Test
    public void aFailedRowRollsTheBatchBackAndKeepsTheSyncMarkers() {
        pref.setValue("lastSyncTime", "100");
        pref.setValue("lastSrn", "3");
        // The second element is a string rather than an object, so the batch fails after the valid
        // ram row.
        JsonObject broken = answer("500", word("ram", "rāma", "IN"), new JsonPrimitive("broken"));
        // insertDataV2 returns 0 and rolls the batch back. insertData given the same answer also
        // leaves ram at its bundled value and both markers unchanged.
        assertEquals(0, helper().insertDataV2(broken));
        helper().insertData(broken);
        assertEquals("rām", lookup("ram").get("ram").getEkalipi());
        assertEquals("100", pref.getValue("lastSyncTime"));
        assertEquals("3", pref.getValue("lastSrn"));
    }

    @Test
    public void insertDataReplacesAndStoresSyncTime() {
        helper().insertData(answer("300", word("ram", "rāma", "IN"), word("vijay", "vijay", "IN")));
        assertEquals("rāma", lookup("ram").get("ram").getEkalipi());
        assertEquals("vijay", lookup("vijay").get("vijay").getEkalipi());
        assertEquals("300", pref.getValue("lastSyncTime"));
        // The toast reports the answer's count field, 12, not the two rows actually inserted.
        assertEquals("Total words available : 12", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedWordsAreKeyedByEnglishAndFilteredByCountry() {
        LinkedHashMap<String, EkalipiWord> words = lookup("ram", "xyz");
        assertEquals(1, words.size());
        assertEquals("2020-01-15 10:30:00", words.get("ram").getTime());
        // john exists only with country US: a null country returns it, and an IN filter drops it.
        assertEquals("US", lookupIn(null).get("john").getCountry());
        assertNull(lookupIn("IN").get("john"));
    }

    @Test
    public void olderDbVersionIsReplacedCurrentOneKept() throws Exception {
        List<Runnable> copies = new ArrayList<>();
        // Copies are queued instead of run, so the copy prepareDatabase starts waits until the
        // test runs it.
        ShadowPausedAsyncTask.overrideExecutor(copies::add);
        // As the assertions show, a file with version 7 is replaced by the bundled copy, while
        // version 8 below is kept.
        writeOwnDb(7);
        helper().prepareDatabase();
        // Until the new copy is complete, the old file still serves lookups.
        assertEquals("mine", lookup("own").get("own").getEkalipi());
        // Running the queued copy overwrites the file with the bundled database, so own disappears
        // and ram returns.
        copies.forEach(Runnable::run);
        assertEquals("rām", lookup("ram").get("ram").getEkalipi());
        assertTrue(lookup("own").isEmpty());

        writeOwnDb(8);
        helper().prepareDatabase();
        // Still one queued task: with version 8, prepareDatabase schedules no copy, and the test's
        // own table stays in use.
        assertEquals(1, copies.size());
        assertEquals("mine", lookup("own").get("own").getEkalipi());
        assertTrue(lookup("ram").isEmpty());
    }

    private void writeOwnDb(int version) {
        // Replaces the file with a minimal database holding only a version row and one own→mine
        // word, so lookups show which file is in use.
        dbFile.delete();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null)) {
            db.execSQL("CREATE TABLE dbVersion (version_id INTEGER)");
            db.execSQL("INSERT INTO dbVersion VALUES (" + version + ")");
            db.execSQL("CREATE TABLE ekalipi_word (english TEXT, ekalipi TEXT, other TEXT, time TEXT, country TEXT)");
            db.execSQL("INSERT INTO ekalipi_word VALUES ('own', 'mine', '', '', 'IN')");
        }
    }
}
