/*
 * Base activity for the app's screens. It puts a custom view into the support action bar, routes
 * that view's navigation, overflow, close and text buttons to hooks that subclasses can override,
 * and offers helpers for titles, headlines, toasts, progress dialogs, fragments and starting other
 * screens. The photo flow is a chain of activity results: doTakePhoto or the no-argument
 * doChooseFromGallery records photoFile, onActivityResult sends the image to the crop screen, and
 * the crop result reaches onCropImage with the source and cropped paths. Permissions are explained
 * in a dialog before the system check, and the action is started again once they are granted. A
 * broadcast receiver is live between onResume and onPause; it shows server notices itself and
 * passes every other action to the subclass.
 */
package net.brabevel.oitalk.activity.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.integration.android.IntentIntegrator;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.RealPathUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.ActivityManager;
import net.brabevel.oitalk.activity.popup.PointGuide01Activity;
import net.brabevel.oitalk.activity.popup.PointSaveResultActivity;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.api.model.ServerNotice;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.imageviewer.CropImageViewerActivity;
import net.brabevel.oitalk.invitation.InviteMembersActivity;
import net.brabevel.oitalk.keyboard.OnSoftKeyboardListener;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.media.AlbumListActivity;
import net.brabevel.oitalk.permission.PermissionListener;
import net.brabevel.oitalk.permission.Permissions;
import net.brabevel.oitalk.settings.qrcode.QRCodeScanActivity;
import net.brabevel.oitalk.thinkcall.ThinkCallBuilder;
import net.brabevel.oitalk.thinkcall.ThinkCallPopupActivity;
import net.brabevel.oitalk.thinkcall.ThinkCallV2;

/**
 * Warning:
 * This activity use toolbar as a support action bar.
 * So if you need a custom toolbar widget on your activity, you should disable this toolbar using
 * final Toolbar actionbarToolbar = BaseActivityV2.this.getToolbar();
 * 
 * actionbarToolbar.setVisibility(View.GONE);
 */
