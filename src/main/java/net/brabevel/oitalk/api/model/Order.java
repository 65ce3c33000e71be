/*
 * Orderer's name and phone number read from JSON; each field stays null when it is not set.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Order implements Serializable {
    public Order() {
    }

    // json field
    @Expose @SerializedName("name") public String name;
    @Expose @SerializedName("phone_e164") public String phone_e164;
}
