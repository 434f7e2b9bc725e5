// Stand-in for the wickerlabs LogManager library (not served by any registry).
package com.wickerlabs.logmanager;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wickerlabs LogsManager (not served by any registry): reads the platform
 * call log through the ContentResolver ({@link CallLog.Calls#CONTENT_URI}) and returns its rows
 * as {@link LogObject}s, newest first. Reading needs READ_CALL_LOG; without it (or with no
 * call-log provider) the list is empty.
 */
public class LogsManager {

    /** Asks {@link #getLogs(int)} for every call, whatever its type. */
    public static final int ALL_CALLS = 814;

    private static final String TAG = "LogsManager";

    private final Context context;

    public LogsManager(Context context) {
        this.context = context;
    }

    /**
     * The call-log rows of the given kind: {@link #ALL_CALLS}, or one CallLog.Calls type
     * (INCOMING_TYPE, OUTGOING_TYPE, MISSED_TYPE, ...) to get only calls of that type. The
     * returned list is the caller's to change.
     */
    public List<LogObject> getLogs(int callType) {
        List<LogObject> logs = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (callType != ALL_CALLS) {
            selection = CallLog.Calls.TYPE + " = ?";
            selectionArgs = new String[]{String.valueOf(callType)};
        }
        String[] projection = {
                CallLog.Calls.NUMBER,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.TYPE,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION
        };
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection,
                    selection, selectionArgs, CallLog.Calls.DATE + " DESC");
        } catch (SecurityException e) {
            Log.w(TAG, "Call log not readable: " + e.getMessage());
            return logs;
        }
        if (cursor == null) {
            return logs;
        }
        try {
            int numberIdx = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int nameIdx = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int typeIdx = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int dateIdx = cursor.getColumnIndex(CallLog.Calls.DATE);
            int durationIdx = cursor.getColumnIndex(CallLog.Calls.DURATION);
            while (cursor.moveToNext()) {
                int type = intAt(cursor, typeIdx);
                if (callType != ALL_CALLS && type != callType) {
                    continue;
                }
                logs.add(new LogObject(
                        stringAt(cursor, numberIdx),
                        stringAt(cursor, nameIdx),
                        type,
                        longAt(cursor, dateIdx),
                        intAt(cursor, durationIdx)));
            }
        } finally {
            cursor.close();
        }
        return logs;
    }

    private static String stringAt(Cursor cursor, int index) {
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static int intAt(Cursor cursor, int index) {
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    private static long longAt(Cursor cursor, int index) {
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }
}
