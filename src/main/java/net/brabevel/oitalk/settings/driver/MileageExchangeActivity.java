/*
 * Lets a driver request a mileage exchange by picking an amount and a bank and entering account
 * details, with a presenter holding the state and logic. View events (mileage tap, text edits,
 * bank selection, OK) are forwarded to the presenter, which calls back into the updateUi
 * overloads, the progress methods and the message boxes here. onCreate builds the views before it
 * creates the presenter and calls onStart. Every forward checks the presenter for null because
 * onDestroy clears it. A layout listener and a gesture detector on the scroll area keep the
 * focused input above the keypad and close the keypad when the user scrolls.
 */
package net.brabevel.oitalk.settings.driver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.Bank;
import net.brabevel.oitalk.customview.CustomEditText;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.CustomNumberPicker;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.settings.driver.adapter.BankSpinnerAdapter;
import net.brabevel.oitalk.settings.driver.model.MileageExchangeModel;
import net.brabevel.oitalk.settings.driver.presenter.MileageExchangeContract;
import net.brabevel.oitalk.settings.driver.presenter.MileageExchangePresenter;

public class MileageExchangeActivity extends BasePermissionActivityV2
		implements
		MileageExchangeContract.View {

	/**
	 * Created in onCreate and set to null in onDestroy; every call through it is guarded, so
	 * callbacks arriving after destruction do nothing.
	 */
	private MileageExchangeContract.Presenter presenter;

	private TextView mileageText;
	private TextView requestMileageText;
	private TextView descText;

	private AppCompatSpinner bankSpinner;

	private EditTextView.Builder accountNameBuilder;
	private EditTextView.Builder bankNumBuilder;

	private Button okButton;

	/**
	 * Fed every touch on the scroll area; its scroll callback closes the keypad for whichever
	 * input is focused.
	 */
	private GestureDetectorCompat gestureDetector;

	/**
	 * Checks the account name input first, so if both report focus the name field wins; returns
	 * null when neither builder exists or neither is focused, and the keypad close call then
	 * receives that null.
	 */
	private CustomEditText getFocusedEditText() {
		if (accountNameBuilder != null && accountNameBuilder.isFocused()) {
			return accountNameBuilder.getEditText();
		} else if (bankNumBuilder != null && bankNumBuilder.isFocused()) {
			return bankNumBuilder.getEditText();
		}

		return null;
	}

	/**
	 * Same lookup order as getFocusedEditText, but returns the builder's whole view so its
	 * distance on screen can be measured.
	 */
	private View getFocusedView() {
		if (accountNameBuilder != null && accountNameBuilder.isFocused()) {
			return accountNameBuilder.getView();
		} else if (bankNumBuilder != null && bankNumBuilder.isFocused()) {
			return bankNumBuilder.getView();
		}

		return null;
	}

	// Returns the scroll position that keeps the focused view above the keypad, or -1 if no scroll is needed.
	private int computeScrollOffsetForKeyboard(View focusedView, int scrollY) {
		final int displayHeight = DisplayUtil.getDisplayHeight(MileageExchangeActivity.this);
		final int keyboardHeight = PreferenceUtil.getInstance().getKeyPadHeight(0);
		final int focusedViewBottom = computeDistanceToView(focusedView);
		final int screenBottom = displayHeight - keyboardHeight;
		// The keypad height comes from preferences with 0 as the default, so with no stored height
		// the visible bottom is the full display. Example: display 2000 and keypad 800 give a
		// visible bottom of 1200; a focused view measured at 1500 with scrollY 100 gives |1200 -
		// 1600| = 400 as the new scroll position.
		if (screenBottom < focusedViewBottom) {
			return Math.abs(screenBottom - (scrollY + focusedViewBottom));
		} else {
			return -1;
		}
	}

	/**
	 * Runs on every layout change of the scroll area; the bounds passed in are ignored, and only
	 * the focused view and the current scroll position decide whether to scroll.
	 */
	private void scrollToFocusedOnLayout(NestedScrollView scrollAreaView,
										 View v,
										 int left,
										 int top,
										 int right,
										 int bottom,
										 int oldLeft,
										 int oldTop,
										 int oldRight,
										 int oldBottom) {
		View focusedView = getFocusedView();
		if (focusedView == null) return;

		int offset = computeScrollOffsetForKeyboard(focusedView, scrollAreaView.getScrollY());
		if (offset > -1) {
			scrollAreaView.scrollTo(0, offset);
		}
	}

	/**
	 * Returns the detector's result, so the scroll view still handles the touch itself whenever
	 * the detector does not consume it.
	 */
	private boolean onScrollTouch(View v, MotionEvent e) {
		return gestureDetector.onTouchEvent(e);
	}

	private void onMileageClick(View view) {
		if (presenter != null) presenter.clickNumberPicker();
	}

	private void onAccountNameChanged(String text) {
		if (presenter != null) presenter.setBankAccountName(text);
	}

	private void onBankNumChanged(String text) {
		if (presenter != null) presenter.setBankNum(text);
	}

	private void onOkClick(View view) {
		if (presenter != null) presenter.clickOk();
	}


	/**
	 * Scrolls by the gap between the bottom of the last child plus bottom padding and the bottom
	 * of the visible area, plus an extra margin; when the gap is negative the view scrolls up.
	 */
	private void scrollToBottom(NestedScrollView scrollAreaView) {
		scrollAreaView.smoothScrollBy(0,
				scrollAreaView.getChildAt(scrollAreaView.getChildCount() - 1)
						.getBottom() + scrollAreaView.getPaddingBottom()
						- (scrollAreaView.getScrollY() + scrollAreaView.getHeight())
						+ getResources().getDimensionPixelSize(R.dimen.mileage_exchange_bottom_margin));
	}

	/**
	 * Ends the screen with RESULT_OK whichever button dismissed the completion box.
	 */
	private void onExchangeDismissed(int which) {
		setResult(RESULT_OK);
		finish();
	}

	private void onMileageSelected(int newMileage) {
		if (presenter != null) presenter.setMileageExchange(newMileage);
	}

	private void scheduleScrollToBottom(final NestedScrollView scrollAreaView) {
		scrollAreaView.postDelayed(() -> scrollToBottom(scrollAreaView), 200);
	}

	@SuppressLint({"ObjectAnimatorBinding", "ClickableViewAccessibility"})
	private void initView() {
		NestedScrollView scrollAreaView = findViewById(R.id.v_scroll);
		scrollAreaView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
				scrollToFocusedOnLayout(scrollAreaView, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

		gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				SoftKeyboard.close(getFocusedEditText());
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
		});
		scrollAreaView.setOnTouchListener((v, e) -> onScrollTouch(v, e));

		mileageText = findViewById(R.id.tv_mileage);
		View selectMileageView = findViewById(R.id.v_select_mileage);
		selectMileageView.setOnClickListener(this::onMileageClick);

		requestMileageText = findViewById(R.id.tv_req_mileage);

		descText = findViewById(R.id.tv_desc0);
		final int marginSize = getResources().getDimensionPixelSize(R.dimen.common_bullet_margin);
		TextView desc1View = findViewById(R.id.tv_desc1);
		desc1View.setText(Utils.getBulletSpanText(this, getString(R.string.msg_mileage_request_desc1), marginSize, R.color.color_text_type14));
		TextView desc2View = findViewById(R.id.tv_desc2);
		desc2View.setText(Utils.getBulletSpanText(this, getString(R.string.msg_mileage_request_desc2), marginSize, R.color.color_text_type14));

		bankSpinner = findViewById(R.id.spinner);
		bankSpinner.setAdapter(new BankSpinnerAdapter(this,
				R.layout.base_spinner_dropdown_item,
				R.layout.layout_spinner_item_align_start,
				null));
		// Sends the adapter's item at the chosen position to the presenter as the bank name; the
		// cast requires BankSpinnerAdapter items to be strings.
		bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (presenter != null)
					presenter.setBankName((String) bankSpinner.getAdapter().getItem(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				/* nothing to do */
			}
		});
		// Any selection callback that arrives while the presenter is still null is dropped by the
		// check above; updateUi later applies the presenter's bank index.
		bankSpinner.setSelection(0);

		// Both inputs report each text change to the presenter; the name field uses a plain text
		// input type and the account number field a numeric one.
		accountNameBuilder = EditTextView.with(this)
				.setView(findViewById(R.id.et_name))
				.setClearButtonActived(true)
				.setInputType(InputType.TYPE_CLASS_TEXT)
				.setHint(getString(R.string.label_hint_bank_account_name))
				.setOnEditTextViewListener(this::onAccountNameChanged)
				.build();
		bankNumBuilder = EditTextView.with(this)
				.setView(findViewById(R.id.et_bank_num))
				.setClearButtonActived(true)
				.setInputType(InputType.TYPE_CLASS_NUMBER)
				.setHint(getString(R.string.msg_hint_bank_account_number))
				.setOnEditTextViewListener(this::onBankNumChanged)
				.build();

		okButton = findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this::onOkClick);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.MileageExchangeTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mileage_exchange);

		// Views are built before the presenter exists, so the null checks in the updateUi methods
		// find them set once the presenter starts with the launch intent.
		initView();

		setPresenter(new MileageExchangePresenter(this, new MileageExchangeModel(this)));

		presenter.onStart(getIntent());

		setSoftKeyboardDetact(getWindow().getDecorView());
	}

	@Override
	protected void onDestroy() {
		// Clearing the builders makes updateUi and the focus lookups skip them if they are called
		// after destruction.
		accountNameBuilder = null;
		bankNumBuilder = null;

		if (presenter != null) {
			presenter.onDestroy();
		}
		presenter = null;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Detached here and reattached in onResume, so each builder's change callback reaches the
		// presenter only while the screen is resumed.
		if (accountNameBuilder != null) accountNameBuilder.removeTextChangedListener();
		if (bankNumBuilder != null) bankNumBuilder.removeTextChangedListener();
	}

	@Override
	protected void onResume() {
		super.onResume();

		setTitle(getString(R.string.label_my_mileage) + " " + getString(R.string.label_request_calculate));

		if (accountNameBuilder != null) accountNameBuilder.addTextChangedListener();
		if (bankNumBuilder != null) bankNumBuilder.addTextChangedListener();
	}

	@Override
	public void setPresenter(MileageExchangeContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showErrorToast(int resultCode) {
	}

	@Override
	public void showErrorBox(int resultCode, String... args) {
		int errStringResId = 0;
		// Two specific result codes get their own messages; any other code shows the generic
		// request-failed message. The args are not used.
		switch (resultCode) {
			case -4913:
				errStringResId = R.string.msg_err_too_much_exchange_count;
				break;
			case -4908:
				errStringResId = R.string.err_msg_invalid_mileage;
				break;
			default:
				errStringResId = R.string.err_msg_mileage_request_failed;
				break;
		}
		showMessageBox(getString(errStringResId));
	}

	@Override
	public void showMileageExchangeDoneBox(String msg) {
		// The msg argument is not shown; the box uses the fixed completion string, and dismissing
		// it ends the screen.
		MessageBox.with(this)
				.setMessage(getString(R.string.msg_mileage_request_completed))
				.setOnDismissListener(this::onExchangeDismissed)
				.show();
	}

	@Override
	public void showNumberPicker(int currentMileage, int exponent, int minVal, int maxVal) {
		new CustomNumberPicker(MileageExchangeActivity.this,
				getString(R.string.label_request_calculate_mileage),
				currentMileage,
				exponent,
				minVal,
				maxVal,
				this::onMileageSelected).show();
	}

	/**
	 * The id from showProgress is stored in the presenter so it can be passed back to
	 * stopProgress, which resets the stored id to -1.
	 */
	@Override
	public void startProgress() {
		if (presenter != null)
			presenter.setProgressId(showProgress());
	}

	@Override
	public void stopProgress(int progressId) {
		stopProgress(progressId, null);
	}

	@Override
	public void stopProgress(int progressId, Callbacks.Callback0 callback) {
		hideProgress(progressId, callback);
		if (presenter != null)
			presenter.setProgressId(-1);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void updateUi(
			String mileage,
			String requestCalMileage,
			String desc,
			List<String> bankNames,
			Bank bank,
			int bankIndex,
			boolean enableOkBtn) {
		if (mileageText != null) {
			mileageText.setText(mileage);
		}
		if (requestMileageText != null) {
			requestMileageText.setText(requestCalMileage);
			// The requested amount is shown disabled only when its text is exactly "0".
			requestMileageText.setEnabled(!"0".equals(requestCalMileage));
		}
		if (descText != null) {
			descText.setText(Utils.getBulletSpanText(this, desc, getResources().getDimensionPixelSize(R.dimen.common_bullet_margin), R.color.color_text_type14));
		}
		if (bankSpinner != null) {
			((BankSpinnerAdapter) bankSpinner.getAdapter()).setItems(bankNames);
			bankSpinner.setSelection(bankIndex);
		}
		// bank is dereferenced whenever the builders exist, so the presenter must pass a non-null
		// Bank here.
		if (accountNameBuilder != null) {
			accountNameBuilder.setText(bank.account_name);
		}
		if (bankNumBuilder != null) {
			bankNumBuilder.setText(bank.num);
		}
		if (okButton != null) {
			okButton.setEnabled(enableOkBtn);
		}
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void updateUi(
			String requestCalMileage,
			boolean enableOkBtn) {
		if (requestMileageText != null) {
			requestMileageText.setText(requestCalMileage);
			requestMileageText.setEnabled(!"0".equals(requestCalMileage));
		}
		if (okButton != null) {
			okButton.setEnabled(enableOkBtn);
		}
	}

	@Override
	public void updateUi(boolean enableOkBtn) {
		if (okButton != null) {
			okButton.setEnabled(enableOkBtn);
		}
	}
}
