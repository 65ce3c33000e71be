/*
 * Defines the roles of a search for an account's emails by name and phone number. The view sets up
 * the input fields, shows the found emails with a transaction id, or opens a call request popup.
 * The presenter receives each field change and the popup's result. The listener delivers the found
 * emails.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Email;

public class FindEmailContract {
    public interface View extends BaseView<Presenter> {
        /**
         * The region code passed in is the current one, and phoneRegionCodes is the list offered;
         * the flag says whether the call request option is supported.
         */
        void initUi(String name, String phoneNumber, String phoneNumberRegionCode, List<String> phoneRegionCodes, boolean isThinkCallSupported);
        void startFindEmailResultActivity(List<Email> items, String tranId);

        /**
         * The finish flag is passed through to the popup screen.
         */
        void startThinkCallPopupActivity(String phoneNumberRegionCode, String phoneNumber, boolean finish);
    }

    public interface Presenter extends BasePresenter {
        void clickThinkCallRequest();
        void onNameTextChanged(String name);
        void onPhoneNumberTextChanged(String phoneNumber);
        void onRegionCodeChanged(String phoneRegionCode);

        /**
         * Result Intent returned when the call request popup completes.
         */
        void onThinkCallCompleted(Intent data);
    }

    public interface OnFindEmailListener extends BaseModelListener {
        /**
         * Delivers the list of found emails to the presenter.
         */
        void onFindEmailDone(List<Email> items);
    }
}
