/*
 * Drives the call-list screen from an OiCallModel. It builds the model with itself as the request
 * listener and reloads it from the database at construction and on resume. It turns list toggles,
 * item clicks and returned activity intents into View calls that open the agreement, phone, guide,
 * waiting or end screens, and model results come back through the OiCallRequestListener methods,
 * which reach the view only while one is attached. A shared Handler runs the usage-history retry
 * and the group-sender sync one second later. attachView must come before any screen can be
 * opened, and detachView nulls both model and view for good, so most calls return early
 * afterwards.
 */
package net.brabevel.oitalk.oiphone.list.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.oiphone.list.OiCallList;
import net.brabevel.oitalk.oiphone.list.data.OiCallModel;

public class OiCallPresenter implements OiCallContract.Presenter, OiCallContract.OiCallRequestListener {
    private Activity activity = null;
    private OiCallContract.View view = null;
    private OiCallModel model = null;
    private Handler handler = null;
    private OiCallContract.OiCallListEventListener listEventListener = null;

    /**
     * The load callback reports list activation only if attachView has already set a view, so a
     * load that completes before attachView reports nothing.
     */
    public OiCallPresenter(Activity activity, Handler handler, OiCallContract.OiCallListEventListener listEventListener) {
        this.activity = activity;
        model = new OiCallModel(activity, this);
        this.handler = handler;
        this.listEventListener = listEventListener;
        model.loadFromDB(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if (model == null || view == null || listEventListener == null)
                    return;

                listEventListener.onOiCallListActivate(model.getGroupCount() > 0);
            }
        });
    }

    /**
     * True both before attachView and after detachView; the async callbacks use it because they
     * can return after the screen is gone.
     */
    private boolean isDetached() {
        return (model == null) || (view == null);
    }

    @Override
    public void attachView(OiCallContract.View view) { this.view = view; }

    @Override
    public void detachView() {
        // Cancels a pending usage-history retry so it cannot run after the model is released.
        if (handler != null)
            handler.removeCallbacks(usageHistoryTask);

        view = null;

        if (model != null)
            model.uninit();
        model = null;
    }

    @Override
    public String getTranId() { return (model != null) ? model.getTranId() : ""; }

    @Override
    public void onActivityResult(int reqCode, Intent data) {
        if (model == null) return;
        model.onActivityResult(reqCode, data);
    }

    @Override
    public void onGroupAgreeDone(Group group) {
        if (isDetached()) return;
        // Runs the whole click flow again for the group that just agreed, so the agreement check
        // is made afresh.
        onItemClick(group);
    }

    @Override
    public void onItemClick(Group group) {
        if (model == null || view == null) return;
        // The list is hidden before any branch, including the null-group one.
        view.hideListView(true);
        // A null group opens the representative selection screen instead of a group flow.
        if (group == null) {
            view.startOiCallRepresentativeSelectActivity();
            return;
        }
        // The selected id is kept in the model; setIntent later reads it back through
        // getSelectGroupId to rebuild the waiting screen.
        model.setSelectGroup(group._id);
        if (model.isSimple() && !model.isGroupAgree()) {
                view.startGroupAgreeActivity(group, OiCallModel.REQ_SHOP_GROUP_AGREE);
        } else {
            model.doSyncGroupSender(group._id, new Callbacks.Callback1() {
                @Override
                public void onDone(int val) {
                    // The detach check comes first because the sync may finish after detachView.
                    // Only a sync result of 0 opens a screen; any other value leaves the list
                    // hidden and starts nothing.
                    if (isDetached()) return;
                    if (val == 0) {
                        if (model.isOicallRegPhoneNumber(group._id))
                            view.startOitalkPhoneActivity(group);
                        else
                            view.startOiphoneGuideActivity(group);
                    }
                }
            });
        }
    }

    @Override
    public void onOiCallRequestDone(String tranId, String receiverName) {
        if (view == null) return;
        view.startOiCallOutgoingDisplayActivity(tranId, receiverName);
    }

    @Override
    public void onOiCallRequestError(int reasonCode, String title, String message) {
        if (view == null) return;
        view.showOiCallErrorBox(reasonCode, title, message);
    }

    @Override
    public void onOiCallUsageHistory() {
        // Does nothing when the model says a usage-history request is not possible now.
        if (model == null || !model.isOiCallUsageHistoryPossible()) return;
        model.doOiCallUsageHistory();
    }

    @Override
    public void onOiCallUsageHistoryDone(Group group, String tranId, String receiver, String receiverNumber, String frominfo) {
        if (view == null) return;
        view.startOicallEndActivity(group, tranId, receiver, receiverNumber, frominfo);
    }

    @Override
    public void onReOiCallUsageHistroy() {
        if (handler == null) return;
        // Each retry is posted 1000 ms later; several posts collapse into one run because the task
        // removes its own pending copies when it starts.
        handler.postDelayed(usageHistoryTask, 1000L);
    }

    @Override
    public void onResuming() {
        if (model == null) return;
        model.loadFromDB(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if (view == null) return;

                if (listEventListener != null)
                    listEventListener.onOiCallListActivate(model.getGroupCount() > 0);

                if (handler != null) {
                    // Removing before posting keeps a single pending sync: two resumes 300 ms
                    // apart give one sync, 1000 ms after the second.
                    handler.removeCallbacks(syncTask);
                    handler.postDelayed(syncTask, 1000);
                }
            }
        });
    }

    @Override
    public boolean sendOiCall(Intent data) {
        if (model == null) return false;
        return model.sendOiCall(data);
    }

    /**
     * Applies the intent returned by a call screen according to its request code; codes not listed
     * are ignored.
     */
    @Override
    public void setIntent(int reqCode, Intent intent) {
        if (model == null) return;
        switch (reqCode) {
            case OiCallList.REQ_CODE_OICALL_RESULT:
                if (intent == null) return;
                // Transaction id and receiver number are stored for every non-null result intent,
                // even when no call is placed afterwards.
                model.setTranId(model.getTranId(intent));
                model.setReceiverPhoneNumber(model.getReceiverPhoneNumber(intent));

                // Only a direct-connect result stores the receiver name and places the call at
                // once; otherwise the method stops after storing id and number.
                if (model.isDirectConnect(intent)) {
                    model.setReceiverName(model.getReceiverName(intent));
                } else {
                    return;
                }
                model.sendOiCall(model.getReceiverPhoneNumber(), model.getReceiverName());
                break;

            case OiCallList.REQ_CODE_OICALL_END:
                if (intent == null) return;
                model.setTranId(model.getTranId(intent));
                model.setReceiverPhoneNumber(model.getReceiverPhoneNumber(intent));

                // A retry goes ahead only when the model accepts the returned retry flag;
                // otherwise nothing follows the stored id and number.
                if (model.isRetryPossible(model.isRetryCall(intent))) {
                    if (model.isOiCallPossible()) {
                        // Unless the waiting screen is turned off, the group selected earlier is
                        // looked up and the outbound or inbound waiting screen opens with the
                        // E.164 form of the number and the text timeCheck builds from the
                        // remaining seconds.
                        if (!model.isOiPhoneWationgDoNotDisplay()) {

                            if (view == null) return;
                            String groupId = model.getSelectGroupId();
                            Group group = model.getGroup(groupId);
                            if (group == null) return;

                            if (!model.isInboundCall())
                                view.startOicallWatingForConnectionActivity(group,
                                                                                                                    model.getReceiverName(),
                                                                                                                    model.getPhoneNumberE164(model.getReceiverPhoneNumber()),
                                                                                                                    model.timeCheck(model.getRemainingSecond()));
                            else
                                view.startInboundOicallWatingForConnectionActivity(group,
                                                                                   model.getReceiverName(),
                                                                                   model.getPhoneNumberE164(model.getReceiverPhoneNumber()),
                                                                                   model.timeCheck(model.getRemainingSecond()));
                        } else {
                            // No waiting screen: place the call right away
                            model.sendOiCall(model.getReceiverPhoneNumber(), model.getReceiverName());
                        }
                    } else {
                        // When a call is not possible, an alert shows the model's remaining-time
                        // title and comment.
                        if (view == null) return;
                        view.showAlertPopup(model.getRemainingAlertTitle(),
                                model.getRemainingAlertComment(),
                                model.isCallTimeCheck());
                    }
                }
                break;

            case OiCallList.REQ_CODE_OICALL_WATING:
                // Only the receiver number is taken from a waiting-screen result.
                model.setReceiverPhoneNumber(model.getReceiverPhoneNumber(intent));
                break;
        }
    }

    @Override
    public void toggle() {
        // With no groups loaded the toggle does nothing.
        if (model == null || model.getGroupCount() == 0) return;

        List<Group> groupList = model.getGroups();
        // With two or more groups the list is refilled and its visibility flipped, animated both
        // ways.
        if (groupList.size() > 1) {      // Select
            if (view == null) return;
            view.updateListView(groupList, !model.isOicallRepresentativeListCheck());
            if (!view.isListViewVisible())
                view.showListView(true);
            else
                view.hideListView(true);
        } else {                                    // if one value, move change page
            // A single group skips the list and runs the same flow as onItemClick, but without
            // hiding the list and without a null-group branch.
            if (groupList.isEmpty() || view == null) return;
            final Group group = groupList.get(0);
            if (group == null) return;
            model.setSelectGroup(group._id);
            if (model.isSimple() && !model.isGroupAgree()) {
                view.startGroupAgreeActivity(group, OiCallModel.REQ_SHOP_GROUP_AGREE);
            } else {
                model.doSyncGroupSender(group._id, new Callbacks.Callback1() {
                    @Override
                    public void onDone(int val) {
                        if (isDetached()) return;
                        if (val == 0) {
                            if (model.isOicallRegPhoneNumber(group._id))
                                view.startOitalkPhoneActivity(group);
                            else
                                view.startOiphoneGuideActivity(group);
                        }
                    }
                });
            }
        }
    }

    /**
     * Posted by onReOiCallUsageHistroy; it clears any other pending copies of itself before asking
     * for the usage history again.
     */
    private Runnable usageHistoryTask = new Runnable() {
        @Override
        public void run() {
            if (handler == null) return;
            handler.removeCallbacks(this);
            onOiCallUsageHistory();
        }
    };

    /**
     * Posted by onResuming; it checks the model when it runs, so a sync posted before detachView
     * does nothing afterwards.
     */
    private Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            if (handler == null) return;
            handler.removeCallbacks(this);
            if (model == null) return;
            model.doSyncGroupSenders(null);
        }
    };
}
