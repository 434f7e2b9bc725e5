/*
 * Reads the "voiceSelected" integer preference (default 1) to choose between a US voice (0) and an
 * Indian voice (1), and converts text to suit the selected voice.
 */
package com.lorlanor.ekalipitts.config;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.ekatomarathi.EkaToMarathi;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

public class ConfigUtils {

    private ConfigUtils() {
    }

    /**
     * Only exactly 1 counts as Indian and only 0 as US, so any other stored value makes both this
     * and isUsVoice false.
     */
    public static boolean isIndianVoice() {
        return new MyEkalipiPref(App.getInstance().getApplicationContext()).getIntValue("voiceSelected", 1) == 1;
    }

    public static boolean isUsVoice() {
        return new MyEkalipiPref(App.getInstance().getApplicationContext()).getIntValue("voiceSelected", 1) == 0;
    }

    public static String getVoiceType() {
        // Unlike the two checks above, any value other than 0 maps to INDIAN here.
        switch (new MyEkalipiPref(App.getInstance().getApplicationContext()).getIntValue("voiceSelected", 1)) {
            case 0:
                return VoiceType.US;
            case 1:
                return VoiceType.INDIAN;
            default:
                return VoiceType.INDIAN;
        }
    }

    /**
     * For the Indian voice, the text is trimmed and converted by EkaToMarathi.ipaToDevnagari; for
     * the US voice, it is returned untouched, leading and trailing spaces included.
     */
    public static String convertTo(String textToConvert) {
        switch (getVoiceType()) {
            case VoiceType.INDIAN:
                return new EkaToMarathi().ipaToDevnagari(textToConvert.trim());
            case VoiceType.US:
                return textToConvert;
            default:
                return new EkaToMarathi().ipaToDevnagari(textToConvert.trim());
        }
    }

    public interface VoiceType {
        String INDIAN = "indian";
        String US = "us";
    }
}
