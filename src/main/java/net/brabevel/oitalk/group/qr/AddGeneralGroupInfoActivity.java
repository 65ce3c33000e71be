/*
 * Shows a screen for joining a general group. The presenter built in onCreate reads the launch
 * intent. It pushes the group, the request sentence, whether the department can be picked and the
 * chosen department back through updateUi, which binds them on the main thread. Taps on the done
 * button and the department row go to the presenter, which can open SelectDepartmentActivity; that
 * screen's result comes back through onActivityResult into presenter.setDepartment. The pattern
 * background is resized whenever the system UI visibility changes, and a dismissed joined dialog
 * leads back to MainActivity.
 */
package net.brabevel.oitalk.group.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import net.brabevel.common.imageloader.transformations.CropTransformation;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.group.qr.presenter.AGGIContract;
import net.brabevel.oitalk.group.qr.presenter.AGGIPresenter;
import net.brabevel.oitalk.organization.GroupPatternImages;
import net.brabevel.oitalk.organization.InformationProvidedConsent;

public class AddGeneralGroupInfoActivity extends BasePermissionActivity implements AGGIContract.View, View.OnClickListener {
    /**
     * Request code given to startActivityForResult for the department picker and matched in
     * onActivityResult; any other request code goes to the superclass.
     */
    public static final int REQ_CODE_DEPARTMENT_SELECT = 1;

    private RelativeLayout deptSelectLayout = null;
    private CheckBox agreeCheckBox = null;
    private TextView sentenceView = null;
    private TextView deptNameView = null;
    private TextView agreeTextView = null;
    private FrameLayout iconFrame = null;
    private View defIconView = null;
    private View moreIconView = null;
    private RoundedImageView iconView = null;

    private ImageView patternBgView = null;
    private TextView groupNameView = null;

    /**
     * Bar heights in pixels, measured once in onCreate before initView; each stays 0 when its
     * resource lookup finds nothing.
     */
    private int statusBarHeight = 0;
    /**
     * Added to the pattern height in the system UI listener when the reported visibility equals
     * SYSTEM_UI_FLAG_HIDE_NAVIGATION.
     */
    private int navigationBarHeight = 0;

    /**
     * Created in onCreate and set to null in onDestroy after detachView; the callbacks that use it
     * check for null first, so late calls do nothing.
     */
    private AGGIPresenter presenter = null;

    /**
     * Last group passed to bindGroup; the terms row reads its ids and name from here.
     */
    private Group group = null;

    /**
     * Applied in initView and again on every window focus gain, so the layout keeps drawing
     * full-screen under the system bars.
     */
    private int systemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /**
     * Converts dp to pixels with the current display metrics, truncating the fraction; for example
     * 216dp at density 3.0 gives 648.
     */
    private int dpToPx(float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    /**
     * A non-empty url is loaded through Glide, centre-cropped to w by h and cached on disk as the
     * transformed resource. A null or empty url loads the drawable resource defPattern instead.
     * Both paths show the exclamation mark icon on error. The listener returns false from both
     * callbacks, so Glide still sets the image or the error drawable itself.
     */
    private void loadGroupPattern(String url, int defPattern, int w, int h, ImageView target) {
        if (!TextUtils.isEmpty(url)) {
            try {
                mGlideRequestManager
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.drawable.icon_exclamationmark)
                        .transform(new CropTransformation(this, w, h, CropTransformation.CropType.CENTER))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mGlideRequestManager
                    .load(Integer.valueOf(defPattern))
                    .error(R.drawable.icon_exclamationmark)
                    .into(target);
        }
    }

    /**
     * Shows iconView and hides the default icon first. A null department then also shows the
     * default icon while iconView stays visible. A department marked not used hides iconView and
     * shows the default icon. Otherwise the photo url is loaded, or, when that url is empty, the
     * file named by getPatternName in the department icon directory.
     */
    private void loadDepartmentIcon(ImageView iconView, View defIconView, Department department) {
        String deptIconDir = Consts.getDepartmentIconPath();

        iconView.setVisibility(View.VISIBLE);
        if (defIconView != null) {
            defIconView.setVisibility(View.GONE);
        }

        if (department == null) {
            if (defIconView != null) {
                defIconView.setVisibility(View.VISIBLE);
            }

            return;
        }

        if (department.isNotUsed()) {
            iconView.setVisibility(View.GONE);
            if (defIconView != null) {
                defIconView.setVisibility(View.VISIBLE);
            }
        } else {
            RequestBuilder<Drawable> builder = null;

            if (!isEmptyText(department.photo.url)) {
                builder = mGlideRequestManager.load(department.photo.url);
            } else {
                builder = mGlideRequestManager.load(Uri.parse(deptIconDir + "/" + department.getPatternName()));
            }
            builder.diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iconView);

        }
    }

