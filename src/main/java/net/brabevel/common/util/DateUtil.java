/*
 * Converts between epoch milliseconds, Date objects and "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" timestamp
 * strings, and renders them as display text in the device zone. Incoming UTC strings go through
 * convertUTCToLocalTimeMillis, which parses the text as device wall-clock time and then adds the
 * zone offset to reach the real instant. The display methods reformat that instant with the shared
 * zone-less formatter, parse it back, and format it with a pattern built from pattern letters and
 * string resources. Outgoing conversion subtracts the offset before formatting, so the printed
 * wall-clock reads as UTC. Most parsers fall back to the current time or 0 ms on empty or bad
 * input instead of throwing; getDateFromString is the exception.
 */
package net.brabevel.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.brabevel.oitalk.R;

/**
 * 날짜, 요일, 시간 등 시간과 관련된 작업에 사용하는 기능 모음
 *
 */
public class DateUtil {

    /**
     * The quoted 'Z' means formatting never prints a real offset and parsing only accepts a
     * literal Z, so the zone comes from the formatter, not the text.
     */
    public static final String UTC_TIMEZONE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * The unquoted z is parsed as a zone, so the offset written in the text decides the instant;
     * formattedStrToDateSub relies on this.
     */
    public static final String UTC_TIMEZONE_FORMAT_SUB = "yyyy-MM-dd'T'HH:mm:ss.SSSz";

