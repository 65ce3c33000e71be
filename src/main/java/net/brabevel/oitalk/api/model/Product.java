/*
 * Gson model of a product's enabled flag and two date values kept as raw strings; clone is a plain
 * field copy because every field is a primitive or String.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product implements Serializable, Cloneable {
    @Expose
    @SerializedName("enabled")
    public boolean enabled;

    @Expose
    @SerializedName("expiration_dt")
    public String expiration_dt;

    @Expose
    @SerializedName("update_dt")
    public String update_dt;

    @Override
    public Product clone() throws CloneNotSupportedException {
        return (Product) super.clone();
    }
}
