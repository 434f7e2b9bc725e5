// Stand-in for the wickerlabs LogManager library (not served by any registry).
package com.wickerlabs.logmanager;

/**
 * Stand-in for the wickerlabs call-log entry (the library is not served by any registry): one
 * row of the platform call log as {@link LogsManager} read it.
 */
public class LogObject {

    private final String number;
    private final String contactName;
    private final int type;
    private final long date;
    private final int duration;

    LogObject(String number, String contactName, int type, long date, int duration) {
        this.number = number;
        this.contactName = contactName;
        this.type = type;
        this.date = date;
        this.duration = duration;
    }

    /** The other party's number as the call log stores it. */
    public String getNumber() {
        return number;
    }

    /** The name the call log cached for the number, or null when it has none. */
    public String getContactName() {
        return contactName;
    }

    /** The call's type: one of CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE, MISSED_TYPE, ... */
    public int getType() {
        return type;
    }

    /** When the call started, in milliseconds since the epoch. */
    public long getDate() {
        return date;
    }

    /** How long the call lasted, in seconds. */
    public int getDuration() {
        return duration;
    }
}
