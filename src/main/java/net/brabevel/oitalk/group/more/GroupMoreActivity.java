/*
 * Shows a group's "more" screen as a sectioned list and acts as the view half of a presenter pair.
 * onCreate builds the inner item adapter and the section wrapper around it, then creates a
 * GroupMorePresenter with a GroupMoreModel and either starts it from the launch intent or restores
 * it from saved state. Taps on list rows and the leave dialog are passed to the presenter, which
 * calls back into the start* methods, updateUi, the error boxes and the progress methods. Results
 * from the edit-profile and parking screens make the presenter reload data. The presenter is
 * dropped in onDestroy, so every call into it is null-checked.
 */
package net.brabevel.oitalk.group.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.group.more.adapter.GroupMoreAdapter;
import net.brabevel.oitalk.group.more.adapter.GroupMoreSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.group.more.model.GroupMoreItem;
import net.brabevel.oitalk.group.more.model.GroupMoreModel;
import net.brabevel.oitalk.group.more.presenter.GroupMoreContract;
import net.brabevel.oitalk.group.more.presenter.GroupMorePresenter;
import net.brabevel.oitalk.group.user.EditGroupUserActivity;
import net.brabevel.oitalk.invitation.InviteMembersActivity;
import net.brabevel.oitalk.oiphone.oicall.OicallInfoActivity;
import net.brabevel.oitalk.settings.NotificationSettingsActivity;
import net.brabevel.oitalk.settings.parking.ParkingSettingsActivity;
import net.brabevel.oitalk.settings.qrcode.QRCodeViewActivity;

