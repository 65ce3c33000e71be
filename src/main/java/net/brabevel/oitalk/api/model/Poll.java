/*
 * Gson model of a poll: its creator, subject, files, items, counts, state strings and winner data.
 * State, type and show_stats are compared to the string constants, and counts stored as Number are
 * read back as double, with 0 when null. getId merges three possible id fields, and the derived
 * helpers compute item sums and maximums, turnout percentages and winner lookups from the
 * deserialized lists. is_poll_btn_enable carries no Gson annotations and is set through
 * setPollBtnEnable.
 */
package net.brabevel.oitalk.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Utils;

public class Poll implements Serializable, Cloneable {

    private final static String TYPE_NOR = "nor";	// 일반
    private final static String TYPE_ELEC = "elec";	// 선거

    public final static String STATE_END = "end";
    public final static String STATE_START = "start";
    public final static String STATE_CANCEL = "cancel";

    public final static String STATE_SHOW_AFTER_CLOSED = "ac";
    public final static String STATE_SHOW_ALWAYS= "aw";


    @Expose
    @SerializedName("_id")
    public String _id;

    @Expose
    @SerializedName("id")
    public String poll_id;

    @Expose
    @SerializedName("creator_id")
    public String creator_id;

    @Expose
    @SerializedName("creator_photo_thumb_url")
    public String creator_photo_thumb_url;

    @Expose
    @SerializedName("profile_photo_thumb_url")
    public String profile_photo_thumb_url;

    @Expose
    @SerializedName("creator_name")
    public String creator_name;

    @Expose
    @SerializedName("profile_name")
    public String profile_name;

    @Expose
    @SerializedName("subject")
    public String subject;

    @Expose
    @SerializedName("files")
    public List<_File> files;

    @Expose
    @SerializedName("chat_id")
    public String chat_id;

    @Expose
    @SerializedName("group_id")
    public String group_id;

    @Expose
    @SerializedName("party_id")
    public String party_id;

    @Expose
    @SerializedName("total_member_count")
    public Number total_member_count;

    @Expose
    @SerializedName("reg_dt")
    public String reg_dt;

    @Expose
    @SerializedName("update_dt")
    public String update_dt;

    @Expose
    @SerializedName("items")
    public List<PollItem> items;

    @Expose
    @SerializedName("start_dt")
    public String start_dt;

    @Expose
    @SerializedName("state")
    public String state;

    @Expose
    @SerializedName("open_member")
    public boolean open_member;

    @Expose
    @SerializedName("total_poll_count")
    public Number total_poll_count;

    @Expose
    @SerializedName("i_selected")
    public boolean i_selected;

    @Expose
    @SerializedName("rate")
    public Number rate;

    @Expose
    @SerializedName("secret")
    public boolean secret;
    @Expose
    @SerializedName("retryable")
    public boolean retryable;

    @Expose
    @SerializedName("ref_id")
    public String ref_id;

   @Expose
   @SerializedName("deleted")
   public boolean deleted;

   @Expose
   @SerializedName("type")
   public String type;

   @Expose
   @SerializedName("one_vote_per_household")
   public boolean one_vote_per_household;

   @Expose
   @SerializedName("total_household_count")
   public Number total_household_count;

    @Expose
    @SerializedName("end_dt")
    public String end_dt;

    @Expose
    @SerializedName("auto_report")
    public boolean auto_report;

    @Expose
    @SerializedName("manually_report_desc")
    public String manually_report_desc;

    @Expose
    @SerializedName("auto_report_state")
    public String auto_report_state;

    @Expose
    @SerializedName("report_result")
    public boolean report_result;

    @Expose
    @SerializedName("vote_count_sec")
    public VoteCountSec vote_count_sec;

    @Expose
    @SerializedName("ender_id")
    public String ender_id;

    /**
     * Prefers poll_id, then _id, then ref_id. A non-empty poll_id is also copied into _id as a
     * side effect. Example: poll_id "", _id "" and ref_id "r1" return "r1"; if all three are empty
     * or null, ref_id's value is returned as is.
     */
    public String getId() {
        if(!Utils.isEmpty(this.poll_id))
            this._id = this.poll_id;

        return TextUtils.isEmpty(this._id) ? ref_id : this._id;
    }

    /**
     * Starts true for every instance and changes only through setPollBtnEnable.
     */
    private boolean is_poll_btn_enable = true;

    public boolean isStart() { return STATE_START.equals(state); }
    public boolean isElecType() { return TYPE_ELEC.equals(type); }
    public boolean isEnd() { return STATE_END.equals(state); }
    public boolean isSecret() { return secret; }
    public boolean isCancel() { return STATE_CANCEL.equals(state); }
    /**
     * show_stats starts as "ac", so isShowAfterClosed is true when the JSON has no show_stats key.
     */
    public boolean isShowAfterClosed() { return STATE_SHOW_AFTER_CLOSED.equals(show_stats); }
    public boolean isShowAlways() { return STATE_SHOW_ALWAYS.equals(show_stats); }

    public boolean isPollBtnEnable() { return is_poll_btn_enable; }
    public void setPollBtnEnable(boolean enable) {
        is_poll_btn_enable = enable;
    }

