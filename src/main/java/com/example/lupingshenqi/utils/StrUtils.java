/*
 * String helpers for counting, splitting, trimming and reshaping text, all static and stateless.
 * Most take a non-null source and work by scanning indices. skipEmptyLetters relies on
 * isEmptyLetter, which treats only space, tab, newline and carriage return as blank.
 */
package com.example.lupingshenqi.utils;

import java.util.ArrayList;
import java.util.List;

/**
 *字符串
 */
public class StrUtils {
    public static final String DEFAULT_ENCODE = "utf8";

    public static int countStr(String source, String pattern) {
        int count = 0;
        // A null or empty pattern gives 0. Matches are counted without overlap: source "aaaa" with
        // pattern "aa" gives 2.
        if (pattern == null || pattern.length() == 0)
            return count;
        int idx = -1;
        while ((idx = source.indexOf(pattern)) != -1) {
            ++count;
            source = source.substring(idx + pattern.length());
        }
        return count;
    }

    public static String formatStr(String source) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.length(); ++i) {
            char ch = source.charAt(i);
            if (ch != '\r')
                sb.append(ch);
        }
        // Every carriage return is dropped, not only trailing ones, and then the ends are trimmed,
        // so "a\r\nb \r" becomes "a\nb".
        return sb.toString().trim();
    }

    /**
     * Clamps begin to 0 and end to the length, but begin greater than end still throws.
     */
    public static String getSubStr(String source, int begin, int end) {
        if (begin < 0)
            begin = 0;
        if (end > source.length())
            end = source.length();
        return source.substring(begin, end);
    }

    public static boolean isEmptyLetter(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r';
    }

    public static boolean isStringEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String removeHost(String str) {
        if (str.startsWith("http://"))
            str = str.substring("http://".length());
        else if (str.startsWith("https://"))
            str = str.substring("https://".length());
        for (int i = 0; i < str.length(); ++i) {
            if (str.charAt(i) == '/') {
                str = str.substring(i);
                break;
            }
        }
        return str;
    }

    public static String removeSuffix(String str) {
        // Cuts at the last dot: "clip.v2.mp4" becomes "clip.v2", a name without a dot is returned
        // unchanged, and ".nomedia" becomes empty.
        int idx = str.lastIndexOf('.');
        if (idx >= 0)
            str = str.substring(0, idx);
        return str;
    }

    public static String getFirstWord(String src) {
        src = src.trim();
        // Only a space ends the first word; a tab inside the trimmed text does not.
        int idx = src.indexOf(' ');
        if (idx != -1)
            return src.substring(0, idx);
        else
            return src;
    }

    public static String retriveDigit(String src) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length(); ++i) {
            char ch = src.charAt(i);
            // Only ASCII digits are kept, so "v1.2-3" yields "123".
            if (ch < '0' || ch > '9')
                continue;
            sb.append(ch);
        }
        return sb.toString();
    }

    public static int skipEmptyLetters(String source) {
        return skipEmptyLetters(source, 0);
    }

    public static int skipEmptyLetters(String source, int pos) {
        int i = pos;
        for (; i < source.length(); ++i) {
            if (isEmptyLetter(source.charAt(i)))
                continue;
            break;
        }
        // Returns source.length() when every character from pos on is blank.
        return i;
    }

    public static List<String> splitStr(String source, String sp, boolean keepEmpty) {
        List<String> res = new ArrayList<String>();
        int cur = 0;
        while (cur < source.length()) {
            int b = cur;
            // sp is a set of single separator characters, not a string. "a,,b" with "," gives [a,
            // b], or [a, "", b] with keepEmpty. A trailing separator adds no empty item because
            // the loop ends first.
            while (cur < source.length() && sp.indexOf(source.charAt(cur)) == -1)
                ++cur;
            if (keepEmpty || cur > b) {
                res.add(source.substring(b, cur));
            }
            ++cur;
        }
        return res;
    }

    public static List<String> splitStrWithSepStr(String source, String sep, boolean keepEmpty) {
        List<String> res = new ArrayList<String>();
        int cur = 0;
        while(cur < source.length()){
            int b = cur;
            // sep is matched as a whole string, so "a::b" with "::" gives [a, b]. The tail after
            // the last separator is added without the keepEmpty check. A source ending in the
            // separator adds no empty last item.
            int idx = source.indexOf(sep, cur);
            if(idx == -1){
                res.add(source.substring(cur));
                break;
            }else{
                cur = idx + sep.length();
                if(keepEmpty || idx > b){
                    res.add(source.substring(b, idx));
                }
            }
        }
        return res;
    }
    public static String trimStr(String src, String trim) {
        int i = 0;
        for (; i < src.length(); ++i) {
            // Cuts at the first character found in trim and keeps only what comes before it, so
            // "name;x" with ";" gives "name". When no such character occurs, the source is
            // returned whole.
            if (trim.indexOf(src.charAt(i)) != -1)
                break;
        }
        if (i < src.length())
            src = src.substring(0, i);
        return src;
    }
}
