/*
 * Shows a one-off popup announcing points earned. It reads the amount from the "point" extra (0
 * when missing) and shows it with a plus sign, the decimal formatting from Utils and the point
 * unit. It fades in on open. Tapping anywhere on the root or on the close button finishes it with
 * no exit animation.
 */
package net.brabevel.oitalk.activity.popup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;

public class PointGuide01Activity extends BasePermissionActivityV2 {
  private TextView pointText;
  private int point;

  // **************************************************************
  // private method
  // **************************************************************
  private void initView() {
    findViewById(R.id.v_root).setOnClickListener(this::onRootClick);
    findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);

    // The amount label is looked up inside the v_point_view container rather than from the
    // activity root.
    pointText = findViewById(R.id.v_point_view).findViewById(R.id.tv_point);
  }

  private String formatPoint(int point) {
    // The result is "+ ", the formatted number and the unit string with no space before the unit.
    return "+ " + Utils.getDecimalFormat(point) + getString(R.string.label_point_unit);
  }

  // **************************************************************
  // private void outside button click
  // **************************************************************
  private void onRootClick(View view) {
    finish();
  }

  private void onCloseClick(View view) {
    finish();
  }

  // **************************************************************
  // override method root activity
  // **************************************************************
  @Override
  public void finish() {
    super.finish();
    // Passing 0 for both animations makes the popup disappear at once.
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // noinspection deprecation
    overridePendingTransition(R.anim.fade_in_v2, R.anim.fade_out_v2);
    setContentView(R.layout.activity_point_guide_01);

    point = getIntent().getIntExtra("point", 0);

    initView();

    pointText.setText(formatPoint(point));
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
