/*
 * Driver area record mapped from JSON, with ids, a code, a name, a flag, timestamps and a list of
 * drivers. clone duplicates only the driver list; every other field is a primitive or String that
 * super.clone() copies.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OidriverArea implements Serializable, Cloneable {
    public OidriverArea() {
    }

    @Override
    public OidriverArea clone() throws CloneNotSupportedException {
        OidriverArea r = (OidriverArea) super.clone();
        if ( driver != null ) {
            // The new ArrayList is separate from the original, but its Driver elements are the
            // same objects, so a change to a driver shows in both.
            r.driver = new ArrayList<Driver>(driver);
        }
        return (r);
    }

    @Expose @SerializedName("_id") public String _id;
    @Expose @SerializedName("code") public String code;
    @Expose @SerializedName("company_id") public String company_id;
    @Expose @SerializedName("driver") public List<Driver> driver;
    @Expose @SerializedName("is_b2c") public boolean is_b2c;
    @Expose @SerializedName("name") public String name;
    @Expose @SerializedName("reg_dt") public String reg_dt;
    @Expose @SerializedName("update_dt") public String update_dt;
}
