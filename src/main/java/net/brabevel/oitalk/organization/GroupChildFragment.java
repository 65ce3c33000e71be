/*
 * Base fragment for the tabs inside GroupMainActivity. When attached to that activity it keeps the
 * activity as its OnGroupMainListener and reuses the activity's Handler. Almost every accessor
 * reads the group through mOnGroupMainListener.getGDInfo() and returns a fixed fallback (false,
 * "", null or -1) when no listener is set. onResume and reloadAppBar use those values to set the
 * title and show or hide three app bar menu items. Several hooks have empty bodies here, and
 * doGetGroupUsers fetches group users from ApiClient into GroupUserManager.
 */
package net.brabevel.oitalk.organization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.group.OnProfileListener;
import net.brabevel.oitalk.group.main.GroupMainActivity;
import net.brabevel.oitalk.group.main.OnGroupMainListener;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;
import net.brabevel.oitalk.organization.tab.Tabs;

public class GroupChildFragment extends BaseFragment {
    /**
     * 60 * 1000 = 60000 milliseconds, one minute.
     */
    public static final int DATA_SYNC_MILLIS = 60 * 1000;

    protected OnProfileListener mOnProfileListener = null;
    protected OnGroupMainListener mOnGroupMainListener = null;
    protected Handler mHandler = null;

    protected boolean mIsInitDone = false;

    protected int mBadgeCount = 0;
    protected String mBadgeSyncDt = "";
    private boolean isEnabled = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves the listener and handler null, so every accessor below returns its
        // fallback and reloadAppBar does nothing.
        if (context instanceof GroupMainActivity) {
            mOnGroupMainListener = (OnGroupMainListener) context;
            // The handler comes from the activity, so runnables posted in reloadAppBar run on the
            // activity's handler.
            mHandler = (mOnGroupMainListener != null) ? mOnGroupMainListener.getHandler() : new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the profile listener reference when the fragment is destroyed.
        if (mOnProfileListener != null)
            mOnProfileListener = null;
    }

    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public View loadView(View view) {
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // app bar menu item ids
        setTitle(getGroupName(), "");
        // Item 10000 shows only for a non-plus group whose policy value is above 0; when detached
        // the policy is -1, so it stays hidden.
        setMenuVisible(10000, (isPlus() == false) && isUserPolicyShownOrg());
        // This reads the static GroupData.isGuest(), not the listener-backed isGuest() that
        // reloadAppBar uses, so it follows GroupData's current group even without a listener.
        setMenuVisible(10003, GroupData.isGuest() == false);
        // Item 10002 needs both the group-level and the user-level call flag to be on.
        setMenuVisible(10002, isGroupOicallUsed() && isUserOicallUsed());

    }

    @Override
    public void reload() {
        reloadAppBar();
    }

