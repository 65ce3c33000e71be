/*
 * Implements the app's main settings screen: it binds the settings rows, opens other screens
 * either directly or through MainSettingPresenter, and renders the state the presenter sends back
 * through updateUi. onCreate inflates and wires the views, creates and attaches the presenter,
 * then loads the font size arrays; onResume notifies the presenter, and onDestroy detaches it and
 * sets it to null, which is why presenter calls are null-checked. fontSizeValues and
 * fontSizeLabels are parallel arrays that the font size helpers and list dialogs index together.
 * QR scanning runs through the ZXing IntentIntegrator after a runtime permission check, and its
 * result returns through onActivityResult to the presenter or to manual code entry.
 */
package net.brabevel.oitalk.setting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.EditAccountActivity;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.group.qr.AddGeneralGroupInfoActivity;
import net.brabevel.oitalk.group.qr.InputCodeNumActivity;
import net.brabevel.oitalk.oiphone.OiCallRepresentativeSelectActivity;
import net.brabevel.oitalk.permission.PermissionListener;
import net.brabevel.oitalk.permission.Permissions;
import net.brabevel.oitalk.setting.OrgPartyAlarmSettings.OrgPartyAlarmSettingsListActivity;
import net.brabevel.oitalk.setting.driver.DriverSettingsActivity;
import net.brabevel.oitalk.setting.driver.MileageActivity;
import net.brabevel.oitalk.setting.lockscreen.LockScreenSettingsActivity;
import net.brabevel.oitalk.setting.lockscreen.UnLockScreenActivity;
import net.brabevel.oitalk.setting.presenter.MainSettingContract;
import net.brabevel.oitalk.setting.presenter.MainSettingPresenter;

public class MainSettingsV2Activity extends BasePermissionActivity implements MainSettingContract.View, View.OnClickListener {
	private TextView tvOnOff;
	private TextView versionInfo;
	private TextView chatFontSizeInfo;
	private TextView postFontSizeInfo;
	private TextView contactInfo;
	private TextView themeInfo;
	private TextView orgPartyAlarmInfo;
	private TextView nameText;
	private TextView lockScreenOnOff;
	private RoundedImageView profilePic;
	private View dividerLine;
	private RelativeLayout carButton;
	private DisplayImageOptions imageOptions;
	private LinearLayout driverContainer;
	private TextView driverOnOff;
	private View mileageDivider;
	private RelativeLayout mileageLayout;
	private TextView mileageText;
	private RelativeLayout batteryOptimizationLayout;
	private RelativeLayout versionList;
	private RelativeLayout contactList;
	private RelativeLayout scheduleAlarmList;
	private RelativeLayout orgPartyAlarmList;
	private RelativeLayout chatFontSizeList;
	private RelativeLayout contentList;
	private RelativeLayout themeList;
	private RelativeLayout moreList;
	private RelativeLayout customerCenterList;
	private LinearLayout oiCallContainer;
	private RelativeLayout oiCallLayout;
	private RelativeLayout lockScreenLayout;
	private RelativeLayout qrCodeScanLayout;
	private LinearLayout profileAccountList;
	/**
	 * Set on every updateUi to the same alarm label shown in the row, and passed as the "title"
	 * extra when the alarm list opens; it stays empty until the first updateUi.
	 */
	private String orgPartyAlarmTitle = "";

	/**
	 * Parallel to fontSizeLabels: entry i of one matches entry i of the other. Both are null until
	 * onCreate loads them from resources, so the font helpers and dialogs must not run earlier.
	 */
	private int fontSizeValues[] = null;
	private String fontSizeLabels[] = null;

	private MainSettingPresenter presenter = null;

