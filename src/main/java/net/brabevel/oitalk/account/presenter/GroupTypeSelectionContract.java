/*
 * Declares the contract for the screen where a user picks how to reach a group: chat only, a QR
 * scan, or code input. QR and code results arrive as activity-result triples. The view can then
 * open the main screen, with or without a group id, or the department/etc selection or parking
 * registration screens, which take a ShopCode and a code.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.ShopCode;

public class GroupTypeSelectionContract {

    public interface Presenter extends BasePresenter {

        void onClickOnlyChat();

        void onQRCodeResult(int requestCode, int resultCode, Intent data);

        void onCodeInputResult(int requestCode, int resultCode, Intent data);

    }

    public interface View extends BaseView<Presenter> {

        void initUi(String name);

        void startMainActivity();

        /**
         * The overload with an id is used when code input returns a group_id.
         */
        void startMainActivity(String groupId);

        void startQRCodeInputActivity(String domain);

        void startPointPopupActivity();

        void startDepartmentOrEtcSelectionActivity(ShopCode shopCode, String code);

        void startParkingRegistrationActivity(ShopCode shopCode, String code);

    }

    public interface OnGroupTypeSelectionListener extends BaseModelListener {

    }

}
