/*
 * Mediates between the group main view and GroupMainModel. Calls from the view are checked against
 * isFinished, then either forwarded to the model or turned into view navigation. Model callbacks
 * through OnGroupMainModelListener are relayed back to the view. The model is created in the
 * constructor. onDetachView uninitialises it and nulls model, view and activity, after which
 * guarded methods do nothing or return a default. The floating-action menu relies on a pending
 * menu id kept in the model: clickFAMenu or setSubFAMenuId set it, and clickScheduleMenu or
 * clickChatMenu consume it and reset it to -1.
 */
package net.brabevel.oitalk.group.main.presenter;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.group.main.data.GDInfo;
import net.brabevel.oitalk.group.main.data.GroupMainModel;
import net.brabevel.oitalk.organization.tab.Tabs;

public class GroupMainPresenter implements GroupMainContract.Presenter
        , GroupMainModel.OnGroupMainModelListener {
    private Activity activity = null;
    private GroupMainContract.View view = null;
    private GroupMainModel model = null;

    public GroupMainPresenter(Activity activity, GroupMainContract.View view) {
        this.activity = activity;
        this.view = view;

        this.model = new GroupMainModel(this.activity, this);
    }


    //region Attributes
    @Override
    public boolean isFinished() {
        // True once either reference is null, which onDetachView causes; methods that touch both
        // model and view check this first.
        return (this.model == null || this.view == null);
    }

    @Override
    public boolean isGuest() {
        if (this.model != null) {
            return this.model.isGuest();
        } else {
            return false;
        }
    }

    @Override
    public boolean isSyncGroupUserDone() {
        if (this.model != null) {
            return this.model.isSyncGroupUserDone();
        } else {
            // Reports sync as done when no model exists, the opposite default from isGuest.
            return true;
        }
    }
    //endregion

    //region Methods for Activity
    @Override
    public void init(Intent intent) {
        if (this.model == null) { return; }

        this.model.init(intent);
    }

    @Override
    public void initDone(int progressId) {
        if (isFinished()) { return; }

        // The view is built from the model's current state first, and only then does syncGroup
        // start; its completion arrives through onGroupSyncDone.
        this.view.initView(this.model.getGroup()
                , this.model.getUserPolicyShownOrg()
                , this.model.isReadOnly()
                , this.model.isPlus()
                , this.model.isGuest()
                , this.model.isAd()
                , progressId);

        this.model.syncGroup();
    }

    @Override
    public void setProgressId(int progressId) {
        if (this.model == null) { return; }

        this.model.setProgressId(progressId);
    }

    @Override
    public void onReceiver(Intent intent) {
        if (this.model == null) { return; }

        // The callback reads the view field when it fires, so the null check sees a detach that
        // happened after the request; data is cast to Intent and result is forwarded as the mode.
        this.model.receiver(intent, new Callbacks.Callback2() {
            @Override
            public void onDone(int result, Object data) {
                if (view == null || data == null) { return; }

                view.onFragmentReceiver((Intent) data, result);
            }
        });
    }

    @Override
    public void onDetachView() {
        if (this.model != null) {
            // The model is uninitialised before the references are dropped, since nothing can
            // reach it afterwards.
            this.model.uninit();
        }

        this.model = null;
        this.view = null;
        this.activity = null;
    }

    @Override
    public void onResuming() {
        if (isFinished()) { return; }

        this.view.updateUi(this.model.isSecNotice());

        // The security-notice flag is shown once and then cleared, so the next resume does not
        // repeat it; badges are then refreshed for the current group and guest state.
        this.model.setSecNotice(false);
        this.model.getBadges(this.model.getGroupId(), this.model.isGuest());
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent intent) {
        if (isFinished()) { return; }

        // 20003 is the request code used when opening the group user list for chat, so that result
        // goes to the chat tab's fragment instead of the model.
        if (requestCode == 20003) {
            this.view.onFragmentResult(requestCode, resultCode, intent, Tabs.findPos(3, this.model.isGuest()));
            return;
        }

        this.model.activityResult(requestCode, intent);
    }

    @Override
    public void clickAppBarMenu(int which) {
        if (isFinished()) { return; }

        String oiGroupId = this.model.getGroupId();

        String oiGroupName = this.model.getGroupName();
        String oiGroupUserId = this.model.getGroupUserId();
        int userPolicy = this.model.getUserPolicyShownOrg();
        // Codes 10003, 10002, 10001 and 10000 open news, phone, settings and chart; any other
        // value does nothing.
        switch (which) {
            case 10003 :
                this.view.startGroupNewsActivity(oiGroupId, oiGroupName);
                break;
            case 10002 :
                int oiPhoneNumCount = this.model.getRegOiCallPhoneNumCount(oiGroupId);
                // With at least one registered number the phone screen opens, otherwise the guide.
                // For example, oicall mode 1 gives stackFlag 0, and any other mode gives 20000.
                if (oiPhoneNumCount > 0) {
                    this.view.startGroupOitalkPhoneActivity(oiGroupId, oiGroupName, oiGroupUserId
                            , userPolicy
                            , this.model.getOicallRemainingSec()
                            , this.model.getLastActivityClass()
                            , this.model.getOicallMode() == 1
                                ? 0 : 20000);
                } else {
                    this.view.startOiphoneGuideActivity(oiGroupId, oiGroupName, oiGroupUserId, userPolicy);
                }
                break;
            case 10001 :
                this.view.startGroupSettingsActivity(oiGroupId, oiGroupName, oiGroupUserId, this.model.isParkingPhoneUsed());
                break;
            case 10000 :
                this.view.startGroupChartActivity(oiGroupId, oiGroupName, oiGroupUserId
                        , this.model.isAdmin()
                        , this.model.isDepartmentAdmin()
                        , userPolicy
                        , this.model.getGroupUserCount());
                break;
        }
    }

    @Override
    public void clickFAMenu(int pos, int mode) {
        if (isFinished()) { return; }

        // Mode 3 first checks visibility (-103), then opens the user list when live chat is
        // disabled. If chat is allowed it skips the plus, read-only and department checks below,
        // because they are else-if branches.
        if (mode == 3) { // 채팅인 경우
            if (this.model.isCanNotSee()) {
                this.view.showErrorBox(-103);
                return;
            }

            if (this.model.isDisableLiveChat()){
                this.view.startGroupUserListActivity(this.model.getGroupId()
                        , this.model.getGroupName()
                        , this.model.getUserPolicyShownOrg()
                        , mode
                        , false
                        , 20003);
                return;
            }
        } else if (mode == 2) {
            // Mode 2 writes at once, before any of the plus, read-only or department restrictions
            // are applied.
            this.view.writeArticle(mode, this.model.isGuest());
            return;
        } else if (this.model.isPlus()) {
            this.view.showErrorBox(-100);
            return;
        } else if (this.model.isReadOnly()
                && mode != 1) {
            this.view.showErrorBox(-101);
            return;
        } else if (this.model.isDepartmentAdmin()
                && this.model.getDepartmentSubNum() <= 0
                && mode != 1) {
            this.view.showErrorBox(-102);
            return;
        }

        // Mode 0 writes an article directly, without opening the floating sub-menu.
        if (mode == 0) {
            this.view.writeArticle(mode, this.model.isGuest());
            return;
        }

        // A non-admin limited to private schedules skips the sub-menu. For example, mode 1 sets
        // pending id 1 and then clickScheduleMenu calls writeArticle(1, 1, guest).
        if (mode != 3
                && this.model.isAdmin() == false
                && this.model.isPrivacyScheduleOnly()) {
            this.model.setFAMenuId(1);
            clickScheduleMenu();
            return;
        }

        // Any other case opens the sub-menu, and the chosen item later arrives through
        // setSubFAMenuId.
        this.view.toggleFAMenu();
    }

    @Override
    public void clickScheduleMenu() {
        if (isFinished()) { return; }

        int id = this.model.getFAMenuId();
        // A negative id means no selection is pending; because the id is reset to -1 after use, a
        // repeated tap is ignored.
        if (id < 0) { return; }

        String oiGroupId = this.model.getGroupId();
        boolean isAdmin = this.model.isAdmin();
        boolean isTeamAdmin = this.model.isDepartmentAdmin();

        if (id == 0) {
            // Id 0 is refused with -102 for a non-admin whose applicable permission is 1, using
            // the user permission or the department-admin permission depending on role, when the
            // group has no sub-departments in the local database.
            if (isAdmin == false
                    && ((isTeamAdmin == false && this.model.getPermissionUserSchedule() == 1)
                        || (isTeamAdmin == true && this.model.getPermissionDepartmentAdminSchedule() == 1))
                    && DBManager.getInstance().isExistDepartmentsSub(oiGroupId) == false) {
                this.view.showErrorBox(-102);
                return;
            }
        }

        this.view.writeArticle(1, id, this.model.isGuest());

        this.model.setFAMenuId(-1);
    }

    @Override
    public void setSubFAMenuId(int id) {
        if (isFinished()) { return; }

        this.model.setFAMenuId(id);
    }

    @Override
    public void clickChatMenu() {
        if (isFinished()) { return; }

        int id = this.model.getFAMenuId();
        if (id < 0) { return; }

        // A pending id of 0 opens the list with isTalktalk true, and any other non-negative id
        // opens it with false.
        this.view.startGroupUserListActivity(
                this.model.getGroupId()
                , this.model.getGroupName()
                , this.model.getUserPolicyShownOrg()
                , 3
                , id == 0
                , 20003);

        this.model.setFAMenuId(-1);
    }

    @Override
    public void syncBadges() {
        if (isFinished()) { return; }

        this.model.getBadges(this.model.getGroupId(), this.model.isGuest());
    }

    @Override
    public boolean isExistGroupUser(String oiGroupId, String oiUserId) {
        if (this.model != null) {
            return this.model.isExistGroupUser(oiGroupId, oiUserId);
        } else {
            return false;
        }
    }

    @Override
    public void getGroupUsers(String groupId, List<String> groupUserIds) {
        if (isFinished()) { return; }

        this.model.getGroupUsers(groupId, groupUserIds);
    }

    @Override
    public GDInfo getGDInfo() {
        if (this.model != null) {
            return this.model.getGDInfo();
        } else {
            return null;
        }
    }

    @Override
    public void openFile(_File file) {
        if (isFinished()) { return; }

        // The model reports whether the file already exists through onDownloadFile.
        this.model.checkExistDownloadFile(file);
    }
    //endregion

    //region Listener for Model
    @Override
    public void onStartProgress(int progressId) {
        if (this.view == null) { return; }

        this.view.startProgress(progressId);
    }

    @Override
    public void onStopProgress(int progressId) {
        if (this.view == null) { return; }

        this.view.stopProgress(progressId);
    }

    @Override
    public void onUpdateProgress(int progressId
            , int title
            , int min
            , int max
            , int progress
            , String text) {
        if (this.view == null) { return; }

        this.view.updateProgressBar(progressId, title, min, max, progress, text);
    }

    @Override
    public void onDownloadFile(_File file, boolean isExist) {
        if (this.view == null
                || file == null) { return; }
        
        // An existing download only shows its name as downloading; otherwise the user is asked to
        // confirm the download.
        if (isExist == true) {
            this.view.showFileDownloading(file.name);
        } else {
            this.view.showConfirmFileDownloadDlg(file);
        }
    }

    @Override
    public void openFileDone(File file, String mime) {
        if (this.view == null) { return; }

        this.view.startOpenFile(file, mime);
    }

    @Override
    public void onGroupSyncDone() {
        if (this.model == null) { return; }

        // Stops the progress indicator under the id stored through setProgressId, marks user sync
        // done, then refreshes the fragments through onGroupUsersDone.
        onStopProgress(this.model.getProgressId());

        this.model.setSyncGroupUserDone(true);

        onGroupUsersDone(0);
    }

    @Override
    public void onGroupUsersDone(int faMenuId) {
        if (this.view == null) { return; }

        this.view.updateFragments();
    }

    @Override
    public void onUpdateBadge(int articleBadge, int newsBadge, int chatBadge, int noticeBadge, int scheduleBadge, int approvalBadge, boolean secNotice) {
        // Unlike the other relays, this one also requires the model to still exist.
        if (isFinished()) { return; }

        this.view.updateBadgeUi(articleBadge, newsBadge, chatBadge, noticeBadge, scheduleBadge, approvalBadge, secNotice);
    }

    @Override
    public void onUpdateGroupUserCount(int num) {
        if (this.view == null) { return; }

        this.view.updateGroupUserCount(num);
    }

    @Override
    public void onTabSelected(boolean canNotSee, boolean disableLiveChat, boolean isGuest, int pos) {
        if (this.view == null) { return; }

        this.view.tabSelected(canNotSee, disableLiveChat, isGuest, pos);
    }

    @Override
    public void onGroupChange(int progressId) {
        if (this.view == null) { return; }

        // Rebuilds the pager from the same model state that initDone uses, but does not start a
        // new sync.
        this.view.initViewPager(this.model.getGroup()
                , this.model.getUserPolicyShownOrg()
                , this.model.isReadOnly()
                , this.model.isPlus()
                , this.model.isGuest()
                , this.model.isAd()
                , progressId);
    }

    //endregion
}
