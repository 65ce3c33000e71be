/*
 * Holds one holiday record as Gson maps it from the JSON keys named in each annotation, and can be
 * copied with clone.
 */
package net.brabevel.oitalk.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HolidayTable implements Serializable, Cloneable {
    @Expose
    @SerializedName("_id")
    public String _id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("lower_name")
    public String lower_name;

    @Expose
    @SerializedName("region_code")
    public String region_code;

    @Expose
    @SerializedName("begin_date")
    public String begin_date;

    @Expose
    @SerializedName("end_date")
    public String end_date;

    @Expose
    @SerializedName("repeat")
    public boolean repeat;

    @Expose
    @SerializedName("deleted")
    public boolean deleted;

    @Expose
    @SerializedName("reg_dt")
    public String reg_dt;

    @Expose
    @SerializedName("update_dt")
    public String update_dt;

    /**
     * A shallow copy is enough because every field is a String or a boolean. The class implements
     * Cloneable, so the catch does not trigger and null is not returned in practice.
     */
    @Override
    public HolidayTable clone() {
        HolidayTable obj = null;
        try {
            obj = (HolidayTable)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
