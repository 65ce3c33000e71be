/*
 * Keeps a process-wide cache of media bucket lists keyed by bucket id, where the empty-string id
 * holds the combined list that getAll returns. put sorts each list newest first before storing it.
 * get hands back a sorted copy, while getAll returns and sorts the stored list itself. Every
 * caller in the process shares the one static map.
 */
package net.brabevel.oitalk.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Buckets {

    /**
     * LinkedHashMap keeps ids in insertion order; clear empties every id at once, including the
     * combined entry.
     */
    private static Map<String, List<MediaStoreUtil.Bucket>> bucketMap;

    static {
        bucketMap = new LinkedHashMap<String, List<MediaStoreUtil.Bucket>>();
    }

    public static void clear() {
        bucketMap.clear();
    }

    public static List<MediaStoreUtil.Bucket> get(String id) {
        // Sorting this copy leaves the stored list untouched, and an unknown id yields an empty
        // list rather than null.
        List<MediaStoreUtil.Bucket> buckets = new ArrayList<MediaStoreUtil.Bucket>();
        if (bucketMap.containsKey(id)) {
            buckets.addAll(bucketMap.get(id));
            if (buckets.size() > 1) {
                Collections.sort(buckets, new DateModifiedCompare());
            }
        }
        return buckets;
    }

    public static List<MediaStoreUtil.Bucket> getAll() {
        // Returns null when nothing was stored under the empty id; otherwise the stored list is
        // sorted in place.
        List<MediaStoreUtil.Bucket> buckets = bucketMap.get("");
        if (buckets != null && buckets.size() > 1) {
            Collections.sort(buckets, new DateModifiedCompare());
        }
        return buckets;
    }

    public static boolean isEmpty() {
        return bucketMap.isEmpty();
    }

    public static boolean isExsit(String id) {
        return bucketMap.containsKey(id);
    }

    public static void put(String id, List<MediaStoreUtil.Bucket> buckets) {
        // Null or empty lists are dropped, so isExsit stays false for an id whose query returned
        // nothing.
        if (buckets != null && !buckets.isEmpty()) {
            Collections.sort(buckets, new DateModifiedCompare());
            bucketMap.put(id, buckets);
        }
    }

    /**
     * Orders by dateTime, largest first; for example, 200 sorts ahead of 100.
     */
    public static class DateCompare implements Comparator<MediaStoreUtil.Bucket>
    {
        @Override
        public int compare(MediaStoreUtil.Bucket lhs, MediaStoreUtil.Bucket rhs) {
            long lDate = lhs.dateTime;
            long rDate = rhs.dateTime;
            if (lDate > rDate) {
                return -1;
            } else if (lDate < rDate) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public static class DateModifiedCompare implements Comparator<MediaStoreUtil.Bucket>
    {
        @Override
        public int compare(MediaStoreUtil.Bucket lhs, MediaStoreUtil.Bucket rhs) {
            // A dateModified of zero or less falls back to dateTime: with lhs (0, dateTime 150)
            // and rhs (120), 150 beats 120, so the result is -1 and lhs comes first.
            long lDate = lhs.dateModified;
            if (lDate <= 0) {
                lDate = lhs.dateTime;
            }
            long rDate = rhs.dateModified;
            if (rDate <= 0) {
                rDate = rhs.dateTime;
            }
            if (lDate > rDate) {
                return -1;
            } else if (lDate < rDate) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
