/*
 * Carries one bridge call decoded by Gson from the page's JSON. method selects the handler, params
 * holds its arguments, and seqno and callback name the reply target. clone copies the fields
 * shallowly and then gives the copy a clone of params, so the copy does not share the Params
 * object with the original.
 */
package net.brabevel.oitalk.webview;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class _Message implements Serializable, Cloneable {
    @SerializedName("seqno")
    @Expose
    public int seqno;
    @SerializedName("method")
    @Expose
    public String method;
    @SerializedName("callback")
    @Expose
    public String callback;
    @SerializedName("params")
    @Expose
    public Params params;

    @NonNull
    @Override
    public _Message clone() throws CloneNotSupportedException {
        _Message msg = (_Message)super.clone();

        // A null params stays null in the copy.
        if (this.params != null) {
            msg.params = this.params.clone();
        }

        return msg;
    }
}
