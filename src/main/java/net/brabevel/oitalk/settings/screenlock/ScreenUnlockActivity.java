/*
 * Shows the lock screen's four-dot keypad layout as an unlock gate, relabelled for unlocking, and
 * forwards digit and delete presses to a ScreenUnlockContract presenter backed by a
 * ScreenUnlockModel. The presenter pushes back the dot count, the message text and the message's
 * enabled state through updateUi, and reports each attempt through setResult. A successful attempt
 * returns RESULT_OK and finishes. A failed one keeps the screen open, shows the message and
 * vibrates while the dots shake. Cancel and back both call actionHome instead of finishing, and
 * this screen turns off the base class's unlock and permission checks for itself.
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
import net.brabevel.oitalk.settings.screenlock.model.ScreenUnlockModel;
import net.brabevel.oitalk.settings.screenlock.presenter.ScreenUnlockContract;
import net.brabevel.oitalk.settings.screenlock.presenter.ScreenUnlockPresenter;

public class ScreenUnlockActivity extends BasePermissionActivityV2 implements ScreenUnlockContract.View {
	private ScreenUnlockContract.Presenter presenter;
	private Vibrator vibrator;
	private View[] markingViews = new View[4];
	private TextView messageView;
	private Animation shakeAnimation;

	/**
	 * Reuses the lock layout and overwrites its label with the unlock text, then binds the dots
	 * and keys the same way as the lock screen.
	 */
	private void initView() {
		((TextView)findViewById(R.id.tv_label)).setText(R.string.label_unlock);

		messageView = (TextView) findViewById(R.id.tv_msg);
		markingViews[0] = findViewById(R.id.v_marking_0);
		markingViews[1] = findViewById(R.id.v_marking_1);
		markingViews[2] = findViewById(R.id.v_marking_2);
		markingViews[3] = findViewById(R.id.v_marking_3);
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
		// Cancel and delete get no tag, and onClick handles them by view id.
		bindKeyButton(R.id.btn_key_cancel, -1, true);
		bindKeyButton(R.id.btn_key_del, -1, true);

		loadShakeAnimation();
	}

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
					// The digit comes from the tag set in bindKeyButton. A missing tag leaves -1,
					// and the press is dropped.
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
				// Cancel does not finish this screen. It goes through actionHome, the same path
				// the back key takes.
				actionHome();
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置主题
		setTheme(R.style.ScreenUnlockTheme);

		// The theme is set before super.onCreate and setContentView so the unlock style applies to
		// the inflated views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_lock);

		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		initView();
		hideActionBar();

		setPresenter(new ScreenUnlockPresenter(this, new ScreenUnlockModel(this)));
		// onStart runs after initView, so presenter callbacks made from it already have bound
		// views.
		presenter.onStart(getIntent());

		// 解屏界面自身不做解屏检查和权限检查
		setScreenUnlockCheckEnabled(false);
		setPermissionCheckEnabled(false);
	}

	@Override
	protected void onDestroy() {
		if (markingViews != null) {
			for (int i = 0, l = markingViews.length; i < l; i++) {
				markingViews[i] = null;
			}
		}
		// Views and animation are dropped here, so no updateUi call, failed setResult or vibrate
		// may arrive after destruction.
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
	public void setPresenter(ScreenUnlockContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void updateUi(List<Integer> pressedKeys) {
		updateMarkings(pressedKeys);
	}

	/**
	 * Enables dots by count only. For example, 3 pressed keys enable dots 0 to 2 and leave dot 3
	 * disabled, null counts as zero, and more than 4 keys enable all four.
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
	public void updateUi(List<Integer> pressedKeys, String message, boolean messageEnabled) {
		if (messageView != null) {
			messageView.setText(message);
			// The enabled flag goes to the message view along with the text, so the presenter sets
			// its state on every update.
			messageView.setEnabled(messageEnabled);
		}

		updateMarkings(pressedKeys);
	}

	@Override
	public void setResult(boolean result, String message, boolean messageEnabled) {
		// Only success closes the screen. On failure the activity stays open for another attempt,
		// and the failure message replaces the current one before the shake.
		if (result) {
			setResult(RESULT_OK);
			finish();
		}
		else {
			if (messageView != null) {
				messageView.setText(message);
				messageView.setEnabled(messageEnabled);
			}

			vibrate();
		}
	}

	private void vibrate() {
		// One shared Animation instance is started on all four dots together with the vibration.
		DeviceUtil.vibrate(vibrator, 500L, true);
		for (int i = 0, l = markingViews.length; i < l; i++) {
			markingViews[i].startAnimation(shakeAnimation);
		}
	}

	// 返回键直接回到桌面
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key never finishes this activity by
		// itself.
		actionHome();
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
