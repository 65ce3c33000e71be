/*
 * Screen for choosing a department while joining a group. It builds its views, creates an
 * AddDeptPresenter, hands it the launching intent, and then renders what the presenter pushes
 * through the AddDeptContract.View methods. Most of these view methods post their UI work through
 * runOnMainUiThread. Department choice goes out to SelectDepartmentActivity and comes back in
 * onActivityResult, where the chosen department is given to the presenter. Progress indicators are
 * identified by the id returned from showProgress; the presenter stores it and passes it back to
 * stopProgress, showErrorBox and showRegistComplete.
 */
package net.brabevel.oitalk.group.qr;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;

import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.group.qr.presenter.AddDeptContract;
import net.brabevel.oitalk.group.qr.presenter.AddDeptPresenter;

public class AddDepartmentActivity extends BasePermissionActivity implements AddDeptContract.View, View.OnClickListener {
    private LinearLayout infoContainer = null;
    private RelativeLayout deptSelectButton = null;
    private TextView sentenceText = null;
    private TextView deptNameText = null;
    private TextView statusText = null;
    private FrameLayout iconFrame = null;
    private View defaultIcon = null;
    private View moreIcon = null;
    private RoundedImageView iconImage = null;
    private FrameLayout doneButton = null;

    /**
     * The presenter is null before onCreate and after onDestroy; every callback here checks it
     * before use.
     */
    private AddDeptPresenter presenter = null;

    /**
     * Shows either the department image or the default placeholder. A null department or a
     * department that is not used gets the placeholder; any other department has its image loaded
     * through Glide.
     */
    private void bindDepartmentIcon(ImageView target, View defaultTarget, Department department) {
        // org icon path.
        String iconPath = Consts.getDepartmentIconPath();

        // The image starts visible with the placeholder hidden, and the branches below switch this
        // around where needed.
        target.setVisibility(View.VISIBLE);

        if (defaultTarget != null) {
            defaultTarget.setVisibility(View.GONE);
        }

        if (null == department) {
            // The old drawable is cleared so that a previous department's icon does not stay in
            // the view.
            target.setImageDrawable(null);
            target.setVisibility(View.GONE);

            // show default view.
            if (defaultTarget != null) {
                defaultTarget.setVisibility(View.VISIBLE);
            }

            return;
        }

        if (department.isNotUsed()) {
            target.setVisibility(View.GONE);

            // show default view.
            if (defaultTarget != null) {
                defaultTarget.setVisibility(View.VISIBLE);
            }
        } else {
            RequestBuilder<Drawable> requestBuilder;

            // department.photo must be non-null. An empty URL falls back to a local icon at
            // iconPath + "/" + the department's pattern name.
            if (!isEmptyText(department.photo.url)) {
                requestBuilder = mGlideRequestManager.load(department.photo.url);
            } else {
                requestBuilder = mGlideRequestManager.load(Uri.parse(iconPath + "/" + department.getPatternName()));
            }

            // With DiskCacheStrategy.RESOURCE, Glide caches the decoded and transformed image on
            // disk rather than the source data.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(target);
        }
    }

    /**
     * The icon frame is hidden for a null or unused department. The "more" arrow is shown only
     * when selection is allowed.
     */
    private void updateDepartmentView(Department department, boolean isAvailableDept) {
        // department name
        setDeptName(department != null ? department.name : "", isAvailableDept);

        if (iconFrame != null) {
            iconFrame.setVisibility((department == null || department.isNotUsed()) ? View.GONE : View.VISIBLE);
        }

        // more icon.
        if (moreIcon != null) {
            moreIcon.setVisibility(isAvailableDept ? View.VISIBLE : View.GONE);
        }

        // department icon
        bindDepartmentIcon(iconImage, defaultIcon, department);
    }

    private void setDeptSelectClickable(boolean isAvailableDept) {
        if (deptSelectButton != null) {
            deptSelectButton.setClickable(isAvailableDept);
        }
    }

    private void setDeptName(String deptName, boolean isAvailableDept) {
        if (deptNameText != null) {
            // An empty name shows the department_check prompt instead, and the text is enabled
            // only when selection is allowed.
            deptNameText.setText(isEmptyText(deptName) ? getString(R.string.department_check) : deptName);
            deptNameText.setEnabled(isAvailableDept);
        }
    }

    private void setSentence(String sentence) {
        if (sentenceText != null) {
            // An empty sentence falls back to the default join request sentence.
            sentenceText.setText(isEmptyText(sentence) ? getString(R.string.msg_request_join_sentence) : sentence);
        }
    }

    private void initView() {
        // ab 초기 설정.
        initAppBar(findViewById(R.id.v_app_bar));

        // view
        infoContainer = findViewById(R.id.v_add_info_container);

        sentenceText = findViewById(R.id.tv_sentence);

        deptSelectButton = findViewById(R.id.btn_dept_select);
        if (deptSelectButton != null) {
            deptSelectButton.setOnClickListener(this);
        }

        deptNameText = findViewById(R.id.tv_dept_name);

        iconFrame = findViewById(R.id.v_icon);
        defaultIcon = findViewById(R.id.v_def_icon);
        iconImage = findViewById(R.id.iv_icon);
        moreIcon = findViewById(R.id.v_more_icon);

        doneButton = findViewById(R.id.btn_done);
        // The button is used without a null check, so the layout must contain btn_done.
        doneButton.setOnClickListener(this);
    }

    private void showErrorBox(String title, String message) {
        MessageBox.showMessage(this, title, message);
    }

    @Override
    public IntentFilter getIntentFilter() {
        // Returning null means this screen asks for no broadcast filter.
        return null;
    }

