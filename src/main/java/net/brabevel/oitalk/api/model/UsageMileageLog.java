/*
 * Holds one mileage ledger entry parsed by Gson: an account's charge or settlement, with the
 * charged amount, the used amount and the balance left afterwards. Entries sort by their
 * registration string. The getters turn missing values into 0 or "" so callers can read them
 * without null checks.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class UsageMileageLog implements Serializable, Cloneable, Comparable<UsageMileageLog>{
    public static final String TYPE_CHARGE = "charge";
    public static final String TYPE_SETTLEMENT = "settlement";

    @Expose @SerializedName("_id") public String _id;
    @Expose @SerializedName("account_id") public String account_id;	//계정정보 ID
    @Expose @SerializedName("type") public String type; // "charge","settlement" 충전,차감 타입
    @Expose @SerializedName("charge") public Charge charge;
    @Expose @SerializedName("use") public Use use;
    @Expose @SerializedName("remainder") public Number remainder;
    @Expose @SerializedName("reg_dt") public String reg_dt; //등록일시

    public UsageMileageLog(){}

    public UsageMileageLog(String _id, String account_id, String type, Charge charge, Use use, Number remainder, String reg_dt){
        this._id = _id;
        this.account_id = account_id;
        this.type = type;
        this.charge = charge;
        this.use = use;
        this.remainder = remainder;
        this.reg_dt = reg_dt;
    }

    @Override
    public int compareTo(UsageMileageLog s) {
        // Plain string order on reg_dt; a missing reg_dt counts as "" and so sorts before any
        // entry that has one.
        return getRegDt().compareTo(s.getRegDt());
    }

    @Override
    public UsageMileageLog clone() throws CloneNotSupportedException {
        // super.clone copies fields one by one; charge and use are then replaced by the results of
        // their own clone().
        UsageMileageLog clone = (UsageMileageLog)super.clone();

        if(charge != null)
            clone.charge = charge.clone();

        if(use != null)
            clone.use = use.clone();

        return clone;
    }

    public boolean isCharge(){
        // Only the exact string "charge" counts; "settlement", null or any other type reads false.
        return TYPE_CHARGE.equals(type);
    }

    public String getRegDt(){
        return reg_dt == null ? "" : reg_dt;
    }

    public int getChargeValue(){
        return charge != null ? charge.getValue() : 0;
    }

    public int getUseValue(){
        return use != null ? use.getValue() : 0;
    }

    public int getRemainder(){
        // Number.intValue truncates, so a balance parsed as 12.7 reads 12; null reads 0.
        return remainder != null ? remainder.intValue() : 0;
    }

    public long getItemId(){
        // A non-empty _id gives its String hash widened to long; an empty or null _id gives -1.
        return !Utils.isEmpty(_id) ? _id.hashCode() : -1;
    }


}
