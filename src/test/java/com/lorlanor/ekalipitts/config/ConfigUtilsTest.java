package com.lorlanor.ekalipitts.config;

import static org.junit.Assert.assertEquals;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
