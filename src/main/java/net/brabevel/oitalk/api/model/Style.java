/*
 * Style read by Gson with a category code and a title; the is* methods test the category against
 * fixed codes.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Style implements Serializable, Cloneable {

    @Expose @SerializedName("category")                     public String category;
    @Expose @SerializedName("title")                        public String         title;

    @NonNull
    @Override
    public Style clone() throws CloneNotSupportedException {
        return (Style) super.clone();
    }

    /**
     * Each of these checks calls equals on category, so category must be set before any of them
     * runs; a null category throws NullPointerException.
     */
    public boolean isCheckStyle() {
        return category.equals("check");
    }

    public boolean isEmergency() {
        return category.equals("emgc");
    }

    public boolean isGuideStyle() {
        return category.equals("guide");
    }

    public boolean isManageStyle() {
        return category.equals("manage");
    }

    public boolean isNorStyle() {
        return category.equals("nor");
    }
}
