/*
 * Shows the screen that confirms a finished service registration and leaves the decisions to
 * SRCPresenter, which is created in onCreate and then calls back into this activity through the
 * SRCContract.View methods. The next button, the back key and the toolbar home button all take the
 * same exit path. Below API 23 they call presenter.clickFinish() at once. From API 23 they pass
 * the current overlay-permission state to presenter.checkDrawOverlays(), which can open a guide
 * screen and then the system overlay settings. onActivityResult returns both of those results to
 * the presenter, and every callback runs its UI work through runOnMainUiThread.
 */
package net.brabevel.oitalk.group.qr;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.group.qr.presenter.SRCContract;
import net.brabevel.oitalk.group.qr.presenter.SRCPresenter;
import net.brabevel.oitalk.oiphone.CallingInfoDisplayActivity;
import net.brabevel.oitalk.setting.MainSettingsV2Activity;

/**
 * 서비스 등록 완료 화면
 */
public class ShopRegistCompleteActivity extends BasePermissionActivity implements SRCContract.View, View.OnClickListener {
    /**
     * Its width and background image are replaced in updateUi according to whether a number was
     * issued and whether the registration is special.
     */
    private View                iconView        = null;
    private TextView            descView        = null;
    private TextView            subDescView     = null;
    private SRCPresenter        presenter       = null;

    /**
     * Request codes that let onActivityResult tell the guide screen's result apart from the return
     * from the system overlay settings.
     */
    public static final int     REQ_CODE_DRAW_OVERLAY_DESC = 10;
    public static final int     REQ_CODE_OVERLAY_PERMISSION             = 9999;


