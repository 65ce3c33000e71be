/*
 * Shows a screen that explains the draw-over-other-apps permission, with one phrase of its sub
 * text styled in a highlight colour. Its single button does one of two things. When the activity
 * was started for a parking call, it returns RESULT_OK to the caller and closes. Otherwise, on
 * Android M and later, it opens the system overlay-permission page for this package and closes.
 * The theme is picked from the launch intent before the layout is inflated.
 */
package net.brabevel.oitalk.oiphone;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;

public class CallingInfoDisplayActivity extends BasePermissionActivity implements View.OnClickListener {
    private TextView commentSubText;
    private FrameLayout settingButton;
    /**
     * Read from the "is_parking_call" extra in onCreate and false when the extra is absent, so a
     * plain launch takes the settings route in onClick.
     */
    private boolean isParkingCall = false;

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));

        commentSubText = findViewById(R.id.tv_caller_info_status_comment_sub);
        settingButton = findViewById(R.id.btn_caller_info_status_setting);
        settingButton.setOnClickListener(this);

        String subText = getString(R.string.label_caller_info_status_comment_sub);
        String checkText = getString(R.string.label_draw_overlays);
        // Hands the sub text, the overlay label and a colour resource to CommonUtil, which builds
        // the styled text shown in the sub text view.
        SpannableStringBuilder span = CommonUtil.getSpannableString(this, subText, checkText, R.color.oicall_caller_info_check_color);
        commentSubText.setText(span);
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        // An explicit RESULT_CANCELED tells the caller the user left through the app bar rather
        // than the button.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void initActionBar() {

    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the caller gets the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_caller_info_status_setting) {
            if(isParkingCall) {
                setResult(RESULT_OK);
            } else {
                // The overlay-permission settings action exists only from API 23, so below that
                // the click returns early and the screen stays open.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } else {
                    return;
                }
            }

            // Reached after either RESULT_OK or the settings launch; on the settings path no
            // result is set, so the caller sees RESULT_CANCELED.
            finish();
        }
    }

    /** =============================================================
                             Life Cycle Methods
    ============================================================ **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, or the layout
        // would inflate with the default theme.
        if (isB2C(getIntent())){
            setTheme(R.style.DefaultTheme);
        } else {
            setTheme(R.style.DefaultTheme_B2B);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oicall_caller_info_status);

        initView();
        isParkingCall = getIntent().getBooleanExtra("is_parking_call", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the title is reapplied after returning from the settings page.
        setTitle(getString(R.string.label_caller_info), "");
    }

}
