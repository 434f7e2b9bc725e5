package com.lorlanor.ekalipitts.model;

import android.provider.ContactsContract;

/**
 * One phone number of a contact, with its type and normalized form.
 */
public class Phone {

    /**
     * Phone types, keyed by the ContactsContract.CommonDataKinds.Phone TYPE values.
     */
    public enum Type {
        HOME(ContactsContract.CommonDataKinds.Phone.TYPE_HOME),
        MOBILE(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE),
        WORK(ContactsContract.CommonDataKinds.Phone.TYPE_WORK),
        OTHER(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Any value without its own constant is OTHER.
         */
        public static Type fromValue(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return OTHER;
        }
    }

    private final String phoneNumber;
    private final Type type;
    private final String normalizedNumber;

    public Phone(String phoneNumber, Type type, String normalizedNumber) {
        this.phoneNumber = phoneNumber;
        this.type = type;
        this.normalizedNumber = normalizedNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Type getType() {
        return type;
    }
}
