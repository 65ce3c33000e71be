/*
 * Gson-mapped exchange record with requester and changer identities, a state string, a type, a
 * numeric value and a nested Bank. The five constants are the state strings the class defines, but
 * state is a plain String, so Gson accepts any value for it. getValue turns the Number into an
 * int, and clone deep-copies bank.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Exchange implements Serializable, Cloneable {
    public static final String PROGRESS = "progress";
    public static final String CONFIRM = "confirm";
    public static final String COMPLETE = "complete";
    public static final String REJECT = "reject";
    public static final String CANCEL = "cancel";

    @Expose
    @SerializedName("_id")
    public String _id;
    @Expose
    @SerializedName("requester_id")
    public String requester_id;
    @Expose
    @SerializedName("requester_name")
    public String requester_name;
    @Expose
    @SerializedName("state")
    public String state;
    @Expose
    @SerializedName("reason")
    public String reason;
    @Expose
    @SerializedName("changer_id")
    public String changer_id;
    @Expose
    @SerializedName("changer_name")
    public String changer_name;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("mobi_e164")
    public String mobi_e164;
    @Expose
    @SerializedName("value")
    public Number value;
    @Expose
    @SerializedName("update_dt")
    public String update_dt;
    @Expose
    @SerializedName("reg_dt")
    public String reg_dt;
    @Expose
    @SerializedName("bank")
    public Bank bank;


    /**
     * A null value gives 0; otherwise intValue truncates, so 1500.7 becomes 1500.
     */
    public int getValue() {
        if(value != null) {
            return value.intValue();
        }
        return 0;
    }

    /**
     * bank is the only nested object, so it alone is cloned; a null bank stays null in the copy.
     */
    @Override
    public Exchange clone() throws CloneNotSupportedException {
        Exchange clone = (Exchange) super.clone();
        if(bank != null){
            clone.bank = bank.clone();
        }
        return clone;
    }
}
