/*
 * Call state record read from JSON, with a clone that also copies the sender and a typed equals
 * that compares two states field by field.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OiCall implements Serializable, Cloneable {
    public OiCall() {
    }

    @Override
    public OiCall clone() throws CloneNotSupportedException {
        OiCall r = (OiCall) super.clone();
        // Replaces the sender reference copied by super.clone() with sender.clone(); a null sender
        // stays null.
        if (sender != null) {
            r.sender = sender.clone();
        }
        return (r);
    }

    // json field
    @Expose @SerializedName("dec_sec_type") public String dec_sec_type;
    @Expose @SerializedName("enabled") public boolean enabled;
    @Expose @SerializedName("remaining_sec") public int remaining_sec;
    @Expose @SerializedName("sender") public Sender sender;
    @Expose @SerializedName("update_dt") public String update_dt;

    /**
     * Overloads rather than overrides Object.equals, so it is picked only when the argument's
     * static type is OiCall; dec_sec_type is not compared.
     */
    public boolean equals(@Nullable OiCall call) {
        if (call == null) {
            return (false);
        }
        if (enabled != call.enabled) {
            return (false);
        }
        if (remaining_sec != call.remaining_sec) {
            return (false);
        }
        // A null update_dt or sender on this side skips that check, so it matches any value in
        // call: this.update_dt null and call.update_dt "x" still compare equal.
        if (update_dt != null) {
            if (! update_dt.equals(call.update_dt)) {
                return (false);
            }
        }
        if (sender != null) {
            if (!sender.equals(call.sender)) {
                return (false);
            }
        }
        return (true);
    }
}
