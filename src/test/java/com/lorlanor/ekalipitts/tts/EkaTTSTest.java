/*
 * Checks that EkaTTS, fed one character at a time, turns EKA text into sound-file names. The first
 * case groups each consonant with the vowel after it, and the second drops a character with no
 * sound.
 */
package com.lorlanor.ekalipitts.tts;

import static org.junit.Assert.assertEquals;

import com.lorlanor.ekalipitts.model.CharType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * EkaTTS turning EKA text into sound-file names.
 */
@RunWith(RobolectricTestRunner.class)
public class EkaTTSTest {

    /**
     * Runs both steps for each character, in a fixed order, on one shared CharType. It sets the
     * index, parses the character, then runs the concatenation step with the full text length, so
     * names collect in ct.ekalist. For "tara" the result is ta.mp3 then ra.mp3.
     */
    private static List<String> sounds(String text) {
        CharType ct = new CharType();
        for (int i = 0; i < text.length(); i++) {
            ct.index = i;
            EkaTTS.ekaTTSParse(ct, text.charAt(i));
            EkaTTS.ekaTTSConcatCreate(text.length(), ct);
        }
        return ct.ekalist;
    }

    @Test
    public void groupsConsonantWithVowelAndSkipsUnknownChar() {
        assertEquals(Arrays.asList("ta.mp3", "ra.mp3"), sounds("tara"));
        assertEquals(Arrays.asList("ta.mp3", "ra.mp3"), sounds("ta#ra"));
    }
}
