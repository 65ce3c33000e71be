/*
 * Gson model of conference data: member entries and a last_exp_end_dt string.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Conference implements Serializable, Cloneable {
    @Expose @SerializedName("members") public List<ConferenceMember> members;
    @Expose @SerializedName("last_exp_end_dt") public String last_exp_end_dt;

    /**
     * Copies the members list but shares the ConferenceMember objects, so a change to one member
     * shows in both copies.
     */
    public Conference clone() throws CloneNotSupportedException {
        Conference conf = (Conference)super.clone();
        if (members != null) {
            conf.members = new ArrayList<>(members);
        }
        return conf;
    }
}
