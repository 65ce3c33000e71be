/*
 * Gson model of timeout settings: a count in seconds and an integer type code, both 0 when missing
 * from the JSON; clone copies the two primitives.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Req implements Serializable, Cloneable {
    @Expose
    @SerializedName("time_out_sec")
    public int time_out_sec;

    @Expose
    @SerializedName("time_out_type")
    public int time_out_type;

    @NonNull
    @Override
    public Req clone() throws CloneNotSupportedException {
        return (Req) super.clone();
    }
}
