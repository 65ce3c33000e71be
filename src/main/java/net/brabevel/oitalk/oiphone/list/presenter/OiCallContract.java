/*
 * Declares the contract between the call-list screen, its presenter and its model as nested
 * interfaces. View is what the presenter drives: showing, hiding and refilling the group list and
 * opening the agreement, phone, guide, waiting, end and error screens. Presenter is what the
 * screen calls on lifecycle events, list clicks and returned activity results.
 * OiCallRequestListener carries model results back, and OiCallPresenter implements it and hands
 * itself to its model. OiCallListEventListener reports whether the list has any groups.
 */
package net.brabevel.oitalk.oiphone.list.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.api.model.Group;

public class OiCallContract {
    public interface View {
        void showListView(boolean isAnimation);
        void hideListView(boolean isAnimation);
        /**
         * OiCallPresenter passes the negation of the model's representative-list check as this
         * flag.
         */
        void updateListView(List<Group> list, boolean isOiPhoneItemVisible);
        boolean isListViewVisible();
        void startOiCallOutgoingDisplayActivity(String tranId, String receiverName);
        void showOiCallErrorBox(int reasonCode, String title, String message);

        void startOitalkPhoneActivity(Group group);
        void startOiphoneGuideActivity(Group group);
        void startOiCallRepresentativeSelectActivity();
        /**
         * reqCode is the request code the agreement screen is started with; OiCallPresenter passes
         * OiCallModel.REQ_SHOP_GROUP_AGREE.
         */
        void startGroupAgreeActivity(Group group, int reqCode);
        void startOicallEndActivity(Group group, String tranId, String receiver, String receiverNumber, String frominfo);
        void startOicallWatingForConnectionActivity(Group group, String receiver, String receiverNumber, String frominfo);
        void startInboundOicallWatingForConnectionActivity(Group group, String receiver, String receiverNumber, String frominfo);
        void showAlertPopup(String title, String message, boolean check);
    }

    public interface Presenter {
        void attachView(View view);
        void detachView();
        void toggle();
        void onActivityResult(int requestCode, Intent data);
        void setIntent(int requestCode, Intent intent);
        boolean sendOiCall(Intent intent);
        String getTranId();
        void onItemClick(Group group);
        void onOiCallUsageHistory();
        void onResuming();
    }

    public interface OiCallRequestListener {
        void onGroupAgreeDone(Group group);
        void onOiCallRequestDone(String tranId, String receiverName);
        void onOiCallRequestError(int reasonCode, String title, String message);
        void onOiCallUsageHistoryDone(Group group, String tranId, String receiver, String receiverNumber, String frominfo);
        void onReOiCallUsageHistroy();
    }

    public interface OiCallListEventListener {
        /**
         * OiCallPresenter passes true when the freshly loaded model holds at least one group.
         */
        void onOiCallListActivate(boolean newVal);
	}

    public interface OiCallAnimationListener {
        void onStart();
        void onEnd();
    }
}
