/*
 * Wraps a server state string and maps it onto the Type enum.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class State implements Serializable {

    public enum Type {
        COMPLETE                                            ,
        FAILED                                              ,
        RETRY                                               ,
        CANCELED                                            ,
    }
    @Expose @SerializedName("state")                        public String state;

    /**
     * Maps "complete" to COMPLETE and "failed" to FAILED; any other value, null included, gives
     * RETRY.
     */
    public Type getType() {
        return "complete".equals(state) ? Type.COMPLETE
                : "failed".equals(state) ? Type.FAILED
                : Type.RETRY;
    }
}
