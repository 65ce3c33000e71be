package net.brabevel.common.util;

import java.text.Collator;
import java.util.Locale;

/**
 * Name ordering for lists: Korean first, then other letters, then digits and symbols, each part
 * in the Korean collation order ("가" < "나" < "a" < "b" < "1").
 */
public class CharUtil {

    private static final Collator COLLATOR = Collator.getInstance(Locale.KOREAN);

    /**
     * 0: 한글, 1: letters, 2: anything else (digits, symbols, empty).
     */
    private static int group(String s) {
        if (s == null || s.isEmpty()) return 2;
        char c = s.charAt(0);
        if ((c >= 0xAC00 && c <= 0xD7A3) || (c >= 0x3131 && c <= 0x318E)) return 0;
        if (Character.isLetter(c)) return 1;
        return 2;
    }

    public static int compare(String lhs, String rhs) {
        int gl = group(lhs);
        int gr = group(rhs);
        if (gl != gr) return gl - gr;
        return COLLATOR.compare(lhs != null ? lhs : "", rhs != null ? rhs : "");
    }
}
