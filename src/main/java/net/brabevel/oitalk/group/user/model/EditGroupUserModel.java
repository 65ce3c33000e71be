/*
 * Holds the editable state of one group member for an edit screen: the group, the member record, a
 * working copy of the member's photo and, for shop groups, the group's departments. init or
 * restoreInstanceState reads the group id, loads everything from the local databases on a
 * background thread and then calls onInitDone on the main thread. Setters change the GroupUser in
 * place, and getError checks it. update picks a photo path (download of the account photo, a local
 * resize, or none) before putGroupUser sends the record, and reports onUpdateDone or onError. sync
 * chains the departments, group and group-user requests, reloads from the databases and ends with
 * onSyncDone; a non-zero code from the first or second request ends the chain early without a
 * reload.
 */
package net.brabevel.oitalk.group.user.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CountryCodes;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ImageDownloadWorker;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Home;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.user.presenter.EditGroupUserContract;

public class EditGroupUserModel extends BaseModel<EditGroupUserContract.OnEditGroupUserListener> {

    /**
     * Read from GroupDB in loadFromDb and null until that load has run; labels, field visibility
     * and the shop and nor type checks all read it.
     */
    private Group group;
    /**
     * The member record that every setter edits in place and that updateGroupUser sends to the
     * server.
     */
    private GroupUser groupUser;
    /**
     * Taken from the SIM in init only; restoreInstanceState does not set it.
     */
    private String regionCode;
    private String groupId;
    /**
     * Set by setChangedProfile, and cleared by setImagePath when both URLs become empty.
     */
    private boolean changedProfile;
    /**
     * Working copy cloned from groupUser.photo, so that edits can be told apart from the stored
     * photo by isPhotoChanged until updateGroupUser copies it back.
     */
    private Photo photo;
    /**
     * Departments keyed by _id; loadFromDb refills it only for shop groups.
     */
    private Map<String,Department> departments;

    public EditGroupUserModel(Context context) {
        super(context);
        changedProfile = false;
        departments = new HashMap<>();
    }

    public Birthday getBirthday() {
        return groupUser != null ? groupUser.birthday : null;
    }

    public String getCountryName() {
        return CountryCodes.getInstance().getDisplayCountry(getRegionCode());
    }

    /**
     * Looks up the member's department ids in DepartmentDB and joins the names, each passed
     * through Utils.asDong, with commas. Null or empty names are skipped, so names A, empty, B
     * give "A,B". The result is "" when the member has no departments.
     */
    public String getDepartmentNames() {
        List<Department> depts = null;
        if(groupUser != null && groupUser.departments != null && !groupUser.departments.isEmpty()) {
            depts = DepartmentDB.getInstance().getDepartments(groupId, groupUser.departments);
        }

        StringBuilder sb = new StringBuilder();
        int size = depts != null ? depts.size() : 0;
        for(int i=0; i<size; i++) {
            Department dept = depts.get(i);
            if(dept != null && !isEmpty(dept.name)) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(Utils.asDong(dept.name));
            }
        }

