/*
 * Gson model of one poll option with its id, text, attached file, vote count and the current
 * user's selection flag.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class PollItem implements Serializable, Cloneable {
    @Expose
    @SerializedName("_id")
    public String _id;

    @Expose
    @SerializedName("value")
    public String value;

    @Expose
    @SerializedName("file")
    public _File file;

    @Expose
    @SerializedName("poll_count")
    public Number poll_count;

    @Expose
    @SerializedName("i_selected")
    public boolean i_selected;

    @Override
    public PollItem clone() throws CloneNotSupportedException {
        PollItem clone = (PollItem) super.clone();
        // The shallow super.clone would share the file object, so a non-null file is cloned
        // separately to keep edits on the copy away from the original.
        if (this.file != null) clone.file = this.file.clone();
        return clone;
    }

    public long getItemId() {
        if (!Utils.isEmpty(_id)) {
            // Uses the id string's int hash, widened to long, as a numeric item id; when
            // Utils.isEmpty reports the id empty the result is -1.
            return _id.hashCode();
        }
        return -1L;
    }

    public double getPollCount() {
        return this.poll_count != null ? this.poll_count.doubleValue() : 0;
    }
}
