/*
 * Converts EKA-transliterated text to Devanagari in three stages. ipaToDevnagari cuts the input
 * into chunks of at most 6000 characters at spaces. replaceSymbol rewrites each chunk by applying
 * the symbol table pair by pair. parseEKA2Marathi then walks the result through ekaTtsParse, which
 * turns vowel signs that follow no listed letter into independent vowels. Output builds up in the
 * instance field concatstr across chunks, and ipaToDevnagari clears it at the start of each call.
 */
package com.lorlanor.ekalipitts.ekatomarathi;

/**
 * EKA to Devnagari encoding helper class.
 */
public class EkaToMarathi {

    // Pairs of (EKA symbol, Devnagari replacement), applied in order
    private static String[] arrayEkaToMarathi =
            {
                    "a\u00f8h", "\u0903",
                    "k\u2011s\u2011h", "\u0915\u094d\u0937", "s\u2011h\u00f8", "\u0937", "x\u00f8", "\u0937", "k\u2011h", "\u0916",
                    "k\u2011h", "\u0916\u093c", "k", "\u0915", "k", "\u0915\u093c", "g\u2011h", "\u0918", "\u0144g", "\u0919",
                    "g", "\u0917", "g", "\u0917\u093c", "c", "\u091a", "\u010d", "\u091a\u093c", "\u010d\u2011h", "\u091b", "\u0111\u2011h", "\u0927", "\u0111\u2011n\u2011y", "\u091c\u094d\u091e",
                    "\u0111", "\u0926", "j", "\u091c", "\u0249", "\u091c\u093c", "za", "\u091d", "z\u00f8", "\u091d\u093c", "z", "\u091d", "\u0144", "\u091e", "t\u2011h", "\u0920",
                    "t", "\u091f", "d\u2011h", "\u0922", "d\u2011h", "\u0922\u093c", "d", "\u0921", "d", "\u0921\u093c", "\u043b", "\u0923", "\u0167\u2011h", "\u0925", "\u0167\u2011r",
                    "\u0924\u094d\u0930", "\u0167", "\u0924", "n", "\u0928", "p\u2011h", "\u092b", "p", "\u092a", "b\u2011h", "\u092d", "b", "\u092c", "m", "\u092e", "y",
                    "\u092f", "y", "\u095f", "s\u2011h\u2011r", "\u0936\u094d\u0930",
                    "r", "\u0930", "r", "\u0931", "l", "\u0932", "w", "\u0935", "s\u2011h", "\u0936", "x", "\u0936", "s", "\u0938", "h", "\u0939",
                    "f", "\u092b\u093c", "\u0444", "\u0933", "\u0424", "\u0933", "v", "\u0935\u094d\u0939", "\u00f8", "\u094d", "\u2011", "\u094d", "-", "\u094d",
                    "\u0146", "\u093c",
                    "\u0101", "\u093e", "ee", "\u0940", "e", "\u093f", "uu", "\u0942", "u", "\u0941", "\u2011ru", "\u0943", "\u03bb", "\u0947", "\u03b4", "\u0948", "o",
                    "\u094b", "\u00e5", "\u094c",
                    "\u014b", "\u0902", "\u014b", "\u0901", "\u00f6", "\u0949", "@", "\u0945", "1", "\u0967", "2", "\u0968", "3", "\u0969", "4",
                    "\u096a", "5", "\u096b", "6", "\u096c", "7", "\u096d",
                    "8", "\u096e", "9", "\u096f", "10", "\u0967\u0966", "a", "\u0905", "\u0101", "\u0906", "ee", "\u0908", "e", "\u0907", "uu", "\u090a",
                    "u", "\u0909", "\u03bb", "\u090f", "\u0394", "\u0910",
                    "o", "\u0913", "\u00e5", "\u0914", "\u00f6", "\u0911", "@", "\u0905\u0945", "ruu", "\u0960", "ru", "\u090b", "luu", "\u0961",
                    "lu", "\u090c",
                    "\u0144", "\u0905\u0902", "a\u00f8h\u0101", "\u0905\u0903"

            };


    /**
     * Parse state shared by parseEKA2Marathi and ekaTtsParse: the character being handled, the one
     * before it, and its length, which tells ekaTtsParse how many trailing characters to drop when
     * it swaps a sign for an independent vowel.
     */
    private String currchar = "";
    private String prevchar = "";
    private String replchar = "";
    private int prValLen = 0;
    /**
     * Accumulated Devanagari output; it grows across every chunk of one ipaToDevnagari call and is
     * cleared only at the start of that method.
     */
    private String concatstr = "";

