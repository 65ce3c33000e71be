/*
 * Collects a code in three numeric boxes of up to four digits each, hands every edit to a
 * CodeInputPresenter, and carries out the presenter's callbacks by filling boxes, setting the
 * description and button label, showing messages, or starting follow-up screens. onCreateView
 * builds the boxes first, then creates the presenter with a CodeInputModel and starts it with the
 * fragment arguments. Text listeners are attached in onResume and removed in onPause, so edits
 * reach the presenter only while the fragment is resumed. The scan and next buttons and scanner
 * results are forwarded to the presenter. The presenter reference is cleared in onDestroyView, and
 * the methods that use it first check it for null.
 */
package net.brabevel.oitalk.settings.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.settings.dept.DepartmentOrEtcSelectionActivity;
import net.brabevel.oitalk.settings.parking.ParkingListActivity;
import net.brabevel.oitalk.settings.parking.ParkingRegistrationActivity;
import net.brabevel.oitalk.settings.parking.ParkingServiceSelectionActivity;
import net.brabevel.oitalk.settings.qrcode.model.CodeInputModel;
import net.brabevel.oitalk.settings.qrcode.presenter.CodeInputContract;
import net.brabevel.oitalk.settings.qrcode.presenter.CodeInputPresenter;
import net.brabevel.oitalk.terms.TermsDetailViewActivity;
import net.brabevel.oitalk.terms.data.TermsType;

public class CodeInputFragment extends BaseFragmentV2 implements CodeInputContract.View{

	private TextView label;
	private LinearLayout inputContainer;
	private TextView description;
	private Button nextButton;

	private CodeInputContract.Presenter presenter;

	/**
	 * One builder per box, in the order et_input_0 to et_input_2; the array index is the index
	 * passed to presenter.inputCode, and the array length decides which box gets the Done action.
	 */
	private EditTextView.Builder[] inputBuilders = new EditTextView.Builder[3];

