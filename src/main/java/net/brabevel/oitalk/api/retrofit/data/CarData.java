/*
 * Describes one car by state, car number and receiver phone, serialized by Gson under the same key
 * names. The empty constructor serves deserialization.
 */
package net.brabevel.oitalk.api.retrofit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class CarData implements Serializable {
    public CarData() {}
    public CarData(String state, String car_num, String recv_phone_e164) {
        this.state = state;
        // Removes every space, so "12 AB 3456" becomes "12AB3456". A value that Utils.isEmpty
        // reports as empty is stored unchanged.
        this.car_num = !Utils.isEmpty(car_num) ? car_num.replace(" ", "").trim() : car_num;
        this.recv_phone_e164 = recv_phone_e164;
    }

    @SerializedName("state")
    public String state;
    @SerializedName("car_num")
    public String car_num;
    @SerializedName("recv_phone_e164")
    public String recv_phone_e164;
}
