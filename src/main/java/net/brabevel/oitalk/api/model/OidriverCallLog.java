/*
 * Driver call log entry read from JSON, with nested employee, mileage, start and end objects and a
 * numeric price. clone replaces each non-null nested object with its clone. The two getters turn a
 * missing price or registration time into 0 or "".
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OidriverCallLog implements Serializable, Cloneable {
    public OidriverCallLog() {
    }

    @Override
    public OidriverCallLog clone() throws CloneNotSupportedException {
        // price keeps its reference from super.clone(); only the four nested objects are cloned,
        // each only when non-null.
        OidriverCallLog r = (OidriverCallLog) super.clone();
        if ( employee != null ) {
            r.employee = employee.clone();
        }
        if ( mileage != null ) {
            r.mileage = mileage.clone();
        }
        if ( start != null ) {
            r.start = start.clone();
        }
        if ( end != null ) {
            r.end = end.clone();
        }
        return (r);
    }

    public int getPrice() {
        // intValue() drops any fraction, so a price of 12500.7 gives 12500; a null price gives 0.
        return (price != null) ?price.intValue() :0;
    }

    public String getRegDt() {
        // The "" default lets callers show or compare the date without a null check.
        return (reg_dt != null) ?reg_dt :"";
    }

    // json field
    @Expose @SerializedName("_id") public String _id;
    @Expose @SerializedName("account_id") public String account_id;
    @Expose @SerializedName("completed_dt") public String completed_dt;
    @Expose @SerializedName("conf_slip") public String conf_slip;
    @Expose @SerializedName("employee") public Employee employee;
    @Expose @SerializedName("end") public End end;
    @Expose @SerializedName("lower_name") public String lower_name;
    @Expose @SerializedName("mileage") public Mileage mileage;
    @Expose @SerializedName("name") public String name;
    @Expose @SerializedName("payment") public String payment;
    @Expose @SerializedName("price") public Number price;
    @Expose @SerializedName("reason") public String reason;
    @Expose @SerializedName("reg_dt") public String reg_dt;
    @Expose @SerializedName("start") public Start start;
    @Expose @SerializedName("status") public String status;
    @Expose @SerializedName("update_dt") public String update_dt;
    @Expose @SerializedName("wk_info") public String wk_info;
}
