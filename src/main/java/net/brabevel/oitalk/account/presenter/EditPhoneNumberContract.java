/*
 * Defines the roles of a phone number edit screen. The view shows a title along with a list of
 * phone numbers already used. OnEditPhoneNumberListener adds nothing to BaseModelListener.
 */
package net.brabevel.oitalk.account.presenter;

import java.io.Serializable;
import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class EditPhoneNumberContract {
    public interface View extends BaseView<Presenter> {
        void setResult(Serializable id, String data);
        /**
         * usedPhoneNumbers comes from the model once its init finishes.
         */
        void updateUi(String title, List<String> usedPhoneNumbers);
    }

    public interface Presenter extends BasePresenter {
        void clickDone();
        String getTitle();
        void setText(String text);
    }

    public interface OnEditPhoneNumberListener extends BaseModelListener {

    }
}
