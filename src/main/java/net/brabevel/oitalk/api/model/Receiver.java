/*
 * Gson model of a message receiver with account id, name and E.164 phone string; a shallow clone
 * is enough because all three fields are immutable strings.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Receiver implements Serializable, Cloneable {
    @Expose
    @SerializedName("account_id")
    public String account_id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("phone_e164")
    public String phone_e164;

    @NonNull
    @Override
    public Receiver clone() throws CloneNotSupportedException {
        return (Receiver) super.clone();
    }
}