    public void reloadAppBar() {
        // The updates are posted rather than run inline, so they happen later on the handler's
        // thread; with no handler the call is skipped.
        if (mHandler != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setTitle(getGroupName(), "");
                    setMenuVisible(10000, (isPlus() == false) && isUserPolicyShownOrg());
                    setMenuVisible(10003, isGuest() == false);
                    setMenuVisible(10002, isGroupOicallUsed() && isUserOicallUsed());
                }
            });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void clearBadge() {

    }

    public void clearBadge(boolean delay) {

    }

    public void updateNotify() {
    }

    protected void onUpdateAppBadge(int badgeCount) {
    }

    protected int getUserPolicyShownOrg() {
        // -1 is the value when detached; isUserPolicyShownOrg treats only values above 0 as shown,
        // so -1 and 0 both hide.
        return (mOnGroupMainListener != null) ? mOnGroupMainListener.getGDInfo().getUserPolicyShownOrg() : -1;
    }

    public boolean isAdmin() {
        return (mOnGroupMainListener != null) ? mOnGroupMainListener.getGDInfo().isAdmin() : false;
    }

    protected boolean isDepartmentAdmin() {
        return (mOnGroupMainListener != null) ? mOnGroupMainListener.getGDInfo().isDepartmentAdmin() : false;
    }

    protected boolean isReadOnly() {
        return mOnGroupMainListener != null ? mOnGroupMainListener.getGDInfo().isReadOnly() : false;
    }

    protected boolean isGuest() {
        return mOnGroupMainListener != null ? mOnGroupMainListener.getGDInfo().isGuest() : false;
    }

    protected boolean isAgree() {
        return (mOnGroupMainListener != null) ? mOnGroupMainListener.getGDInfo().isAgree() : false;
    }

    public boolean isPlus() {
        return (mOnGroupMainListener != null) ? mOnGroupMainListener.getGDInfo().isPlus() : false;
    }

    public Group getGroup() {
        return (mOnGroupMainListener != null) ? mOnGroupMainListener.getGDInfo().getGroup() : null;
    }

    protected GroupUser getGroupUser() {
        // The group user is looked up by this fragment's current group id from getGroupId().
        return (mOnGroupMainListener != null) ? mOnGroupMainListener.getGDInfo().getGroupUser(getGroupId()) : null;
    }

    protected String getGroupName() {
        return (mOnGroupMainListener != null) ? mOnGroupMainListener.getGDInfo().getGroupName() : "";
    }

    public String getGroupId() {
        return (mOnGroupMainListener != null) ? mOnGroupMainListener.getGDInfo().getGroupId() : "";
    }

    protected String getGroupId(final Intent intent) {
        // Reads the "group_id" extra from the given intent, not the attached group.
        return findIntentByName(intent, "group_id");
    }

    protected boolean isEqualGroup(final String groupId) {
        // Returns false when detached, even if groupId would match GroupData's group.
        return (mOnGroupMainListener != null) ? mOnGroupMainListener.getGDInfo().getGroupId().equals(groupId) : false;
    }

    public String getGroupUserId() {
        return (mOnGroupMainListener != null) ? mOnGroupMainListener.getGDInfo().getGroupUserId() : "";
    }

    protected boolean isGroupOicallUsed() {
        return (mOnGroupMainListener != null) ? mOnGroupMainListener.getGDInfo().isGroupOicallUsed() : false;
    }

    protected boolean isUserOicallUsed() {
        return (mOnGroupMainListener != null) ? mOnGroupMainListener.getGDInfo().isUserOicallUsed() : false;
    }

    protected boolean isUserPolicyShownOrg() {
        int userPolicy = getUserPolicyShownOrg();
        return userPolicy > 0;
    }

    public boolean isNotUseOpenArticle() {
        Group group = getGroup();
        return (group != null) ? group.isNotUseOpenArticle() : false;
    }

    protected boolean isNotUserNorCategory() {
        Group group = getGroup();
        // With no group this returns true, unlike isNotUseOpenArticle, which returns false.
        return (group != null) ? group.isNotUseNorCategory() : true;
    }

    protected boolean isGroupUserSyncDone() {
        return false;
    }

    protected boolean isCurrentTab(int position) {
        // The activity decides the current tab when it hosts this fragment; otherwise the static
        // Tabs position is compared.
        if ((getContext() != null) && getContext() instanceof GroupMainActivity) {
            return ((GroupMainActivity)getContext()).isCurrentTab(position);
        } else {
            return Tabs.getPosition() == position;
        }
    }

    public void hideProgress(final int progress) {
        // Negative ids return early, so only a non-negative progress id reaches App.hideProgress,
        // and it does so on the UI thread.
        if (progress < 0)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress != -1)
                    App.hideProgress(getLifecycleActivity(), progress);
            }
        });
    }

    @Override
    public void onReceiver(Intent intent) {
    }

    protected String findIntentByName(Intent intent, String name) {
        return getIntentStr(intent, name);
    }

    protected void doGetGroupUsers(final String groupId, List<String> ids, final Callbacks.Callback1 onComplete) {
        ApiClient.getInstance().getGroupUsers(groupId, ids, new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object data, Object data1) {
                // Users are cached only on resultCode 0 with non-null data, and the cache is
                // written before onComplete runs so the callback can read it.
                if (resultCode == 0) {
                    if (data != null)
                        GroupUserManager.addGroupUsers(groupId, (List<GroupUser>) data);
                }

                // onComplete gets every result code, failures included, so callers must check it
                // themselves.
                if (onComplete != null)
                    onComplete.onDone(resultCode);
            }
        });
    }

    public void clickWriteButton() {

    }

    public void clickWriteButton(int type) {

    }
}
