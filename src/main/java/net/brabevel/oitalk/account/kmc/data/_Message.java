/*
 * JSON shape of a page message: a method name and a Cert payload, mapped by Gson.
 */
package net.brabevel.oitalk.account.kmc.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.oitalk.api.model.Cert;

public class _Message implements Serializable {
    @SerializedName("method")
    public String method;
    @SerializedName("params")
    public Cert params;
}
