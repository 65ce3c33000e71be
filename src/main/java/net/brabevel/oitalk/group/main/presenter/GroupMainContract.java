/*
 * Declares the two halves of the group main screen's contract. The View side receives navigation,
 * dialog, progress, badge and fragment-forwarding commands. The Presenter side receives lifecycle
 * input, menu clicks, broadcast intents and activity results. In GroupMainPresenter, each
 * Presenter call is answered by reading GroupMainModel state and invoking View methods, and model
 * callbacks are relayed back to the View.
 */
package net.brabevel.oitalk.group.main.presenter;

import android.content.Intent;

import java.io.File;
import java.util.List;

import net.brabevel.oitalk.activity.base.BasePresenter;
import net.brabevel.oitalk.activity.base.BaseView;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.group.main.data.GDInfo;

public interface GroupMainContract {
    interface View extends BaseView<Presenter> {
        void toggleFAMenu();

        void startOiphoneGuideActivity(String oiGroupId, String oiGroupName, String oiGroupUserId, int userPolicy);
        /**
         * GroupMainPresenter passes stackFlag as 0 when the model's oicall mode is 1, otherwise
         * 20000.
         */
        void startGroupOitalkPhoneActivity(String oiGroupId, String oiGroupName, String oiGroupUserId, int userPolicy, int remainingSec, Class<?> lastActivityClass, int stackFlag);

        /**
         * GroupMainPresenter passes requestCode 20003 here, and results carrying that code are
         * sent back through onFragmentResult rather than to the model.
         */
        void startGroupUserListActivity(String oiGroupId, String oiGroupName, int userPolicy, int mode, boolean isTalktalk, int requestCode);

        void startFidoActivity();
        void startGroupSettingsActivity(String oiGroupId, String oiGroupName, String oiGroupUserId, boolean parkingPhoneUsed);
        void startGroupChartActivity(String oiGroupId, String oiGroupName, String oiGroupUserId, boolean isAdmin, boolean isDeptAdmin, int userPolicy, int groupUserListCount);
        /**
         * GroupMainPresenter uses this form for menu modes 0 and 2.
         */
        void writeArticle(int type, boolean forGuest);
        /**
         * GroupMainPresenter uses this form with type 1, passing the pending floating-menu id as
         * index.
         */
        void writeArticle(int type, int index, boolean forGuest);
        /**
         * GroupMainPresenter passes the model's secNotice flag here on resume, then clears it.
         */
        void updateUi(boolean secNotice);
        void updateBadgeUi(int articleBadge
                , int newsBadge
                , int chatBadge
                , int noticeBadge
                , int scheduleBadge
                , int approvalBadge
                , boolean secNotice);

        void initViewPager(Group group
                , int userPolicy
                , boolean readOnly
                , boolean plus
                , boolean guest
                , boolean isAd
                , int progressKey);
        void updateFragments();
        void startGroupNewsActivity(String groupId, String groupName);
        void tabSelected(boolean canNotSee, boolean disableLiveChat, boolean isGuest, int pos);
        void startProgress(int progressId);
        void stopProgress(int progressId);
        void showErrorBox(int error);
        void updateProgressBar(int progressId
                , int title
                , int min
                , int max
                , int progress
                , String text);

        void showConfirmFileDownloadDlg(_File file);
        void startOpenFile(File file, String mime);
        void showFileDownloading(String name);

        void updateGroupUserCount(int num);
        void initView(Group group
                , int userPolicy
                , boolean readOnly
                , boolean plus
                , boolean guest
                , boolean isAd
                , int progressKey);
        /**
         * mode is the result code reported by the model's receiver callback, and intent is the
         * data object it returned.
         */
        void onFragmentReceiver(Intent intent, int mode);
        /**
         * fragmentChatPos is the tab position GroupMainPresenter gets from Tabs.findPos(3,
         * isGuest).
         */
        void onFragmentResult(int reqCode, int resCode, Intent intent, int fragmentChatPos);
    }

    interface Presenter extends BasePresenter {
        boolean isGuest();
        boolean isSyncGroupUserDone();

        void init(Intent intent);

        void setProgressId(int progressId);

        void openFile(_File file);

        void clickAppBarMenu(int which);

        void clickFAMenu(int pos, int mode);
        void clickScheduleMenu();
        void clickChatMenu();

        void syncBadges();

        /**
         * Stores a pending sub-menu id that clickScheduleMenu or clickChatMenu reads; in
         * GroupMainPresenter a negative id means nothing is pending.
         */
        void setSubFAMenuId(int id);

        boolean isExistGroupUser(String oiGroupId, String oiUserId);
        void getGroupUsers(String oiGroupId, List<String> oiUserIds);

        void onReceiver(Intent intent);

        void activityResult(int requestCode, int resultCode, Intent intent);

        /**
         * GroupMainPresenter returns null here once the model has been released.
         */
        GDInfo getGDInfo();
    }
}
