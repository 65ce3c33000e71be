/*
 * Shows a four-dot numeric keypad that forwards digit and delete presses to a ScreenLockContract
 * presenter and reflects the presenter's state back as enabled dots and a message. onCreate
 * applies the theme, inflates the layout, binds the views and keys, then creates the presenter
 * with a ScreenLockModel and passes it the launching intent. The presenter drives the screen
 * through updateUi, vibrate and setResult. setResult finishes the activity with OK or CANCELED,
 * while the cancel key finishes it without setting a result.
 */
package net.brabevel.oitalk.settings.screenlock;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.settings.screenlock.model.ScreenLockModel;
import net.brabevel.oitalk.settings.screenlock.presenter.ScreenLockContract;
import net.brabevel.oitalk.settings.screenlock.presenter.ScreenLockPresenter;

public class ScreenLockActivity extends BasePermissionActivityV2 implements ScreenLockContract.View {
	private ScreenLockContract.Presenter presenter;
	private Vibrator vibrator;
	/**
	 * There are four progress dots, one per entered digit, and updateMarkings enables the first N
	 * of them.
	 */
	private View[] markingViews = new View[4];
	private TextView messageView;
	private Animation shakeAnimation;

	private void initView() {
		messageView = (TextView) findViewById(R.id.tv_msg);
		markingViews[0] = findViewById(R.id.v_marking_0);
		markingViews[1] = findViewById(R.id.v_marking_1);
		markingViews[2] = findViewById(R.id.v_marking_2);
		markingViews[3] = findViewById(R.id.v_marking_3);
		// All dots start disabled until the presenter reports pressed keys.
		for (int i = 0; i < markingViews.length; i++) {
			markingViews[i].setEnabled(false);
		}

		bindKeyButton(R.id.btn_key_1, 1, true);
		bindKeyButton(R.id.btn_key_2, 2, true);
		bindKeyButton(R.id.btn_key_3, 3, true);
		bindKeyButton(R.id.btn_key_4, 4, true);
		bindKeyButton(R.id.btn_key_5, 5, true);
		bindKeyButton(R.id.btn_key_6, 6, true);
		bindKeyButton(R.id.btn_key_7, 7, true);
		bindKeyButton(R.id.btn_key_8, 8, true);
		bindKeyButton(R.id.btn_key_9, 9, true);
		bindKeyButton(R.id.btn_key_0, 0, true);
		// Cancel and delete pass -1, so they carry no tag, and onClick tells them apart by view id
		// instead.
		bindKeyButton(R.id.btn_key_cancel, -1, true);
		bindKeyButton(R.id.btn_key_del, -1, true);

		loadShakeAnimation();
	}

	/**
	 * Looks up a key and stores its digit as the view tag when keyValue is 0 or more, then routes
	 * its clicks to onClick. initView ignores the returned view.
	 */
	private FrameLayout bindKeyButton(int buttonId, int keyValue, boolean clickEnabled) {
		FrameLayout button = (FrameLayout) findViewById(buttonId);
		if (keyValue > -1) {
			button.setTag(Integer.valueOf(keyValue));
		}
		if (clickEnabled) {
			button.setOnClickListener(this);
		}
		return button;
	}

	private void loadShakeAnimation() {
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_key_1:
			case R.id.btn_key_2:
			case R.id.btn_key_3:
			case R.id.btn_key_4:
			case R.id.btn_key_5:
			case R.id.btn_key_6:
			case R.id.btn_key_7:
			case R.id.btn_key_8:
			case R.id.btn_key_9:
			case R.id.btn_key_0:
				if (presenter != null) {
					int keyValue =  -1;
					// Digit keys read their value back from the tag set by bindKeyButton. An
					// untagged key stays at -1 and is ignored.
					if (v.getTag() != null) {
						keyValue = (Integer) v.getTag();
					}
					if (keyValue != -1) {
						presenter.clickKey(keyValue);
					}
				}
				break;
			case R.id.btn_key_del:
				if (presenter != null) {
					presenter.clickDel();
				}
				break;
			case R.id.btn_key_cancel:
				finish();
				break;
			default:
				// Any other id is left to the base activity's click handling.
				super.onClick(v);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置主题
		setTheme(R.style.ScreenLockTheme);

		// The theme is applied before super.onCreate so it is in place when the layout's views are
		// built.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_lock);

		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		initView();
		hideActionBar();

		// The presenter is created only after initView, so any updateUi or vibrate call made
		// during onStart finds the views and animation already bound.
		setPresenter(new ScreenLockPresenter(this, new ScreenLockModel(this)));
		presenter.onStart(getIntent());
	}

	@Override
	protected void onDestroy() {
		if (markingViews != null) {
			for (int i = 0, l = markingViews.length; i < l; i++) {
				markingViews[i] = null;
			}
		}
		// After this point markingViews and shakeAnimation are null, so the presenter must not
		// call updateUi or vibrate again. presenter.onDestroy is invoked before the reference is
		// dropped.
		markingViews = null;

		shakeAnimation = null;

		if (presenter != null) {
			presenter.onDestroy();
		}
		presenter = null;

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void setPresenter(ScreenLockContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void updateUi(List<Integer> pressedKeys) {
		updateMarkings(pressedKeys);
	}

	/**
	 * Fills dots from the left by count only and ignores the digit values. For example, 2 pressed
	 * keys enable dots 0 and 1 and disable 2 and 3, a null or empty list disables all, and more
	 * than 4 keys enable all four.
	 */
	private void updateMarkings(List<Integer> pressedKeys) {
		int markingsLength = markingViews.length;
		int pressedKeysLength = 0;
		if (pressedKeys != null) {
			pressedKeysLength = pressedKeys.size();
		}
		// 更新状态标记
		for (int i = 0; i < markingsLength; i++) {
			markingViews[i].setEnabled(i < pressedKeysLength);
		}
	}

	@Override
	public void updateUi(List<Integer> pressedKeys, String message) {
		if (messageView != null) {
			messageView.setText(message);
		}

		updateMarkings(pressedKeys);
	}

	@Override
	public void setResult(boolean result) {
		// Calls Activity.setResult(int), not this overload, then closes so the caller receives OK
		// or CANCELED.
		setResult(result ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	@Override
	public void vibrate() {
		// Every dot plays the same shared shake Animation instance alongside the vibration.
		DeviceUtil.vibrate(vibrator, 500L, true);
		for (int i = 0, l = markingViews.length; i < l; i++) {
			markingViews[i].startAnimation(shakeAnimation);
		}
	}

	@Override
	public void showErrorToast(int resultCode) {
	}

	@Override
	public void startProgress() {
	}

	@Override
	public void stopProgress(int resultCode, Callbacks.Callback0 callback0) {
	}

	@Override
	public void stopProgress(int resultCode) {
	}

	@Override
	public void showErrorBox(int resultCode, String... args) {
	}
}