	/**
	 * Dispatches every row click by view id. content_list and theme_list are registered in
	 * initView but have no action here.
	 */
	@Override
	public void onClick(View view) {
		switch ( view.getId() ) {
			case R.id.version_list:
				startVersionInformationActivity();
				break;
			case R.id.contact_list:
				startContactSettingsActivity();
				break;
			case R.id.schedule_alarm_list:
				startAlarmSettingsActivity();
				break;
			case R.id.org_party_alarm_list:
				startOrgPartyAlarmActivity();
				break;
			case R.id.chat_font_size_list:
				showChatFontSizeDialog();
				break;
			case R.id.content_list:
				break;
			case R.id.theme_list:
				break;
			case R.id.more_list:
				startMoreSettingsActivity();
				break;
			case R.id.customer_center_list:
				startCustomerCenterActivity();
				break;
			case R.id.oi_call:
			{
				startOiCallActivity();

			}
			break;
			case R.id.v_lock_screen:
			{
				if (presenter != null)
					presenter.clickLockScreen();
			}
			break;
			case R.id.btn_qr_code_scan:
				startQrCodeScan();
				break;
			case R.id.profile_account_list:
				startEidtAccountActivity();
				break;
			case R.id.v_my_mileage:
				startMileageActivity();
				break;
			case R.id.v_driver:
			{
				// The driver settings flow is refused when isUsimCheck reports SIM_STATE_ABSENT;
				// the early return shows the alert and skips the presenter entirely.
				if(isUsimCheck() == TelephonyManager.SIM_STATE_ABSENT){
					showErrorBox(getString(R.string.msg_do_not_setting_driver_no_usim_deivce));
					return;
				}

				if ( presenter != null )
					presenter.clickDriverSettings();
			}
			break;
			case R.id.btn_car:
				startChameleonActivity();
				break;
			case R.id.btn_excluding_battery_optimization:
				if (presenter != null)
					presenter.clickExcludingBatteryOptimization();
				break;
		}
	}

	private void showErrorBox(String errorMsg) {
		MessageBox.showMessage(this, getString(R.string.label_alert), errorMsg);
	}

