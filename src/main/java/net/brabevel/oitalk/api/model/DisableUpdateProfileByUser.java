/*
 * Eleven Gson-mapped booleans, one per profile item from name through etc2, each false unless the
 * JSON sets it true. The JSON keys equal the field names. Since every field is primitive, clone
 * yields a fully independent copy.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DisableUpdateProfileByUser implements Serializable, Cloneable{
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
    @SerializedName("reg_no")
    public boolean reg_no;
    @Expose
    @SerializedName("birthday")
    public boolean birthday;
    @Expose
    @SerializedName("email")
    public boolean email;
    @Expose
    @SerializedName("home")
    public boolean home;
    @Expose
    @SerializedName("introduce")
    public boolean introduce;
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
     * The class implements Cloneable, so super.clone does not throw here, but callers must still
     * handle the declared CloneNotSupportedException.
     */
    @Override
    public DisableUpdateProfileByUser clone() throws CloneNotSupportedException{
        return (DisableUpdateProfileByUser) super.clone();
    }
}
