/*
 * Gson-mapped name, visible flag and expiration_dt string. expiration_dt is kept as raw text with
 * no parsing here, and clone copies all three fields shallowly.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Flag implements Serializable, Cloneable {
    @Expose @SerializedName("name") public String name;
    @Expose @SerializedName("visible") public boolean visible;
    @Expose @SerializedName("expiration_dt") public String expiration_dt;

    @Override
    public Flag clone() throws CloneNotSupportedException {
        return (Flag) super.clone();
    }
}
