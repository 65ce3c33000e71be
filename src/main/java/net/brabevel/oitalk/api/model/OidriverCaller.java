/*
 * Caller record on the driver side, read from JSON, with contact numbers, deletion state, nested
 * employee, start and end objects and a phone list. clone gives the copy its own clones of the
 * nested objects and a new list over the same DriverPhone elements. getAddress reads from start
 * and falls back to "".
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OidriverCaller implements Serializable, Cloneable {
    public OidriverCaller() {
    }

    @Override
    public OidriverCaller clone() throws CloneNotSupportedException {
        // Each nested object is cloned only when non-null; mileage here is a plain Number that
        // stays shared, unlike the Mileage object in OidriverCallLog.
        OidriverCaller r = (OidriverCaller) super.clone();
        if ( employee != null ) {
            r.employee = employee.clone();
        }
        if ( start != null ) {
            r.start = start.clone();
        }
        if ( end != null ) {
            r.end = end.clone();
        }
        if ( driver_phone != null ) {
            // Shallow list copy: entries can be added to or removed from the copy on their own,
            // while each DriverPhone is still shared.
            r.driver_phone = new ArrayList<DriverPhone>(driver_phone);
        }
        return (r);
    }

    public String getAddress() {
        return (start != null) ?start.getAddress() :"";
    }

    // json field
    @Expose @SerializedName("_id") public String _id;
    @Expose @SerializedName("account_id") public String account_id;
    @Expose @SerializedName("area") public String area;
    @Expose @SerializedName("deleted") public boolean deleted;
    @Expose @SerializedName("deleted_dt") public String deleted_dt;
    @Expose @SerializedName("driver_phone") public List<DriverPhone> driver_phone;
    @Expose @SerializedName("employee") public Employee employee;
    @Expose @SerializedName("end") public End end;
    @Expose @SerializedName("lower_name") public String lower_name;
    @Expose @SerializedName("mileage") public Number mileage;
    @Expose @SerializedName("mobi_e164") public String mobi_e164;
    @Expose @SerializedName("mobi_phone") public String mobi_phone;
    @Expose @SerializedName("name") public String name;
    @Expose @SerializedName("reg_dt") public String reg_dt;
    @Expose @SerializedName("start") public Start start;
    @Expose @SerializedName("update_dt") public String update_dt;
}
