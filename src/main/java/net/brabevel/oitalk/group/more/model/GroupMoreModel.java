/*
 * Builds the data for a group's "more" menu: it loads the group and the current member from the
 * local databases by the group id taken from the launch intent or saved state, then builds a flat
 * item list and a fixed set of section headers. getSections recomputes each header's start index
 * from the same visibility checks buildItems uses, so the two must agree. Group sync and deletion
 * go through ApiClient callbacks that update state and report to the listener, and the update
 * methods patch single rows in place from the database. After uninit the lists are null and a late
 * sync result is ignored.
 */
package net.brabevel.oitalk.group.more.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter.Section;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.group.more.presenter.GroupMoreContract;

public class GroupMoreModel extends BaseModel<GroupMoreContract.OnGroupMoerListener> {
    private String groupId;
    private Group group;
    private GroupUser groupUser;
    /**
     * Six headers in a fixed order that getSections reads by index 0 to 5.
     */
    private List<Section> sections = new ArrayList<>();
    /**
     * Rebuilt in place by buildItems, so callers holding this list see each rebuild.
     */
    private List<GroupMoreItem> items = new ArrayList<>();

    public GroupMoreModel(Context context) {
        super(context);
    }

    /**
     * Rows are added in the order getSections assumes: invite, profile, the optional oicall and
     * parking rows, the optional QR row, the optional notification row, then leave; reordering or
     * adding a row here needs the same change in getSections.
     */
    private void buildItems() {
        clearItems();
        //초대
        items.add(new GroupMoreItem(GroupMoreItem._ID.INVITE, getString(R.string.label_unintaller) + " " + getString(R.string.label_invite), null,
                GroupMoreItem.VT_ITEM, -1, true, true));

        //나의 프로필
        items.add(new GroupMoreItem(GroupMoreItem._ID.PROFILE, "", groupUser,
                GroupMoreItem.VT_HEADER, -1, !isExpired(), true));

        //OiCall
        if (isOicallAvailable() == true) {
            // For example 3725 seconds becomes "1", label_hours, " 2", label_min, " 5", label_sec.
            String remainingTime = getOicallRemainingTime();
            items.add(new GroupMoreItem(GroupMoreItem._ID.OICALL, getString(R.string.label_oicall), remainingTime,
                    GroupMoreItem.VT_ITEM, -1, true, true));
        }

        //착신번호
        if (isParkingPhoneEnabled() == true) {
            boolean paused = isParkingPaused();
            // A paused parking phone shows the pause message; otherwise the stored E.164 number is
            // shown in national format, or an empty string when none is stored.
            String safePhone = (paused == true ? getString(R.string.msg_pause_receiving_calls) :
                    (isEmpty(getParkingSafePhone()) ? "" : getNationalPhoneNumber(getParkingSafePhone())));
            items.add(new GroupMoreItem(GroupMoreItem._ID.PARKING_SAFE_PHONE, getString(R.string.label_parking_settings), safePhone,
                    GroupMoreItem.VT_ITEM_1, -1, true,paused, true));
        }

        //그룹코드
        if (isGroupCodeVisible() == true) {
            // Only shown when getGroupCode returns a non-empty code.
            String title = getString(R.string.label_group_code) + "(" + getString(R.string.label_qr) + ")";
            items.add(new GroupMoreItem(GroupMoreItem._ID.QR, title, null,
                    GroupMoreItem.VT_ITEM, -1, true, true));
        }

        //알림설정
        if (isCallType() == false) {
            // The notification row is disabled, but still listed, while the group is expired.
            items.add(new GroupMoreItem(GroupMoreItem._ID.NOTI_SETTINGS, getString(R.string.label_notification_settings), null,
                    GroupMoreItem.VT_ITEM, -1, !isExpired(), true));
        }


        //탈퇴
        items.add(new GroupMoreItem(GroupMoreItem._ID.LEAVE, getString(R.string.label_group_leave), null,
                GroupMoreItem.VT_FOOTER, -1, true, false));

    }

    private void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    private void clearSections() {
        if (sections != null) {
            sections.clear();
        }
    }

