/*
 * Holds feature flags read from JSON keys, one boolean per channel such as chat, SMS or calls.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Capacity implements Serializable, Cloneable {
    @Expose
    @SerializedName("ars")
    public boolean ars;
    @Expose
    @SerializedName("chat")
    public boolean chat;
    @Expose
    @SerializedName("live_chat")
    public boolean live_chat;
    @Expose
    @SerializedName("oicall")
    public boolean oicall;
    @Expose
    @SerializedName("secret_chat")
    public boolean secret_chat;
    @Expose
    @SerializedName("sms")
    public boolean sms;

    public Capacity() {
    }

    /**
     * Sets only the three chat flags. ars, oicall and sms keep their default of false.
     */
    public Capacity(boolean chat, boolean live_chat, boolean secret_chat) {
        this.chat = chat;
        this.live_chat = live_chat;
        this.secret_chat = secret_chat;
    }

    /**
     * A shallow copy is a full copy here, because every field is a primitive boolean.
     */
    public Capacity clone() throws CloneNotSupportedException {
        return (Capacity) super.clone();
    }
}
