/*
 * Thirteen Gson-mapped booleans, one per profile item from name through etc2, including
 * mobi_phone, home_addr, department and recommender. Each is false unless the JSON sets it true,
 * and the JSON keys equal the field names.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EssentialInfo implements Serializable, Cloneable{
    @Expose
    @SerializedName("name")
    public boolean name;
    @Expose
    @SerializedName("level")
    public boolean level;
    @Expose
    @SerializedName("sex")
    public boolean sex;
    @Expose
    @SerializedName("mobi_phone")
    public boolean mobi_phone;
    @Expose
    @SerializedName("reg_no")
    public boolean reg_no;
    @Expose
    @SerializedName("birthday")
    public boolean birthday;
    @Expose
    @SerializedName("email")
    public boolean email;
    @Expose
    @SerializedName("home_addr")
    public boolean home_addr;
    @Expose
    @SerializedName("department")
    public boolean department;
    @Expose
    @SerializedName("recommender")
    public boolean recommender;
    @Expose
    @SerializedName("etc0")
    public boolean etc0;
    @Expose
    @SerializedName("etc1")
    public boolean etc1;
    @Expose
    @SerializedName("etc2")
    public boolean etc2;

    /**
     * Every field is primitive, so this shallow copy shares nothing with the original, and an edit
     * to either object leaves the other unchanged.
     */
    @Override
    public EssentialInfo clone() throws CloneNotSupportedException {
        return (EssentialInfo) super.clone();
    }
}
