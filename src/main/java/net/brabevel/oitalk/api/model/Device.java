/*
 * Describes one client device, filled either by Gson through the serialized names or from an
 * untyped map through the second constructor. The map path reads nine string keys through
 * getValue, so conn_dt, no_push and push_show_type keep their defaults of null, false and 0. clone
 * is a shallow Object copy, which fully copies it because every field is a String or a primitive.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class Device implements Serializable, Cloneable{
    @SerializedName("id") @Expose public String id;
    @SerializedName("mobi_key") @Expose public String mobi_key;
    @SerializedName("app_name") @Expose public String app_name;
    @SerializedName("app_ver") @Expose public String app_ver;
    @SerializedName("os_type") @Expose public String os_type;
    @SerializedName("os_ver") @Expose public String os_ver;
    @SerializedName("lan") @Expose public String lan;
    @SerializedName("nation") @Expose public String nation;
    @SerializedName("conn_dt") @Expose public String conn_dt;
    @SerializedName("model") @Expose public String model;
    @SerializedName("no_push") @Expose public boolean no_push;
    @SerializedName("push_show_type") @Expose public int push_show_type;

    public Device() {
        super();
    }

    /**
     * Each missing key or non-String value becomes an empty string, never null. For example, a map
     * holding app_ver as Integer 3 yields app_ver equal to "".
     */
    public Device(@NonNull HashMap<String, Object> device) {
        super();
        id = getValue(device, "id");
        mobi_key = getValue(device, "mobi_key");
        app_name = getValue(device, "app_name");
        app_ver = getValue(device, "app_ver");
        os_type = getValue(device, "os_type");
        os_ver = getValue(device, "os_ver");
        lan = getValue(device, "lan");
        nation = getValue(device, "nation");
        model = getValue(device, "model");
    }

    private String getValue(@NonNull HashMap<String, Object> device, String key) {
        Object object = device.get(key);
        if (object == null) {
            return "";
        } else if (object instanceof String) {
            return (String) object;
        } else {
            return "";
        }
    }

    @Override
    public Device clone() throws CloneNotSupportedException {
        return (Device) super.clone();
    }
}
