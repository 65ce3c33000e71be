/*
 * Gson model of a sign with labels, a flag and a sticker. Cloning gives the copy its own flag and
 * sticker objects and a new labels list that still holds the same Label elements, so editing a
 * Label through either object shows in both.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sign implements Serializable, Cloneable {
    @Expose
    @SerializedName("labels")
    public List<Label> labels;

    @Expose
    @SerializedName("flag")
    public Flag flag;

    @Expose
    @SerializedName("sticker")
    public Sticker sticker;

    @Override
    public Sign clone() throws CloneNotSupportedException {
        Sign clone = (Sign) super.clone();

        if (this.flag != null) clone.flag = this.flag.clone();
        if (this.sticker != null) clone.sticker = this.sticker.clone();
        if (this.labels != null) clone.labels = new ArrayList<>(this.labels);

        return clone;
    }
}
