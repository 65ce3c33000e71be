/*
 * Defines the three roles of a parking SMS settings screen as nested interfaces. The View renders
 * the form, dialogs and screen transitions. The Presenter takes user clicks, selections and
 * results from other screens. OnParkingSmsSettingsListener receives the model's completion
 * callbacks, which the presenter turns into View calls.
 */
package net.brabevel.oitalk.apt.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.terms.data.TermsType;

public class ParkingSmsSettingsContract {
    public interface View extends BaseView<Presenter> {
        /**
         * Takes the whole form in one call, and onInitDone and onSyncDone both use it. The two int
         * positions select an entry in phoneNumbers and in menuItems.
         */
        void initUi(String realName, List<String> phoneNumbers, int phoneNumberCheckedPos, String carNum, List<String> menuItems, int arsPos, boolean registerLaterButtonVisible, String submitText);

        void onFinish();

        void showCompletedBox(boolean isSms);

        void showRealNameConfirmBox(String carNum);

        void showRegiterLaterBox(boolean isIncomplete);

        void showTermsBox(TermsType termsType, String[] contents);

        void startGuideActivity(String url);

        /**
         * The presenter calls this only when the model reports a join, so isJoin arrives as true.
         */
        void startParkingRegistrationCompleteActivity(String groupId, String groupUserId, boolean isJoin);

        void startRealNameModifyActivity(String realName);

        void updateUi(String realName);
    }

    public interface Presenter extends BasePresenter {
        void clickForceUpdateParkingPhone();

        void clickGuide();

        void clickLink(TermsType termsType);

        void clickRealNameModify();

        void clickRegister();

        void clickRegisterLater();

        boolean isApartment();

        void setARS(int pos);

        void setPhoneNumberChecked(int pos);

        void setRealNameModifyResult(Intent data);
    }

    /**
     * Each callback reports that an operation started by the presenter has finished, so the
     * presenter can stop progress or show its outcome.
     */
    public interface OnParkingSmsSettingsListener extends BaseModelListener {
        void onRegiterDone();

        void onSyncDone();

        void onTermsLoadDone(TermsType termsType, String[] contents);

        void onUpdateDone();
    }
}
