/*
 * Link target read by Gson, holding the addr string and the use_external_browser flag; values
 * missing from the JSON leave null and false.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TargetUrl implements Serializable {

    @Expose @SerializedName("addr")                         public String addr;
    @Expose @SerializedName("use_external_browser")         public boolean use_external_browser;
}
