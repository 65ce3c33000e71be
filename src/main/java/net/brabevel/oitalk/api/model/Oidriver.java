/*
 * Driver record read from JSON. The two address getters delegate to the optional start object and
 * fall back to "". clone copies the phone list into a new ArrayList and clones start.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Oidriver implements Serializable, Cloneable {
    public Oidriver() {
    }

    @Override
    public Oidriver clone() throws CloneNotSupportedException {
        Oidriver r = (Oidriver) super.clone();
        if ( driver_phone != null ) {
            // New list over the same DriverPhone elements: adding or removing entries on the copy
            // leaves the original list unchanged, but the elements stay shared.
            r.driver_phone = new ArrayList<DriverPhone>(driver_phone);
        }
        if ( start != null ) {
            r.start = start.clone();
        }
        return (r);
    }

    public String getAddress() {
        return (start != null) ?start.getAddress() :"";
    }

    public String getShortAddress() {
        return (start != null) ?start.getShortAddress() :"";
    }

    // json field
    @Expose @SerializedName("driver_phone") public List<DriverPhone> driver_phone;
    @Expose @SerializedName("enabled") public boolean enabled;
    @Expose @SerializedName("mileage") public Number mileage;
    @Expose @SerializedName("start") public Start start;
}
