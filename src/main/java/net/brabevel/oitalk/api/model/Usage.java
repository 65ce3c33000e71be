/*
 * Usage record read by Gson with ids, an update_dt string and nested Cash and User objects.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Usage implements Serializable, Cloneable {

    @Expose @SerializedName("_id")                          public String _id;
    @Expose @SerializedName("ref_id")                       public String ref_id;
    @Expose @SerializedName("update_dt")                    public String update_dt;
    @Expose @SerializedName("cash")                         public Cash cash;
    @Expose @SerializedName("user")                         public User user;

    /**
     * Clones Cash and User when present, so the copy shares neither with the original; a null one
     * stays null.
     */
    @Override
    public Usage clone() throws CloneNotSupportedException {
        Usage usage = (Usage) super.clone();
        if (cash != null) {
            usage.cash = cash.clone();
        }

        if (user != null) {
            usage.user = user.clone();
        }
        return usage;
    }
}
