/*
 * Holds the parts of one contact's name plus its contact id, and joins them into display strings.
 * getFullContactName joins the given, middle and family names. getFullPhoneticName joins the
 * phonetic parts after getValidPhoneticName cuts a bracketed tail or removes stress marks.
 */
package com.lorlanor.ekalipitts.model;

import android.text.TextUtils;

/**
 *
 * @Description : Model for Contact Name.
 */
public class ContactNames {

    private String givenName;
    private String middleName;
    private String familyName;
    private String phoneticGivenName;
    private String phoneticFamilyName;
    private String phoneticMiddleName;
    /**
     * Kept as a plain string; nothing here parses it.
     */
    private String contact_id;

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getPhoneticGivenName() {
        return phoneticGivenName;
    }

    public void setPhoneticGivenName(String phoneticGivenName) {
        this.phoneticGivenName = phoneticGivenName;
    }

    public String getPhoneticFamilyName() {
        return phoneticFamilyName;
    }

    public void setPhoneticFamilyName(String phoneticFamilyName) {
        this.phoneticFamilyName = phoneticFamilyName;
    }

    public String getPhoneticMiddleName() {
        return phoneticMiddleName;
    }

    public void setPhoneticMiddleName(String phoneticMiddleName) {
        this.phoneticMiddleName = phoneticMiddleName;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    /**
     *
     * @return String Full formatted Contact Name.
     */
    public String getFullContactName() {
        // Empty or null parts become "" but their separators stay. Given "Ann" and family "Lee"
        // with no middle name gives "Ann  Lee" with two spaces, because trim only removes spaces
        // at the ends.
        String contactName = String.format("%s %s %s",
                TextUtils.isEmpty(getGivenName()) ? "" : getGivenName(),
                TextUtils.isEmpty(getMiddleName()) ? "" : getMiddleName(),
                TextUtils.isEmpty(getFamilyName()) ? "" : getFamilyName()
        );
        return contactName.trim().toString();
    }

    /**
     *
     * @return String Full formatted Phonetic Name
     */
    public String getFullPhoneticName() {
        // Missing parts become a single space rather than "", so the same Ann/Lee case yields
        // three spaces between the names. Present parts go through getValidPhoneticName first.
        String contactName = String.format("%s %s %s",
                TextUtils.isEmpty(getPhoneticGivenName()) ? " " : getValidPhoneticName(getPhoneticGivenName()),
                TextUtils.isEmpty(getPhoneticMiddleName()) ? " " : getValidPhoneticName(getPhoneticMiddleName()),
                TextUtils.isEmpty(getPhoneticFamilyName()) ? " " : getValidPhoneticName(getPhoneticFamilyName())
        );
        return contactName.trim().toString();
    }

    /**
     * Both callers pass only non-empty names; a null argument would throw at contains.
     */
    public String getValidPhoneticName(String name){
        // When a "(" is present, only the text before the first one is kept, so "smith (x)" gives
        // "smith " with its trailing space. Stress marks are not removed in this branch.
        if(name.contains("(")){
            return name.substring(0, name.indexOf("("));
        }else{
            // Otherwise the primary and secondary stress marks are deleted, so "ˈsmɪθ" becomes
            // "smɪθ".
            return name.replace("ˈ", "").replace("ˌ","");
        }
    }
}
