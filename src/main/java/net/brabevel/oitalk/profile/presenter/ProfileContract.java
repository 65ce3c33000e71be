/*
 * Gathers the profile screen's shared pieces: error codes, its View and Presenter interfaces, and
 * two listener interfaces. GUProfilePresenter implements OnOiCallEventListener and uses these
 * error codes, so the group-user screen reuses the same oicall event flow and the same error
 * values.
 */
package net.brabevel.oitalk.profile.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;

public class ProfileContract
{
    /**
     * The four codes run from -100000 to -100003. GUProfilePresenter passes ERR_DO_NOT_CHAT and
     * ERR_NOT_REG_OIPHONE_NUMBER to showErrorBox(int).
     */
    public static final int ERR_OICALL_REMAINING_TIME_NOTI = -100001;
    public static final int ERR_OICALL_NOT_ENOUGH_TIME = -100002;
    public static final int ERR_NOT_REG_OIPHONE_NUMBER = -100003;
    public static final int ERR_DO_NOT_CHAT = -100000;

    public interface View
    {
        /**
         * Unlike the group-user updateUi, this takes department, rank, number, email and memo as
         * separate strings. Each feature, block and state flag is a separate boolean, so argument
         * order must match exactly.
         */
        public void updateView(String name, String thumbUrl, String department, String rank, String number, String email, boolean isChat, boolean isLiveChat, boolean isEdit, boolean isCall, boolean isOiCall, boolean isFavorite, boolean isReport, boolean isBlock,  boolean isMyChatRoom, boolean isEmail, boolean isFavoriteSelected, boolean isBlocked, boolean isRemoved, boolean isDeleted, boolean isClickable, String memo);
        public void updateBlock(boolean is);
        public void setFavoriteSelected(boolean selected);
        public void startReportActivity(String accountId);
        public void showErrorBox(String title, String message, int type);
        public void showErrorBox(int type);
        public void showAlertPopup(int remainSec, int usedSec, int status);
        /**
         * This form also takes the caller's own account id, which the group-user version does not.
         */
        public void startChatActivity(String groupId, String title, String myAccountId, String accountId);
        public void startEidtAccountActivity();
        public void startEidtGroupUserActivity(String groupId, String accountId, String groupUserName, String groupUserId);
        public void startImageViewerActivity(String url, String thumbUrl);
        public void startOiCallOutgoingDisplayActivity(String title, String formattedDisplayNumber);
        public void startOiCallWatingForConnectionActivity(String groupId, String groupName, String groupUserId, String phoneNumber, String sub, String title, int remainSec);
        public void startOicallEndActivity(String groupId, String groupName, String groupUserId, String phoneNumber, String title, int remainSec, int usedSec);
        public void actionDial(String number);
        public void startLiveChatCallActivity(String groupId, String liveChatSessionId, String source, String target);
        public void startOiphoneGuideActivity(Group group);
        public void startInboundOicallWatingForConnectionActivity(String groupId, String groupName, String groupUserName, String phoneNumber, String sub, String title, int remainSec, String virtualNumber);
        public void showDepartmentListDlg(List<Department> dlgItems);
        public void sendInboundOicall(OicallLog oicallLog, String groupId);
    }

    public interface Presenter
    {
        public void attachView(View view);
        public void detactView();
        public void setIntent(Intent intent);
        public void onUpdate();
        public void onEditDone();
        public void report();
        public void block();
        public void unblock();
        public void onReportResult();
        public void onResuming();
        public String getId();
        public void sendInboundCall();
        public void sendOiCall();
        public void requestOiCallUsageHistroy();
        /**
         * A tran id is what GUProfilePresenter requires before requesting usage history.
         */
        public boolean isEmptyTranId();
    }

    /**
     * As used by GUProfilePresenter, oiCallWaiting and oiCallEnd store the tran id from their
     * intent. For inbound calls with that id set, the flow finishes in oiCallUsageHistoryDone,
     * which opens the end screen.
     */
    public interface OnOiCallEventListener
    {
        /**
         * Outbound mode uses the receiver's name and E.164 number. Inbound mode forwards the
         * OicallLog together with the group id.
         */
        public void oiCallDone(Receiver user, OicallLog oicallLog);
        /**
         * The success flag decides whether an inbound retry goes on to request usage history.
         */
        public void oiCallEnd(Intent intent, boolean success);
        public void oiCallError(String title, String message, int code);
        public void oiCallFavoriteDone();
        public void oiCallUsageHistoryDone();
        /**
         * For inbound calls, showOicallEndActivity gates the usage history request. For other
         * modes, it is ignored and the model sends again.
         */
        public void oiCallWaiting(Intent intent, boolean showOicallEndActivity);
        public void oiWaitDisplayDone();
    }

    /**
     * Covers every clickable part of the profile screen. The group-user presenter has its own
     * versions of most of these but no favorite, my-chatroom or email-copy clicks.
     */
    public interface OnProfileClickListener
    {
        public void onClickOiCall();
        public void onClickLiveChat();
        public void onClickChat();
        public void onClickEdit();
        public void onClickFavorite();
        public void onClickProfile();
        public void onClickDeptMore();
        public void onClickMyChatroom();
        public void onClickCall();
        public void onClickEmailCopy();
    }
}
