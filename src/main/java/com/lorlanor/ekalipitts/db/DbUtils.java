/*
 * Reads and writes the Android contacts provider, and turns display names into phonetic text
 * through a local word table. Phone lookups go through the PhoneLookup filter URI to a lookup key,
 * and then to the structured-name rows in ContactsContract.Data, giving ContactInfo ids or
 * ContactNames parts. getAllContactInfo lists contacts that have a phone number and can fill empty
 * phonetic names through getPhoneticNameFromDb. That method splits names with
 * getWithoutSuffixWords, looks the pieces up through DatabaseHelper, and the caller stores the
 * word counts in preferences. The update and insert methods send ContentProviderOperation batches
 * and report success as a boolean.
 */
package com.lorlanor.ekalipitts.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.Utility;
import com.lorlanor.ekalipitts.model.ContactInfo;
import com.lorlanor.ekalipitts.model.ContactNames;
import com.lorlanor.ekalipitts.model.EkalipiWord;
import com.lorlanor.ekalipitts.model.Phone;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DbUtils {

    /**
     * Display-name column: DISPLAY_NAME_PRIMARY on Honeycomb and later, the older DISPLAY_NAME
     * below that. FILTER, ORDER and the column read in getAllContactInfo all use it, so they stay
     * consistent.
     */
    private static final String DISPLAY_NAME = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
            ContactsContract.Contacts.DISPLAY_NAME_PRIMARY :
            ContactsContract.Contacts.DISPLAY_NAME;


    private static final String FILTER = DISPLAY_NAME + " NOT LIKE '%@%'";
    /**
     * Sort clause; %1$s inserts the display-name column, and COLLATE NOCASE sorts "alice" before
     * "Bob" instead of putting uppercase first.
     */
    private static final String ORDER = String.format("%1$s COLLATE NOCASE", DISPLAY_NAME);

    /**
     * Not instantiable; every member is static.
     */
    private DbUtils() {
    }

    /**
     * Collects the structured-name parts of the contact whose LOOKUP_KEY equals the given value.
     * Each matching StructuredName row is visited in GIVEN_NAME order, and a non-empty field
     * overwrites what an earlier row set, so with several rows the last non-empty value per field
     * wins. Fields that are empty in every row are never set, and with no rows a fresh
     * ContactNames is returned.
     */
    public static ContactNames getContactNamesByLookupId(Context context, String rowContactId) {
        //retrieve the structured name parts for the lookup key
        String whereName = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.LOOKUP_KEY + " = ?";
        String[] whereNameParams = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, rowContactId};
        // A null projection returns every column, so each getColumnIndex call below finds its name
        // column.
        Cursor nameCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, whereName, whereNameParams, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

        ContactNames name = new ContactNames();

        while (nameCur.moveToNext()) {
            String givenName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
            String familyName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
            String middleName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
            String phoneticGivenName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
            String phoneticMiddleName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME));
            String phoneticFamilyName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));
            if (!TextUtils.isEmpty(givenName)) {
                name.setGivenName(givenName);
            }
            if (!TextUtils.isEmpty(middleName)) {
                name.setMiddleName(middleName);
            }
            if (!TextUtils.isEmpty(familyName)) {
                name.setFamilyName(familyName);
            }
            if (!TextUtils.isEmpty(phoneticGivenName)) {
                name.setPhoneticGivenName(phoneticGivenName);
            }
            if (!TextUtils.isEmpty(phoneticMiddleName)) {
                name.setPhoneticMiddleName(phoneticMiddleName);
            }
            if (!TextUtils.isEmpty(phoneticFamilyName)) {
                name.setPhoneticFamilyName(phoneticFamilyName);
            }
        }
        // Closed before returning; the values are already copied into the result object.
        nameCur.close();
        return name;
    }

    /**
     * Resolves a phone number in two steps. PhoneLookup gives the lookup key (column 1) and the
     * data id (column 2), then getContactIDByLookupId turns the key into raw contact and contact
     * ids. When a key is found, the whole object is replaced, so the DATA_ID from the first step
     * is not kept. When no number matches, an empty ContactInfo comes back.
     */
    public static ContactInfo getContactIdByPhoneNumber(Context context, String phoneNumber) {


        ContactInfo contactInfo = new ContactInfo();
        // Uri.encode escapes characters such as '+' and spaces, so the number stays a single path
        // segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY,
                ContactsContract.PhoneLookup.DATA_ID
        };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            // Only the first match is used; the column indexes follow the projection order: 0
            // display name, 1 lookup key, 2 data id.
            if (cursor.moveToFirst()) {
                // The lookup key is held in the rowContactID field only until the check below
                // passes it on to the second step.
                contactInfo.setRowContactID(cursor.getString(1));
                contactInfo.set_id(cursor.getString(2));
            }
            cursor.close();
        }
        // TextUtils.isEmpty treats both null and "" as empty, so a missing key skips the second
        // query.
        if (!TextUtils.isEmpty(contactInfo.getRowContactID())) {
            contactInfo = getContactIDByLookupId(context, contactInfo.getRowContactID());
        }
        return contactInfo;
    }

    /**
     * Reads only the first StructuredName row for the lookup key, in GIVEN_NAME order, and copies
     * its RAW_CONTACT_ID and CONTACT_ID. The contact id is stored only when the raw id is
     * non-empty. With no matching row, an empty ContactInfo is returned.
     */
    public static ContactInfo getContactIDByLookupId(Context context, String rowContactId) {
        //retrieve the correct raw contact id from the lookup key
        String whereName = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.LOOKUP_KEY + " = ?";
        String[] whereNameParams = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, rowContactId};
        Cursor nameCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, whereName, whereNameParams, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

        ContactInfo name = new ContactInfo();

        // if rather than while: later rows are ignored.
        if (nameCur.moveToNext()) {
            String rowId = nameCur.getString(nameCur.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
            String contactId = nameCur.getString(nameCur.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            if (!TextUtils.isEmpty(rowId)) {
                name.setRowContactID(rowId);
                name.set_id(contactId);
            }
        }
        nameCur.close();
        return name;
    }

    /**
     * Same phone lookup as getContactIdByPhoneNumber, but it returns name parts. The lookup key
     * feeds getContactNamesByLookupId, and the contact id is attached afterwards. When nothing
     * matches, lookupKey stays "" and the name query runs with that empty key.
     */
    public static ContactNames getContactByPhoneNumber(Context context, String phoneNumber) {

        String lookupKey = "";
        String id = "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY};
        // PhoneLookup.CONTACT_ID is requested only on API 24 (N) and later. On older versions the
        // id stays "", and reading column 2 below carries the same version check, because that
        // column exists only in the longer projection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY, ContactsContract.PhoneLookup.CONTACT_ID};
        }
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lookupKey = cursor.getString(1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    id = cursor.getString(2);
                }
            }
            cursor.close();
        }
        ContactNames contactNames = getContactNamesByLookupId(context, lookupKey);
        // Guards against a null result so that setContact_id below cannot fail.
        if (contactNames == null) {
            contactNames = new ContactNames();
        }
        contactNames.setContact_id(id);
        return contactNames;
    }


    /**
     * Convenience overload: multiple matches allowed and no country.
     */
    public static HashMap<Integer, Object> getPhoneticNameFromDb(Context context, String name, boolean isEnglishSquare) {
        return getPhoneticNameFromDb(context, name, isEnglishSquare, true);
    }

    /**
     * Convenience overload that passes a null country.
     */
    public static HashMap<Integer, Object> getPhoneticNameFromDb(Context context, String name, boolean isEnglishSquare, boolean isShowMultiple) {
        return getPhoneticNameFromDb(context, name, isEnglishSquare, isShowMultiple, null);
    }

    // Result keys: 1 phonetic name, 2 words found, 3 total words, 4 missing words, 5 styled phonetic name
    public static HashMap<Integer, Object> getPhoneticNameFromDb(Context context, String name, boolean isEnglishSquare, boolean isShowMultiple, String country) {
        // Lowercases and trims the name, splits it into tokens, and turns each token into base and
        // suffix pieces. Each piece found in the table adds its ekalipi text. A missing piece adds
        // " [word]" in red only when isEnglishSquare is set; otherwise it adds no text but is
        // still counted and listed as missing. A null or blank name skips everything and returns
        // zero counts with empty text.
        HashMap<Integer, Object> result = new HashMap<>();
        int ekalipiWordDb = 0;
        int totalWord = 0;
        ArrayList<String> arrListMissing = new ArrayList<>();
        String phoneticName = "";
        SpannableStringBuilder phoneticNameSpannable = new SpannableStringBuilder();
        if (name != null && !TextUtils.isEmpty(name.trim().toLowerCase())) {
            // split("\\s") splits on every single whitespace character. For example, "ravi  kumar"
            // gives "ravi", "", "kumar". Unless the table maps "", the empty token adds no text
            // but still counts toward the total.
            String separateArr[] = name.toLowerCase().trim().split("\\s");
            // Keyed by token, so a repeated token such as "ann ann" becomes one entry and is
            // translated and counted once.
            LinkedHashMap<String, ArrayList<EkalipiWord>> wordsBySource = getWithoutSuffixWords(separateArr);
            DatabaseHelper dbHelper = new DatabaseHelper(context, context.getFilesDir().getAbsolutePath());
            if (wordsBySource != null && wordsBySource.size() > 0) {
                // One lookup for all pieces; the returned map is read below by each piece's
                // English text.
                LinkedHashMap<String, EkalipiWord> ekalipiWords = dbHelper.getSelectedWords(wordsBySource, isShowMultiple, country);
                for (Map.Entry<String, ArrayList<EkalipiWord>> entry : wordsBySource.entrySet()) {
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        EkalipiWord ekalipiWord = ekalipiWords.get(entry.getValue().get(i).getEnglish());
                        if (ekalipiWord != null && !TextUtils.isEmpty(ekalipiWord.getEkalipi())) {
                            // Pieces of one token are joined with no separator, so a base and its
                            // suffix form one phonetic word.
                            phoneticName += ekalipiWord.getEkalipi();
                            phoneticNameSpannable.append(ekalipiWord.getEkalipi());
                            ekalipiWordDb++;
                        } else {
                            String addWord = entry.getValue().get(i).getEnglish();
                            // The plain string gets the bracketed word only when isEnglishSquare
                            // is set and the word is non-empty.
                            phoneticName += (isEnglishSquare && !TextUtils.isEmpty(addWord) ? " [" + addWord + "]" : "");
                            phoneticNameSpannable.append((isEnglishSquare ? (!TextUtils.isEmpty(addWord) ? " [" + addWord + "]" : "") : ""));
                            if (!TextUtils.isEmpty(addWord) && isEnglishSquare) {
                                // The span starts at length − word length − 2, which covers "[",
                                // the word and "]" but not the leading space. Example: appending "
                                // [raj]" to a builder of length 10 gives 16, so the span is 16 − 3
                                // − 2 = 11 up to 16. INCLUSIVE_EXCLUSIVE colors text inserted at
                                // the start but not text appended after it.
                                phoneticNameSpannable.setSpan(new ForegroundColorSpan(Color.RED), phoneticNameSpannable.length() - addWord.length() - 2, phoneticNameSpannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            // Skips exact repeats of the raw word. Quotes, parentheses, commas and
                            // periods are stripped before storing, so "o'neil." is listed as
                            // "oneil".
                            if (!TextUtils.isEmpty(addWord) && !arrListMissing.contains(addWord)) {
                                addWord = addWord.replace("'", "").replace("\"", "").replace("(", "").replace(")", "").replace(",", "").replace(".", "");
                                arrListMissing.add(addWord);
                            }
                        }
                        // Counted whether the piece was found or not, so key 3 is always at least
                        // key 2.
                        totalWord++;
                    }
                    // Only the styled text gets a space after each token; the plain string
                    // concatenates tokens with no separator, apart from the leading space of a
                    // bracketed word.
                    phoneticNameSpannable.append(" ");
                }
            }
        }
        // The five-character "(AND)" ending is trimmed from the plain string only; the styled text
        // keeps it.
        if (phoneticName.endsWith("(AND)")) {
            phoneticName = phoneticName.substring(0, phoneticName.length() - 5);
        }
        result.put(1, phoneticName);
        // Keys 2 and 3 hold boxed Integers; callers unbox them with an (int) cast.
        result.put(2, ekalipiWordDb);
        result.put(3, totalWord);
        result.put(4, arrListMissing);
        result.put(5, phoneticNameSpannable);

        return result;
    }

    /**
     * Convenience overload with no country.
     */
    public static ArrayList<ContactInfo> getAllContactInfo(Context context, boolean isLoadPNameFromDb) {
        return getAllContactInfo(context, isLoadPNameFromDb, null);
    }

    /**
     * Lists contacts that have a phone number and whose display name has no '@', sorted
     * case-insensitively. When isLoadPNameFromDb is set, contacts without a phonetic name get one
     * built from the display name, with missing words bracketed. Word counts are summed across
     * those contacts, and missing words are merged in first-seen order without repeats. Any
     * exception is printed and null is returned, so null means failure while an empty list means
     * no contacts.
     */
    public static ArrayList<ContactInfo> getAllContactInfo(Context context, boolean isLoadPNameFromDb, String country) {
        Cursor cursor = null;
        try {
            ArrayList<ContactInfo> contacts = new ArrayList<>();
            ContentResolver cr = context.getContentResolver();

            // HAS_PHONE_NUMBER=1 is added to the '@' filter, so contacts without any number never
            // appear.
            String selection = FILTER + " AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";

            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null,
                    selection,
                    null,
                    ORDER);


            // With no rows, the empty list is returned and the preferences are left untouched.
            if (cursor != null && cursor.moveToFirst()) {
                int ekalipiWordDb = 0;
                int totalWord = 0;
                ArrayList<String> arrListMissing = new ArrayList<>();
                do {
                    ContactInfo contactInfo = new ContactInfo();
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // NAME_RAW_CONTACT_ID is the raw contact that supplies the display name; it is
                    // stored as rowContactID, which updateContact later uses to pick the row.
                    String rowContactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.NAME_RAW_CONTACT_ID));
                    String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                    String phoneticName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHONETIC_NAME));
                    String photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    Integer hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));


                    // Only contacts whose phonetic name Utility.isEmpty reports as empty are
                    // filled, so stored phonetic names are kept as they are.
                    if (isLoadPNameFromDb && Utility.isEmpty(phoneticName)) {
                        // Passes true for isEnglishSquare, so untranslated words appear as "
                        // [word]" in the filled name.
                        HashMap<Integer, Object> phoneticResult = getPhoneticNameFromDb(context, name, true, true, country);
                        Object phoneticFromDb = phoneticResult.get(1);
                        ekalipiWordDb += (int) phoneticResult.get(2);
                        totalWord += (int) phoneticResult.get(3);
                        ArrayList<String> list = (ArrayList<String>) phoneticResult.get(4);
                        for (String listItem : list) {
                            if (arrListMissing != null && !arrListMissing.contains(listItem)) {
                                arrListMissing.add(listItem);
                            }
                        }
                        // Key 1 always holds a String in the result map; the filled name lives
                        // only in the returned ContactInfo and is not written back to the
                        // provider.
                        phoneticName = ((phoneticFromDb != null) ? phoneticFromDb.toString() : phoneticName);
                    }
                    contactInfo.set_id(id);
                    contactInfo.setDisplayName(name);
                    contactInfo.setPhoneticName(phoneticName);
                    contactInfo.setPhotoUri(photoUri);
                    contactInfo.setHasPhoneNumber(hasPhone);
                    contactInfo.setRowContactID(rowContactID);
                    contacts.add(contactInfo);
                }
                while (cursor.moveToNext());

                // Written once after the loop, and only when filling was requested. The totals
                // cover only the contacts that needed filling. Gson stores the missing list as a
                // JSON array of strings, for example ["raj","oneil"].
                if (isLoadPNameFromDb) {
                    new MyEkalipiPref(context).setIntValue("totalWord", totalWord);
                    new MyEkalipiPref(context).setIntValue("ekalipiWord", ekalipiWordDb);
                    new MyEkalipiPref(context).setValue("missingWord", new Gson().toJson(arrListMissing));
                }
            }
            return contacts;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Runs on both the success and the error path, so the cursor is closed even when null
            // is returned.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Overwrites all six structured-name columns of the StructuredName row whose contact id and
     * raw contact id both match, so only the raw contact that gives the display name is changed. A
     * null getter value writes null into its column. true means only that the batch ran without an
     * exception; with no expected count set, a selection that matches no row still returns true.
     */
    public static boolean updateContact(ContentResolver contentResolver, ContactInfo contactInfo, ContactNames contactNames) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.StructuredName.NAME_RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? ";
        String[] params = new String[]{contactInfo.get_id(), contactInfo.getRowContactID(),
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};

        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(where, params)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contactNames.getGivenName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, contactNames.getMiddleName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contactNames.getFamilyName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, contactNames.getPhoneticGivenName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, contactNames.getPhoneticMiddleName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, contactNames.getPhoneticFamilyName())
                .build());

        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Matches every StructuredName row of the contact, from any raw contact. It sets DISPLAY_NAME
     * and puts the whole phonetic name into PHONETIC_GIVEN_NAME. Example: a phonetic name "xyz"
     * becomes given "xyz" with middle and family set to "", so the combined phonetic name is only
     * the given part.
     */
    public static boolean updateContact(ContentResolver contentResolver, ContactInfo contactInfo) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? ";
        String[] params = new String[]{contactInfo.get_id(),
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};

        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(where, params)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactInfo.getDisplayName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, contactInfo.getPhoneticName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, "")
                .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, "")
                .build());

        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same merge as getContactNamesByLookupId, but the rows are selected by both contact id and
     * raw contact id. The contact id is set on the result even when no row matches.
     */
    public static ContactNames getContactNamesByContactId(Context context, String contactId, String rowContactId) {
        //retrieve the structured name parts for the contact and raw contact id
        String whereName = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ?";
        String[] whereNameParams = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactId, rowContactId};
        Cursor nameCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, whereName, whereNameParams, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

        ContactNames name = new ContactNames();

        while (nameCur.moveToNext()) {
            String givenName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
            String familyName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
            String middleName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
            String phoneticGivenName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
            String phoneticMiddleName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME));
            String phoneticFamilyName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));
            if (!TextUtils.isEmpty(givenName)) {
                name.setGivenName(givenName);
            }
            if (!TextUtils.isEmpty(middleName)) {
                name.setMiddleName(middleName);
            }
            if (!TextUtils.isEmpty(familyName)) {
                name.setFamilyName(familyName);
            }
            if (!TextUtils.isEmpty(phoneticGivenName)) {
                name.setPhoneticGivenName(phoneticGivenName);
            }
            if (!TextUtils.isEmpty(phoneticMiddleName)) {
                name.setPhoneticMiddleName(phoneticMiddleName);
            }
            if (!TextUtils.isEmpty(phoneticFamilyName)) {
                name.setPhoneticFamilyName(phoneticFamilyName);
            }
        }
        nameCur.close();
        name.setContact_id(contactId);
        return name;
    }

    /**
     * Returns the phone numbers of a contact, or null without querying when hasPhone is zero or
     * negative. Numbers are deduplicated by their text with spaces removed, so "555 1234" after
     * "5551234" is dropped and the first form seen is kept. The list is copied from a HashSet, so
     * its order follows set iteration, not cursor order.
     */
    public static ArrayList<Phone> getPhoneNumber(Context context, int hasPhone, String id) {
        Set<Phone> phoneNumbers = new HashSet<>();

        ArrayList<String> seenNumbers = new ArrayList<>();

        if (hasPhone > 0) {
            Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null
                    , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                do {
                    String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String normalizedNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                    Phone.Type type = Phone.Type.fromValue(phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
                    // A null number becomes "" so the replace calls below work; a second empty
                    // number is then dropped as a repeat.
                    phone = TextUtils.isEmpty(phone) ? "" : phone;

                    // Comparison ignores spaces only; other formatting such as dashes still makes
                    // numbers distinct.
                    if (!seenNumbers.contains(phone.replace(" ", ""))) {
                        phoneNumbers.add(new Phone(phone, type, normalizedNumber));
                        seenNumbers.add(phone.replace(" ", ""));
                    }
                } while (phoneCursor.moveToNext());
            }
            if (phoneCursor != null) {
                phoneCursor.close();
            }
            ArrayList<Phone> phones = new ArrayList<>();
            phones.addAll(phoneNumbers);
            return phones;
        }
        return null;
    }

    /**
     * Builds a three-step batch: a raw contact with null account type and name, then a name row
     * and a phone row. The second and third steps use withValueBackReference to index 0 to take
     * the new raw contact's id, so step 0 must stay first. The name row stores the display name
     * and the whole phonetic name as the phonetic given name. The phone is always typed TYPE_HOME,
     * and any exception from the batch returns false.
     */
    public static boolean insertContact(ContentResolver contentResolver, ContactInfo contactInfo, String number) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactInfo.getDisplayName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, contactInfo.getPhoneticName())
                .build());


        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());

        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Splits each word into its base and a known salutation suffix, if it ends with one
    public static LinkedHashMap<String, ArrayList<EkalipiWord>> getWithoutSuffixWords(String[] input) {
        // Reads the salutation list from the "salutationWordArr" preference through the
        // application context: a JSON array of objects with C_ENGLISH and C_EKALIPI. For each
        // token, the first entry in array order whose English text ends the token splits it into a
        // base piece and a suffix piece that carries the entry's ekalipi; for example, "ramji"
        // with entry "ji" gives "ram" and "ji". A token with no matching entry stays one piece.
        LinkedHashMap<String, ArrayList<EkalipiWord>> resultHashMap = new LinkedHashMap<>();
        JSONArray salutationJsonArr = new JSONArray();

        String salutationStr = new MyEkalipiPref(App.getInstance().getApplicationContext()).getValue("salutationWordArr");
        // A missing or unparsable preference leaves the array empty, so every token is kept whole.
        if (!TextUtils.isEmpty(salutationStr)) {
            try {
                salutationJsonArr = new JSONArray(salutationStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            for (int j = 0; j < input.length; j++) {
                ArrayList<EkalipiWord> item = new ArrayList<>();
                boolean isFound = false;
                for (int i = 0; i < salutationJsonArr.length(); i++) {
                    // Null entries in the stored array are skipped rather than failing the lookup.
                    if (salutationJsonArr.isNull(i))
                        continue;

                    // getJSONObject and getString throw when an entry is not an object or lacks a
                    // key. The outer catch then ends the whole loop, and only the tokens handled
                    // so far are returned.
                    JSONObject jsonObj = salutationJsonArr.getJSONObject(i);
                    String english = jsonObj.getString("C_ENGLISH");
                    String ekalipi = jsonObj.getString("C_EKALIPI");

                    if (input[j].endsWith(english)) {
                        EkalipiWord ekalipiWord = new EkalipiWord();
                        // Since endsWith matched, lastIndexOf finds the occurrence at the end. For
                        // "jiji" with "ji" it returns 2, so the base is "ji"; a token equal to the
                        // suffix gives an empty base.
                        ekalipiWord.setEnglish(input[j].substring(0, input[j].lastIndexOf(english)));
                        item.add(ekalipiWord);

                        EkalipiWord suffixWord = new EkalipiWord();
                        suffixWord.setEnglish(input[j].substring(input[j].lastIndexOf(english)));
                        suffixWord.setEkalipi(ekalipi);
                        item.add(suffixWord);
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    EkalipiWord ekalipiWord = new EkalipiWord();
                    ekalipiWord.setEnglish(input[j]);
                    item.add(ekalipiWord);
                }
                // A repeated token overwrites its earlier value but keeps its first position in
                // the LinkedHashMap.
                resultHashMap.put(input[j], item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultHashMap;
    }
}
