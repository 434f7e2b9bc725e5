/*
 * Stand-in for the phone's call-log provider (android.provider.CallLog, authority "call_log"),
 * which Robolectric does not have. Runs install it with
 * Robolectric.setupContentProvider(CallLogProviderStandIn.class, CallLog.AUTHORITY).
 */
package com.lorlanor.ekalipitts.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * A SQLite-backed call log: one table with the CallLog.Calls columns, served at
 * CallLog.Calls.CONTENT_URI (content://call_log/calls) and calls/#. Inserts, queries (projection,
 * selection, sort order, which defaults to Calls.DEFAULT_SORT_ORDER "date DESC", and the limit /
 * offset query parameters), updates and deletes work as on the real provider; a column the real
 * table lacks is refused, last_modified is kept up to date, and add_for_all_users is accepted and
 * dropped.
 */
public class CallLogProviderStandIn extends ContentProvider {

    private static final int CALLS = 1;
    private static final int CALLS_ID = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALLS_ID);
    }

    /** Column name and SQL type of each column of the calls table. */
    private static final String[][] COLUMNS = {
            {"_id", "INTEGER PRIMARY KEY AUTOINCREMENT"},
            {"number", "TEXT"},
            {"presentation", "INTEGER NOT NULL DEFAULT 1"},
            {"post_dial_digits", "TEXT NOT NULL DEFAULT ''"},
            {"via_number", "TEXT NOT NULL DEFAULT ''"},
            {"date", "INTEGER"},
            {"duration", "INTEGER"},
            {"data_usage", "INTEGER"},
            {"type", "INTEGER"},
            {"features", "INTEGER NOT NULL DEFAULT 0"},
            {"subscription_component_name", "TEXT"},
            {"subscription_id", "TEXT"},
            {"phone_account_address", "TEXT"},
            {"phone_account_hidden", "INTEGER NOT NULL DEFAULT 0"},
            {"new", "INTEGER"},
            {"name", "TEXT"},
            {"numbertype", "INTEGER"},
            {"numberlabel", "TEXT"},
            {"countryiso", "TEXT"},
            {"voicemail_uri", "TEXT"},
            {"is_read", "INTEGER"},
            {"geocoded_location", "TEXT"},
            {"lookup_uri", "TEXT"},
            {"matched_number", "TEXT"},
            {"normalized_number", "TEXT"},
            {"photo_id", "INTEGER NOT NULL DEFAULT 0"},
            {"photo_uri", "TEXT"},
            {"formatted_number", "TEXT"},
            {"transcription", "TEXT"},
            {"transcription_state", "INTEGER NOT NULL DEFAULT 0"},
            {"last_modified", "INTEGER"},
            {"call_screening_component_name", "TEXT"},
            {"call_screening_app_name", "TEXT"},
            {"block_reason", "INTEGER NOT NULL DEFAULT 0"},
            {"missed_reason", "INTEGER NOT NULL DEFAULT 0"},
            {"priority", "INTEGER NOT NULL DEFAULT 0"},
            {"subject", "TEXT"},
            {"location", "TEXT"},
            {"composer_photo_uri", "TEXT"},
            {"is_business_call", "INTEGER NOT NULL DEFAULT 0"},
            {"asserted_display_name", "TEXT"},
    };

    private static final Set<String> COLUMN_NAMES = new HashSet<>();

    static {
        for (String[] column : COLUMNS) {
            COLUMN_NAMES.add(column[0]);
        }
    }

    private DbHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CALLS:
                return CallLog.Calls.CONTENT_TYPE;
            case CALLS_ID:
                return CallLog.Calls.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    /**
     * No caller permission is checked here or in insert, update or delete, unlike the platform's
     * call-log provider, which requires READ_CALL_LOG to read and WRITE_CALL_LOG to write.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("calls");
        appendIdWhere(qb, uri);
        String limit = uri.getQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY);
        String offset = uri.getQueryParameter(CallLog.Calls.OFFSET_PARAM_KEY);
        // When both limit and offset are given, they are joined as "offset,limit" for SQLite's
        // LIMIT clause, so limit=10 with offset=20 becomes "20,10". A limit given alone is passed
        // through as it stands, and an offset given alone is ignored.
        if (!TextUtils.isEmpty(limit) && !TextUtils.isEmpty(offset)) {
            limit = Integer.parseInt(offset) + "," + Integer.parseInt(limit);
        }
        Cursor cursor = qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, TextUtils.isEmpty(sortOrder) ? CallLog.Calls.DEFAULT_SORT_ORDER : sortOrder,
                TextUtils.isEmpty(limit) ? null : limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALLS) {
            throw new IllegalArgumentException("Cannot insert into URI " + uri);
        }
        ContentValues v = checked(values);
        if (!v.containsKey(CallLog.Calls.LAST_MODIFIED)) {
            v.put(CallLog.Calls.LAST_MODIFIED, System.currentTimeMillis());
        }
        long id = helper.getWritableDatabase().insertOrThrow("calls", CallLog.Calls.NUMBER, v);
        notifyChange();
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues v = checked(values);
        if (!v.containsKey(CallLog.Calls.LAST_MODIFIED)) {
            v.put(CallLog.Calls.LAST_MODIFIED, System.currentTimeMillis());
        }
        int count = helper.getWritableDatabase().update("calls", v, where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete("calls", where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /** A copy of values without add_for_all_users; a column the table lacks is refused. */
    private static ContentValues checked(ContentValues values) {
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        v.remove(CallLog.Calls.ADD_FOR_ALL_USERS);
        for (String key : v.keySet()) {
            if (!COLUMN_NAMES.contains(key)) {
                throw new IllegalArgumentException("Column '" + key + "' is invalid.");
            }
        }
        return v;
    }

    private static void appendIdWhere(SQLiteQueryBuilder qb, Uri uri) {
        switch (MATCHER.match(uri)) {
            case CALLS:
                break;
            case CALLS_ID:
                qb.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case CALLS:
                return selection;
            case CALLS_ID:
                String id = "_id = " + ContentUris.parseId(uri);
                return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
    }

    /** An in-memory database holding the calls table. */
    private static final class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // The null name makes SQLiteOpenHelper open an in-memory database, so every call row
            // is lost when the provider object goes away, unlike the phone's call-log provider,
            // which stores its calls in a database file that survives restarts.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE calls (");
            for (int i = 0; i < COLUMNS.length; i++) {
                sql.append(i == 0 ? "" : ", ").append('"').append(COLUMNS[i][0]).append("\" ")
                        .append(COLUMNS[i][1]);
            }
            db.execSQL(sql.append(')').toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // one version only
        }
    }
}
