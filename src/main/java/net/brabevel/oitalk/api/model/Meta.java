/*
 * Serializable holder for one emergency flag read from JSON by Gson; it is false unless the JSON
 * sets it.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Meta implements Serializable {
    @Expose @SerializedName("emergency") public boolean emergency = false;
}
