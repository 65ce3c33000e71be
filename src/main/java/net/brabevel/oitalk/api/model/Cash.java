/*
 * Holds paid and free cash amounts as Number values read from JSON. clone is a shallow copy that
 * shares those Number objects.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 하는일 : 캐쉬
 */
public class Cash implements Serializable, Cloneable {
    @Expose
    @SerializedName("paid")
    public Number paid;
    @Expose
    @SerializedName("free")
    public Number free;

    public Cash clone() throws CloneNotSupportedException {
        return (Cash) super.clone();
    }
}
