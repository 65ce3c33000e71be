/*
 * Gson model of a sender phone entry: id, E.164 number, name, group, base flag, type, auth fields,
 * mobile flag, pre-registered number and a capacity object. The type checks compare against the
 * three TYPE constants, clone copies the capacity, and a checked flag without Gson annotations
 * holds client-side selection state.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.PhoneNumberUtils;

public class Sender implements Serializable, Cloneable {
    public static final String TYPE_OFFICETEL = "officetel";
    public static final String TYPE_OICALL = "oicall";
    public static final String TYPE_PREREG = "prereg";

    @Expose
    @SerializedName("_id")
    public String _id;

    @Expose
    @SerializedName("phone_e164")
    public String phone_e164;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("group_id")
    public String group_id;

    @Expose
    @SerializedName("base")
    public boolean base;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("auth_type")
    public String auth_type;

    @Expose
    @SerializedName("auth_dt")
    public String auth_dt;

    @Expose
    @SerializedName("is_mobi")
    public boolean is_mobi;

    @Expose
    @SerializedName("pre_reg_phone_e164")
    public String pre_reg_phone_e164;

    @Expose
    @SerializedName("capacity")
    public Capacity capacity;

    // custom
    private boolean checked;

    @Override
    public Sender clone() throws CloneNotSupportedException {
        Sender clone = (Sender) super.clone();
        // Capacity is cloned separately because super.clone would leave both senders sharing it.
        if (this.capacity != null) clone.capacity = this.capacity.clone();
        return clone;
    }

    public int getItemId() {
        // Returns the id's hash as an item id, or -1 when the id is null.
        return (_id != null) ? _id.hashCode() : -1;
    }

    public boolean isOfficetelType() {
        return TYPE_OFFICETEL.equals(type);
    }

    public boolean isOicallType() {
        return TYPE_OICALL.equals(type);
    }

    public boolean isPreregType() {
        return TYPE_PREREG.equals(type);
    }

    public String getNationalPhoneNumber() {
        // Formatting the E.164 number into national form is left entirely to PhoneNumberUtils.
        return PhoneNumberUtils.formattedNationalPhoneNumber(this.phone_e164);
    }

    /**
     * Takes a Sender, so it overloads rather than overrides Object.equals and runs only for a
     * Sender-typed argument. A field that is null on this object is not compared; e.g. with both
     * type and pre_reg_phone_e164 null it returns true for any argument, including null.
     */
    public boolean equals(@Nullable Sender sender) {
        if (this.type != null && (sender == null || !this.type.equals(sender.type))) return false;
        if (this.pre_reg_phone_e164 != null && (sender == null || !this.pre_reg_phone_e164.equals(sender.pre_reg_phone_e164))) return false;
        return true;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
