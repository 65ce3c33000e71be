/*
 * Holds a local date and time down to the minute as separate public fields, with month zero-based
 * as in Calendar. It converts to and from Calendar, milliseconds and UTC strings through DateUtil.
 * It compares either against another instance or against a UTC string.
 */
package net.brabevel.oitalk.board.base;

import java.util.Calendar;
import java.util.Date;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DateUtil;

public class SDDateTime implements Cloneable {
    public int year = 0;
    public int month = 0;
    public int day = 0;
    
    public int hour = 0;
    public int min = 0;
    
    public long millis = 0;
    
    public SDDateTime() {
    	this(Calendar.getInstance());
    }
    
    public SDDateTime(Calendar c) {
    	year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
    }

    /**
     * All fields are primitives, so the shallow clone is a full independent copy.
     */
    @Override
    public SDDateTime clone() throws CloneNotSupportedException {
        return (SDDateTime) super.clone();
    }

    /**
     * Orders by year, then month, day, hour and minute, returning -1, 0 or 1. For example, equal
     * years and months with day 3 against day 5 gives -1.
     */
    public int compareDateTime(SDDateTime dateTime) {
        if (year != dateTime.year) {
            return (year < dateTime.year) ? -1 : 1;
        }
        if (month != dateTime.month) {
            return (month < dateTime.month) ? -1 : 1;
        }
        if (day != dateTime.day) {
            return (day < dateTime.day) ? -1 : 1;
        }
        if (hour != dateTime.hour) {
            return (hour < dateTime.hour) ? -1 : 1;
        }
        if (min != dateTime.min) {
            return (min < dateTime.min) ? -1 : 1;
        }

        return 0;
    }

    /**
     * True only if the UTC string, converted to local time, matches every field down to the
     * minute; seconds are ignored.
     */
    public boolean compareDateTime(String utcDateTime) {
        Date date = DateUtil.convertUtcToLocalDateTime(utcDateTime);

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int y = c.get(Calendar.YEAR);
        // Both sides add one to the zero-based month, so the result is the same as comparing raw
        // Calendar months.
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int mi = c.get(Calendar.MINUTE);

        if (y != year) {
            return false;
        }
        if (m != month + 1) {
            return false;
        }
        if (d != day) {
            return false;
        }
        if (h != hour) {
            return false;
        }
        if (mi != min) {
            return false;
        }

        return true;
    }

    public Date getDate() {
    	Calendar c = Calendar.getInstance();
    	c.set(year, month, day, hour, min);
    	return c.getTime();
    }

    public String getDateTimeUtc() {
        return DateUtil.convertCurrentLocalTimeToUtc(getTimeInMillis());
    }

    public String getDateTimeUtc(boolean isSpecialTime, boolean isToTime) {
        return DateUtil.convertLocalTimeToUTC(getTimeInMillis(isSpecialTime, isToTime));
    }

    /**
     * Calendar.set with these five fields leaves the seconds and milliseconds of the current
     * moment in place, so two calls with the same fields can differ by up to a minute.
     */
    public long getTimeInMillis() {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, min);
        return c.getTimeInMillis();
    }

    /**
     * With isSpecialTime, the time is forced to the day's start (00:00:00), or with isToTime to
     * its end (23:59:59). The hour and min fields are overwritten too, so this getter changes the
     * object.
     */
    public long getTimeInMillis(boolean isSpecialTime, boolean isToTime) {
        Calendar c = Calendar.getInstance();

        if (!isSpecialTime) {
            c.set(year, month, day, hour, min);
        } else {
            if (!isToTime) {
                hour = 0;
                min = 0;
                c.set(year, month, day, 0, 0, 0);
            } else {
                hour = 23;
                min = 59;
                c.set(year, month, day, 23, 59, 59);
            }
        }

        return c.getTimeInMillis();
    }

    public void init(){
        year = 0;
        month = 0;
        day = 0;
        
        hour = 0;
        min = 0;
    }

    public void set(int y, int m, int d, int h, int i) {
        year = y;
        month = m;
        day = d;
        
        hour = h;
        min = i;
    }

    /**
     * Fills the fields from an epoch millisecond value in the default time zone and writes them to
     * the debug trace.
     */
    public void set(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);

        Debug.trace("+++++++ set time {");
        Debug.trace("+ year = " + year);
        Debug.trace("+ month = " + month);
        Debug.trace("+ day = " + day);
        Debug.trace("+ hour = " + hour);
        Debug.trace("+ min = " + min);
        Debug.trace("+++++++ set time }");
    }
    
    public void setDate(int y, int m, int d){
        year = y;
        month = m;
        day = d;
    }
    
    public void setDay(int d){
        day = d;
    }

    public void setHour(int h){
        hour = h;
    }

    public void setMinute(int i){
        min = i;
    }

    public void setMonth(int m){
        month = m;
    }

    public void setTime(int h, int i){
        hour = h;
        min = i;
    }

    public void setYear(int y){
        year = y;
    }
}
