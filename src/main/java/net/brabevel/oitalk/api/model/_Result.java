/*
 * Carries a result code and message read by Gson from the JSON keys "code" and "msg", with clone
 * making a field-by-field copy through Object.clone.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class _Result implements Serializable, Cloneable {
    @Expose
    @SerializedName("code")
    public String code;
    @Expose
    @SerializedName("msg")
    public String msg;

    @NonNull
    @Override
    public _Result clone() throws CloneNotSupportedException {
        return (_Result)super.clone();
    }
}
