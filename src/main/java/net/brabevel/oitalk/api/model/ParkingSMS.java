/*
 * Record read from JSON holding a car number, account, group and org ids, a state string, sms and
 * ars flags and timestamps. The helpers turn these raw fields into yes/no answers: whether
 * delivery is on, whether a car number matches, and which of three state strings is set.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class ParkingSMS implements Serializable, Cloneable {
    public ParkingSMS() {
    }

    /**
     * 수신 설정됨
     */
    public boolean isEnabled() {
        // Needs the enabled flag plus at least one channel: enabled true with sms false and ars
        // true gives true, and enabled false gives false whatever the channels are.
        return (enabled && (sms || ars));
    }

    /**
     * 차량번호가 일치함
     */
    public boolean isEquals(String car_num) {
        // Same rule as ParkingPhone.isCarNumEquals: an empty stored number never matches, and
        // otherwise the match is exact.
        return (Utils.isEmpty(this.car_num) ?false :this.car_num.equals(car_num) );
    }

    /**
     * 위임승인됨
     */
    public boolean isOK() {
        // Putting the literal first keeps this null-safe, so a null state makes all three state
        // checks false.
        return ("ok".equals(state));
    }

    /**
     * 위임진행 중
     */
    public boolean isProgress() {
        return  ("progress".equals(state));
    }

    /**
     * 위임거절됨
     */
    public boolean isReject() {
        return  ("reject".equals(state));
    }

    // json field
    @Expose @SerializedName("_id") public String _id;
    @Expose @SerializedName("_result") public _Result _result;
    @Expose @SerializedName("account_id") public String account_id;
    @Expose @SerializedName("agree_dt") public String agree_dt;
    @Expose @SerializedName("ars") public boolean ars;
    @Expose @SerializedName("ars_yn") public String ars_yn;
    @Expose @SerializedName("car_num") public String car_num;
    @Expose @SerializedName("enabled") public boolean enabled;
    @Expose @SerializedName("group_id") public String group_id;
    @Expose @SerializedName("group_user_id") public String group_user_id;
    @Expose @SerializedName("mobi_e164") public String mobi_e164;
    @Expose @SerializedName("org_id") public String org_id;
    @Expose @SerializedName("org_name") public String org_name;
    @Expose @SerializedName("ref_id") public String ref_id;
    @Expose @SerializedName("reg_dt") public String reg_dt;
    @Expose @SerializedName("reject_reason") public String reject_reason;
    @Expose @SerializedName("sms") public boolean sms;
    @Expose @SerializedName("state") public String state;
    @Expose @SerializedName("update_dt") public String update_dt;
    @Expose @SerializedName("withdrawal_url") public String withdrawal_url;
}