        return sb.toString();
    }

    /**
     * Reports -1 when offline and 0 for non-shop groups without sending any request. Only shop
     * groups clear the cached departments and fetch them, and the request's code is passed on
     * unchanged.
     */
    public void getDepartments(final String groupId, final boolean shop, Callbacks.Callback1 callback) {
        if (!NetworkUtil.isConnected(getAppContext())) {
           notifyDepartmentsResult(callback, -1, null);
            return;
        }

        if (!shop) {
            notifyDepartmentsResult(callback, 0, null);
            return;
        }

        DepartmentDB.getInstance().deleteDepartment(groupId);

        ApiClient.getInstance().getDepartments(groupId, "", (code, info) -> notifyDepartmentsResult(callback, code, info));
    }

    public List<String> getDisplayCountries() {
        return CountryCodes.getInstance().getDisplayCountries();
    }

    /**
     * Requires groupUser to be loaded. The name is checked first; the email is validated only when
     * it is non-empty. Returns 0 when both checks pass.
     */
    public int getError() {
        if(isEmpty(groupUser.name)) {
            return -100010;
        }else if(!isEmpty(groupUser.email) && !Utils.isValidEmailAdress(groupUser.email)) {
            return -100002;
        }
        return 0;
    }

    public String getEtc() {
        return groupUser != null && groupUser.etc0 != null ? groupUser.etc0 : "";
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Sends only the result code to the callback; the info object is dropped.
     */
    public void getGroup(String groupId, Callbacks.Callback1 callback) {
        ApiClient.getInstance().getGroup(groupId,false,true,(code, info) -> notifyGroupResult(callback, code, info));
    }

    public String getGroupName() {
        return group != null ? group.getName() : "";
    }

    public GroupUser getGroupUser() {
        return groupUser;
    }

    /**
     * An empty id reports -1 straight away, without a request.
     */
    public void getGroupUser(String groupUserId, boolean shop, Callbacks.Callback1 callback) {
        if(isEmpty(groupUserId)) {
            notifyGroupUserResult(callback, -1, null);
            return;
        }

        ApiClient.getInstance().getGroupUser(groupUserId, shop, true, (code, info) -> notifyGroupUserResult(callback, code, info));
    }

    public int getHeight() {
        return photo != null ? photo.getHeight() : 0;
    }

    /**
     * Each item carries the department id as its value and is pre-checked when the member already
     * belongs to that department; the order is the sort order from getDepts.
     */
    public List<LBItem> getLBItems() {
        List<LBItem> items = new ArrayList<>();
        for (Department detp : getDepts()) {
            items.add(new LBItem(Utils.asDong(detp.getName()), detp._id, isChecked(detp._id)));
        }
        return items;
    }

    /**
     * Uses the group's own label under the "department" key of ui.labels, and falls back to the
     * string resource when the key is missing or its value is empty.
     */
    public String getLabelDept() {
        Map<String,String> labels = group != null && group.ui != null ? group.ui.labels : null;
        String dept = labels != null && labels.containsKey("department") ? labels.get("department") : "";
        return !isEmpty(dept) ? dept : getString(R.string.label_group_t0);
    }

    public String getLabelEtc() {
        Map<String,String> labels = group != null && group.ui != null ? group.ui.labels : null;
        String etc = labels != null && labels.containsKey("etc0") ? labels.get("etc0") : "";
        return !isEmpty(etc) ? etc : getString(R.string.label_etc0);
    }

    public String getNationalPhoneNumber() {
        return groupUser != null ? groupUser.getNationalPhoneNumber(getAppContext()) : "";
    }

    /**
     * Item values are indexes into the photo_list_type1 array. With three entries and no thumb
     * URL, only items 0 and 1 are offered.
     */
    public List<LBItem> getPictureSelectionListItems() {
        String[] lazyValues = getAppContext().getResources().getStringArray(R.array.photo_list_type1);
        List<LBItem> items = new ArrayList<>();
        int length = lazyValues.length;
        for(int i=0; i<length; i++) {
            // the last entry is only offered when a photo is set
            if(i == length - 1 && isEmpty(getThumbUrl())) {
                break;
            }
            items.add(new LBItem(lazyValues[i], i));
        }

        return items;
    }

    public String getRegionCode() {
        return regionCode;
    }

    /**
     * Values are one-based: the label at index i gets value i+1, so the first label maps to sex 1.
     */
    public List<LBItem> getSexSelectionListItems() {
        String[] lables = getAppContext().getResources().getStringArray(R.array.label_sex_items);
        List<LBItem> items = new ArrayList<>();
        for(int i=0; i<lables.length; i++) {
            items.add(new LBItem(lables[i], i+1));
        }
        return items;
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
        groupId = getIntentStr(intent, "group_id");
        regionCode = DeviceUtil.getSimRegionCode(getAppContext());

        loadInitInBackground();
    }

    public boolean isChangedProfile() {
        return changedProfile;
    }

    public boolean isChecked(String deptId) {
        if(groupUser != null && groupUser.departments != null && !groupUser.departments.isEmpty()) {
            for(String id : groupUser.departments) {
                if(id.equals(deptId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDeptVisible() {
        return group != null && group.request_join != null && group.request_join.member_info != null && group.request_join.member_info.department;
    }

    public boolean isEtcVisible() {
        return group != null && group.request_join != null && group.request_join.member_info != null && group.request_join.member_info.etc0;
    }

    /**
     * Also true when no member is loaded, so a missing record counts as an invalid number.
     */
    public boolean isInvalidNationalCode(String country_code) {
        return groupUser == null || Utils.isInvalidPhoneNumber(getAppContext(), groupUser.getNationalPhoneNumber(getAppContext()), country_code);
    }

    public boolean isNor() {
        return group != null && group.isNorType();
    }

    public boolean isShop() {
        return group != null && group.isShopType();
    }

    /**
     * applyReducedImage calls the callback directly, so it runs on the background thread and not
     * on the main thread.
     */
    public void reduceSizeOfImage(final String inputPath, final Callbacks.Callback0 callback) {
        executeBackgroundThread(() -> applyReducedImage(inputPath, callback));
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        groupId = savedInstanceState.getString("group_id", "");

        loadInitInBackground();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        outState.putString("group_id", groupId);
    }

    public void setAddress(String addr) {
        if(groupUser != null) {
            if(groupUser.home == null) {
                groupUser.home = new Home();
            }
            groupUser.home.addr = addr;
        }
    }

    /**
     * Creates the Birthday on first use and stores the values as the strings given; nothing here
     * checks that they form a valid date.
     */
    public void setBirthday(boolean lunar, String year, String month, String day) {
        if(groupUser == null) {
            return;
        }
        if(groupUser.birthday == null) {
            groupUser.birthday = new Birthday();
        }
        groupUser.birthday.luna = lunar;
        groupUser.birthday.year = year;
        groupUser.birthday.month = month;
        groupUser.birthday.day = day;
    }

    /**
     * Passing true replaces both photo URLs with the account's own URLs, so photo must already
     * exist. update later recognises these URLs through isMyAccountPhoto.
     */
    public void setChangedProfile(boolean isProfile) {
        changedProfile = isProfile;
        if(isProfile) {
            photo.url = MyAccount.getInstance().getUrl();
            photo.thumb_url = MyAccount.getInstance().getThumbUrl();
        }
    }

    /**
     * Replaces the member's department ids with the items' values (the ids set by getLBItems). A
     * null list leaves them unchanged, and an empty list clears them.
     */
    public void setCheckedDepts(List<LBItem> depts) {
        if(depts == null || groupUser == null) {
            return;
        }

        if(groupUser.departments == null) {
            groupUser.departments = new ArrayList<>();
        }
        groupUser.departments.clear();
        for(LBItem dept : depts) {
            groupUser.departments.add((String) dept.getValue());
        }
    }

    /**
     * Replaces the member's department ids with a copy of depts; depts must not be null, because
     * addAll throws on null.
     */
    public void setDepartments(List<String> depts) {
        if(groupUser == null) {
            return;
        }
        if(groupUser.departments == null) {
            groupUser.departments = new ArrayList<>();
        }
        groupUser.departments.clear();
        groupUser.departments.addAll(depts);
    }

    public void setEmail(String email) {
        if(groupUser != null) {
            groupUser.email = email;
        }
    }

    public void setEtc0(String etc0) {
        if(groupUser != null) {
            groupUser.etc0 = etc0;
        }
    }

    public void setEtc1(String etc1) {
        if(groupUser != null) {
            groupUser.etc1 = etc1;
        }
    }

    public void setEtc2(String etc2) {
        if(groupUser != null) {
            groupUser.etc2 = etc2;
        }
    }

    /**
     * Creates the working photo if none exists. Clearing both URLs also resets changedProfile.
     */
    public void setImagePath(String url, String thumbUrl) {
        if(photo == null) {
            photo = new Photo();
        }
        photo.url = url;
        photo.thumb_url = thumbUrl;
        if(isEmpty(url) && isEmpty(thumbUrl)) {
            changedProfile = false;
        }
    }

    public void setIntroduce(String introduce) {
        if(groupUser != null) {
            groupUser.introduce = introduce;
        }
    }

    public void setLevel(String level) {
        if(groupUser != null) {
            groupUser.level = level;
        }
    }

    public void setName(String name) {
        if(groupUser != null) {
            groupUser.name = name;
        }
    }

    public void setRegNo(String reg_no) {
        if(groupUser != null) {
            groupUser.reg_no = reg_no;
        }
    }

    public void setSex(int sex) {
        if(groupUser == null) {
            return;
        }
        groupUser.sex = sex;
    }

    /**
     * The group id, member id and shop flag are captured before the asynchronous chain, so later
     * reloads do not change what the remaining requests use. The chain runs departments, then
     * group, then group user, then a local reload.
     */
    public void sync() {
        final String groupId = this.groupId;
        final String groupUserId = getGroupUserId();
        final boolean shop = isShop();

        Callbacks.Callback1 cb2 = code -> {
            notifyGroupResultSync(groupId, groupUserId, shop, code);
        };

        getDepartments(groupId, isShop(), cb2);
    }

    @Override
    public void uninit() {
        group = null;
        groupUser = null;
        photo = null;
        super.uninit();
    }

    /**
     * If the working photo still points at the account's own URLs, both images are downloaded
     * first, thumb then full, and their local paths are written into photo. Otherwise a changed
     * photo is shrunk before sending, and an unchanged one is sent as it is.
     */
    public void update() {
        if(isMyAccountPhoto(getThumbUrl(), getUrl())) {
            downloadImage(getThumbUrl(), getThumbWidth(), getThumbHeight(), (code, info) -> {
                onThumbUploaded(code, info);
            });
        }else {
            if(isPhotoChanged()) {
                reduceSizeOfImage(getUrl(), () -> {
                    onImageReduced();
                });
            }else {
                updateGroupUser();
            }
        }
    }

    /**
     * isNew is true when the stored member has a thumb but the working photo lacks one. The
     * working photo is copied into groupUser only when it changed and isNew is false; if the clone
     * fails, the old photo stays and the request is still sent.
     */
    public void updateGroupUser() {
        boolean isNew = needsThumbFromAccount();
        boolean isPhoto = isPhotoChanged();
        if(!isNew && isPhoto) {
            try {
                groupUser.photo = photo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        ApiClient.getInstance().putGroupUser(groupUser, 0, isNew, isPhoto, groupUser.isMarketingAgree(), groupUser.isMarketingPush(), (code, info) -> {
            onUpdateGroupUserResult(code, info);
        });
    }

    /***************************************************************************************************
     *
     *
     * Local
     *
     *
     ***************************************************************************************************/

    private void applyReducedImage(String inputPath, final Callbacks.Callback0 callback) {
        // An empty path finishes at once and leaves photo untouched.
        if(isEmpty(inputPath)) {
            if(callback != null) callback.onDone();
            return;
        }
        // Shrinks the image to fit 1920x1920 and writes it to the temp directory. If no path comes
        // back, photo.url keeps the original input path.
        String resizePath = ImageUtil.reduceSizeOfImage(Config.getTempDirPath(), inputPath, 1920, 1920);
        if (!Utils.isEmpty(resizePath) && photo != null) {
            photo.url = resizePath;
        }
        if(callback != null) callback.onDone();
    }

    /**
     * The member is looked up only when the group exists, using getGroupUserId, which falls back
     * to the group's group_user id on the first load. If the group is missing, the previous member
     * and photo stay. Non-shop groups keep whatever the departments map already held.
     */
    private void loadFromDb(final Callbacks.Callback0 callback) {
        group = GroupDB.getInstance().get(groupId);
        if(group != null) {
            groupUser = GroupUserDB.getInstance().get(groupId, getGroupUserId());
            try {
                photo = groupUser != null && groupUser.photo != null ? groupUser.photo.clone() : null;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        if(isShop()) {
            setDepartmentMap(DepartmentDB.getInstance().getDepartments(groupId));
        }
    }

    /**
     * Copies the map's values and orders them with Collections.sort, which uses Department's
     * natural ordering.
     */
    private List<Department> getDepts() {
        List<Department> list = new ArrayList<>();
        Iterator<String> iter = departments.keySet().iterator();
        while (iter.hasNext()) {
            list.add(departments.get(iter.next()));
        }
        Collections.sort(list);
        return list;
    }

    private void loadAndNotifyInit() {
        loadFromDb(null);
        executeMainThread(() -> notifyInitDone());
    }

    private void loadInitInBackground() {
        executeBackgroundThread(() -> loadAndNotifyInit());
    }

    private void notifyInitDone() {
        if(getListener() != null) {
            getListener().onInitDone();
        }
    }

    /**
     * Non-shop groups reach this step with code 0, because getDepartments reports 0 for them
     * without a request. Any other code ends the sync without a reload.
     */
    private void notifyGroupResultSync(final String groupId, final String groupUserId, final boolean shop, int code) {
        Callbacks.Callback1 cb2 = code1 -> {
            notifyGroupUserResultSync2(groupId, groupUserId, shop, code1);
        };

        if(code == 0) {
            getGroup(groupId, cb2);
        }else {
            if(getListener() != null) {
                getListener().onSyncDone();
            }
        }
    }

    /**
     * A successful group fetch moves on to the member fetch with the captured id and shop flag; a
     * failure ends the sync without a reload.
     */
    private void notifyGroupUserResultSync2(final String groupId, final String groupUserId, final boolean shop, int code) {
        if(code == 0) {
            getGroupUser(groupUserId, shop, code1 -> notifyGroupUserResultSync(code1));
        }else {
            if(getListener() != null) {
                getListener().onSyncDone();
            }
        }
    }

    /**
     * The code is not checked, so the local reload and onSyncDone happen after every group-user
     * result.
     */
    private void notifyGroupUserResultSync(int code) {
        executeBackgroundThread(() -> reloadLocalAndNotifySync());
    }

    private void reloadLocalAndNotifySync() {
        loadFromDb(null);

        executeMainThread(() -> {
            notifySyncDone();
        });
    }

    private void notifySyncDone() {
        if(getListener() != null) {
            getListener().onSyncDone();
        }
    }

    private static void notifyGroupUserResult(Callbacks.Callback1 callback, int code, Object obj) {
        if(callback != null) callback.onDone(code);
    }

    private static void notifyGroupResult(Callbacks.Callback1 callback, int code, Object obj) {
        if(callback != null) callback.onDone(code);
    }

    private static void notifyDepartmentsResult(Callbacks.Callback1 callback, int code, Object obj) {
        if(callback != null) callback.onDone(code);
    }

    /**
     * Maps a download result to the Callback2 convention: (0, path) on success and (-1, errCode)
     * on failure.
     */
    private static void notifyImageResult(Callbacks.Callback2 callback, boolean success, int errCode, String path) {
        if(success) {
            if(callback != null) callback.onDone(0, path);
        }else {
            if(callback != null) callback.onDone(-1, errCode);
        }
    }

    /***************************************************************************************************
     *
     *
     * Handlers
     *
     *
     ***************************************************************************************************/

    private void onImageReduced() {
        updateGroupUser();
    }

    /**
     * On success, info holds the local path of the full image. On failure, the whole photo is
     * dropped, so updateGroupUser sees photo as null and does not copy it.
     */
    private void onPhotoUploaded(Object info, int code, Object obj) {
        if(code == 0) {
            photo.url = (String) info;
        }else {
            photo = null;
        }
        updateGroupUser();
    }

    /**
     * Runs after the thumb download. A successful thumb starts the full-image download, while a
     * failed thumb drops the photo and sends the record without downloading the full image.
     */
    private void onThumbUploaded(int code, Object obj) {
        if (code == 0) {
            if (photo == null) {
                photo = new Photo();
            }
            photo.thumb_url = (String) obj;

            downloadImage(getUrl(), getWidth(), getHeight(), (code1, obj1) -> {
                onPhotoUploaded(obj1, code1, obj1);
            });
        } else {
            photo = null;
            updateGroupUser();
        }
    }

    /**
     * Only code -1 counts as failure. obj is cast to an int error code, with -100030 used when it
     * is null; every other code reports onUpdateDone.
     */
    private void onUpdateGroupUserResult(int code, Object obj) {
        if(code == -1) {
            if(getListener() != null) {
                getListener().onError(obj != null ? (int)obj : -100030);
            }
            return;
        }
        if(getListener() != null) {
            getListener().onUpdateDone();
        }
    }

    /***************************************************************************************************
     *
     *
     * Helpers
     *
     *
     ***************************************************************************************************/

    private void setDepartmentMap(List<Department> depts) {
        departments.clear();
        for(Department dept : depts) {
            departments.put(dept._id, dept);
        }
    }

    private String getGroupUserId() {
        // Prefers the loaded member's id, then the id of the group's own group_user, and returns
        // "" when neither exists.
        return groupUser != null ? groupUser._id : group != null && group.group_user != null ? group.group_user._id : "";
    }

    /**
     * True when the stored photo has a thumb but the working photo has none. For example, a stored
     * thumb "t" followed by setImagePath("", "") gives true.
     */
    private boolean needsThumbFromAccount() {
        Photo thumb = groupUser != null ? groupUser.getPhoto() : null;
        return thumb != null && !isEmpty(thumb.getThumbUrl()) && (photo == null || isEmpty(photo.getThumbUrl()));
    }

    private void downloadImage(String url, int width, int height, Callbacks.Callback2 callback) {
        ImageDownloadWorker.getInstance().gets(new ImageDownloadWorker.Item(url, width, height, (success, errCode, path) -> {
            notifyImageResult(callback, success, errCode, path);
        }));
    }

    /**
     * Relies on Photo.equals. When both are null, the photo counts as unchanged.
     */
    private boolean isPhotoChanged() {
        Photo photo1 = groupUser != null ? groupUser.photo : null;
        // A user with no stored photo counts as changed once a photo is set.
        return photo1 != null ? !photo1.equals(photo) : photo != null;
    }

    /**
     * True only when both account URLs are non-empty and both match the given paths exactly.
     */
    private boolean isMyAccountPhoto(final String thumbPath, final String photoPath) {
        return !isEmpty(MyAccount.getInstance().getThumbUrl()) && !isEmpty(MyAccount.getInstance().getUrl())
                && MyAccount.getInstance().getThumbUrl().equals(thumbPath) && MyAccount.getInstance().getUrl().equals(photoPath);
    }
}
