/*
 * Runs a screen where the user enters a three-part join code by hand or by scanning a QR code,
 * then sees the shop or group it resolves to, a consent line, an optional department choice and a
 * button whose label depends on the code. The activity acts as a passive view: text edits, clicks
 * and returned activity results are forwarded to an ICNPresenter built in onCreate. The presenter
 * answers through the ICNContract.View methods, and nearly all of them wrap their UI work in
 * runOnMainUiThread. onDestroy nulls the presenter, so every forward checks it first. The
 * presenter then picks one of the start methods to open a department, extra-info, parking-service,
 * registration or main screen.
 */
package net.brabevel.oitalk.group.qr;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.dialog.CustomLinkMovementMethod;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.group.qr.presenter.ICNContract;
import net.brabevel.oitalk.group.qr.presenter.ICNPresenter;
import net.brabevel.oitalk.organization.InformationProvidedConsent;
import net.brabevel.oitalk.organization.service.EditParkingCallActivity;
import net.brabevel.oitalk.organization.service.data.PCSItem;
import net.brabevel.oitalk.organization.service.data._ID;
import net.brabevel.oitalk.permission.PermissionListener;
import net.brabevel.oitalk.setting.ChameleonRegAndlistActivity;
import net.brabevel.oitalk.setting.ChameleonRegistrationActivity;
import net.brabevel.oitalk.setting.CustomScannerActivity;

public class InputCodeNumActivity extends BasePermissionActivity implements View.OnClickListener, ICNContract.View {

	/**
	 * Request code used by startSelectDepartmentActivity; a successful result carries a Department
	 * inside a "data" bundle back to the presenter.
	 */
	public static final int REQ_CODE_DEPARTMENT_SELECT = 1;
	/**
	 * Passed to ListDlg.show as its request code; if onActivityResult ever receives it, the screen
	 * finishes whatever the result code.
	 */
	public static final int REQ_CODE_DEPARTMENT_ADD = 2;

	/**
	 * The three join-code fields, indexed 0 to 2; the same index goes to presenter.inputCodeNum.
	 * Each part is expected to hold four characters: focus moves on at length 4, and a full code
	 * totals 12.
	 */
	private EditText[] codeInputs = new EditText[3];

	private TextView shopNameView = null;
	private TextView termsView = null;
	private RelativeLayout termsContainer = null;
	private FrameLayout agreeCheckLayout = null;
	private TextView doneLabel = null;

	private LinearLayout addInfoContainer = null;
	private RelativeLayout deptSelectLayout = null;
	private TextView sentenceView = null;
	private TextView deptNameView = null;
	private TextView infoView = null;

	private FrameLayout iconLayout = null;
	private View defaultIconView = null;
	private View moreIconView = null;
	private RoundedImageView iconImageView = null;

	private LinearLayout shopAddInfoContainer = null;
	private View deptInfoView = null;
	private View etcInfoView = null;

	/**
	 * Records which button was pressed in the completion confirm dialog, for the dismiss listener
	 * to read. -2 means no choice; it is set before the dialog opens and again on back press.
	 */
	private int dialogChoice = -2;

	private ICNPresenter presenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and before the layout is inflated, or the
		// inflated views will not use it.
		setTheme(R.style.DefaultTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_code_num);
		initView();

