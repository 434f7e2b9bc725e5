package com.lorlanor.ekalipitts.model;

/**
 * One row of the word database: an English word, its EKA (ekalipi) spelling, the other form, the
 * time it was changed and the country it belongs to.
 */
public class EkalipiWord {

    private String english;
    private String ekalipi;
    private String other;
    private String time;
    private String country;

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getEkalipi() {
        return ekalipi;
    }

    public void setEkalipi(String ekalipi) {
        this.ekalipi = ekalipi;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
