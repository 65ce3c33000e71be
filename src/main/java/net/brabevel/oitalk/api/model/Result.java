/*
 * Abstract base for API responses, where the optional err object alone decides success and
 * subclasses supply their payload through getData. The error getters return neutral defaults (0,
 * empty string, null, empty list) when err is absent, and getRows turns any payload into a list.
 * Because success only tests err for null, calling either setError makes the response fail, even
 * with code 0.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.api.ApiErrorCode;

public abstract class Result implements Serializable {
    @SerializedName("err")
    public Err err = null;

    /**
     * Inner, non-static class, so each Err belongs to an enclosing Result; setError creates it
     * through the current instance.
     */
    public class Err implements Serializable {
        @Expose
        @SerializedName("code")
        protected int code = 0;

        @Expose
        @SerializedName("msg")
        protected String msg = "";

        @Expose
        @SerializedName("obj")
        protected Object obj;

        @Expose
        @SerializedName("details")
        protected List<Err.Details> details;

        protected class Details implements Serializable {
            @Expose
            @SerializedName("id")
            public String id;

            @Expose
            @SerializedName("code")
            public int code;

            @Expose
            @SerializedName("msg")
            public String msg;
        }
    }

    protected abstract Object getData();

    public boolean success() {
        return (err == null);
    }

    public int getErrCode() {
        return (err != null) ? err.code : 0;
    }

    public String getErrMsg() {
        return (err != null) ? err.msg : "";
    }

    public Object getErrObj() {
        return (err != null) ? err.obj : null;
    }

    public List<Err.Details> getErrDetails() {
        // With an error present this returns err.details as decoded, which is null if the server
        // sent no details.
        return (err != null) ? err.details : new ArrayList<Err.Details>();
    }

    public List<?> getRows() {
        // A List payload is returned as is, a single object is wrapped into a new one-item list,
        // and a null payload gives a new empty list.
        Object obj = getData();

        if (obj != null) {
            if (obj instanceof List) {
                return (List<?>) obj;
            } else {
                List<Object> rows = new ArrayList<>();
                rows.add(obj);
                return rows;
            }
        } else {
            return new ArrayList<>();
        }
    }

    public boolean isInvalidToken() {
        return ApiErrorCode.isErrInvalidToken(getErrCode());
    }

    public void setError(int code, String msg) {
        // An existing err is reused, so obj and details already on it survive; only code and msg
        // are overwritten.
        if (err == null) err = new Err();
        err.code = code;
        err.msg = msg;
    }

    public void setError(int code, String msg, Object obj) {
        // Same as the two-argument form but also replaces obj, including with null.
        if (err == null) err = new Err();
        err.code = code;
        err.msg = msg;
        err.obj = obj;
    }
}
