/*
 * Gson-mapped employee record carrying ids, names, phone numbers, company and chapter data, a view
 * code, mileage, a memo and fields naming who registered and updated it. phone_or_code has no
 * serialization annotations, unlike every other field. clone is shallow, so the strings and the
 * mileage Number reference are shared with the copy. isEqualsViewCode compares view codes and
 * treats null as an ordinary value.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Employee implements Serializable, Cloneable {
    @SerializedName("_id") @Expose public String _id;
    @SerializedName("employee_id") @Expose public String employee_id;
    @SerializedName("employee_name") @Expose public String employee_name;
    @SerializedName("employee_mobi_e164") @Expose public String employee_mobi_e164;
    @SerializedName("employee_mobi_phone") @Expose public String employee_mobi_phone;
    @SerializedName("mobi_e164") @Expose public String mobi_e164;
    @SerializedName("mobi_phone") @Expose public String mobi_phone;
    @SerializedName("company_id") @Expose public String company_id;
    @SerializedName("company_name") @Expose public String company_name;
    @SerializedName("chapter_id") @Expose public String chapter_id;
    @SerializedName("chapter_name") @Expose public String chapter_name;
    @SerializedName("view_code") @Expose public String view_code;
    @SerializedName("view_name") @Expose public String view_name;
    @SerializedName("name") @Expose public String name;
    @SerializedName("lower_name") @Expose public String lower_name;
    /**
     * Declared as Number so that both integer and decimal JSON values fit; each caller chooses the
     * conversion it needs.
     */
    @SerializedName("mileage") @Expose public Number mileage;
    @SerializedName("memo") @Expose public String memo;
    @SerializedName("register_id") @Expose public String register_id;
    @SerializedName("register_name") @Expose public String register_name;
    @SerializedName("updater_id") @Expose public String updater_id;
    @SerializedName("updater_name") @Expose public String updater_name;
    @SerializedName("reg_state") @Expose public int reg_state;
    @SerializedName("update_dt") @Expose public String update_dt;

    public String phone_or_code;

    @Override
    public Employee clone() throws CloneNotSupportedException {
        return (Employee) super.clone();
    }

    /**
     * Two nulls match and a single null does not; otherwise String.equals decides. For example,
     * null compared with "A" gives false.
     */
    public boolean isEqualsViewCode(String view_code) {
        if(this.view_code == null ? view_code == null : this.view_code.equals(view_code)) {
            return true;
        }
        return false;
    }
}
