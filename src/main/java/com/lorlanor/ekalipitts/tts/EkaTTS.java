package com.lorlanor.ekalipitts.tts;

import com.lorlanor.ekalipitts.model.CharType;

/**
 * Static helpers that turn input text, one char per call, into a list of sound file names kept in
 * CharType.ekalist.
 */
public class EkaTTS {
    /*
     * routine to break a single char into pattern
     */
    public static CharType ekaTTSParse(CharType ct, char eachChar) {
//     take the ucs value and fill the char properties into the struct
        if (eachChar == 256) { // LATIN CAPITAL LETTER A WITH MACRON
            // Every branch sets the same three fields. currchar keeps the input char, ccVal is the
            // key that becomes part of the sound file name, and currtype is the class that drives
            // grouping in ekaTTSConcatCreate: v vowel, c consonant, n, d dash, s separator.
            // Capital and small forms share the small form's ccVal, so both name the same file.
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 257); // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 257) { // LATIN SMALL LETTER A WITH MACRON
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 257); // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 64) { //	AT SIGN
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "@"; // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 229) { //	LATIN SMALL LETTER A WITH RING ABOVE
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 229); // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 8491) { //  ANGSTROM SIGN
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 229); // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 916) { //	 GREEK CAPITAL LETTER DELTA
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 916); // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 359) { // LATIN SMALL LETTER T WITH STROKE
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 359); // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 358) { //	LATIN CAPITAL LETTER T WITH STROKE
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 359); // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 246) { // LATIN SMALL LETTER O WITH DIAERESIS
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 246); // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 214) { //  LATIN CAPITAL LETTER O WITH DIAERESIS
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 246); // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 363) { // LATIN SMALL LETTER U WITH MACRON
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 363); // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 362) { // LATIN CAPITAL LETTER U WITH MACRON
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 363); // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 92) { // REVERSE SOLIDUS
            ct.currchar = String.valueOf(eachChar);
            // Reverse solidus maps to "$", not to itself, so its file name is "$.mp3".
            ct.ccVal = "$"; // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 248) { // LATIN SMALL LETTER O WITH STROKE
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 248); // concat symbol
            // Type n is appended in every context and never starts a new group.
            ct.currtype = "n";
        } else if (eachChar == 216) { // LATIN CAPITAL LETTER O WITH STROKE
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 248); // concat symbol
            ct.currtype = "n";
        } else if (eachChar == 97) { // LATIN SMALL LETTER A
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "a"; // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 65) { // LATIN CAPITAL LETTER A
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "a"; // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 101) { //  LATIN SMALL LETTER E
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "e"; // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 69) { //  LATIN CAPITAL LETTER E
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "e"; // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 111) { // LATIN SMALL LETTER O
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "o"; // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 79) { // LATIN CAPITAL LETTER O
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "o"; // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 117) { // LATIN SMALL LETTER U
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "u"; // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 85) { // LATIN CAPITAL LETTER U
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "u"; // concat symbol
            ct.currtype = "v";
        } else if (eachChar == 45) { // HYPHEN-MINUS
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "-"; // concat symbol
            // Type d is kept only directly after a consonant. In every case it stops the next
            // consonant from starting a new group.
            ct.currtype = "d";
        } else if (eachChar == 273) {  // LATIN SMALL LETTER D WITH STROKE
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 273); // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 393) { //  LATIN CAPITAL LETTER AFRICAN D
            // Capital African D shares the ccVal of small d with stroke (273).
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 273); // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 119) {//  LATIN SMALL LETTER W
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "w"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 87) { // LATIN CAPITAL LETTER W
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "w"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 114) { // LATIN SMALL LETTER R
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "r"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 82) {  // LATIN CAPITAL LETTER R
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "r"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 116) {  // LATIN SMALL LETTER T
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "t"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 84) {  //  LATIN CAPITAL LETTER T
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "t"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 121) {  //  LATIN SMALL LETTER Y
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "y"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 89) {  //  LATIN CAPITAL LETTER Y
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "y"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 585) {  //  LATIN SMALL LETTER Y WITH STROKE
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 585); // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 584) { //   LATIN CAPITAL LETTER Y WITH STROKE
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 585); // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 112) {  //  LATIN SMALL LETTER P
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "p"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 80) {  //  LATIN CAPITAL LETTER P
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "p"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 1083) {  // CYRILLIC SMALL LETTER EL
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 1083); // concat symbol
            ct.currtype = "c";

        } else if (eachChar == 1051) {  //  CYRILLIC CAPITAL LETTER EL
            // Capital EL shares the ccVal of small EL (1083).
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 1083); // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 966) {  // GREEK SMALL LETTER PHI
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 966); // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 1060) { // CYRILLIC CAPITAL LETTER EF
            // Capital EF maps to Greek small phi (966), so both chars name one file.
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 966); // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 115) {  // LATIN SMALL LETTER S
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "s"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 83) { //   LATIN CAPITAL LETTER S
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "s"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 100) { //  LATIN SMALL LETTER D
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "d"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 68) { // LATIN CAPITAL LETTER D
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "d"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 102) { // LATIN SMALL LETTER F
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "f"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 70) { // LATIN CAPITAL LETTER F
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "f"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 103) { // LATIN SMALL LETTER G
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "g"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 71) { // LATIN CAPITAL LETTER G
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "g"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 104) { // LATIN SMALL LETTER H
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "h"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 72) { // LATIN CAPITAL LETTER H
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "h"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 106) { // LATIN SMALL LETTER J
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "j"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 74) { // LATIN CAPITAL LETTER J
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "j"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 107) { //  LATIN SMALL LETTER K
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "k"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 75) { //  LATIN CAPITAL LETTER K
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "k"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 108) { //  LATIN SMALL LETTER L
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "l"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 76) { //  LATIN CAPITAL LETTER L
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "l"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 122) { //  LATIN SMALL LETTER Z
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "z"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 90) { // LATIN CAPITAL LETTER Z
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "z"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 269) {  //  LATIN SMALL LETTER C WITH CARON
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 269); // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 268) {  // LATIN CAPITAL LETTER C WITH CARON
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = String.valueOf((char) 269); // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 99) { // LATIN SMALL LETTER C
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "c"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 67) { // LATIN CAPITAL LETTER C
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "c"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 118) { // LATIN SMALL LETTER V
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "v"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 86) { // LATIN CAPITAL LETTER V
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "v"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 98) { // LATIN SMALL LETTER B
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "b"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 66) { // LATIN CAPITAL LETTER B
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "b"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 110) { //  LATIN SMALL LETTER N
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "n"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 78) { //  LATIN CAPITAL LETTER N
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "n"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 109) { // LATIN SMALL LETTER M
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "m"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 77) { // LATIN CAPITAL LETTER M
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "m"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 61) { // EQUALS SIGN
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "="; // concat symbol
            // Type s closes the current group. Non-space separators then become a group of their
            // own.
            ct.currtype = "s";
        } else if (eachChar == 95) { // LOW LINE
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "_"; // concat symbol
            ct.currtype = "s";
        } else if (eachChar == 43) { // PLUS SIGN
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "+"; // concat symbol
            ct.currtype = "s";
        } else if (eachChar == 113) { //  LATIN SMALL LETTER Q
            ct.currchar = String.valueOf(eachChar);
            // The whole multi-char key is appended as one piece, and its dash is not subject to
            // the dash rules. For example, "qa" gives "k-yu" + "a" = "k-yua.mp3".
            ct.ccVal = "k-yu"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 81) { // LATIN CAPITAL LETTER Q
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "k-yu"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 105) { //  LATIN LETTER LOWER_CASE I consonant
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = (char) 257 + "y"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 73) { //    LATIN CAPITAL LETTER I consonant
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = (char) 257 + "y"; // concat symbol
            ct.currtype = "c";
        } else if (eachChar == 32) {  //  SPACE
            ct.currchar = String.valueOf(eachChar);
            // "blank" is never added to a group because ekaTTSConcatCreate skips the space char. A
            // space only ends the current group.
            ct.ccVal = "blank"; // concat symbol
            ct.currtype = "s";
        } else if (eachChar == 44) {  //  COMMA
            ct.currchar = String.valueOf(eachChar);
            // Punctuation keys become whole file names, for example "comma.mp3".
            ct.ccVal = "comma"; // concat symbol
            ct.currtype = "s";
        } else if (eachChar == 46) {  //  FULL STOP
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "fullstop"; // concat symbol
            ct.currtype = "s";
        } else if (eachChar == 63) { //   QUESTION MARK
            ct.currchar = String.valueOf(eachChar);
            ct.ccVal = "quest"; // concat symbol
            ct.currtype = "s";
        } else {/* other  chars included invalid utf-8 chars*/
            ct.currtype = "u";/* unknown */
        }
        return ct;
    }

    /*
     * check if the sound file exists - currently every file is reported as present
     */
    public static boolean doesFileExist(CharType ct) {
        return true;
    }

    /*
     * merge the current character into the concatenation string
     */
    public static CharType ekaTTSConcatCreate(int inplen, CharType ct) {
//make the string ready for sound matching and insert into the list

        if (!"u".equals(ct.currtype)) // add char to string if neither unknown nor delimiter
        {
            // A consonant starts a new group, and a following vowel joins it. For example, "tara"
            // gives "ta.mp3" then "ra.mp3": r flushes "ta" because the previous type is v.
            if ("c".equals(ct.currtype)) //need to filter vowels and dashes for each char
            {
                // After a dash, or when prevtype is none of the listed types (for example null
                // before the first char), the consonant is appended without a flush. So "t-ra"
                // stays one group, "t-ra.mp3".
                if (!"d".equals(ct.prevtype) && ("c".equals(ct.prevtype) || // c means consonant
                        "v".equals(ct.prevtype) || // v means vowel
                        "s".equals(ct.prevtype) || // space means space after letter! Add these anyway!
                        "n".equals(ct.prevtype) || //  letter O with stroke
                        "u".equals(ct.prevtype))) // unknown happens if start of word is unknown
                // we need to add these two chars as a group into the ekalist
                {//we have two consonants together so write old string
                    // The empty check avoids writing ".mp3" when a group starts right after a
                    // reset, for example at a space.
                    if (!"".equals(ct.concatstr))// do not write empty string
                    {
                        System.out.println("</br>concat string is " + ct.concatstr + "\n</br>");
                        ct = ekaTTSInsertSound(ct);
                    }
                    // The group is reset whether or not anything was written. ekaTTSInsertSound
                    // does not clear concatstr itself.
                    ct.concatstr = "";
                } // end previous type test
                // add the final consonant char below (for all types of 'prevtype')
                ct.concatstr = ct.concatstr.concat(ct.ccVal);
            } // end consonant match
            else if ("v".equals(ct.currtype)) // may have C+V or V+C
            {
                // A vowel starts a new group only after a separator or an unknown char. After a
                // consonant, vowel or n it is appended, so "ae" forms one group.
                if ("s".equals(ct.prevtype) || //  includes case of space at start of string
                        "u".equals(ct.prevtype)) // unknown in case of start of sentence
                {//we have V+C if previous was space so write old string
                    if (!"".equals(ct.concatstr))// do not write empty string
                    {
                        System.out.println("</br>concat string is " + ct.concatstr + "\n</br>");
                        ct = ekaTTSInsertSound(ct);
                    }
                    ct.concatstr = "";
                } // end V+C
                ct.concatstr = ct.concatstr.concat(ct.ccVal); // always do vowels - if V+C they will initialise the string
            } // end v match
            else if ("d".equals(ct.currtype)) { //dash
                // A dash after anything but a consonant is dropped. prevtype still becomes "d"
                // afterwards.
                if ("c".equals(ct.prevtype)) // only keep dash after a consonant
                {
                    ct.concatstr = ct.concatstr.concat(ct.ccVal); // only add dash if needed
                }
            } // end if dash
            else if ("n".equals(ct.currtype)) //O with a stroke
            {
                // No flush happens here, so the char always extends the current group.
                ct.concatstr = ct.concatstr.concat(ct.ccVal); // always keep
            } // end O WITH STROKE
            else if ("s".equals(ct.currtype)) // end of multisymbol string ( do not ever concat spaces!
            {
                // The pending group is written before the separator's own key goes in. Two
                // separators in a row give an empty group, which is skipped.
                if (!"".equals(ct.concatstr))// what if end of sentence unknown overruns - empty string!
                {
                    System.out.println("</br>concat string is " + ct.concatstr + "\n</br>");
                    ct = ekaTTSInsertSound(ct);
                }
// reset concat string
                ct.concatstr = "";
                // This tests the input char, not ccVal. A space leaves concatstr empty, so nothing
                // is flushed at the next char.
                if (!" ".equals(ct.currchar))//need to filter if this char is a space
                {
                    ct.concatstr = ct.concatstr.concat(ct.ccVal);// only add non-space symbols
                }

            } // end end of multisymbol string ( do not ever concat spaces!
        } // ignore unknown chars

//check for end of index - if it is,then this will be last character to do!
        if ((ct.index == inplen - 1) && (!"".equals(ct.concatstr))) {// do not write empty string
            // This flush runs only on the last input position and only if a group is pending. A
            // trailing space therefore writes nothing extra.
            System.out.println("</br>concat string is " + ct.concatstr + "\n</br>");
            // After the increment, index equals inplen, so the end condition cannot match again
            // for this ct until the caller changes index. concatstr is not cleared here.
            ++ct.index;
            ct = ekaTTSInsertSound(ct);
        }
//  save the values ready for the next pass through the loop.
        ct.prevchar = ct.currchar; // always save previous Character
        ct.prVal = ct.ccVal; // always save previous value of symbol
        ct.prevtype = ct.currtype; // always save previous type
        return ct;
    }

    /*
     * add a sound file name to the EKA sound chart
     */
    public static CharType ekaTTSInsertSound(CharType ct) {

        /* form the file name from the current string*/
        String cncFile = ct.concatstr.concat(".mp3");

        /*check the file exists */
        if (doesFileExist(ct)) {
            // The file name is the group plus ".mp3", for example "ta" becomes "ta.mp3". Since
            // doesFileExist returns true, this branch is always taken.
            System.out.println("\n file " + cncFile + " exists");
            // Names are added in input order, and a repeated group is added again each time it
            // occurs.
            ct.ekalist.add(cncFile);
            System.out.println("<br> new ekalist is : " + ct.ekalist);
        } else  //not found - do not load this sound
        {
            System.out.println("\nfile " + cncFile + " not found - not loaded");
        }
        return ct;
    }
}
