package com.lorlanor.ekalipitts;

/**
 * App-wide constants.
 */
public class Constants {

    private Constants() {
    }

    /**
     * How the user is notified: spoken audio, a beep, or nothing audible.
     */
    public enum AudioMessageType {
        AUDIO,
        BEEP,
        SILENT
    }
}
