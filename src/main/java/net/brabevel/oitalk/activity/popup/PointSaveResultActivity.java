/*
 * Shows the result of a points save and hands the outcome back to the caller rather than acting on
 * it. Tag, reference id, point and result code come from the launch intent or from saved state.
 * Every dismiss path returns RESULT_OK with those values. The guide button, shown only when
 * GroupDB reports an apt and the "btn_show" extra is not false, adds the guide URL for the caller
 * to open. A negative result code is turned into an error message once, on the next resume.
 */
package net.brabevel.oitalk.activity.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.setting.GuideActivity;
import net.brabevel.oitalk.webview.Params;

public class PointSaveResultActivity extends BasePermissionActivityV2 {
  private String tag;
  private String refId;
  private int point;
  private int resultCode;

  private TextView pointText;
  private Button guideButton;

  // **************************************************************
  // private method
  // **************************************************************
  private void initView() {
    findViewById(R.id.v_root).setOnClickListener(this::onRootClick);
    findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);

    pointText = findViewById(R.id.tv_point);
    // For point 300 the label reads "300", the unit, a space, the saving label and "!".
    pointText.setText(point + getString(R.string.label_point_unit) + " " + getString(R.string.label_saving) + "!");
    guideButton = findViewById(R.id.btn_guide);
    guideButton.setOnClickListener(this::onGuideClick);
  }

  private String getPointType() {
    // The guide page name depends on whether GroupDB reports an apt.
    return (GroupDB.getInstance().isExistApt()) ? "apt-point" : "point";
  }

  /**
   * Tag, ref_id and url are added only when non-empty, point is always added, and the popup closes
   * right after the result is set.
   */
  private void setResult(String url) {
    Intent intent = new Intent();
    if (!Utils.isEmpty(tag)) intent.putExtra("tag", tag);
    if (!Utils.isEmpty(refId)) intent.putExtra("ref_id", refId);
    intent.putExtra("point", point);
    if (!Utils.isEmpty(url)) intent.putExtra("url", url);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  private void showErrorBox(int errorCode) {
    int messageId = 0;
    switch (errorCode) {
      // Only -2203 has a message; any other code leaves messageId at 0 and nothing is shown.
      case -2203: messageId = R.string.msg_max_point_per_day; break;
    }
    if (messageId <= 0) return;

    showMessageBox(getString(messageId));
  }

  // **************************************************************
  // private void outside button click
  // **************************************************************
  private void onRootClick(View view) {
    // An empty url makes setResult leave out the "url" extra.
    setResult("");
  }

  private void onCloseClick(View view) {
    setResult("");
  }

  private void onGuideClick(View view) {
    // The caller receives the guide URL and is expected to open it.
    setResult(getGuideUrl());
  }

  // **************************************************************
  // public method outside activity
  // **************************************************************
  private void openGuide(String tag, String refId, int point, String url) {
    Intent intent = new Intent(this, GuideActivity.class);
    Params params = new Params();
    params.url = url;
    intent.putExtra("tag", tag);
    intent.putExtra("ref_id", refId);
    intent.putExtra("point", point);
    intent.putExtra("params", params);
    // With FLAG_ACTIVITY_FORWARD_RESULT the guide screen's result goes to this popup's caller,
    // which is why this popup can finish right away.
    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    startActivity(intent);
    finish();
  }

  public String getGuideUrl() {
    // With no apt this is the configured guide URL followed by "?name=point&button=false".
    return Config.getGuideUrl() + "?name=" + getPointType() + "&button=false";
  }

  // **************************************************************
  // override method root activity
  // **************************************************************
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_point_save_result);

    // After recreation, missing tag or ref_id fall back to "". result_code is never written by
    // onSaveInstanceState, so it restores as 0 and no error box is shown again.
    if (savedInstanceState == null) {
      tag = getIntent().getStringExtra("tag");
      refId = getIntent().getStringExtra("ref_id");
      point = getIntent().getIntExtra("point", 0);
      resultCode = getIntent().getIntExtra("result_code", 0);
    } else {
      tag = savedInstanceState.getString("tag", "");
      refId = savedInstanceState.getString("ref_id", "");
      point = savedInstanceState.getInt("point", 0);
      resultCode = savedInstanceState.getInt("result_code", 0);
    }

    // "btn_show" is always read from the intent, even after a restore, and defaults to true.
    boolean showGuideButton = getIntent().getBooleanExtra("btn_show", true);

    initView();

    boolean isExistApt = GroupDB.getInstance().isExistApt();
    if (guideButton != null) {
      if (isExistApt) {
        guideButton.setVisibility((showGuideButton) ? View.VISIBLE : View.GONE);
      } else {
        guideButton.setVisibility(View.GONE);
      }
    }

    // The guide counts as read only when the button was actually made visible.
    if (showGuideButton && isExistApt) {
      PreferenceUtil pref = PreferenceUtil.getInstance();
      pref.setPointReadGuide(true);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Resetting the code to 0 afterwards makes the error box appear on the first resume only.
    if (resultCode < 0) {
      showErrorBox(resultCode);
    }
    resultCode = 0;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Empty tag or ref_id is not saved; the restore path then falls back to "".
    if (!Utils.isEmpty(tag)) outState.putString("tag", tag);
    if (!Utils.isEmpty(refId)) outState.putString("ref_id", refId);
    outState.putInt("point", point);
  }
}
