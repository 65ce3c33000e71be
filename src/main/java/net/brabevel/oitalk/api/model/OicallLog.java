/*
 * Call log entry read from JSON, built from nested caller, delegator, receiver, request and result
 * objects plus ids, times and a number. The constructor creates each nested object, and
 * call_result only on request. clone then replaces every non-null nested reference that
 * super.clone() copied with that object's own clone().
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OicallLog implements Serializable, Cloneable {
    /**
     * Passing true also creates an empty CallResult; with false, call_result stays null until set,
     * which is why clone checks it for null.
     */
    public OicallLog(boolean call_result) {
        caller = new Caller();
        delegator = new Delegator();
        receiver = new Receiver();
        req = new Req();
        req_result =  new ReqResult();

        if ( call_result ) {
            this.call_result = new CallResult();
        }
    }

    @NonNull
    @Override
    public OicallLog clone() throws CloneNotSupportedException {
        // super.clone() already copies the primitive and String fields; each nested object is then
        // cloned only when non-null, because the public fields can be set to null after
        // construction.
        OicallLog r = (OicallLog) super.clone();
        if ( caller != null ) {
            r.caller = caller.clone();
        }
        if ( delegator != null ) {
            r.delegator = delegator.clone();
        }
        if ( receiver != null ) {
            r.receiver = receiver.clone();
        }
        if ( req != null ) {
            r.req = req.clone();
        }
        if ( req_result != null ) {
            r.req_result = req_result.clone();
        }
        if ( call_result != null ) {
            r.call_result = call_result.clone();
        }
        return (r);
    }

    // json field
    @Expose @SerializedName("_id") public String _id;
    @Expose @SerializedName("call_type") public int  call_type;
    @Expose @SerializedName("caller") public Caller caller;
    @Expose @SerializedName("delegator") public Delegator delegator;
    @Expose @SerializedName("reg_dt") public String reg_dt;
    @Expose @SerializedName("receiver") public Receiver receiver;
    @Expose @SerializedName("req") public Req req;
    @Expose @SerializedName("req_result") public ReqResult req_result;
    @Expose @SerializedName("call_result") public CallResult call_result;
    @Expose @SerializedName("target_id") public String target_id;
    @Expose @SerializedName("tran_id") public String tran_id;
    @Expose @SerializedName("view_time_sec") public int view_time_sec;
    @Expose @SerializedName("virtual_e164") public String virtual_e164;
}
