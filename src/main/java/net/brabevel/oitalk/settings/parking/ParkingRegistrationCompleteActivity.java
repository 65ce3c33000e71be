/*
 * Shows the screen that confirms a finished parking registration and routes its exits through the
 * presenter. The presenter is built in onCreate and is either seeded from the launching intent or
 * restored from saved state. It then calls back into the View methods: initUi fills the texts, and
 * the navigation methods open the overlay guide, parking list, point popup or main screen, or
 * return a result. Close, back and results from child activities all go back to the presenter,
 * which picks the next step. Each callback checks the presenter for null because onDestroy clears
 * it.
 */
package net.brabevel.oitalk.settings.parking;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.popup.PointSaveResultActivity;
import net.brabevel.oitalk.settings.OverlaySettingsGuideActivity;
import net.brabevel.oitalk.settings.parking.model.ParkingRegistrationCompleteModel;
import net.brabevel.oitalk.settings.parking.presenter.ParkingRegistrationCompleteContract;
import net.brabevel.oitalk.settings.parking.presenter.ParkingRegistrationCompletePresenter;

public class ParkingRegistrationCompleteActivity extends BasePermissionActivityV2 implements ParkingRegistrationCompleteContract.View {
    //fields
    private ParkingRegistrationCompleteContract.Presenter presenter;

    //views
    private TextView descView;
    private TextView commentView;

    //init
    @Override
    protected int getAppBarCustomViewResId() {
        return R.layout.layout_appbar_custom_view_closed;
    }

    private void initView() {
        descView = (TextView) findViewById(R.id.tv_desc);
        commentView = (TextView) findViewById(R.id.tv_desc1);

        // The activity itself is the listener, so this button's clicks arrive in onClick below.
        findViewById(R.id.btn_closed).setOnClickListener(this);
    }

    //click
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_closed: {
                // The close button passes true and the back key passes false, so the presenter can
                // tell the two exits apart.
                if (presenter != null) presenter.clickClosed(true);
                break;
            }

            default: {
                // Any other view id is left to the base class, including the app bar view chosen
                // by getAppBarCustomViewResId.
                super.onClick(v);
            }
        }
    }

    //override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that the window is created with it.
        this.setTheme(R.style.ParkingRegistrationCompleteTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_registration_complete);

        initView();
        setPresenter(new ParkingRegistrationCompletePresenter(this, new ParkingRegistrationCompleteModel(this)));
        // A fresh launch hands the intent to the presenter; a recreated activity builds a new
        // presenter and fills it from the saved bundle instead.
        if (savedInstanceState == null) presenter.onStart(getIntent());
        else presenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() { super.onResume(); }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its own state here so that onRestoreInstanceState can read it back
        // after recreation.
        if (presenter != null) presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) presenter.onDestroy();
        // Clearing the reference turns any later presenter callback into a no-op through the null
        // checks.
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes the activity directly; the presenter
        // decides what happens.
        if (presenter != null) presenter.clickClosed(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_OVERLAY_SETTINGS: {
                // Returning from the overlay guide counts as a close-button press whatever the
                // resultCode was.
                if (presenter != null) presenter.clickClosed(true);
                return;
            }

            case REQ_CODE_POINT_POPUP_RESULT: {
                // The popup's result intent is passed on as it is, and resultCode is ignored.
                if (presenter != null) presenter.setPointPopupResult(data);
                return;
            }

            default: {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
    }

    //impl ParkingRegistrationCompleteContract.View
    @Override
    public void initUi(String shopName, String safeNum, boolean dataNumAgentAvailable, boolean notiSettingOn, boolean create) {
        boolean messageDataValid = !Utils.isEmpty(safeNum);

        setHeadlineLogoVisible(true, 0.5f);
        StringBuilder txt = new StringBuilder();

        // The headline is built from resources joined by spaces: with create true it is call, and,
        // SMS service, complete (four parts); with create false it is only call and complete.
        txt.append(getString(R.string.label_parking_call));
        if (create) {
            txt.append(" ");
            txt.append(getString(R.string.label_and));
            txt.append(" ");
            txt.append(getString(R.string.label_parking_sms_service));
        }
        txt.append(" ");
        txt.append(getString(R.string.msg_registration_complete));

        setHeadlines(shopName, txt.toString());


        // The same builder is emptied and reused for the description text.
        txt.setLength(0);

        if (!notiSettingOn) {
            txt.append(getString(R.string.label_shop_oitalk));
            txt.append(" ");
            txt.append(String.format(getString(R.string.msg_issue_parking_safe_phone_number), safeNum));

            // Every occurrence of safeNum in the text is shown bold in color_text_type1.
            SpannableStringBuilder sps = Utils.getHighlightText(this, txt.toString(), safeNum, R.color.color_text_type1, Typeface.BOLD);
            descView.setText(sps);

            if (!messageDataValid) {
                commentView.setVisibility(View.GONE);
                // Returning here skips the setVisibility(VISIBLE) at the end, so the comment line
                // stays hidden when there is no number.
                return;
            }

            if (!create) {
                commentView.setText(getString(R.string.msg_relief_num_issue_comment));
            } else {
                commentView.setText(getString(R.string.msg_relief_num_and_parking_sms_issue_comment));
            }
        } else {
            // With notifications on, the description has no shop label and no highlight, and the
            // warning comment is always shown.
            txt.append(String.format(getString(R.string.msg_issue_parking_safe_phone_number), safeNum));

            descView.setText(txt.toString());
            commentView.setText(getString(R.string.msg_wraning_general_group_parking_service_delete));
        }
        commentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorToast(int message) {
    }

    @Override
    public void showErrorBox(int errorCode, String... msgs) {

    }

    @Override
    public void startProgress() {
        // The id returned by showProgress is stored in the presenter so that it can later pass it
        // to stopProgress.
        if (presenter != null) presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 next) {
        hideProgress(progressId, next);
        // -1 tells the presenter that no progress indicator is showing any more.
        if (presenter != null) presenter.setProgressId(-1);
    }

    @Override
    public void startOverlaySettingsGuideActivity() {
        Intent intent = new Intent(this, OverlaySettingsGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_OVERLAY_SETTINGS);
    }

    @Override
    public void startParkingListActivity() {
        Intent intent = new Intent(this, ParkingListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        // Finishing takes this screen off the stack, so Back from the list does not come back
        // here.
        finish();
    }

    @Override
    public void startPointPopupActivity() {
        // The stored event point decides the popup's extras: for example, point 0 gives btn_show
        // false and point 50 gives true.
        int point = PreferenceUtil.getInstance().getEventPoint();

        Intent intent = new Intent(this, PointSaveResultActivity.class);
        intent.putExtra("point", point);
        intent.putExtra("btn_show", point > 0);
        startActivityForResult(intent, REQ_CODE_POINT_POPUP_RESULT);
    }

    @Override
    public void setPresenter(ParkingRegistrationCompleteContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setResult(String groupId) {
        Intent intent = new Intent();
        intent.putExtra("group_id", groupId);

        // The caller receives RESULT_OK with group_id, and this screen closes at once.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void startMainActivity(String groupId) {
        // An empty groupId stores the tag "chat"; any other value stores "group_home". The tag is
        // written before MainActivity starts.
        PreferenceUtil.getInstance().setMainCurrentPositionTag(Utils.isEmpty(groupId) ? "chat" : "group_home");

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, which leaves the newly started MainActivity.
        ActivityCompat.finishAffinity(this);
    }
}
