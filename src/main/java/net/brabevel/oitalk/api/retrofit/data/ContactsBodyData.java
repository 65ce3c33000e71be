/*
 * Holds a version string, a map of contact entries and a sync_dt string for a Gson request body.
 * The fields are private and have no getters, so they are read only through serialization, and the
 * map is written as a JSON object.
 */
package net.brabevel.oitalk.api.retrofit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class ContactsBodyData implements Serializable {
    @SerializedName("ver")
    private String ver;
    @SerializedName("contacts")
    private Map<String, String> contacts;
    @SerializedName("sync_dt")
    private String sync_dt;

    public ContactsBodyData(String ver, Map<String, String> contacts, String sync_dt) {
        this.ver = ver;
        this.contacts = contacts;
        this.sync_dt = sync_dt;
    }
}
