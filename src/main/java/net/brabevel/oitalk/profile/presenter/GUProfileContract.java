/*
 * Declares the two sides of the group-user profile screen. The Presenter receives the launching
 * intent, clicks, edit results and resume events. It answers through View methods that redraw the
 * profile, show error or alert boxes, open chat, edit, image, oicall and live chat screens, or
 * dial a number. GUProfilePresenter implements the Presenter and calls only these View methods.
 */
package net.brabevel.oitalk.profile.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.profile.data.ProfileItem;

public class GUProfileContract
{
    public interface View
    {
        /**
         * The implementation fills doChat, doLiveChat and doEdit by negating the model's hide
         * flags, isClickable from isAgree, and isRemoved from isUninstall. The callback is null on
         * reload. After the first load it is the step that starts model.syncDatas, so the view
         * must accept null and must invoke a non-null callback for the sync to happen.
         */
        public void updateUi(String name, String thumbUrl, String deptName, int deptCnt, List<ProfileItem> profileItems, boolean doChat, boolean doLiveChat, boolean doEdit, boolean isClickable, boolean isRemoved, boolean groupUserDeleted, Callbacks.Callback0 callback);
        public void showErrorBox(String title, String message, int type);
        /**
         * Receives bare codes such as ProfileContract.ERR_DO_NOT_CHAT or
         * ERR_NOT_REG_OIPHONE_NUMBER.
         */
        public void showErrorBox(int type);
        /**
         * The status passed here is always the negative value returned by the model's
         * getOiCallStatus.
         */
        public void showAlertPopup(int remainSec, int usedSec, int status);
        public void startChatActivity(String groupId, String title, String accountId);
        public void startEidtGroupUserActivity(String groupId, String accountId, String groupUserName, String groupUserId);
        public void startImageViewerActivity(String url, String thumbUrl);
        public void startOiCallOutgoingDisplayActivity(String title, String formattedDisplayNumber);
        /**
         * This is the outbound waiting screen. The inbound counterpart below also takes a virtual
         * number.
         */
        public void startOiCallWatingForConnectionActivity(String groupId, String groupName, String groupUserId, String phoneNumber, String sub, String title, int remainSec);
        public void startOicallEndActivity(String groupId, String groupName, String groupUserId, String phoneNumber, String title, int remainSec, int usedSec);
        public void actionDial(String number);
        public void startLiveChatCallActivity(String groupId, String liveChatSessionId, String source, String target);
        public void startOiphoneGuideActivity(Group group);
        public void startInboundOicallWatingForConnectionActivity(String groupId, String groupName, String groupUserName, String groupUserPhoneNumber, String sub, String title, int remainSec, String virtualNumber);
        /**
         * Only called when the model reports two or more departments.
         */
        public void showDepartmentListDlg(List<Department> dlgItems);
        public void sendInboundOicall(OicallLog oicallLog, String groupId);
    }

    public interface Presenter
    {
        /**
         * Must be called before init. Without a view, init and every other guarded call return
         * without doing anything.
         */
        public void attachView(View view);
        /**
         * In the implementation, this uninitializes and drops the model. After it runs, the
         * presenter ignores later calls, and getId returns an empty string.
         */
        public void detactView();
        public void init(Intent intent);
        public void editDone();
        public void onClickOiCall();
        public void onClickLiveChat();
        public void onClickProfile();
        public void onClickChat();
        public void onClickCall();
        public void onClickDeptMore();
        public void onClickEdit();
        public void onResuming();
        public String getId();
        public void requestOiCallUsageHistroy();
        public void sendOiCall();
    }

}