    /**
     * 다른앱위에 그림을 그리는 권한이 있는지 확인한다.
     * @return true - 권한이 있음, false - 권한이 없음
     */
    private boolean hasOverlayPermission() {
        // On API 26 and above the permission state is read from Settings.canDrawOverlays as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Settings.canDrawOverlays(this);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this);
        }
        // Below API 23 this returns false, but onClick and onBackPressed call it only on API 23
        // and above.
        return false;
    }


    private int                 pendingId       = -1;

    /**
     * 해당 layout 구성에 필요한 view들을 초기화한다.
     */
    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));
        iconView = findViewById(R.id.v_icon);
        descView = findViewById(R.id.tv_desc);
        subDescView = findViewById(R.id.tv_desc1);
        // Taps on the next button go to this activity's onClick.
        FrameLayout btnNext = (FrameLayout) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void initActionBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen from the launch intent before super.onCreate and setContentView, so
        // the inflated layout uses the B2C or B2B style.
        setTheme(isB2C(getIntent()) ? R.style.DefaultTheme : R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.right_in, 0);

        setContentView(R.layout.activity_shop_regist_complete);
        initView();

        // The presenter is created after initView, so the views it updates through callbacks
        // already exist; init reads the same intent that chose the theme.
        presenter = new SRCPresenter(this);
        presenter.attachView(this);
        presenter.init(getIntent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Below API 23 there is no overlay permission to ask about, so the screen finishes
                // directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    if (presenter != null) {
                        presenter.clickFinish();
                    }
                }
                else {
                    if (presenter != null) {
                        // The presenter receives the current permission state and chooses between
                        // showing the guide box and finishing.
                        presenter.checkDrawOverlays(hasOverlayPermission());
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume, including after returning from the guide or
        // settings screens.
        setTitle(getString(R.string.label_done), "");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_DRAW_OVERLAY_DESC:
                // 안내 화면에서 확인하면 다른 앱 위에 표시 권한 설정 화면으로 이동한다.
                if (resultCode == RESULT_OK) {
                    startPermissionDrawOverlays();
                }
                else if (presenter != null) {
                    presenter.clickFinish();
                }
                break;
            // The result code is not examined: whether or not the user granted the permission in
            // settings, the flow continues to clickFinish.
            case REQ_CODE_OVERLAY_PERMISSION:
                if (presenter != null) {
                    presenter.clickFinish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Pressing back takes the same path as the next button, so leaving the screen can also go
        // through the overlay-permission steps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            if (presenter != null) {
                presenter.clickFinish();
            }
        }
        else {
            if (presenter != null) {
                presenter.checkDrawOverlays(hasOverlayPermission());
            }
        }
    }

    @Override
    public void showPermissionDrawOverlaysBox(final String groupId) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the guide screen with the group id and the parking-call flag. Its result
                // arrives under REQ_CODE_DRAW_OVERLAY_DESC.
                Intent intent = new Intent(ShopRegistCompleteActivity.this, CallingInfoDisplayActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("is_parking_call", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, REQ_CODE_DRAW_OVERLAY_DESC);
            }
        });
    }

    @Override
    public void startChameleonRegAndlistActivity() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the settings screen with the move_to_chameleon extra, then closes this
                // screen.
                Intent intent = new Intent(ShopRegistCompleteActivity.this, MainSettingsV2Activity.class);
                intent.putExtra("move_to_chameleon", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void startMainActivity() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Resets the main screen's current position tag to 0 before MainActivity is
                // brought forward.
                FragmentManagerHelper.setCurrentPositionTag(0);
                Intent intent = new Intent(ShopRegistCompleteActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void startPermissionDrawOverlays() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                String packageName = getPackageName();
                // The "package:" URI points the system overlay-permission screen at this app.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
                startActivityForResult(intent, REQ_CODE_OVERLAY_PERMISSION);
            }
        });
    }

    @Override
    public void updateUi(final String groupName, final String num, final boolean isSpecial, final boolean isParking) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The icon comes from two flags. A number and not special gives image 01. A number
                // and special gives image 04 with the wider 02 width. No number and special gives
                // image 03. Neither gives image 00. For example, num "12" with isSpecial false
                // gives image 01.
                boolean numEmpty = isEmptyText(num);
                int iconImage = 0;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                int w = 0;
                if (!numEmpty && !isSpecial) {
                    iconImage = R.drawable.img_service_completion_01;
                    w = getResources().getDimensionPixelSize(R.dimen.service_completion_01_icon_w);
                }
                else if (!numEmpty) {
                    iconImage = R.drawable.img_service_completion_04;
                    w = getResources().getDimensionPixelSize(R.dimen.service_completion_02_icon_w);
                }
                else if (isSpecial) {
                    iconImage = R.drawable.img_service_completion_03;
                    w = getResources().getDimensionPixelSize(R.dimen.service_completion_01_icon_w);
                }
                else {
                    iconImage = R.drawable.img_service_completion_00;
                    w = getResources().getDimensionPixelSize(R.dimen.service_completion_01_icon_w);
                }
                params.width = w;
                iconView.setLayoutParams(params);
                iconView.setBackgroundResource(iconImage);

                StringBuilder buffer = new StringBuilder();
                if (!isParking) {
                    // The empty appends add nothing, so the text is groupName, a space, then the
                    // completion message.
                    buffer.append("").append(groupName).append("").append(" ").append(getString(R.string.msg_registration_completed));
                    SpannableStringBuilder spannable = new SpannableStringBuilder(buffer.toString());
                    // The first span colours indices 0 to groupName.length() and the second starts
                    // one past the space. With "Cafe" and a 10-character message, the text has 15
                    // characters, and the spans cover 0–4 and 5–15. groupName must be non-null
                    // here.
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ShopRegistCompleteActivity.this, R.color.defaultchat_highlight_text_color)), 0, groupName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ShopRegistCompleteActivity.this, R.color.font_level1)), groupName.length() + 1, buffer.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    descView.setText(spannable);

                    if (numEmpty) {
                        subDescView.setVisibility(View.GONE);
                        // Returning here skips the setVisibility(VISIBLE) at the end, so the sub
                        // description stays hidden when no number was issued.
                        return;
                    }
                    else {
                        String numComment = String.format(getString(R.string.label_relief_num_issue_comment), num);
                        // The number in parentheses is passed with the formatted text and a colour
                        // to CommonUtil.getSpannableString, and the result is set as the sub
                        // description.
                        String keyWord = "(" + num + ")";
                        subDescView.setText(CommonUtil.getSpannableString(ShopRegistCompleteActivity.this, numComment, keyWord, R.color.light_blue_200));
                    }
                }
                else {
                    buffer.append(String.format(getString(R.string.msg_general_group_parking_service_regist_complete), groupName));
                    SpannableStringBuilder spannable = new SpannableStringBuilder(buffer.toString());
                    if (isParking && !isEmptyText(groupName)) {
                        // Colours the first groupName.length() characters of the formatted parking
                        // message. It is skipped when groupName is empty.
                        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ShopRegistCompleteActivity.this, R.color.light_blue_200)), 0, groupName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    descView.setText(spannable);
                    // On the parking path the sub description always shows the parking-service
                    // deletion warning.
                    subDescView.setText(getString(R.string.msg_wraning_general_group_parking_service_delete));
                }
                // Reached by the parking path and by the non-parking path that has a number. Both
                // leave the sub description visible.
                subDescView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        // The toolbar home button goes through onBackPressed, so it takes the same permission
        // check as the back key.
        onBackPressed();
    }
}
