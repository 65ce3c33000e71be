/*
 * Groups the three interfaces of the verification screen: model listener, view and presenter,
 * adding only the success callback, the completion box and the message entry point to their base
 * types.
 */
package net.brabevel.oitalk.account.kmc.presenter;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class KMCAuthContract {
    public interface OnKMCAuthListener extends BaseModelListener {
        void onCertResultDone();
    }

    public interface View extends BaseView<Presenter> {
        void showAuthCompleteBox();
    }

    public interface Presenter extends BasePresenter {
        void message(String message);
    }
}
