/*
 * Screen where the user picks between registering and unregistering for a parking service. Clicks
 * and the back key go to SPSPresenter, which answers through the SPSContract.View methods below.
 * Those methods show or hide progress, show error and completion boxes, refresh the description or
 * move to the next screen, and most of them post their work with runOnMainUiThread. The presenter
 * is created in onCreate after the views are bound, and it is detached and nulled in onDestroy.
 * Code that can run later therefore checks it for null.
 */
package net.brabevel.oitalk.group.qr;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.group.qr.presenter.SPSContract;
import net.brabevel.oitalk.group.qr.presenter.SPSPresenter;

public class SelectParkingServiceActivity extends BasePermissionActivity implements
        SPSContract.View, View.OnClickListener{

    private LinearLayout registButton = null;
    private LinearLayout unregistButton = null;
    private TextView descText = null;

    /**
     * Set in onCreate and cleared in onDestroy. Posted runnables and click handlers test it for
     * null because they can run after destruction.
     */
    private SPSPresenter presenter = null;

    /**
     * Must run after setContentView because it looks up views in the inflated layout. The casts
     * need those ids to be LinearLayouts and a TextView.
     */
    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));

        registButton = (LinearLayout) findViewById(R.id.btn_regist);
        unregistButton = (LinearLayout) findViewById(R.id.btn_unregist);
        descText = (TextView) findViewById(R.id.tv_desc);

        registButton.setOnClickListener(this);
        unregistButton.setOnClickListener(this);
    }

    /**
     * Package-visible so HideProgressCallback can show the resolved text once the progress
     * indicator is gone.
     */
    final void showErrorBox(String message) {
        MessageBox.showMessage(this, message);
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
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only closes the screen when the presenter decides to, for
        // example through onFinish. Once the presenter is null, back does nothing.
        if (presenter != null) presenter.clickBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_regist:
                if (presenter != null) presenter.clickRegist();
                break;
            case R.id.btn_unregist:
                if (presenter != null) presenter.clickUnRegist();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen from the launching intent and must be set before super.onCreate and
        // setContentView, so that the layout inflates with it.
        int themeId = (isB2C(getIntent())) ? R.style.DefaultTheme
                                           : R.style.DefaultTheme_B2B;
        setTheme(themeId);

        super.onCreate(savedInstanceState);

        // The enter animation slides in from the right. onFinish uses the matching right_out on
        // exit.
        overridePendingTransition(R.anim.right_in, 0);

        setContentView(R.layout.activity_select_parking_service);

        initView();

        // Views are bound first, then the presenter is attached, and only then does init receive
        // the launching intent.
        presenter = new SPSPresenter(this);
        presenter.attachView(this);
        presenter.init(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter is detached before the field is nulled, so later callbacks from it find no
        // view and later clicks find no presenter.
        if (presenter != null) presenter.detachView();
        presenter = null;

    }

    @Override
    public void onFinish() {
        this.finish();
        // Called after finish so that the exit slides out to the right instead of using the
        // default transition.
        overridePendingTransition(0, R.anim.right_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is set again on every resume.
        setTitle(getString(R.string.label_parking_service), "");
    }

    @Override
    public void showErrorBox(int code, String message, int progressId) {
        // The runnable hides the progress indicator matching progressId. HideProgressCallback then
        // maps the code to text, so the error box appears only after progress is gone.
        runOnMainUiThread(new ErrorBoxRunnable(this, progressId, code, message));
    }

    @Override
    public void showGroupJoinComplete() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.showMessage(SelectParkingServiceActivity.this,
                        getString(R.string.label_done), getString(R.string.msg_general_group_join_complete));
                // Button text and dismiss listener are set after showMessage, so they apply to the
                // completion box just shown. Dismissing it opens MainActivity.
                MessageBox.setButtonPositiveText(R.string.label_finish);
                MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
                    @Override
                    public void onDialogDismiss() {
                        startMainActivity();
                    }
                });
            }
        });
    }

    @Override
    public void startInputParkingNumberActivity(final String groupId, final String groupName,
            final String type, final List<String> codeNums, final List<String> deptIds, final String etc0) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SelectParkingServiceActivity.this,
                        InputParkingNumberActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", groupName);
                intent.putExtra("type", type);
                if (codeNums != null) {
                    intent.putExtra("code_nums", (ArrayList) codeNums);
                }
                // dept_ids and etc0 go into a nested bundle under data, while the group fields are
                // top-level extras. Null lists are left out.
                Bundle data = new Bundle();
                if (deptIds != null) {
                    data.putStringArrayList("dept_ids", (ArrayList) deptIds);
                }
                data.putString("etc0", etc0);
                intent.putExtra("data", data);
                // If InputParkingNumberActivity is already in the task, the activities above it
                // are cleared and that instance receives the intent in onNewIntent instead of a
                // new one being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }


    @Override
    public void startMainActivity() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Position tag 0 is set before MainActivity is brought forward, and then this
                // screen finishes.
                FragmentManagerHelper.setCurrentPositionTag(0);
                Intent intent = new Intent(SelectParkingServiceActivity.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void startProgress() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    // The id returned by showProgress is stored in the presenter so that later
                    // callbacks can hand it back to hide that same indicator. The step is skipped
                    // if the activity was destroyed before the runnable ran.
                    presenter.setProgressId(showProgress());
                }
            }
        });
    }

    @Override
    public void startRegistCompleteActivity(final String groupId, final String groupName,
            final String type, final boolean emergencyNoti, final int progressId) {

        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Navigation waits for the hide callback, so ShopRegistCompleteActivity starts
                // only after the progress indicator is gone.
                hideProgress(progressId, new Callbacks.Callback0() {
                    @Override
                    public void onDone() {
                        Intent intent = new Intent(SelectParkingServiceActivity.this,
                                ShopRegistCompleteActivity.class);
                        intent.putExtra("group_id", groupId);
                        intent.putExtra("group_name", groupName);
                        intent.putExtra("type", type);
                        intent.putExtra("emergency_noti", emergencyNoti);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                |Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    public void stopProgress(int progressId) {
        // Hides without a completion callback, unlike the error and registration-complete paths.
        hideProgress(progressId);
    }

    @Override
    public void updateUi(String groupName, boolean isPkpShop) {
        if (descText != null) {
            // A parking shop gets the group name formatted into its message. Other cases get a
            // generic prompt to pick a button.
            String description =
                    (isPkpShop) ? String.format(getString(
                            R.string.msg_general_group_select_parking_service),
                            groupName)
                            : getString(R.string.msg_select_one_of_the_buttons_below);
            SpannableStringBuilder ssb = new SpannableStringBuilder(description);
            // Colors the first groupName.length() characters, so the name is highlighted when the
            // formatted text starts with it. For example, "Lot A" colors indices 0 to 4.
            // INCLUSIVE_INCLUSIVE extends the span over text inserted at its edges.
            if (isPkpShop && !isEmptyText(groupName)) {
                ssb.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(this, R.color.light_blue_200)),
                        0, groupName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            descText.setText(ssb);
        }
    }

}
