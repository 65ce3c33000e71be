/*
 * Hosts a driver selection popup for one car and returns the chosen driver's group user id
 * together with the car number. The popup is built once in initView and shown with the car at the
 * end of onCreate. A selection finishes the activity directly, while back only hides the popup and
 * leaves finishing to the animation-end callback.
 */
package net.brabevel.oitalk.activity.popup;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.api.model.Driver;
import net.brabevel.oitalk.settings.parking.DriverSelectPopupWindow;

public class DriverSelectPopupActivity extends BasePermissionActivityV2 {
	private Car car;
	private DriverSelectPopupWindow.Builder popupBuilder;

	private void hide(){
		if (popupBuilder == null)
			return;

		popupBuilder.hide();
	}

	private void initView(){
		popupBuilder = DriverSelectPopupWindow.with(this).setView(findViewById(R.id.driver_select_container)).setOnSelectedListener((position, carNum, groupUserId) -> onDriverSelected(position, carNum, groupUserId)).setOnAnimationListener(new DriverSelectPopupWindow.BasePopupWindowBuilder.OnAnimationListener() {
			@Override
			public void onAnimationEnd() {
				finish();
			}

			@Override
			public void onAnimationStart() {

			}
		}).build();
	}

	private boolean isPopupOpened(){
		return popupBuilder != null && popupBuilder.opened() ? true : false;
	}

	private void onDriverSelected(int index, String carNum, String groupUserId){
		Driver driver = car != null ? car.getSelectedDriver() : null;
		// A result is set only when the car has no selected driver or has a different one; picking
		// the current driver finishes without a result, which the caller sees as cancelled.
		if ((driver == null) || !driver.group_user_id.equals(groupUserId)) {
			Intent intent = new Intent();
			intent.putExtra("car_num", car.car_num);
			intent.putExtra("group_user_id", groupUserId);
			setResult(RESULT_OK, intent);
		}

		finish();
	}

	private void showPopup(){
		if (popupBuilder == null)
			return;

		popupBuilder.show(car);
	}

	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(0, R.anim.down_anim);
	}

	@Override
	public void onBackPressed() {
		hide();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_driver_select_popup);
		initView();
		// A recreated activity reads the car from saved state; a value of any other type leaves
		// car null.
		Serializable serializable = savedInstanceState == null ? getIntent().getSerializableExtra("car") : savedInstanceState.getSerializable("car");
		if(serializable instanceof Car)
			this.car = (Car) serializable;

		showPopup();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// The car is saved so that recreation can show the same popup.
		if(car != null)
			outState.putSerializable("car", car);
	}

}
