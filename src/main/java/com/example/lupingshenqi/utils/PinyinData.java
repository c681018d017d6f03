/*
 * Maps a text's first character to an index letter by encoding it in GB2312 and looking its
 * section-position number up in a table of range starts.
 */
package com.example.lupingshenqi.utils;

import java.nio.charset.Charset;

/**
 * 汉字拼音首字母：按 GB2312 一级汉字（按拼音排序）的区位码分界查找
 */
public class PinyinData {
    /**
     * 24 ascending starts, one more than LETTERS, so letter i covers codes from starts[i] up to
     * but not including starts[i + 1]; codes outside every range give '#'.
     */
    private static final int[] SECTION_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * No I, U or V, so those letters never come back for Chinese text.
     */
    private static final char[] LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();

    /** 英文取大写首字母，汉字取拼音首字母，其它为 '#' */
    public static char findFirstLetter(String text) {
        if (text == null || text.trim().length() == 0) {
            return '#';
        }
        char ch = text.trim().charAt(0);
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            return Character.toUpperCase(ch);
        }
        byte[] bytes = String.valueOf(ch).getBytes(Charset.forName("GB2312"));
        // Only two-byte encodings are looked up; a digit, for example, encodes to one byte and
        // gives '#'.
        if (bytes.length == 2) {
            // Each byte minus 160 gives the section and position: bytes 0xB0 0xA1 give 16 × 100 +
            // 1 = 1601, the first start, so 'A'.
            int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
            for (int i = 0; i < LETTERS.length; i++) {
                if (code >= SECTION_STARTS[i] && code < SECTION_STARTS[i + 1]) {
                    return LETTERS[i];
                }
            }
        }
        return '#';
    }
}
