/*
 * Holds the settings sent in a Gson request body: an enabled flag, an employee phone or code, a
 * name, an optional force flag and a Start model. Only the constructor sets them, and it trims the
 * name on the way in.
 */
package net.brabevel.oitalk.api.retrofit.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.oitalk.api.model.Start;

public class OidriverData implements Serializable {
    public OidriverData(boolean enabled, String employeePhoneE164OrCode, String name, Boolean force, Start start) {
        this.enabled = enabled;
        this.employee_phone_e164_or_code = employeePhoneE164OrCode;
        // Drops surrounding whitespace, so "  Driver  " becomes "Driver". A null name stays null.
        this.name = name != null ? name.trim() : null;
        this.force = force;
        this.start = start;
    }

    @SerializedName("enabled")
    @Expose
    public boolean enabled;
    @SerializedName("employee_phone_e164_or_code")
    @Expose
    @Nullable
    public String employee_phone_e164_or_code;
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * Boxed so it can be left null. Gson omits null fields by default, so a null force is not sent
     * at all.
     */
    @SerializedName("force")
    @Expose
    public Boolean force;
    @SerializedName("start")
    @Expose
    public Start start;
}
