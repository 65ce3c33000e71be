/*
 * Holds a birthday as year, month and day strings with a lunar flag, filled by Gson or through
 * set. The getters read the strings as numbers and replace out-of-range ones with a default.
 * equals compares those normalized values, so unset parts count as "".
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class Birthday implements Serializable, Cloneable
{
    @Expose
    @SerializedName("year")
    public String year;
    
    @Expose
    @SerializedName("month")
    public String month;
    
    @Expose
    @SerializedName("day")
    public String day;
    
    @Expose
    @SerializedName("dt")
    public String dt;
    
    @Expose
    @SerializedName("luna")
    public boolean luna;
    
    @Expose
    @SerializedName("text")
    public String text;

    public Birthday()
    {
    }
    
    public Birthday(boolean luna, String year, String month, String day)
    {
        set(luna, year, month, day);
    }
    
    private int parseInt(String v)
    {
        // Null or empty gives -1, which the getters treat as unset; any other non-numeric text
        // makes Integer.parseInt throw NumberFormatException.
        if (v != null && !Utils.isEmpty(v))
            return Integer.parseInt(v);
        return -1;
    }
    
    public String getYear()
    {
        int y = parseInt(year);
        // A year outside 1900 to 2100 comes back as "1900", e.g. "2150"; an unset year gives ""
        // and a valid one is returned as written.
        if (y != -1 && (y < 1900 || y > 2100))
            return "1900";
        return year == null ? "" : year;
    }
    
    public String getMonth()
    {
        int m = parseInt(month);
        // A month outside 1 to 12 becomes "1", so "13" returns "1".
        if (m != -1 && (m < 1 || m > 12))
            return "1";
        return month == null ? "" : month;
    }
    
    public String getDay()
    {
        int d = parseInt(day);
        // Only the range 1 to 31 is checked, not the month's length, so day "31" passes with month
        // "2".
        if (d != -1 && (d < 1 || d > 31))
            return "1";
        return day == null ? "" : day;
    }
    
    public boolean isLunar()
    {
        return luna;
    }
    
    public String getText()
    {
        return text == null ? "" : text;
    }
    
    public void set(boolean luna, String year, String month, String day)
    {
        this.luna = luna;
        this.year = year;
        this.month = month;
        this.day = day;
    }
    
    public boolean equals(@Nullable Birthday obj)
    {
        // Compares the lunar flag and the normalized year, month and day only; dt and text are
        // ignored, so months "13" and "1" match.
        if (obj == null)
            return false;
        if (luna != obj.luna)
            return false;
        if (!getYear().equals(obj.getYear()))
            return false;
        if (!getMonth().equals(obj.getMonth()))
            return false;
        if (!getDay().equals(obj.getDay()))
            return false;
        return true;
    }

    @NonNull
    @Override
    public Birthday clone() throws CloneNotSupportedException
    {
        // Every field is a String or a boolean, so the shallow copy needs nothing more.
        Birthday obj = (Birthday)super.clone();
        return obj;
    }
}