	/**
	 * 인스턴스 생성
	 * @param text	입력박스에 텍스트
	 */
	public static CodeInputFragment newInstance(String text, int seqNo, String callbackName, int mode, boolean requestFocus) {
		CodeInputFragment fragment = new CodeInputFragment();
		Bundle arguments = new Bundle();
		arguments.putString("code", text);
		// seq_no and callback_name are stored only for a positive seqNo, so for 0 or below the
		// bundle has neither key.
		if(seqNo > 0)
		{
			arguments.putInt("seq_no", seqNo);
			arguments.putString("callback_name", callbackName);
		}
		arguments.putBoolean("request_focus", requestFocus);
		arguments.putInt("mode", mode);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Wraps the given view as a centered numeric box of at most four digits with no clear button,
	 * stores its builder at index, and returns its EditText; each text change is forwarded with
	 * the same index.
	 */
	private EditText createEditText(View view, final int index)
	{
		if(inputBuilders == null)
			return null;

		inputBuilders[index] = EditTextView.with(getContext())
				.setView(view)
				.setGravity(Gravity.CENTER)
				.setClearButtonActived(false)
				.setHint(getString(R.string.label_code_hint))
				.setInputType(InputType.TYPE_CLASS_NUMBER)
				.setMaxLength(4)
				.setOnEditTextViewListener(text ->
				{
					forwardCodeInput(index, text);
				})
				.build();

		// With three builders, indexes 0 and 1 get the Next action and index 2 (length minus one)
		// gets Done.
		inputBuilders[index].setImeOptions(index < inputBuilders.length - 1 ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
		return inputBuilders[index].getEditText();
	}

	/**
	 * Edits that arrive after the presenter was cleared in onDestroyView are dropped.
	 */
	private void forwardCodeInput(final int index, String value)
	{
		if(presenter == null)
			return;

		presenter.inputCode(index, value);
	}

	/**
	 * Expects index to be 0 to 2 and the builder at that index to have been built by
	 * createEditText.
	 */
	private void setInputText(String value, int index)
	{
		EditText editText = inputBuilders[index].getEditText();
		if(editText == null)
			return;

		editText.setText(value);
	}

	private void setDescription(String value)
	{
		if(description == null)
			return;

		// An empty value hides the description and any other value shows it; the text is set in
		// both cases.
		description.setVisibility(Utils.isEmpty(value) ? View.GONE : View.VISIBLE);
		description.setText(value);
	}

	private void startMainActivity()
	{
		// The "group" tag is stored before MainActivity is started with CLEAR_TOP and SINGLE_TOP,
		// and then the host activity is finished.
		PreferenceUtil.getInstance().setMainCurrentPositionTag("group");
		Intent newIntent = new Intent(getParentActivity(), MainActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(newIntent);
		getParentActivity().finish();
	}

	private void onRegistCompleteConfirmed(int result)
	{
		startMainActivity();
	}

	private void onRegisterDialogResult(int result)
	{
		if(presenter != null)
		{
			// Any dialog result other than -1 is passed to the presenter as true.
			presenter.clickRegisterNow(result != -1);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The views and boxes are built before the presenter exists, so they are in place when
		// presenter.onStart runs with the arguments.
		View root = initView(inflater.inflate(R.layout.fragment_code_input, container, false));
		CodeInputContract.Presenter presenter = new CodeInputPresenter(this, new CodeInputModel(getParentActivity()));
		setPresenter(presenter);
		presenter.onStart(getArguments());
		return root;
	}

	/**
	 * 프래그먼트의 뷰가 생성될 때 호출됨
	 * UI 초기화는 여기서 하면 된다.
	 */
	@Override
	public View initView(View view) {
		label = view.findViewById(R.id.tv_label);

		final View btnQrCan = view.findViewById(R.id.btn_qrcan);
		btnQrCan.setOnClickListener(this);

		inputContainer = view.findViewById(R.id.v_input_container);
		// The three boxes get indexes 0, 1 and 2, which match their slots in inputBuilders.
		final EditText et1 = createEditText(view.findViewById(R.id.et_input_0), 0);
		final EditText et2 = createEditText(view.findViewById(R.id.et_input_1), 1);
		final EditText et3 = createEditText(view.findViewById(R.id.et_input_2), 2);

		// Only the first two boxes get editor listeners; pressing Next moves focus one box to the
		// right, and the last box uses Done.
		et1.setOnEditorActionListener((v, actionId, event) -> moveFocusOnImeNext(et1, et2, v, actionId, event));
		et2.setOnEditorActionListener((v, actionId, event) -> moveFocusOnImeNextTarget(et2, et3, v, actionId, event));

		description = view.findViewById(R.id.tv_desc);

		nextButton = view.findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);

		// The label is changed only when the host is CodeInputActivity; other hosts keep the
		// layout's text.
		if(getParentActivity() instanceof CodeInputActivity) {
			label.setText(getString(R.string.msg_qrcode_input));
		}

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Re-attaches the text listener on every built box, pairing with their removal in onPause.
		if(inputBuilders != null && inputBuilders.length > 0)
		{
			for(int i = 0; i < inputBuilders.length; i++)
			{
				if(inputBuilders[i] != null)
					inputBuilders[i].addTextChangedListener();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Detaches the text listeners so that no edits reach the presenter while the fragment is
		// paused.
		if(inputBuilders != null && inputBuilders.length > 0)
		{
			for(int i = 0; i < inputBuilders.length; i++)
			{
				if(inputBuilders[i] != null)
					inputBuilders[i].removeTextChangedListener();
			}
		}
	}

	/**
	 * 뷰를 사용하지 않을때 해주어야한다.
	 * 리소스 지우고 ui컴포넌트에서 지워야 한다.
	 *
	 */
	@Override
	public void onDestroyView()
	{
		// The array keeps its length of three but every slot becomes null, so the builders are no
		// longer reachable after the view is gone.
		if(inputBuilders != null)
		{
			for(int i = 0, len = inputBuilders.length; i < len; i++)
			{
				inputBuilders[i] = null;
			}
		}

		if(presenter != null)
		{
			presenter.onDestroy();
		}

		presenter = null;
		super.onDestroyView();
	}

	/**
	 * 입력값을 모두 비우고 프레젠터를 다시 시작한다.
	 */
	@Override
	public void onInitialize() {
		// Clears every box and then restarts the presenter with a null bundle, so the original
		// arguments are not applied again.
		if(inputBuilders != null)
		{
			for(int i = 0, len = inputBuilders.length; i < len; i++)
			{
				setInputText("", i);
			}
		}

		if(presenter != null)
		{
			presenter.onStart((Bundle)null);
		}
	}

	/**
	 * 입력값을 채우고 버튼텍스트와 포커스를 설정한다.
	 * @param requestFocus 마지막 입력박스에 포커스를 줄지 여부
	 */
	@Override
	public void initUi(List<String> values, boolean requestFocus) {
		int position = 0;
		// Values fill the boxes in order from index 0, so at most three values fit.
		for(String value : values)
		{
			setInputText(value, position++);
		}
		int mode = presenter != null ? presenter.getMode() : 0;
		// 버튼텍스트 변경
		if(nextButton != null)
		{
			// A mode above 0 labels the button OK; 0 or no presenter labels it Next.
			nextButton.setText(mode > 0 ? R.string.label_ok : R.string.label_next);
		}

		if(!requestFocus)
		{
			if(inputContainer != null)
			{
				inputContainer.setSelected(false);
			}
			return;
		}

		// With no values, focus goes to the first box; otherwise it goes to the last filled box
		// with the cursor at the end. For example, two values focus box 1, and a three-digit text
		// there puts the selection at 3.
		if(values.isEmpty())
		{
			inputBuilders[0].requestFocus();
		} else
		{
			int targetIndex = values.size() - 1;
			if(targetIndex < 0)
				return;

			inputBuilders[targetIndex].requestFocus();
			final int selection = inputBuilders[targetIndex].getText().length();
			inputBuilders[targetIndex].setSelection(selection);
		}
	}

	@Override
	public void startShopDepartmentSelectionActivity(ShopCode shopCode, List<String> codes, String inviter) {
		// The codes list is cast to ArrayList, and the host is cast to CodeInputActivity, which
		// receives the result under REQ_CODE_DEPARTMENT_SELECTION; inviter is added only when it
		// is not empty.
		Intent intent = new Intent(getParentActivity(), DepartmentOrEtcSelectionActivity.class);
		intent.putExtra("data", shopCode);
		intent.putStringArrayListExtra("codes", (ArrayList<String>) codes);
		if(!Utils.isEmpty(inviter))
			intent.putExtra("inviter", inviter);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((CodeInputActivity)getParentActivity()).startActivityForResult(intent, REQ_CODE_DEPARTMENT_SELECTION);

	}

	@Override
	public void startShopEtcEnterActivity(ShopCode shopCode, List<String> codes) {

	}

	/**
	 * Maps an error code to a message and shows it in a message box; the cases that read values[0]
	 * need at least one value.
	 */
	@Override
	public void showErrorBox(int errorCode, String... values) {
		StringBuilder stringBuilder = new StringBuilder();
		String errorMessage = "";

		switch (errorCode)
		{
			case -100024:
			case -100020:
				String shopName = null;
				if(values[0] != null)
					shopName = values[0];
				else
					shopName = "";

				// For -100020 with no shop name the generic sub-department message is used;
				// otherwise the name, if any, comes directly before the select (-100020) or input
				// (-100024) message, so -100024 with a name "A" gives "A" followed by the
				// essential-input text.
				if(-100020 == errorCode && Utils.isEmpty(shopName))
				{
					errorMessage = getString(R.string.msg_empty_departmentsub);
				}
				else
				{
					if(!Utils.isEmpty(shopName))
					{
						stringBuilder.append(shopName);
					}
					stringBuilder.append(getString(-100020 == errorCode ? R.string.err_msg_empty_essential_select : R.string.err_msg_empty_essential_input));

					errorMessage = stringBuilder.toString();
				}
				break;

			case -71:
				shopName = null;
				if(values[0] != null)
					shopName = values[0];
				else
					shopName = "";

				// The shop name fills both placeholders of the blacklist message.
				errorMessage = String.format(getString(R.string.msg_is_blacklist), shopName, shopName);
				break;

			case -45:
				errorMessage = getString(R.string.err_msg_group_not_enough_user_count);
				break;

			case -100023:
				errorMessage = getString(R.string.err_msg__empty_qr_code);
				break;

			case -100022:
				errorMessage = getString(R.string.err_do_not_regist_no_nor_group);
				break;

			case -100021:
				shopName = null;
				if(values[0] != null)
					shopName = values[0];
				else
					shopName = "";

				// Here a space separates the name from the group-missing message, while -100017
				// joins the name directly to its message.
				if(!Utils.isEmpty(shopName))
				{
					stringBuilder.append(shopName);
					stringBuilder.append(" ");
				}
				stringBuilder.append(getString(R.string.msg_not_exist_group));

				errorMessage = stringBuilder.toString();
				break;

			case -100017:
				shopName = null;
				if(values[0] != null)
					shopName = values[0];
				else
					shopName = "";

				if(!Utils.isEmpty(shopName))
				{
					stringBuilder.append(shopName);
				}
				stringBuilder.append(getString(R.string.msg_already_registered));

				errorMessage = stringBuilder.toString();
				break;

			case -100016:
				errorMessage = getString(R.string.err_msg_invalid_qr_code);
				break;

			case -100018:
				errorMessage = getString(R.string.label_shop_info_agree);
				break;

			case -100019:
				errorMessage = getString(R.string.label_shop_code_check_agree);
				break;

			// Any code not listed falls back to the generic group-join failure message.
			default:
				errorMessage = getString(R.string.err_msg_group_join_failed);
				break;
		}

		showMessageBox(errorMessage);
	}

	@Override
	public void showErrorToast(int errorCode) {

	}

	/**
	 * Always hides the description; only a null shopCode also clears the boxes and description
	 * text and resets the button label according to the mode.
	 */
	public void setUi(ShopCode shopCode) {
		description.setVisibility(View.GONE);
		if(shopCode == null)
		{
			int mode = presenter != null ? presenter.getMode() : 0;
			for(int i = 0, len = inputBuilders.length; i < len; i++)
			{
				setInputText("", i);
			}
			description.setText("");
			nextButton.setText(mode > 0 ? R.string.label_ok : R.string.label_next);
		}
	}

	@Override
	public void updateUi(List<String> codes, ShopCode shopCode, boolean show) {
		// Only a null shopCode changes anything: the description is hidden and the button label is
		// reset according to the mode.
		if(shopCode == null)
		{
			int mode = presenter != null ? presenter.getMode() : 0;
			setDescription("");
			nextButton.setText(mode > 0 ? R.string.label_ok : R.string.label_next);
		}
	}

	@Override
	public void updateUi(ShopCode shopCode, boolean registered) {
		setUi(shopCode);
		// Under ParkingListActivity, a missing shop or a non-shop type resets the screen, shows
		// the shop-group error and tells the presenter to clear before returning.
		if((getParentActivity() instanceof ParkingListActivity) && (shopCode == null || !Group.isShopType(shopCode.getType()))) {
			setUi(null);
			showMessageBox(getString(R.string.err_do_not_regist_no_shop_group));
			if(presenter != null) {
				presenter.clears();
			}
			return;
		}

		int mode = presenter != null ? presenter.getMode() : 0;

		int stateMessage = R.string.label_next;
		if(registered) {
			int getStringStatus = R.string.msg_already_registered;
			String error;
			// A shop with an id is reported as already registered under its name; without an id,
			// the message is the empty-shop text for shop types and the group-missing text
			// otherwise.
			if((shopCode != null) && !Utils.isEmpty(shopCode.getId())) {
				error = shopCode.getName() + getString(getStringStatus);
			} else {
				error = getString((shopCode != null && Group.isShopType(shopCode.getType())) ? R.string.msg_empty_shop : R.string.msg_not_exist_group);
			}

			showMessageBox(error);

			if(nextButton != null) {
				nextButton.setText(mode > 0 ? R.string.label_ok : R.string.label_next);
			}
		} else {

			// A shop with a non-empty id counts as valid: its name is shown as the description;
			// otherwise the invalid-code message box is shown.
			boolean bFlag = ((shopCode != null) && !Utils.isEmpty(shopCode.getId()));

			String description = bFlag ? shopCode.getName() : getString(R.string.err_msg_invalid_qr_code);
			if(bFlag) {
				setDescription(description);
			} else {
				showMessageBox(description);
			}

			if(nextButton != null) {
				nextButton.setText(mode > 0 ? R.string.label_ok : stateMessage);

				if(bFlag) {
					// In mode 0, a valid shop whose type is the nor type and that is not a
					// department gets Done instead of Next.
					boolean isHide = (shopCode != null) && Group.isNorType(shopCode.getType()) && !shopCode.isDepartment();

					if(isHide) {
						nextButton.setText(mode > 0 ? R.string.label_ok : R.string.label_done);
					}
				}
			}
		}
	}

	@Override
	public void startTermsDetailViewActivity(String groupName) {
		Intent intent = new Intent(getParentActivity(), TermsDetailViewActivity.class);
		// Opens the third-party privacy terms for the given group name.
		intent.putExtra("type", TermsType.T_PRIVACY_3RD);
		intent.putExtra("group_name", groupName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void startParkingListActivity() {
		// The host activity is finished after the parking list is started.
		Intent newIntent = new Intent(getParentActivity(), ParkingListActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(newIntent);
		getParentActivity().finish();
	}
	@Override
	public void startParkingRegistrationActivity(ShopCode shopCode, List<String> codes, String inviter) {
		// This overload expects the host to be CodeInputActivity and returns its result under
		// REQ_CODE_PARKING_REGISTRATION_RESULT; unlike the group-id overload it adds no launch
		// flags.
		Intent newIntent = new Intent(getParentActivity(), ParkingRegistrationActivity.class);
		newIntent.putExtra("data", shopCode);
		newIntent.putStringArrayListExtra("codes", (ArrayList<String>) codes);

		if(!Utils.isEmpty(inviter))
			newIntent.putExtra("inviter", inviter);
		( (CodeInputActivity)getParentActivity()).startActivityForResult(newIntent, REQ_CODE_PARKING_REGISTRATION_RESULT);
	}

	@Override
	public void startParkingRegistrationActivity(String groupId) {
		// Opens registration for an existing group id only, with no result expected.
		Intent newIntent = new Intent(getParentActivity(), ParkingRegistrationActivity.class);
		newIntent.putExtra("group_id", groupId);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(newIntent);
	}

	@Override
	public void startParkingServiceSelectionActivity(ShopCode shopCode, List<String> codes) {
		Intent newIntent = new Intent(getParentActivity(), ParkingServiceSelectionActivity.class);
		newIntent.putExtra("data", shopCode);
		newIntent.putStringArrayListExtra("codes", (ArrayList<String>) codes);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(newIntent);
	}

	@Override
	public void startAddInfoActivity(ShopCode shopCode, List<String> codes)
	{
		Intent intent = new Intent(getParentActivity(), AddInfoActivity.class);
		intent.putExtra("data", shopCode);
		intent.putStringArrayListExtra("codes", (ArrayList<String>) codes);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void showRegistCompleteBox(String groupName, boolean registered) {
		if(registered) {
			showMessageBox(groupName + " " + getString(R.string.msg_group_joined), (result) -> onRegistCompleteConfirmed(result));
		} else {
			showMessageBox(String.format(getString(R.string.msg_get_parking_safety_number_register_now_press_button), getString(R.string.label_register_now)),
					BaseDialog.BTNType.OKCANCEL,
					getString(R.string.label_close),
					getString(R.string.label_register_now),
					(result) -> onRegisterDialogResult(result));
		}
	}

	@Override
	public void setResultCode(String result, ShopCode shopCode) {
		// Hosts other than CodeInputActivity ignore the result.
		if(getParentActivity() instanceof CodeInputActivity) {
			(( CodeInputActivity)getParentActivity()).setResultCode(result, shopCode);
		}
	}

	@Override
	public void requestFocus(int index) {
		// With three builders count becomes 2 after the decrement, so an index above 2 is ignored,
		// and an empty slot is skipped.
		int count = inputBuilders.length;
		if(count >= 0 && --count >= index)
		{
			if(inputBuilders[index] != null)
				inputBuilders[index].requestFocus();
		}
	}

	@Override
	public void startQRCodeScanActivity(int seqNo, String callbackName) {
		setUi(null);
		Intent resultIntent = new Intent();
		resultIntent.putExtra("mode_change", true);

		if(seqNo > 0)
		{
			resultIntent.putExtra("seq_no", seqNo);
			resultIntent.putExtra("callback_name", callbackName);
		}
		getLifecycleActivity().setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void startProgress() {
		// The id returned by showProgress is kept in the presenter; stopProgress sets it back to
		// -1 before hiding that progress.
		if(presenter != null)
			presenter.setProgressId(showProgress());
	}

	@Override
	public void stopProgress(int progressId) {
		stopProgress(progressId, null);
	}

	@Override
	public void stopProgress(int progressId, Callbacks.Callback0 listener) {
		if(presenter != null)
			presenter.setProgressId(-1);
		hideProgress(progressId, listener);
	}

	@Override
	public void setPresenter(CodeInputContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Only the scanner request code is handled: any result other than OK calls finish(), and
		// an OK result passes its data to the presenter; other request codes are only traced.
		if(requestCode == IntentIntegrator.REQUEST_CODE)
		{
			if(resultCode != Activity.RESULT_OK)
			{
				finish();
				return;
			}

			if(presenter != null)
			{
				presenter.setResult(data);
			}
			return;
		}

		Debug.trace("++++++++++++ CodeInputFragment onActivityResult = " + resultCode + ", " + requestCode);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored once the presenter has been cleared.
		if(presenter == null)
			return;

		switch (v.getId()) {
			case R.id.btn_qrcan:
				presenter.clickQRCodeScan();
				break;
			case R.id.btn_next:
				presenter.clickNext();
				break;
		}
	}

	// et1에서 다음 키를 눌렀을 때 포커스를 et2로 이동
	private static boolean moveFocusOnImeNext(EditText edit, EditText target, TextView v, int actionId, KeyEvent event) {
		switch(actionId) {
			case EditorInfo.IME_ACTION_NEXT:
				// The focus change is posted so that it runs after the current editor action;
				// returning true consumes Next, and any other action returns false for default
				// handling.
				edit.post(() -> requestFocusOn(target));
				return true;
		}
		return false;
	}

	private static void requestFocusOn(EditText edit) {
		edit.requestFocus();
	}

	// et2에서 다음 키를 눌렀을 때 포커스를 et3로 이동
	private static boolean moveFocusOnImeNextTarget(EditText edit, EditText target, TextView v, int actionId, KeyEvent event) {
		switch(actionId) {
			case EditorInfo.IME_ACTION_NEXT:
				// Same as the handler for the first box, but moves focus from the second box to
				// the third.
				edit.post(() -> requestFocusOnTarget(target));
				return true;
		}
		return false;
	}
	private static void requestFocusOnTarget(EditText edit) {
		edit.requestFocus();
	}
}
