/*
 * Serializable, Gson-mapped record of four strings (account_id, who, dt, memo) that Article holds
 * in its blinded field.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Blinde implements Serializable, Cloneable
{
    @NonNull
    @Expose
    @SerializedName("account_id")
    public String account_id;

    @NonNull
    @Expose
    @SerializedName("who")
    public String who;

    @NonNull
    @Expose
    @SerializedName("dt")
    public String dt;

    @NonNull
    @Expose
    @SerializedName("memo")
    public String memo;

    @NonNull
    @Override
    public Blinde clone() throws CloneNotSupportedException
    {
        // A shallow copy is enough because every field is an immutable String; Article.clone
        // relies on this for its blinded field.
        Blinde obj = (Blinde)super.clone();
        return obj;
    }
}
