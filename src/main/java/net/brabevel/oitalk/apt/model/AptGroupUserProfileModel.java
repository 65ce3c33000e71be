/*
 * Loads one group member's profile for a listener-driven screen and can refresh that member from
 * the server. `init` reads the group and member ids from the launching Intent, and
 * `restoreInstanceState` reads them from a saved Bundle. Both then look up the cached `Group` and
 * `GroupUser` from the local databases and report `onInitDone`. `syncGroupUser` asks `ApiClient`
 * for the member, and the callback replaces the cached member before reporting `onSyncDone` or
 * `onError`.
 */
package net.brabevel.oitalk.apt.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.apt.presenter.AptGroupUserProfileContract;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;

//////////////////////////////////////////////////////////////////////////////////
public class AptGroupUserProfileModel extends BaseModel<AptGroupUserProfileContract.OnAptGroupUserProfileListener>
{
    ////////////////////////////////////////////////////////////////////////////////
    private String			groupId;
    /**
     * Only `syncGroupUser` uses this id; the group id is needed for the local lookups.
     */
    private String			groupUserId;
    private Group 			group;
    private GroupUser		groupUser;

    ////////////////////////////////////////////////////////////////////////////////
    // 생성자
    ////////////////////////////////////////////////////////////////////////////////
    public AptGroupUserProfileModel(Context appContext)
    {
        super(appContext);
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

        // `saveInstanceState` writes these keys from the loaded objects, so a record that was
        // missing at save time comes back as "" and the lookups below are skipped.
        groupId 	= inState.getString("group_id", "");
        groupUserId	= inState.getString("group_user_id", "");

        // The member lookup needs both ids, so nothing is loaded without a group id and both
        // objects stay as they were.
        if (!isEmpty(groupId))
        {
            group 		= GroupDB.getInstance().get(groupId);
            groupUser 	= GroupUserDB.getInstance().get(groupId, groupUserId);
        }

        // `onInitDone` fires even when either lookup found nothing, so listeners must expect a
        // null group or member.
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

        outState.putString("group_id", 		(group       != null ? group._id    : ""));
        outState.putString("group_user_id", (groupUser   != null ? groupUser._id : ""));
    }

    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void init(Intent intent)
    {
        super.init(intent);

        groupId 	= getIntentStr(intent, "group_id");
        groupUserId	= getIntentStr(intent, "group_user_id");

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
    public void uninit()
    {
        super.uninit();
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void syncGroupUser()
    {
        // Only the member id is sent; the false and true flags are passed to `ApiClient`
        // unchanged.
        ApiClient.getInstance().getGroupUser(groupUserId, false, true, (int resultCode, Object data) -> { handleGroupUserResult(resultCode, data); });
    }



    //////////////////////////////////////////////////////////////////////////////// ApiClient handle result implements ...
    private void handleGroupUserResult(int resultCode, Object data) {
        // A result code of 0 means success; the member is replaced only when the payload really is
        // a `GroupUser`, yet `onSyncDone` is reported either way.
        if (resultCode == 0) {
            if (data instanceof GroupUser) {
                groupUser = (GroupUser) data;
            }

            if (getListener() != null) {
                getListener().onSyncDone();
            }
        } else {
            if (getListener() != null) {
                // A failure carries its error code in `data`; with no payload the listener gets
                // -1.
                getListener().onError(((data != null) ? ((Integer) data).intValue() : -1));
            }
        }
    }
}
//////////////////////////////////////////////////////////////////////////////////
