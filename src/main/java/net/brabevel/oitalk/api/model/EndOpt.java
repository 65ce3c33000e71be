/*
 * Gson-mapped count and end_dt pair. An int and a String need no deeper copying, so the shallow
 * clone, annotated as never null, is independent of the original.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EndOpt implements Serializable, Cloneable {
    @Expose @SerializedName("count") public int count;
    @Expose @SerializedName("end_dt") public String end_dt;

    @NonNull
    @Override
    public EndOpt clone() throws CloneNotSupportedException {
        return (EndOpt) super.clone();
    }
}