public class GroupMoreActivity extends BasePermissionActivityV2
    implements GroupMoreContract.View {

  /**
   * Set once in onCreate through setPresenter and cleared in onDestroy; a null value means the
   * screen is shutting down and calls into it are skipped.
   */
  private GroupMoreContract.Presenter presenter;

  /**
   * Holds the flat item list; the sectioned adapter wraps it and is the one attached to the
   * RecyclerView.
   */
  private GroupMoreAdapter adapter;

  private GroupMoreSectionedRecyclerViewAdapter sectionedAdapter;

  /**
   * The inner adapter must exist first because the sectioned adapter takes it as a constructor
   * argument; both must be ready before the presenter is created and can push data through
   * updateUi.
   */
  private void initView() {
    adapter = new GroupMoreAdapter(this, this::onItemClicked);
    sectionedAdapter = new GroupMoreSectionedRecyclerViewAdapter(this, adapter, GroupMoreActivity::onSectionClicked);
    setupRecyclerView(findViewById(R.id.rv_list), sectionedAdapter);
  }

  /**
   * Passes the row position through the sectioned adapter's getSectionedPosition; if no sectioned
   * adapter exists yet, it returns RecyclerView.NO_POSITION (-1).
   */
  private int toSectionedPosition(int position) {
    return sectionedAdapter != null ? sectionedAdapter.getSectionedPosition(position) : RecyclerView.NO_POSITION;
  }

  /**
   * Uses a vertical, non-reversed linear layout with item prefetch, and draws the list divider
   * drawable with includeLast set to true.
   */
  private void setupRecyclerView(final @NonNull RecyclerView recyclerView,
                                 final @NonNull SectionedRecyclerViewAdapter adapter) {
    final Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider);
    final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
    layoutManager.setItemPrefetchEnabled(true);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new DividerDecoration(divider, true));
    recyclerView.setAdapter(adapter);
  }

  /**
   * The clicked position is converted through toSectionedPosition before the item lookup, and the
   * click is dropped if the presenter is already gone.
   */
  private void onItemClicked(int position) {
    if ( presenter != null ) {
      presenter.clickItem(adapter.getItem(toSectionedPosition(position)));
    }
  }

  private static void onSectionClicked(int position) {
  }

  /**
   * Runs on every dismissal of the leave dialog; only the positive (Leave) button reaches
   * clickLeave, while cancel or any other dismissal does nothing.
   */
  private void onLeaveConfirmed(int which) {
    if ( which == AlertDialog.BUTTON_POSITIVE ) {
      if ( presenter != null ) {
        presenter.clickLeave();
      }
    }
  }

  /**
   * Only the two request codes started from this screen are handled here. A result other than
   * RESULT_OK returns early and skips super, and any other code goes to the base class.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQ_CODE_EDIT_GROUP_USER:
        if ( resultCode != RESULT_OK ) {
          return;
        }
        if ( presenter != null ) {
          presenter.updateProfile();
        }
        break;
      case REQ_CODE_PARKING_SETTINGS:
        if ( resultCode != RESULT_OK ) {
          return;
        }
        if ( presenter != null ) {
          presenter.updateParkingPhone();
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so it is in place when the window and content view
    // are created.
    setTheme(R.style.GroupMoreTheme);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_group_more);
    initView();
    setPresenter(new GroupMorePresenter(this, new GroupMoreModel(this)));
    // On a first launch the presenter reads its input from the intent; after recreation it reloads
    // what it wrote in onSaveInstanceState instead.
    if ( savedInstanceState == null ) {
      presenter.onStart(getIntent());
    }
    else {
      presenter.onRestoreInstanceState(savedInstanceState);
    }
  }

  @Override
  protected void onDestroy() {
    if ( presenter != null ) {
      presenter.onDestroy();
    }
    // Clearing the field makes every later callback skip the presenter.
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
    // Runs on each resume, so the subtitle is read again after returning from another screen; it
    // falls back to an empty string if the presenter is gone.
    setTitle(getString(R.string.label_more), presenter != null ? presenter.getSubTitle() : "");
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    if ( presenter != null ) {
      presenter.onSaveInstanceState(outState);
    }
  }

  @Override
  public void setPresenter(GroupMoreContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void showErrorBox(int errorNo, boolean flag) {
    String message = "";
    switch (errorNo) {
      case -41:
        message = getString(R.string.msg_fail_deleted_group);
        break;
      case -2001:
        message = getString(flag ? R.string.msg_err_is_oicall_owner : R.string.msg_err_is_owner);
        break;
    }
    if ( !Utils.isEmpty(message) ) {
      showMessageBox(message);
    }
  }

  @Override
  public void showErrorBox(int i, String... strings) {

  }

  @Override
  public void showErrorToast(int errorNo) {

  }

  @Override
  public void showLeaveGroupBox() {
    // Shows an OK/Cancel box whose positive button reads Leave; the dismiss listener receives the
    // button pressed and routes it to onLeaveConfirmed.
    MessageBox.with(this)
        .setTitle(getString(R.string.label_group_leave))
        .setMessage(getString(R.string.msg_leave_group))
        .setButtonType(BaseDialog.BTNType.OKCANCEL)
        .setPositiveButton(getString(R.string.label_leave))
        .setOnDismissListener(this::onLeaveConfirmed)
        .show();
  }

  @Override
  public void startEditGroupUserActivity(String groupId) {
    Intent intent = new Intent(this, EditGroupUserActivity.class);
    intent.putExtra("group_id", groupId);
    // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is reused and the activities
    // above it are cleared.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // The request code sends an OK result back to presenter.updateProfile through
    // onActivityResult.
    startActivityForResult(intent, REQ_CODE_EDIT_GROUP_USER);
  }

  @Override
  public void startInviteMembersActivity(String groupId) {
    Intent intent = new Intent(this, InviteMembersActivity.class);
    intent.putExtra("group_id", groupId);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }

  @Override
  public void startMainActivity() {
    // Passes force_changed_group=true and tab_tag=group_home, then finishes this screen so it does
    // not stay on the back stack under MainActivity.
    Intent intent = new Intent(this, MainActivity.class);
    intent.putExtra("force_changed_group", true);
    intent.putExtra("tab_tag", "group_home");
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
    finish();
  }

  @Override
  public void startNotificationSettingsActivity(String groupId) {
    // Unlike the other launchers, this one adds no intent flags.
    Intent intent = new Intent(this, NotificationSettingsActivity.class);
    intent.putExtra("group_id", groupId);
    startActivity(intent);
  }

  @Override
  public void startOicallInfoActivity(String groupId) {
    Intent intent = new Intent(this, OicallInfoActivity.class);
    intent.putExtra("group_id", groupId);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }

  @Override
  public void startParkingSettingsActivity(String groupId) {
    Intent intent = new Intent(this, ParkingSettingsActivity.class);
    intent.putExtra("group_id", groupId);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // An OK result from this request leads to presenter.updateParkingPhone in onActivityResult.
    startActivityForResult(intent, REQ_CODE_PARKING_SETTINGS);
  }

  @Override
  public void startProgress() {
    // The id returned by showProgress is stored in the presenter so it can later pass the same id
    // to stopProgress.
    if ( presenter != null ) {
      presenter.setProgressId(showProgress("", true, false));
    }
  }

  @Override
  public void startQRCodeViewActivity(String groupId) {
    Intent intent = new Intent(this, QRCodeViewActivity.class);
    intent.putExtra("group_id", groupId);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }

  @Override
  public void stopProgress(int progressId) {
    // Same as the two-argument form with no completion callback.
    stopProgress(progressId, null);
  }

  @Override
  public void stopProgress(int progressId, Callbacks.Callback0 callback0) {
    // Hides the progress, then resets the presenter's stored id to -1 so it no longer refers to a
    // shown progress.
    hideProgress(progressId, callback0);
    if ( presenter != null ) {
      presenter.setProgressId(-1);
    }
  }

  @Override
  public void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<GroupMoreItem> items) {
    if ( sectionedAdapter != null ) {
      sectionedAdapter.setItems(sections);
    }
    if ( adapter != null ) {
      adapter.setItems(items);
    }
  }

  /**
   * Adds no drawing of its own; onDrawOver just forwards to DrawableDividerItemDecorator.
   */
  private class DividerDecoration extends DrawableDividerItemDecorator {

    public DividerDecoration(Drawable divider, boolean includeLast) {
      super(divider, includeLast);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
      super.onDrawOver(c, parent, state);
    }
  }
}
