/*
 * Four Gson-mapped push flags, notice, schedule, timeline and notitalk, with a field-by-field
 * comparison and a shallow clone.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DoNotPush implements Serializable, Cloneable {
    @Expose @SerializedName("notice") public boolean notice;
    @Expose @SerializedName("schedule") public boolean schedule;
    @Expose @SerializedName("timeline") public boolean timeline;
    @Expose @SerializedName("notitalk") public boolean notitalk;

    /**
     * Returns false for null and at the first flag that differs, and true only when all four
     * match. For example, two instances that agree on notice but differ on schedule compare
     * unequal.
     */
    public boolean equals(@Nullable DoNotPush obj) {
        if(obj == null) return false;
        if(this.notice != obj.notice) return false;
        if(this.schedule != obj.schedule) return false;
        if(this.timeline != obj.timeline) return false;
        if(this.notitalk != obj.notitalk) return false;
        return true;
    }

    @Override
    public DoNotPush clone() throws CloneNotSupportedException {
        return (DoNotPush) super.clone();
    }
}
