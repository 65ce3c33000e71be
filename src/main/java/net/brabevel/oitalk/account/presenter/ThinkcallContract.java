/*
 * Groups the interfaces that wire the phone-number screen together. The model listener reports
 * whether an account exists. The view sets up the country and number fields and opens the join,
 * login or popup screen. The presenter receives the number, region and popup result.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class ThinkcallContract {
    public interface OnThinkcallListener extends BaseModelListener {
        /**
         * isExist tells the presenter whether to open the login screen or the join screen.
         */
        void onAccountState(boolean isExist);
    }

    public interface View extends BaseView<Presenter> {
        /**
         * isEmptyDevicePhoneNumber is supplied from the model's isEmptyDevicePhoneNumber.
         */
        void initUi(List<String> displayCountires, String countryName, String phoneNumber, boolean isEmptyDevicePhoneNumber);
        void startJoinMemberActivity(String phoneNumber, String tranId);
        void startLoginActivity(String phoneNumber, String tranid, boolean isAuto, boolean isPostAuth);
        void startThinkCallPopupActivity(String phoneNumberE164, boolean isMobile);
    }

    public interface Presenter extends BasePresenter {
        void clickThinkcallRequest(String phoneNumberE164);
        void onRegionCodeChanged(String countryName);
        void onTextChanged(String phoneNumber);
        /**
         * data is the result intent returned by the popup screen.
         */
        void onThinkCallCompleted(Intent data);
    }
}
