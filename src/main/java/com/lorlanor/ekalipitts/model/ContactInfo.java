/*
 * Holds one contact's fields, filled through setters and read through getters. The Parcel
 * constructor and writeToParcel carry all seven fields across an Intent. A Parcel reads values
 * back by position only, so both must keep the same order and types.
 */
package com.lorlanor.ekalipitts.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact as the contact list shows it: ids, display name, phonetic name, photo and whether it
 * has a phone number. Parcelable so it can be handed to UpdateContactActivity.
 */
public class ContactInfo implements Parcelable {

    private String _id;
    private String rowContactID;
    private String displayName;
    private String phoneticName;
    private String photoUri;
    /**
     * An int rather than a boolean, so it holds the HAS_PHONE_NUMBER column value as it is and
     * goes through the parcel with writeInt and readInt.
     */
    private int hasPhoneNumber;
    private String country;

    /**
     * Leaves every string null and hasPhoneNumber 0 until the setters run.
     */
    public ContactInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: five strings, the int, then country. A new
     * field has to go in at the same place in both methods, or every later field is read wrong.
     */
    protected ContactInfo(Parcel in) {
        _id = in.readString();
        rowContactID = in.readString();
        displayName = in.readString();
        phoneticName = in.readString();
        photoUri = in.readString();
        hasPhoneNumber = in.readInt();
        country = in.readString();
    }

    /**
     * The Parcelable machinery looks up this static field by name to rebuild instances; it hands
     * each Parcel to the protected constructor.
     */
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new ContactInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so unset string fields come
        // through the round trip as null.
        dest.writeString(_id);
        dest.writeString(rowContactID);
        dest.writeString(displayName);
        dest.writeString(phoneticName);
        dest.writeString(photoUri);
        dest.writeInt(hasPhoneNumber);
        dest.writeString(country);
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getRowContactID() {
        return rowContactID;
    }

    public void setRowContactID(String rowContactID) {
        this.rowContactID = rowContactID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneticName() {
        return phoneticName;
    }

    public void setPhoneticName(String phoneticName) {
        this.phoneticName = phoneticName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * The HAS_PHONE_NUMBER value: 1 when the contact has a number, 0 otherwise.
     */
    public int isHasPhoneNumber() {
        return hasPhoneNumber;
    }

    public void setHasPhoneNumber(int hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
