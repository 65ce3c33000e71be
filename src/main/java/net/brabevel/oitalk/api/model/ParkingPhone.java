/*
 * Parking phone registration of an account, read from JSON, with state constants, a field-by-field
 * equals and getters that turn null into "". The status helpers tell whether the registration is
 * paused, whether it matches a car number and whether both car and receiving phone are unset.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

/**
 * 회원계정 주차등록 정보(파킹폰)
 * <pre>
 * - STATE_OK:    정상등록
 * - STATE_PAUSE: 일시중지
 * </pre>
 */
public class ParkingPhone implements Serializable, Cloneable {
    public ParkingPhone() {
    }

    /**
     * Expected values of state; isPause treats any other or missing value as not paused.
     */
    public static final String STATE_OK = "ok";
    public static final String STATE_PAUSE = "pause";

    @Override
    public ParkingPhone clone() throws CloneNotSupportedException {
        // A shallow copy is complete here, since all fields are primitives or Strings.
        ParkingPhone r = (ParkingPhone) super.clone();
        return (r);
    }

    /**
     * Overload, not an override, so collections that call Object.equals ignore it;
     * auto_enable_on_join, extend_car_count and reservation_number are not compared.
     */
    public boolean equals(@NonNull ParkingPhone phone) {
        if (enabled != phone.enabled) {
            return (false);
        }
        if (count != phone.count) {
            return (false);
        }
        // Each String check runs only when this side is non-null, so a null here matches anything:
        // state null against "ok" compares equal, but "ok" against null does not.
        if ((state != null) && (!state.equals(phone.state))) {
            return (false);
        }
        if ((car_num != null) && (!car_num.equals(phone.car_num))) {
            return (false);
        }
        if ((car_4digit != null) && (!car_4digit.equals(phone.car_4digit))) {
            return (false);
        }
        if ((recv_phone_e164 != null) && (!recv_phone_e164.equals(phone.recv_phone_e164))) {
            return (false);
        }
        if ((safe_phone_e164 != null) && (!safe_phone_e164.equals(phone.safe_phone_e164))) {
            return (false);
        }
        return (true);
    }

    /**
     * 차량번호
     */
    public String getCarNum() {
        return (car_num != null) ?car_num :"";
    }

    /**
     * 수신 전화번호
     */
    public String getRecvPhoneE164() {
        return (recv_phone_e164 != null) ?recv_phone_e164 :"";
    }

    /**
     * 안심 전화번호
     */
    public String getSafePhoneE164() {
        return (safe_phone_e164 != null) ?safe_phone_e164 :"";
    }

    /**
     * 주차폰 상태
     */
    public String getState() {
        return (state != null) ?state :"";
    }

    /**
     * 차량번호 일치
     */
    public boolean isCarNumEquals(String car_num) {
        // If the stored number counts as empty under Utils.isEmpty, the result is false whatever
        // is passed; otherwise String.equals decides, so a null argument gives false.
        return (!Utils.isEmpty(this.car_num) && (this.car_num.equals(car_num)));
    }

    /**
     * 주차폰 일시정지
     */
    public boolean isPause() {
        return (STATE_PAUSE.equals(state));
    }

    /**
     * 미등록(차량번호/전화번호 모두 없음)
     */
    public boolean isUnregistered() {
        return (Utils.isEmpty(car_num) && Utils.isEmpty(recv_phone_e164));
    }

    // json field
    @Expose @SerializedName("auto_enable_on_join") public boolean auto_enable_on_join;
    @Expose @SerializedName("car_4digit") public String car_4digit;
    @Expose @SerializedName("car_num") public String car_num;
    @Expose @SerializedName("count") public int count;
    @Expose @SerializedName("enabled") public boolean enabled;
    @Expose @SerializedName("extend_car_count") public int extend_car_count;
    @Expose @SerializedName("recv_phone_e164") public String recv_phone_e164;
    @Expose @SerializedName("reservation_number") public String reservation_number;
    @Expose @SerializedName("safe_phone_e164") public String safe_phone_e164;
    @Expose @SerializedName("state") public String state;
}