    /**
     * Returns the first row with the given id, or null; items must not be null, so this must run
     * before uninit.
     */
    private GroupMoreItem findItem(GroupMoreItem._ID id) {
        for (GroupMoreItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    private String getParkingSafePhone() {
        return (groupUser != null &&
                groupUser.parking_phone != null ? groupUser.parking_phone.safe_phone_e164 : "");
    }

    /**
     * Prefers the id stored on the group and falls back to the cached member's _id, then to an
     * empty string.
     */
    private String getGroupUserId() {
        return (group != null ? group.getGroupUserId() : (groupUser != null ? groupUser._id : ""));
    }

    private String getNationalPhoneNumber(String phoneNumber) {
        return PhoneNumberUtils.formattedNationalPhoneNumber(phoneNumber);
    }

    /**
     * Splits the remaining seconds into hours, minutes and seconds, omitting zero parts. For
     * example 3600 gives "1" plus label_hours only, 65 gives "1" label_min " 5" label_sec, and 0
     * gives "0" plus label_sec so the text is never empty. A missing member or oicall record
     * counts as 0 seconds.
     */
    private String getOicallRemainingTime() {
        int totalSec = (groupUser != null && groupUser.oicall != null ? groupUser.oicall.remaining_sec : 0);

        int hour = totalSec / 3600;
        totalSec %= 3600;

        int min = totalSec / 60;
        totalSec %= 60;

        StringBuilder builder = new StringBuilder();
        if (hour > 0) {
            builder.append(hour).append(getString(R.string.label_hours));
            if (min > 0 || totalSec > 0) {
                builder.append(" ");
            }
        }

        if (min > 0) {
            builder.append(min).append(getString(R.string.label_min));
            if (totalSec > 0) {
                builder.append(" ");
            }
        }

        if (totalSec > 0 || (hour == 0 && min == 0)) {
            builder.append(totalSec).append(getString(R.string.label_sec));
        }

        return builder.toString();
    }

    /**
     * The code is exposed when the group is of the normal type and the member is an admin, or when
     * the group's UI settings allow showing the QR to members; the second case already requires a
     * non-null group, so group.group_code is reached only with a group present.
     */
    private String getGroupCode() {
        return ((group != null && group.isNorType() == true && groupUser != null && groupUser.admin == true) ||
                isQrShownToMembers() == true ? group.group_code : "");
    }

    /**
     * Appends without clearing, so the entries at indexes 0 to 5 are the ones getSections uses.
     */
    private void buildSections() {
        sections.add(new Section(getString(R.string.invite), 0, -1, true, false, false));
        sections.add(new Section(getString(R.string.label_profile), 0, -1, true, false, false));
        sections.add(new Section(getString(R.string.label_service), 0, -1, true, false, false));
        sections.add(new Section(getString(R.string.label_group_qr_code), 0, -1, true, false, false));
        sections.add(new Section(getString(R.string.label_general_settings), 0, -1, true, false, false));
        sections.add(new Section(getString(R.string.label_leave), 0, -1, true, false, false));
    }

    private boolean isParkingPhoneEnabled() {
        return (groupUser != null && groupUser.parking_phone != null && !isEmpty(groupUser.parking_phone.state));
    }

    /**
     * Order matters: the database read must come first because both build steps read group and
     * groupUser; the listener is told only after the items exist.
     */
    private void load() {
        loadFromDB();

        buildSections();
        buildItems();

        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    private boolean isExpired() { return (group != null && group.isExpire()); }

    private boolean isOicallAvailable() {
        return (group != null && group.isOicallEnabled() == true &&
                groupUser != null && groupUser.isOicallEnabled() == true);
    }

    /**
     * The member from the member database wins over the copy embedded in the group; when no group
     * is found, groupUser is left as it was.
     */
    private void loadFromDB() {
        group = GroupDB.getInstance().get(groupId);
        if (group != null) {
            groupUser = GroupUserDB.getInstance().get(groupId, group.getGroupUserId());
            if (groupUser == null) {
                groupUser = group.group_user;
            }
        }
    }

    private boolean isParkingPaused() {
        return (groupUser != null && groupUser.parking_phone != null && groupUser.parking_phone.isPause());
    }

    private boolean isGroupCodeVisible() {
        return (isEmpty(getGroupCode()) == false);
    }

    private boolean isQrShownToMembers() {
        return (group != null && group.ui != null && group.ui.show_qr_to_nor_members == true);
    }

    /**
     * A result code of -1 means failure and the result is then an Integer error code passed to the
     * listener. On success the stored selection is cleared if it pointed at this group, so the app
     * does not keep a deleted group selected.
     */
    private void onDeleteGroupResult(int resultCode, Object result) {
        if (resultCode == -1) {
            if (getListener() != null) {
                getListener().onError((Integer)result);
            }
            return;
        }

        String selectedGroupId = PreferenceUtil.getInstance().getSelectedGroupId();
        if (groupId.equals(selectedGroupId)) {
            PreferenceUtil.getInstance().setSelectedGroupId("");
        }

        if (getListener() != null) {
            getListener().onDeleteDone();
        }
    }

    private void onSyncGroupResult(int resultCode, Object result) {
        // A null list means uninit has already run, so a late response is dropped.
        if (items == null) {
            return;
        }

        if (resultCode == -1) {
            if (getListener() != null) {
                getListener().onError((Integer)result);
            }
            return;
        }

        // groupUser is replaced only when the result is a GroupUser; the group is always re-read
        // from the database before the rows are rebuilt.
        if (result instanceof GroupUser) {
            groupUser = (GroupUser)result;
        }
        group = GroupDB.getInstance().get(groupId);

        // Only the rows are rebuilt; sections keep their objects, and getSections recomputes their
        // positions from the new state.
        buildItems();

        if (getListener() != null) {
            getListener().onSyncDone();
        }
    }

    public void deleteGroup() {
        ApiClient.getInstance().deleteGroup(groupId, (resultCode, result) -> onDeleteGroupResult(resultCode, result));
    }

    public String getGroupId() { return groupId; }

    public String getGroupName() { return (group != null ? group.getName() : ""); }

    public List<GroupMoreItem> getItems() { return items; }

    /**
     * Each returned section gets the index of its first row in items. For example, with oicall and
     * parking both on, a visible group code and a non-call group, the positions are invite 0,
     * profile 1, service 2 (two rows), QR 4, notifications 5, leave 6. The Section objects are
     * shared, so setPosition also changes the stored ones.
     */
    public List<Section> getSections() {
        List<Section> retSections = new ArrayList<>();

        Section section;
        int position = 0;
        section = sections.get(0);//초대
        section.setPosition(position);
        retSections.add(section);
        position++;

        section = sections.get(1);//프로필
        section.setPosition(position);
        retSections.add(section);
        position++;

        if (isOicallAvailable() == true || isParkingPhoneEnabled() == true) {
            section = sections.get(2);//서비스
            section.setPosition(position);
            retSections.add(section);
            // The service section covers one row when only one of oicall and parking is on, and
            // two when both are.
            position += ((isOicallAvailable() == true && isParkingPhoneEnabled() == true) ? 2 : 1);
        }

        if (isGroupCodeVisible() == true) {
            section = sections.get(3);//QR코드
            section.setPosition(position);
            retSections.add(section);
            position++;
        }

        if (isCallType() == false) {
            section = sections.get(4);//알림설정
            section.setPosition(position);
            retSections.add(section);
            position++;
        }

        section = sections.get(5);//탈퇴
        section.setPosition(position);
        retSections.add(section);

        return retSections;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        groupId = getIntentStr(intent, "group_id");

        load();
    }

    public boolean isCallType() { return (group != null && group.isCallType()); }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

        // A missing key gives an empty id, which finds no group, so only the rows that need no
        // group or member are built.
        groupId = savedInstanceState.getString("group_id", "");

        load();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);

        outState.putString("group_id", groupId);
    }

    /**
     * The result comes back through onSyncGroupResult, which rebuilds the rows and then calls
     * onSyncDone.
     */
    public void syncGroup() {
        ApiClient.getInstance().getGroup(groupId, false, true, (resultCode, result) -> onSyncGroupResult(resultCode, result));
    }

    @Override
    public void uninit() {
        // The lists are nulled after clearing so onSyncGroupResult can tell that the model is
        // gone.
        group = null;
        groupUser = null;

        clearSections();
        sections = null;
        clearItems();
        items = null;

        super.uninit();
    }

    /**
     * Only the existing parking row is patched, using the same text rule as buildItems; the row is
     * not added or removed here, so a change in whether parking is enabled needs a rebuild.
     */
    public void updateParkingPhone() {
        GroupMoreItem item = findItem(GroupMoreItem._ID.PARKING_SAFE_PHONE);
        if (item != null) {
            // The member is re-read from the database, falling back to the copy embedded in the
            // group.
            groupUser = GroupUserDB.getInstance().get(groupId, getGroupUserId());
            if (groupUser == null && group != null) {
                groupUser = group.group_user;
            }
            item.setValue((isParkingPaused() == true ? getString(R.string.msg_pause_receiving_calls) :
                    (isEmpty(getParkingSafePhone()) ? "" : getNationalPhoneNumber(getParkingSafePhone()))));
            // The paused flag is set again so the holder can hide the secondary label when the
            // item is paused.
            item.setPaused(isParkingPaused());
        }
    }

    /**
     * The profile row's value is swapped for the member re-read from the database, or the copy
     * embedded in the group; the row's enabled flag is left unchanged.
     */
    public void updateProfile() {
        GroupMoreItem item = findItem(GroupMoreItem._ID.PROFILE);
        if (item != null) {
            groupUser = GroupUserDB.getInstance().get(groupId, getGroupUserId());
            if (groupUser == null && group != null) {
                groupUser = group.group_user;
            }
            item.setValue(groupUser);
        }
    }
}
