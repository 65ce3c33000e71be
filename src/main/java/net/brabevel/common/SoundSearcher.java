/*
 * Classifies characters by script and matches Hangul text against search keys typed as initial
 * consonants. getInitialSound maps a precomposed syllable to its first consonant. matchString and
 * matchStringSub compare text with a key character by character, letting a consonant in the key
 * stand for any syllable that starts with it. The other predicates test character ranges or
 * Unicode blocks, and SortName uses them to group names.
 */
package net.brabevel.common;

public class SoundSearcher {

    public final static int SEARCH_TYPE_ENG = 0;
    public final static int SEARCH_TYPE_KOR = 1;
    public final static int SEARCH_TYPE_CH = 2;
    public final static int SEARCH_TYPE_NUM = 3;
    public final static int SEARCH_TYPE_ETC = 4;

    /**
     * Bounds of the precomposed syllable block; isHangul accepts only characters between them.
     */
    private static final char HANGUL_BEGIN = '가';
    private static final char HANGUL_END = '힣';

    private static final char CHAR_LIMIT = '\u024C';

    public static char getInitialSound(char c) {
        // 44032 == '가', 588 == 초성 하나당 음절 수 (21 * 28)
        int tmpTemp = (c - 44032) / 588;
        try {
            // Indexes 0 to 18 cover every syllable from '가' to '힣', since 19 times 588 spans the
            // block exactly; any other index leaves the character unchanged. Example: '한' gives
            // (54620 - 44032) / 588 = 18, which is 'ㅎ'.
            if (tmpTemp > -1 && tmpTemp <= SoundSearcher.INITIAL_SOUNDS.length - 1)
                c = SoundSearcher.INITIAL_SOUNDS[tmpTemp];
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

        return c;
    }

    public static boolean isEng(char c) {
        return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z');
    }

    public static boolean isHangul(char ch) {
        return HANGUL_BEGIN <= ch && ch <= HANGUL_END;
    }

    /**
     * Adds the Hangul Jamo and compatibility Jamo blocks, so a bare consonant such as 'ㄱ' counts
     * here while isHangul rejects it.
     */
    public static boolean isHangulEx(char c) {
        Character.UnicodeBlock uc = Character.UnicodeBlock.of((c));
        if (Character.UnicodeBlock.HANGUL_SYLLABLES == (uc) || Character.UnicodeBlock.HANGUL_JAMO == (uc) || Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO == (uc)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for a character in any of the listed CJK ideograph, radical or compatibility blocks.
     */
    public static boolean isHanja(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return Character.UnicodeBlock.CJK_COMPATIBILITY.equals(block) || Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS.equals(block) || Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(block) || Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT.equals(block) || Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT.equals(block) || Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block) || Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(block) || Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B.equals(block);
    }

    /**
     * The 19 initial consonants in syllable order, indexed by getInitialSound.
     */
    private static final char[] INITIAL_SOUNDS = {
        'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

    /**
     * Linear scan over the 19 consonants.
     */
    public static boolean isInitialSound(char searchar) {
        for (char c : INITIAL_SOUNDS)
            if (c == searchar)
                return true;
        return false;
    }

    public static boolean isNum(char c) {
        return ('0' <= c && c <= '9');
    }

    /**
     * @param value : 찾을 키워드
     * @return 키워드에 해당 되는 문자열이 있으면 true.
     */
    public static boolean matchString(String text, String value) {
        // A null text counts as empty, and value must be non-null; an empty value matches at
        // position 0 of any text, even null.
        int temp = (text != null ? text.length() : 0) - value.length();

        int vtemp = value.length();

        // The key is longer than the text, so it cannot occur.
        if (temp < 0)
            return false;

        // Tries every start position where the whole key fits.
        for (int i = 0; i <= temp; i++) {
            int v = 0;
            for (; v < vtemp; v++) {
                // Example: text "한국어" and key "ㄱㅇ": at position 1, '국' has initial 'ㄱ' and '어' has
                // 'ㅇ', so the inner loop completes and true is returned.
                if (SoundSearcher.isInitialSound(value.charAt(v)) && SoundSearcher.isHangul((text.charAt(i + v)))) {
                    if (SoundSearcher.getInitialSound(text.charAt(i + v)) == value.charAt(v)) {
                        continue;
                    }
                    break;
                }
                // A key consonant facing a non-syllable falls through to this exact test, so 'ㄱ'
                // matches a literal 'ㄱ'.
                if (text.charAt(i + v) != value.charAt(v)) {
                    break;
                }
            }

            // v reaches the key length only when no character broke the loop.
            if (v == vtemp)
                return true;

        }
        return false;
    }

    /**
     * Uses the same comparison as matchString but on the whole string: only position 0 is tried,
     * so "한국" matches "ㅎㄱ" while "한국어" does not.
     */
    public static boolean matchStringSub(String source, String key) {
        int temp = source.length() - key.length();

        int vtemp = key.length();

        // Any difference in length rejects at once.
        if (temp < 0 || temp > 0)
            return false;

        for (int i = 0; i <= temp; i++) {
            int v = 0;
            for (; v < vtemp; v++) {
                if (SoundSearcher.isInitialSound(key.charAt(v)) && SoundSearcher.isHangul((source.charAt(i + v)))) {
                    if (SoundSearcher.getInitialSound(source.charAt(i + v)) == key.charAt(v)) {
                        continue;
                    }
                    break;
                }
                if (source.charAt(i + v) != key.charAt(v)) {
                    break;
                }
            }

            if (v == vtemp)
                return true;

        }
        return false;
    }
}
