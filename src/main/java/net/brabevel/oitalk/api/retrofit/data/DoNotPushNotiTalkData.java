/*
 * Wraps one boolean as the JSON field do_not_push_notitalk. Because the field is primitive, it is
 * never null, and Gson always writes it.
 */
package net.brabevel.oitalk.api.retrofit.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DoNotPushNotiTalkData implements Serializable {
    @SerializedName("do_not_push_notitalk")
    @Expose
    public boolean do_not_push_notitalk;

    public DoNotPushNotiTalkData(boolean doNotPush) {
        this.do_not_push_notitalk = doNotPush;
    }
}
