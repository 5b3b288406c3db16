/*
 * An InputFilter that caps a field's counted length, where a char above 0x7F costs 2 and any other
 * char 1. On overflow it keeps the longest prefix of the insertion that fits, without splitting a
 * surrogate pair.
 */
package com.cs.glive.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits a text to a counted length in which every character beyond ASCII counts twice.
 */
public class TextLengthFilter implements InputFilter {

    private final int maxLength;

    public TextLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * What the text counts beyond its length: one for each character beyond ASCII.
     */
    public static int getExtraLength(String text) {
        if (text == null) {
            return 0;
        }
        int extra = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7F) {
                extra++;
            }
        }
        return extra;
    }

    public static int countExtraLength(String text) {
        return getExtraLength(text);
    }

    public static int getCharLength(String text) {
        return getExtraLength(text);
    }

    private static int countedLength(CharSequence text) {
        return text.length() + getExtraLength(text.toString());
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // kept is the counted length left once the replaced range dstart..dend is taken out of
        // dest.
        int kept = countedLength(dest) - countedLength(dest.subSequence(dstart, dend));
        int room = maxLength - kept;
        if (room <= 0) {
            return "";
        }
        CharSequence added = source.subSequence(start, end);
        if (countedLength(added) <= room) {
            return null;
        }
        // Example: maxLength 10, dest "abcdef", insert "中文字": room is 4, the first two chars cost
        // 2 each, the third would reach 6, so "中文" is kept.
        int used = 0;
        int i = start;
        while (i < end) {
            int cost = source.charAt(i) > 0x7F ? 2 : 1;
            if (used + cost > room) {
                break;
            }
            used += cost;
            i++;
        }
        // Each half of a surrogate pair costs 2; a lone high half at the cut is dropped.
        if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
            i--;
        }
        return source.subSequence(start, i);
    }
}
