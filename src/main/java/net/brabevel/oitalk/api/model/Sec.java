/*
 * Gson model pairing a pw string with a type string; the two TYPE constants give the type values
 * the code checks for.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Sec implements Serializable, Cloneable {
    public static final String TYPE_PW = "pw";
    public static final String TYPE_PHONE = "phone";

    @Expose
    @SerializedName("pw")
    public String pw;

    @Expose
    @SerializedName("type")
    public String type;

    public Sec() { }

    public Sec(String pw, String type) {
        this.pw = pw;
        this.type = type;
    }

    @NonNull
    @Override
    public Sec clone() throws CloneNotSupportedException {
        return (Sec) super.clone();
    }

    public boolean isType(String type) {
        // A null stored type never matches, even when the argument is null too, so isType(null) is
        // always false.
        return (this.type != null && this.type.equals(type));
    }
}
