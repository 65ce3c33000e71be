/*
 * A Gson-mapped phone entry holding e164, name and is_default. Every field is a String or a
 * primitive, so the shallow clone is an independent copy.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DriverPhone implements Serializable, Cloneable {
    @Expose @SerializedName("e164") public String e164;
    @Expose @SerializedName("name") public String name;
    @Expose @SerializedName("is_default") public boolean is_default;

    @Override
    public DriverPhone clone() throws CloneNotSupportedException {
        return (DriverPhone) super.clone();
    }
}
