/*
 * Holds a call's state and start time with caller and receiver objects. Both objects are created
 * up front, and clone gives the copy its own clones of them.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallResult implements Serializable, Cloneable {
    @Expose
    @SerializedName("caller")
    public OiCallCaller caller = new OiCallCaller();
    @Expose
    @SerializedName("start_dt")
    public String start_dt;
    @Expose
    @SerializedName("state")
    public String state;
    @Expose
    @SerializedName("receiver")
    public OiCallReceiver receiver = new OiCallReceiver();

    /**
     * Clones caller and receiver so the copy can change them without touching the original. The
     * string fields can be shared because strings are immutable.
     */
    @NonNull
    public CallResult clone() throws CloneNotSupportedException {
        CallResult newObj = (CallResult) super.clone();
        if (this.caller != null) {
            newObj.caller = this.caller.clone();
        }
        if (this.receiver != null) {
            newObj.receiver = this.receiver.clone();
        }
        return newObj;
    }
}
