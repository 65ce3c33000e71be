/*
 * Backs a screen for editing one group member's profile. The group and member record are loaded
 * from local databases in init or restoreInstanceState. The photo and the two marketing flags are
 * held as separate working copies, while most other edits are written straight onto the loaded
 * groupUser. syncGroupUser fetches the member from the API, then clears and refetches departments
 * on a background thread, reloads from the database and reports onSyncDone. update optionally
 * shrinks a changed photo in the background, then calls updateGroupUser, which sends everything
 * through putGroupUser and reports onUpdateDone or onError.
 */
package net.brabevel.oitalk.apt.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.apt.presenter.EditAptProfileManageContract;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;

public class EditAptProfileManageModel extends BaseModel<EditAptProfileManageContract.OnEditAptProfileManageListener> {
    private String groupId;
    private String groupUserId;
    private Group group;
    private GroupUser groupUser;
    /**
     * Working copy of the member's photo, cloned in loadGroupUser so that setPhoto and resizing
     * leave groupUser.photo alone until updateGroupUser copies it back.
     */
    private Photo photo;
    /**
     * Editable marketing flags, kept apart from groupUser. init and sync set them from the record,
     * and restoreInstanceState sets them from the bundle.
     */
    private boolean marketingAgree = false;
    private boolean marketingPush = false;
    /**
     * Read only from the launching intent; saveInstanceState does not store it, so it stays false
     * after a restore.
     */
    private boolean userSync = false;

    /**
     * Passed to groupUser.isEditEnabled and used as the base for getDDay.
     */
    private static final int EDIT_LIMIT_DAYS = 30;

    public EditAptProfileManageModel(Context context) {
        super(context);
    }

    //
    // Private
    //
    private boolean isPhotoRemoved() {
        // True only when the stored member has a photo with a thumbnail and the working copy is
        // null or has no thumbnail. A member with no stored photo never counts as removed.
        Photo p = groupUser != null ? groupUser.getPhoto() : null;
        if(p == null || isEmpty(p.getThumbUrl()))
            return false;
        return (photo == null || isEmpty(photo.getThumbUrl()));
    }

    private String getDatePattern() {
        // The year, month and day labels come from string resources, so the resulting pattern
        // follows the app's language.
        StringBuilder sb = new StringBuilder("yyyy");
        sb.append(getString(R.string.label_year));
        sb.append(" MM");
        sb.append(getString(R.string.label_month));
        sb.append(" dd");
        sb.append(getString(R.string.label_day));
        return sb.toString();
    }

    private boolean isDepartmentEmpty() {
        if(groupUser == null || groupUser.departments == null || groupUser.departments.isEmpty())
            return true;
        return false;
    }

    /**
     * Compares both lists as sets, ignoring order. Stored [a,b] against current [b,a] gives false,
     * and against [a,a] gives true because b is missing. A null list counts as size 0. Requires
     * groupUser to be non-null.
     */
    private boolean isDepartmentChanged(List<String> current_ids) {
        int c1 = current_ids != null ? current_ids.size() : 0;
        int c2 = groupUser.departments != null ? groupUser.departments.size() : 0;

        if(c1 == 0 && c2 == 0)
            return false;

        if(c1 != c2)
            return true;

        for(String id : groupUser.departments) {
            if(!current_ids.contains(id))
                return true;
        }

        return false;
    }

    private boolean isPhotoChanged() {
        // Relies on Photo.equals to compare the stored photo with the working copy.
        Photo origin = groupUser != null ? groupUser.photo : null;
        // A user with no stored photo counts as changed once setPhoto has created one.
        if(origin == null)
            return photo != null;
        return !origin.equals(photo);
    }

    private void resizeAndApplyPhoto(final String url, final Callbacks.Callback0 cb) {
        if(isEmpty(url)) {
            if(cb != null) cb.onDone();
            return;
        }

        // Shrinks the image to fit 1920x1920 in the temp directory and points the working photo at
        // the result. If no path comes back, the original url is kept. The callback runs in every
        // case, on the thread that called this method.
        String path = ImageUtil.reduceSizeOfImage(Config.getTempDirPath(), url, 1920, 1920);
        if(!Utils.isEmpty(path) && photo != null)
            photo.url = path;

        if(cb != null) cb.onDone();
    }

