/*
 * Holds a type string, an integer value and a Bank model for a Gson body under the keys type,
 * value and bank. The bank is written as a nested object, and the int value is written even when
 * it is zero.
 */
package net.brabevel.oitalk.api.retrofit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.oitalk.api.model.Bank;

public class ExchangeDatas implements Serializable {
    @SerializedName("type")
    public String type;
    @SerializedName("value")
    public int value;
    @SerializedName("bank")
    public Bank bank;

    public ExchangeDatas(String type, int value, Bank bank) {
        this.type = type;
        this.value = value;
        this.bank = bank;
    }
}
