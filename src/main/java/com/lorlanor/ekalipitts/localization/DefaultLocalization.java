package com.lorlanor.ekalipitts.localization;

/**
 * Default spoken texts: digit words for spelling a number, the announcement prefixes and
 * suffixes, and the voice-command prompts.
 */
public class DefaultLocalization {

    public String zero() {
        return "zero";
    }

    public String one() {
        return "one";
    }

    public String two() {
        return "two";
    }

    public String three() {
        return "three";
    }

    public String four() {
        return "four";
    }

    public String five() {
        return "five";
    }

    public String six() {
        return "six";
    }

    public String seven() {
        return "seven";
    }

    public String eight() {
        return "eight";
    }

    public String nine() {
        return "nine";
    }

    /**
     * Spoken before a number that starts with "+"; the digit words follow it directly.
     */
    public String please() {
        return "please ";
    }

    public String prefixIncoming() {
        return "call from";
    }

    public String suffixIncoming() {
        return "";
    }

    public String prefixOutgoing() {
        return "calling";
    }

    public String suffixOutgoing() {
        return "";
    }

    public String talkNow() {
        return "talk now";
    }

    public String callSkipped() {
        return "call skipped";
    }
}