    /**
     * True only when rate is present and strictly positive; 0 or a negative value gives false.
     */
    public boolean isRate() {
        return rate != null && rate.doubleValue() > 0;
    }

    /**
     * Uses the String hash of getId() widened to long, or -1 when the id is null or empty.
     * Example: id "a" gives 97.
     */
    public long getItemId() {
        return this.getId() != null && !TextUtils.isEmpty(this.getId()) ? this.getId().hashCode() : -1;
    }

    /**
     * Defaults to allowing one choice when the key is absent from the JSON.
     */
    @Expose
    @SerializedName("selectable_count")
    public int selectable_count = 1;

    @Expose
    @SerializedName("show_stats")
    public String show_stats = STATE_SHOW_AFTER_CLOSED;

    @Expose
    @SerializedName("winner_item_id")
    public List<String> winner_item_id;

    @Expose
    @SerializedName("winner_items")
    public List<WinnerItem> winner_items;



    /**
     * Adds each non-null item's getPollCount. Example: counts 3 and 2 give 5.0; a null or empty
     * list gives 0.
     */
    public double getSumPollCountItems() {
        double ret = 0;
        if(items == null || items.isEmpty()) return ret;
        for(PollItem item : items) {
            if(item == null) continue;
            ret += item.getPollCount();
        }
        return ret;
    }

    public PollItem getPollItem(int index) {
        List<PollItem> items = this.items;
        if(items ==null || items.isEmpty()) return null;

        int size = items.size();
        // Valid indexes run from 0 to size-1. Example: with three items, index 3 or -1 returns
        // null rather than throwing.
        if(index >= 0 && index <= size - 1){
            return items.get(index);
        } else {
            return null;
        }
    }

    /**
     * Looks only at each item's i_selected flag; the poll-level i_selected field is not consulted.
     */
    public boolean isSeleted() {
        if(items == null || items.isEmpty()) return false;
        for(PollItem item : items) {
            if(item.i_selected) return true;
        }

        return false;
    }

    public double getTotalPollCount() {
        return this.total_poll_count != null ? this.total_poll_count.doubleValue() : 0;
    }

    public double getTotalHouseHoldCount() {
        return this.total_household_count != null ? this.total_household_count.doubleValue() : 0;
    }

    /**
     * Uses the household count as the denominator when one_vote_per_household is set and that
     * count is positive, and the member count otherwise. The result is a percentage rounded to a
     * whole number. Example: 37 votes over 120 members is 30.83, which gives 31.0; a zero
     * denominator gives 0.
     */
    public double getVoterTurnout() {
        double result = 0;
        if(one_vote_per_household && getTotalHouseHoldCount() > 0) {
            result = getTotalHouseHoldCount() > 0 ? (Math.round(getTotalPollCount() / getTotalHouseHoldCount() * 100.0)) : 0;
        } else {
            result = this.getTotalMemberCount() > 0 ? (Math.round(getTotalPollCount() / getTotalMemberCount() * 100.0)) : 0;
        }
        return result;
    }

    public double getTotalMemberCount() {
        return this.total_member_count != null ? this.total_member_count.doubleValue() : 0.0;
    }

    public double getRate() {
        return this.rate != null ? this.rate.doubleValue() : 0.0;
    }

    /**
     * Keeps the largest getPollCount seen. Because it starts at 0, an empty list or items whose
     * counts are all 0 or less give 0.
     */
    public double getHighPollCount(){
        double ret = 0;
        if(items == null || items.isEmpty()) return ret;
        for(PollItem item : items){
            if(item.getPollCount() <= ret) continue;
            ret = item.getPollCount();
        }
        return ret;
    }

    /**
     * True when any winner's _id equals id. Only winner_items is searched, not winner_item_id.
     */
    public boolean isExistWinnerItem(String id) {
        if(this.winner_items == null || this.winner_items.isEmpty()) return false;

        for(WinnerItem item : this.winner_items) {
            if(item._id.equals(id)) return true;
        }

        return false;
    }


    /**
     * New lists, so adding or removing entries on the copy leaves the original's lists unchanged.
     * The PollItem, WinnerItem and _File objects inside are shared, not cloned.
     */
    @SuppressWarnings("unchecked")
    public Poll clone() throws CloneNotSupportedException {
        // super.clone copies every scalar field and shares vote_count_sec; the lists are then
        // replaced below.
        Poll item = (Poll) super.clone();
        if(this.items != null) {
            List<PollItem> cloneItems = new ArrayList<>(this.items);
            item.items = cloneItems;
        }

        if(this.winner_items != null) {
            List<WinnerItem> cloneWinnerItems = new ArrayList<>(this.winner_items);
            item.winner_items = cloneWinnerItems;
        }

        if(this.winner_item_id != null) {
            List<String> cloneWinnerItemIds = new ArrayList<>(this.winner_item_id);
            item.winner_item_id = cloneWinnerItemIds;
        }

        if(this.files != null) {
            item.files = new ArrayList<>(this.files);
        }

        return item;
    }

}
