/*
 * Carries a group id, a party id and a type string as a Gson request body under the keys group_id,
 * party_id and type. @Expose keeps each field when Gson only writes exposed fields.
 */
package net.brabevel.oitalk.api.retrofit.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BadgesBodyData implements Serializable {
    @SerializedName("group_id")
    @Expose
    public String group_id;
    @SerializedName("party_id")
    @Expose
    public String party_id;
    @SerializedName("type")
    @Expose
    public String type;

    public BadgesBodyData(String group_id, String party_id, String type) {
        this.group_id = group_id;
        this.party_id = party_id;
        this.type = type;
    }
}
