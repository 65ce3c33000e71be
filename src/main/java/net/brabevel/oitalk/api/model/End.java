/*
 * Gson-mapped record holding center, reg_dt, address and a nested POI.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class End implements Serializable, Cloneable {
    @Expose @SerializedName("center") public String center;
    @Expose @SerializedName("reg_dt") public String reg_dt;
    @Expose @SerializedName("address") public String address;
    @Expose @SerializedName("poi") public POI poi;

    /**
     * Object.clone shares poi, so when it is present it is replaced by its own clone; a null poi
     * stays null in the copy.
     */
    @Override
    public End clone() throws CloneNotSupportedException {
        End clone = (End) super.clone();
        if(poi != null){
            clone.poi = poi.clone();
        }
        return clone;
    }
}
