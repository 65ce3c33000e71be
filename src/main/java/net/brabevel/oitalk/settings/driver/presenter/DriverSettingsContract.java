/*
 * Defines the contract for the driver settings screen. The presenter writes user actions into a
 * model, the model reports completion through OnDriverSettingsListener, and the presenter repaints
 * the View. The updateUi overloads repaint everything, the switch with the phone/code and employee
 * phone fields, only the switch, or only the address.
 */
package net.brabevel.oitalk.settings.driver.presenter;

import android.content.Intent;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model._Map;

public class DriverSettingsContract {
    public interface OnDriverSettingsListener extends BaseModelListener {
        void onSyncDone();
        /**
         * The presenter passes needConfirm unchanged to View.onFinish.
         */
        void onApplyDone(boolean needConfirm);
        void onByEmployeePhoneDone();
    }

    public interface View extends BaseView<Presenter> {
        void initUi(boolean isSchedulerUsing, String phone_or_code, String empPhone, String nick, String address);

        void updateUi(boolean isSchedulerUsing, String phone_or_code, String empPhone, String nick, String address);
        void updateUi(boolean isSchedulerUsing, String phone_or_code, String empPhone);
        void updateUi(boolean isSchedulerUsing);
        void updateUi(String address);

        /**
         * Receives the model's current map so the view can open a map screen. A chosen start comes
         * back through Presenter.setStart(Intent).
         */
        void startMapActivity(_Map startMap);
        void onFinish(boolean isSuccess);
    }

    public interface Presenter extends BasePresenter {
        void clickSwitch(boolean checked);
        void clickByPhoneOrCode(String phone_or_code);
        void clickOpenMap();
        void clickApply();
        void clickForce();
        void clickRemoveStart();


        void setNickName(String nickName);
        void setPhoneOrCode(String phone_or_code);
        void setStart(Intent intent);
    }
}
