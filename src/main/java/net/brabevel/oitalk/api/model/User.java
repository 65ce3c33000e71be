/*
 * Holds free, paid and schedule counts parsed by Gson; schedule starts at 0 when the JSON omits
 * it.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable, Cloneable{
    @Expose @SerializedName("free") public int free;
    @Expose @SerializedName("paid") public int paid;
    @Expose @SerializedName("schedule") public int schedule = 0;

    public User(){}

    @Override
    public User clone() throws CloneNotSupportedException {
        // Every field is an int, so super.clone already yields a fully independent copy.
        User clone = (User)super.clone();

        return clone;
    }

}
