package com.lorlanor.ekalipitts.localization;

/**
 * Hands out the texts the announcer speaks. Only the default (English) texts exist.
 */
public class Localization {

    private static DefaultLocalization instance;

    private Localization() {
    }

    public static synchronized DefaultLocalization getInstance() {
        if (instance == null) {
            instance = new DefaultLocalization();
        }
        return instance;
    }
}