    // region Action Bar
    @Override
    public void initActionBar() {

    }

    @Override
    public void onActionBarHomeButtonClicked() {
        if (presenter != null) {
            presenter.clickBackPressed();
        }
    }
    // endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SelectDepartmentActivity.REQ_CODE_DEPT_SELECT) {
            if (presenter == null) {
                return;
            }

            if (resultCode != RESULT_OK) {
                return;
            }

            // The chosen department arrives in the "data" bundle under the key "department". If
            // the bundle is missing, null is passed to the presenter.
            Bundle getBundle = ((resultCode == RESULT_OK) && (data != null)) ? data.getBundleExtra("data") : null;
            presenter.setDepartment(getBundle != null ? (Department) getBundle.getSerializable("department") : null);
        }
        else {
            // Any other request code is left to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is sent to the presenter instead of calling super.onBackPressed, so the default
        // finish does not happen here.
        if (presenter != null) {
            presenter.clickBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                if (presenter != null) {
                    presenter.clickRegist();
                }
                break;
            case R.id.btn_dept_select:
                if (presenter != null) {
                    presenter.clickDeptSelect();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the layout is inflated.
        setTheme(isB2C(getIntent()) ? R.style.DefaultTheme : R.style.DefaultTheme_B2B);

        super.onCreate(savedInstanceState);

        // This slide-in is paired with the right_out animation used in onFinish.
        overridePendingTransition(R.anim.right_in, 0);

        setContentView(R.layout.activity_add_department);

        // The views are bound before the presenter is created, so they exist when the presenter
        // first pushes updates.
        initView();

        presenter = new AddDeptPresenter(this);
        // region Presenter
        presenter.attachView(this);

        // attachView runs before init so the view is in place for anything init reports.
        presenter.init(getIntent());
        // endregion
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After the presenter is detached and set to null, runnables that were already posted find
        // it null and do nothing.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void onFinish() {
        finish();

        overridePendingTransition(0, R.anim.right_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // region AddDeptContract.View Interface implements.
    @Override
    public void showErrorBox(final int errorId, final String groupName, final int progressId) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The indicator is hidden first so the alert is not shown behind it.
                hideProgress(progressId);

                String message = null;
                // Each listed code picks its own message and any other code gets the generic
                // join-failure text. Code -71 puts the group name into the format string twice,
                // and -200001 puts the group name in front of its message.
                switch (errorId) {
                    case -200000:
                        message = getString(R.string.err_msg_invalid_qr_code);
                        break;
                    case -45:
                        message = getString(R.string.err_msg_group_not_enough_user_count);
                        break;
                    case -71:
                        message = String.format(getString(R.string.msg_is_blacklist), groupName, groupName);
                        break;
                    case -200002:
                        message = getString(R.string.msg_empty_departmentsub);
                        break;
                    case -200001:
                        message = groupName + " " + getString(R.string.msg_already_registered);
                        break;
                    case -200003:
                        message = getString(R.string.msg_not_exist_group);
                        break;
                    default:
                        message = getString(R.string.err_msg_group_join_failed);
                        break;
                }

                showErrorBox(getString(R.string.label_alert), message);
            }
        });
    }

    @Override
    public void showRegistComplete(final String groupId, final String groupName,
                                   final String type, final RequestJoin requestJoin, final Ui ui, final boolean isShowMessage, final int progressId) {
        // isShowMessage is passed into the task's joined slot, and RegistDoneCallback later
        // branches on that value.
        runOnMainUiThread(new RegistCompleteTask(
                this,
                progressId,
                isShowMessage,
                groupName,
                groupId,
                type,
                requestJoin,
                ui));
    }

    @Override
    public void startMainActivity() {
        // The current tab position is reset to 0. CLEAR_TOP with SINGLE_TOP removes the activities
        // above an existing MainActivity and reuses that instance, and then this screen finishes.
        FragmentManagerHelper.setCurrentPositionTag(0);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void startProgress() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    // The id returned by showProgress is given to the presenter, which hands it
                    // back to close this indicator.
                    presenter.setProgressId(showProgress());
                }
            }
        });
    }

    @Override
    public void startSelectDepartmentActivity(String groupId, String groupName) {
        Intent intent = new Intent(this, SelectDepartmentActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The result comes back to onActivityResult under REQ_CODE_DEPT_SELECT.
        startActivityForResult(intent, SelectDepartmentActivity.REQ_CODE_DEPT_SELECT);
    }

    @Override
    public void stopProgress(int progressId) {
        // Unlike the other view methods, this call is not posted through runOnMainUiThread.
        hideProgress(progressId);
    }

    @Override
    public void updateUi(final String title, final String sentence, final boolean isAvailableDept) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // This sets the starting state: the container and select button become visible,
                // the button is clickable only when allowed, and the department view is reset with
                // null, which shows the placeholder icon and prompt text.
                setTitle(getString(R.string.choices_department), title);

                // container.
                if (infoContainer != null) {
                    infoContainer.setVisibility(View.VISIBLE);
                }

                // view - department selection button.
                if (deptSelectButton != null) {
                    deptSelectButton.setVisibility(View.VISIBLE);
                }

                // department selection
                setDeptSelectClickable(isAvailableDept);

                // department name.
                updateDepartmentView(null, isAvailableDept);

                // sentence.
                setSentence(sentence);
            }
        });
    }

    @Override
    public void updateUi(final Department department) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // A chosen department is always shown as available, so its name is enabled and the
                // "more" arrow is visible.
                updateDepartmentView(department, true);
            }
        });
    }
    // endregion
}