    /**
     * Seeds prevchar with the chunk's first character, so at index 0 the character is compared
     * with itself; an empty chunk leaves prevchar from the previous chunk and the loop does not
     * run. Any exception is printed and the rest of the chunk is skipped, keeping the output
     * produced so far.
     */
    private void parseEKA2Marathi(String ipaParse) {
        try {
            final int inplen
                    = ipaParse.length();
            if (ipaParse.length() > 0) {
                prevchar = String.valueOf(ipaParse.charAt(0));
                prValLen = prevchar.length();
            }
            for (int i = 0; i <= inplen - 1; i++) {
                ekaTtsParse(i, ipaParse);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends one character to concatstr and, when the previous character is not in the letter
     * class below, replaces the just-appended vowel sign with its independent vowel form. For
     * example, for a text starting with U+093E, prevchar is that same character and lies outside
     * the class, so concatstr goes from the sign to empty and then to U+0906.
     */
    private void ekaTtsParse(int i, String myString) {
        currchar = String.valueOf(myString.charAt(i));
        concatstr = concatstr.concat(currchar);
        // Character class of letters after which a vowel sign is kept as a sign; matches() needs
        // prevchar to be exactly one of these characters.
        String isoLatedVowels = "[\u0924\u0926\u0935\u0930\u091f\u092f\u091c\u093c\u092a\u0923\u0933\u0938\u0921\u092b\u0917\u0939\u091c\u0915\u0932\u091d\u091a\u093c\u091a\u092c\u0928\u092e\u0920\u0925\u092b\u0927\u0922\u091d\u092d\u0936\u0937\u0916]";
        if (!prevchar.matches(isoLatedVowels)) {
            if (currchar.equalsIgnoreCase("\u093e")) {
                // Drops prValLen characters from the end, normally just the sign appended above,
                // since prevchar is one character long; after the U+0902 case below it is two, so
                // one earlier character is dropped too.
                concatstr = concatstr.substring(0, concatstr.length() - prValLen);
                replchar = "\u0906";
                concatstr = concatstr.concat(replchar);
            }
            if (currchar.equalsIgnoreCase("\u093f")) {
                concatstr = concatstr.substring(0, concatstr.length() - prValLen);
                replchar = "\u0907";
                concatstr = concatstr.concat(replchar);
            }

            if (currchar.equalsIgnoreCase("\u0940")) {
                concatstr = concatstr.substring(0, concatstr.length() - prValLen);
                replchar = "\u0908";
                concatstr = concatstr.concat(replchar);
            }

            if (currchar.equalsIgnoreCase("\u0941")) {
                concatstr = concatstr.substring(0, concatstr.length() - prValLen);
                replchar = "\u0909";
                concatstr = concatstr.concat(replchar);
            }

            if (currchar.equalsIgnoreCase("\u0942")) {
                concatstr = concatstr.substring(0, concatstr.length() - prValLen);
                replchar = "\u090a";
                concatstr = concatstr.concat(replchar);
            }

            if (currchar.equalsIgnoreCase("\u0943")) {
                concatstr = concatstr.substring(0, concatstr.length() - prValLen);
                replchar = "\u090b";
                concatstr = concatstr.concat(replchar);
            }

            if (currchar.equalsIgnoreCase("\u0947")) {
                concatstr = concatstr.substring(0, concatstr.length() - prValLen);
                replchar = "\u090f";
                concatstr = concatstr.concat(replchar);
            }

            if (currchar.equalsIgnoreCase("\u0948")) {
                concatstr = concatstr.substring(0, concatstr.length() - prValLen);
                replchar = "\u0910";
                concatstr = concatstr.concat(replchar);
            }

            if (currchar.equalsIgnoreCase("\u094b")) {
                concatstr = concatstr.substring(0, concatstr.length() - prValLen);
                replchar = "\u0913";
                concatstr = concatstr.concat(replchar);
            }

            if (currchar.equalsIgnoreCase("\u094c")) {
                concatstr = concatstr.substring(0, concatstr.length() - prValLen);
                replchar = "\u0914";
                concatstr = concatstr.concat(replchar);
            }

            if (currchar.equalsIgnoreCase("\u0949")) {
                concatstr = concatstr.substring(0, concatstr.length() - prValLen);
                replchar = "\u0911";
                concatstr = concatstr.concat(replchar);
            }

            if (currchar.equalsIgnoreCase("\u0945")) {
                concatstr = concatstr.substring(0, concatstr.length() - prValLen);
                replchar = "\u0905\u0945";
                concatstr = concatstr.concat(replchar);
            }


            // This case also rewrites currchar, so for the next step prevchar becomes the
            // two-character pair and prValLen is 2.
            if (currchar.equalsIgnoreCase("\u0902")) {
                concatstr = concatstr.substring(0, concatstr.length() - prValLen);
                currchar = "\u0905\u0902";
                replchar = "\u0905\u0902";
                concatstr = concatstr.concat(replchar);
            }
        }
        // Recorded after any rewrite, so the next comparison sees the converted form rather than
        // the raw input character.
        prevchar = currchar;
        prValLen = prevchar.length();
    } //End ekaTtsParse method

    /**
     * Returns the Devanagari form of ekaText; a null argument throws at the first length call.
     */
    public String ipaToDevnagari(String ekaText) {
        // Each call starts from empty output, so one instance can convert several texts.
        concatstr = "";
        int ekaTextSize = ekaText.length();
        // Hyphens become U+2011 so the table keys written with U+2011 match them; the swap is one
        // character for one, so ekaTextSize stays valid.
        ekaText = ekaText.replace("-", "\u2011");
        int sthiti2 = 0;
        int chaleChalo = 1;
        // Chunk size in characters. With 13000 characters and spaces at 5990 and 11990, the chunks
        // are 0–5990, 5990–11990 and 11990–13000; each boundary space starts the next chunk.
        int maxTextSize = 6000;
        String processedText = "";
        String modifiedSubstring;
        while (chaleChalo == 1) {
            int sthiti1 = sthiti2;
            // A cut is needed only when more than 6000 characters remain past sthiti2; otherwise
            // the rest forms the last chunk and the loop ends.
            if (sthiti2 < (ekaTextSize - maxTextSize)) {
                sthiti2 += maxTextSize;
                // step back to the previous space so a word is not split; a stretch with no
                // space is cut at its full length
                while (sthiti2 > sthiti1 && ekaText.charAt(sthiti2) != ' ') {
                    sthiti2--;
                }
                if (sthiti2 == sthiti1) {
                    sthiti2 = sthiti1 + maxTextSize;
                }
            } else {
                sthiti2 = ekaTextSize;
                chaleChalo = 0;
            }
            modifiedSubstring = ekaText.substring(sthiti1, sthiti2);
            modifiedSubstring = replaceSymbol(modifiedSubstring);
            // Only the new chunk is parsed; its output is added to that of the earlier chunks.
            parseEKA2Marathi(modifiedSubstring);
            concatstr = concatstr.replace("-", String.valueOf(8209));
            // Holds the output of all chunks so far; the value after the last chunk is the one
            // returned.
            processedText = concatstr;
        }//End While Loop
        return processedText;
    }//End ipaToDevnagari Method

    /**
     * Applies the table pair by pair in array order, so longer keys listed before their prefixes
     * win: k‑h becomes one letter before the bare k entry could split it. Each key is replaced
     * repeatedly until indexOf finds none, which also catches occurrences created by an earlier
     * replacement of the same key.
     */
    private String replaceSymbol(String modifiedSubstring) {
        int inputSymbolIdx = 0;
        int indx = 0;
        if (modifiedSubstring != "") {
            // Stopping at length - 1 keeps inputSymbolIdx + 1 inside the array, pairing each key
            // with its replacement.
            while (inputSymbolIdx < arrayEkaToMarathi.length - 1) {
                while (indx != -1) {
                    modifiedSubstring
                            = modifiedSubstring.replace(arrayEkaToMarathi[inputSymbolIdx], arrayEkaToMarathi[inputSymbolIdx + 1]);
                    indx = modifiedSubstring.indexOf(arrayEkaToMarathi[inputSymbolIdx]);
                }
                // Reset so the inner loop runs at least once for the next key.
                indx = 0;
                inputSymbolIdx = inputSymbolIdx + 2;
            } // End While
        }
        return modifiedSubstring;
    }// End replaceSymbol
} // EkaToMarathi
