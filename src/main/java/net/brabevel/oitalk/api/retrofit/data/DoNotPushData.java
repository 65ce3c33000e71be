/*
 * Wraps a DoNotPush model under the key do_not_push, so Gson sends it as a nested object in the
 * request body.
 */
package net.brabevel.oitalk.api.retrofit.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.oitalk.api.model.DoNotPush;

public class DoNotPushData implements Serializable {
    @SerializedName("do_not_push")
    @Expose
    public DoNotPush do_not_push;

    public DoNotPushData(DoNotPush doNotPush) {
        this.do_not_push = doNotPush;
    }
}
