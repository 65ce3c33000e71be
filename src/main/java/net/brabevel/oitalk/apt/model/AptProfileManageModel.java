/*
 * Backs a screen that shows and manages one member's profile in a group. The group, the member and
 * its ids are loaded from the local databases in `init` or `restoreInstanceState`, and
 * `onInitDone` is then reported. The getters turn the cached objects into display strings, using
 * string resources, the group's own UI labels and the localized date pattern. `syncGroup` starts a
 * chain of callbacks: fetch the group, then the member, then, on a background thread, clear and
 * re-fetch the group's departments. A synchronized guard lets only one department sync run at a
 * time. `deleteGroup` asks the server to remove the group, clears the stored selection on success
 * and maps one error code by group type.
 */
package net.brabevel.oitalk.apt.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.apt.presenter.AptProfileManageContract;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;

//////////////////////////////////////////////////////////////////////////////////
public class AptProfileManageModel extends BaseModel<AptProfileManageContract.OnAptProfileManageListener>
{
    ////////////////////////////////////////////////////////////////////////////////
    private String			groupId;
    private String			groupUserId;
    /**
     * Set only by `reload` and never reset here; it tells the presenter that the member was
     * re-read from the database.
     */
    private boolean			reloaded = false;
    private Group 			group;
    private GroupUser		groupUser;
    
