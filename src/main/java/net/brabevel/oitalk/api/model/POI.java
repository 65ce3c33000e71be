/*
 * Place record of area levels, a point name and coordinates, all kept as strings. getAddress joins
 * the non-empty parts into one space-separated line, and getShortAddr picks the most specific
 * non-empty part. The getters turn null into "", so callers need no null checks.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class POI implements Serializable, Cloneable {
    public POI() {
    }

    /**
     * Stores the arguments as given; nulls are allowed, since every getter maps them to "".
     */
    public POI(String area_1, String area_2, String area_3, String area_4, String poi,
               String lat, String lng) {
        this.area_1 = area_1;
        this.area_2 = area_2;
        this.area_3 = area_3;
        this.area_4 = area_4;
        this.poi = poi;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public POI clone() throws CloneNotSupportedException {
        POI r = (POI) super.clone();
        return (r);
    }

    public String getAddress() {
        // area_4 and the coordinates are not part of the address. Example: area_1 "A", area_2
        // null, area_3 "C", poi "P" gives "A C P".
        StringBuilder builder = new StringBuilder();
        if (!Utils.isEmpty(area_1)) {
            builder.append(area_1);
        }
        if (!Utils.isEmpty(area_2)) {
            // A space goes in only once some text exists, so a leading empty part leaves no
            // leading space.
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(area_2);
        }
        if (!Utils.isEmpty(area_3)) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(area_3);
        }
        if (!Utils.isEmpty(poi)) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(poi);
        }
        return (builder.toString());
    }

    public String getArea1() {
        return (area_1 != null) ?area_1 :"";
    }

    public String getArea2() {
        return (area_2 != null) ?area_2 :"";
    }

    public String getArea3() {
        return (area_3 != null) ?area_3 :"";
    }

    public String getArea4() {
        return (area_4 != null) ?area_4 :"";
    }

    public String getLat() {
        return (lat != null) ?lat :"";
    }

    public String getLng() {
        return (lng != null) ?lng :"";
    }

    public String getPoi() {
        return (poi != null) ?poi :"";
    }

    public String getShortAddr() {
        // Checks run from most to least specific, poi then area_3, area_2, area_1, and area_4 is
        // skipped; with poi empty and area_3 "C", the result is "C".
        if (!Utils.isEmpty(getPoi())) {
            return (getPoi());
        }
        if (!Utils.isEmpty(getArea3())) {
            return (getArea3());
        }
        if (!Utils.isEmpty(getArea2())) {
            return (getArea2());
        }
        if (!Utils.isEmpty(getArea1())) {
            return (getArea1());
        }
        return ("");
    }

    @Expose @SerializedName("area_1") public String area_1;
    @Expose @SerializedName("area_2") public String area_2;
    @Expose @SerializedName("area_3") public String area_3;
    @Expose @SerializedName("area_4") public String area_4;
    @Expose @SerializedName("poi") public String poi;
    @Expose @SerializedName("lat") public String lat;
    @Expose @SerializedName("lng") public String lng;
}
