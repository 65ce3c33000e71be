/*
 * Builds the sections and rows of a group settings screen from the "group_id" Intent extra. init
 * loads the Group from GroupDB, resolves a group-user id and reads that GroupUser from DBManager.
 * If it is not stored locally, init fetches it through ApiClient and later writes it into the
 * PROFILE row. Sections and items are built together: every group gets the profile section and
 * row, and shop-type groups also get a cancellation section, an unregister row and, if an
 * agreement date exists, an agreement row. uninit sets both lists to null, so methods that read
 * them must not run after it.
 */
package net.brabevel.oitalk.organization.service.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.organization.Groups;

public class ParkingEtcSettingsModel {

    private int progressId = -1;

    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<SectionedRecyclerViewAdapter.Section>();
    private List<ParkingEtcSettingItem> items = new ArrayList<ParkingEtcSettingItem>();

    private Context context = null;
    private OnParkingEtcSettingsListener listener = null;

    private String groupId;
    private Group group;
    private GroupUser groupUser;

    public interface OnParkingEtcSettingsListener {
        void onInitDone();
        void onSyncGroupUserDone();
        void onSecessionDone(boolean result, int errCode);
    }

    public ParkingEtcSettingsModel(Context context, OnParkingEtcSettingsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void clearItems() {

        if( items != null ) {
            items.clear();
        }
    }

    private void clearSections() {
        if( sections != null ) {
            sections.clear();
        }
    }

    private String getAgreeDateText() {

        // A missing group user is treated the same as a missing date and yields "".
        String agree_dt = groupUser != null ? groupUser.agree_dt : "";

        if( TextUtils.isEmpty(agree_dt) ) {
            return "";
        }

        // The output pattern puts the localized year, month and day unit strings after the year,
        // month and day fields.
        return DateUtil.formattedDateToStr(DateUtil.formattedStrToDateSub(agree_dt), "yyyy" + getStringOrEmpty(R.string.default_year) + " MM" + getStringOrEmpty(R.string.default_month) + " dd" + getStringOrEmpty(R.string.default_day));
    }

    /**
     * Returns "" once uninit has cleared the context, so late label building does not throw.
     */
    private String getStringOrEmpty(int id) {
        return context != null ? context.getString(id) : "";
    }

    private void addSections() {
        clearSections();
        // Index 0 is the profile section and index 1 the cancellation section; getSections depends
        // on this order.
        sections.add(new SectionedRecyclerViewAdapter.Section(getStringOrEmpty(R.string.label_profile), 0, -1, false, false, false));
        sections.add(new SectionedRecyclerViewAdapter.Section(getStringOrEmpty(R.string.label_cancel_sub), 0, -1, false, false, false));
    }

    private boolean isShopGroup() {

        return group != null && group.isShopType();
    }

    private void syncGroupUser(String groupUserId) {

        ApiClient.getInstance().syncOnlyGroupUser(groupUserId, new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object result, Object extra) {

                // The items check tolerates a response that arrives after uninit. The listener is
                // told even on failure, so the screen can stop waiting.
                if( resultCode == 0 && result != null && items != null ) {
                    groupUser = (GroupUser) result;
                    setItemValue(ParkingEtcSettingItem._ID.PROFILE, groupUser);
                }

                if( listener != null ) {
                    listener.onSyncGroupUserDone();
                }
            }
        });
    }

    public void addItems() {

        clearItems();

        // The profile row is always first, with no label and a GroupUser that may still be null.
        items.add(new ParkingEtcSettingItem(ParkingEtcSettingItem._ID.PROFILE, ParkingEtcSettingItem.VT_ITEM_T0, null, groupUser, R.color.font_level1, true));

        if( isShopGroup() ) {
            items.add(new ParkingEtcSettingItem(ParkingEtcSettingItem._ID.UNREGIST, ParkingEtcSettingItem.VT_ITEM_T1, getStringOrEmpty(R.string.label_shop_secession), null, R.color.point_level4, false));
            String agreeDate = getAgreeDateText();
            if( !TextUtils.isEmpty(agreeDate) ) {
                agreeDate = getStringOrEmpty(R.string.label_agree_provide_personal_info) + " : " + agreeDate;
                items.add(new ParkingEtcSettingItem(ParkingEtcSettingItem._ID.AGREE, ParkingEtcSettingItem.VT_ITEM_T2, null, agreeDate, -1, false));
            }
        }
    }

    /**
     * Returns the first row with that id, or null. addItems never creates CAR_NUM, so that lookup
     * gives null unless a row is added elsewhere.
     */
    public ParkingEtcSettingItem findItemById(ParkingEtcSettingItem._ID id) {

        for( ParkingEtcSettingItem item : items ) {
            if( item.getId() == id ) {
                return item;
            }
        }
        return null;
    }

    public String getAccountId() {

        return App.getAccountId();
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return group != null ? group.getName() : "";
    }

    /**
     * Order of precedence: the loaded GroupUser's id, then group.group_user_id, then the embedded
     * group_user's id, otherwise "".
     */
    public String getGroupUserId() {

        if( groupUser != null ) {
            return groupUser._id;
        }

        if( group != null ) {
            if( !TextUtils.isEmpty(group.group_user_id) ) {
                return group.group_user_id;
            }

            if( group.group_user != null && !TextUtils.isEmpty(group.group_user._id) ) {
                return group.group_user._id;
            }
        }
        return "";
    }

    public List<ParkingEtcSettingItem> getItems() {
        return items;
    }

    public int getOwnOfCarCountIndex() {

        return 0;
    }

    /**
     * Makes one entry per integer in the array resource, showing the number as text and carrying
     * its index as the last argument.
     */
    public List<ListDlg.Item> getOwnOfCarCountItems() {

        int[] array = context.getResources().getIntArray(R.array.own_of_car_count_list);
        List<ListDlg.Item> list = new ArrayList<ListDlg.Item>();
        for(int i=0; i<array.length; i++) {
            list.add(new ListDlg.Item(array[i] + "", -1, -1, i));
        }
        return list;
    }

    public int getProgressId() {
        return progressId;
    }

    /**
     * Requires init to have run, because sections.get(0) throws on an empty list. Positions are
     * reassigned on each call. Non-shop groups get only the profile section.
     */
    public List<SectionedRecyclerViewAdapter.Section> getSections() {

        List<SectionedRecyclerViewAdapter.Section> list = new ArrayList<SectionedRecyclerViewAdapter.Section>();

        SectionedRecyclerViewAdapter.Section section = sections.get(0);
        section.setPosition(0);
        list.add(section);

        if( isShopGroup() ) {
            section = sections.get(1);
            section.setPosition(1);
            list.add(section);
        }

        return list;
    }

    public void init(Intent intent) {

        groupId = intent.getStringExtra("group_id");

        // A missing extra becomes "" before the database lookup.
        if( groupId == null ) {
            groupId = "";
        }

        group = GroupDB.getInstance().get(groupId);

        if( group != null ) {
            String groupUserId = getGroupUserId();
            if( !TextUtils.isEmpty(groupUserId) ) {
                groupUser = DBManager.getInstance().getGroupUser(groupUserId, groupId );
            }

            // The fetch runs only when the local lookup found nothing. If its reply comes before
            // addItems, setItemValue finds no row, but the groupUser field it sets is still read
            // by addItems.
            if( groupUser == null && !TextUtils.isEmpty(groupUserId) ) {
                syncGroupUser(groupUserId);
            }
        }

        addSections();

        addItems();

        if( listener != null ) {
            listener.onInitDone();
        }
    }

    public void refreshGroupUser() {
        // The PROFILE row is used without a null check, so this needs addItems to have run.
        // onInitDone is fired again so the screen redraws.
        groupUser = DBManager.getInstance().getGroupUser(getGroupUserId(), groupId);
        findItemById(ParkingEtcSettingItem._ID.PROFILE).setValue(groupUser);

        if( listener != null ) {
            listener.onInitDone();
        }
    }

    public void setItemValue(ParkingEtcSettingItem._ID id, Object value) {
        ParkingEtcSettingItem item = findItemById(id);
        if( item != null ) {
            item.setValue(value);
        }
    }

    /**
     * Changes nothing unless a CAR_NUM row exists in items.
     */
    public void setOwnOfCarCount(String carNum) {
        ParkingEtcSettingItem item = findItemById(ParkingEtcSettingItem._ID.CAR_NUM);
        if( item != null ) {
            item.setValue(carNum);
        }
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public void shopSecession(final String groupId) {

        ApiClient.getInstance().secessionGroup(groupId, new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object result, Object extra) {

                // Result code 0 means success and removes the group locally. On failure, a
                // non-null result is read as an Integer error code; otherwise errCode stays 0.
                boolean _result = resultCode == 0;
                int errCode = 0;

                if( _result ) {
                    Groups.removeCShopGroup(groupId);
                } else {
                    errCode = result != null ? ((Integer) result).intValue() : errCode;
                }

                if( listener != null ) {
                    listener.onSecessionDone(_result, errCode);
                }
            }
        });
    }

    public void uninit() {

        context = null;
        listener = null;
        clearSections();
        sections = null;
        clearItems();
        items = null;
    }
}
