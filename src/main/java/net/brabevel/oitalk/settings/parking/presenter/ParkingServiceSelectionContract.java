/*
 * Declares the contract of the parking service selection screen: Presenter takes the back,
 * register and unregister clicks, View shows results and opens the next screens, and
 * OnParkingServiceSelectionListener carries the model's registration result back to the presenter.
 */
package net.brabevel.oitalk.settings.parking.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.ShopCode;

public class ParkingServiceSelectionContract {
	public interface Presenter extends BasePresenter {
		void clickBack();
		void clickRegist();
		void clickUnregist();
	}

	public interface View extends BaseView<Presenter> {
		void showErrorBox(int errno, String name);
		void showJoinCompleteBox();
		void startParkingRegistrationActivity(ShopCode shopCode, List<String> addtionalData, List<String> addtionalDept
				, String etc0);
		void startParkingRegistrationCompleteActivity(String id, String phoneNum);
		/**
		 * The presenter passes the model's isNorType value as type.
		 */
		void onFinish(boolean type);
		void updateUi(String subTitle, boolean norType);
	}
	
	public interface OnParkingServiceSelectionListener extends BaseModelListener {
		void onRegistDone(String id, String phoneNum);
	}
}
