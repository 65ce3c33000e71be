/*
 * One Gson-mapped driver entry with account, phone and photo data plus the me and selected flags.
 * It also has an integer item id derived from group_user_id.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class Driver implements Serializable, Cloneable {
    @Expose @SerializedName("account_id") public String account_id;
    @Expose @SerializedName("group_user_id") public String group_user_id;
    @Expose @SerializedName("recv_phone_e164") public String recv_phone_e164;
    @Expose @SerializedName("name") public String name;
    @Expose @SerializedName("phone_e164") public String phone_e164;
    @Expose @SerializedName("photo_thumb_url") public String photo_thumb_url;
    @Expose @SerializedName("me") public boolean me;
    @Expose @SerializedName("selected") public boolean selected;

    @Override
    public Driver clone() throws CloneNotSupportedException {
        return (Driver) super.clone();
    }

    /**
     * Returns -1 when Utils.isEmpty reports group_user_id empty, otherwise its String hashCode.
     * For "ab" that is 97*31+98 = 3105. Two different ids can share a hash.
     */
    public int getItemId(){
        int id = -1;
        if(!Utils.isEmpty(group_user_id)){
            id = group_user_id.hashCode();
        }
        return id;
    }
}
