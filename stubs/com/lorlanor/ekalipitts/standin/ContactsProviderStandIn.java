/*
 * Stand-in for the phone's system contacts provider (ContactsContract, authority
 * "com.android.contacts"), which Robolectric does not have. Runs install it with
 * Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
 */
package com.lorlanor.ekalipitts.standin;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.DisplayNameSources;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * A SQLite-backed contacts provider with the tables and views of the real one, reduced to what
 * the app reads and writes: raw contacts (each one makes its own contact; there is no
 * aggregation), data rows (mimetype plus data1..data15), the Contacts view (_id, display_name,
 * phonetic_name, name_raw_contact_id, lookup, has_phone_number, photo columns), the Data view
 * (data rows joined with their raw contact and contact), Phone.CONTENT_URI (the phone rows of
 * the Data view) and PhoneLookup.CONTENT_FILTER_URI/number (one row per phone row whose number
 * matches, compared with PhoneNumberUtils.compare; an empty number matches nothing).
 *
 * <p>As in the real provider, a structured-name row inserted or updated with only its display
 * name gets that name split into given / middle / family, and one written with only the parts
 * gets its display name joined from them; each raw contact's display name and phonetic name
 * (family, middle, given) are recomputed from its data rows (structured name, then phonetic
 * name, nickname, organization, phone, e-mail). applyBatch runs in one transaction, so a batch
 * is applied whole or not at all; back references work through ContentProvider's own
 * applyBatch.
 */
