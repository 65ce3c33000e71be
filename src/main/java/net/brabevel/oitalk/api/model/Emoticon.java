/*
 * Gson-mapped emoticon record holding an _id, a tag, three image URLs and update_dt, with a
 * shallow clone and an id match check.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Emoticon implements Serializable, Cloneable {
    @SerializedName("_id") @Expose public String _id;
    @SerializedName("tag") @Expose public String tag;
    @SerializedName("xh_url") @Expose public String xh_url;
    @SerializedName("xhx2_url") @Expose public String xhx2_url;
    @SerializedName("xhx3_url") @Expose public String xhx3_url;
    @SerializedName("update_dt") @Expose public String update_dt;

    @NonNull
    @Override
    public Emoticon clone() throws CloneNotSupportedException {
        return (Emoticon) super.clone();
    }

    /**
     * A null argument returns false; otherwise the argument's equals decides. A record whose own
     * _id is null therefore never matches.
     */
    public boolean isEquals(String _id) {
        if(_id == null) return false;
        if(_id.equals(this._id)){
            return true;
        }
        return false;
    }
}
