/*
 * Gson model of a rate entry with id, amount, start date and code, all kept as the strings the
 * server sent, so any numeric or date parsing is left to callers; clone is a plain field copy.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Rate implements Serializable, Cloneable {
    @Expose
    @SerializedName("_id")
    public String _id;

    @Expose
    @SerializedName("amount")
    public String amount;

    @Expose
    @SerializedName("begin_dt")
    public String begin_dt;

    @Expose
    @SerializedName("code")
    public String code;

    @NonNull
    @Override
    public Rate clone() throws CloneNotSupportedException {
        return (Rate) super.clone();
    }
}