public class ContactsProviderStandIn extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACTS_ID = 2;
    private static final int RAW_CONTACTS = 3;
    private static final int RAW_CONTACTS_ID = 4;
    private static final int DATA = 5;
    private static final int DATA_ID = 6;
    private static final int PHONES = 7;
    private static final int PHONES_ID = 8;
    private static final int PHONE_LOOKUP = 9;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/phones/#", PHONES_ID);
        MATCHER.addURI(a, "phone_lookup", PHONE_LOOKUP);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
    }

    /** Structured-name parts that make up the display name (prefix, given, middle, family, suffix). */
    private static final String[] NAME_PARTS = {StructuredName.PREFIX, StructuredName.GIVEN_NAME,
            StructuredName.MIDDLE_NAME, StructuredName.FAMILY_NAME, StructuredName.SUFFIX};

    /** Columns of the contacts table shared by the Contacts and Data views. */
    private static final String CONTACT_COLUMNS =
            "c.lookup AS lookup, c.name_raw_contact_id AS name_raw_contact_id, "
                    + "n.display_name AS display_name, n.display_name_alt AS display_name_alt, "
                    + "n.display_name_source AS display_name_source, n.phonetic_name AS phonetic_name, "
                    + "n.phonetic_name_style AS phonetic_name_style, n.sort_key AS sort_key, "
                    + "n.sort_key_alt AS sort_key_alt, c.photo_id AS photo_id, "
                    + "c.photo_file_id AS photo_file_id, c.photo_uri AS photo_uri, "
                    + "c.photo_thumb_uri AS photo_thumb_uri, c.custom_ringtone AS custom_ringtone, "
                    + "c.send_to_voicemail AS send_to_voicemail, c.starred AS starred, c.pinned AS pinned, "
                    + "c.times_contacted AS times_contacted, c.last_time_contacted AS last_time_contacted, "
                    + "c.contact_last_updated_timestamp AS contact_last_updated_timestamp, "
                    + "(EXISTS (SELECT 1 FROM data pd JOIN raw_contacts pr ON pd.raw_contact_id = pr._id "
                    + "WHERE pr.contact_id = c._id AND pd.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')) "
                    + "AS has_phone_number, "
                    + "1 AS in_visible_group, 1 AS in_default_directory, 0 AS is_user_profile";

    private DbHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case PHONE_LOOKUP:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACTS_ID:
                return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case RAW_CONTACTS:
                return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_CONTACTS_ID:
                return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case DATA:
                return ContactsContract.Data.CONTENT_TYPE;
            case PHONES:
                return Phone.CONTENT_TYPE;
            case PHONES_ID:
                return Phone.CONTENT_ITEM_TYPE;
            case DATA_ID: {
                Cursor c = helper.getReadableDatabase().rawQuery("SELECT mimetype FROM data WHERE _id = ?",
                        new String[]{String.valueOf(ContentUris.parseId(uri))});
                try {
                    return c.moveToFirst() ? c.getString(0) : null;
                } finally {
                    c.close();
                }
            }
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                qb.setTables("view_contacts");
                break;
            case CONTACTS_ID:
                qb.setTables("view_contacts");
                qb.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case RAW_CONTACTS:
                qb.setTables("raw_contacts");
                break;
            case RAW_CONTACTS_ID:
                qb.setTables("raw_contacts");
                qb.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case DATA:
                qb.setTables("view_data");
                break;
            case DATA_ID:
                qb.setTables("view_data");
                qb.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case PHONES:
                qb.setTables("view_data");
                qb.appendWhere("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
                break;
            case PHONES_ID:
                qb.setTables("view_data");
                qb.appendWhere("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' AND _id = "
                        + ContentUris.parseId(uri));
                break;
            case PHONE_LOOKUP:
                // An empty number leaves only "phone_lookup" in the path: it matches nothing.
                String number = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
                qb.setTables("(" + phoneLookupQuery(db, number) + ")");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ContactsContract.PhoneLookup.DATA_ID;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter(ContactsContract.LIMIT_PARAM_KEY));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * The phone-lookup row source: the phone rows whose number matches, with the columns of
     * PhoneLookup (_id is the contact id).
     */
    private String phoneLookupQuery(SQLiteDatabase db, String number) {
        StringBuilder ids = new StringBuilder();
        if (!TextUtils.isEmpty(number)) {
            Cursor c = db.rawQuery("SELECT _id, data1, data4 FROM data WHERE mimetype = ?",
                    new String[]{Phone.CONTENT_ITEM_TYPE});
            try {
                while (c.moveToNext()) {
                    if (numbersMatch(number, c.getString(1)) || numbersMatch(number, c.getString(2))) {
                        ids.append(ids.length() == 0 ? "" : ",").append(c.getLong(0));
                    }
                }
            } finally {
                c.close();
            }
        }
        return "SELECT contact_id AS _id, contact_id, lookup, display_name, display_name_alt, "
                + "display_name_source, phonetic_name, sort_key, photo_id, photo_file_id, photo_uri, "
                + "photo_thumb_uri, custom_ringtone, send_to_voicemail, starred, times_contacted, "
                + "last_time_contacted, has_phone_number, in_visible_group, in_default_directory, "
                + "data1 AS number, data2 AS type, data3 AS label, data4 AS normalized_number, "
                + "_id AS data_id FROM view_data WHERE _id IN (" + ids + ")";
    }

    private boolean numbersMatch(String wanted, String stored) {
        if (TextUtils.isEmpty(stored)) {
            return false;
        }
        String a = PhoneNumberUtils.normalizeNumber(wanted);
        String b = PhoneNumberUtils.normalizeNumber(stored);
        return (!a.isEmpty() && a.equals(b)) || PhoneNumberUtils.compare(getContext(), wanted, stored);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        Uri result;
        db.beginTransaction();
        try {
            switch (MATCHER.match(uri)) {
                case RAW_CONTACTS:
                    result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                            insertRawContact(db, v));
                    break;
                case DATA:
                    result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI,
                            insertData(db, v));
                    break;
                case PHONES:
                    v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI,
                            insertData(db, v));
                    break;
                case CONTACTS:
                    throw new UnsupportedOperationException(
                            "Aggregate contacts are created automatically");
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange();
        return result;
    }

    private long insertRawContact(SQLiteDatabase db, ContentValues v) {
        if (v.containsKey(ContactsContract.RawContacts.CONTACT_ID)) {
            throw new IllegalArgumentException("contact_id is set by the provider");
        }
        long rawId = db.insertOrThrow("raw_contacts", "account_name", v);
        ContentValues contact = new ContentValues();
        contact.put("name_raw_contact_id", rawId);
        contact.put("lookup", "0r" + rawId);
        contact.put("contact_last_updated_timestamp", System.currentTimeMillis());
        long contactId = db.insertOrThrow("contacts", null, contact);
        ContentValues link = new ContentValues();
        link.put("contact_id", contactId);
        db.update("raw_contacts", link, "_id = ?", new String[]{String.valueOf(rawId)});
        return rawId;
    }

    private long insertData(SQLiteDatabase db, ContentValues v) {
        Long rawId = v.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
        String mimetype = v.getAsString(ContactsContract.Data.MIMETYPE);
        if (rawId == null) {
            throw new IllegalArgumentException("raw_contact_id is required");
        }
        if (TextUtils.isEmpty(mimetype)) {
            throw new IllegalArgumentException("mimetype is required");
        }
        if (!exists(db, "raw_contacts", rawId)) {
            throw new IllegalArgumentException("No raw contact " + rawId);
        }
        fixValues(mimetype, v, v);
        long id = db.insertOrThrow("data", null, v);
        updateRawContactNames(db, rawId);
        return id;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            switch (MATCHER.match(uri)) {
                case DATA:
                case DATA_ID:
                case PHONES:
                case PHONES_ID:
                    for (long id : selectIds(db, uri, selection, selectionArgs)) {
                        count += updateData(db, id, values);
                    }
                    break;
                case RAW_CONTACTS:
                case RAW_CONTACTS_ID:
                    for (long id : selectIds(db, uri, selection, selectionArgs)) {
                        // The values are written as given and dirty and version are left as they
                        // were; for a caller that is not a sync adapter, the real provider also
                        // marks a changed raw contact dirty and raises its version.
                        count += db.update("raw_contacts", values, "_id = " + id, null);
                        updateRawContactNames(db, id);
                    }
                    break;
                case CONTACTS:
                case CONTACTS_ID:
                    for (long id : selectIds(db, uri, selection, selectionArgs)) {
                        // Any column in values is written to the contacts row as it stands, and
                        // nothing is passed on to the contact's raw contacts; the real provider
                        // applies only the contact options, such as starred, custom ringtone and
                        // send to voicemail, and copies them to the contact's raw contacts.
                        count += db.update("contacts", values, "_id = " + id, null);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private int updateData(SQLiteDatabase db, long id, ContentValues values) {
        ContentValues existing = new ContentValues();
        Cursor c = db.rawQuery("SELECT * FROM data WHERE _id = " + id, null);
        try {
            if (!c.moveToFirst()) {
                return 0;
            }
            for (int i = 0; i < c.getColumnCount(); i++) {
                if (c.getType(i) != Cursor.FIELD_TYPE_BLOB) {
                    existing.put(c.getColumnName(i), c.getString(i));
                }
            }
        } finally {
            c.close();
        }
        ContentValues update = new ContentValues(values);
        ContentValues augmented = new ContentValues(existing);
        augmented.putAll(update);
        String mimetype = augmented.getAsString(ContactsContract.Data.MIMETYPE);
        fixValues(mimetype, augmented, update);
        int n = db.update("data", update, "_id = " + id, null);
        updateRawContactNames(db, existing.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        Long newRawId = update.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
        if (newRawId != null) {
            updateRawContactNames(db, newRawId);
        }
        return n;
    }

    /** The app deletes no contacts. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every delete throws here, for any uri; the real provider deletes the rows a uri names,
        // and for a raw contact it only flags the row deleted unless the caller is a sync adapter.
        throw new UnsupportedOperationException("delete is not supported: " + uri);
    }

    /** Runs the whole batch in one transaction: every operation is applied, or none. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /** The _ids of the rows that the uri and selection name, read through the matching view. */
    private ArrayList<Long> selectIds(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor c = query(uri, new String[]{"_id"}, selection, selectionArgs, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    private static boolean exists(SQLiteDatabase db, String table, long id) {
        Cursor c = db.rawQuery("SELECT 1 FROM " + table + " WHERE _id = " + id, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    /**
     * The provider's own fix-ups of a data row being written: augmented is the whole row after the
     * write, update the values to store (changed in place).
     */
    private void fixValues(String mimetype, ContentValues augmented, ContentValues update) {
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String unstructured = update.getAsString(StructuredName.DISPLAY_NAME);
            boolean touchedUnstructured = !TextUtils.isEmpty(unstructured);
            boolean touchedStructured = false;
            boolean specifiedStructured = false;
            for (String part : NAME_PARTS) {
                touchedStructured |= !TextUtils.isEmpty(update.getAsString(part));
                specifiedStructured |= update.containsKey(part);
            }
            if (touchedUnstructured && !touchedStructured) {
                Name name = Name.split(unstructured);
                update.put(StructuredName.PREFIX, name.prefix);
                update.put(StructuredName.GIVEN_NAME, name.given);
                update.put(StructuredName.MIDDLE_NAME, name.middle);
                update.put(StructuredName.FAMILY_NAME, name.family);
                update.put(StructuredName.SUFFIX, name.suffix);
            } else if (!touchedUnstructured && specifiedStructured) {
                ContentValues whole = new ContentValues(augmented);
                whole.putAll(update);
                update.put(StructuredName.DISPLAY_NAME, Name.from(whole).join(true));
            }
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)
                && update.containsKey(Phone.NUMBER) && !update.containsKey(Phone.NORMALIZED_NUMBER)) {
            String number = update.getAsString(Phone.NUMBER);
            update.put(Phone.NORMALIZED_NUMBER, TextUtils.isEmpty(number) ? null
                    : PhoneNumberUtils.formatNumberToE164(number, countryIso()));
        }
    }

    private String countryIso() {
        String iso = null;
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                iso = tm.getNetworkCountryIso();
                if (TextUtils.isEmpty(iso)) {
                    iso = tm.getSimCountryIso();
                }
            }
        } catch (RuntimeException ignored) {
            // no telephony: fall back to the locale
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return TextUtils.isEmpty(iso) ? "US" : iso.toUpperCase(Locale.US);
    }

    /**
     * Recomputes a raw contact's display name, alternative name, source, phonetic name and sort
     * keys from its data rows, choosing the best source as the real provider does.
     */
    private void updateRawContactNames(SQLiteDatabase db, long rawId) {
        int bestSource = DisplayNameSources.UNDEFINED;
        String displayName = null;
        String displayNameAlt = null;
        String phoneticName = null;
        Cursor c = db.rawQuery("SELECT * FROM data WHERE raw_contact_id = " + rawId + " ORDER BY _id", null);
        try {
            while (c.moveToNext()) {
                String mimetype = c.getString(c.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));
                boolean primary = c.getInt(c.getColumnIndexOrThrow(ContactsContract.Data.IS_PRIMARY)) != 0;
                int source = sourceOf(mimetype);
                Name name = null;
                if (source == DisplayNameSources.STRUCTURED_NAME) {
                    ContentValues row = new ContentValues();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        if (c.getType(i) != Cursor.FIELD_TYPE_BLOB) {
                            row.put(c.getColumnName(i), c.getString(i));
                        }
                    }
                    name = Name.from(row);
                    if (name.isEmpty()) {
                        source = DisplayNameSources.STRUCTURED_PHONETIC_NAME;
                    }
                }
                if (source == DisplayNameSources.UNDEFINED || source < bestSource
                        || (source == bestSource && !primary)) {
                    continue;
                }
                if (name != null) {
                    String phonetic = name.joinPhonetic();
                    if (name.isEmpty() && TextUtils.isEmpty(phonetic)) {
                        continue;
                    }
                    bestSource = source;
                    displayName = name.isEmpty() ? phonetic : name.join(true);
                    displayNameAlt = name.isEmpty() ? phonetic : name.join(false);
                    phoneticName = phonetic;
                } else {
                    String value = c.getString(c.getColumnIndexOrThrow(
                            Organization.CONTENT_ITEM_TYPE.equals(mimetype) && c.isNull(
                                    c.getColumnIndexOrThrow(Organization.COMPANY))
                                    ? Organization.TITLE : "data1"));
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    bestSource = source;
                    displayName = value;
                    displayNameAlt = value;
                    phoneticName = null;
                }
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("display_name", displayName);
        v.put("display_name_alt", displayNameAlt);
        v.put("display_name_source", bestSource);
        v.put("phonetic_name", phoneticName);
        // Both sort keys are copies of the display names; the real provider builds locale-aware
        // sort keys, which for some scripts, Chinese for example, differ from the display name.
        v.put("sort_key", displayName);
        v.put("sort_key_alt", displayNameAlt);
        db.update("raw_contacts", v, "_id = " + rawId, null);
        db.execSQL("UPDATE contacts SET contact_last_updated_timestamp = ? WHERE _id = "
                + "(SELECT contact_id FROM raw_contacts WHERE _id = ?)", new Object[]{System.currentTimeMillis(), rawId});
    }

    private static int sourceOf(String mimetype) {
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
            return DisplayNameSources.STRUCTURED_NAME;
        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
            return DisplayNameSources.NICKNAME;
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
            return DisplayNameSources.ORGANIZATION;
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
            return DisplayNameSources.PHONE;
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
            return DisplayNameSources.EMAIL;
        }
        return DisplayNameSources.UNDEFINED;
    }

    /** A structured name's parts, split from and joined into display names the western way. */
    private static final class Name {
        String prefix;
        String given;
        String middle;
        String family;
        String suffix;
        String phoneticGiven;
        String phoneticMiddle;
        String phoneticFamily;

        static Name from(ContentValues v) {
            Name n = new Name();
            n.prefix = v.getAsString(StructuredName.PREFIX);
            n.given = v.getAsString(StructuredName.GIVEN_NAME);
            n.middle = v.getAsString(StructuredName.MIDDLE_NAME);
            n.family = v.getAsString(StructuredName.FAMILY_NAME);
            n.suffix = v.getAsString(StructuredName.SUFFIX);
            n.phoneticGiven = v.getAsString(StructuredName.PHONETIC_GIVEN_NAME);
            n.phoneticMiddle = v.getAsString(StructuredName.PHONETIC_MIDDLE_NAME);
            n.phoneticFamily = v.getAsString(StructuredName.PHONETIC_FAMILY_NAME);
            return n;
        }

        /** "A" is the given name; "A B" given and family; "A B C D" given "A B", middle C, family D. */
        static Name split(String displayName) {
            Name n = new Name();
            // The name is split on white space alone, so prefix and suffix always stay null and a
            // title such as "Dr" or "Jr" ends up in the given or family name; the real provider's
            // name splitter recognizes common prefixes and suffixes and stores them in those
            // parts.
            String[] tokens = displayName.trim().split("\\s+");
            int count = tokens.length;
            if (count >= 2) {
                n.family = tokens[count - 1];
                count--;
            }
            if (count >= 2) {
                n.middle = tokens[count - 1];
                count--;
            }
            n.given = TextUtils.join(" ", Arrays.copyOf(tokens, count));
            return n;
        }

        boolean isEmpty() {
            return TextUtils.isEmpty(prefix) && TextUtils.isEmpty(given) && TextUtils.isEmpty(middle)
                    && TextUtils.isEmpty(family) && TextUtils.isEmpty(suffix);
        }

        /** "prefix given middle family, suffix", or family first: "family, given middle, suffix". */
        String join(boolean givenFirst) {
            StringBuilder sb = new StringBuilder();
            if (givenFirst) {
                append(sb, prefix, " ");
                append(sb, given, " ");
                append(sb, middle, " ");
                append(sb, family, " ");
            } else {
                append(sb, prefix, " ");
                append(sb, family, " ");
                boolean more = !TextUtils.isEmpty(given) || !TextUtils.isEmpty(middle);
                if (more && !TextUtils.isEmpty(family)) {
                    sb.append(',');
                }
                append(sb, given, " ");
                append(sb, middle, " ");
            }
            if (!TextUtils.isEmpty(suffix) && sb.length() > 0) {
                sb.append(',');
            }
            append(sb, suffix, " ");
            return sb.length() == 0 ? null : sb.toString();
        }

        /** Phonetic parts in the order the real provider joins them: family, middle, given. */
        String joinPhonetic() {
            StringBuilder sb = new StringBuilder();
            append(sb, phoneticFamily, " ");
            append(sb, phoneticMiddle, " ");
            append(sb, phoneticGiven, " ");
            return sb.length() == 0 ? null : sb.toString();
        }

        private static void append(StringBuilder sb, String part, String separator) {
            if (part == null || part.trim().isEmpty()) {
                return;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part.trim());
        }
    }

    /** An in-memory database with the provider's tables and the Contacts and Data views. */
    private static final class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // A null database name gives an in-memory database, so every row is lost when the
            // provider object is created again; the real contacts provider keeps its rows in a
            // database file that outlives the provider.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name_raw_contact_id INTEGER, lookup TEXT, photo_id INTEGER, photo_file_id INTEGER, "
                    + "photo_uri TEXT, photo_thumb_uri TEXT, custom_ringtone TEXT, "
                    + "send_to_voicemail INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0, "
                    + "pinned INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0, "
                    + "last_time_contacted INTEGER, contact_last_updated_timestamp INTEGER)");
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "contact_id INTEGER, account_name TEXT, account_type TEXT, data_set TEXT, "
                    + "sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0, "
                    + "deleted INTEGER NOT NULL DEFAULT 0, aggregation_mode INTEGER NOT NULL DEFAULT 0, "
                    + "starred INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT, "
                    + "send_to_voicemail INTEGER NOT NULL DEFAULT 0, display_name TEXT, "
                    + "display_name_alt TEXT, display_name_source INTEGER NOT NULL DEFAULT 0, "
                    + "phonetic_name TEXT, phonetic_name_style INTEGER, sort_key TEXT, sort_key_alt TEXT, "
                    + "sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
            StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, "
                    + "is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0, "
                    + "data_version INTEGER NOT NULL DEFAULT 0");
            for (int i = 1; i <= 14; i++) {
                data.append(", data").append(i).append(" TEXT");
            }
            data.append(", data15 BLOB, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)");
            db.execSQL(data.toString());
            db.execSQL("CREATE VIEW view_contacts AS SELECT c._id AS _id, " + CONTACT_COLUMNS
                    + " FROM contacts c LEFT JOIN raw_contacts n ON n._id = c.name_raw_contact_id");
            StringBuilder dataColumns = new StringBuilder();
            for (int i = 1; i <= 15; i++) {
                dataColumns.append("d.data").append(i).append(" AS data").append(i).append(", ");
            }
            for (int i = 1; i <= 4; i++) {
                dataColumns.append("d.data_sync").append(i).append(" AS data_sync").append(i).append(", ");
            }
            db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, "
                    + "d.mimetype AS mimetype, d.is_primary AS is_primary, "
                    + "d.is_super_primary AS is_super_primary, d.data_version AS data_version, "
                    + dataColumns
                    + "r.contact_id AS contact_id, r.account_name AS account_name, "
                    + "r.account_type AS account_type, r.data_set AS data_set, r.sourceid AS sourceid, "
                    + "r.version AS version, r.dirty AS dirty, " + CONTACT_COLUMNS
                    + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id "
                    + "LEFT JOIN contacts c ON c._id = r.contact_id "
                    + "LEFT JOIN raw_contacts n ON n._id = c.name_raw_contact_id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // one version only
        }
    }
}
