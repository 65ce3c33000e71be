/*
 * Declares the contracts for a screen showing one group user's profile: the view only renders a
 * GroupUser, and the model reports a finished sync through onSyncDone.
 */
package net.brabevel.oitalk.apt.presenter;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.GroupUser;

public class AptGroupUserProfileContract {

    public interface View extends BaseView<Presenter> {
        void initUi(GroupUser groupUser);
    }

    public interface Presenter extends BasePresenter {
    }

    public interface OnAptGroupUserProfileListener extends BaseModelListener {
        void onSyncDone();
    }
}
