/*
 * Gson-mapped settings made up of a _type string, an int interval, an enabled flag and two nested
 * option objects, IntervalOpt and EndOpt.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Freq implements Serializable, Cloneable {
    @Expose @SerializedName("_type") public String _type;
    @Expose @SerializedName("interval") public int interval;
    @Expose @SerializedName("enabled") public boolean enabled;
    @Expose @SerializedName("interval_opt") public IntervalOpt interval_opt;
    @Expose @SerializedName("end_opt") public EndOpt end_opt;

    /**
     * Object.clone shares the two nested objects, so each non-null one is replaced by its own
     * clone and a null one stays null. EndOpt.clone copies count and end_dt.
     */
    @NonNull
    @Override
    public Freq clone() throws CloneNotSupportedException {
        Freq clone = (Freq) super.clone();
        if(interval_opt != null) {
            clone.interval_opt = interval_opt.clone();
        }
        if(end_opt != null) {
            clone.end_opt = end_opt.clone();
        }
        return clone;
    }
}
