/*
 * Board subtype that adds a boardname field read by Gson; clone relies on Board's clone and copies
 * nothing extra, since boardname is a String.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Timeline extends Board {

    @Expose @SerializedName("boardname")                    public String boardname;

    @NonNull
    @Override
    public Timeline clone() throws CloneNotSupportedException {
        return (Timeline) super.clone();
    }
}
