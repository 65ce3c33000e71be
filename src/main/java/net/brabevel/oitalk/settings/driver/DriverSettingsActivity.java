/*
 * Driver-mode settings screen with an on/off switch, a recommender field for a phone or code with
 * a confirm button, a nickname field and a starting point picked on a map. User actions go to a
 * presenter that onCreate builds over a model. The presenter pushes state back through the
 * updateUi overloads, onFinish, the progress methods and showErrorBox. Picking a start point opens
 * the map screen for a result, which returns through onActivityResult to presenter.setStart.
 * onDestroy clears the presenter and edit views, so each handler checks for null first.
 */
package net.brabevel.oitalk.settings.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.customview.CustomEditTextView;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.map.MapsActivity;
import net.brabevel.oitalk.settings.driver.model.DriverSettingsModel;
import net.brabevel.oitalk.settings.driver.presenter.DriverSettingsContract;
import net.brabevel.oitalk.settings.driver.presenter.DriverSettingsPresenter;

public class DriverSettingsActivity extends BasePermissionActivityV2 implements
		DriverSettingsContract.View {

	private ScrollView scrollView;
	private SwitchCompat switchView;
	private CustomEditTextView recommendedEdit;
	private CustomEditTextView nickNameEdit;
	private TextView recommendedNameView;
	private TextView startingPointView;
	private Button okButton;
	private FrameLayout deleteLayout;
	private LinearLayout addressLayout;
	/**
	 * Assigned only through setPresenter during onCreate and cleared in onDestroy.
	 */
	private DriverSettingsContract.Presenter presenter;

	private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
		if(this.presenter != null)
			this.presenter.clickSwitch(isChecked);
	}

	private void onConfirmClicked(View v) {
		// The keyboard is closed before the recommender text is submitted; if the edit view is
		// gone an empty string is sent.
		SoftKeyboard.close(v);

		if(this.presenter != null) {
			this.presenter.clickByPhoneOrCode(
					this.recommendedEdit != null ?
					this.recommendedEdit.getText() : "");
		}
	}

	private void onApplyClicked(View v) {
		if(this.presenter != null)
			this.presenter.clickApply();
	}

	/**
	 * Runs on every recommender text change: the confirm button is shown only from four characters
	 * up, so "123" hides it and "1234" shows it.
	 */
	private void updateOkButtonVisibility(String text) {
		if(this.okButton == null)
			return;

		int minLen = 4;
		this.okButton.setVisibility(text.length() >= minLen ?
				View.VISIBLE : View.GONE);
	}

	/**
	 * Clearing the field makes it editable again, since updateUi disables it once a recommender is
	 * set, and resets the presenter's phone or code to an empty string.
	 */
	private void onRecommendedCleared() {
		if(this.recommendedEdit != null)
			this.recommendedEdit.setEnabled(true);

		if(this.presenter != null)
			this.presenter.setPhoneOrCode("");
	}

	/**
	 * Done on the keyboard submits the same text the confirm button does; returning true consumes
	 * that action, and any other action returns false so default handling runs.
	 */
	private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if(this.presenter != null) {
				this.presenter.clickByPhoneOrCode(
						this.recommendedEdit != null ?
							this.recommendedEdit.getText() : "");
			}
			return true;
		}

		return false;
	}

	private void onRecommendedFocusChanged(boolean focus) {
		if(focus) scrollToViewDelayed(this.scrollView, findViewById(R.id.v_recommended_container));
	}

	private void onNickNameChanged(String text) {
		if(this.presenter != null)
			this.presenter.setNickName(text);
	}

	private void onNickNameFocusChanged(boolean focus) {
		if(focus) scrollToViewDelayed(this.scrollView, nickNameEdit);
	}

	private void onAddressClicked(View v) {
		if(this.presenter != null)
			this.presenter.clickOpenMap();
	}

	private void onDeleteClicked(View v) {
		if(this.presenter != null)
			this.presenter.clickRemoveStart();
	}

	/**
	 * The value passed by the dismiss listener is not used; the screen always finishes with
	 * RESULT_OK.
	 */
	private void finishAfterDismiss(int result) {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Centers the view's midpoint in the scroll view, using the view's top and bottom in its
	 * parent's coordinates: with top 800, bottom 1000 and height 600 the target is (800 + 1000 -
	 * 600) / 2 = 600, and 600 + 300 = 900 is that midpoint.
	 */
	private static void scrollViewToCenter(View view, ScrollView scrollView) {
		int top = view.getTop();
		int bottom = view.getBottom();
		int height = scrollView.getHeight();
		Debug.trace("++ top = " + top + ", bottom = " + bottom + ", scroll height = " + height);
		scrollView.smoothScrollTo(0, (top + bottom - height) / 2);
	}

	/**
	 * Used as the dismiss listener of the -4900 error box, so the presenter's clickForce runs once
	 * the user closes it.
	 */
	private void onForceClicked(int result) {
		if(this.presenter != null)
			this.presenter.clickForce();
	}

	/**
	 * 1000 / 5 gives a 200 ms delay; posting to the scroll view runs the centering later on the UI
	 * thread instead of inside the focus callback.
	 */
	private void scrollToViewDelayed(final ScrollView scrollView, final View view) {
		scrollView.postDelayed(() -> scrollViewToCenter(view, scrollView),
				1000 / 5);
	}

	private void initView() {

		this.scrollView = findViewById(R.id.v_scroll);

		this.switchView = findViewById(R.id.v_switch);
		this.switchView.setTextOn(getString(R.string.label_on_upper));
		this.switchView.setTextOff(getString(R.string.label_off_upper));
		this.switchView.setOnCheckedChangeListener(this::onSwitchChanged);

		TextView descView = this.findViewById(R.id.tv_desc);
		// One builder is reused: first for this description, then reset with setLength(0) for the
		// recommender name hint below.
		StringBuilder sb = new StringBuilder();
		sb.append("'").append(getString(R.string.label_oidriver_name)).append("' ")
		  .append(getString(R.string.msg_driver_settings_desc));
		descView.setText(sb.toString());

		this.recommendedEdit = findViewById(R.id.et_recommended);

		this.okButton = findViewById(R.id.btn_ok);
		this.okButton.setOnClickListener(this::onConfirmClicked);

		// Text changes drive the confirm button's visibility, clearing resets the field and
		// presenter, Done submits, and gaining focus scrolls the field into view.
		this.recommendedEdit.setOnCustomEditTextViewListener(this::updateOkButtonVisibility);
		this.recommendedEdit.setOnCustomEditTextViewClearListener(this::onRecommendedCleared);
		this.recommendedEdit.getEditText().setOnEditorActionListener(this::onEditorAction);
		this.recommendedEdit.setOnCustomEditTextViewFocusChangeListener(this::onRecommendedFocusChanged);

		this.recommendedNameView = findViewById(R.id.tv_recommended_person_name);
		sb.setLength(0);
		this.recommendedNameView.setHint(
				sb.append(getString(R.string.label_recommended_person_name))
					.append(" : ")
					.append(getString(R.string.label_none))
					.toString());

		this.nickNameEdit = findViewById(R.id.et_nick_name);
		this.nickNameEdit.setOnCustomEditTextViewListener(this::onNickNameChanged);
		this.nickNameEdit.setOnCustomEditTextViewFocusChangeListener(this::onNickNameFocusChanged);

		this.addressLayout = findViewById(R.id.btn_addr);
		this.addressLayout.setOnClickListener(this::onAddressClicked);

		this.startingPointView = findViewById(R.id.tv_starting_point);
		this.deleteLayout = findViewById(R.id.btn_delete);
		this.deleteLayout.setOnClickListener(this::onDeleteClicked);

		this.findViewById(R.id.btn_apply).setOnClickListener(this::onApplyClicked);
	}

	@Override
	public void initUi(boolean isChecked, String recomender, String phone, String name, String startPoint) {
		// The first fill goes through the same path as later full refreshes.
		updateUi(isChecked, recomender, phone, name, startPoint);
	}

	@Override
	public void updateUi(boolean isChecked, String recomender, String phone, String name, String startPoint) {
		if(this.switchView != null)
			this.switchView.setChecked(isChecked);

		if(this.recommendedEdit != null) {
			// The field is editable only when the switch is on and isEmptyText reports no
			// recommender yet, so an existing recommender stays locked until the field is cleared.
			this.recommendedEdit.setEnabled(isChecked ?
				isEmptyText(recomender) : false);

			this.recommendedEdit.setText(phone);
		}

		if(this.recommendedNameView != null) {
			// An empty recommender leaves the text empty, so the "name : none" hint from initView
			// shows instead.
			StringBuilder sb = new StringBuilder();
			if(!Utils.isEmpty(recomender)) {
				sb.append(getString(R.string.label_recommended_person_name))
						.append(" : ")
						.append(recomender);
			}
			this.recommendedNameView.setEnabled(isChecked);
			this.recommendedNameView.setText(sb.toString());
		}

		if(this.okButton != null) {
			this.okButton.setEnabled(isChecked);
			// Each full refresh hides the confirm button; it returns only through
			// updateOkButtonVisibility once the user types four or more characters.
			this.okButton.setVisibility(View.GONE);
		}

		if(this.nickNameEdit != null) {
			this.nickNameEdit.setEnabled(isChecked);
			this.nickNameEdit.setText(name);
		}

		if(this.addressLayout != null)
			this.addressLayout.setEnabled(isChecked);

		if(this.startingPointView != null) {
			this.startingPointView.setEnabled(isChecked);
			this.startingPointView.setText(startPoint);
		}

		if(this.deleteLayout != null) {
			this.deleteLayout.setEnabled(isChecked);
			// The delete control appears only when a starting point exists.
			this.deleteLayout.setVisibility(
					Utils.isEmpty(startPoint) ?
						View.GONE : View.VISIBLE);
		}

	}

	@Override
	public void updateUi(boolean isChecked, String recomender, String phone) {

		if(this.recommendedEdit != null) {
			this.recommendedEdit.setEnabled(isChecked);

			// The confirm button is hidden again after the recommender result is applied.
			this.recommendedEdit.setText(phone, true);

			if(this.okButton != null)
				this.okButton.setVisibility(View.GONE);
		}

		if(this.recommendedNameView != null) {
			StringBuilder sb = new StringBuilder();

			if(!Utils.isEmpty(recomender)) {
				sb.append(getString(R.string.label_recommended_person_name))
						.append(" : ")
						.append(Utils.isEmpty(recomender) ? getString(R.string.label_none) : recomender);
			}

			this.recommendedNameView.setEnabled(isChecked);
			this.recommendedNameView.setText(sb.toString());
		}
	}

	@Override
	public void updateUi(boolean enabled) {
		if(this.recommendedEdit != null)
			this.recommendedEdit.setEnabled(enabled);

		if(this.recommendedNameView != null)
			this.recommendedNameView.setEnabled(enabled);

		if(this.okButton != null)
			this.okButton.setEnabled(enabled);

		if(this.nickNameEdit != null)
			this.nickNameEdit.setEnabled(enabled);

		if(this.addressLayout != null)
			this.addressLayout.setEnabled(enabled);

		if(this.startingPointView != null)
			this.startingPointView.setEnabled(enabled);

		if(this.deleteLayout != null)
			this.deleteLayout.setEnabled(enabled);
	}

	@Override
	public void updateUi(String startPoint) {
		if(this.startingPointView != null)
			this.startingPointView.setText(startPoint);

		if(this.deleteLayout != null) {
			this.deleteLayout.setVisibility(
					Utils.isEmpty(startPoint) ?
						View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only map results are handled here; other request codes go to the base class, and a
		// cancelled pick or missing data leaves the starting point unchanged.
		if(requestCode == REQ_CODE_MAP_ATTACH) {
			switch(resultCode) {
			case RESULT_OK:
				if(data != null) {
					if(this.presenter != null)
						this.presenter.setStart(data);
				}
				break;

			default:
				break;
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies when the layout is inflated.
		setTheme(R.style.DriverSettingsTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_settings);

		// Views must exist before the presenter starts, because its callbacks write straight into
		// these fields.
		initView();

		setPresenter(new DriverSettingsPresenter(this,
				new DriverSettingsModel(this)));

		// A fresh launch starts the presenter from the launching intent; a recreated activity
		// restores its saved state instead.
		if(savedInstanceState == null)
			this.presenter.onStart(getIntent());
		else
			this.presenter.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The custom edit views are uninitialized and every field is nulled so that any late
		// callback falls into the null checks.
		if(this.recommendedEdit != null)
			this.recommendedEdit.uninit();
		this.recommendedEdit = null;

		if(this.nickNameEdit != null)
			this.nickNameEdit.uninit();
		this.nickNameEdit = null;

		if(this.presenter != null)
			this.presenter.onDestroy();
		this.presenter = null;

		super.onDestroy();
	}

	@Override
	public void onFinish(boolean enabled) {
		// Shows an enabled or disabled confirmation; the screen finishes only after the box is
		// dismissed.
		MessageBox.with(this)
				.setMessage(getString(
						enabled ?
							R.string.msg_driver_settings_enabled :
							R.string.msg_driver_settings_disabled))
				.setOnDismissListener(this::finishAfterDismiss)
				.show();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with onResume: both fields' text listeners are attached only while the screen is
		// in the foreground.
		if(this.recommendedEdit != null)
			this.recommendedEdit.removeTextChangedListener();

		if(this.nickNameEdit != null)
			this.nickNameEdit.removeTextChangedListener();
	}

	@Override
	protected void onResume() {
		super.onResume();

		setTitle(getString(R.string.label_driver_settings));

		if(this.recommendedEdit != null)
			this.recommendedEdit.addTextChangedListener();

		if(this.nickNameEdit != null)
			this.nickNameEdit.addTextChangedListener();
	}

	@Override
	public void showErrorBox(int errCode, String... messages) {
		// Most codes map to a message shown in a plain box; -4900 instead shows a box whose
		// dismissal calls clickForce and returns early. The default branch's position does not
		// matter in a Java switch: -100035 still gets its own message and any unlisted code falls
		// back to the apply-failure message.
		int labelResId;
		switch (errCode) {
			case -75:
				labelResId = R.string.err_not_support_fun_of_cur_ver;
				break;
			case -4900:
				MessageBox.with(this)
						.setMessage(getString(R.string
								.err_msg_exists_mileage))
						.setOnDismissListener(this::onForceClicked)
						.show();
				return;
			case -4904:
				labelResId = R.string.err_msg_not_find_company;
				break;
			case -4905:
				labelResId = R.string.err_msg_not_find_chapter;
				break;
			case -4906:
				labelResId = R.string.err_msg_not_find_employee;
				break;
			default:
				labelResId = R.string.err_msg_failed_to_apply;
				break;
			case -100035:
				labelResId = R.string.msg_hint_setting_start;
				break;
		}
		String msg = getString(labelResId);
		showMessageBox(msg);
	}

	@Override
	public void setPresenter(DriverSettingsContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void startProgress() {
		// showProgress returns an id that the presenter keeps so it can pass the same id back to
		// stopProgress.
		if(this.presenter != null)
			this.presenter.setProgressId(showProgress());
	}

	@Override
	public void stopProgress(int progressId) {
		stopProgress(progressId, null);
	}

	@Override
	public void stopProgress(int progressId, Callbacks.Callback0 callback) {
		hideProgress(progressId, callback);

		// After hiding, -1 is stored so the presenter holds no active progress id.
		if(this.presenter != null)
			this.presenter.setProgressId(-1);
	}

	@Override
	public void showErrorToast(int errCode) {

	}

	@Override
	public void startMapActivity(_Map map) {
		// The map screen gets a "data" bundle with mode 2, the current location when there is one,
		// and a send label; its pick comes back through onActivityResult under
		// REQ_CODE_MAP_ATTACH.
		Intent i = new Intent(this, MapsActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("mode", 2);
		if(map != null)
			extras.putSerializable("map", map);
		extras.putString("label", getString(R.string.label_send_location));
		i.putExtra("data", extras);
		// With CLEAR_TOP and SINGLE_TOP, an existing map screen in the task is reused instead of
		// stacking a new one.
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, REQ_CODE_MAP_ATTACH);
	}
}
