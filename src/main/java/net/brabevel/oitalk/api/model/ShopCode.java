/*
 * Gson model of a group entry with identity fields, join-request settings, UI labels, parking
 * options, the user's membership and group data, plus a client-side list of PCSItem entries.
 * Getters turn null strings into empty ones, and the is... helpers read nested settings through
 * null-guarded chains that yield false. The item list is filled with setItem, looked up by _ID
 * with findItem, updated in place by setItemData, and emptied with clearItems.
 */
package net.brabevel.oitalk.api.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.organization.service.data.PCSItem;
import net.brabevel.oitalk.organization.service.data._ID;

public class ShopCode implements Serializable, Cloneable {
    @Expose
    @SerializedName("_id")
    public String _id;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("category")
    public String category;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("request_join")
    public RequestJoin request_join;

    @Expose
    @SerializedName("ui")
    public Ui ui;

    @Expose
    @SerializedName("parking_phone")
    public ParkingPhone parking_phone;

    @Expose
    @SerializedName("group_user")
    public GroupUser group_user;

    @Expose
    @SerializedName("group_data")
    public GroupData group_data;

    @Expose
    @SerializedName("invite_info")
    public InviteInfo invite_info;

    // custom
    private List<PCSItem> items = new ArrayList<>();

    public String getId() {
        return _id != null ? _id : "";
    }

    public String getType() {
        return type != null ? type : "";
    }

    public String getCategory() {
        return category != null ? category : "";
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getSentence() {
        return (request_join != null && request_join.sentence != null) ? request_join.sentence : "";
    }

    public boolean isNorGroup() {
        // True only for a non-empty name and id whose type Group.isNorType accepts; the getters
        // have already turned null fields into empty strings.
        return !Utils.isEmpty(getName()) && !Utils.isEmpty(getId()) && Group.isNorType(getType());
    }

    public boolean isJoined() {
        // Membership means a group_user with a non-empty _id; a group_user present with an empty
        // id counts as not joined.
        return ((group_user != null) && !TextUtils.isEmpty(group_user._id));
    }

    public boolean isApartment() {
        // Needs both type "shop" and category "apartment"; the constants are compared against the
        // raw fields, so nulls simply give false.
        return ("shop".equals(this.type) && "apartment".equals(this.category));
    }

    public boolean isDepartment() {
        return (request_join != null) && (request_join.member_info != null) && request_join.member_info.department;
    }

    public String getDeptLabel() {
        if (ui != null && ui.labels != null && !ui.labels.isEmpty()) {
            // The empty-string fallback covers only a missing or empty label set; the lookup
            // result for "department" is returned as is.
            return ui.labels.get("department");
        } else {
            return "";
        }
    }

    public boolean isEssentialDepartment() {
        return (request_join != null) && (request_join.essential_info != null) && request_join.essential_info.department;
    }

    public boolean isEtc0() {
        return (request_join != null) && (request_join.member_info != null) && request_join.member_info.etc0;
    }

    public boolean isEssentialEtc0() {
        return (request_join != null) && (request_join.essential_info != null) && request_join.essential_info.etc0;
    }

    public String getEtc0Label() {
        if (ui != null && ui.labels != null && !ui.labels.isEmpty()) {
            // Same rule as getDeptLabel, looking up the "etc0" label.
            return ui.labels.get("etc0");
        } else {
            return "";
        }
    }

    public boolean isParkingPhoneEnabled() {
        return parking_phone != null && parking_phone.enabled;
    }

    public boolean isParkingSMSEnabled() {
        // parking_sms must be non-null before group_data.isParkingSMSEnabled makes the actual
        // decision.
        return group_data != null && group_data.parking_sms != null && group_data.isParkingSMSEnabled();
    }

    @NonNull
    @Override
    public ShopCode clone() throws CloneNotSupportedException {
        // After the shallow copy, request_join, ui, parking_phone and group_user are cloned, while
        // group_data, invite_info and the items list stay shared, so items added through one
        // object appear in both.
        ShopCode clone = (ShopCode) super.clone();

        if (request_join != null) clone.request_join = request_join.clone();
        if (ui != null) clone.ui = ui.clone();
        if (parking_phone != null) clone.parking_phone = parking_phone.clone();
        if (group_user != null) clone.group_user = group_user.clone();

        return clone;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public List<PCSItem> getItems() {
        return items;
    }

    public void setItem(PCSItem item) {
        if (items == null) return;
        // Appends without checking for an item with the same id, so findItem returns whichever
        // match was added first.
        items.add(item);
    }

    public PCSItem findItem(_ID itemId) {
        for (PCSItem item: items) {
            // Ids are compared with ==, so a match depends on the identity of the _ID value passed
            // in; null is returned when nothing matches.
            if (item.getId() == itemId) {
                return item;
            }
        }
        return null;
    }

    public void setItemData(_ID itemId, String data, int color) {
        PCSItem item = findItem(itemId);
        // An unknown id leaves every item unchanged.
        if (item == null) return;

        item.setData(data);
        item.setDataColor(color);
    }

    public GroupUser getGroupUser() {
        return this.group_user;
    }
}
