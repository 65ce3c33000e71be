/*
 * Schedule entry extending Board with Gson-mapped start and end strings, type, all-day and private
 * flags, repeat rule, members and alarms, plus two Date fields filled by client code. The member
 * counters classify each member by its state string, where only "yes" counts as attending.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Schedule extends Board {
    @Expose
    @SerializedName("start_dt")
    public String start_dt;

    @Expose
    @SerializedName("end_dt")
    public String end_dt;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("allday")
    public boolean allday;

    @Expose
    @SerializedName("private")
    public boolean isPrivate;

    @Expose
    @SerializedName("freq")
    public Freq freq;

    @Expose
    @SerializedName("members")
    public List<Member> members;

    @Expose
    @SerializedName("alarms")
    public List<_Alarm> alarms;

    // custom
    public Date s_date;
    public Date e_date;

    @NonNull
    @Override
    public Schedule clone() throws CloneNotSupportedException {
        // members and alarms get new lists holding the same elements and freq is cloned, so adding
        // or removing list items on the copy leaves the original alone, while edits to a shared
        // Member show in both.
        Schedule clone = (Schedule) super.clone();

        if (this.members != null) clone.members = new ArrayList<>(this.members);
        if (this.alarms != null) clone.alarms = new ArrayList<>(this.alarms);
        if (this.freq != null) clone.freq = this.freq.clone();

        return clone;
    }

    public int getMemberNum() {
        return (members != null) ? members.size() : 0;
    }

    public int getAttendNum() {
        if (members == null || members.isEmpty()) return 0;

        int num = 0;
        for (Member member: members) {
            if (member != null && "yes".equals(member.state)) num++;
        }

        return num;
    }

    public int getNonAttendNum() {
        int memberNum = getMemberNum();

        if (memberNum == 0) return 0;

        int num = 0;
        // getMemberNum already returned 0 for a null list, so members is non-null here; a null
        // member or null state throws inside the try, is printed, and that member is not counted.
        for (Member member: members) {

            try {
                if (!member.state.equals("yes")) {
                    num++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return num;
    }

    public int getAbsenceNum() {
        if (members == null || members.isEmpty()) return 0;

        int num = 0;
        for (Member member: members) {
            // Skips null members by check, and a member with null state counts as absent; e.g.
            // states "yes", "no" and null give 2 here but 1 in getNonAttendNum.
            if (member != null && !"yes".equals(member.state)) num++;
        }

        return num;
    }
}
