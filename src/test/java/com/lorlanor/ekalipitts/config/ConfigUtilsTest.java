/*
 * Tests ConfigUtils.convertTo, which turns romanised text into Devanagari under the default voice
 * setting and returns the input unchanged, spaces included, once voice index 0 is chosen.
 */
package com.lorlanor.ekalipitts.config;

import static org.junit.Assert.assertEquals;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.ekatomarathi.EkaToMarathi;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * EKA text conversion by the chosen voice.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {

    @Test
    public void convertsToDevanagariForIndianVoiceOnly() {
        assertEquals("राम", ConfigUtils.convertTo(" rām "));
        new MyEkalipiPref(App.getInstance()).setIntValue("voiceSelected", 0);
        assertEquals(" rām ", ConfigUtils.convertTo(" rām "));
    }

    @Test
    public void longTextsRepeatedCallsAndVisargaConvertOnce() {
        // 2000 space-separated words come back joined by single spaces with no trailing space,
        // while 2334 unspaced repeats convert as one run; both show that long input converts
        // completely.
        assertEquals(String.join(" ", Collections.nCopies(2000, "राम")), ConfigUtils.convertTo("rām ".repeat(2000)));
        assertEquals("राम".repeat(2334), ConfigUtils.convertTo("rām".repeat(2334)));
        EkaToMarathi converter = new EkaToMarathi();
        // The first call's result is thrown away; the second must match the single-call output, so
        // the converter carries no state between calls.
        converter.ipaToDevnagari("rām");
        assertEquals("राम", converter.ipaToDevnagari("rām"));
        assertEquals("नमः", ConfigUtils.convertTo("nmaøh"));
    }
}
