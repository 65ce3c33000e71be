/*
 * Builds lookup tables of time zone labels, a display name followed by an offset such as
 * "(UTC+9)", and converts between those labels, UTC offsets and minute counts. initTimeZone fills
 * idToDisplayName, mapping each kept zone ID to its label, and displayNameToOffset, mapping each
 * label to the raw offset of the first zone that produced it. A shared instance is created lazily
 * by getInstance or init, and later lookups read these two maps.
 */
package net.brabevel.common.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeZoneUtil {

    private static TimeZoneUtil instance;

    /**
     * Zone ID to label, in the order TimeZone.getAvailableIDs listed the kept zones; several IDs
     * can share one label.
     */
    private LinkedHashMap<String, String> idToDisplayName;
    /**
     * Label to raw offset in milliseconds; the first zone seen with a label fixes its offset.
     */
    private HashMap<String, Integer> displayNameToOffset;

    public TimeZoneUtil() {
        idToDisplayName = new LinkedHashMap<String, String>();
        displayNameToOffset = new HashMap<String, Integer>();
        initTimeZone();
    }

    /**
     * Lets initTimeZone rebuild both maps from scratch when it is called again.
     */
    private void clearMaps() {
        if (idToDisplayName != null)
            idToDisplayName.clear();

        if (displayNameToOffset != null)
            displayNameToOffset.clear();
    }

    /**
     * Minutes are zero-padded: -3:30 gives hours -3 and minutes |-210 + 180| = 30, so
     * "Name(UTC-3:30)". Likewise +5:45 gives "Name(UTC+5:45)" and zero gives "Name(UTC0:00)".
     */
    @SuppressLint("DefaultLocale")
    private String formatZoneLabel(TimeZone zone) {
        long hours = TimeUnit.MILLISECONDS.toHours(zone.getRawOffset());
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(zone.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));

        if (hours > 0)
            return String.format("%s(UTC+%d:%02d)", zone.getDisplayName(), hours, minutes);
        else
            return String.format("%s(UTC%d:%02d)", zone.getDisplayName(), hours, minutes);
    }

    /**
     * Sorts by String.compareTo, which orders by UTF-16 code unit, so uppercase letters sort
     * before lowercase.
     */
    private void sortList(List<String> timeZoneNames) {
        Collections.sort(timeZoneNames, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
    }

    /**
     * Creates the shared instance on first use; its constructor scans every available zone, so the
     * first call bears that cost.
     */
    public static TimeZoneUtil getInstance() {
        if (instance == null)
            instance = new TimeZoneUtil();
        return instance;
    }

    public static void init() {
        if (instance == null) instance = new TimeZoneUtil();
    }

    /** minutes로 timezone이름 찾기*/
    public String findDisplayName(int minutes) {
        String displayName = "";
        // Converts minutes to milliseconds, e.g. 540 to 32400000, then returns the first label
        // with that offset in HashMap iteration order, which is unspecified when several labels
        // share it. Returns "" when none match.
        int rawOffset = getRawOffset(minutes);

        Iterator<String> iter = displayNameToOffset.keySet().iterator();

        while(iter.hasNext()) {
            String name = iter.next();

            if (rawOffset == displayNameToOffset.get(name)) {
                displayName = name;
                break;
            }
        }

        return displayName;
    }

    /**
     * Returns the default zone's label only when initTimeZone kept its ID; a zone skipped for an
     * empty or GMT-prefixed name yields "".
     */
    public String getDefaultDisplayName() {
        String displayName = "";
        String defaultId = getTimeZoneDefaultID();

        if (idToDisplayName.containsKey(defaultId))
            displayName = getDisplayName(getDefaultTimeZone());

        return displayName;
    }

    public TimeZone getDefaultTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * Label format used as the map keys: display name, a space, then getUTC in parentheses, e.g.
     * "Name (UTC+9)".
     */
    public String getDisplayName(TimeZone tz) {
        String displayName = tz.getDisplayName() + " (" + getUTC(tz.getRawOffset()) + ")";
        return displayName;
    }

    /** timezone이름으로 minutes구하기*/
    public int getMinutes(String displayName) {
        long result;

        // An unknown label and a UTC label both map to offset 0 and return 0. Otherwise the full
        // offset in minutes is returned, signed by the whole-hour part: +9:00 gives 540 and -5:00
        // gives -300.
        int rawOffset = getRawOffset(displayName);
        if (rawOffset == 0)
            return 0;

        long hours = TimeUnit.MILLISECONDS.toHours(rawOffset);
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(rawOffset));

        if (hours > 0)
            result = minutes;
        else
            result = -minutes;

        return (int) result;
    }

    /**
     * Returns only the minutes past the whole hour, carrying the sign of the hour part: +9:00
     * gives 0, +5:45 gives 45 and -3:30 gives -30.
     */
    public long getMinutes(TimeZone tz) {
        long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));

        if (hours > 0)
            return minutes;
        else
            return -minutes;
    }

    /**
     * Minutes to milliseconds, narrowed to int: 540 gives 32400000.
     */
    public int getRawOffset(int minutes) {
        return (int)(TimeUnit.MILLISECONDS.convert(minutes, TimeUnit.MINUTES));
    }

    /**
     * An unknown label yields 0, the same value a UTC label has.
     */
    public int getRawOffset(String name) {
        if (displayNameToOffset.containsKey(name))
            return displayNameToOffset.get(name);
        else
            return 0;
    }

    /**
     * Returns the label's position in the sorted, de-duplicated list, or -1 if absent; the list is
     * rebuilt on each call.
     */
    public int getSelectedItemIndex(String selectedItem) {
        int result = -1;

        ArrayList<String> items = getTimeZoneDisplayNames();

        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);

            if (item.equals(selectedItem)) {
                result = i;
                break;
            }
        }

        return result;
    }

    public String getTimeZoneDefaultID() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Collects labels without duplicates, since several zone IDs share one label, then sorts them.
     */
    public ArrayList<String> getTimeZoneDisplayNames() {
        ArrayList<String> timeZoneDisplayNames = new ArrayList<String>();

        Collection<String> collection = idToDisplayName.values();
        Iterator<String> iter = collection.iterator();

        while(iter.hasNext()) {
            String iterItem = iter.next();

            if (!timeZoneDisplayNames.contains(iterItem))
                timeZoneDisplayNames.add(iterItem);
        }

        sortList(timeZoneDisplayNames);

        return timeZoneDisplayNames;
    }

    /**
     * Formats a millisecond offset: 0 gives "UTC 0", 19800000 gives "UTC+5:30" and -18000000 gives
     * "UTC-5". Minutes appear only when non-zero and are not zero-padded.
     */
    public String getUTC(int rawOffset) {
        StringBuilder builder = new StringBuilder();

        builder.append("UTC");

        if (rawOffset == 0)
            return builder.append(" ").append(0).toString();

        int offset = Math.abs(rawOffset);
        int hours = (int) offset / 3600000;
        // Still the millisecond remainder at this point; it is turned into minutes below.
        int minutes = (int) offset % 3600000;

        builder.append(rawOffset > 0 ? "+" : "-");
        builder.append(hours);

        if (minutes > 0) {
            minutes /= 60000;

            if (minutes > 0)
                builder.append(":").append(minutes);
        }

        return builder.toString();
    }

    /**
     * Returns an empty string when the label is not in the table.
     */
    public String getUTCText(String displayName) {
        StringBuilder sb = new StringBuilder();

        if (displayNameToOffset.containsKey(displayName)) {
            int rawOffset = displayNameToOffset.get(displayName);
            String utcText = getUTC(rawOffset);
            sb.append(utcText);
        }

        return sb.toString();
    }

    /**
     * Clears and refills both maps from every zone ID the platform lists. Zones whose display name
     * is empty or starts with "GMT" are skipped, so they get neither a label nor an offset entry.
     */
    public void initTimeZone() {
        clearMaps();

        String[] tzids = TimeZone.getAvailableIDs();

        for (String tzid : tzids) {
            TimeZone curTZ = TimeZone.getTimeZone(tzid);
            String curDisplayName = curTZ.getDisplayName(); // ex) heure normale de l’Asie centrale
            int curRawOffset = curTZ.getRawOffset();

            if (TextUtils.isEmpty(curDisplayName) || curDisplayName.startsWith("GMT"))
                continue;

            String displayName = getDisplayName(curTZ);

            if (idToDisplayName.containsKey(tzid) == false)
                idToDisplayName.put(tzid, displayName);

            // The containsKey check keeps the first entry, so a label shared by several zones
            // stores the offset of the earliest ID listed.
            if (displayNameToOffset.containsKey(displayName) == false)
                displayNameToOffset.put(displayName, curRawOffset);
        }
    }
}
