// Stand-in for the Nuance Vocalizer SDK (not served by any registry).
package com.nuance.android.vocalizer;

import java.util.Locale;

/**
 * Stand-in for a Nuance Vocalizer voice (the SDK is not served by any registry): a named voice
 * and the language the platform text-to-speech engine is set to when it is loaded.
 */
public class VocalizerVoice {

    private final String name;
    private final Locale locale;

    VocalizerVoice(String name, Locale locale) {
        this.name = name;
        this.locale = locale;
    }

    Locale locale() {
        return locale;
    }

    @Override
    public String toString() {
        return name + " (" + locale.toLanguageTag() + ")";
    }
}
