/*
 * Carries a version number, enabled and force flags, and a list of CarData entries as a Gson body.
 * The empty constructor leaves the list null and the numbers and flags at zero or false.
 */
package net.brabevel.oitalk.api.retrofit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ParkingPhoneData implements Serializable {
    public ParkingPhoneData() {}
    public ParkingPhoneData(int ver, boolean enabled, boolean force, List<CarData> cars) {
        this.ver = ver;
        this.enabled = enabled;
        this.force = force;
        this.cars = cars;
    }

    @SerializedName("ver")
    public int ver;
    @SerializedName("enabled")
    public boolean enabled;
    @SerializedName("force")
    public boolean force;
    /**
     * Each element is serialized through CarData. A CarData built with its three-argument
     * constructor already has the spaces stripped from its car number.
     */
    @SerializedName("cars")
    public List<CarData> cars;
}