    private static void refreshDepartments(String group_id, final Callbacks.Callback2 cb) {
        // Clears the cached departments and their sync date before refetching, so the fetch
        // repopulates them. The callback receives the fetch result.
        DepartmentDB.getInstance().deleteDepartment(group_id);
        DepartmentDB.getInstance().deleteDepartmentSyncDate(group_id);
        ApiClient.getInstance().getDepartments(group_id, "", cb);
    }

    private void refreshDepartmentsAsync(final String group_id, final Callbacks.Callback2 cb) {
        executeBackgroundThread(() -> {
            refreshDepartments(group_id, cb);
        });
    }

    private void onUpdateResult(int result, Object data) {
        // Any nonzero code is reported as the fixed error -100030, and data is dropped.
        if(result != 0) {
            if(getListener() != null) getListener().onError(-100030);
            return;
        }

        if(getListener() != null) getListener().onUpdateDone();
    }

    private void loadGroupUser(String group_id, String group_user_id) {
        groupUser = GroupUserDB.getInstance().get(group_id, group_user_id);
        try {
            // If cloning throws, photo keeps whatever value it had before.
            photo = groupUser != null && groupUser.photo != null ? groupUser.photo.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void onGroupUserFetched(final String group_id, final String group_user_id, int result, Object data) {
        if(result != 0) {
            // On failure, data carries the error code; -1 is used when no data is given.
            if(getListener() != null) getListener().onError((data != null ? (int)data : -1));
            return;
        }

        // Refreshes departments only after a successful fetch. onGroupUserSynced then runs
        // whatever code the department fetch returns.
        refreshDepartmentsAsync(group_id, (code, data1) -> onGroupUserSynced(group_id, group_user_id, code, data1));
    }

    private void onGroupUserSynced(String group_id, String group_user_id, int result, Object data) {
        // Reloads the member from the database and resets both marketing flags to the stored
        // values, which discards unsaved toggles.
        loadGroupUser(group_id, group_user_id);

        setMarketingAgree(groupUser != null && groupUser.isMarketingAgree());
        setMarketingPush(groupUser != null && groupUser.isMarketingPush());

        if(getListener() != null)
            getListener().onSyncDone();
    }

    //
    // Functions
    //
    public String getAgeGroup() {
        int age_idx = groupUser != null ? groupUser.getAgeGroupIndex() : -1;
        if(age_idx < 0)
            return "";

        String[] texts = getAppContext().getResources().getStringArray(R.array.label_age_group_items);

        // Clamps an index past the array to the last entry. With 3 items, index 5 yields item 2.
        if(age_idx >= texts.length)
            age_idx = texts.length - 1;

        return texts[age_idx];
    }

    public List<LBItem> getAgeGroupLabels() {
        String[] text = getAppContext().getResources().getStringArray(R.array.label_age_group_items);
        // Item values are 10, 20, 30 and so on. The selected index comes from the stored age, so
        // 30 maps to index 2, the third item. An age of 0 gives -1, meaning nothing is selected.
        int sel_idx = groupUser != null ? (groupUser.getAgeGroup() / 10) - 1 : -1;
        List<LBItem> labels = new ArrayList<>();
        for(int i = 0 ; i < text.length ; i++) {
            LBItem label = new LBItem(text[i], (i+1)*10, -1, -1, -1, -1, (i == sel_idx ? true : false), true);
            labels.add(label);
        }

        return labels;
    }

    public int getAgeGroupValue() {
        return groupUser != null ? groupUser.getAgeGroup() : -1;
    }

    public String getAgreeDate() {
        String agree_dt = getGroupUser() != null ? getGroupUser().agree_dt : "";
        if(isEmpty(agree_dt))
            return "";
        // Parses the stored agreement string and rewrites it with the localised pattern from
        // getDatePattern.
        return DateUtil.formattedDateToStr(DateUtil.formattedStrToDateSub(agree_dt), getDatePattern());
    }

    public int getCheckedError(boolean checkSexAge) {
        // Age is checked before sex, so when both are missing -100106 is reported. A null
        // groupUser counts as missing.
        if(checkSexAge) {
            int age_idx = groupUser != null ? groupUser.getAgeGroupIndex() : -1;
            if(age_idx < 0)
                return -100106;

            int sex_idx = groupUser != null ? groupUser.getSexIndex() : -1;
            if(sex_idx < 0)
                return -100107;
        }

        return 0;
    }

    public int getDDay() {
        // While editing is allowed this returns the full limit. Otherwise the result is the limit
        // plus DateUtil.dday of the last self change date; if dday gives -12, the result is 18.
        if(isEditEnabled())
            return EDIT_LIMIT_DAYS;

        String last_change_house_no_dt = groupUser != null ? groupUser.last_self_change_house_no_dt : "";
        int dday = EDIT_LIMIT_DAYS + DateUtil.dday(last_change_house_no_dt);
        return dday;
    }

    public String getDepartmentNames() {
        // Looks up the selected ids in the department table for groupId. Null or nameless entries
        // are skipped, and the names are joined with "," and no spaces. The result is empty when
        // nothing matches.
        List<Department> depts = groupUser != null && groupUser.departments != null && !groupUser.departments.isEmpty() ? DepartmentDB.getInstance().getDepartments(groupId, groupUser.departments) : null;
        StringBuilder sb = new StringBuilder();

        int size = depts != null ? depts.size() : 0;
        for(int i = 0 ; i < size ; i++) {
            Department d = depts.get(i);
            if(d == null || isEmpty(d.name))
                continue;
            if(sb.length() > 0)
                sb.append(",");
            sb.append(Utils.asDong(d.name));
        }

        return sb.toString();
    }

    public int getError() {
        // The order of checks decides which error wins. A name check comes first, then required
        // department, then required etc. Marketing consent with age or sex missing gives -100110
        // ahead of the single-field errors. For example, push on with age set and sex missing
        // gives -100110, not -100107. Both missing with no marketing returns 0.
        if(isEmpty(getName()))
            return -100010;
        if(isEssentialDept() && isDepartmentEmpty())
            return -100020;
        if(isEssentialEtc() && isEmpty(getEtc()))
            return -100024;

        if(groupUser != null) {
            if((isMarketingAgree() || isMarketingPush()) && (groupUser.getAgeGroupIndex() < 0 || groupUser.getSexIndex() < 0))
                return -100110;
            if(groupUser.getAgeGroupIndex() < 0 && groupUser.getSexIndex() > -1)
                return -100106;
            if(groupUser.getAgeGroupIndex() > -1 && groupUser.getSexIndex() < 0)
                return -100107;
        }

        return 0;
    }

    public String getEtc() {
        return groupUser != null && groupUser.etc0 != null ? groupUser.etc0.trim() : "";
    }

    public Group getGroup() {
        return group;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return group != null ? group.getName() : "";
    }

    public GroupUser getGroupUser() {
        return groupUser;
    }

    public String getGroupUserId() {
        return groupUserId;
    }

    public int getHeight() {
        return photo != null ? photo.getHeight() : 0;
    }

    public String getIntroduce() {
        return groupUser != null ? groupUser.getIntroduce() : "";
    }

    public String getLabelDept() {
        // Takes a label from the group's UI label map and falls back to the resource string when
        // the key is absent or its value is empty.
        Map<String, String> labels = group != null && group.ui != null ? group.ui.labels : null;
        String label_dept = labels != null && labels.containsKey("department") ? labels.get("department") : "";
        return isEmpty(label_dept) ? getString(R.string.label_group_t0) : label_dept;
    }

    public String getLabelEtc() {
        Map<String, String> labels = group != null && group.ui != null ? group.ui.labels : null;
        String label_etc = labels != null && labels.containsKey("etc0") ? labels.get("etc0") : "";
        return isEmpty(label_etc) ? getString(R.string.label_etc0) : label_etc;
    }

    public String getMarketingAgreeDate() {
        String agree_dt = getGroupUser() != null ? getGroupUser().marketing_agree_dt : "";
        if(isEmpty(agree_dt))
            return "";
        return DateUtil.formattedDateToStr(DateUtil.formattedStrToDateSub(agree_dt), getDatePattern());
    }

    public String getName() {
        return groupUser != null ? groupUser.getName() : "";
    }

    public List<String> getSelectedIds() {
        // Returns the member's own list, which setSelectedId changes in place.
        return groupUser != null ? groupUser.departments : null;
    }

    public String getSex() {
        int sex_idx = groupUser != null ? groupUser.getSexIndex() : -1;
        if(sex_idx < 0)
            return "";

        String[] texts = getAppContext().getResources().getStringArray(R.array.label_sex_items);

        if(sex_idx >= texts.length)
            sex_idx = texts.length - 1;

        return texts[sex_idx];
    }

    public List<LBItem> getSexLabels() {
        String[] text = getAppContext().getResources().getStringArray(R.array.label_sex_items);
        // Item values are 1 to n, and the selected index is the stored sex minus one.
        int sel_idx = groupUser != null ? groupUser.getSex() - 1 : -1;
        List<LBItem> labels = new ArrayList<>();
        for(int i = 0 ; i < text.length ; i++) {
            LBItem label = new LBItem(text[i], (i+1), -1, -1, -1, -1, (i == sel_idx ? true : false), true);
            labels.add(label);
        }

        return labels;
    }

    public int getSexValue() {
        return groupUser != null ? groupUser.getSex() : -1;
    }

    public int getThumbHeight() {
        return photo != null ? photo.getThumbHeight() : 0;
    }

    public String getThumbUrl() {
        return photo != null ? photo.getThumbUrl() : "";
    }

    public int getThumbWidth() {
        return photo != null ? photo.getThumbWidth() : 0;
    }

    public String getUrl() {
        return photo != null ? photo.getUrl() : "";
    }

    public int getWidth() {
        return photo != null ? photo.getWidth() : 0;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        // When group_id is empty, group and groupUser stay unset, yet onInitDone still fires.
        groupId = getIntentStr(intent, "group_id");
        groupUserId = getIntentStr(intent, "group_user_id");
        userSync = getIntentBoolean(intent, "user_sync");

        if(!isEmpty(groupId)) {
            group = GroupDB.getInstance().get(groupId);
            loadGroupUser(groupId, groupUserId);

            setMarketingAgree(groupUser != null && groupUser.isMarketingAgree());
            setMarketingPush(groupUser != null && groupUser.isMarketingPush());
        }

        if(getListener() != null) getListener().onInitDone();
    }

    public boolean isDeptVisible() {
        boolean dept_visible = false;
        if(group != null && group.request_join != null && group.request_join.member_info != null)
            dept_visible = group.request_join.member_info.department;

        return dept_visible;
    }

    public boolean isEditEnabled() {
        return groupUser != null ? groupUser.isEditEnabled(EDIT_LIMIT_DAYS) : false;
    }

    public boolean isEssentialDept() {
        boolean essential_dept = false;
        if(group != null && group.request_join != null && group.request_join.essential_info != null)
            essential_dept = group.request_join.essential_info.department;

        return essential_dept;
    }

    public boolean isEssentialEtc() {
        boolean essential_etc = false;
        if(group != null && group.request_join != null && group.request_join.essential_info != null)
            essential_etc = group.request_join.essential_info.etc0;

        return essential_etc;
    }

    public boolean isEtcVisible() {
        boolean etc_visible = false;
        if(group != null && group.request_join != null && group.request_join.member_info != null)
            etc_visible = group.request_join.member_info.etc0;

        return etc_visible;
    }

    public boolean isMarketingAgree() {
        return marketingAgree;
    }

    public boolean isMarketingAgreed() {
        // Reflects whether a stored agreement date exists. In contrast, isMarketingAgree returns
        // the editable flag.
        return groupUser != null && !isEmpty(groupUser.marketing_agree_dt);
    }

    public boolean isMarketingPush() {
        return marketingPush;
    }

    public boolean isModified() {
        // Reads the stored record again and checks each field until the first difference is found.
        // A stored record must exist for these ids, because origin is dereferenced without a
        // check.
        GroupUser origin = GroupUserDB.getInstance().get(groupId, groupUserId);
        return isPhotoRemoved() || isPhotoChanged() ||
                !origin.getName().equals(getName()) ||
                (isDepartmentChanged(origin.departments)) ||
                !origin.getEtc0().equals(getEtc()) ||
                !origin.getIntroduce().equals(getIntroduce()) ||
                !origin.isEqualsAgeGroup(getAgeGroupValue()) ||
                !origin.isEqualsSex(getSexValue()) ||
                (origin.isMarketingAgree() != isMarketingAgree()) ||
                (origin.isMarketingPush() != isMarketingPush());
    }

    public boolean isUserSync() {
        return userSync;
    }

    public void reduceSizeOfImage(final String url, Callbacks.Callback0 cb) {
        // Runs the resize off the calling thread. The callback fires from the background task.
        executeBackgroundThread(() -> resizeAndApplyPhoto(url, cb));
    }

    @Override
    public void restoreInstanceState(Bundle bundle) {
        super.restoreInstanceState(bundle);

        // Ids default to "" when absent, and an empty group id skips loading. Marketing flags come
        // from the bundle so that unsaved toggles survive. Other field edits are not in the
        // bundle, so they come back as stored in the database.
        groupId = bundle.getString("group_id", "");
        groupUserId = bundle.getString("group_user_id", "");

        if(!isEmpty(groupId)) {
            group = GroupDB.getInstance().get(groupId);
            loadGroupUser(groupId, groupUserId);

            setMarketingAgree(bundle.getBoolean("is_marketing_agree", false));
            setMarketingPush(bundle.getBoolean("is_marketing_push", false));
        }

        if(getListener() != null) getListener().onInitDone();
    }

    @Override
    public void saveInstanceState(Bundle bundle) {
        super.saveInstanceState(bundle);

        // Ids are taken from the loaded objects rather than the id fields. If nothing was loaded,
        // "" is saved and a restore skips loading.
        bundle.putString("group_id", group != null ? group._id : "");
        bundle.putString("group_user_id", groupUser != null ? groupUser._id : "");

        bundle.putBoolean("is_marketing_agree", isMarketingAgree());
        bundle.putBoolean("is_marketing_push", isMarketingPush());
    }

    public void setAgeGroup(int age_group) {
        if(groupUser == null)
            return;
        groupUser.setAgeGroup(age_group);
    }

    public void setEtc(String etc) {
        if(groupUser == null)
            return;
        groupUser.etc0 = etc;
    }

    public void setIntroduce(String introduce) {
        if(groupUser == null)
            return;
        groupUser.introduce = introduce;
    }

    public void setMarketingAgree(boolean agree) {
        marketingAgree = agree;
    }

    public void setMarketingPush(boolean push) {
        marketingPush = push;
    }

    public void setName(String name) {
        if(groupUser == null)
            return;
        groupUser.name = name;
    }

    public void setPhoto(String url, String thumb_url) {
        // Creates a photo when none exists. Passing an empty thumb_url makes isPhotoRemoved true
        // whenever the member had a stored photo.
        if(photo == null)
            photo = new Photo();

        photo.url = url;
        photo.thumb_url = thumb_url;
    }

    public void setSelectedId(Intent intent) {
        if(groupUser == null)
            return;

        // Replaces the list contents in place. A null or empty extra clears the selection.
        ArrayList<String> ids = intent.getStringArrayListExtra("dept_ids");
        if(groupUser.departments == null)
            groupUser.departments = new ArrayList<>();
        groupUser.departments.clear();
        if(ids != null && !ids.isEmpty())
            groupUser.departments.addAll(ids);
    }

    public void setSex(int sex) {
        if(groupUser == null)
            return;
        groupUser.setSex(sex);
    }

    public void syncGroupUser() {
        final String group_id = groupId;
        final String group_user_id = groupUserId;
        // The ids are captured at call time, so the callbacks use them even if the fields change
        // later.
        ApiClient.getInstance().getGroupUser(group_user_id, false, true, (code, data) -> onGroupUserFetched(group_id, group_user_id, code, data));
    }

    @Override
    public void uninit() {
        // Drops the working photo before the base class tears down.
        photo = null;
        super.uninit();
    }

    public void update() {
        // A changed photo is shrunk first, and updateGroupUser runs from the resize callback on
        // the background thread. Otherwise the update runs right away.
        if(isPhotoChanged())
            reduceSizeOfImage(getUrl(), () -> updateGroupUser());
        else
            updateGroupUser();
    }

    public void updateGroupUser() {
        // Both flags are computed before groupUser.photo is overwritten, because isPhotoChanged
        // compares against it. On removal the old photo object stays on groupUser, and the
        // photo_removed flag tells the API. The result goes to onUpdateResult.
        boolean photo_removed = isPhotoRemoved();
        boolean photo_changed = isPhotoChanged();
        if(!photo_removed && photo_changed) {
            try {
                groupUser.photo = photo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        ApiClient.getInstance().putGroupUser(groupUser, 0, photo_removed, photo_changed, isMarketingAgree(), isMarketingPush(), (code, data) -> onUpdateResult(code, data));
    }

}
