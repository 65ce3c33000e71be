/*
 * Runs the group-user profile screen. It owns a GUProfileModel and is registered with it both as
 * load listener and as oicall event listener, then turns clicks and events into View calls.
 * Loading goes init, model.init, onInitDone, renderUi, whose callback starts syncDatas, then
 * onSyncDone, reloadData, onReloadDone and renderUi again. Most entry points bail out through
 * isUnavailable, so events arriving after detactView nulls model and view are dropped.
 */
package net.brabevel.oitalk.profile.presenter;

import android.content.Context;
import android.content.Intent;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.profile.data.GUProfileModel;

public class GUProfilePresenter implements GUProfileContract.Presenter, GUProfileModel.OnGUProfileListener, ProfileContract.OnOiCallEventListener {

    private GUProfileContract.View view = null;
    private GUProfileModel model = null;

    /**
     * True before attachView or after detactView. The model exists from construction, so view is
     * normally the missing side.
     */
    private boolean isUnavailable()
    {
        return this.model == null || this.view == null;
    }

    private void renderUi(Callbacks.Callback0 callback)
    {
        view.updateUi(model.getName(), model.getThumbUrl(), model.getDeptName(), model.getDeptCount(), model.getInfos(), !model.isHideChat(), !model.isHideLiveChat(), !model.isHideEdit(), model.isAgree(), model.isUninstall(), model.isGroupUserDeleted(), callback);
    }

    public GUProfilePresenter(Context context)
    {
        // Passes this twice, once as the profile listener and once as the oicall listener. The
        // view stays null until attachView.
        model = new GUProfileModel(context, this, this);
    }

    @Override
    public void attachView(GUProfileContract.View view) {
        this.view = view;
    }

