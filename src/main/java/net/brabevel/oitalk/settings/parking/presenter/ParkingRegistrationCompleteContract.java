/*
 * Declares the contract for the screen shown after parking registration succeeds. It has an empty
 * model listener, a Presenter for closing and for the point popup result, and a View for the
 * follow-up screens.
 */
package net.brabevel.oitalk.settings.parking.presenter;

import android.content.Intent;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class ParkingRegistrationCompleteContract {
    public interface OnParkingRegistrationCompleteListener extends BaseModelListener {
    }

    public interface Presenter extends BasePresenter {
        /**
         * When checkDoNotShowAgain is true, the screen closes without the overlay guide.
         */
        void clickClosed(boolean checkDoNotShowAgain);
        void setPointPopupResult(Intent intent);
    }

    public interface View extends BaseView<Presenter> {
        /**
         * Shows the group name, phone number and the three flags that the model provides at init.
         */
        void initUi(String name, String phone, boolean emergencyNoti, boolean norType, boolean parkingSms);
        void startOverlaySettingsGuideActivity();
        void startParkingListActivity();
        void setResult(String id);
        void startPointPopupActivity();
        void startMainActivity(final String groupId);
    }
}
