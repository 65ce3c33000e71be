/*
 * Office address and phone record mapped from JSON by Gson; the shallow clone is enough because
 * all four fields are immutable Strings.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Office implements Serializable, Cloneable {
    public Office() {}

    @Override
    public Office clone() throws CloneNotSupportedException {
        Office r = (Office) super.clone();
        return (r);
    }

    @Expose @SerializedName("addr") public String addr;
    @Expose @SerializedName("lower_addr") public String lower_addr;
    @Expose @SerializedName("post_code") public String post_code;
    @Expose @SerializedName("tel_e164") public String tel_e164;
}