    @Override
    public void detactView() {
        // uninit runs before the reference is dropped so the model can release what it holds, and
        // the later nulls make every guarded method a no-op.
        if(model != null)
            model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void editDone() {
        if(isUnavailable())
            return;

        model.reloadData();
    }

    @Override
    public String getId() {
        return model != null ? model.getId() : "";
    }

    @Override
    public void init(Intent intent)
    {
        if(isUnavailable())
            return;

        model.init(intent);
    }

    @Override
    public void oiCallDone(Receiver user, OicallLog oicallLog)
    {
        if(isUnavailable())
            return;

        // 0: outbound, 1: inbound
        if(model.getOicallMode() == 0) {
            view.startOiCallOutgoingDisplayActivity(user.name, user.phone_e164);
        }
        if(model.getOicallMode() == 1) {
            view.sendInboundOicall(oicallLog, model.getGroupId());
        }
    }

    @Override
    public void oiCallEnd(Intent intent, boolean success)
    {
        if(isUnavailable())
            return;

        // Acts only when the model judges the intent a retry and a phone number exists. It
        // re-reads the oicall status: a negative status shows the alert; otherwise the tran id is
        // taken from the intent. Inbound mode then requests usage history only when the call
        // succeeded and a tran id is present. Any other mode resends through sendOiCall.
        if(model.isOiCallRetry(intent)) {
            if(!model.isEmptyPhoneNumber()) {
                int res = model.getOiCallStatus();
                if(res < 0)
                    view.showAlertPopup(model.getRemainingSec(), model.getUsedSec(), res);
                else {
                    model.setTranId(intent);
                    if (model.getOicallMode() == 1) {
                        if(success && !model.isEmtpyTranId())
                            requestOiCallUsageHistroy();
                    }
                    else
                        sendOiCall();
                }
            }
        }
    }

    @Override
    public void oiCallError(String title, String message, int code)
    {
        if(isUnavailable())
            return;

        view.showErrorBox(title, message, code);
    }

    @Override
    public void oiCallFavoriteDone()
    {

    }

    @Override
    public void oiCallUsageHistoryDone()
    {
        if(isUnavailable())
            return;

        view.startOicallEndActivity(model.getGroupId(), model.getGroupName(), model.getGroupUserId(), model.getPhoneNumberE164(), model.getName(), model.getRemainingSec(), model.getUsedSec());
    }

    @Override
    public void oiCallWaiting(Intent intent, boolean showOicallEndActivity)
    {
        // Checks only the model, because this path calls no View method. It only stores the tran
        // id, requests history, or has the model send.
        if(this.model == null)
            return;

        model.setTranId(intent);
        if(model.getOicallMode() == 1) {
            if(showOicallEndActivity && !model.isEmtpyTranId())
                requestOiCallUsageHistroy();
        }
        else
            model.sendOiCall(false);

    }

    @Override
    public void oiWaitDisplayDone()
    {
        if(isUnavailable())
            return;

        // The contact name fills both the sub and title arguments.
        view.startInboundOicallWatingForConnectionActivity(model.getGroupId(), model.getGroupName(), model.getGroupUserId(), model.getPhoneNumberE164(), model.getName(), model.getName(), model.getRemainingSec(), model.getVirtualNum());
    }

    @Override
    public void onClickCall()
    {
        if(isUnavailable())
            return;

        String phoneNumber = model.getPhoneNumber();
        // An empty number ends the click silently, with no error box.
        if(model.isEmptyText(phoneNumber))
            return;

        view.actionDial(phoneNumber);
    }

    @Override
    public void onClickChat()
    {
        if(isUnavailable())
            return;

        // Chat needs the member's account id. Without it, only the error box appears.
        if(!model.isEmptyAccountId()) {
            view.startChatActivity(model.getGroupId(), model.getName(), model.getAccountId());
        }
        else {
            view.showErrorBox(ProfileContract.ERR_DO_NOT_CHAT);
        }
    }

    @Override
    public void onClickDeptMore()
    {
        if(isUnavailable())
            return;

        // With zero or one department the click does nothing.
        if(model.getDeptCount() >= 2)
            view.showDepartmentListDlg(model.getDepts());
    }

    @Override
    public void onClickEdit()
    {
        if(isUnavailable())
            return;

        view.startEidtGroupUserActivity(model.getGroupId(), model.getAccountId(), model.getName(), model.getGroupUserId());
    }

    @Override
    public void onClickLiveChat()
    {
        if(isUnavailable())
            return;

        view.startLiveChatCallActivity(model.getGroupId(), "", model.getMyAccountId(), model.getAccountId());
    }

    @Override
    public void onClickOiCall()
    {
        if(isUnavailable())
            return;

        // Finding no registered phone number for the group blocks the call. If the group also has
        // no registered senders, the error box is shown; otherwise the guide opens, unless the
        // group can't be found. Only with a number does the status check decide between the alert
        // and sendOiCall.
        boolean result = model.getRegPhoneNumber(model.getGroupId()).size() > 0;
        if(!result) {
            if(!model.isRegSenders(model.getGroupId())) {
                view.showErrorBox(ProfileContract.ERR_NOT_REG_OIPHONE_NUMBER);
            }
            else {
                Group group = model.getGroup(model.getGroupId());
                if(group == null)
                    return;

                view.startOiphoneGuideActivity(group);
            }
            return;
        }

        int res = model.getOiCallStatus();
        if(res < 0)
            view.showAlertPopup(model.getRemainingSec(), model.getUsedSec(), res);
        else
            sendOiCall();
    }

    @Override
    public void onClickProfile()
    {
        if(isUnavailable())
            return;

        if(model.isEmptyThumbUrl())
            return;

        view.startImageViewerActivity(model.getUrl(), model.getThumbUrl());
    }

    @Override
    public void onInitDone()
    {
        if(isUnavailable())
            return;

        // The callback runs after the view has drawn, possibly after detach, so it re-checks the
        // model itself.
        renderUi(new Callbacks.Callback0() {
            @Override
            public void onDone()
            {
                if(model != null)
                    model.syncDatas();
            }
        });
    }

    @Override
    public void onReloadDone()
    {
        if(isUnavailable())
            return;

        // Passing null here is what ends the chain. The init callback's syncDatas leads to
        // onSyncDone and reloadData. If this render also synced, sync and reload would repeat
        // forever.
        renderUi(null);
    }

    @Override
    public void onResuming()
    {
        if(isUnavailable())
            return;
    }

    @Override
    public void onSyncDone()
    {
        if(isUnavailable())
            return;

        model.reloadData();
    }

    @Override
    public void requestOiCallUsageHistroy()
    {
        // Skips the view check, since the request only needs the model and a non-empty tran id.
        // The result arrives later in oiCallUsageHistoryDone.
        if(model != null && !model.isEmtpyTranId())
            model.requestOiCallUsageHistory();
    }

    @Override
    public void sendOiCall()
    {
        if(isUnavailable())
            return;

        // For outbound mode, the waiting screen opens unless the model's do-not-display setting is
        // on, in which case the model sends immediately. Inbound mode always sends directly. Any
        // other mode value does nothing.
        if(model.getOicallMode() == 0) {
            if(!model.isOiCallDoNotDisplay())
                view.startOiCallWatingForConnectionActivity(model.getGroupId(), model.getGroupName(), model.getGroupUserId(), model.getPhoneNumberE164(), model.getName(), model.getName(), model.getRemainingSec());
            else
                model.sendOiCall(false);
        }
        else if(model.getOicallMode() == 1) {
            model.sendOiCall(false);
        }


    }
}
