package com.lorlanor.ekalipitts.localization;

import com.lorlanor.ekalipitts.config.ConfigUtils;

/**
 * Hands out the texts the announcer speaks: the English texts for the US voice, the same texts
 * in EKA notation for the Indian voice.
 */
public class Localization {

    private static final DefaultLocalization US_TEXTS = new DefaultLocalization();
    private static final DefaultLocalization INDIAN_TEXTS = new IndianLocalization();

    private Localization() {
    }

    public static DefaultLocalization getInstance() {
        return ConfigUtils.VoiceType.US.equals(ConfigUtils.getVoiceType()) ? US_TEXTS : INDIAN_TEXTS;
    }
}
