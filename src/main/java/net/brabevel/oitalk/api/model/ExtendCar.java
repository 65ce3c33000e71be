/*
 * Gson-mapped car entry with car_num, car_4digit, receive and safe phone numbers, and a state. Its
 * getters turn null strings into empty strings, isCarNumEquals matches car numbers, and isPause
 * tests state against the literal "pause". clone is shallow, which fully copies it because every
 * field is a String.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class ExtendCar implements Serializable, Cloneable {
    @Expose
    @SerializedName("_id")
    public String _id;
    @Expose
    @SerializedName("account_id")
    public String account_id;
    @Expose
    @SerializedName("group_id")
    public String group_id;
    @Expose
    @SerializedName("car_num")
    public String car_num;
    @Expose
    @SerializedName("car_4digit")
    public String car_4digit;
    @Expose
    @SerializedName("recv_phone_e164")
    public String recv_phone_e164;
    @Expose
    @SerializedName("safe_phone_e164")
    public String safe_phone_e164;
    @Expose @SerializedName("state") public String state;
    @Expose @SerializedName("reg_dt") public String reg_dt;
    @Expose @SerializedName("update_dt") public String update_dt;

    @Override
    public ExtendCar clone() throws CloneNotSupportedException {
        return (ExtendCar) super.clone();
    }

    public String getCarNum() {
        return car_num == null ? "" : car_num;
    }

    public String getRecvPhoneE164() {
        return recv_phone_e164 == null ? "" : recv_phone_e164;
    }

    public String getSafePhoneE164() {
        return safe_phone_e164 == null ? "" : safe_phone_e164;
    }

    public String getState() {
        return state == null ? "" : state;
    }

    /**
     * Returns false whenever Utils.isEmpty reports this car_num empty, so two empty numbers never
     * match. Otherwise the match is an exact, case-sensitive String.equals, so "12A" and "12a"
     * differ.
     */
    public boolean isCarNumEquals(String car_num) {
        if(Utils.isEmpty(this.car_num)) {
            return false;
        }
        if(this.car_num.equals(car_num)) {
            return true;
        }
        return false;
    }

    /**
     * The literal comes first, so a null state returns false instead of throwing.
     */
    public boolean isPause() {
        return "pause".equals(state);
    }
}
