/*
 * Two Gson-mapped booleans, sex and birthday, both false unless the JSON sets them. clone returns
 * an independent copy because both fields are primitive.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnableMemberInfo implements Serializable, Cloneable{
    @Expose
    @SerializedName("sex")
    public boolean sex;
    @Expose
    @SerializedName("birthday")
    public boolean birthday;

    @Override
    public EnableMemberInfo clone() throws CloneNotSupportedException {
        return (EnableMemberInfo) super.clone();
    }
}
