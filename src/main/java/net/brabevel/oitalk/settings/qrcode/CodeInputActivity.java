/*
 * Hosts the code-entry fragment and handles the results of the screens opened from it. Scan
 * results from the ZXing integrator go straight to that fragment. Department-selection and
 * parking-registration results either return the group id to a GroupTypeSelectionActivity caller
 * or open MainActivity on that group. setResultCode lets the caller receive an entered code
 * together with its ShopCode.
 */
package net.brabevel.oitalk.settings.qrcode;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.GroupTypeSelectionActivity;
import net.brabevel.oitalk.activity.ActivityManager;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.fragment.BaseFragmentV2;

public class CodeInputActivity extends BasePermissionActivityV2 {
  /**
   * Values for the fragment's mode argument, and the intent's "mode" extra falls back to
   * DEFAULT_MODE when it is absent.
   */
  public static final int DEFAULT_MODE = 0;
  public static final int FIND_ID_MODE = 1;

  /**
   * Read from the intent in initFragment and used as the toolbar title in onResume, with a
   * fallback label when it is empty.
   */
  private String title;
  private void initFragment(Intent intent) {
    title = getIntentStr(intent, "title");
    String code = intent.getStringExtra("code");

    // The "code_input" tag must match the findFragmentByTag lookup in onActivityResult, or scan
    // results are dropped.
    addFragment(R.id.fragment_container,
        CodeInputFragment.newInstance(code, DEFAULT_MODE, "", intent.getIntExtra("mode", DEFAULT_MODE), true),
        false, "code_input");
  }
  private void startMainActivity(String groupId) {
    Intent intent = new Intent(this, MainActivity.class);
    intent.putExtra("group_id", groupId);
    intent.putExtra("tab_tag", "group_home");
    intent.putExtra("force_changed_group", true);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Scan results are sent on to the hosted fragment, which does the scan handling itself.
    if (requestCode == IntentIntegrator.REQUEST_CODE) {
      BaseFragmentV2 fragment = findFragmentByTag("code_input");
      if (fragment != null) {
        fragment.onActivityResult(requestCode, resultCode, data);
      }
    }
    else {
      // Keeps only the low 16 bits: a code that reaches the activity with higher bits set, as
      // fragment-started requests can, still matches the constants below.
      int rc = requestCode & 0xffff;
      Debug.trace("***** request code = " + rc + ", " + requestCode);
      switch (rc) {
        case REQ_CODE_DEPARTMENT_SELECTION:
        case REQ_CODE_PARKING_REGISTRATION_RESULT:
          if (resultCode != RESULT_OK) {
            return;
          }
          // Missing data gives an empty group id rather than null.
          String groupId = (data != null) ? data.getStringExtra("group_id"):"";
          // If ActivityManager holds GroupTypeSelectionActivity at index 0, the id is returned as
          // this activity's result instead of opening the main screen.
          if (ActivityManager.getInstance().get(0) instanceof GroupTypeSelectionActivity) {
            Intent intent = new Intent();
            intent.putExtra("group_id", groupId);
            setResult(RESULT_OK, intent);
            finish();
          }
          else {
            Group group = GroupDB.getInstance().get(groupId);
            // A group that is unknown to GroupDB, or not visible, just closes this screen.
            if (group == null || !group.isVisible()) {
              finish();
            }
            else {
              // With an empty id nothing is started and this activity stays open.
              if (!Utils.isEmpty(groupId)) {
                startMainActivity(groupId);
              }
            }
          }
          break;
        default:
          // Any other code goes to the superclass unmasked, with its original value.
          super.onActivityResult(requestCode, resultCode, data);
      }
    }
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.CodeInputTheme);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_code_input);

    initFragment(getIntent());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
  @Override
  protected void onResume() {
    super.onResume();
    setTitle(Utils.isEmpty(title) ? getString(R.string.label_registration):title);
  }

  /**
   * Hands the entered code, and the group looked up by it, back to the caller with RESULT_OK and closes.
   */
  public void setResultCode(String code, ShopCode shopCode) {
    Intent intent = new Intent();
    intent.putExtra("data", shopCode);
    intent.putExtra("code", code);
    setResult(RESULT_OK, intent);
    finish();
  }
}
