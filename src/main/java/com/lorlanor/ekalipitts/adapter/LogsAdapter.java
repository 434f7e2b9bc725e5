/*
 * Fills one list row per LogObject from the row layout given to the constructor, reusing recycled
 * views when the list offers them. getView shows the contact name or, when that is empty, the raw
 * number, turns the CallLog type code into a word through typeName, and formats the date and
 * duration.
 */
package com.lorlanor.ekalipitts.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorlanor.ekalipitts.R;
import com.wickerlabs.logmanager.LogObject;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of the call log: the contact name (or the number), the call type, the date and the
 * duration.
 */
public class LogsAdapter extends ArrayAdapter<LogObject> {

    /**
     * The layout id to inflate for new rows; ArrayAdapter keeps its own copy private, so getView
     * reads this one.
     */
    private final int resource;

    public LogsAdapter(Context context, int resource, List<LogObject> logs) {
        super(context, resource, logs);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is; each of its four TextViews is set below, so no text
        // from an earlier position stays.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // The date is read as epoch milliseconds and shown in the default locale's short date-time
        // style; the duration goes to formatElapsedTime as seconds, so 125 shows as 02:05.
        LogObject log = getItem(position);
        ((TextView) row.findViewById(R.id.log_number)).setText(
                TextUtils.isEmpty(log.getContactName()) ? log.getNumber() : log.getContactName());
        ((TextView) row.findViewById(R.id.log_type)).setText(typeName(log.getType()));
        ((TextView) row.findViewById(R.id.log_date)).setText(
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(log.getDate())));
        ((TextView) row.findViewById(R.id.log_duration)).setText(DateUtils.formatElapsedTime(log.getDuration()));
        return row;
    }

    /**
     * Codes outside the five handled here, such as CallLog.Calls.VOICEMAIL_TYPE, fall through to
     * "Other".
     */
    private static String typeName(int type) {
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                return "Incoming";
            case CallLog.Calls.OUTGOING_TYPE:
                return "Outgoing";
            case CallLog.Calls.MISSED_TYPE:
                return "Missed";
            case CallLog.Calls.REJECTED_TYPE:
                return "Rejected";
            case CallLog.Calls.BLOCKED_TYPE:
                return "Blocked";
            default:
                return "Other";
        }
    }
}