		// initView runs first so the views exist for the presenter's callbacks. attachView comes
		// before init, so any initUi or updateUi call made during init reaches this view. Text set
		// during init fires the code watchers, and presenter is already non-null then.
		presenter = new ICNPresenter(InputCodeNumActivity.this);
		presenter.attachView(this);
		presenter.init(getIntent());
	}

	private void initView() {
		initAppBar(findViewById(R.id.v_app_bar));
		setNavigationIcon(R.drawable.icon_close_selector);
		TextView labelView = (TextView)findViewById(R.id.tv_label);
		labelView.setText(getString(R.string.label_input_qr_code));

		codeInputs[0] = (EditText)findViewById(R.id.et_shop_code_1);
		codeInputs[1] = (EditText)findViewById(R.id.et_shop_code_2);
		codeInputs[2] = (EditText)findViewById(R.id.et_shop_code_3);

		findViewById(R.id.v_qr_code).setOnClickListener(this);
		shopNameView = (TextView)findViewById(R.id.tv_shop_name);
		addInfoContainer = (LinearLayout)findViewById(R.id.v_add_info_container);
		sentenceView = (TextView)findViewById(R.id.tv_sentence);
		deptSelectLayout = (RelativeLayout)findViewById(R.id.btn_dept_select);
		if (deptSelectLayout != null) {
			deptSelectLayout.setOnClickListener(this);
		}
		deptNameView = (TextView)findViewById(R.id.tv_dept_name);
		iconLayout = (FrameLayout)findViewById(R.id.v_icon);
		defaultIconView = findViewById(R.id.v_def_icon);
		iconImageView = (RoundedImageView)findViewById(R.id.iv_icon);
		moreIconView = findViewById(R.id.v_more_icon);
		shopAddInfoContainer = (LinearLayout)findViewById(R.id.v_shop_add_info_container);
		deptInfoView = findViewById(R.id.v_dept_info);
		etcInfoView = findViewById(R.id.v_etc_info);
		deptInfoView.setOnClickListener(this);
		etcInfoView.setOnClickListener(this);

		termsContainer = (RelativeLayout)findViewById(R.id.rl_terms);
		termsView = (TextView)findViewById(R.id.tv_terms);
		agreeCheckLayout = (FrameLayout)findViewById(R.id.check_agree_info);
		if (agreeCheckLayout != null) {
			agreeCheckLayout.setOnClickListener(this);
		}
		FrameLayout doneBtn = (FrameLayout)findViewById(R.id.btn_done);
		if (doneBtn != null) {
			doneBtn.setOnClickListener(this);
			doneLabel = (TextView)doneBtn.findViewById(R.id.tv_btn_label);
		}

		// Chains focus so that a fourth character in part 0 jumps to part 1, and in part 1 jumps
		// to part 2. Part 2 gets no callback, so focus stays there.
		addCodeWatcher(codeInputs[0], 0, new Callbacks.Callback0() {
			@Override
			public void onDone() {
				if (codeInputs[1] != null) codeInputs[1].requestFocus();
			}
		});
		addCodeWatcher(codeInputs[1], 1, new Callbacks.Callback0() {
			@Override
			public void onDone() {
				if (codeInputs[2] != null) codeInputs[2].requestFocus();
			}
		});
		addCodeWatcher(codeInputs[2], 2, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases view references and detaches the presenter. Runnables posted earlier, and late
		// watcher events, then see a null presenter and do nothing.
		int count = codeInputs.length;
		for (int i = 0; i < count; i++) {
			codeInputs[i] = null;
		}
		codeInputs = null;
		if (presenter != null) presenter.detachView();
		presenter = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(getString(R.string.label_enrollment), "");
	}

	@Override
	public IntentFilter getIntentFilter() {
		return null;
	}

	@Override
	public void initActionBar() {

	}

	@Override
	public void onActionBarHomeButtonClicked() {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Clears the presenter's state before a new scan, so an earlier code or shop does not
			// remain while the scanner is open.
			case R.id.v_qr_code:
				if (presenter != null) presenter.clear();
				scanCustomScanner();
				break;
			case R.id.btn_done:
				if (presenter != null) presenter.clickRegist();
				break;
			case R.id.btn_dept_select:
				if (presenter != null) presenter.clickDeptSelect();
				break;
			case R.id.check_agree_info:
				if (presenter != null) presenter.clickAgreeCheck();
				break;
			case R.id.v_dept_info:
				if (presenter != null) presenter.clickItem(_ID.DEPARTMENT);
				break;
			case R.id.v_etc_info:
				if (presenter != null) presenter.clickItem(_ID.ETC0);
				break;
		}
	}

	public void scanCustomScanner() {
		// From Android M on, if the camera permission is missing, this asks for storage read and
		// camera access. On Q and below it also asks for storage write, inserted at index 1 so the
		// order is read, write, camera. Once granted, the method calls itself again, the check now
		// passes, and the scanner opens. A denial leaves the screen unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isCheckSelfCameraPermissionGranted()) {
			ArrayList<String> permissions = new ArrayList<>(Arrays.asList(
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA));
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
				permissions.add(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			showConfirmPermissionSetting(getString(R.string.msg_permission_qrcode_scan), new PermissionListener() {
						@Override
						public void onPermissionGranted() {
							scanCustomScanner();
						}

						@Override
						public void onPermissionDenied(List<String> deniedPermissions) {

						}
					},
					permissions.toArray(new String[0]));
		} else {
			// Starts a ZXing scan through CustomScannerActivity limited to QR codes, on camera 0,
			// with no beep and no saved barcode image. The extra asks the capture screen to show
			// its mode-change button.
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.setCaptureActivity(CustomScannerActivity.class);
			integrator.setOrientationLocked(false);
			integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
			integrator.setCameraId(0);
			integrator.setBeepEnabled(false);
			integrator.setBarcodeImageEnabled(false);
			integrator.addExtra("mode_change_button_visible", true);
			integrator.initiateScan();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case IntentIntegrator.REQUEST_CODE:
				// Cancelling the scanner finishes this screen as well. A mode_change flag in the
				// result means the user chose to type the code instead, so the presenter is
				// re-initialised rather than given scan contents.
				if (resultCode != RESULT_OK) {
					finish();
				} else {
					if (data == null || data.getBooleanExtra("mode_change", false) == false) {
						IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
						if (presenter != null) presenter.setQRContents(result.getContents());
					} else {
						if (presenter != null) {
							presenter.init();
						}
					}
				}
				break;
			// Matches the request code passed in startEditParkingCallActivity; only successful
			// results go to the presenter.
			case 10:
				if (presenter != null && resultCode == RESULT_OK) presenter.activityResult(requestCode, data);
				break;
			case REQ_CODE_DEPARTMENT_SELECT:
				if (presenter != null && resultCode == RESULT_OK) {
					// Reads the department from the "department" key of the "data" bundle. If the
					// bundle or the entry is missing, null is passed to setDepartment.
					Bundle bundle = resultCode == RESULT_OK && data != null ? data.getBundleExtra("data") : null;
					Department department = bundle != null ? (Department)bundle.getSerializable("department") : null;
					presenter.setDepartment(department);
				}
				break;
			case REQ_CODE_DEPARTMENT_ADD:
				finish();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Every change to a field is sent to the presenter with that field's index, including changes
	 * made by fillCodeFields. Example: typing "ABCD" into part 0 sends "A", "AB", "ABC" and
	 * "ABCD", and only the last one fires doneCallback to move focus. Pasting five characters
	 * skips the focus move, because the check is for exactly 4.
	 */
	private void addCodeWatcher(EditText codeInput, final int index, final Callbacks.Callback0 doneCallback) {
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int count = s.length();
				if (presenter != null) presenter.inputCodeNum(s.toString(), index);
				if (count == 4) {
					if (doneCallback != null) doneCallback.onDone();
				}
			}
		});
	}

	/**
	 * Builds HTML of the form name, agree text, a link around the terms label, then the trailing
	 * text. The href value only marks the link, since bindTerms' link handler ignores the URL and
	 * calls clickTermsView. Before Android N the single-argument fromHtml is the only form
	 * available.
	 */
	private Spanned buildTermsText(String shopName) {
		StringBuilder builder = new StringBuilder();
		builder.append(shopName);
		builder.append(" ");
		builder.append(getString(R.string.label_chameleon_info_agree));
		builder.append(" ");
		builder.append("<a href=\"privacy\">");
		builder.append(getString(R.string.laber_3rd_agree_terms));
		builder.append("</a>");
		builder.append(getString(R.string.label_chameleon_info_agree_sub));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return Html.fromHtml(builder.toString());
		}
		return Html.fromHtml(builder.toString(), Html.FROM_HTML_MODE_LEGACY);
	}

	/**
	 * Does nothing when the terms row is missing from the layout. A null Spanned shows empty text.
	 * The movement method is replaced on each call so that link taps reach the current presenter.
	 */
	private void bindTerms(Spanned terms, boolean visible, boolean checked) {
		if (termsContainer == null) return;
		termsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

		if (termsView != null) {
			termsView.setText(terms == null ? "" : terms);
			termsView.setMovementMethod(new CustomLinkMovementMethod(new CustomLinkMovementMethod.OnLinkedListener() {
				@Override
				public void onLinkedClick(String url) {
					if (presenter != null) presenter.clickTermsView();
				}
			}));
		}
		if (agreeCheckLayout != null) agreeCheckLayout.setSelected(checked);
	}

	private void clearShopName() {
		if (shopNameView == null) return;
		shopNameView.setText("");
		shopNameView.setTextColor(ContextCompat.getColor(this, R.color.font_level36));
	}

	/**
	 * An empty name is shown as the invalid-QR message in colour font_level35; a real name uses
	 * font_level36, the same colour clearShopName restores.
	 */
	private void setName(String text) {
		if (shopNameView == null) return;
		shopNameView.setText(!TextUtils.isEmpty(text) ? text : getString(R.string.err_msg_invalid_qr_code));
		shopNameView.setTextColor(ContextCompat.getColor(this,
				!TextUtils.isEmpty(text) ? R.color.font_level36 : R.color.font_level35));
	}

	private void setDeptSelectClickable(boolean clickable) {
		if (deptSelectLayout != null) deptSelectLayout.setClickable(clickable);
	}

	private void setShopNameWithColor(String text, int colorId) {
		if (shopNameView == null) return;
		shopNameView.setText(text);
		shopNameView.setTextColor(ContextCompat.getColor(this, colorId));
	}

	/**
	 * Empty text shows the department_check prompt instead. The enable flag follows the visibility
	 * flag that updateDepartment receives.
	 */
	private void setDeptName(String text, boolean enable) {
		if (deptNameView != null) {
			deptNameView.setText(isEmptyText(text)
					? getString(R.string.department_check) : text);
			deptNameView.setEnabled(enable);
		}
	}

	/**
	 * Shows the image and hides the default icon first. A null department, or one marked not used,
	 * flips back to the default icon. Otherwise Glide loads department.photo.url, or, when that is
	 * empty, a URI built from the department icon path plus "/" plus the pattern name, and caches
	 * the decoded resource on disk.
	 */
	private void loadDepartmentIcon(ImageView iconView, View defIconView, Department department) {
		String iconPath = Consts.getDepartmentIconPath();

		iconView.setVisibility(View.VISIBLE);
		if (defIconView != null) defIconView.setVisibility(View.GONE);

		if (department == null) {
			iconView.setImageDrawable(null);
			iconView.setVisibility(View.GONE);
			if (defIconView != null) defIconView.setVisibility(View.VISIBLE);
		} else {
			if (department.isNotUsed()) {
				iconView.setVisibility(View.GONE);
				if (defIconView != null) defIconView.setVisibility(View.VISIBLE);
			} else {
				RequestBuilder Request;
				if (isEmptyText(department.photo.url)) {
					Request = mGlideRequestManager.load(
							Uri.parse(iconPath + "/" + department.getPatternName()))
							.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
				} else{
					Request = mGlideRequestManager.load(department.photo.url)
							.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
				}

				Request.into(iconView);
			}
		}
	}

	private void setSentence(String sentence) {
		if (sentenceView != null) {
			sentenceView.setText(isEmptyText(sentence)
					? getString(R.string.msg_request_join_sentence) : sentence);
		}
	}

	/**
	 * A null code hides the extra-info area and leaves the rest alone. Type "nor" shows the
	 * department selector, clickable and expanded only when the code uses departments, and clears
	 * any chosen department; the done label becomes Next with departments and Done without. Every
	 * other type hides the selector and uses Next. Both info containers are hidden in all
	 * branches.
	 */
	private void applyShopCode(ShopCode item) {
		if (item == null) {
			if (addInfoContainer != null) addInfoContainer.setVisibility(View.GONE);
			return;
		}
		boolean isDepartment = item.isDepartment();
		if ("nor".equals(item.getType())) {
			if (addInfoContainer != null) addInfoContainer.setVisibility(View.GONE);
			if (deptSelectLayout != null) deptSelectLayout.setVisibility(View.VISIBLE);
			if (shopAddInfoContainer != null) shopAddInfoContainer.setVisibility(View.GONE);
			setDeptSelectClickable(isDepartment);
			updateDepartment(null, isDepartment);
			setSentence(item.getSentence());
			if (doneLabel != null) doneLabel.setText(getString(isDepartment ? R.string.next : R.string.label_done));
		} else {
			if (addInfoContainer != null) addInfoContainer.setVisibility(View.GONE);
			if (deptSelectLayout != null) deptSelectLayout.setVisibility(View.GONE);
			if (shopAddInfoContainer != null) shopAddInfoContainer.setVisibility(View.GONE);
			if (doneLabel != null) doneLabel.setText(getString(R.string.next));
		}
	}

	private void bindPcsItem(View view, PCSItem item, boolean sectionVisible) {
		if (!sectionVisible) {
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		TextView labelView = (TextView) view.findViewById(R.id.tv_label);
		TextView dataView = (TextView) view.findViewById(R.id.tv_data);
		View divView = view.findViewById(R.id.v_btn_div);

		String labelText = item.getLabel();
		String dataText = item.getData();

		labelView.setText(labelText);
		labelView.setTextColor(ContextCompat.getColor(InputCodeNumActivity.this, item.getLabelColor()));

		StringBuilder sb = new StringBuilder();
		if (isEmptyText(dataText)) {
			sb.append(labelText);
			sb.append(getString(item.getId() == _ID.DEPARTMENT
					? R.string.err_msg_empty_essential_select :
					R.string.err_msg_empty_essential_input));
		} else {
			sb.append(dataText);
		}

		dataView.setText(sb.toString());
		dataView.setTextColor(ContextCompat.getColor(InputCodeNumActivity.this, item.getDataColor()));
		divView.setVisibility(item.isSectionVisible() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void updateItem(final ShopCode item) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				applyShopCode(item);
			}
		});
	}

	/**
	 * Writes each part and adds up their lengths, and each setText also notifies the presenter
	 * through the watchers. A total of 0 puts focus on the first field. A total of 12, for example
	 * "ABCD", "EFGH", "IJKL", puts the cursor after the fourth character of the third field. Other
	 * totals leave focus as it was.
	 */
	private void fillCodeFields(String...values) throws Exception {
		int length = 0;
		for (int i = 0; i < values.length; i++) {
			length += values[i].length();
			codeInputs[i].setText(values[i]);
		}
		if (length == 0) {
			codeInputs[0].requestFocus();
		} else if (length == 12) {
			codeInputs[2].setSelection(4);
		}
	}

	@Override
	public void initUi(final List<String> shopCodes) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null or empty list clears all three fields; otherwise the first three
					// entries are used.
					if (shopCodes == null || shopCodes.isEmpty()) {
						fillCodeFields("", "", "");
					} else {
						fillCodeFields(shopCodes.get(0), shopCodes.get(1), shopCodes.get(2));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void updateUi(final List<String> shopCodes, final ShopCode item, final boolean checked) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					fillCodeFields(shopCodes.get(0), shopCodes.get(1), shopCodes.get(2));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A shop counts as found only when its _id is non-empty. Otherwise the name is
				// blank, so setName shows the invalid-code message and the consent row is hidden.
				String shopId = item != null ? item._id : "";
				String shopName = item != null && !isEmptyText(shopId) ? item.name : "";
				setName(shopName);
				bindTerms(buildTermsText(shopName), !isEmptyText(shopName), checked);
				applyShopCode(item);
			}
		});
	}

	@Override
	public void updateUi(final ShopCode item, final boolean checked, final boolean isExpired) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				// In the expired case an item with an id is shown as its name plus the
				// already-registered text. Without an id the message is the missing-shop text for
				// type "shop", and the missing-group text for any other type. The consent row is
				// hidden, and the done label follows the same nor/department rule as applyShopCode
				// without changing other views.
				if (isExpired) {
					String type = item != null ? item.getType() : "";
					boolean isShop = "shop".equals(type);
					String name = item != null && !isEmptyText(item.getId())
							? item.getName() + getString(R.string.msg_already_registered)
							: getString(isShop ? R.string.label_not_exist_shop : R.string.msg_not_exist_group);
					setShopNameWithColor(name, R.color.font_level35);
					bindTerms(null, false, false);
					if (doneLabel != null) {
						if ("nor".equals(type)) {
							boolean isDepartment = item != null ? item.isDepartment() : false;
							doneLabel.setText(getString(isDepartment ? R.string.next : R.string.label_done));
						} else {
							doneLabel.setText(getString(R.string.next));
						}
					}
				} else {
					String shopId = item != null ? item._id : "";
					String shopName = item != null && !isEmptyText(shopId) ? item.name : "";
					setName(shopName);
					bindTerms(buildTermsText(shopName), !isEmptyText(shopName), checked);
					applyShopCode(item);
				}
			}
		});
	}

	/**
	 * The icon frame is shown only for a non-null department that is in use. The more-icon and the
	 * enabled state of the name follow the visible flag, which applyShopCode sets from
	 * isDepartment and updateUi(Department) sets to true.
	 */
	private void updateDepartment(Department department, boolean visible) {
		setDeptName(department != null ? department.name : "", visible);
		if (iconLayout != null) iconLayout.setVisibility(department == null || department.isNotUsed() ? View.GONE : View.VISIBLE);
		if (moreIconView != null) moreIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
		loadDepartmentIcon(iconImageView, defaultIconView, department);
	}

	@Override
	public void updateUi(final Department department) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				updateDepartment(department, true);
			}
		});
	}

	@Override
	public void onAgreeCheckChanged(final boolean checked) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				if (agreeCheckLayout != null) agreeCheckLayout.setSelected(checked);
			}
		});
	}

	@Override
	public void clearInfo() {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				clearShopName();
				bindTerms(buildTermsText(""), false, true);
				applyShopCode(null);
			}
		});
	}

	@Override
	public void clearUi() {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					clearShopName();
					bindTerms(buildTermsText(""), false, false);
					applyShopCode(null);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The dismiss listener is attached right after showing, so it applies to the box just opened.
	 */
	private void showMessageBox(final String title, final String message, final BaseDialog.OnDialogDismissListener dialogDismissListener) {
		MessageBox.showMessage(InputCodeNumActivity.this, title, message);
		MessageBox.setDialogDismissLisener(dialogDismissListener);
	}

	private void showErrorBox(final String title, final String message) {
		MessageBox.showMessage(InputCodeNumActivity.this, title, message);
	}

	/**
	 * Each code maps to string resources, and the title is label_alert in every case. Codes
	 * -200001 and -200005 reuse the text already in the shop-name view, which updateUi may have
	 * set to a name plus a status, and fall back to a generic message when it is empty. -200006
	 * returns early with its own box, which finishes the screen when dismissed. Unknown codes get
	 * the join-failed message.
	 */
	@Override
	public void showErrorBox(final int errorCode) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				String title = getString(R.string.label_alert);
				String message = "";
				switch(errorCode) {
					case -45:
						title = getString(R.string.label_alert);
						message = getString(R.string.err_msg_group_not_enough_user_count);
						break;
					case -200000:		// 잘못된 코드
						title = getString(R.string.label_alert);
						message = getString(R.string.err_msg_invalid_qr_code);
						break;
					case -200001:		// 이미 가입된 샵인경우
					{
						String shopName = shopNameView != null ? shopNameView.getText().toString() : "";
						message = isEmptyText(shopName)
								? getString(R.string.msg_already_registered)
								: shopName;
						title = getString(R.string.label_alert);
					}
					break;
					case -200002:		// 가입약관에 동의가 되지 않은 경우
						title = getString(R.string.label_alert);
						message = getString(R.string.label_shop_info_agree);
						break;
					case -200003:		// 가입코드: 체크안한경우
						title = getString(R.string.label_alert);
						message = getString(R.string.label_shop_code_check_agree);
						break;
					case -200004:		// 부서선택이 필수: 미선택된 경우
						title = getString(R.string.label_alert);
						message = getString(R.string.msg_empty_departmentsub);
						break;
					case -200005:
					{	// 그룹 리스트에 없는경우
						String shopName = shopNameView != null ? shopNameView.getText().toString() : "";
						message = isEmptyText(shopName)
								? getString(R.string.msg_not_exist_group)
								: shopName;
						title = getString(R.string.label_alert);
					}
					break;
					case -200006:		// 일반, 그룹 이외의 가입을 막는경우
						title = getString(R.string.label_alert);
						message = getString(R.string.err_do_not_regist_no_nor_group);
						showMessageBox(title, message, new BaseDialog.OnDialogDismissListener() {
							@Override
							public void onDialogDismiss() {
								finish();
							}
						});
						return;
					case -200007:		// 빈 QR코드 정보
						title = getString(R.string.label_alert);
						message = getString(R.string.err_msg__empty_qr_code);
						break;
					default:
						title = getString(R.string.label_alert);
						message = getString(R.string.err_msg_group_join_failed);
						break;
				}
				showErrorBox(title, message);
			}
		});
	}

	/**
	 * -71 inserts the name twice into the blacklist template. For -200004 and -200008 the name, if
	 * any, comes before the select-required or input-required text; for example, -200008 with
	 * "Phone" gives "Phone" plus the input-required message. Any other code shows nothing.
	 */
	@Override
	public void showErrorBox(final int errorCode, final String name) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				String message;
				switch(errorCode) {
					case -71:		// 블랙리스트 사용자
						message = String.format(getString(R.string.msg_is_blacklist), name, name);
						break;
					case -200008:
					case -200004:
						StringBuilder sbMessage = new StringBuilder();
						if (!isEmptyText(name)) sbMessage.append(name);
						sbMessage.append(getString(errorCode == -200004
								? R.string.err_msg_empty_essential_select
								: R.string.err_msg_empty_essential_input));
						message = sbMessage.toString();
						break;
					default:
						return;
				}
				showErrorBox(getString(R.string.label_alert), message);
			}
		});
	}

	/**
	 * If started is true, a joined message is shown and dismissing it opens the main screen.
	 * Otherwise a confirm dialog with two buttons records the click in dialogChoice. On dismiss,
	 * -1 calls presenter.clickChameleonRegist, and any other value, including -2 after back press,
	 * opens ChameleonRegAndlistActivity. The listener is attached after the dialog is shown in
	 * both branches.
	 */
	@Override
	public void showRegistCompleted(final String groupName, final boolean started) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				BaseDialog.OnDialogDismissListener dismissListener;
				if (started) {
					MessageBox.showMessage(InputCodeNumActivity.this, getString(R.string.label_alert), groupName + " " + getString(R.string.msg_group_joined));
					dismissListener = new BaseDialog.OnDialogDismissListener() {
						@Override
						public void onDialogDismiss() {
							startMainActivity();
						}
					};
				} else {
					dialogChoice = -2;
					String message = String.format(getString(R.string.msg_complete_org_regist),
							getString(R.string.label_regist_now));
					MessageBox.showConfirmMessage(InputCodeNumActivity.this, getString(R.string.label_alert), message,
							new BaseDialog.OnDialogClickListener() {
								@Override
								public void onClick(int requestCode, int which) {
									dialogChoice = which;
								}

								@Override
								public void onBackPressed() {
									dialogChoice = -2;
								}
							});
					MessageBox.setButtonNegativeText(R.string.label_next_regist);
					MessageBox.setButtonPositiveText(R.string.label_regist_now);
					dismissListener = new BaseDialog.OnDialogDismissListener() {
						@Override
						public void onDialogDismiss() {
							if (dialogChoice == -1) {
								if (presenter != null) presenter.clickChameleonRegist();
							} else {
								startChameleonRegAndlistActivity();
							}
						}
					};
				}
				MessageBox.setDialogDismissLisener(dismissListener);
			}
		});
	}

	/**
	 * Opens the general group info screen with the group and membership ids, then finishes this
	 * screen.
	 */
	@Override
	public void startAddGeneralGroupInfoActivity(final String groupId, final String groupUserId) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(InputCodeNumActivity.this, AddGeneralGroupInfoActivity.class);
				intent.putExtra("group_id", groupId);
				intent.putExtra("group_user_id", groupUserId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void startAddDepartmentActivity(final String groupId, final ShopCode item, final List<String> shopCodes) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(InputCodeNumActivity.this,
						AddDepartmentActivity.class);
				intent.putExtra("group_id", groupId);
				intent.putExtra("group_name", item.getName());
				intent.putExtra("type", item.getType());
				intent.putStringArrayListExtra("codes", (ArrayList) shopCodes);
				intent.putExtra("sentence", item.getSentence());
				intent.putExtra("is_department", item.isDepartment());
				intent.putExtra("is_essential", item.isEssentialDepartment());
				intent.putExtra("is_parking_phone_enabled", item.isParkingPhoneEnabled());
				Bundle bundle = new Bundle();
				RequestJoin requestJoin = item.request_join;
				if (requestJoin != null) bundle.putSerializable("request_join", requestJoin);
				Ui ui = item.ui;
				if (ui != null) bundle.putSerializable("ui", ui);
				intent.putExtra("data", bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public void startNextStepActivity(final ShopCode item, final List<String> shopCodes) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = null;
				// A code that uses departments opens the department step first; otherwise one with
				// etc0 opens the extra-input step; otherwise the parking service screen opens. The
				// code list travels under "code_nums", a different key from the "codes" used by
				// startAddDepartmentActivity.
				if (item.isDepartment() || item.isEtc0()) {
					intent = new Intent(InputCodeNumActivity.this,
							item.isDepartment() ? ShopSelectDepartmentActivity.class : ShopInputEtc0Activity.class);
				} else {
					intent = new Intent(InputCodeNumActivity.this, SelectParkingServiceActivity.class);
				}
				intent.putExtra("group_id", item.getId());
				intent.putExtra("group_name", item.getName());
				intent.putExtra("type", item.getType());
				intent.putExtra("category", item.getCategory());
				if (shopCodes != null) intent.putStringArrayListExtra("code_nums", (ArrayList) shopCodes);
				Bundle bundle = new Bundle();
				RequestJoin requestJoin = item.request_join;
				if (requestJoin != null) bundle.putSerializable("request_join", requestJoin);
				Ui ui = item.ui;
				if (ui != null) bundle.putSerializable("ui", ui);
				intent.putExtra("data", bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public void startSelectDepartmentActivity(final String groupId, final ShopCode item) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(InputCodeNumActivity.this, SelectDepartmentActivity.class);
				intent.putExtra("group_id", groupId);
				intent.putExtra("group_name", item.getName());
				intent.putExtra("group_type", item.getType());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The chosen department comes back through onActivityResult under
				// REQ_CODE_DEPARTMENT_SELECT.
				startActivityForResult(intent, REQ_CODE_DEPARTMENT_SELECT);
			}
		});
	}

	@Override
	public void startTermsViewActivity(final ShopCode shopCode) {
		// Returns before posting anything when there is no shop code, so a link tap with no
		// resolved shop opens nothing.
		if (shopCode == null) return;
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(InputCodeNumActivity.this, InformationProvidedConsent.class);
				intent.putExtra("group_id", shopCode._id);
				intent.putExtra("group_name", shopCode.name);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public void startChameleonRegistrationActivity(final Group group) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				// This screen finishes even when group is null and no registration screen is
				// started.
				if (group != null) {
					Intent intent = new Intent(InputCodeNumActivity.this, ChameleonRegistrationActivity.class);
					intent.putExtra("group_id", group._id);
					intent.putExtra("group_user_id", group.group_user._id);
					intent.putExtra("group_name", group.getName());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				finish();
			}
		});
	}

	@Override
	public void startChameleonRegAndlistActivity() {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(InputCodeNumActivity.this, ChameleonRegAndlistActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	private void startMainActivity() {
		// Resets FragmentManagerHelper's position tag to 0 before bringing MainActivity forward
		// with CLEAR_TOP and SINGLE_TOP, then closes this screen.
		FragmentManagerHelper.setCurrentPositionTag(0);
		Intent intent = new Intent(InputCodeNumActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void startEditParkingCallActivity(final PCSItem pcsItem) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(InputCodeNumActivity.this, EditParkingCallActivity.class);
				intent.putExtra("_id", pcsItem.getId());
				intent.putExtra("label", pcsItem.getLabel());
				intent.putExtra("hint", pcsItem.getHint());
				intent.putExtra("data", pcsItem.getData());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 10 brings the edited value back through the matching case in
				// onActivityResult.
				startActivityForResult(intent, 10);
			}
		});
	}

	@Override
	public void showDepartmentListDlg(final List<ListDlg.Item> list, final String groupName) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows a multi-check list titled with the group name. A tapped row only refreshes
				// the adapter so the check marks redraw, and positions below -1 are ignored. Only
				// the button reported as -1 sends the adapter's items to
				// presenter.setCheckedDepts; any other button leaves the selection unused.
				ListDlg.show(InputCodeNumActivity.this,
						groupName + " " + getString(R.string.label_select),
						list,
						REQ_CODE_DEPARTMENT_ADD,
						ListDlg.LIST_ITEM_TYPE_MULTI_CHECK,
						-1,
						0, false);
				ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
					@Override
					public void onItemClick(int pos) {
						if (pos < -1) return;
						try {
							ListDlg.DLGListAdapter adapter = ListDlg.instance().getAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				ListDlg.instance().setOnClickListener(new ListDlg.OnClickListener() {
					@Override
					public void onClick(int which) {
						if (which == -1) {
							ListDlg.DLGListAdapter adapter = ListDlg.instance().getAdapter();
							if (adapter != null && presenter != null) {
								presenter.setCheckedDepts(adapter.getItems());
							}
						}
					}
				});
			}
		});
	}

	@Override
	public void startProgress() {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				// The id returned by showProgress is kept in the presenter, which later passes it
				// to stopProgress to close that same indicator.
				if (presenter != null) presenter.setProgressId(showProgress());
			}
		});
	}

	@Override
	public void stopProgress(int progId) {
		// Calls hideProgress directly, without posting to the main thread as the other view
		// methods do.
		hideProgress(progId);
	}
}
