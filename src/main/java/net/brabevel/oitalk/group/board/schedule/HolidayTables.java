/*
 * Process-wide cache of holiday entries, split into repeating entries, whose dates are month-day
 * only, and one-off entries with full dates. load() fills the cache from DBManager.
 * syncHoildayTables asks ApiClient for tables changed since the stored sync time, rereads the
 * database on success, and uses a ready flag so a second sync is ignored while one is running.
 * getHolidays turns repeating entries into dated copies for the months a range covers, then
 * returns them together with the one-off entries in range. Until load() runs, both lists are
 * empty.
 */
package net.brabevel.oitalk.group.board.schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.HolidayTable;
import net.brabevel.oitalk.database.DBManager;

public class HolidayTables {
    /**
     * Holder-class idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final HolidayTables instance = new HolidayTables();
    }

    /**
     * Both references are volatile and replaced whole by applyTables, so readers iterate a stable
     * list without locking.
     */
    private volatile List<HolidayTable> repeatingTables = new CopyOnWriteArrayList<>();
    private volatile List<HolidayTable> nonRepeatingTables = new CopyOnWriteArrayList<>();
    /**
     * True means no sync is in flight; it is read and written only through the synchronized
     * accessors.
     */
    private boolean ready = true;

    private synchronized boolean isReady() {
        return ready;
    }


    /**
     * New lists are filled completely and then swapped in, so a reader running concurrently sees
     * either the old or the new lists, never a half filled one.
     */
    private void applyTables(List<HolidayTable> tables) {
        List<HolidayTable> newRepeating = new CopyOnWriteArrayList<>();
        List<HolidayTable> newNonRepeating = new CopyOnWriteArrayList<>();

        // Entries are sorted by their repeat flag and keep their original order within each list.
        for (HolidayTable hI : tables) {
            if (hI.repeat) {
                newRepeating.add(hI);
            } else {
                newNonRepeating.add(hI);
            }
        }

        repeatingTables = newRepeating;
        nonRepeatingTables = newNonRepeating;
    }

    private synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    public static HolidayTables getInstance() {
        return HolidayTables.InstanceHolder.instance;
    }

    /**
     * Both dates must be yyyy-MM-dd and the range is inclusive. Results are keyed by _id, so
     * duplicates collapse. A ParseException is printed, and whatever was collected before it is
     * returned.
     */
    public List<HolidayTable> getHolidays(String startDate, String endDate) {
        Map<String, HolidayTable> map = new ConcurrentHashMap<>();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dotSdf = DateUtil.initSimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = DateUtil.initSimpleDateFormat("yyyyMMdd");

        try {
            cal.setTime(dotSdf.parse(startDate));
            int startYear = cal.get(Calendar.YEAR);
            int startMonth = cal.get(Calendar.MONTH) + 1;
            cal.setTime(dotSdf.parse(endDate));
            int endMonth = cal.get(Calendar.MONTH) + 1;
            // A range that runs from December into the next January gives startMonth 12 and
            // endMonth 1, which is raised to 2; the loop then visits td 12, 13 and 14.
            if (startMonth > endMonth)
                endMonth = endMonth + 1;

            long longStartDate = dotSdf.parse(startDate).getTime();
            long longEndDate = dotSdf.parse(endDate).getTime();

            // The loop can visit more months than the range spans; a March to April range visits
            // months 3 through 7. Candidates outside the range are dropped by the span check
            // below.
            for (int td = startMonth; td <= endMonth + startMonth; td++) {

                for (HolidayTable hI : repeatingTables) {
                    int tmpM = 0;
                    int tmpY = 0;

                    // A td above 12 stands for month td - 12 of the following year, so 13 becomes
                    // January of startYear + 1.
                    if (td > 12) {
                        tmpY = startYear + 1;
                        tmpM = td - 12;
                    } else {
                        tmpY = startYear;
                        tmpM = td;
                    }

                    // Entries too short to hold a two-digit month are skipped instead of failing
                    // in substring.
                    if (hI.begin_date.length() < 2)
                        continue;

                    int dbMonth = Integer.parseInt(hI.begin_date.substring(0, 2));
                    if (tmpM == dbMonth) {
                        // Repeating holidays carry no year; prefix it to get a full date
                        HolidayTable newHoI = hI.clone();
                        // A repeating begin_date such as "0301" becomes the year followed by
                        // "0301", which the yyyyMMdd parser below accepts. The clone keeps the
                        // cached entry yearless for later calls.
                        newHoI.begin_date = tmpY + newHoI.begin_date;
                        newHoI.end_date = tmpY + newHoI.end_date;

                        long tmpBeginDate = sdf.parse(newHoI.begin_date).getTime();
                        long tmpEndDate = sdf.parse(newHoI.end_date).getTime();

                        // A repeating holiday is returned only if its whole span, begin through
                        // end, lies inside the range.
                        if (longStartDate <= tmpBeginDate && longEndDate >= tmpEndDate) {
                            map.put(newHoI._id, newHoI);
                        }
                    }

                }
            }

            // One-off entries are tested on their end_date alone, so one that starts before the
            // range but ends inside it is still returned.
            for (HolidayTable hI : nonRepeatingTables) {
                long tmpDate = sdf.parse(hI.end_date).getTime();
                if (longStartDate <= tmpDate && longEndDate >= tmpDate) {
                    map.put(hI._id, hI);
                }
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Values come out in the map's iteration order, not sorted by date.
        return new CopyOnWriteArrayList<>(map.values());
    }

    public void load() {
        applyTables(DBManager.getInstance().getHolidays());
    }

    public void syncHoildayTables(Callbacks.Callback0 completeCallback) {
        // A call made while a sync is running returns at once and never invokes its
        // completeCallback.
        if (!isReady())
            return;

        setReady(false);

        // Asks for tables changed since the sync time DBManager stored.
        ApiClient.getInstance().getHolidayTables("", DBManager.getInstance().getHolidayTableSyncDt(), new Callbacks.Callback3() {
            @Override
            public void onDone(int errorCode, Object result1, Object result2) {
                // On success the lists are rebuilt from the database rather than from result1 or
                // result2. On failure the cached lists stay as they were, but the flag is still
                // reset and the callback still runs.
                if (errorCode == 0)
                    load();

                setReady(true);

                if (completeCallback != null)
                    completeCallback.onDone();
            }
        });
    }
}
