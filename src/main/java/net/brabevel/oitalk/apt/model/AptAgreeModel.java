/*
 * Backs a screen where the user accepts or rejects membership in a group and edits their per-group
 * profile: name, etc0, departments and photo. init reads the intent, loads the cached group,
 * builds an editable groupUser copy and tells the listener it is ready. It then fetches the group
 * from the server, rebuilds groupUser and resyncs departments. agree() settles the photo by one of
 * three paths, sends the agreement, refreshes the account and the group list, selects the group
 * and reports onAgreeDone. reject() sends a rejection, and every result reaches the UI through the
 * listener.
 */
package net.brabevel.oitalk.apt.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ReduceSizeOfImageWorkerV2;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ImageDownloadWorker;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.apt.presenter.AptAgreeContract;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;

public class AptAgreeModel extends BaseModel<AptAgreeContract.OnAptAgreeListener> {
    private String groupId;
    private Group group;
    /**
     * The working copy that the setters edit and updateGroupUser sends. It is non-null once
     * prepareGroupUser has run.
     */
    private GroupUser groupUser;
    private boolean join;
    private boolean changedAccountProfile = false;
    private boolean checked;
    private boolean ignore;

    private int seqNo;
    private String callbackName;

    public AptAgreeModel(Context context) {
        super(context);
    }

