/*
 * Start location read by Gson, with getters that turn null into an empty string or prefer the
 * attached POI's data; clone also clones the POI.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class Start implements Serializable, Cloneable {

    @Expose @SerializedName("address")                      public String address;
    @Expose @SerializedName("center")                       public String center;
    @Expose @SerializedName("poi")                          public POI poi;
    @Expose @SerializedName("reg_dt")                       public String reg_dt;

    @Override
    public Start clone() throws CloneNotSupportedException {
        Start start = (Start) super.clone();
        if (poi != null) {
            start.poi = poi.clone();
        }
        return start;
    }

    public String getAddr() {
        return this.address != null ? this.address : "";
    }

    /**
     * Uses the POI address when a POI exists and its address is not empty; otherwise returns the
     * raw address field, which, unlike getAddr, may be null.
     */
    public String getAddress() {
        return poi != null && !Utils.isEmpty(poi.getAddress())
                ? poi.getAddress()
                : this.address;
    }

    public String getCenter() {
        return this.center != null ? this.center : "";
    }

    public String getShortAddress() {
        return this.poi != null ? this.poi.getShortAddr() : "";
    }
}
