/*
 * Orders name keys for display and derives the index letter for a name. getSortedKeys buckets keys
 * by their first character into Hangul, Latin letters, CJK ideographs, digits and everything else,
 * sorts each bucket in code-unit order and joins the buckets in that order. getInitialSound
 * reduces a leading Hangul syllable to its initial consonant through SoundSearcher.
 */
package net.brabevel.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SortName {
	private static void sortList(List<String> list) {
        if (list == null)
            return;
        if (list.isEmpty())
            return;

        Collections.sort(list, new NameAscCompare());
	}
	
	public static class NameAscCompare implements Comparator<String> {

		@Override
		public int compare(String lhs, String rhs) {
            // A null sorts as the empty string, ahead of every non-empty value.
            if (lhs == null)
                lhs = "";
            if (rhs == null)
                rhs = "";
			
			// String.compareTo orders by UTF-16 code units, so uppercase Latin sorts before
			// lowercase.
			return lhs.compareTo(rhs);
		}
	}
	
	public static String getInitialSound(String src) {
        try {
            // Null or empty names go under "#".
            if (TextUtils.isEmpty(src))
                return "#";

            char ch = src.charAt(0);
            // A leading syllable such as '한' becomes 'ㅎ'; bare jamo pass the test but come back
            // unchanged.
            if (SoundSearcher.isHangulEx(ch))
                ch = SoundSearcher.getInitialSound(ch);
            return String.valueOf(ch);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return "#";
        }
	}
	
	public static List<String> getSortedKeys(Iterator<String> keys) {
        if (keys == null) {
            return new ArrayList<String>();
        }

        List<String> ko = new ArrayList<String>();
        List<String> en = new ArrayList<String>();
        List<String> cn = new ArrayList<String>();
        List<String> nu = new ArrayList<String>();
        List<String> etc = new ArrayList<String>();

        while (keys.hasNext()) {
            String next = keys.next();
            // Each key must be non-null and non-empty, since its first character is read.
            char firstCh = next.charAt(0);

            if (SoundSearcher.isHangulEx(firstCh)) {
                ko.add(next);
            } else if (SoundSearcher.isEng(firstCh)) {
                en.add(next);
            } else if (SoundSearcher.isHanja(firstCh)) {
                cn.add(next);
            } else if (SoundSearcher.isNum(firstCh)) {
                nu.add(next);
            } else {
                etc.add(next);
            }
        }

        sortList(ko);
        sortList(en);
        sortList(cn);
        sortList(nu);
        sortList(etc);

        // The Hangul list becomes the result, with the other groups appended in the order Latin,
        // CJK, digits, other.
        if (!en.isEmpty()) {
            ko.addAll(en);
        }

        if (!cn.isEmpty()) {
            ko.addAll(cn);
        }

        if (!nu.isEmpty()) {
            ko.addAll(nu);
        }

        if (!etc.isEmpty()) {
            ko.addAll(etc);
        }

        return ko;
	}
}
