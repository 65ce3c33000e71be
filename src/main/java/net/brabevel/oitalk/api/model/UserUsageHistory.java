/*
 * Holds one usage record for a group: the viewing time and the date strings the server sends,
 * parsed by Gson.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserUsageHistory implements Serializable, Cloneable{
    @Expose @SerializedName("group_id") public String group_id;
    @Expose @SerializedName("view_time") public int view_time;
    @Expose @SerializedName("date") public String date;
    @Expose @SerializedName("reg_dt") public String reg_dt;
    @Expose @SerializedName("date_of_day") public String date_of_day;



    public UserUsageHistory(){}

    @Override
    @NonNull
    public UserUsageHistory clone() throws CloneNotSupportedException {
        // Every field is a String or an int, so the shallow super.clone copy shares nothing
        // mutable with the original.
        UserUsageHistory clone = (UserUsageHistory)super.clone();

        return clone;
    }

}
