/*
 * Sticker data read by Gson: bg_color, color, label text, an expiration_dt string and a visible
 * flag.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Sticker implements Serializable, Cloneable {

    @Expose @SerializedName("bg_color")                     public String bg_color;
    @Expose @SerializedName("color")                        public String color;
    @Expose @SerializedName("expiration_dt")                public String expiration_dt;
    @Expose @SerializedName("text")                         public String text;
    @Expose @SerializedName("visible")                      public boolean visible;

    /**
     * A shallow copy is enough because every field is a String or a boolean, and Strings cannot be
     * changed.
     */
    @Override
    public Sticker clone() throws CloneNotSupportedException {
        return (Sticker) super.clone();
    }
}
