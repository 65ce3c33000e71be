/*
 * Gson-mapped enabled flag with its update_dt string. enabled starts false, so JSON lacking the
 * key reads as off. clone copies both fields shallowly.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmergencyNoti implements Serializable, Cloneable {
    @Expose @SerializedName("enabled") public boolean enabled = false;   //default값 = false
    @Expose @SerializedName("update_dt") public String update_dt;

    @Override
    public EmergencyNoti clone() throws CloneNotSupportedException {
        return (EmergencyNoti) super.clone();
    }
}
