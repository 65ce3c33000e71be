/*
 * Settings mapped by Gson. oicall_mode stays 0 when the JSON omits it.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Config implements Serializable {
    @SerializedName("disable_oidriver") public boolean disable_oidriver;
    @SerializedName("oicall_mode") public int oicall_mode = 0;

}
