/*
 * Carries the used amount of a mileage entry and the id it refers to.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Use implements Serializable, Cloneable{
    @Expose @SerializedName("value") public Number value;
    @Expose @SerializedName("ref_id") public String ref_id;

    public Use(){}

    @Override
    public Use clone() throws CloneNotSupportedException {
        // Field-for-field copy; value and ref_id are the same references as in the original.
        Use clone = (Use)super.clone();

        return clone;
    }


    public int getValue(){
        // Null reads 0; fractional values are truncated by intValue.
        return value != null ? value.intValue() : 0;
    }
}
