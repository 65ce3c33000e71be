package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Who made an invitation or an oicall: the caller's id, name and account id.
 */
public class Caller implements Serializable, Cloneable {
    @Expose @SerializedName("id")           public String id;
    @Expose @SerializedName("name")         public String name;
    @Expose @SerializedName("account_id")   public String account_id;

    public Caller() { }

    @Override
    public Caller clone() throws CloneNotSupportedException {
        return (Caller) super.clone();
    }
}
