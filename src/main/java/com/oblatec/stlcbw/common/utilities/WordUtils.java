package com.oblatec.stlcbw.common.utilities;

import java.util.regex.Pattern;

public class WordUtils {
    /**
     * True only when the whole text matches, so "stlcbw://event/..." does not match "stlcbw://event".
     */
    public static boolean IsMatch(String text, String pattern) {
        return Pattern.matches(pattern, text);
    }
}