    /**
     * The copy is chosen in order: a clone of the group's embedded user, then the local DB entry
     * for group_user_id, then a blank GroupUser. A failed clone leaves groupUser null, which moves
     * on to the DB lookup. The photo is then replaced from the account: a clone of the account
     * photo when the account has a thumbnail URL (null if getPhoto is null), and an empty Photo
     * otherwise.
     */
    private void prepareGroupUser() {

        try {
            groupUser = (group != null && group.group_user != null) ? group.group_user.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if (groupUser == null) {
            groupUser = (group != null) ? GroupUserDB.getInstance().get(groupId, group.group_user_id) : null;

            if (groupUser == null)
                groupUser = new GroupUser();
        }

        if (!isEmpty(MyAccount.getInstance().getThumbUrl())) {
            try {
                Photo photo = (MyAccount.getInstance().getPhoto() != null) ? MyAccount.getInstance().getPhoto().clone() : null;
                groupUser.photo = photo;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        } else {
            groupUser.photo = new Photo();
        }
    }

    /**
     * Skipped while a sync is already running or when there is no id. On a background thread it
     * marks the sync as started, deletes the cached departments and their sync date for the group,
     * then requests them again.
     */
    private void syncDepartments(String groupId) {
        if (isSyncing() || isEmpty(groupId)) {
            return;
        }

        executeBackgroundThread(() -> {
            beginSyncing();
            DepartmentDB.getInstance().deleteDepartment(groupId);
            DepartmentDB.getInstance().deleteDepartmentSyncDate(groupId);

            ApiClient.getInstance().getDepartments(groupId, "", (code, result) -> onSyncFinished(code, result));
        });
    }

    /**
     * Ends the sync and notifies the listener whatever the response code.
     */
    private void onSyncFinished(int code, Object result) {
        endSyncing();

        if (getListener() != null)
            getListener().onSyncDone();
    }

    /**
     * Passes on only the response code. onGroupFetched then reads the group from GroupDB, not from
     * the result.
     */
    private void getGroup(String groupId, Callbacks.Callback1 callback) {
        ApiClient.getInstance().getGroup(groupId, false, true, (code, result) -> notifyDoneCode(callback, code, result));
    }

    private void getGroups(Callbacks.Callback0 callback) {
        ApiClient.getInstance().getGroups("", "", (code, result) -> notifyDone(callback, code, result));
    }

    private boolean isEmptyDept() {
        return (groupUser == null || groupUser.departments == null || groupUser.departments.isEmpty());
    }

    public boolean isEmptyEtc0() {
        return isEmpty(getEtc0());
    }

    /**
     * True only when the account has a thumbnail but groupUser's photo is missing or has no
     * thumbnail URL.
     */
    private boolean isPhotoIncomplete() {
        if (!isEmpty(MyAccount.getInstance().getThumbUrl()))
            return (groupUser.photo == null || isEmpty(groupUser.photo.getThumbUrl()));

        return false;
    }

    /**
     * Compares the account photo with groupUser.photo using equals. Two nulls count as unchanged.
     */
    private boolean isPhotoChanged() {
        Photo photo = MyAccount.getInstance().get().photo;

        // account has no photo, but groupUser has one
        if (photo == null && groupUser.photo != null)
            return true;

        if (photo != null && !photo.equals(groupUser.photo))
            return true;

        return false;
    }

    /**
     * Calls equals on the account's own URLs, so these must be non-null. Returns true only when
     * both the thumbnail and the full URL match.
     */
    private boolean isProfileUnchanged(String thumbUrl, String url) {
        if (MyAccount.getInstance().getThumbUrl().equals(thumbUrl)
                && MyAccount.getInstance().getUrl().equals(url))
            return true;

        return false;
    }

    private void downloadImage(String url, int width, int height, Callbacks.Callback2 callback) {
        ImageDownloadWorker.getInstance().gets(
                new ImageDownloadWorker.Item(url,
                        width,
                        height,
                        (code, result, path) -> notifyDownloadResult(callback, code, result, path)));
    }

    /**
     * Converts the worker's boolean result into Callbacks.SUCCESS with the saved path, or
     * Callbacks.FAIL with the error code.
     */
    private static void notifyDownloadResult(Callbacks.Callback2 cb, boolean success, int code, String path) {
        if (success) {
            if (cb != null)
                cb.onDone(Callbacks.SUCCESS, path);
        } else {
            if (cb != null)
                cb.onDone(Callbacks.FAIL, code);
        }
    }

    private static void notifyCallbackCode(Callbacks.Callback1 cb, int code, Object result) {
        if (cb != null)
            cb.onDone(code);
    }

    private static void notifyDoneCode(Callbacks.Callback1 cb, int code, Object result) {
        if (cb != null)
            cb.onDone(code);
    }

    private static void notifyDone(Callbacks.Callback0 cb, int code, Object result) {
        if (cb != null)
            cb.onDone();
    }

    /**
     * Ignores the code. Rebuilding groupUser replaces it, so any edits made before the fetch
     * returns are lost.
     */
    private void onGroupFetched(int code) {
        group = GroupDB.getInstance().get(groupId);
        prepareGroupUser();
        syncDepartments(groupId);
    }

    private void onRejectResponse(int code, Object result) {
        if (getListener() == null)
            return;

        // A code of 0 means the rejection succeeded, and any other code is reported as error
        // -100029.
        if (code == 0)
            getListener().onRejectDone();
        else
            getListener().onError(-100029);
    }

    public boolean isParkingPhoneEnabled() {
        return (group != null && group.isParkingPhoneEnabled());
    }

    /**
     * onInitDone fires before the server fetch, so the UI first shows cached data, and the fetch
     * is started even when groupId is empty. checked defaults to true when the intent lacks it.
     */
    @Override
    public void init(Intent it) {
        super.init(it);

        groupId = getIntentStr(it, "group_id");
        join = getIntentBoolean(it, "is_join");
        ignore = getIntentBoolean(it, "is_ignore");

        if (!isEmpty(groupId)) {
            group = GroupDB.getInstance().get(groupId);
            checked = getIntentBoolean(it, "checked", true);
            seqNo = getIntentInt(it, "seq_no");
            callbackName = getIntentStr(it, "callback_name");
            prepareGroupUser();
        }

        if (getListener() != null)
            getListener().onInitDone();

        getGroup(groupId, code -> onGroupFetched(code));
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public boolean isJoin() {
        return join;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public Group getGroup() {
        return group;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return (group != null) ? group.getName() : "";
    }

    public String getEtc0() {
        return (groupUser != null) ? groupUser.etc0 : "";
    }

    public String getName() {
        return (groupUser != null) ? groupUser.getName() : "";
    }

    public String getGroupUserId() {
        return (groupUser != null) ? groupUser._id : "";
    }

    public String getDeptLabel() {
        return group != null ? group.getDeptLabel() : "";
    }

    public String getEtc0Label() {
        return group != null ? group.getEtc0Label() : "";
    }
    /**
     * Resolves the stored ids through DepartmentDB and skips entries that are null or have no
     * name. Each name goes through Utils.asDong and they are joined with commas. For names A, null
     * and B the result is asDong(A) + "," + asDong(B), and with no ids it is "".
     */
    public String getDepartmentNames() {
        List<Department> departments = null;

        if (groupUser != null && groupUser.departments != null && !groupUser.departments.isEmpty()) {
            departments = DepartmentDB.getInstance().getDepartments(groupId, groupUser.departments);
        }

        StringBuilder sb = new StringBuilder();
        int size = (departments != null) ? departments.size() : 0;

        for (int i = 0; i < size; i++) {
            Department department = departments.get(i);

            if (department == null || isEmpty(department.name))
                continue;

            if (sb.length() > 0)
                sb.append(",");

            sb.append(Utils.asDong(department.name));
        }

        return sb.toString();
    }

    public List<String> getDeptIds() {
        return (groupUser != null) ? groupUser.departments : null;
    }

    public Photo getPhoto() {
        return (groupUser != null) ? groupUser.photo : null;
    }

    public String getUrl() {
        return (groupUser != null && groupUser.photo != null) ? groupUser.photo.getUrl() : "";
    }

    public int getWidth() {
        return (groupUser != null && groupUser.photo != null) ? groupUser.photo.getWidth() : 0;
    }

    public int getHeight() {
        return (groupUser != null && groupUser.photo != null) ? groupUser.photo.getHeight() : 0;
    }

    public String getThumbUrl() {
        return (groupUser != null && groupUser.photo != null) ? groupUser.photo.getThumbUrl() : "";
    }

    public int getThumbWidth() {
        return (groupUser != null && groupUser.photo != null) ? groupUser.photo.getThumbWidth() : 0;
    }

    public int getThumbHeight() {
        return (groupUser != null && groupUser.photo != null) ? groupUser.photo.getThumbHeight() : 0;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public String getCallbackName() {
        return callbackName;
    }

    public boolean isChangedAccountProfile() {
        return changedAccountProfile;
    }

    /**
     * When true, copies the account's URLs into groupUser.photo, so both groupUser and its photo
     * must be non-null.
     */
    public void setChangedAccountProfile(boolean changed) {
        changedAccountProfile = changed;

        if (changedAccountProfile) {
            groupUser.photo.url = MyAccount.getInstance().getUrl();
            groupUser.photo.thumb_url = MyAccount.getInstance().getThumbUrl();
        }
    }

    public void setName(String name) {
        if (groupUser == null)
            return;

        groupUser.name = name;
    }

    public void setEtc0(String etc0) {
        if (groupUser == null)
            return;

        groupUser.etc0 = etc0;
    }

    /**
     * Always installs a fresh Photo holding the given URLs. If both URLs are empty,
     * changedAccountProfile is reset to false.
     */
    public void setPhoto(String url, String thumbUrl) {
        if (groupUser == null)
            return;

        groupUser.photo = (groupUser.photo != null) ? null : groupUser.photo;
        groupUser.photo = new Photo();
        groupUser.photo.url = url;
        groupUser.photo.thumb_url = thumbUrl;

        if (isEmpty(url) && isEmpty(thumbUrl))
            changedAccountProfile = false;
    }

    /**
     * Clears and refills the existing list in place. A missing "dept_ids" extra leaves an empty
     * list.
     */
    public void setSelectedId(Intent it) {
        if (groupUser == null)
            return;

        List<String> deptIds = it.getStringArrayListExtra("dept_ids");

        groupUser.departments = (groupUser.departments != null) ? groupUser.departments : new ArrayList<>();
        groupUser.departments.clear();

        if (deptIds != null && !deptIds.isEmpty()) {
            groupUser.departments.addAll(deptIds);
        }
    }

    public void setDepartmentSelectionResult(Intent it) {
        if (it == null)
            return;

        // nor-type groups ignore department selection results.
        if (isNorGroup())
            return;

        setSelectedId(it);

    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDepartment() {
        return (group != null && group.isDepartment());
    }

    public boolean isEtc0() {
        return (group != null && group.isEtc0());
    }

    public boolean isNorGroup() {
        return (group != null && group.isNorType());
    }

    public boolean isEssentialDepartment() {
        return (group != null && group.isEssentialDept());
    }

    public boolean isEssentialEtc0() {
        return (group != null && group.isEssentialEtc0());
    }

    /**
     * The checks run in a fixed order. Groups without departments or etc0 only need the agreement
     * checkbox (-100076 if unticked). Otherwise a required but empty department list comes first
     * (-100071 for nor-type groups, else -100020), then a required but empty etc0 (-100024), then
     * the checkbox. For example, a required department left empty with the box unticked returns
     * -100020.
     */
    public int getError() {
        if (!isDepartment() && !isEtc0()) {
            if (!isChecked())
                return -100076;

            return 0;
        }

        if (isEssentialDepartment() && isEmptyDept())
            return isNorGroup() ? -100071 : -100020;

        if (isEssentialEtc0() && isEmptyEtc0())
            return -100024;

        if (!isChecked())
            return -100076;

        return 0;
    }

    public void syncAccount(Callbacks.Callback1 callback) {
        ApiClient.getInstance().getAccount(MyAccount.getInstance().getId(), (code, result) ->
                notifyCallbackCode(callback, code, result));
    }

    /**
     * isPhotoIncomplete and isPhotoChanged are evaluated at the moment of the call, after any
     * photo rewriting done by agree().
     */
    public void updateGroupUser() {
        ApiClient.getInstance().putGroupUserAgree(
                groupUser._id,
                groupUser.getEmail(),
                groupUser.getName(),
                groupUser.mobi_phone,
                null,
                null,
                -1,
                groupUser.photo,
                isPhotoIncomplete(),
                isPhotoChanged(),
                groupUser.departments,
                groupUser.getAddress(),
                groupUser.reg_no,
                groupUser.level,
                groupUser.etc0,
                groupUser.etc1,
                groupUser.etc2,
                (code, result) -> onAccountSynced(code, result)
        );

    }

    /**
     * A code of -1 reports error -100030 and stops. Any other code goes on to the account refresh,
     * then getGroups, then finishAgree, and the code of the account refresh is ignored.
     */
    private void onAccountSynced(int code, Object result) {
        if (code == -1) {
            if (getListener() != null)
                getListener().onError(-100030);

            return;
        }

        syncAccount(code1 -> loadGroupsThenFinish(code1));
    }

    private void loadGroupsThenFinish(int code) {
        getGroups(() -> finishAgree());
    }

    /**
     * The group is stored as the selected one only when the screen was not opened with is_ignore
     * and GroupDB marks the group as nor or apt type.
     */
    private void finishAgree() {
        if (!isIgnore() && GroupDB.getInstance().isNorOrApt(getGroupId()))
            PreferenceUtil.getInstance().setSelectedGroupId(getGroupId());

        if (getListener() != null)
            getListener().onAgreeDone();
    }

    /**
     * If the photo URLs still equal the account's, the thumbnail and then the full image are
     * downloaded, and the results replace the URLs. If the URLs differ but the photo still equals
     * the account photo, the image at getUrl is shrunk to fit within 1920x1920 in the cache
     * directory. In every other case the profile is sent as it is.
     */
    public void agree() {
        if (isProfileUnchanged(getThumbUrl(), getUrl())) {
            downloadImage(getThumbUrl(),
                    getThumbWidth(),
                    getThumbHeight(),
                    (code, result) -> onThumbUploaded(code, result));
        } else if (!isPhotoChanged()) {
            ReduceSizeOfImageWorkerV2.getInstance().gets(
                    new ReduceSizeOfImageWorkerV2.Item(getAppContext().getCacheDir().getPath(),
                            getUrl(),
                            1920,
                            1920,
                            list -> onPhotoListReady(list)));
        } else {
            updateGroupUser();
        }
    }

    /**
     * On success the result becomes thumb_url before the full image is fetched. On failure the
     * whole photo is dropped and the profile is sent without one.
     */
    private void onThumbUploaded(int code, Object result) {
        if (code == 0) {
            groupUser.photo = (groupUser.photo == null) ? new Photo() : groupUser.photo;
            groupUser.photo.thumb_url = (String)result;

            downloadImage(getUrl(),
                    getWidth(),
                    getHeight(),
                    (code1, result1) -> onPhotoUrlSaved(result, code1, result1));
        } else {
            groupUser.photo = null;

            updateGroupUser();
        }
    }

    /**
     * A failed full-image download drops the photo, including the thumbnail already set.
     */
    private void onPhotoUrlSaved(Object result, int code, Object path) {
        if (code == 0) {
            groupUser.photo.url = (String) path;
        } else {
            groupUser.photo = null;
        }

        updateGroupUser();
    }

    /**
     * Only the first path is used. An empty or missing result keeps the existing URL.
     */
    private void onPhotoListReady(List list) {
        if (list != null && !list.isEmpty() && !isEmpty((String)list.get(0))) {
            groupUser.photo.url = (String) list.get(0);
        }

        updateGroupUser();
    }

    public void reject() {
        String groupUserId = getGroupUserId();

        // Without a group user id, the error is reported and no request is sent.
        if (isEmpty(groupUserId)) {
            if (getListener() != null)
                getListener().onError(-100029);

            return;
        }

        ApiClient.getInstance().putGroupUserReject(groupId, groupUserId, (code, result) -> onRejectResponse(code, result));
    }

    /**
     * Defaults match init. Unlike init, this does not start a server fetch.
     */
    @Override
    public void restoreInstanceState(Bundle savedState) {
        super.restoreInstanceState(savedState);

        savedState.getSerializable("shop_code");
        groupId = savedState.getString("group_id", "");
        join = savedState.getBoolean("is_join", false);
        seqNo = savedState.getInt("seq_no", 0);
        callbackName = savedState.getString("callback_name", "");
        checked = savedState.getBoolean("checked", true);

        if (!isEmpty(groupId)) {
            group = GroupDB.getInstance().get(groupId);
            prepareGroupUser();
        }

        if (getListener() != null)
            getListener().onInitDone();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);

        if (groupId != null)
            outState.putString("group_id", groupId);

        outState.putBoolean("is_join", join);

        // seq_no and callback_name are saved only when seqNo is positive, so a restore otherwise
        // falls back to 0 and "".
        if (seqNo > 0) {
            outState.putInt("seq_no", seqNo);
            outState.putString("callback_name", callbackName);
        }

        outState.putBoolean("checked", checked);
    }
}