	/**
	 * When the activity is handed a new intent carrying move_to_chameleon set to true, the car
	 * list opens at once; without the extra, nothing happens.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean moveToCars = intent.getBooleanExtra("move_to_chameleon", false);
		if(moveToCars){
			startChameleonActivity();
		}
	}

	/**
	 * Every start helper adds CLEAR_TOP with SINGLE_TOP, so an instance of the target already in
	 * the task is reused and the screens above it are cleared, rather than stacking a duplicate.
	 */
	private void startVersionInformationActivity(){
		Intent intent = new Intent(this, VersionInformationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void startEidtAccountActivity(){
		Intent intent = new Intent(this, EditAccountActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void startContactSettingsActivity(){
		Intent intent = new Intent(this, ContactSettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void startAlarmSettingsActivity(){
		Intent intent = new Intent(this, AlarmSettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * orgPartyAlarmTitle comes from the last updateUi, so the list screen's title matches the text
	 * shown in the row.
	 */
	private void startOrgPartyAlarmActivity(){
		Intent intent = new Intent(this, OrgPartyAlarmSettingsListActivity.class);
		intent.putExtra("title",orgPartyAlarmTitle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void startMoreSettingsActivity() {
		Intent intent = new Intent(this, MoreSettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void startOiCallActivity() {
		Intent intent = new Intent(this, OiCallRepresentativeSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void startCustomerCenterActivity() {
		Intent intent = new Intent(this, CustomerCenterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * A null imageView returns before the name is set. An empty url shows the bundled default
	 * profile drawable. Otherwise Glide loads the url as a bitmap, using the same drawable as
	 * placeholder and on error. The name is set after the image in both cases, and any exception
	 * is printed and swallowed.
	 */
	private void loadProfileImage(String url, String name, final ImageView imageView) {
		if (imageView == null)
			return;

		try {
			if (isEmptyText(url))
				imageView.setImageResource(R.drawable.oitalk_profile_01_install_small);
			else {
				Glide.with(this).asBitmap().load(url)
						.placeholder(R.drawable.oitalk_profile_01_install_small)
						.error(R.drawable.oitalk_profile_01_install_small)
						.into(imageView);
			}

			nameText.setText(name);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds Universal Image Loader options that cache in memory and on disk, show icon_people for
	 * an empty URI, and decode to RGB_565, which uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions createImageOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.icon_people)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Linear search for the index of fontSize in fontSizeValues. A non-positive or unknown size
	 * returns 0. For example, if the array held 12, 14, 16, a size of 16 returns 2 and a size of
	 * 15 returns 0.
	 */
	private int findFontSizeIndex(int fontSize)
	{
		if(fontSize <= 0)
			return 0;
		for(int i = 0; i<fontSizeValues.length; ++i)
		{
			if(fontSizeValues[i] == fontSize)
				return i;
		}

		return 0;
	}

	/**
	 * Because unknown sizes map to index 0, any value not in the list is labelled with the first
	 * label.
	 */
	private String getFontSizeLabel(int fontSize)
	{
		int index = findFontSizeIndex(fontSize);
		String label =  fontSizeLabels[index];
		return label;
	}

	/**
	 * Uses the same lookup as findFontSizeIndex over the same fontSizeValues array, for the post
	 * font size row and dialog.
	 */
	private int findPostFontSizeIndex(int fontSize) {
		if(fontSize <= 0) {
			return 0;
		}

		for(int i = 0; i<fontSizeValues.length; ++i) {
			if(fontSizeValues[i] == fontSize) {
				return i;
			}
		}

		return 0;
	}

	private String getPostFontSizeLabel(int fontSize) {
		int index = findPostFontSizeIndex(fontSize);
		String label =  fontSizeLabels[index];
		return label;
	}

	private void startMileageActivity() {
		Intent intent = new Intent(this, MileageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(intent);
	}

	/**
	 * On Android M and later, the runtime permissions are checked first. Up to Android Q,
	 * WRITE_EXTERNAL_STORAGE is inserted at index 1, so the list becomes READ, WRITE, CAMERA. If
	 * any permission is missing, a confirmation is shown. On grant, the method calls itself again,
	 * re-checks and proceeds. On denial, nothing happens.
	 */
	private void startQrCodeScan() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			final ArrayList<String> permissions = new ArrayList<String>(
					Arrays.asList(
							new String[]{
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.CAMERA
							}
					)
			);
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
				permissions.add(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if(!Permissions.isGranted(MainSettingsV2Activity.this,permissions.toArray(new String[0])) ){
				showConfirmPermissionSetting(getString(R.string.msg_permission_qrcode_scan), new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						startQrCodeScan();
					}

					@Override
					public void onPermissionDenied(List<String> deniedPermissions) {

					}
				}, permissions.toArray(new String[0]));
				return;
			}
		}

		// Configures the ZXing scan: custom capture activity, QR codes only, back camera, free
		// orientation, no beep and no saved barcode image. The result comes back to
		// onActivityResult under IntentIntegrator.REQUEST_CODE.
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setCaptureActivity(CustomScannerActivity.class);
		integrator.setOrientationLocked(false);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
		integrator.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
		integrator.setBeepEnabled(false);
		integrator.setBarcodeImageEnabled(false);
		// Read by CustomScannerActivity to show its button for switching to manual code entry; a
		// switch is reported back through the mode_change extra.
		integrator.addExtra("mode_change_button_visible", true);
		integrator.initiateScan();
	}

	/**
	 * Inserts the version into the label_version_tag format string; nothing happens if the view
	 * was not found.
	 */
	private void setVersionText(String version) {
		if (versionInfo != null) {
			String label = String.format(getString(R.string.label_version_tag), version);
			versionInfo.setText(label);
		}
	}

	/**
	 * The on or off label is upper-cased before display.
	 */
	private void setOnOffText(boolean onoff) {
		if (tvOnOff != null) {
			String value = "";
			if (onoff)
				value = getString(R.string.label_on);
			else value = getString(R.string.label_off);

			tvOnOff.setText(value.toUpperCase());
		}
	}

	/**
	 * Sets both the size label and the text size (TextView interprets the float as sp), so the row
	 * itself previews the chosen size.
	 */
	private void setChatFontSizeInfo(int fontSize) {
		if (chatFontSizeInfo != null) {
			final float dimension = (float)fontSize;
			String fontName = getFontSizeLabel(fontSize);
			chatFontSizeInfo.setText(fontName);
			chatFontSizeInfo.setTextSize(dimension);
		}
	}


	private void setPostFontSizeInfo(int fontSize) {
		if (postFontSizeInfo != null) {
			float dimension = (float)fontSize;
			String fontName = getPostFontSizeLabel(fontSize);
			postFontSizeInfo.setText(fontName);
			postFontSizeInfo.setTextSize(dimension);
		}
	}


	private void setMileageText(String mileage){
		mileageText.setText(mileage);
	}

	/**
	 * Writes the lock-screen on or off label into the driverOnOff view; it is called from updateUi
	 * only when the driver block is displayed.
	 */
	private void setLockScreenText(boolean onoff) {
		if(onoff){
			driverOnOff.setText(getString(R.string.label_lock_screen_on));
		}
		else{
			driverOnOff.setText(getString(R.string.label_lock_screen_off));
		}
	}

	/**
	 * The divider and the mileage row are toggled together, so a hidden row leaves no stray
	 * divider; each is skipped if null.
	 */
	private void setMileageVisibility(boolean flag) {

		if (mileageDivider != null) {
			int state = flag? View.VISIBLE : View.GONE;
			mileageDivider.setVisibility(state);
		}

		if (mileageLayout != null) {
			int state = flag? View.VISIBLE : View.GONE;
			mileageLayout.setVisibility(state);
		}
	}

	/**
	 * Does nothing until the presenter exists. Builds one radio item per label, carrying the
	 * matching value. The preselected index is the position of the presenter's current size, or 0
	 * if it is not found.
	 */
	private void showChatFontSizeDialog() {
		if(presenter == null)
			return;

		int selected = 0;
		List<ListDlg.Item> items = new ArrayList<ListDlg.Item>();
		int currentFont = presenter.getFontSize();
		for (int i = 0; i < fontSizeLabels.length; i++) {
			items.add(new ListDlg.Item(fontSizeLabels[i], R.color.label_font_size_color, fontSizeValues[i], i));
			if(fontSizeValues[i] == currentFont)
				selected = i;
		}

		// The listeners are attached to ListDlg.instance() after show, and each item click changes
		// only the dialog's pending size. Nothing is saved until the positive button is pressed.
		ListDlg.show(this, getString(R.string.label_chat_message_font_size),
				items, 2, ListDlg.LIST_ITEM_TYPE_RADIO, currentFont, selected, false);

		ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				try {
					if (position >= -1 && position <= fontSizeValues.length - 1) {
						// Stores the clicked value in the dialog and refreshes its adapter so the
						// list redraws with the new pending size.
						ListDlg.instance().setFontSize(fontSizeValues[position]);

						ArrayAdapter adapter = ListDlg.instance().getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ListDlg.instance().setOnClickListener(new ListDlg.OnClickListener() {
			@Override
			public void onClick(int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The pending size is mapped back to an index; an unknown size resolves to 0,
					// which saves the first value. The presenter persists the choice and the chat
					// row is updated to match. Any other button leaves both unchanged.
					int position = findFontSizeIndex(ListDlg.instance().getFontSize());
					if (position >= -1 && position <= fontSizeValues.length - 1) {
						if(presenter != null)
							presenter.setFontSize(fontSizeValues[position]);
						setChatFontSizeInfo(fontSizeValues[position]);
					}
				}
			}
		});

	}

	/**
	 * Same flow as the chat dialog, but the starting size is read from PreferenceUtil's post font
	 * size, and on confirm the post font row is updated. The value is still saved through
	 * presenter.setFontSize.
	 */
	private void showPostFontSizeDialog() {
		int selected = 0;
		List<ListDlg.Item> items = new ArrayList<>();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
		int currentFont = preferenceUtil.getPostFontSize();
		for (int i = 0; i < fontSizeLabels.length; i++) {
			items.add(new ListDlg.Item(fontSizeLabels[i], R.color.label_font_size_color, fontSizeValues[i], i));
			if(fontSizeValues[i] == currentFont) {
				selected = i;
			}
		}

		ListDlg.show(this, getString(R.string.label_chat_message_font_size),
				items, 2, ListDlg.LIST_ITEM_TYPE_RADIO, currentFont, selected, false);

		ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				try {
					if (position >= -1
							&& position <= fontSizeValues.length - 1) {
						ListDlg.instance().setFontSize(fontSizeValues[position]);

						ArrayAdapter adapter = ListDlg.instance().getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ListDlg.instance().setOnClickListener(new ListDlg.OnClickListener() {
			@Override
			public void onClick(int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					int position = findPostFontSizeIndex(ListDlg.instance().getFontSize());
					if (position >= -1 && position <= fontSizeValues.length - 1) {
						if(presenter != null) {
							presenter.setFontSize(fontSizeValues[position]);
						}
						setPostFontSizeInfo(fontSizeValues[position]);
					}
				}
			}
		});
	}

	private void startChameleonActivity() {
		Intent intent = new Intent(MainSettingsV2Activity.this, ChameleonRegAndlistActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Opens the group info screen with the scanned contents in the qr_contents extra.
	 */
	private void startGroupInfoActivity(String contents) {
		Intent intent = new Intent(this, AddGeneralGroupInfoActivity.class);
		intent.putExtra("qr_contents", contents);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Three request codes are handled here: the ZXing scan, 900 and 901. Any other request code
	 * returns without calling super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			// A null result intent counts as no mode change. When the user switched to manual
			// entry, code input opens with an empty code and the scan result is not parsed.
			boolean isModeChange = intent != null ? intent.getBooleanExtra("mode_change", false) : false;
			if (isModeChange) {
				startInputCodeNumActivity("");
				return;
			}

			// Any other scan outcome is parsed and its contents are handed to the presenter, which
			// decides what to do with them.
			IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if(presenter != null)
				presenter.setQRContents(scanningResult.getContents());
			return;
		}

		// On RESULT_OK, 900 only resets the app's unlock request code to 0. 901, which comes from
		// startEditLockScreenActivity, also resets it and then opens the lock screen settings. A
		// non-OK result for either falls through to super.
		if (requestCode == 900 ) {
			if( resultCode == RESULT_OK ) {
				App.setUnLockRequestCode(0);
				return;
			}
		} else if (requestCode == 901) {
			if( resultCode == RESULT_OK ) {
				App.setUnLockRequestCode(0);
				startLockScreenActivity();
				return;
			}
		} else {
			return;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The theme is set before super.onCreate and setContentView so it applies when the layout is
	 * inflated. Views are bound before the presenter is created and attached; the font arrays are
	 * loaded last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.DefaultTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_settings);

		initView();

		imageOptions = createImageOptions();
		presenter = new MainSettingPresenter(this);
		presenter.attachView(this);
		fontSizeValues = getResources().getIntArray(R.array.font_size_list);
		fontSizeLabels = getResources().getStringArray(R.array.label_font_size_list);
	}

	@Override
	public void initActionBar() {
	}

	/**
	 * The four menu ids are registered on the app bar, and only 10000 is made visible; onMenuClick
	 * handles that id by opening code entry.
	 */
	private void initView() {
		{
			View actionbarView = findViewById(R.id.v_app_bar);
			initAppBar(actionbarView, this);

			setMenuID(10001, 10000, 10003, 10002);
			setMenuVisible(10001, false);
			setMenuVisible(10000, true);
			setMenuVisible(10003, false);
			setMenuVisible(10002, false);
			setToolbarMenuVisible(true);
		}

		batteryOptimizationLayout = (RelativeLayout)findViewById(R.id.btn_excluding_battery_optimization);
		versionList = (RelativeLayout)findViewById(R.id.version_list);
		profileAccountList = (LinearLayout)findViewById(R.id.profile_account_list);
		contactList = (RelativeLayout)findViewById(R.id.contact_list);
		scheduleAlarmList = (RelativeLayout)findViewById(R.id.schedule_alarm_list);
		orgPartyAlarmList = (RelativeLayout)findViewById(R.id.org_party_alarm_list);
		chatFontSizeList = (RelativeLayout)findViewById(R.id.chat_font_size_list);
		contentList = (RelativeLayout)findViewById(R.id.content_list);
		themeList = (RelativeLayout)findViewById(R.id.theme_list);
		moreList = (RelativeLayout)findViewById(R.id.more_list);
		customerCenterList = (RelativeLayout)findViewById(R.id.customer_center_list);
		oiCallContainer = (LinearLayout)findViewById(R.id.v_oicall_container);
		oiCallLayout = (RelativeLayout)findViewById(R.id.oi_call);
		lockScreenLayout = (RelativeLayout)findViewById(R.id.v_lock_screen);
		qrCodeScanLayout = (RelativeLayout)findViewById(R.id.btn_qr_code_scan);
		tvOnOff = (TextView)findViewById(R.id.tv_onff);
		versionInfo = (TextView)findViewById(R.id.version_info);
		chatFontSizeInfo = (TextView)findViewById(R.id.chat_font_size_info);
		contactInfo = (TextView)findViewById(R.id.contact_info);
		themeInfo = (TextView)findViewById(R.id.theme_info);
		orgPartyAlarmInfo = (TextView) findViewById(R.id.org_party_alarm);
		nameText = (TextView) findViewById(R.id.name);
		lockScreenOnOff = (TextView) findViewById(R.id.tv_lock_screen_onoff);
		profilePic = (RoundedImageView) findViewById(R.id.ni_profile_pic);
		dividerLine = findViewById(R.id.v_line);
		carButton = (RelativeLayout)findViewById(R.id.btn_car);
		// The car button, driver row and mileage row get their listeners as they are looked up.
		// The remaining rows are wired in the block below.
		carButton.setOnClickListener(this);
		driverContainer = (LinearLayout)findViewById(R.id.v_oidriver_container);
		findViewById(R.id.v_driver).setOnClickListener(this);
		driverOnOff = (TextView)findViewById(R.id.tv_driver_onoff);
		mileageDivider = findViewById(R.id.v_my_mileage_list_div);
		mileageLayout = (RelativeLayout)findViewById(R.id.v_my_mileage);
		mileageLayout.setOnClickListener(this);
		mileageText = (TextView)findViewById(R.id.tv_mileage);

		batteryOptimizationLayout.setOnClickListener(this);
		versionList.setOnClickListener(this);
		profileAccountList.setOnClickListener(this);
		contactList.setOnClickListener(this);
		scheduleAlarmList.setOnClickListener(this);
		orgPartyAlarmList.setOnClickListener(this);
		chatFontSizeList.setOnClickListener(this);

		contentList.setOnClickListener(this);
		themeList.setOnClickListener(this);
		moreList.setOnClickListener(this);
		customerCenterList.setOnClickListener(this);
		oiCallLayout.setOnClickListener(this);
		lockScreenLayout.setOnClickListener(this);
		qrCodeScanLayout.setOnClickListener(this);


		// The battery optimization row and its divider appear only from Android M, the API level
		// where battery optimization exemptions and their settings screens exist.
		View batteryOptimizationDiv = findViewById(R.id.v_div_battery_optimization);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			batteryOptimizationLayout.setVisibility(View.VISIBLE);
			batteryOptimizationDiv.setVisibility(View.VISIBLE);
		}else{
			batteryOptimizationLayout.setVisibility(View.GONE);
			batteryOptimizationDiv.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignored once the activity is finishing. All view work is posted with runOnUiThread, so the
	 * presenter may call this from any thread.
	 */
	@Override
	public void updateUi(final String version, final int nFontSize, final boolean visibleOiCallRep, final boolean orgAlarmUse
			, final boolean visibleOrgPartyAlarmInfo, final boolean partyAlarmUse, final boolean isUseShowNewMessage, final String imageUrl, final String name
			, final boolean onOffLockScreen, final boolean isUseDriver, final String sMile, final boolean displayDriver){
		if (isFinishing())
			return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setVersionText(version);
				// A non-positive font size leaves both font rows as they are. A positive one
				// updates the chat and post rows together, using the same size.
				if (nFontSize > 0) {
					setChatFontSizeInfo(nFontSize);
					setPostFontSizeInfo(nFontSize);
				}
				oiCallContainer.setVisibility(visibleOiCallRep ? View.VISIBLE : View.GONE);
				orgPartyAlarmList.setVisibility(visibleOrgPartyAlarmInfo ? View.VISIBLE : View.GONE);
				View orgPartyAlarmDiv = findViewById(R.id.v_org_party_alarm_list_div);
				if (orgPartyAlarmDiv != null)
					orgPartyAlarmDiv.setVisibility(visibleOrgPartyAlarmInfo ? View.VISIBLE : View.GONE);
				// Both org and party alarms in use selects the combined label, and org alone
				// selects the org label. Every other case, including neither in use, selects the
				// party label.
				if (orgAlarmUse && partyAlarmUse)
					orgPartyAlarmInfo.setText(getString(R.string.label_org_party_alarm_info));
				else if (orgAlarmUse && !partyAlarmUse)
					orgPartyAlarmInfo.setText(getString(R.string.label_org_alarm_info));
				else
					orgPartyAlarmInfo.setText(getString(R.string.label_party_alarm_info));

				// Uses the same three-way choice as the row text, kept as the title extra for
				// startOrgPartyAlarmActivity.
				orgPartyAlarmTitle = getString(orgAlarmUse && partyAlarmUse ? R.string.label_org_party_alarm_info : orgAlarmUse ? R.string.label_org_alarm_info : R.string.label_party_alarm_info);
				setOnOffText(isUseShowNewMessage);
				loadProfileImage(imageUrl, name, profilePic);
				String onOffLockScreenStr = getString(onOffLockScreen ? R.string.label_lock_screen_on : R.string.label_lock_screen_off);
				lockScreenOnOff.setText(onOffLockScreenStr);

				// displayDriver set to true hides the driver container and skips the driver rows.
				// When it is false, the container is shown and isUseDriver decides the on/off
				// text, whether the mileage rows are visible, and whether the mileage value is
				// written.
				if (driverContainer != null) {
					if (displayDriver)
						driverContainer.setVisibility(View.GONE);
					else
						driverContainer.setVisibility(View.VISIBLE);
				}
				if (!displayDriver) {
					setLockScreenText(isUseDriver);

					setMileageVisibility(isUseDriver);
					if (isUseDriver)
						setMileageText(sMile);
				}
			}
		});
	}

	/**
	 * Launched on the UI thread unless the activity is finishing; the flag reaches
	 * DriverSettingsActivity as the "enabled" extra.
	 */
	@Override
	public void startActivityDriverSettings(final boolean isLockScreenSetting){
		if (isFinishing())
			return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MainSettingsV2Activity.this, DriverSettingsActivity.class);
				intent.putExtra("enabled", isLockScreenSetting);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public void startLockScreenActivity(){
		Intent intent = new Intent(MainSettingsV2Activity.this, LockScreenSettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}


	/**
	 * Opens the unlock screen with mode 2 and request code 901; an OK result is handled in
	 * onActivityResult, which then opens the lock screen settings.
	 */
	@Override
	public void startEditLockScreenActivity() {
		Intent intent = new Intent(MainSettingsV2Activity.this, UnLockScreenActivity.class);
		intent.putExtra("mode", 2);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 901);
	}

	/**
	 * The code is passed as the "code" extra. The menu item and the scanner's manual-entry switch
	 * both pass an empty string, and the screen is posted through runOnMainUiThread.
	 */
	@Override
	public void startInputCodeNumActivity(final String qrCode) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MainSettingsV2Activity.this, InputCodeNumActivity.class);
				intent.putExtra("code", qrCode);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

	}

	@Override
	public void showErrorBox(final int errorResourceID) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});

	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The title is reset and the presenter is notified on every resume, not only the first.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		setTitle(getString(R.string.label_setting),"");
		if(presenter != null)
			presenter.onResuming();
	}

	/**
	 * After the presenter is detached and set to null, the null checks elsewhere in this class
	 * make any late click or dialog confirm skip presenter calls.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(presenter != null){
			presenter.detachView();
			presenter = null;
		}
	}

	/**
	 * Only menu id 10000 is acted on; it opens code entry with an empty code.
	 */
	@Override
	public void onMenuClick(int nMenuID) {
		if (nMenuID == 10000) {
			startInputCodeNumActivity("");
		}
	}

	@Override
	public void onActionBarHomeButtonClicked() {
		finish();
	}

	@Override
	public IntentFilter getIntentFilter() {
		return null;
	}

	/**
	 * Opens the system list of battery optimization exemptions on the UI thread, unless the
	 * activity is finishing.
	 */
	@Override
	public void startBatteryOptimizations() {
		if (isFinishing())
			return;

		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
			}
		});
	}

	/**
	 * Asks the system to exempt this app directly, naming it with a package: URI built from
	 * getPackageName().
	 */
	@Override
	public void reqBatteryOptimization(){
		if (isFinishing())
			return;

		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
			}
		});
	}

}
