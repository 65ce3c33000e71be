/*
 * Caller-side call times and code mapped from JSON by Gson; the shallow clone copies everything,
 * since the fields are two ints and an immutable String.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OiCallCaller implements Serializable, Cloneable {
    public OiCallCaller() {
    }

    @NonNull
    @Override
    public OiCallCaller clone() throws CloneNotSupportedException {
        OiCallCaller r = (OiCallCaller) super.clone();
        return (r);
    }

    @Expose @SerializedName("call_time_sec") public int call_time_sec;
    @Expose @SerializedName("code") public String code;
    @Expose @SerializedName("use_time_sec") public int use_time_sec;
}
