/*
 * Wraps a single string that Gson writes as the JSON field value. @Expose keeps it when Gson only
 * writes exposed fields.
 */
package net.brabevel.oitalk.api.retrofit.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatroomPushData implements Serializable {
    @SerializedName("value")
    @Expose
    public String value;

    public ChatroomPushData(String value) {
        this.value = value;
    }
}
