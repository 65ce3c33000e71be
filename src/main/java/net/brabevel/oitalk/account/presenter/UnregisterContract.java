/*
 * Declares the account-deletion screen's contract: the presenter takes the unregister click, the
 * model reports completion, and the view then opens the join screen.
 */
package net.brabevel.oitalk.account.presenter;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class UnregisterContract {
    public interface OnUnregisterListener extends BaseModelListener {
        void onDeleteDone();
    }

    public interface View extends BaseView<Presenter> {
        void startJoinMemberActivity();
    }

    public interface Presenter extends BasePresenter {
        void clickUnregister();
    }
}
