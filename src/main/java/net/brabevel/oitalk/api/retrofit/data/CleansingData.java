/*
 * Bundles an email, a phone number, an auth code and a Device into a Gson body under the keys
 * email, mobi_phone, auth_code and device. The empty constructor leaves all four null.
 */
package net.brabevel.oitalk.api.retrofit.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

import net.brabevel.oitalk.api.model.Device;

public class CleansingData implements Serializable {
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("mobi_phone")
    @Expose
    public String mobi_phone;
    @SerializedName("auth_code")
    @Expose
    public String auth_code;
    @SerializedName("device")
    @Expose
    public Device device;

    public CleansingData() {}

    public CleansingData(String email, String mobiPhone, String authCode, HashMap<String, Object> deviceMap) {
        this.email = email;
        this.mobi_phone = mobiPhone;
        this.auth_code = authCode;
        // The map goes to the Device constructor, so the body carries a Device object rather than
        // the raw map.
        this.device = new Device(deviceMap);
    }
}
