/*
 * Shows a list of extra-information items for a group join and sends the user's actions to a
 * presenter, which answers by calling this activity back as its view. onCreate builds the list and
 * the done button, attaches an AddInfoPresenter with an AddInfoModel, then either starts it from
 * the launch intent or restores its saved state. Item taps reach the presenter as item ids, and
 * the done button reaches it as a registration request. The presenter drives the rest through
 * updateUi, the error boxes, the progress calls and the activity launches. A department-selection
 * result goes back to the presenter, and dismissing the success dialog returns to MainActivity.
 */
package net.brabevel.oitalk.settings.qrcode;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.settings.dept.DepartmentSelectionActivity;
import net.brabevel.oitalk.settings.parking.ParkingServiceSelectionActivity;
import net.brabevel.oitalk.settings.qrcode.adapter.AddInfoAdapter;
import net.brabevel.oitalk.settings.qrcode.model.AddInfoModel;
import net.brabevel.oitalk.settings.qrcode.model.data.AddInfoItem;
import net.brabevel.oitalk.settings.qrcode.presenter.AddInfoContract;
import net.brabevel.oitalk.settings.qrcode.presenter.AddInfoPresenter;

public class AddInfoActivity extends BasePermissionActivityV2 implements AddInfoContract.View {
  /**
   * Set in onCreate through setPresenter and cleared in onDestroy, so every callback checks it for
   * null before use.
   */
  private AddInfoContract.Presenter presenter;
  private AddInfoAdapter adapter;
  private TextView sentenceView;

