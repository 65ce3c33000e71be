/*
 * Holds one group's record as read from JSON through Gson, keyed by the server's field names. It
 * carries the group's sender numbers, representative photo, mini flag and parking SMS settings,
 * and its one method turns the optional parking SMS block into a plain flag.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GroupData implements Serializable, Cloneable {
    @Expose @SerializedName("_id") public String _id;
    @Expose @SerializedName("group_id") public String group_id;
    @Expose @SerializedName("lower_name") public String lower_name;
    @Expose @SerializedName("name") public String name;                                 // 명칭
    @Expose @SerializedName("parking_sms") public ParkingSMS parking_sms;
    @Expose @SerializedName("senders") public List<Sender> senders;                     // 발신번호 목록
    @Expose @SerializedName("mini_enabled") public boolean mini_enabled;                   // 미니폰
    @Expose @SerializedName("photo") public Photo photo;                               // 그룹 대표사진

    /**
     * Returns false when the parking_sms block is absent, so callers need no null check; otherwise
     * the answer comes from ParkingSMS.isEnabled().
     */
    public boolean isParkingSMSEnabled() {
        return (parking_sms != null ? parking_sms.isEnabled() : false);
    }
}