    /**
     * Formatters with no zone set read and write wall-clock time in the default zone, so the
     * trailing 'Z' is only a literal. The English locale keeps the digits ASCII whatever the
     * device language.
     */
    private static DateFormat utcFormat = new SimpleDateFormat(UTC_TIMEZONE_FORMAT,
            Locale.ENGLISH);
    private static DateFormat utcSubFormat = new SimpleDateFormat(UTC_TIMEZONE_FORMAT_SUB,
            Locale.ENGLISH);
    /**
     * Shared instance that getDateFromString uses when no pattern is given.
     */
    public static SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.ENGLISH);

    private static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    /**
     * yyyy/MM/dd, yyyy/MM, yyyy 까지만 비교함 (문자열 비교로 가능한 형태로)
     */
    public static int compareToDate(String compareDate1, String compareDate2) {
        // Plain lexicographic order, which matches chronological order only when both strings use
        // the same zero-padded layout, e.g. "2023/12" < "2024/01".
        return compareDate1.compareTo(compareDate2);
    }

    public static int compareToDate(Date compareDate1, Date compareDate2) {
        // Returns 0 for the same calendar day in the default zone; the sign follows time order
        // because every field is fixed width.
        return formattedDateToStr(compareDate1, "yyyy/MM/dd").compareTo(
                formattedDateToStr(compareDate2, "yyyy/MM/dd"));
    }

    /**
     * Returns 0 when both dates fall in the same year in the default zone.
     */
    public static int compareToYear(Date compareDate1, Date compareDate2) {
        return formattedDateToStr(compareDate1, "yyyy").compareTo(
                formattedDateToStr(compareDate2, "yyyy"));
    }

    /**
     * 현재 로컬시간 UTC 시간 형식으로 변경
     *
     * @param currentTime millisecond
     * @return UTC 시간 스트링
     */
    public static String convertCurrentLocalTimeToUtc(long currentTime) {
        return convertLocalTimeToUTC(currentTime);
    }

    /**
     * 현재 로컬시간 UTC 시간 형식으로 변경
     *
     * @return UTC 시간 스트링
     */
    public static String getCurrentLocalTimeToUtc() {
        return convertLocalTimeToUTC(getCurrentTimeMillis());
    }

    /**
     * 로컬시간을 밀리세컨즈(millisecond, ms)형태로 가져온다.
     *
     * @return (1 sec = 1,000 ms)
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 현재 시간 가져오기
     *
     * @return 현재 시간에 해당하는 Date
     */
    public static Date getCurrentTimeToDate() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * 날짜, 요일, 시간 등 시간과 관련된 작업(Date)
     *
     * @param date , 일반 시간(ms)을 UTC 기준 Date 객체 생성(Locale Time Date)
     * @return Date 타입 객체
     */
    public static Date getDate(final long date) {
        return new Date(date);
    }

    /**
     * 날짜, 요일, 시간 등 시간과 관련된 작업(년/월/일)
     */
    public static String getDateYMD(final Context context, String timeString) {
        String ret = "";

        // Empty input or a null context yields "", even though the context is not used for
        // formatting.
        if (TextUtils.isEmpty(timeString) || context == null) {
            return ret;
        }

        // UTC 시간을 현지시간(로컬시간)으로 변경한다.
        timeString = convertUTCToLocalTime(timeString);

        // Parsing the local wall-clock string through utcFormat gives back the real instant;
        // unparseable input becomes the current time instead of failing.
        Date date = formattedStrToDate(timeString);

        // Month and day are unpadded, so the fifth of March prints with "-3-5" after the year.
        String simpleDateFormat = new StringBuilder().append("yyyy") // 년
                .append("-") // 하이픈
                .append("M") // 월
                .append("-") // 하이픈
                .append("d") // 일
                .toString();

        ret = formattedDateToStr(date, simpleDateFormat);

        return ret;
    }

    /**
     * 날짜, 요일, 시간 등 시간과 관련된 작업(년/월)
     */
    public static String getDateYM(final Context context, String timeString) {
        String ret = "";

        if (TextUtils.isEmpty(timeString) || context == null) {
            return ret;
        }

        // UTC 시간을 현지시간(로컬시간)으로 변경한다.
        timeString = convertUTCToLocalTime(timeString);

        Date date = formattedStrToDate(timeString);

        String simpleDateFormat = new StringBuilder().append("yyyy") // 년
                .append("-") // 하이픈
                .append("M") // 월
                .toString();

        ret = formattedDateToStr(date, simpleDateFormat);

        return ret;
    }

    /**
     * Always shows month and day and adds the year only when it differs from the current one; uses
     * the label_* resources, unlike getDate.
     */
    public static String getDate1(final Context context, String timeString) {
        // Variables
        String ret = "";
        if (!Utils.isEmpty(timeString) && context != null) {

            // UTC 시간을 현지시간(로컬시간)으로 변경한다.
            timeString = convertUTCToLocalTime(timeString);

            Date date = formattedStrToDate(timeString);

            // yyyy[앞]M월[뒤] dd일 aa hh:mm

            Date today = getCurrentTimeToDate();

            // A result of 0 means the same year as now in the default zone.
            int sameYear = DateUtil.compareToYear(today, date);

            StringBuilder sb = new StringBuilder();

            // 년도 표시여부 결정 (다른해일 때만 표시)
            if (sameYear != 0) {
                // 년
                sb.append("yyyy");
                // Resource text is inserted unquoted into the pattern, so any ASCII letters in it
                // would be read as pattern fields.
                sb.append(context.getString(R.string.label_year));
                sb.append(" ");
            }

            // 월
            sb.append("M");
            sb.append(context.getString(R.string.label_month));
            sb.append(" ");

            // 일
            sb.append("d");
            sb.append(context.getString(R.string.label_day));
            sb.append(" ");
            // 공백
            sb.append(" ");
            // Am/Pm
            sb.append("aa");
            // 공백
            sb.append(" ");
            // 시간
            sb.append("h");
            // 콜론
            sb.append(":");
            // 분
            sb.append("mm");

            ret = formattedDateToStr(date, sb.toString());
        }

        return ret;
    }

    public static String getDate(final Context context, String timeString) {
        // Variables
        String ret = "";
        if (!TextUtils.isEmpty(timeString) && context != null) {

            // UTC 시간을 현지시간(로컬시간)으로 변경한다.
            timeString = convertUTCToLocalTime(timeString);

            Date date = formattedStrToDate(timeString);

            // yyyy[앞]M월[뒤] dd일 aa hh:mm

            Date today = getCurrentTimeToDate();

            // sameDay is 0 only for today's calendar date; that case prints the time alone.
            int sameDay = DateUtil.compareToDate(today, date);
            int sameYear = DateUtil.compareToYear(today, date);

            StringBuilder sb = new StringBuilder();

            // Example in an English locale: 15:05 today gives "PM 3:05"; 15:05 on another day of
            // this year gives month and day labels, two spaces, then "PM 3:05".
            if (sameDay != 0) {
                // 년도 표시여부 결정 (다른해일 때만 표시)
                if (!(sameYear == 0)) {
                    // 년
                    sb.append("yyyy");
                    sb.append(context.getString(R.string.default_year));
                    sb.append(" ");
                }

                // 월
                sb.append("M");
                sb.append(context.getString(R.string.default_month));
                sb.append(" ");
                // 일
                sb.append("d");
                sb.append(context.getString(R.string.default_day));
                sb.append(" ");
                // 공백
                sb.append(" ");
            }
            // Am/Pm
            sb.append("aa");
            // 공백
            sb.append(" ");

            // 시간
            sb.append("h");
            // 콜론
            sb.append(":");
            // 분
            sb.append("mm");

            ret = formattedDateToStr(date, sb.toString());
        }

        return ret;
    }

    /**
     * Produces the unpadded day of month followed by the day label, e.g. "5" plus the label.
     */
    public static String getDateDay(final Context context, String timeString) {
        String ret = "";

        if (TextUtils.isEmpty(timeString) || context == null) {
            return ret;
        }

        // UTC 시간을 현지시간(로컬시간)으로 변경한다.
        timeString = convertUTCToLocalTime(timeString);

        Date date = formattedStrToDate(timeString);

        StringBuilder sb = new StringBuilder();
        // 일
        sb.append("d");
        sb.append(context.getString(R.string.default_day));

        ret = formattedDateToStr(date, sb.toString());
        return ret;
    }

    public static String getDateTime(final Context context, String timeString) {
        String ret = "";

        if (!TextUtils.isEmpty(timeString) && context != null) {
            // UTC 시간을 현지시간(로컬시간)으로 변경한다.
            timeString = convertUTCToLocalTime(timeString);
            Date date = formattedStrToDate(timeString);

            // 24-hour clock with zero padding, so 3:05:09 PM prints "15:05:09".
            String simpleDateFormat = new StringBuilder().append("HH") // 시
                    .append(":") // 콜론
                    .append("mm") // 분
                    .append(":") // 콜론
                    .append("ss") // 초
                    .toString();

            ret = formattedDateToStr(date, simpleDateFormat);
        }

        return ret;
    }

    public static Date getSettingDate(int year, int month, int day, int hour,
                                      int min, int sec) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1; the lenient default Calendar rolls
        // out-of-range values over, e.g. month 13 becomes January of the next year.
        cal.set(year, month - 1, day, hour, min, sec);
        // Calendar.getInstance keeps the current millisecond, which set(...) leaves alone; zeroing
        // it makes equal arguments give equal Dates.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    // D-Day(UTC0000 기준)
    public static int dday(String timeString) {
        // Counts whole UTC days since the epoch for both instants; the target comes from
        // convertUTCToLocalTimeMillis, which yields the real instant.
        long today = System.currentTimeMillis()
                / (1000 * 60 * 60 * 24);
        long maketime = convertUTCToLocalTimeMillis(timeString)
                / (1000 * 60 * 60 * 24);
        // Equals target day minus today minus one: a target three days ahead gives 2, today gives
        // -1; empty input reads as epoch 0 and gives a large negative number.
        return -((int) (today - maketime) + 1);
    }

    public static String formattedDateToStr(String date) {
        Date d = formattedStrToDate(date);
        // Normalises any string utcFormat accepts; empty or bad input prints the current time.
        return utcFormat.format(d);
    }

    public static String formattedDateToStr(String date, String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat,
                getDefaultLocale());
        // Parses with utcFormat first, so the input must be in that layout, then formats with the
        // given pattern in the default locale.
        return simpleDateFormat.format(formattedStrToDate(date));
    }

    public static String formattedDateToStr(Date date, String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat,
                getDefaultLocale());

        return simpleDateFormat.format(date);
    }

    public static String formattedDateToStrSub(Date date) {
        return utcSubFormat.format(date);
    }

    public static String formattedDateToStr(Date date) {
        return utcFormat.format(date);
    }

    /**
     * Empty input and parse failures both return the current time, so callers cannot tell a bad
     * string from "now".
     */
    public static Date formattedStrToDate(String input) {
        if (TextUtils.isEmpty(input)) {
            return new Date();
        }

        Date date = null;

        try {
            date = utcFormat.parse(input);
        } catch (Exception e) {
            e.printStackTrace();

            date = new Date();
        }

        return date;
    }

    public static Date formattedStrToDateSub(String input) {

        if (TextUtils.isEmpty(input)) {
            return new Date();
        }

        String value = input;

        Date date = null;
        try {
            if (value.endsWith("Z")) {
                // Swaps the trailing Z for a zero-offset zone so the z field reads it as UTC, e.g.
                // "T03:00:00.000Z" becomes "T03:00:00.000GMT-00:00".
                value = value.substring(0, value.length() - 1) + "GMT-00:00";
            }

            date = utcSubFormat.parse(value);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }

        return date;
    }

    public static Date getDateFromString(String timeString, String dateFormat)
            throws ParseException {
        SimpleDateFormat simpleDateFormat;
        // A null pattern uses the shared yyyy-MM-dd formatter; unlike the other parsers, a
        // ParseException reaches the caller.
        if (dateFormat == null) {
            simpleDateFormat = yyyyMMddFormat;
        } else {
            simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        }
        return simpleDateFormat.parse(timeString);
    }

    public static int getYear(long count) {
        // Treats every year as 365 days: 31,536,000,000 ms gives 1971.
        return (int) (1970 + Math.floor(count / (365L * 24 * 60 * 60 * 1000)));
    }

    public static int getMonth(long count) {
        // Returns the whole days in count, e.g. 172,800,000 ms gives 2.
        return (int) Math.floor(count / (24 * 60 * 60 * 1000));
    }

    /**
     * 만료 여부를 확인한다
     */
    public static boolean isExpire(String date) {
        boolean ret = false;

        if (Utils.isEmpty(date)) {
            return ret;
        }

        // An unparseable string converts to 0 ms, which is before now, so it counts as expired;
        // only an empty one returns false.
        long expTime = convertUTCToLocalTimeMillis(date);
        if (expTime < System.currentTimeMillis()) {
            ret = true;
        }

        return ret;
    }

    /**
     * 현재시간을 기준으로 몇일이 지났는지 알아오는 함수 매핑된 UTC 시간을 파라메터로 받는다 [일+1/일+1]
     */
    public static boolean isOverDay(String date) {
        long today = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        long maketime = convertUTCToLocalTimeMillis(date)
                / (1000 * 60 * 60 * 24);

        // Positive when the target's UTC day is before today's; an empty or bad string reads as
        // epoch day 0 and returns true.
        int Dday = (int) (today - maketime);

        if (Dday > 0)
            return true;
        else
            return false;
    }

    /**
     * UTC날짜와 현재 날짜사이의 차이가 지정한 일수를 넘는지 확인한다
     *
     * @return boolean
     */
    public static boolean isOverDay(String date, int days) {
        boolean ret = false;

        if (TextUtils.isEmpty(date)) {
            return ret;
        }

        // Elapsed time is truncated to whole days: 2.9 days elapsed with days = 2 gives oDay 2 and
        // returns false.
        int oDay = (int) ((getCurrentTimeMillis() - convertUTCToLocalTimeMillis(date))
                / (1000 * 60 * 60 * 24));
        if (oDay > days)
            ret = true;

        return ret;
    }

    /**
     * 현재시간을 기준으로 시간이 지났는지 확인하는 함수
     */
    public static boolean isOverTime(String date) {
        // No empty check: empty or bad input converts to 0 ms and returns true.
        boolean ret = false;

        // 현재 시간을 가져온다.
        long currentLocalTime = System.currentTimeMillis();

        // 시간을 비교한다.
        if (convertUTCToLocalTimeMillis(date) < currentLocalTime) {
            ret = true;
        }

        return ret;
    }

    public static boolean isBeforeTime(String date) {
        // Empty or bad input converts to 0 ms, which is never after now, so it returns false.
        boolean ret = false;

        // 현재 시간을 가져온다.
        long currentLocalTime = System.currentTimeMillis();

        // 시간을 비교한다.
        if (convertUTCToLocalTimeMillis(date) > currentLocalTime) {
            ret = true;
        }

        return ret;
    }

    /**
     * 로컬 시간을 UTC 시간 스트링으로 변환한다.
     *
     * @return UTC 시간 스트링
     */
    public static String convertLocalTimeToUTC(long localtime) {

        // In UTC+9, 12:00 local minus 32,400,000 ms, formatted in the same zone, prints
        // "T03:00:00.000Z".
        long utcTime = localtime - TimeZone.getDefault().getOffset(localtime);
        Date temp = new Date(utcTime);

        return formattedDateToStr(temp);
    }

    /**
     * 로컬시간을 UTC 로 밀리초(ms)로 형태로 변경
     */
    public static long convertLocalTimeToUTCMillis(long msec) {
        // Shifts by the zone offset at msec, e.g. subtracts 32,400,000 in UTC+9.
        return msec - TimeZone.getDefault().getOffset(msec);
    }

    /**
     * UTC 시간을 현지시간(로컬시간) Date로 만든다.
     */
    public static Date convertUTCToLocalDate(String millisUTC) {
        // The millis already denote the real instant, so the Date simply wraps them.
        long localtime = convertUTCToLocalTimeMillis(millisUTC);
        Date date = new Date();
        date.setTime(localtime);

        return date;
    }

    /**
     * UTC 시간을 현지시간(로컬시간)으로 만든다.
     */
    public static String convertUTCToLocalTime(String millisUTC) {
        long localtime = convertUTCToLocalTimeMillis(millisUTC);
        Date date = new Date();
        date.setTime(localtime);
        // Prints the device wall-clock with the literal Z, e.g. "T03:00:00.000Z" becomes
        // "T12:00:00.000Z" in UTC+9; the display methods parse this back.
        return utcFormat.format(date);
    }

    /**
     * UTC 시간을 로컬(현지)시간으로 밀리초(ms)로 형태로 변경
     */
    public static long convertUTCToLocalTimeMillis(String millisUTC) {
        // Stays 0 when parsing fails, so failures and empty input both return the epoch.
        long localTime = 0;

        // UTC 시간을 현지시간 형태로 변경한다.
        if (TextUtils.isEmpty(millisUTC)) {
            return 0;
        }

        // UTC 시간을 현지시간(로컬시간)으로 변경한다.
        try {
            // The zone-less formatter reads the text as device wall-clock, e.g. 03:00 as 03:00 in
            // UTC+9; adding the offset below moves it to the true 03:00 UTC instant.
            Date temp = utcFormat.parse(millisUTC);
            localTime = temp.getTime();
            // 현지시간에 맞게 시간변경
            localTime += TimeZone.getDefault().getOffset(localTime);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ArithmeticException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return localTime;
    }

    /**
     * UTC 시간을 로컬(현지)시간 yyyyMMdd 형식의 문자열로 변경
     */
    public static String convertUTCToSimpleLocalTime(String millisUTC) {
        // No locale argument, so it uses the default format locale and default zone; 20:00 UTC
        // prints the next day's date in UTC+9.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

        long localTime = convertUTCToLocalTimeMillis(millisUTC);
        Date date = new Date();
        date.setTime(localTime);
        return simpleDateFormat.format(date);
    }

    public static Date convertUtcToLocalDateTime(String millisUTC) {
        // The round trip through the local wall-clock string yields the same instant at
        // millisecond precision.
        String dateStr = convertUTCToLocalTime(millisUTC);
        return formattedStrToDate(dateStr);
    }

    public static SimpleDateFormat initSimpleDateFormat(String pattern) {
        // A new formatter on each call, in the default locale.
        return new SimpleDateFormat(pattern, getDefaultLocale());
    }

    /**
     * yyyyMM 형태의 문자열에서 MM 을 추출한다.
     */
    public static String getMonth(String yyyyMM) {
        // "202403" gives "03"; a string that does not parse gives the current month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", getDefaultLocale());
        try {
            return formattedDateToStr(sdf.parse(yyyyMM), "MM");
        } catch (ParseException e) {
            e.printStackTrace();
            return formattedDateToStr(new Date(), "MM");
        }
    }

    /**
     * 날짜, 요일, 시간 등 시간과 관련된 작업(년)
     */
    public static String getYear(String yyyyMM) {
        // "202403" gives "2024"; a string that does not parse gives the current year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", getDefaultLocale());
        try {
            return formattedDateToStr(sdf.parse(yyyyMM), "yyyy");
        } catch (ParseException e) {
            e.printStackTrace();
            return formattedDateToStr(new Date(), "yyyy");
        }
    }
}