    ////////////////////////////////////////////////////////////////////////////////
    // 생성자
    ////////////////////////////////////////////////////////////////////////////////
    public AptProfileManageModel(Context appContext)
    {
        super(appContext);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 존재상태
    ////////////////////////////////////////////////////////////////////////////////
    public String getGroupId()
    {
        return groupId;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public String getGroupUserId()
    {
        return groupUserId;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public Group getGroup()
    {
        return group;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public GroupUser getGroupUser()
    {
        return groupUser;
    }

    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void restoreInstanceState(Bundle inState)
    {
        super.restoreInstanceState(inState);

        // Saved keys hold the ids of the loaded objects, so a lookup that failed before saving
        // gives "" here and skips both queries.
        groupId 	 = inState.getString("group_id", "");
        groupUserId	 = inState.getString("group_user_id", "");

        if (!isEmpty(groupId))
        {
            group 		= GroupDB.getInstance().get(groupId);
            groupUser 	= GroupUserDB.getInstance().get(groupId, groupUserId);
        }

        if (getListener() != null)
        {
            getListener().onInitDone();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void saveInstanceState(Bundle outState)
    {
        super.saveInstanceState(outState);

        // Ids come from the loaded objects, not the id fields, so a member that was not found is
        // saved as "".
        outState.putString ("group_id", 	     (group     != null ? group._id    : ""));
        outState.putString ("group_user_id",     (groupUser != null ? groupUser._id : ""));
    }

    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void init(Intent intent)
    {
        super.init(intent);

        // Same load as `restoreInstanceState`; `onInitDone` is sent even when the group id is
        // empty or the records are missing.
        groupId 	 = getIntentStr(intent, "group_id");
        groupUserId	 = getIntentStr(intent, "group_user_id");

        if (!isEmpty(groupId))
        {
            group 		 = GroupDB.getInstance().get(groupId);
            groupUser 	 = GroupUserDB.getInstance().get(groupId, groupUserId);
        }

        if (getListener() != null)
        {
            getListener().onInitDone();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void uninit()
    {
        super.uninit();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 데이터 연동
    ////////////////////////////////////////////////////////////////////////////////
    public void deleteGroup()
    {
        // Captured before the request so the error mapping in `handleDeleteGroupResult` uses the
        // group type at call time; a null group counts as not a call type.
        boolean callType = ((group != null && group.isCallType()) ? true : false);

        // Uses the id field, so the delete is sent even when no `Group` record was found locally.
        ApiClient.getInstance().deleteGroup(groupId, (int resultCode, Object data) -> { handleDeleteGroupResult(callType, resultCode, data); });
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 연령대
    ////////////////////////////////////////////////////////////////////////////////
    public String getAgeGroup()
    {
        // Only a positive age group is shown. A negative index gives "", and an index past the end
        // is clamped to the last label; for example, with 6 labels an index of 8 shows label 5.
        if (groupUser != null && groupUser.getAgeGroup() > 0)
        {
            String[] list = getAppContext().getResources().getStringArray(R.array.label_age_group_items);

            int index = groupUser.getAgeGroupIndex();
            if (index < 0) {
                return "";
            } else if (index >= list.length) {
                index = list.length - 1;
            }

            return list[ index ];
        }

        return "";
    }

    ////////////////////////////////////////////////////////////////////////////////
    public String getAgreeDate()
    {
        // With no member or no agreement date the result is "", and no parsing is attempted.
        String agreeDate = (getGroupUser() != null ? getGroupUser().agree_dt : "");

        if (isEmpty(agreeDate))
        {
            return "";
        }

        // The stored date string is parsed and then re-formatted with the localized year/month/day
        // pattern.
        return DateUtil.formattedDateToStr(DateUtil.formattedStrToDateSub(agreeDate), getDatePattern());
    }

    ////////////////////////////////////////////////////////////////////////////////
    public String getDepartmentNames()
    {
        List<Department> departments = null;

        // Departments are fetched only for the member's own department list within this group;
        // otherwise the loop below runs zero times and "" is returned.
        if (groupUser != null && groupUser.departments != null && !groupUser.departments.isEmpty())
        {
            departments = DepartmentDB.getInstance().getDepartments(groupId, groupUser.departments);
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0, n = departments != null ? departments.size() : 0; i < n; ++i)
        {
            Department department = departments.get(i);
            // Null departments and empty names are skipped, and the rest are joined by bare
            // commas. For example, names X, "", Y give `asDong(X)` + "," + `asDong(Y)`.
            if (department != null && !isEmpty(department.name))
            {
                if (sb.length() > 0)
                {
                    sb.append(",");
                }
                sb.append(Utils.asDong(department.name));
            }
        }

        return sb.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////
    public String getEtc()
    {
        return (groupUser != null && groupUser.etc0 != null) ? groupUser.etc0 : "";
    }

    ////////////////////////////////////////////////////////////////////////////////
    public String getLabelDept()
    {
        String label = "";

        // A group-specific label overrides the default; a missing key, a null map or an empty
        // value all fall back to the string resource.
        Map<String, String> uiLabels = (group != null && group.ui != null ? group.ui.labels : null);
        if (uiLabels != null && uiLabels.containsKey("department"))
        {
            label = uiLabels.get("department");
        }

        if (isEmpty(label))
        {
            label = getString(R.string.label_group_t0);
        }

        return label;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public String getLabelEtc()
    {
        String label = "";

        // Same override-then-default rule as `getLabelDept`, for the "etc0" label.
        Map<String, String> uiLabels = (group != null && group.ui != null ? group.ui.labels : null);
        if (uiLabels != null && uiLabels.containsKey("etc0"))
        {
            label = uiLabels.get("etc0");
        }

        if (isEmpty(label))
        {
            label = getString(R.string.label_etc0);
        }

        return label;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public String getMarketingAgreeDate()
    {
        return (groupUser != null ? groupUser.getMarketingAgreeDate(getDatePattern()) : "");
    }

    ////////////////////////////////////////////////////////////////////////////////
    public String getName()
    {
        return (groupUser != null ? groupUser.getName() : "");
    }

    ////////////////////////////////////////////////////////////////////////////////
    public List<Photo> getPhotos()
    {
        List<Photo> photos = new ArrayList<Photo>();
        // Holds at most one photo; an empty list means `isEmptyPhoto` was true.
        if (!isEmptyPhoto())
        {
            photos.add(groupUser.photo);
        }
        return photos;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public String getSex()
    {
        if (groupUser != null && groupUser.getSex() > 0)
        {
            String[] list = getAppContext().getResources().getStringArray(R.array.label_sex_items);

            // Sex values are 1-based, so 1 maps to label 0. A value beyond the array is clamped to
            // the last label; for example, 5 with 2 labels gives index 1.
            int index = (groupUser.getSex() - 1);
            if (index >= list.length)
            {
                index = (list.length - 1);
            }

            return list[ index ];
        }

        return "";
    }

    ////////////////////////////////////////////////////////////////////////////////
    public String getThumbUrl()
    {
        return (groupUser != null ? groupUser.getThumbUrl() : "");
    }

    ////////////////////////////////////////////////////////////////////////////////
    public String getIntroduce()
    {
        return (groupUser != null ? groupUser.getIntroduce() : "");
    }

    ////////////////////////////////////////////////////////////////////////////////
    public boolean isReload()
    {
        return reloaded;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public boolean isEmptyPhoto()
    {
        // A photo object that exists is still treated as empty when the member's thumbnail URL is
        // empty.
        return ((groupUser == null || groupUser.photo == null || isEmpty(getThumbUrl())));
    }

    ////////////////////////////////////////////////////////////////////////////////
    public boolean isEtcVisible()
    {
        // Visibility follows the group's join-request settings for which member fields it
        // collects; any missing link in the chain means hidden.
        return ((group != null && group.request_join != null && group.request_join.member_info != null && group.request_join.member_info.etc0) ? true : false);
    }

    ////////////////////////////////////////////////////////////////////////////////
    public boolean isDeptVisible()
    {
        return ((group != null && group.request_join != null && group.request_join.member_info != null && group.request_join.member_info.department) ? true : false);
    }

    ////////////////////////////////////////////////////////////////////////////////
    public boolean isMarketingPush()
    {
        return (groupUser != null && groupUser.isMarketingPush());
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void reload()
    {
        // Re-reads the member from the local database only, with no network call, typically after
        // a sync has stored newer data.
        groupUser = GroupUserDB.getInstance().get(groupId, groupUserId);

        reloaded = true;
    }

    ////////////////////////////////////////////////////////////////////////////////
    private String getDatePattern()
    {
        // Builds a `SimpleDateFormat`-style pattern with the localized year, month and day words
        // after each field.
        return ("yyyy" + getString(R.string.label_year) + " MM" + getString(R.string.label_month) + " dd" + getString(R.string.label_day));
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void syncGroup()
    { // 기구성원의 최신기구를 우선 받은후 기구원정보를 동기화하고 마지막에 부서정보까지 동기화한다
        // Local copies fix the ids at call time for the callback chain; the group id also serves
        // as the department group id in the later steps.
        final String groupId     = this.groupId;
        final String groupUserId = this.groupUserId;

        ApiClient.getInstance().getGroup(groupId, false, true, (int resultCode, Object data) -> { handleGroupSyncResult(groupId, groupUserId, resultCode, data); } );
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void syncGroupUser(String departmentGroupId, String groupUserId)
    { // 기구원정보를 선받고 그 기구원정보에 의거하여 속한 부서정보를 받는다
        // Can also be called on its own to start the chain at the member step; the member id here
        // may differ from the field.
        ApiClient.getInstance().getGroupUser(groupUserId, false, true, (int resultCode, Object data) -> { handleGroupUserSyncResult(departmentGroupId, resultCode, data); });
    }

    ////////////////////////////////////////////////////////////////////////////////
    private void syncDepartments(String departmentGroupId)
    {
        // The syncing flag is set by startDepartmentSync before local rows are cleared and is only
        // cleared in handleDepartmentSyncResult. Any further startDepartmentSync calls are dropped
        // until the response arrives.

        // Stored departments and their sync date are removed before the fetch, so nothing stale
        // remains alongside the new response. handleDepartmentSyncResult ends syncing and reports
        // onSyncDone, or onError when the fetch failed.
        DepartmentDB.getInstance().deleteDepartment(departmentGroupId);
        DepartmentDB.getInstance().deleteDepartmentSyncDate(departmentGroupId);

        // The empty second argument is passed to `getDepartments` unchanged.
        ApiClient.getInstance().getDepartments(departmentGroupId, "", (int resultCode, Object data) -> { handleDepartmentSyncResult(resultCode, data); });
    }




    /////////////private
    private void startDepartmentSync(String departmentGroupId)
    {
        // Checking and setting the flag in one synchronized block stops two callbacks from both
        // starting a sync. A dropped call reports nothing to the listener.
        synchronized (this)
        {
            if (isSyncing())
            {
                return;
            }
            beginSyncing();
        }
        // The local deletes and the fetch run off the calling thread.
        executeBackgroundThread(() -> { syncDepartments(departmentGroupId); });
    }

    //////////////////////////////////////////////////////////////////////////////// ApiClient handle result implements ...
    private void handleDepartmentSyncResult(int resultCode, Object data)
    {
        // The guard is released before the listener check, so it is freed even when no listener is
        // attached.
        endSyncing();

        if (getListener() != null)
        {
            if (resultCode != 0)
            {
                getListener().onError(((data != null) ? ((Integer) data).intValue() : -1));
                return;
            }
            getListener().onSyncDone();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    private void handleDeleteGroupResult(boolean callType, int resultCode, Object data)
    {
        // Without a listener the result is dropped entirely, including the preference reset on
        // success.
        if (getListener() == null)
        {
            return;
        }
        if (resultCode == 0)
        {
            // The deleted group must no longer be the selected group, so the stored selection is
            // cleared.
            PreferenceUtil.getInstance().setSelectedGroupId("");

            getListener().onDeleteDone();
        }
        else
        {
            int errorCode = ((data != null ? ((Integer) data).intValue() : -1));

            switch (errorCode)
            {
                case -2001:
                    // Only -2001 is remapped: -100080 for call-type groups and -100081 otherwise.
                    // Other codes pass through unchanged.
                    errorCode = (callType == true ? -100080 : -100081);
                    break;
            }

            getListener().onError(errorCode);
        }
    }

    //////////////////////////////////////////////////////////////////////////////// ApiClient handle result implements ...
    private void handleGroupSyncResult(String departmentGroupId, String groupUserId, int resultCode, Object data)
    {
        // The group payload is not read here; success just moves the chain on to the member fetch.
        if (resultCode == 0)
        {
            syncGroupUser(departmentGroupId, groupUserId);
        }
        else
        {
            if (getListener() != null)
            {
                getListener().onError(((data != null) ? ((Integer)data).intValue() : -1));
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////// ApiClient handle result implements ...
    private void handleGroupUserSyncResult(String departmentGroupId, int resultCode, Object data) {
        // `onSyncDone` is not sent here; it comes only after the department step finishes, or is
        // never sent when a department sync is already running.
        if (resultCode == 0)
        {
            if (data instanceof GroupUser) {
                groupUser = (GroupUser) data;
            }

            startDepartmentSync(departmentGroupId);
        }
        else
        {
            if (getListener() != null)
            {
                // A member-fetch failure ends the chain, and departments are left untouched.
                getListener().onError(((data != null) ? ((Integer) data).intValue() : -1));
            }
        }
    }
}
//////////////////////////////////////////////////////////////////////////////////
