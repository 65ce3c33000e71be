/*
 * Gson model holding one setting, shown_org. The -1 initializer stays in place when the JSON lacks
 * the key. equals(Policy) compares only that value and returns false for null.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Policy implements Serializable, Cloneable {

    @Expose
    @SerializedName("shown_org")
    public int shown_org = -1;

    public Policy clone() throws CloneNotSupportedException
    {
        Policy item = (Policy)super.clone();
        return item;
    }

    public boolean equals(@Nullable Policy item)
    {
        return item != null && shown_org == item.shown_org;
    }
}
