/*
 * Gson model of a request's reply carrying a code string and a virtual number string, each null
 * when missing; clone is a plain field copy.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReqResult implements Serializable, Cloneable {
    @Expose
    @SerializedName("code")
    public String code;

    @Expose
    @SerializedName("virtual_num")
    public String virtual_num;

    @NonNull
    @Override
    public ReqResult clone() throws CloneNotSupportedException {
        return (ReqResult) super.clone();
    }
}
