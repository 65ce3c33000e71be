/*
 * Five Gson-mapped int counters keyed d0, d1, d7, d15 and d30, each 0 when its key is absent.
 * clone copies all five.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ex_report implements Serializable, Cloneable {
    @Expose @SerializedName("d0") public int d0;
    @Expose @SerializedName("d1") public int d1;
    @Expose @SerializedName("d15") public int d15;
    @Expose @SerializedName("d30") public int d30;
    @Expose @SerializedName("d7") public int d7;

    @Override
    public Ex_report clone() throws CloneNotSupportedException {
        return (Ex_report) super.clone();
    }
}