    boolean isSupportNavigationBar(Context context) {
        return CommonUtil.isSupportNavigationBar(context);
    }

    private void setAgreeChecked(boolean checked) {
        if (agreeCheckBox == null) {
            return;
        }

        agreeCheckBox.setChecked(checked);
    }

    /**
     * A null department passes an empty name, which setDeptNameText turns into the do-not-select
     * text. The more icon is shown only when selection is enabled, and the name view is disabled
     * otherwise.
     */
    private void updateDepartmentView(Department department, boolean enabled) {
        String name = "";

        name = (department != null ? department.name : "");
        setDeptNameText(name, enabled);

        if (iconFrame != null) {
            iconFrame.setVisibility(View.VISIBLE);
        }
        if (moreIconView != null) {
            moreIconView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        loadDepartmentIcon(iconView, defIconView, department);
    }

    /**
     * Only clickability changes and the click listener stays registered, so a row that is not
     * selectable ignores taps.
     */
    private void setDeptSelectEnabled(boolean enabled) {
        if (deptSelectLayout != null) {
            deptSelectLayout.setClickable(enabled);
        }
    }

    private void setDeptNameText(String name, boolean enabled) {
        if (deptNameView != null) {
            deptNameView.setText(isEmptyText(name) ? getString(R.string.msg_do_not_select) : name);
            deptNameView.setEnabled(enabled);
        }
    }

    /**
     * A null group gives an empty title and name and falls back to the default pattern. The
     * pattern is sized to the full display width and the group_shop_item_h height. The group is
     * kept for the terms row.
     */
    private void bindGroup(Group group) {
        this.group = group;
        if (groupNameView != null) {
            groupNameView.setText(group != null ? group.getName() : "");
        }

        setTitle(group != null ? group.getName() : "", "");
        loadGroupPattern(group != null ? group.getUrl() : null, GroupPatternImages.getDefBIResId(),
                DeviceUtil.getDisplayWidth(this),
                getResources().getDimensionPixelSize(R.dimen.group_shop_item_h), getIvPatternBg());
    }

    @Override
    public void initActionBar() {

    }

    private void setSentenceText(String text) {
        if (sentenceView != null) {
            // An empty sentence from the presenter falls back to the default join request text.
            sentenceView.setText(isEmptyText(text) ? getString(R.string.msg_request_join_sentence) : text);
        }
    }

    /**
     * Opens InformationProvidedConsent with the group id, name, creator id and member id. With
     * CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought forward with the
     * activities above it cleared, rather than being stacked again.
     */
    private void startConsentActivity(String groupId, String groupName, String creatorId, String userId) {
        Intent intent = new Intent(this, InformationProvidedConsent.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_creator_id", creatorId);
        intent.putExtra("group_user_id", userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final int REQ_CODE_DEPARTMENT_SELECT = AddGeneralGroupInfoActivity.REQ_CODE_DEPARTMENT_SELECT;
        Department department = null;

        switch (requestCode) {
            case REQ_CODE_DEPARTMENT_SELECT:
                // After onDestroy the presenter is null and the picker result is dropped.
                if (presenter == null) {
                    break;
                }

                // A cancelled result or one without the data bundle gives a null department, which
                // is still passed to the presenter.
                Bundle bundle = (resultCode == Activity.RESULT_OK && data != null ? data.getBundleExtra("data") : null);
                department = (bundle != null ? (Department)bundle.getSerializable("department") : null);
                presenter.setDepartment(department);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The done button and the department row are sent to the presenter. Clicks that arrive
        // after onDestroy are dropped because the presenter is null. The agree row flips the box,
        // and the terms row opens the consent screen for the group last shown.
        switch (v.getId()) {
            case R.id.btn_done:
                if (presenter != null) {
                    presenter.clickDone();
                }
                break;

            case R.id.btn_dept_select:
                if (presenter != null) {
                    presenter.clickDeptSelect();
                }
                break;

            case R.id.v_agree_container:
                setAgreeChecked(agreeCheckBox != null && !agreeCheckBox.isChecked());
                break;

            case R.id.v_terms_view:
                if (group != null) {
                    startConsentActivity(group._id, group.getName(), group.creator_id, group.group_user != null ? group.group_user._id : "");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated layout uses
        // it.
        setTheme(R.style.DefaultTheme);
        setTransparentStatusBar(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_general_group_info);
        // Bar heights are read before initView, whose system UI listener uses navigationBarHeight.
        statusBarHeight = getStatusBarHeight(this);
        navigationBarHeight = getNavigationBarHeight(this);
        initView();
        presenter = new AGGIPresenter(this);
        // attachView runs before init receives the launch intent, so the view is registered before
        // the presenter starts working on it.
        presenter.attachView(this);
        presenter.init(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            // Detaching and then clearing the field makes any later click, result or progress
            // callback do nothing.
            presenter.detachView();
        }
        presenter = null;
    }

    /**
     * When isSupportNavigationBar returns false, the height is the y value of
     * CommonUtil.getNavigationBarSize. When it returns true, the height comes from the platform
     * dimen navigation_bar_height on Lollipop and later. It stays 0 below Lollipop or when the
     * resource id is not found.
     */
    private int getNavigationBarHeight(Activity activity) {
        int result = 0;

        if (!isSupportNavigationBar(activity)) {
            Point size = CommonUtil.getNavigationBarSize(activity);
            result = size.y;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    result = activity.getResources().getDimensionPixelSize(resourceId);
                }
            }
        }

        return result;
    }

    private int getStatusBarHeight(Activity activity) {
        int result = 0;

        /* 안드로이드 5.0 이상에서만 StatusBar 높이 반환 */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return result;
        }

        // The platform dimen is looked up by name in the android package; an id of 0 means it was
        // not found and the result stays 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Binds the view fields and registers this activity as the click listener for the department
     * row, the agree row, the terms row and the done button. A view missing from the layout stays
     * null, and the setters check for that. The system UI flags are applied last.
     */
    private void initView() {
        View actionBar = findViewById(R.id.v_app_bar);

        initAppBar(actionBar);

        sentenceView = (TextView)findViewById(R.id.tv_sentence);

        deptSelectLayout = (RelativeLayout)findViewById(R.id.btn_dept_select);
        if (deptSelectLayout != null) {
            deptSelectLayout.setOnClickListener(this);
        }

        deptNameView = (TextView)findViewById(R.id.tv_dept_name);
        iconFrame = (FrameLayout)findViewById(R.id.v_icon);
        defIconView = findViewById(R.id.v_def_icon);
        iconView = (RoundedImageView)findViewById(R.id.iv_icon);
        moreIconView = findViewById(R.id.v_more_icon);

        LinearLayout agreeContainer = (LinearLayout)findViewById(R.id.v_agree_container);
        if (agreeContainer != null) {
            agreeContainer.setOnClickListener(this);
        }

        agreeCheckBox = (CheckBox)findViewById(R.id.v_checkbox);

        agreeTextView = (TextView)findViewById(R.id.tv_agree);

        LinearLayout termsView = (LinearLayout)findViewById(R.id.v_terms_view);
        if (termsView != null) {
            termsView.setOnClickListener(this);
        }

        FrameLayout doneButton = (FrameLayout)findViewById(R.id.btn_done);
        if (doneButton != null) {
            doneButton.setOnClickListener(this);
        }

        setSystemUiVisibility(systemUiFlags);

    }

    /**
     * Below Lollipop nothing is set. Otherwise the flags are applied and a listener is installed,
     * replacing the one from any earlier call. The listener sets the pattern height to display
     * height plus bottomHeight minus 216dp. For example, a display height of 1920, bottomHeight 0
     * and density 3 give 1920 - 648 = 1272 pixels.
     */
    private void setSystemUiVisibility(int systemUiVisibility) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (patternBgView == null) {
                        return;
                    }
                    // The navigation bar height is added only when the visibility equals exactly
                    // SYSTEM_UI_FLAG_HIDE_NAVIGATION; any combination with other flags gives 0.
                    int bottomHeight = (visibility == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ? navigationBarHeight : 0);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)patternBgView.getLayoutParams();
                    params.height = (DeviceUtil.getDisplayHeight(AddGeneralGroupInfoActivity.this) + bottomHeight) - dpToPx(216);
                    patternBgView.setLayoutParams(params);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Reapplying on each focus gain restores the full-screen flags after another window, such
        // as a dialog, has taken focus.
        if (hasFocus) {
            setSystemUiVisibility(systemUiFlags);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setTransparentStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        // Returns null, so this screen supplies no intent filter to the base class.
        return null;
    }

    private void showErrorBox(String title, String message) {
        MessageBox.showMessage(this, title, message);
    }

    /**
     * Posted to the main thread. The error code -200000 shows the empty sub-department message;
     * any other code shows the account update failure message.
     */
    @Override
    public void showErrorBox(int errorCode) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorCode != -200000) {
                    showErrorBox(getString(R.string.alert_warning),
                            getString(R.string.err_msg_update_account_fail));
                } else {
                    showErrorBox(getString(R.string.alert_warning),
                            getString(R.string.msg_empty_departmentsub));
                }
            }
        });
    }

    /**
     * Shows the group name followed by the joined text, and going to MainActivity happens when
     * that dialog is dismissed. The dismiss listener is set through a static MessageBox call right
     * after showMessage.
     */
    @Override
    public void showJoinedBox(String groupName) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = groupName + " " + getString(R.string.msg_group_joined);
                String title = getString(R.string.label_alert);

                MessageBox.showMessage(AddGeneralGroupInfoActivity.this, title, msg);
                MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
                    @Override
                    public void onDialogDismiss() {
                        startMainActivity();
                    }
                });
            }
        });
    }

    /**
     * Sets the position tag to 0, then reopens MainActivity with CLEAR_TOP and SINGLE_TOP so an
     * existing instance is reused with this screen cleared above it. This screen then finishes.
     */
    @Override
    public void startMainActivity() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManagerHelper.setCurrentPositionTag(0);
                Intent intent = new Intent(AddGeneralGroupInfoActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                finish();
            }
        });
    }

    /**
     * The id returned by showProgress is stored in the presenter through setProgressId, and
     * stopProgress hides the progress by that id. With no presenter, no progress is shown.
     */
    @Override
    public void startProgress() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    presenter.setProgressId(showProgress());
                }
            }
        });
    }

    /**
     * Starts the picker with the group id; its result arrives in onActivityResult under
     * REQ_CODE_DEPARTMENT_SELECT.
     */
    @Override
    public void startSelectDepartmentActivity(String groupId) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AddGeneralGroupInfoActivity.this, SelectDepartmentActivity.class);
                intent.putExtra("group_id", groupId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, REQ_CODE_DEPARTMENT_SELECT);
            }
        });
    }

    /**
     * Unlike the other view callbacks, this one is not posted to the main thread.
     */
    @Override
    public void stopProgress(int progressId) {
        hideProgress(progressId);
    }

    /**
     * Binds in this order: the group and its pattern, the sentence, the row's clickability, then
     * the department row. deptSelectable drives both the row's clickability and the name and
     * more-icon state.
     */
    @Override
    public void updateUi(Group group, String sentence, boolean deptSelectable, Department department) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                bindGroup(group);
                setSentenceText(sentence);
                setDeptSelectEnabled(deptSelectable);
                updateDepartmentView(department, deptSelectable);
            }
        });
    }
}
