package com.lorlanor.ekalipitts.model;

import java.util.ArrayList;

/**
 * State carried through EkaTTS while it walks the input one char at a time: the current and
 * previous char, their sound keys and types, the group being built and the sound file names found.
 */
public class CharType {

    public String currchar;
    public String ccVal;
    public String currtype;
    public String prevchar;
    public String prVal;
    public String prevtype;
    public String concatstr = "";
    public ArrayList<String> ekalist = new ArrayList<>();
    public int index;
}
