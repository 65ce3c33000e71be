/*
 * Gson model of two numeric ratios held as Number, either of which may be null when absent; clone
 * copies both references.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ratio implements Serializable, Cloneable {
    @Expose
    @SerializedName("employee")
    public Number employee;

    @Expose
    @SerializedName("member_shop")
    public Number member_shop;

    @Override
    public Ratio clone() throws CloneNotSupportedException {
        return (Ratio) super.clone();
    }
}
