/*
 * Declares the three roles of the invite-members screen. The View draws contact lists and the
 * current selection, and closes with a sequence number, callback name and error code. The
 * Presenter receives user actions, and the listener carries the model's search, invite and load
 * results back to the presenter.
 */
package net.brabevel.oitalk.invitation.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Target;
import net.brabevel.oitalk.contact.model.LocalContact;

public class InviteMembersContract {
    /**
     * 表示层
     */
    public interface View extends BaseView<Presenter> {
        void initUi(List<LocalContact> data);
        void updateUi(List<LocalContact> data);
        /**
         * isNotify is true when the presenter refreshes after a single check or removal, and false
         * after it clears all selections on the SMS path.
         */
        void updateSelectedsUi(List<LocalContact> selecteds, boolean  isNotify);
        void initTitle(boolean isAPT);
        /** 结束表示层*/
        void finish(int seqNumber, String callbackName, int errCode);
        void sendSmss(int seqNumber, String callbackName, List<Target> targets);
        void sendSms(String phoneNumbers, String name, String url);
    }

    /**
     * 逻辑层
     */
    public interface Presenter extends BasePresenter {
        boolean isApt();
        void search(String keyword);
        void setChecked(long userId);
        void remove(long userId);
        void send();
        void onBackPressed();
    }

    public interface OnInviteMembersListener extends BaseModelListener {
        void onSearchDone(List<LocalContact> data);
        void onInviteDone(int errCode);
        void onLoadDone();
    }
}
