/*
 * Keeps a word database that is copied out of the app's assets into a directory the caller
 * chooses, looks words up in it, and merges synced rows into it. prepareDatabase copies the
 * bundled file when none exists or when its dbVersion row is older than DATABASE_VERSION. The copy
 * is asynchronous, so a lookup made straight afterwards can run before any file is there. Lookups
 * collect the English words from every list in the map, bind them into one IN clause, and key the
 * results by English word. The two insert methods write a JSON "data" array in one transaction and
 * store sync markers in MyEkalipiPref after marking it successful. Each method opens and closes
 * its own SQLiteDatabase by file path, and onCreate and onUpgrade do nothing.
 */
package com.lorlanor.ekalipitts.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.Utility;
import com.lorlanor.ekalipitts.model.EkalipiWord;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ekalipi_word_db.db";
    /**
     * This is compared with version_id in the dbVersion table of the copied file. Raising it above
     * that value makes prepareDatabase replace the file with a new copy, which drops rows added
     * later by insertData or insertDataV2.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String TAG = "DatabaseHelper";

    private final Context myContext;
    /**
     * Full path of the file, built from the constructor's directory plus "/" plus DATABASE_NAME.
     * For example, "/data/x" gives "/data/x/ekalipi_word_db.db". Every open, copy and delete in
     * this class goes through it.
     */
    private String pathToSaveDBFile;

    public DatabaseHelper(Context context, String path) {
        // The name and version passed to the superclass only matter to the helper's own getters.
        // The methods here open pathToSaveDBFile directly.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
        this.pathToSaveDBFile = new StringBuffer(path).append("/").append(DATABASE_NAME).toString();
    }

    /**
     * For example, a stored version_id of 7 is below 8, so the file is copied again; a stored
     * value of 8 or more keeps the file as it is. A file that exists but has no readable dbVersion
     * row makes getVersionId throw out of this method, because that call is not inside a try.
     */
    public void prepareDatabase() throws IOException {
        boolean dbExist = checkDataBase();
        if (dbExist) {
            Log.d(TAG, "Database exists.");
            int currentDBVersion = getVersionId();
            if (DATABASE_VERSION > currentDBVersion) {
                Log.d(TAG, "Database version is higher than old.");
                // The old file keeps serving lookups until the new copy replaces it.
                try {
                    copyDataBase();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        } else {
            try {
                copyDataBase();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Existence alone decides the result. The file is not opened here, so its content is first
     * checked by getVersionId.
     */
    private boolean checkDataBase() {
        File dbFile = null;
        boolean checkDB = false;
        try {
            dbFile = new File(pathToSaveDBFile);
            checkDB = dbFile.exists();
        } catch (SQLiteException e) {
            Log.d(TAG, e.getMessage());
        }
        return checkDB;
    }

    // Copies the bundled database from assets to the target path in the background
    @SuppressLint("StaticFieldLeak")
    private void copyDataBase() throws IOException {

        // The copy runs on a background thread, so this returns before the file is written. It is
        // written to a temporary file that replaces the database only once complete, so a lookup
        // never opens a partial file. Copy errors are only printed and never reach the caller.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                OutputStream os;
                // Sits next to the target as "<path>.copy" and is renamed onto the database path
                // only after the stream is closed.
                File copy = new File(pathToSaveDBFile + ".copy");
                try {
                    os = new FileOutputStream(copy);
                    InputStream is = myContext.getAssets().open("ekalipi/ekalipi_word_db.db");
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at the end of the asset, which ends the loop. A 0 would also
                    // stop it, but a blocking read into a non-empty buffer does not return 0.
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                    is.close();
                    os.flush();
                    os.close();
                    copy.renameTo(new File(pathToSaveDBFile));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * After this, the next prepareDatabase call finds no file and copies the asset again from
     * scratch.
     */
    public void deleteDb() {
        File dbFile = new File(pathToSaveDBFile);
        if (dbFile.exists()) {
            dbFile.delete();
            Log.d(TAG, "Database deleted.");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Builds one "?" per bound value. For example, len 3 gives "?,?,?", which fits exactly in the
     * initial capacity of 3*2-1 = 5. When len is 0, the exception is caught by the lookup methods,
     * so an empty word map yields an empty result.
     */
    String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Flattens every list in map iteration order and ignores the source keys. A word that appears
     * under two sources is bound twice, which does not change what an IN clause matches.
     */
    String[] makeInQueryParams(HashMap<String, ArrayList<EkalipiWord>> wordsBySource){

        ArrayList<String> englishWords = new ArrayList<>();

        for (Map.Entry<String, ArrayList<EkalipiWord>> entry : wordsBySource.entrySet()) {
            for (EkalipiWord word : entry.getValue()) {
                englishWords.add(word.getEnglish());
            }
        }
        return  englishWords.toArray(new String[englishWords.size()]);

    }

    /**
     * The database is opened outside the try, so a missing file throws to the caller instead of
     * returning an empty map. This can happen while the first asset copy is still running. When
     * several rows share an English word, the last one read wins, and the key keeps the position
     * of its first appearance.
     */
    public LinkedHashMap<String, EkalipiWord> getSelectedWordsV2(HashMap<String, ArrayList<EkalipiWord>> wordsBySource) {

        LinkedHashMap<String, EkalipiWord> wordsByEnglish = new LinkedHashMap<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(pathToSaveDBFile, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = null;
        try {
            String[] params = makeInQueryParams(wordsBySource);
            String query = "SELECT english, ekalipi, other, time FROM ekalipi_word WHERE english IN ( " + makePlaceholders(params.length) + " )";
            cursor = db.rawQuery(query, params);

            while (cursor.moveToNext()) {
                EkalipiWord word = new EkalipiWord();
                word.setEnglish(cursor.getString(0));
                word.setEkalipi(cursor.getString(1));
                word.setOther(cursor.getString(2));
                word.setTime(cursor.getString(3));
                wordsByEnglish.put(word.getEnglish(), word);
            }
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();

        }finally {
            // The closes have their own catch, so a failure while closing is printed and the map
            // built so far is still returned.
            try {
                db.close();
                if (cursor != null) {
                    cursor.close();
                }
            }catch (Exception ex2)
            {
                ex2.printStackTrace();
            }
        }
        return wordsByEnglish;
    }

    /**
     * With an empty country, every row for the words is read. Otherwise, the country is bound
     * after the word values, which matches the placeholder order because countryClause follows the
     * IN list. For example, words "cat" and "dog" with country "c1" give args ["cat","dog","c1"]
     * against "IN ( ?,? ) AND (country IN (?))".
     */
    public LinkedHashMap<String, EkalipiWord> getSelectedWords(HashMap<String, ArrayList<EkalipiWord>> wordsBySource, boolean isShowMultiple,String country) {

        LinkedHashMap<String, EkalipiWord> wordsByEnglish = new LinkedHashMap<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(pathToSaveDBFile, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = null;
        try {

            String countryClause ="";
            if(TextUtils.isEmpty(country)){
                countryClause = "";
            }else{
                countryClause = " AND (country IN (?))";
            }
            String[] params = makeInQueryParams(wordsBySource);
            String[] args = params;
            if (!TextUtils.isEmpty(country)) {
                args = Arrays.copyOf(params, params.length + 1);
                args[params.length] = country;
            }
            // DISTINCT applies to all five columns, so one word can still return one row per
            // country or per differing value.
            String query = "SELECT DISTINCT ekalipi, english, other, time, country FROM ekalipi_word WHERE english IN ( " + makePlaceholders(params.length) + " )"+countryClause;
            cursor = db.rawQuery(query, args);

            while (cursor.moveToNext()) {
                EkalipiWord word = new EkalipiWord();
                word.setEnglish(cursor.getString(1));
                word.setEkalipi(cursor.getString(0));
                word.setOther(cursor.getString(2));
                word.setTime(cursor.getString(3));
                word.setCountry(cursor.getString(4));

                EkalipiWord seenWord = wordsByEnglish.get(word.getEnglish());
                String ekalipi = cursor.getString(0);
                String wordCountry = cursor.getString(4);
                // For example, with isShowMultiple, rows ("a","c1") then ("b","c2") for one word
                // leave ekalipi "a(c1)b(c2)" and country "c2". Without the flag, the second row
                // simply replaces the first. A word found in only one row gets no country suffix.
                if ((seenWord != null) && isShowMultiple) {
                    word.setEkalipi(seenWord.getEkalipi() + "(" + seenWord.getCountry()+")" + ekalipi+ "(" + wordCountry+")");
                }
                wordsByEnglish.put(word.getEnglish(), word);
            }
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();

        }finally {
            try {
                db.close();
                if (cursor != null) {
                    cursor.close();
                }
            }catch (Exception ex3)
            {
                ex3.printStackTrace();
            }
        }
        return wordsByEnglish;
    }


    /**
     * Each element of "data" is bound to the five columns and executed with the same compiled
     * statement; each bind overwrites the previous row's value. OR REPLACE replaces a row that
     * conflicts under the table's constraints and otherwise adds one. A JsonNull element, or a
     * value that comes back null for bindString, throws and rolls the whole batch back.
     */
    public void insertData(JsonObject jsonObject) {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(pathToSaveDBFile, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.beginTransaction();

            String query = "Insert or Replace into " + "ekalipi_word" + " (english, ekalipi,other, time, country) values(?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);
            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
            if ((jsonArray != null) && (jsonArray.size() > 0)) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject object = jsonArray.get(i).getAsJsonObject();
                    statement.bindString(1, Utility.getStringJsonValue(object, "C_ENGLISH"));
                    statement.bindString(2, Utility.getStringJsonValue(object, "C_EKALIPI"));
                    statement.bindString(3, Utility.getStringJsonValue(object, "C_OTHER"));
                    statement.bindString(4, Utility.getStringJsonValue(object, "C_TIME"));
                    statement.bindString(5, Utility.getStringJsonValue(object, "C_COUNTRY"));

                    statement.execute();
                }
            }

            // Shows the server's "count" field, not the number of rows written here. Creating a
            // toast needs a thread with a Looper; on any other thread this throws before
            // setTransactionSuccessful and the batch is rolled back.
            Toasty.success(this.myContext, "Total words available : " + Utility.getStringJsonValue(jsonObject,"count")).show();

            // Reached only when every row went in: a failed row rolls the whole batch back and
            // keeps the stored sync time, so the words are fetched again.
            db.setTransactionSuccessful();

            MyEkalipiPref ekalipiPref = new MyEkalipiPref(App.getInstance().getApplicationContext());
            String lastSyncTime = Utility.getStringJsonValue(jsonObject, "lastSyncTime");
            if (!TextUtils.isEmpty(lastSyncTime)) {
                ekalipiPref.setValue("lastSyncTime", lastSyncTime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This runs whether or not the try completed, and it commits only if
        // setTransactionSuccessful was reached. Opening the database sits outside the try, so a
        // missing file throws to the caller before any transaction starts.
        db.endTransaction();
        db.close();
    }


    /**
     * Returns the array size, including JsonNull elements that are skipped. For example, five
     * elements with one null give 5 but write 4 rows. It returns 0 for a missing or empty array
     * and after any failure.
     */
    public int insertDataV2(JsonObject jsonObject) {
        int count = 0;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(pathToSaveDBFile, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.beginTransaction();

            String query = "Insert or Replace into " + "ekalipi_word" + " (english, ekalipi,other, time,country) values(?,?,?,?,?)";
            String qryUpdate = "update ekalipi_word set ekalipi=?,time=?,other = ? where english = ? AND country = ?";

            SQLiteStatement statement = db.compileStatement(query);
            SQLiteStatement statementUpdate = db.compileStatement(qryUpdate);
            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
            if ((jsonArray != null) && (jsonArray.size() > 0)) {
                count = jsonArray.size();
                for (int i = 0; i < jsonArray.size(); i++) {

                    if (jsonArray.get(i).isJsonNull()) {
                        continue;
                    }

                    JsonObject object = jsonArray.get(i).getAsJsonObject();
                    statement.bindString(1, Utility.getStringJsonValue(object, "C_ENGLISH"));
                    statement.bindString(2, Utility.getStringJsonValue(object, "C_EKALIPI"));
                    statement.bindString(3, Utility.getStringJsonValue(object, "C_OTHER"));
                    statement.bindString(4, Utility.getStringJsonValue(object, "C_TIME"));
                    statement.bindString(5, Utility.getStringJsonValue(object, "C_COUNTRY"));

                    // Checks for an existing row with the same English word and country, one query
                    // per element, inside the same transaction. This lets the update keep any
                    // columns the statement does not set.
                    Cursor cursor = db.rawQuery("SELECT * FROM ekalipi_word where english = ? AND country = ?",
                            new String[]{Utility.getStringJsonValue(object, "C_ENGLISH"), Utility.getStringJsonValue(object, "C_COUNTRY")});

                    // Update the existing row for this word and country, otherwise insert a new one
                    boolean doInsert = true;
                    if (cursor != null) {
                        cursor.moveToFirst();
                        // getCount decides the path, and the result of moveToFirst is not used.
                        if (cursor.getCount() > 0) {
                            doInsert = false;
                            // The bind indices follow the placeholder order of qryUpdate (1
                            // ekalipi, 2 time, 3 other, 4 english, 5 country), not the order of
                            // these calls. The update changes every row that matches the word and
                            // country.
                            statementUpdate.bindString(1, Utility.getStringJsonValue(object, "C_EKALIPI"));
                            statementUpdate.bindString(3, Utility.getStringJsonValue(object, "C_OTHER"));
                            statementUpdate.bindString(2, Utility.getStringJsonValue(object, "C_TIME"));
                            statementUpdate.bindString(5, Utility.getStringJsonValue(object, "C_COUNTRY"));
                            statementUpdate.bindString(4, Utility.getStringJsonValue(object, "C_ENGLISH"));

                        }
                    }
                    try{
                        cursor.close();
                    }catch (Exception ex3){
                        ex3.printStackTrace();
                    }

                    if (doInsert) {
                        statement.execute();
                    } else {
                        statementUpdate.execute();
                    }
                }
            }

            // Reached only when every row went in: a failed row rolls the whole batch back, keeps
            // the sync markers and returns 0.
            db.setTransactionSuccessful();

            MyEkalipiPref ekalipiPref = new MyEkalipiPref(App.getInstance().getApplicationContext());
            String lastSyncTime = Utility.getStringJsonValue(jsonObject, "lastSyncTime");
            String lastSrn = Utility.getStringJsonValue(jsonObject, "lastSrn");
            // lastSrn is stored only together with a non-empty lastSyncTime. An empty lastSyncTime
            // leaves both stored markers unchanged.
            if (!TextUtils.isEmpty(lastSyncTime)) {
                ekalipiPref.setValue("lastSyncTime", lastSyncTime);
                ekalipiPref.setValue("lastSrn", lastSrn);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            count = 0;
        }
        db.endTransaction();
        db.close();
        return count;
    }

    /**
     * Reads version_id from the first row of dbVersion. If the table has no rows, getInt throws,
     * because the cursor is not on a row, and the exception reaches prepareDatabase.
     */
    private int getVersionId() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(pathToSaveDBFile, null, SQLiteDatabase.OPEN_READONLY);
        String query = "SELECT version_id FROM " + "dbVersion";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int v = cursor.getInt(0);
        cursor.close();
        db.close();
        return v;
    }

}