public abstract class BaseActivityV2 extends AppCompatActivity implements ActivityRequestCodes, View.OnClickListener, OnActionBarClickListener, OnProfileListener {
    /**
     * Listens for the actions from getIntentFilter() plus the server notice action. A server
     * notice is shown and consumed here, and it never reaches the subclass's onReceive; any other
     * action is passed on unchanged.
     */
    private BroadcastReceiver serverNoticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastAction = intent.getAction();
            if("net.brabevel.oitalk.server_notice".equals(broadcastAction)) {
                showServerNoticeBox(intent.getParcelableExtra("server_notice"));
                return;
            }
            BaseActivityV2.this.onReceive(intent);
        }
    };

    /**
     * Layout for the action bar's custom view; a value of zero or less makes onCreate inflate
     * layout_appbar_custom_view instead.
     */
    abstract protected int getAppBarCustomViewResId();
    /**
     * Called from initActionBarView with the action menu container already emptied, so the
     * subclass adds its menu views into a clean container.
     */
    abstract protected void setActionBarActionMenu(@NonNull View actionMenuLayout);
    /**
     * Called from initActionBarView with the title container, and only when the bar layout has
     * one.
     */
    abstract protected void setCustomTitleView(@NonNull View view);
    /**
     * Receives every broadcast that is not a server notice.
     */
    abstract protected void onReceive(Intent intent);
    /**
     * May return null; registerReceiver then builds an empty filter, so only the server notice
     * action is registered.
     */
    abstract protected IntentFilter getIntentFilter();

    //layout widgets on the toolbar
    private FrameLayout navigationButton = null;
    private FrameLayout overflowMenuButton = null;
    private FrameLayout closeButton = null;
    private FrameLayout actionMenuContainer = null;
    private LinearLayout titleContainer;
    private TextView buttonText;
    protected LocationManager locationManager;

    /**
     * Same values as the WindowManager.LayoutParams constants of the same names, so they can be
     * ORed and passed to setSoftInputMode or setWindowSoftInputMode.
     */
    public static final int SOFT_INPUT_STATE_ALWAYS_HIDDEN = 0x00003;
    public static final int SOFT_INPUT_ADJUST_RESIZE = 0x00010;
    public static final int SOFT_INPUT_ADJUST_PAN = 0x00020;

    private Toolbar toolbar;
    protected TextView tvTitle = null;
    protected TextView tvSubTitle = null;

    /**
     * Background colour read from a toolbar handed to setToolbar; -1 means none was found, and the
     * colour setters then fall back to colorPrimary.
     */
    private int defaultBarColor = -1;

    /**
     * Built by setSoftKeyboardDetact; resumed in onResume and released and cleared in onDestroy.
     */
    protected SoftKeyboard.Builder skbBuilder = null;

    private boolean keyboardOpened = false;

    /**
     * Source image of the current photo flow. onSaveInstanceState stores its path and onCreate
     * restores it, so a camera result that arrives after the activity was recreated can still find
     * the file.
     */
    protected File photoFile = null;
    /**
     * Must be set before a REQ_CODE_CROP_FROM_PHOTO or REQ_CODE_CROP_FROM_GALLERY result arrives;
     * while it is null, an OK result in those branches is dropped.
     */
    protected File cropFile = null;

    /**
     * Flags applied by the no-argument setSystemUiVisibility(); addSystemUiOptions only ORs more
     * in, and nothing here clears them.
     */
    private int systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

    /**
     * Touch state left to subclasses; touchSlop is the platform's scaled touch slop, read in
     * onCreate, that is the distance a pointer has to move before a gesture counts as a drag.
     */
    protected float touchX;
    protected float touchY;
    protected boolean isDragging;
    private float touchSlop;

    private View bottomDivider;

    public Toolbar getToolbar() {
        return toolbar;
    }

    public float getTouchSlop() {
        return touchSlop;
    }

    /**
     * Opens the QR scanner for a result under IntentIntegrator.REQUEST_CODE. From Android M the
     * storage and camera permissions are checked first; up to Android Q write storage is also
     * needed and is inserted at index 1, giving read, write, camera. The arguments travel under
     * other names: waitText becomes callback_name, finishText becomes title and cancelText becomes
     * desc.
     */
    public void startQRCodeScanActivity(int seqNo, String waitText, String finishText, String cancelText, boolean isCall) {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ArrayList<String> permissionList = new ArrayList<>(Arrays.asList(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA));
            if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                permissionList.add(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            boolean checkOK = Permissions.isGranted(this, permissionList.toArray(new String[0]));
            if(!checkOK) {
                showConfirmPermissionSetting(getString(R.string.msg_permission_qrcode_scan)
                        , new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                startQRCodeScanActivity(seqNo, waitText, finishText, cancelText, isCall);
                            }
                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {

                            }
                        }
                        , permissionList.toArray(new String[0]));
                // Nothing is launched now; the listener starts the scan again with the same
                // arguments if the user grants the permissions.
                return;
            }
        }

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(QRCodeScanActivity.class);
        integrator.setOrientationLocked(false);//가로방향인지 세로방향인지 고정하고싶으면 true, 아니면 false
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setCameraId(0);//카메라 방향설정, 0이 기본 카메라, 1이 전면카메라
        integrator.setBeepEnabled(false);//바코드가 인식되었을 때, 삑~ 소리가 나길 원하면 true 아니면 false
        integrator.setBarcodeImageEnabled(false);//찍힌 바코드 이미지가 저장되길 원하면 true 아니면 false
        integrator.addExtra("mode_change_button_visible", isCall);
        // seq_no and callback_name are added only for a positive seqNo; both shorter overloads
        // pass 0, so they never send them.
        if(seqNo > 0) {
            integrator.addExtra("seq_no", seqNo);
            integrator.addExtra("callback_name", waitText);
        }
        // Empty or null texts are left out rather than sent as empty extras.
        if(!isEmptyText(finishText)) {
            integrator.addExtra("title", finishText);
        }
        if(!isEmptyText(cancelText)) {
            integrator.addExtra("desc", cancelText);
        }

        Intent intent = integrator.createScanIntent();
        // CLEAR_TOP with SINGLE_TOP reuses a scanner already at the top of the stack instead of
        // opening a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
    }

    /**
     * Shifts its arguments by one slot: waitText ends up as the title extra and finishText as the
     * desc extra, and no sequence number is sent.
     */
    public void startQRCodeScanActivity(String waitText, String finishText, boolean isCall) {
        startQRCodeScanActivity(0, "", waitText, finishText, isCall);
    }

    public void  startQRCodeScanActivity(boolean isCall) {
        startQRCodeScanActivity(0, "", "", "", isCall);
    }

    /**
     * photoFile is restored before the bar is built. The custom view is installed only when the
     * theme gives a support action bar; without one, toolbar and the button fields stay null
     * unless setToolbar is called, and the setters below then return early.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            final int customViewResId = getAppBarCustomViewResId();
            // Inflated without a parent; setCustomView below attaches it to the bar.
            final View actionbarView = LayoutInflater.from(this).inflate(customViewResId <= 0 ? R.layout.layout_appbar_custom_view : customViewResId, null);
            final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

            getSupportActionBar().setCustomView(actionbarView, layoutParams);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setElevation(0.0f);

            // The custom view has the Toolbar as parent only after setCustomView has attached it,
            // so this lookup must come after that call.
            final Toolbar actionbarToolbar = (Toolbar) actionbarView.getParent();
            toolbar = actionbarToolbar;
            // Removes the default content inset, so the custom view starts at the toolbar's left
            // edge.
            actionbarToolbar.setContentInsetsAbsolute(0, 0); //remove the default content inset of the toolbar

            initActionBarView(actionbarView);
        }

        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        ActivityManager.getInstance().onClosePopup();
    }

    /**
     * Looks up each known button and title view by id in the given bar view; an id missing from
     * the layout leaves its field null, and the later null checks skip it. Every field is
     * reassigned on each call, so after setActionBarCustomView or setToolbar they all point into
     * the newest bar view.
     */
    protected void initActionBarView(View actionbarView) {
        if(actionbarView == null) {
            return;
        }

        navigationButton = actionbarView.findViewById(R.id.btn_navi);
        overflowMenuButton = actionbarView.findViewById(R.id.btn_overflow_menu);
        titleContainer = actionbarView.findViewById(R.id.title_container);
        tvTitle = actionbarView.findViewById(R.id.tv_title);
        tvSubTitle = actionbarView.findViewById(R.id.tv_sub_title);
        actionMenuContainer = actionbarView.findViewById(R.id.action_menu_container);

        buttonText = actionbarView.findViewById(R.id.btn_text);

        if(navigationButton != null) {
            navigationButton.setOnClickListener(this);
        }

        if(overflowMenuButton != null) {
            overflowMenuButton.setOnClickListener(this);
        }

        if (buttonText != null) {
            buttonText.setOnClickListener(this);
        }

        // Sets the default state, navigation shown and overflow plus action menu hidden, before
        // the subclass hooks run, so those hooks can override it.
        setNavigationVisible(true);
        setOverflowMenuVisible(false);

        if(titleContainer != null) {
            setCustomTitleView(titleContainer); // implemented in the child class.
        }

        if(actionMenuContainer != null) {
            // Emptied first so that a second call on the same bar view does not add the subclass's
            // menu views twice.
            actionMenuContainer.removeAllViews();
            setActionBarActionMenu(actionMenuContainer); //implemented in the child class.
        }

        closeButton = actionbarView.findViewById(R.id.btn_closed);
        if(closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        bottomDivider = actionbarView.findViewById(R.id.v_bottom_div);
    }

    /**
     * Sends clicks on the bar buttons to the overridable hooks; any other view that a subclass
     * registers with this listener is ignored here.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.btn_navi:
                onClickNavi();
                break;
            case R.id.btn_overflow_menu:
                onClickOverflowMenu(view);
                break;
            case R.id.btn_closed:
                onClickClosed();
                break;
            case R.id.btn_text:
                onClickText();
                break;
        }
    }

    /**
     * Finishes without calling super, so entries added to the back stack by addFragment are not
     * popped one at a time first.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClickNavi() { //navigation
        finish();
    }

    @Override
    public void onClickClosed() { //X button
        finish();
    }

    @Override
    public void onClickText() {
        //overwrite at child activity
    }

    @Override
    public void onClickOverflowMenu(View overflowView) {
    }

    public void setNavigationVisible(boolean visible) {
        if(navigationButton == null) {
            return;
        }

        navigationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The action menu container follows the overflow button's visibility; when the layout has no
     * overflow button, neither view changes.
     */
    public void setOverflowMenuVisible(boolean visible) {
        if(overflowMenuButton == null) {
            return;
        }

        overflowMenuButton.setVisibility(visible ? View.VISIBLE : View.GONE);

        if(actionMenuContainer != null) {
            actionMenuContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isOverflowMenuVisible() {
        return (overflowMenuButton != null && overflowMenuButton.getVisibility() == View.VISIBLE);
    }

    /**
     * Expects the overflow button to contain an overflow_menu_icon view; the resource is set as
     * that view's background.
     */
    public void setOverflowMenuIcon(int resId) {
        if(overflowMenuButton == null) {
            return;
        }

        final View iconView = overflowMenuButton.findViewById(R.id.overflow_menu_icon);
        iconView.setBackgroundResource(resId);
    }

    public void setOverflowMenuEnabled(boolean on) {
        if(overflowMenuButton == null) {
            return;
        }

        overflowMenuButton.setEnabled(on);
    }

    public void setOverflowMenuClickable(boolean on) {
        if(overflowMenuButton == null) {
            return;
        }

        overflowMenuButton.setClickable(on);
    }

    public void setNavigationEnabled(boolean on) {
        if(navigationButton == null) {
            return;
        }

        navigationButton.setEnabled(on);
    }

    public void setNavigationIcon(int resId) {
        if(navigationButton != null) {
            View iconView = navigationButton.findViewById(R.id.navi_icon);
            iconView.setBackgroundResource(resId);
        }
    }

    /**
     * An empty or null subtitle also hides the view, so the title row shrinks.
     */
    public void setSubTitle(String subTitle) {
        if(tvSubTitle == null) {
            return;
        }

        tvSubTitle.setText(subTitle);
        setViewVisible(tvSubTitle, !isEmptyText(subTitle));
    }

    public void setActionBarBackground(int color) {
        if (getSupportActionBar() == null) {
            return;
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    public void hideActionBar() {
        if (getSupportActionBar() == null) {
            return;
        }

        getSupportActionBar().hide();
    }

    /**
     * Swaps in a new custom view and reads every button field from it again; a non-positive id or
     * a missing action bar leaves everything as it was.
     */
    public void setActionBarCustomView(int layoutResId) {
        if(getSupportActionBar() != null && layoutResId > 0) {
            final View actionbarView = LayoutInflater.from(this).inflate(layoutResId, null);
            final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

            getSupportActionBar().setCustomView(actionbarView, layoutParams);
            initActionBarView(actionbarView);
        }
    }

    /**
     * Lets the content draw under the status bar. API 21 gets the fixed colour below, and later
     * releases get a fully transparent bar.
     */
    protected void setTransparentStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? Color.TRANSPARENT : 0x4D000000);
        }
    }

    /**
     * Brings the launcher to the front; this activity stays in its task and is not finished.
     */
    public void actionHome() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

    public boolean isEmptyText(String text) {
        if(Utils.isEmpty(text)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the current GPS state at once. When GPS is off it also shows a dialog, and an OK
     * there opens the location settings, so a false result does not wait for the user's choice.
     */
    public boolean isCheckGPSOn() {
        boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if(!isGpsEnable) {

            MessageBox.Builder builder = MessageBox.with(this)
                    .setMessage(getString(R.string.msg_gps_off))
                    .setOnDismissListener(this::onGpsSettingResult);

            builder.show();
        }

        return isGpsEnable;
    }

    private void onGpsSettingResult(int result) {
        if(result == RESULT_OK) {
            Intent moveIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            moveIntent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(moveIntent);
        }
    }

    /**
     * Among enabled providers, picks the cached fix with the smallest accuracy radius; for
     * example, gps at 20 m beats network at 50 m. Providers without a cached fix are skipped, and
     * null is returned when none has one. No location permission is checked here.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;

        for (String provider : providers) {
            Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
            if (lastKnownLocation == null) {
                continue;
            }

            if (bestLocation == null || lastKnownLocation.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = lastKnownLocation;
            }
        }

        return bestLocation;
    }

    /**
     * Opens the app's own album screen under REQ_CODE_ADD_IMAGE. Unlike the no-argument overload,
     * it checks neither camera nor permissions; maxNum and multiSelect are passed through
     * unchanged.
     */
    public void doChooseFromGallery(String[] mimeTypes, boolean multiSelect, int maxNum) {
        Intent intent = new Intent(this, AlbumListActivity.class);
        if(mimeTypes != null && mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, toImageMimeTypes(mimeTypes));
        }
        intent.putExtra("multi_select", multiSelect);
        intent.putExtra("max_num", maxNum);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivityForResult(intent, REQ_CODE_ADD_IMAGE);
    }
    /**
     * Builds one MIME type per extension by turning dots into slashes behind "image", so ".png"
     * becomes "image/png"; each entry is expected to start with a dot.
     */
    private String[] toImageMimeTypes(String[] mimeTypes) {
        if(mimeTypes == null || mimeTypes.length == 0) {
            return null;
        }

        String[] imageMimeTypes = new String[mimeTypes.length];
        for(int i = 0; i < imageMimeTypes.length; i++) {
            imageMimeTypes[i] = "image"+mimeTypes[i].replace(".", "/");
        }
        return imageMimeTypes;
    }

    public void doTakePhoto() {
        doTakePhoto(null);
    }

    /**
     * Camera flow: refuses devices without a camera, then checks storage and camera permissions
     * (write storage only up to Android Q), then creates the output file and launches the capture.
     * resultCallback hears only of failures, either no camera or denied permissions; a successful
     * photo continues through onActivityResult.
     */
    public void doTakePhoto(Callbacks.Callback1 resultCallback) {
        if(!hasCamera()) {
            showToast(getString(R.string.msg_not_support_device));
            if(resultCallback != null) {
                resultCallback.onDone(Callbacks.FAIL);
            }
            return;
        }

        ArrayList<String> permissionList = new ArrayList<>(Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA));
        if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            permissionList.add(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        boolean checkOK = Permissions.isGranted(this, permissionList.toArray(new String[0]));
        if(!checkOK) {
            showConfirmPermissionSetting(getString(R.string.msg_permission_camera)
                    , new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            doTakePhoto();
                        }
                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            if(resultCallback != null) {
                                resultCallback.onDone(Callbacks.FAIL);
                            }
                        }
                    }
                    , permissionList.toArray(new String[0]));
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app able to take the intent, this returns with neither a message nor a
        // callback.
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            return;
        }

        File photoFile = FileUtil.createImageFile();
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileUtil.getUriFromFile(this, photoFile);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        // Saved in the field so the REQ_CODE_TAKE_PHOTO result can find the photo; the local
        // variable shadows this field.
        this.photoFile = photoFile;
        // Marked for deletion when the VM exits.
        photoFile.deleteOnExit();

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // Handled as REQ_CODE_TAKE_PHOTO in onActivityResult, which goes on to the crop screen.
        startActivityForResult(takePictureIntent, REQ_CODE_TAKE_PHOTO);
    }

    /**
     * Also refused on devices without a camera, before any permission check. The result comes back
     * as REQ_CODE_CHOOSE_FROM_GALLERY.
     */
    public void doChooseFromGallery() {
        if(!hasCamera()) {
            showToast(getString(R.string.msg_not_support_device));
            return;
        }

        ArrayList<String> permissionList = new ArrayList<>(Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE));
        if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        boolean checkOK = Permissions.isGranted(this, permissionList.toArray(new String[0]));
        if(!checkOK) {
            showConfirmPermissionSetting(getString(R.string.msg_permission_storage)
                    , new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            doChooseFromGallery();
                        }
                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {

                        }
                    }
                    , permissionList.toArray(new String[0]));
            return;
        }

        // The picker's result carries the chosen image's content Uri in data.getData(), which the
        // REQ_CODE_CHOOSE_FROM_GALLERY branch turns into a file path.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult(intent, REQ_CODE_CHOOSE_FROM_GALLERY);
    }

    /**
     * Both overloads always start the crop screen under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE,
     * whatever requestCode is passed; the result is handled in that branch.
     */
    public void doTakeImageCrop(Uri photoUri, int requestCode) {
        if (photoUri == null) {
            return;
        }

        Intent intent = new Intent(BaseActivityV2.this, CropImageViewerActivity.class);
        intent.setData(photoUri);
        startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Same as the overload above, but also sends force_aspect_ratio; both photo paths in
     * onActivityResult pass 1.
     */
    public void doTakeImageCrop(Uri photoUri, int requestCode, int aspectRatio) {
        if (photoUri == null) {
            return;
        }

        Intent intent = new Intent(BaseActivityV2.this, CropImageViewerActivity.class);
        intent.setData(photoUri);
        intent.putExtra("force_aspect_ratio", aspectRatio);
        startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * FEATURE_CAMERA reports a back-facing camera, so a device with only a front camera counts as
     * having none, and both photo entry points refuse it.
     */
    @SuppressLint("UnsupportedChromeOsCameraSystemFeature")
    public boolean hasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Drives the image chain: camera result to crop, gallery result to crop, crop result to
     * onCropImage. Codes not listed here, such as the QR scan, album and ThinkCall results, go to
     * super, so a subclass that overrides this must call super to keep the photo flow working.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        Uri photoUri = null;
        switch (requestCode) {
            case REQ_CODE_TAKE_PHOTO: // photo taken by the camera
                // Null means the capture was cancelled; getTakePhoto has already deleted the empty
                // output file.
                File file = getTakePhoto(resultCode);
                if(file == null) {
                    return;
                }

                photoUri = FileUtil.getUriFromFile(this, file);
                doTakeImageCrop(photoUri, REQ_CODE_CROP_FROM_PHOTO, 1);

                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: // cropped image
                // On a non-OK result nothing is reported and photoFile is kept.
                CropImage.ActivityResult croppedResult = CropImage.getActivityResult(data);
                String croppedFilePath = null;
                if (resultCode == RESULT_OK) {
                    Uri croppedImageUri = croppedResult.getUri();
                    croppedFilePath = croppedImageUri.getPath();

                    // onCropImage gets the original image path and the crop output path; photoFile
                    // was set earlier by the camera or the gallery branch.
                    onCropImage(photoFile.getPath(), croppedFilePath);
                }

                break;
            case REQ_CODE_CROP_FROM_PHOTO:
                // The returned bitmap extras are written into cropFile. On cancel, both files are
                // deleted here, whereas the gallery variant below deletes only cropFile because
                // photoFile there points at the picked gallery image.
                if(resultCode == RESULT_OK && data != null) {
                    if(cropFile == null) {
                        return;
                    }

                    Bundle extras = data.getExtras();
                    FileUtil.writeBitmapToFile(extras, cropFile.getPath());
                    onCropImage(photoFile.getPath(), cropFile.getPath());
                } else {
                    if(photoFile != null) {
                        photoFile.delete();
                    }
                    if(cropFile != null) {
                        cropFile.delete();
                    }
                }
                break;
            case REQ_CODE_CHOOSE_FROM_GALLERY: //from galley
                if(resultCode == RESULT_OK && data != null) {
                    photoUri = data.getData();
                    // Turns the content Uri into a file path; if that fails, the pick is dropped
                    // without a message.
                    String photoPath = getPathFromGalley(this, photoUri);
                    if(Utils.isEmpty(photoPath)) {
                        return;
                    }

                    // The gallery image becomes photoFile, so the crop result can report it as the
                    // input path.
                    this.photoFile = new File(photoPath);
                    doTakeImageCrop(photoUri, REQ_CODE_CROP_FROM_GALLERY, 1);
                }

                break;
            case REQ_CODE_CROP_FROM_GALLERY:
                if(resultCode == RESULT_OK && data != null) {
                    if(cropFile == null) {
                        return;
                    }

                    Bundle extras = data.getExtras();
                    FileUtil.writeBitmapToFile(extras, cropFile.getPath());
                    onCropImage(photoFile.getPath(), cropFile.getPath());
                } else {
                    if(cropFile != null) {
                        cropFile.delete();
                    }
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCropImage(String inputFilePath, String outputFilePath) {

    }

    @Override
    public void onDefaultImage() {

    }

    protected String getPathFromGalley(Context context, Uri uri) {
        return RealPathUtil.getRealPath(context, uri);
    }

    /**
     * Turns the camera result into the photo file. A non-OK result deletes the prepared file and
     * returns null. Above M the absolute path goes through Uri.parse and back; for a plain path
     * such as /storage/a.jpg that gives the same path.
     */
    protected File getTakePhoto(int resultCode) {
        File imageFile = null;

        if(resultCode != RESULT_OK){ //not RESULT_OK
            if(this.photoFile != null) {
                this.photoFile.delete();
            }
            return null;
        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M && !Utils.isEmpty(photoFile.getAbsolutePath())){
            Uri uri = Uri.parse(photoFile.getAbsolutePath());
            imageFile = new File(uri.getPath());
        }else{
            imageFile = this.photoFile;
        }

        addGalleryPicture();

        return imageFile;
    }

    /**
     * Acts only below Android M: KitKat to Lollipop ask the media scanner to scan the single
     * photo, and older releases broadcast a media-mounted event for the whole external storage.
     * Any failure is only logged.
     */
    public void addGalleryPicture() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

            Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(FileUtil.getUriFromFile(this, photoFile));

            } else {
                intent = new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            }

            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Every overload returns a request code from ActivityManager; that code must be passed back to
     * setProgressMessage and hideProgress to address the same dialog.
     */
    public int showProgress() {
        return showProgress("", false, false);
    }

    /**
     * ActivityManager takes fullscreen before cancelable, the reverse of this method's parameter
     * order.
     */
    public int showProgress(String msg, boolean cancelable, boolean fullscreen) {
        return ActivityManager.getInstance().showProgress(this, msg, fullscreen, cancelable);
    }

    protected int showProgress(boolean cancelable, boolean fullscreen) {
        return showProgress("", cancelable, fullscreen);
    }

    protected int showProgress(boolean cancelable) {
        return showProgress(cancelable, false);
    }

    public void setProgressMessage(int requestCode, String msg) {
        ActivityManager.getInstance().setProgressMessage(this, requestCode, msg);
    }

    public void hideProgress(int requestCode) {
        hideProgress(requestCode, null);
    }

    /**
     * A negative code means no progress dialog was shown; the callback still runs at once, so
     * callers need no separate path.
     */
    public void hideProgress(int requestCode, Callbacks.Callback0 onDoneCallback) {
        if(requestCode < 0) {
            if(onDoneCallback != null) {
                onDoneCallback.onDone();
            }
            return;
        }
        ActivityManager.getInstance().hideProgress(this, requestCode, onDoneCallback);
    }

    public void runOnMainUiThread(Runnable action) {
        AppExecutors.getInstance().getMainThreadExecutor().execute(action);
    }

    protected void setSoftKeyboardDetact(View root) {
        skbBuilder = SoftKeyboard.with(this).into(root);
    }

    protected void setSoftKeyboardDetact(View root, OnSoftKeyboardListener onSoftKeyboardListener) {
        skbBuilder = SoftKeyboard.with(this).setOnSoftKeyboardListener(onSoftKeyboardListener).into(root);
    }

    protected void setKeyboardOpened(boolean opened) {
        this.keyboardOpened = opened;
    }

    /**
     * Works on an optional headline_container in the content layout, and a missing view ends the
     * method at that point. A null text keeps the old text, while a null or empty text hides its
     * view.
     */
    protected void setHeadlines(String headline, String headlineBody) {
        View headlineContainer = findViewById(R.id.headline_container);
        if(headlineContainer == null) {
            return;
        }

        TextView tvHeadline = headlineContainer.findViewById(R.id.tv_headline);
        if(tvHeadline == null) {
            return;
        }
        if(headline != null) {
            tvHeadline.setText(headline);
        }
        tvHeadline.setVisibility(!Utils.isEmpty(headline) ? View.VISIBLE : View.GONE);

        TextView tvHeadlineBody = headlineContainer.findViewById(R.id.tv_headline_body);
        if(tvHeadlineBody == null) {
            return;
        }
        if(headlineBody != null) {
            tvHeadlineBody.setText(headlineBody);
        }
        tvHeadlineBody.setVisibility(!Utils.isEmpty(headlineBody) ? View.VISIBLE : View.GONE);
    }

    /**
     * Same for a styled body: the body is shown only when its plain text is non-empty.
     */
    protected void setHeadlines(String headline, SpannableStringBuilder headlineBody) {
        View headlineContainer = findViewById(R.id.headline_container);
        if(headlineContainer == null) {
            return;
        }

        TextView tvHeadline = headlineContainer.findViewById(R.id.tv_headline);
        if(tvHeadline == null) {
            return;
        }
        if(headline != null) {
            tvHeadline.setText(headline);
        }
        tvHeadline.setVisibility(!Utils.isEmpty(headline) ? View.VISIBLE : View.GONE);

        TextView tvHeadlineBody = headlineContainer.findViewById(R.id.tv_headline_body);
        if(tvHeadlineBody == null) {
            return;
        }
        if(headlineBody != null) {
            tvHeadlineBody.setText(headlineBody);
        }
        tvHeadlineBody.setVisibility(headlineBody != null && !Utils.isEmpty(headlineBody.toString()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike setHeadlines, the caller decides visibility, whatever the text is.
     */
    protected void setHeadlineText(String headline, boolean visible) {
        View headlineContainer = findViewById(R.id.headline_container);
        if(headlineContainer == null) {
            return;
        }

        TextView tvHeadline = headlineContainer.findViewById(R.id.tv_headline);
        if(tvHeadline == null) {
            return;
        }

        if(headline != null) {
            tvHeadline.setText(headline);
        }

        tvHeadline.setVisibility(visible ? View.VISIBLE : View.GONE);        
    }

    protected void setHeadlineBody(String headlineBody, boolean visible) {
        View headlineContainer = findViewById(R.id.headline_container);
        if(headlineContainer == null) {
            return;
        }

        TextView tvHeadlineBody = headlineContainer.findViewById(R.id.tv_headline_body);
        if(tvHeadlineBody == null) {
            return;
        }

        if(headlineBody != null) {
            tvHeadlineBody.setText(headlineBody);
        }

        tvHeadlineBody.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setHeadlineLogoVisible(boolean visible) {
        View headlineContainer = findViewById(R.id.headline_container);
        if(headlineContainer == null) {
            return;
        }

        View viewLogo = headlineContainer.findViewById(R.id.v_logo);
        if(viewLogo == null) {
            return;
        }
        viewLogo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Also moves the logo along its horizontal constraint, where 0 is the start edge, 0.5 the
     * centre and 1 the end. Expects headline_container to be a ConstraintLayout, and leaves the
     * position unchanged when hiding.
     */
    protected void setHeadlineLogoVisible(boolean visible, float horizontalBias) {
        View headlineContainer = findViewById(R.id.headline_container);
        if(headlineContainer == null) {
            return;
        }

        View viewLogo = headlineContainer.findViewById(R.id.v_logo);
        if(viewLogo == null) {
            return;
        }

        viewLogo.setVisibility(visible ? View.VISIBLE : View.GONE);

        if(visible) {
            ConstraintLayout headlineLayout = (ConstraintLayout) headlineContainer;
            ConstraintSet headlineLayoutConstraint = new ConstraintSet();
            headlineLayoutConstraint.clone(headlineLayout);

            headlineLayoutConstraint.setHorizontalBias(R.id.v_logo, horizontalBias);
            headlineLayoutConstraint.applyTo(headlineLayout);
        }
    }

    /**
     * Takes a colour resource id, or -1 to go back to the colour recorded by setToolbar, and to
     * colorPrimary when none was recorded.
     */
    protected void setToolbarColor(int resourceColor) {
        if(toolbar == null) {
            return;
        }

        int color;
        if(resourceColor == -1) {
            color =  defaultBarColor != -1 ? defaultBarColor : ContextCompat.getColor(this, R.color.colorPrimary);
        } else {
            color = ContextCompat.getColor(this, resourceColor);
        }
        toolbar.setBackgroundColor(color);
    }

    /**
     * Same colour choice, but paints the v_custom_view inside the toolbar instead of the toolbar
     * itself.
     */
    protected void setToolbarBackgroundColor(int resourceColor) {
        if(toolbar == null) {
            return;
        }

        View actionbarContentView = toolbar.findViewById(R.id.v_custom_view);
        if(actionbarContentView == null) {
            return;
        }

        int color;
        if(resourceColor == -1) {
            color =  defaultBarColor != -1 ? defaultBarColor : ContextCompat.getColor(this, R.color.colorPrimary);
        } else {
            color = ContextCompat.getColor(this, resourceColor);
        }
        actionbarContentView.setBackgroundColor(color);
    }

    /**
     * For screens that supply their own Toolbar: records its ColorDrawable colour as the default,
     * removes the content insets and reads the bar buttons from it. A background that is not a
     * plain colour leaves the default at -1.
     */
    protected void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        defaultBarColor = -1;
        if(toolbar != null) {
            toolbar.setContentInsetsAbsolute(0, 0);
            if(toolbar.getBackground() instanceof ColorDrawable) {
                defaultBarColor = ((ColorDrawable) toolbar.getBackground()).getColor();
            }
        }

        initActionBarView(toolbar);
    }

    //network information
    protected int isUsimCheck() {
        // Returns a TelephonyManager SIM_STATE_* value; 0, which is SIM_STATE_UNKNOWN, when the
        // service is absent.
        TelephonyManager telephonyService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        return telephonyService != null ? telephonyService.getSimState() : 0;
    }
    
    /**
     * OicallRequestCallback reads this to choose between the E.164 and the local virtual number.
     */
    protected boolean isRoaming() {
        TelephonyManager telephonyService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyService.isNetworkRoaming();
    }

    /**
     * True when the task was started again from the recent apps list.
     */
    protected boolean isLaunchedFromHistory() {
        return ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);
    }

    /**
     * Never returns null: a missing or empty extra becomes "".
     */
    protected String getIntentStr(Intent intent, String key) {
        String retValue = intent.getStringExtra(key);
        if(Utils.isEmpty(retValue)) {
            retValue = "";
        }
        return retValue;
    }

    protected String getIntentStr(String key) {
        String retValue = getIntent().getStringExtra(key);
        if(Utils.isEmpty(retValue)) {
            retValue = "";
        }
        return retValue;
    }

    /**
     * Takes one of the SOFT_INPUT_* values above or an OR of them, for example
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN | SOFT_INPUT_ADJUST_RESIZE gives 0x13.
     */
    protected void setSoftInputMode(int mode) {
        Window window = getWindow();
        window.setSoftInputMode(mode);
    }

    public void showToast(String message, int length) {
        Toast.makeText(getApplicationContext(), message, length).show();
    }

    public void showToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    protected void startActionView(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Opens the store page of this app's own package; when no app handles market links, the
     * exception is only logged and nothing opens.
     */
    protected void startGooglePlayStore() {
        final String packageName = getPackageName();
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance of the target forward and closes the
     * screens above it, instead of stacking a copy.
     */
    protected void startActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
    }

    protected void startActivity(Class<?> activity, boolean finish) {
        startActivity(activity);
        if(finish) {
            finish();
        }
    }

    /**
     * The flags are added to the caller's own intent object.
     */
    protected void startActivity(@NonNull Intent intent, boolean finish) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        if(finish) {
            finish();
        }
    }

    public void startMainActivity(String groupId, String tabTag) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("tab_tag", tabTag);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The result comes back as REQ_CODE_POINT_TUTORIAL, which onActivityResult here passes to
     * super.
     */
    public void startPointGuide01Activity(int pointForChat) {
        Intent intent = new Intent(this, PointGuide01Activity.class);
        intent.putExtra("point", pointForChat);
        
        startActivityForResult(intent, REQ_CODE_POINT_TUTORIAL);
    }

    /**
     * groupId travels as ref_id, and result_code is added only when it is negative; zero or
     * positive values are left out.
     */
    public void startPointSaveResultActivity(String tag, String groupId, int point, int resultCode, boolean isFinish) {
        Intent intent = new Intent(this, PointSaveResultActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("ref_id", groupId);
        intent.putExtra("point", point);
        if(resultCode < 0) {
            intent.putExtra("result_code", resultCode);
        }
        intent.putExtra("btn_show", isFinish);
        startActivityForResult(intent, REQ_CODE_POINT_SAVE_RESULT);
    }

    /**
     * apt_group_id and is_apt are always set; seq_no and callback_name are sent only for a
     * positive seqNo, as in the QR scan.
     */
    public void startInviteMembersActivity(int seqNo, String waitText, String groupId) {
        Intent intent = new Intent(this, InviteMembersActivity.class);
        if(seqNo > 0) {
            intent.putExtra("seq_no", seqNo);
            intent.putExtra("callback_name", waitText);
        }
        intent.putExtra("apt_group_id", groupId);
        intent.putExtra("is_apt", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivityForResult(intent, REQ_CODE_INVITE_MEMBERS);
    }

    protected void setSystemUiVisibility() {
        setSystemUiVisibility(systemUiFlags);
    }

    protected void setSystemUiVisibility(int visibility) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    /**
     * Flags only accumulate; they take effect at the next setSystemUiVisibility() call.
     */
    protected void addSystemUiOptions(int flag) {
        systemUiFlags |= flag;
    }

    private void setViewVisible(TextView textView, boolean visible) {
        if(textView == null) {
            return;
        }

        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getResourceIdFromAttr(int attributeResourceId) {
        return Utils.getResourceIdFromAttr(this, attributeResourceId);
    }

    /**
     * Whether the soft keyboard was reported as opened through setKeyboardOpened().
     */
    protected boolean isKeyboardOpened() {
        return keyboardOpened;
    }

    /**
     * Registered here and removed in onPause, so broadcasts sent while the screen is paused are
     * not received.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(skbBuilder != null) {
            skbBuilder.resume();
        }

        registerReceiver();
    }

    @Override
    protected void onPause() {
        unregisterReceiver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SoftKeyboard.fixInputMethod(this);

        if(skbBuilder != null) {
            skbBuilder.uninit();
        }
        skbBuilder = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The system Up button behaves like the custom navigation button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onClickNavi();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces the platform title handling: the text goes to tvTitle and the subtitle is cleared.
     */
    @Override
    public void setTitle(CharSequence title) {
        setTitle(title.toString(), "");
    }

    public void setTitle(String title, String subTitle) {
        if(tvTitle != null) {
            tvTitle.setText(title);
            setViewVisible(tvTitle, !isEmptyText(title));
        }

        if(tvSubTitle != null) {
            tvSubTitle.setText(subTitle);
            setViewVisible(tvSubTitle, !isEmptyText(subTitle));
        }
    }

    public void setTitle(SpannableStringBuilder title) {
        setTitle(title, null);
    }

    public void setTitle(SpannableStringBuilder title, SpannableStringBuilder subTitle) {
        if(tvTitle != null) {
            tvTitle.setText(title);
            setViewVisible(tvTitle, title != null && !isEmptyText(title.toString()));
        }

        if(tvSubTitle != null) {
            tvSubTitle.setText(subTitle);
            setViewVisible(tvSubTitle, subTitle != null && !isEmptyText(subTitle.toString()));
        }
    }

    /**
     * The subclass's filter is extended in place with the server notice action before
     * registration.
     */
    protected void registerReceiver() {
        IntentFilter intentFilter = getIntentFilter();
        if(intentFilter == null) {
            intentFilter = new IntentFilter();
        }

        intentFilter.addAction("net.brabevel.oitalk.server_notice");
        registerReceiver(serverNoticeReceiver, intentFilter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; that case
     * is only logged.
     */
    protected void unregisterReceiver() {
        try {
            unregisterReceiver(serverNoticeReceiver);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void showServerNoticeBox(ServerNotice serverNotice) {
        Intent intent = new Intent(this, net.brabevel.oitalk.dialog.ServerNoticeActivity.class);
        intent.putExtra("server_notice", (Parcelable) serverNotice);
        startActivity(intent);
    }

    public void onClosePopup() {
        //overwrite child activity
    }

    /**
     * Two steps: an explanatory dialog first, then the system check through Permissions only if
     * the user taps OK. Any other result reports a denial with a null list, so onPermissionDenied
     * implementations must accept null.
     */
    public void showConfirmPermissionSetting(String msg, PermissionListener listener, String... pArrays) {
        final PermissionListener permissionListener = listener;
        MessageBox.with(this)
                .setTitle(this.getString(R.string.label_permission_setting))
                .setMessage(msg, Gravity.START | Gravity.CENTER_VERTICAL)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setNagativeButton(getString(R.string.label_allow_next))
                .setOnDismissListener(new BaseDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(int result) {

                        if(result == RESULT_OK) {
                            Permissions.with(BaseActivityV2.this)
                                    .setPermissionListener(permissionListener)
                                    .setPermissions(pArrays)
                                    .check();
                        } else {
                            if(permissionListener != null) {
                                permissionListener.onPermissionDenied(null);
                            }
                        }
                    }
                })
                .show();
    }
    
    public boolean isCloseButtonActive() {
        if(this.closeButton == null) {
            return false;
        }
        return this.closeButton.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * Compares the intent's group_id with the saved selected group; a missing group_id gives
     * false.
     */
    public boolean isSelectedGroup(Intent intent) {
        final String destGroupId = intent.getStringExtra("group_id");
        String selectedGroupId = PreferenceUtil.getInstance().getSelectedGroupId();
        return selectedGroupId.equals(destGroupId) ? true : false;
    }

    /**
     * Takes the group id from a push payload bundle when there is one, and from the plain group_id
     * extra otherwise; a null intent counts as B2C.
     */
    public boolean isB2C(Intent intent) {
        if(intent == null) {
            return true;
        }

        boolean isB2C;
        Bundle bundle = intent.getBundleExtra("payload");
        if(bundle == null) {
            // process from thread
            final String groupId = intent.getStringExtra("group_id");
            isB2C = Group.isB2C(groupId);
        } else {
            // process from push
            Payload payload = new Payload(bundle);
            final String groupId = payload.getGroupId();
            isB2C = Group.isB2C(groupId);
        }

        return isB2C;
    }

    public boolean isB2C() {
        final String groupId = getIntent().getStringExtra("group_id");
        return Group.isB2C(groupId);
    }

    /**
     * True exactly when jobMemberNid is non-empty.
     */
    public boolean isSecNotice(String groupId, String groupNid, String jobMemberNid) {

        if(Utils.isEmpty(jobMemberNid)) {
            return false;
        } else {
            return true;
        }
    }

    public void setDoNotDisplay(boolean on) {
        PreferenceUtil.getInstance().setDoNotDisplay(on);
    }

    /**
     * Stores photoFile's path under the key that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    /**
     * Does nothing when findFragmentByTag already finds a fragment under the tag. Each add goes
     * onto the back stack, and commitAllowingStateLoss lets it run even after the state is saved,
     * though the change is lost if the activity is later restored.
     */
    public void addFragment(int containerId, BaseFragmentV2 baseFragment, boolean showAnimation, String tag) {
        final BaseFragmentV2 alreadyFragment = findFragmentByTag(tag);
        if(alreadyFragment != null) {
            return;
        }

        // Begin the transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(showAnimation) {
            ft.setCustomAnimations(R.anim.right_in, 0, 0, R.anim.right_out);
        }
        ft.add(containerId, baseFragment, tag);
        ft.addToBackStack(null);

        // Complete the changes added above
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns null whenever the back stack is empty, even if a fragment with the tag is attached;
     * any fragment found is cast to BaseFragmentV2.
     */
    public BaseFragmentV2 findFragmentByTag(String tag) {
        final int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if(backStackEntryCount == 0) {
            return null;
        }

        BaseFragmentV2 baseFragment = null;

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if(fragment != null) {
            baseFragment = (BaseFragmentV2) fragment;
        }
        return baseFragment;
    }

    /**
     * Each list item carries its index as its value; onPhotoSourceSelected maps 0 to the camera, 1
     * to the gallery and 2 to the default image.
     */
    public void showSelectDefaultPhotoList() {
        String[] data = getResources().getStringArray(R.array.photo_list_type0);

        List<LBItem> items = new ArrayList<>();
        for(int i=0; i<data.length; i++) {
            LBItem item = new LBItem(data[i], Integer.valueOf(i));
            items.add(item);
        }

        ListBox.Builder builder = ListBox.with(this, items)
                .setTitle(getString(R.string.label_choose_job))
                .setChoiceMode(BaseDialog.CHOICE_MODE_NONE)
                .setOnItemClickListener(this::onPhotoSourceSelected);

        builder.show();//NOSONAR
    }

    private void onPhotoSourceSelected(int position, Object value) {
        Integer item = (Integer) value;
        int index = item.intValue();
        switch (index) {
            case 0:
                doTakePhoto();
                break;
            case 1:
                doChooseFromGallery();
                break;
            case 2:
                // The current files are deleted before the subclass restores its default image.
                deleteImageFile();
                onDefaultImage();
                break;
            default:
                break;
        }
    }

    public void deleteImageFile() {
        if(photoFile != null) {
            photoFile.delete();
        }
        if(cropFile != null) {
            cropFile.delete();
        }
    }

    /**
     * Every overload opens ThinkCallPopupActivity, under REQ_CODE_THINKCALL_RESULT unless a
     * request code is given.
     */
    public void thinkcallRequest(boolean allowOicall) {
        Intent intent = new Intent(this, ThinkCallPopupActivity.class);
        intent.putExtra("for_join", allowOicall);
        startActivityForResult(intent, REQ_CODE_THINKCALL_RESULT);
    }

    public void thinkcallRequest(String phoneNumberE164, boolean allowOicall) {
        thinkcallRequest(phoneNumberE164, allowOicall, REQ_CODE_THINKCALL_RESULT);
    }

    public void thinkcallRequest(String phoneNumberE164, boolean allowOicall, int requestCode) {
        Intent intent = new Intent(this, ThinkCallPopupActivity.class);
        intent.putExtra("phone_e164", phoneNumberE164);
        intent.putExtra("for_join", allowOicall);
        startActivityForResult(intent, requestCode);
    }

    public void thinkcallRequest(String displayName, String phoneNumberE164, boolean allowOicallin) {
        Intent intent = new Intent(this, ThinkCallPopupActivity.class);
        intent.putExtra("real_name", displayName);
        intent.putExtra("phone_e164", phoneNumberE164);
        intent.putExtra("for_join", allowOicallin);
        startActivityForResult(intent, REQ_CODE_THINKCALL_RESULT);
    }

    /**
     * Only success reaches the callback, as (SUCCESS, tranId); an error shows a toast, and cancel
     * or dismiss report nothing.
     */
    public void thinkCall(String phoneNumberE164, Callbacks.Callback2 callback) {
        ThinkCallV2.with(this)
                .setOnThinkCallListener(new ThinkCallBuilder.OnThinkCallListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onError(int result) {
                        String errorString = getThinkCallErrorMessage(result);
                        if(!Utils.isEmpty(errorString)) {
                            showToast(errorString);
                        }
                    }

                    @Override
                    public void onSuccess(String tranId) {
                        if(callback != null) {
                            callback.onDone(Callbacks.SUCCESS, tranId);
                        }
                    }
                })
                .setShowDialog(true)
                .request("", phoneNumberE164, false);
    }

    /**
     * Result codes not listed here get the internal error message.
     */
    public String getThinkCallErrorMessage(int result) {
        int messageId;

        switch (result) {
            case -22:
                messageId = R.string.msg_failed_thinkcall_request;
                break;
            case -23:
                messageId = R.string.msg_err_invalid_phone_no;
                break;
            case -29:
                messageId = R.string.msg_request_thinkcall_limit;
                break;
            case -100004:
                messageId = R.string.msg_invalid_phoneNumber;
                break;
            case -100008:
                messageId = R.string.msg_failed_thinkcall_request;
                break;
            case -4200:
                messageId = R.string.msg_not_found_matching_member;
                break;
            default:
                messageId = R.string.msg_err_internal_error;
                break;
        }
        
        return getString(messageId);
    }

    /**
     * Skips the notice when the user earlier ticked do-not-display and calls thinkCall at once;
     * otherwise thinkCall runs only after OK with a non-null callback. The checkbox writes the
     * preference as soon as it changes.
     */
    public void showSecurityPopup(Callbacks.Callback2 resultCallback) {
        if(!isDoNotDisplay()) {

            MessageBox.Builder builder = MessageBox.with(this)
                    .setTitle(getString(R.string.security_post_title))
                    .setMessage(getString(R.string.phone_verification_content))
                    .setCheckBox(getString(R.string.do_not_display), false, true, this::onDoNotDisplayChanged)
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)
                    .setOnDismissListener(result -> onSecurityPopupResult(resultCallback, result));

            builder.show();//NOSONAR
        } else {
            thinkCall(getPhoneE164(), resultCallback);
        }
    }

    private void onDoNotDisplayChanged(boolean isChecked) {
        setDoNotDisplay(isChecked);
    }

    private void onSecurityPopupResult(Callbacks.Callback2 resultCallback, int result) {
        if(result == RESULT_OK && resultCallback != null) {
            thinkCall(getPhoneE164(), resultCallback);
        }
    }

    /**
     * Formats the app's stored phone number as E.164, using the device's country as the region.
     */
    public String getPhoneE164() {
        String phoneNumber = App.getPhoneNumber();
        String regionCode = DeviceUtil.getNation(this);
        phoneNumber = DeviceUtil.getPhoneNumberE164(phoneNumber, regionCode);
        return phoneNumber;
    }

    public boolean isDoNotDisplay() {
        return PreferenceUtil.getInstance().isDoNotDisplay();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void onReturnedToForeground() { //noop
    }

    public void onAppBackground() { //noop
    }

    /**
     * Bottom edge of the view in screen pixels, that is its distance from the top of the screen; a
     * view at y 300 with a measured height of 48 gives 348.
     */
    public int computeDistanceToView(View view) {
        Rect rect = calculateRectOnScreen(view);
        return rect.bottom;
    }

    /**
     * Uses the measured size, so before the first layout pass the rect collapses to the view's
     * top-left point.
     */
    public Rect calculateRectOnScreen(View view) {
        final int location[] = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0],
                location[1],
                location[0] + view.getMeasuredWidth(),
                location[1] + view.getMeasuredHeight());
        return rect;
    }

    /**
     * Starts the package when it has a launch intent and opens its store page otherwise; a missing
     * launch intent is turned into ActivityNotFoundException so that both cases share the store
     * fallback.
     */
    public void openExternalApp(String appPackage) {
        if(Utils.isEmpty(appPackage)) {
            return;
        }
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(appPackage);
            if(intent == null) {
                throw new ActivityNotFoundException();
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent applicationIntent = new Intent(Intent.ACTION_VIEW);
            applicationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            applicationIntent.setData(Uri.parse("market://details?id="+appPackage));
            startActivity(applicationIntent);
        } 
    }

    /**
     * Skipped while the activity is finishing or when the message is empty.
     */
    public void showMessageBox(String message) {
        if(isFinishing()) {
            return;
        }

        if(Utils.isEmpty(message)) {
            return;
        }
        
        MessageBox.show(this, message);
    }

    public void showMessageBox(String title, String message) {
        if(isFinishing()) {
            return;
        }

        if(Utils.isEmpty(message)) {
            return;
        }
        
        MessageBox.show(this, title, message);
    }

    /**
     * Unlike setOverflowMenuVisible, this leaves the overflow button alone.
     */
    public void setActionMenuVisible(boolean visible) {
        if(actionMenuContainer == null) {
            return;
        }

        actionMenuContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * First pops the whole back stack synchronously, once for each entry counted at the start,
     * then removes any remaining fragment whose class name contains the app's package name;
     * fragments from other packages stay.
     */
    public void clearFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if(backStackEntryCount > 0) {
            for(int i =0; i < backStackEntryCount; i++) {
                fragmentManager.popBackStackImmediate();
            }
        }

        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments.size() > 0) {
            for(Fragment fragment : fragmentManager.getFragments()) {
                if(fragment == null) {
                    continue;
                }

                String fragmentClassPath = fragment.getClass().getName();
                if(fragmentClassPath.contains(getPackageName())) {
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Removes the fragment without popping its back stack entry; because it uses
     * findFragmentByTag, nothing happens while the back stack is empty.
     */
    public void removeFragment(String tag) {
        BaseFragmentV2 baseFragment = findFragmentByTag(tag);
        if(baseFragment == null) {
            return;
        }

        // Begin the transaction
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(baseFragment);

        // Complete the changes added above
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected void setWindowSoftInputMode(int flag) {
        if(getWindow() == null) {
            return;
        }
        getWindow().setSoftInputMode(flag);
    }

    /**
     * Sends the group, callee number and receiver through ApiClient; the server's reply goes to
     * oicallRequestDoneCallback.
     */
    private void postOicallRequest2(final Activity activity, final int oicallType, final String groupId,
                                   final String calleePhoneNumber, final Receiver receiver, Callbacks.Callback2 oicallRequestDoneCallback) {
        ApiClient.getInstance().postOicallRequest(groupId, calleePhoneNumber, receiver, oicallRequestDoneCallback);
    }

    /**
     * Marks a call transaction as begun on the server; onDoneCallback runs whatever result code
     * comes back.
     */
    protected void doBeginTranId(String groupId, String tranId, Callbacks.Callback0 onDoneCallback) {
        ApiClient.getInstance().putOicallBegin(groupId, tranId, (int resultCode, Object object) -> {
                runBeginTranCallback(onDoneCallback, resultCode, object);
        });
    }

    private static void runBeginTranCallback(Callbacks.Callback0 onDoneCallback, int resultCode, Object object) {
        if(onDoneCallback != null) {
            onDoneCallback.onDone();
        }
    }

    /**
     * The reply goes to an OicallRequestCallback, which may dial and then record the transaction,
     * or just report back when skipCall is set.
     */
    protected void requestOicall(final Activity activity, final int oicallType, final String groupId,
                                     final String calleePhoneNumber, final Receiver receiver, final boolean skipCall,
                                     Callbacks.Callback2 resultCallback) {
        postOicallRequest2(activity, oicallType, groupId, calleePhoneNumber, receiver
                , new OicallRequestCallback(this, skipCall, resultCallback, oicallType, activity, groupId, calleePhoneNumber));
    }

    /**
     * Counterpart of doBeginTranId for a transaction's end; onDoneCallback also runs whatever the
     * result code.
     */
    protected void doEndTranId(String groupId, String tranId, Callbacks.Callback0 onDoneCallback) {
        ApiClient.getInstance().putOicallEnd(groupId, tranId, (int resultCode, Object object) -> {
            runEndTranCallback(onDoneCallback, resultCode, object);
        });
    }

    private static void runEndTranCallback(Callbacks.Callback0 onDoneCallback, int resultCode, Object object) {
        if(onDoneCallback != null) {
            onDoneCallback.onDone();
        }
    }
}