  private void initView() {
    // The adapter reports only a list position, and onItemClicked turns it into an item id for the
    // presenter.
    adapter = new AddInfoAdapter(this, (position)->onItemClicked(position), GlideApp.with(this));
    // Stable ids let RecyclerView keep each row tied to its item when setItems replaces the data.
    adapter.setHasStableIds(true);
    setupRecyclerView(findViewById(R.id.rv_list), adapter);

    sentenceView = findViewById(R.id.tv_sentence);

    Button done = findViewById(R.id.btn_done);
    done.setText(R.string.label_done);
    done.setOnClickListener(view->onRegistButtonClicked(view));
  }
  private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull AddInfoAdapter adapter) {
    Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider);
    LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
    layoutManager.setItemPrefetchEnabled(true);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new DrawableDividerItemDecorator(divider));
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(adapter);
  }

  private void startMainActivity() {
    // Stores "group" as the main screen's current position tag before MainActivity is opened.
    PreferenceUtil.getInstance().setMainCurrentPositionTag("group");
    Intent intent = new Intent(this, MainActivity.class);
    // CLEAR_TOP with SINGLE_TOP brings back a running MainActivity and removes the activities
    // above it, and finish() also closes this one.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
    finish();
  }

  private void onItemClicked(int position) {
    if (presenter != null) {
      // Positions are only meaningful to the adapter, so the presenter is given the item's id
      // instead.
      AddInfoItem item = adapter.getItem(position);
      presenter.clickItem(item.getId());
    }
  }

  private void onRegistButtonClicked(View view) {
    if (presenter != null) {
      presenter.clickRegist();
    }
  }

  /**
   * The button index is ignored, so any dismissal of the success dialog leads to the main screen.
   */
  private void onRegistDialogDismissed(int which) {
    startMainActivity();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQ_CODE_DEPARTMENT_SELECTION:
        // A cancelled selection leaves the presenter unchanged, and only a RESULT_OK result is
        // passed on with its data.
        if (resultCode != RESULT_OK) {
          return;
        }
        if (presenter != null) {
          presenter.setResult(data);
        }
        break;

      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    // Finishing first and then overriding the transition slides this screen out to the right, the
    // reverse of the right_in entry in onCreate.
    finish();
    overridePendingTransition(0, R.anim.right_out);
  }

  @Override
  public void onClickNavi() {
    onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme must be set before super.onCreate, or the window is built with the default theme.
    setTheme(R.style.AddInfoTheme);
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.right_in, 0);
    setContentView(R.layout.activity_add_info);

    initView();
    // initView runs first so the adapter and sentence view exist before the presenter can call
    // updateUi.
    setPresenter(new AddInfoPresenter(this, new AddInfoModel(this)));
    // On a fresh launch the presenter reads the intent, and after recreation it reloads from the
    // saved bundle instead.
    if (savedInstanceState == null ) {
      presenter.onStart(getIntent());
    }
    else {
      presenter.onRestoreInstanceState(savedInstanceState);
    }
  }

  @Override
  protected void onDestroy() {
    if (presenter != null) {
      presenter.onDestroy();
    }
    // Clearing the field makes late view callbacks no-ops once the presenter has been torn down.
    presenter = null;
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
  @Override
  protected void onResume() {
    super.onResume();
    String title = getString(R.string.label_department_selection);
    // Gives an empty subtitle if the presenter is already gone.
    String subtitle = presenter != null ? presenter.getSubTitle():"";
    setTitle(title, subtitle);
  }

  @Override
  public void setPresenter(AddInfoContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void showErrorBox(int resultCode, String additionalInfo) {
    String msgError;
    // Turns server result codes into messages: -100017 puts additionalInfo before the "already
    // registered" text, -71 passes additionalInfo into the format twice, and any code not listed
    // gets the generic join-failed message.
    switch (resultCode) {
      case -45:
        msgError = getString(R.string.err_msg_group_not_enough_user_count);
        break;
      case -100017:
        msgError = additionalInfo + " " + getString(R.string.msg_already_registered);
        break;
      case -100016:
        msgError = getString(R.string.err_msg_invalid_qr_code);
        break;
      case -100021:
        msgError = getString(R.string.msg_not_exist_group);
        break;
      case -100024:
        msgError = getString(R.string.msg_empty_departmentsub);
        break;
      case -71:
        msgError = String.format(getString(R.string.msg_is_blacklist), additionalInfo, additionalInfo);
        break;
      default:
        msgError = getString(R.string.err_msg_group_join_failed);
        break;
    }
    showMessageBox(msgError);
  }

  @Override
  public void showErrorBox(int resultCode, String... additionalInfo) {
    // Only the first vararg is used, and a null first element becomes "" before the single-string
    // overload runs.
    String info = (additionalInfo[0] != null) ? additionalInfo[0]:"";
    showErrorBox(resultCode, info);
  }

  @Override
  public void showErrorToast(int resultCode) {
  }

  @Override
  public void showRegistCompleted() {
    MessageBox.with(this)
        .setMessage(getString(R.string.msg_group_joined))
        .setButtonType(BaseDialog.BTNType.OK)
        .setOnDismissListener((which)->onRegistDialogDismissed(which))
        .show();
  }

  @Override
  public void startDepartmentSelectionActivity(String customerNo, String customerName) {
    Intent intent = new Intent(this, DepartmentSelectionActivity.class);
    intent.putExtra("group_id", customerNo);
    intent.putExtra("group_name", customerName);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // The result comes back through onActivityResult under REQ_CODE_DEPARTMENT_SELECTION and is
    // passed on to the presenter.
    startActivityForResult(intent, REQ_CODE_DEPARTMENT_SELECTION);
  }

  @Override
  public void startParkingServiceSelectionActivity(ShopCode shopCode) {
    Intent intent = new Intent(this, ParkingServiceSelectionActivity.class);
    intent.putExtra("data", shopCode);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Started without a request code, so no result from this screen ever reaches onActivityResult
    // here.
    startActivity(intent);
  }

  @Override
  public void startProgress() {
    if (presenter != null) {
      // The presenter keeps the id returned by showProgress so it can later pass it back to
      // stopProgress.
      presenter.setProgressId(showProgress());
    }
  }

  @Override
  public void stopProgress(int progressId) {
    stopProgress(progressId, null);
  }
  @Override
  public void stopProgress(int progressId, Callbacks.Callback0 callback) {
    hideProgress(progressId, callback);
    if (presenter != null) {
      // -1 tells the presenter that no progress indicator is showing now.
      presenter.setProgressId(-1);
    }
  }

  @Override
  public void updateUi(List<AddInfoItem> data, ShopCode shopcode, Department department) {
    if (adapter != null) {
      adapter.setItems(data);
    }

    if (sentenceView != null) {
      String sentence = shopcode != null ? shopcode.getSentence():"";
      // A null shopcode or an empty sentence falls back to the default prompt text.
      sentenceView.setText(Utils.isEmpty(sentence) ? getString(R.string.msg_add_info_enter):sentence);
    }
  }
}
