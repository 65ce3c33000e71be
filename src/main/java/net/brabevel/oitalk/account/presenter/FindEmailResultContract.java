/*
 * Declares the presenter, view and model-listener interfaces for the screen that lists found
 * emails. The view shows the list and returns the chosen email together with its transaction id.
 */
package net.brabevel.oitalk.account.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Email;

public class FindEmailResultContract {

    public interface Presenter extends BasePresenter {

        void clickOk();

    }

    public interface View extends BaseView<Presenter> {

        void updateList(List<Email> emails);
        /**
         * Used by clickOk to hand back the selected email and the transaction id from the model.
         */
        void setResult(String selectEmail, String tranId);

    }

    public interface OnFindEmailResultListener extends BaseModelListener {

    }
}
