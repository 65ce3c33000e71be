/*
 * Shows a group member's apt profile and lets the user edit it or withdraw, acting as the passive
 * view for AptProfileManagePresenter. onCreate builds the views and attaches a presenter backed by
 * AptProfileManageModel. It then either starts the presenter from the launch intent or restores
 * its saved state. The presenter pushes data back through initUi and calls the start, progress,
 * error and finish methods. Taps on the edit button, the profile image, back and the overflow menu
 * are forwarded to the presenter, while the withdraw confirmation is handled here before
 * clickDelete is called. The presenter field is cleared in onDestroy, and most paths that use it
 * check it for null first.
 */
package net.brabevel.oitalk.apt;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.apt.model.AptProfileManageModel;
import net.brabevel.oitalk.apt.presenter.AptProfileManageContract;
import net.brabevel.oitalk.apt.presenter.AptProfileManagePresenter;
import net.brabevel.oitalk.dialog.adapter.PopupMenuAdapter;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.imageviewer.ProfileImageViewerActivity;

public class AptProfileManageActivity extends BasePermissionActivityV2 implements AptProfileManageContract.View {

  private RoundedImageView profileImageView;
  private TextView         deptLabelView;
  private TextView         nameView;
  private TextView         deptView;
  private TextView         etcLabelView;
  private TextView         etcView;
  private TextView         introduceView;
  private TextView         ageGroupView;
  private TextView         sexView;
  private TextView         agreeDateView;
  private TextView         marketingAgreeDateView;
  private TextView         pushAgreeDateView;

  private AptProfileManageContract.Presenter presenter;

  /**
   * Looks up the views once and keeps the ones initUi fills in. The edit and profile buttons send
   * their clicks to this activity's onClick, so onCreate must call this after setContentView and
   * before the presenter can call initUi.
   */
  private void initView() {
    findViewById(R.id.btn_profile).setOnClickListener(this);
    profileImageView = findViewById(R.id.iv_profile);
    deptLabelView = findViewById(R.id.tv_label_dept);
    etcLabelView = findViewById(R.id.tv_label_etc);
    nameView = findViewById(R.id.tv_name);
    deptView = findViewById(R.id.tv_dept);
    etcView = findViewById(R.id.tv_etc);
    introduceView = findViewById(R.id.tv_introduce);
    ageGroupView = findViewById(R.id.tv_age_group);
    sexView = findViewById(R.id.tv_sex);
    agreeDateView = findViewById(R.id.tv_agree_dt);
    marketingAgreeDateView = findViewById(R.id.tv_marketing_agree_dt);
    pushAgreeDateView = findViewById(R.id.tv_push_agree_dt);

    TextView editButton = findViewById(R.id.btn_edit);
    editButton.setText(getModifyLabel());
    editButton.setOnClickListener(this);
  }

  /**
   * Shows the default profile icon when Utils.isEmpty reports the URL empty. Otherwise Glide loads
   * the URL as a bitmap and shows the same icon while loading and on failure. Returns quietly if
   * initView has not run yet.
   */
  private void loadProfileImage(String url) {
    if (profileImageView == null) {
      return;
    }

    if (Utils.isEmpty(url)) {
      profileImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_profile_default));
    } else {
      Glide.with(this)
          .asBitmap()
          .placeholder(R.drawable.icon_profile_default)
          .error(R.drawable.icon_profile_default)
          .load(url)
          .fitCenter()
          .into(profileImageView);
    }
  }

  /**
   * Shared by the edit button and the first overflow menu entry, so both show the same label.
   */
  private String getModifyLabel() {
    return getString(R.string.label_apt_profile_modify);
  }

  /**
   * Gives the popup list a vertical linear layout, the transparent divider with edge spacing, and
   * the adapter. The decoration is added before setAdapter, and the adapter is in place before any
   * layout pass asks for offsets.
   */
  private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
    Drawable d = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);
    RecyclerView.LayoutManager lm = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
    lm.setItemPrefetchEnabled(true);
    recyclerView.setLayoutManager(lm);
    recyclerView.addItemDecoration(new ItemEdgeSpacingDecorator(d));
    recyclerView.setAdapter(adapter);
  }

  /**
   * Keeps the divider offsets from the base decorator, but replaces the top offset of the first
   * item and the bottom offset of the last item with edgeSpacing.
   */
  private class ItemEdgeSpacingDecorator extends DrawableDividerItemDecorator {

    /**
     * Stays 0 in the shown code, so the first item gets no top offset and the last item gets no
     * bottom offset.
     */
    private int edgeSpacing = 0;

    public ItemEdgeSpacingDecorator(Drawable divider) {
      super(divider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);

      int adapterPosition = parent.getChildAdapterPosition(view);
      // Relies on the adapter already being set. With a single item, position 0 is also the last
      // position, so both its top and bottom are set.
      int lastPosition = parent.getAdapter().getItemCount() - 1;

      if (adapterPosition == 0) {
        outRect.top = edgeSpacing;
      }

      if (adapterPosition == lastPosition) {
        outRect.bottom = edgeSpacing;
      }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
      super.onDrawOver(c, parent, state);
    }
  }

  /**
   * position is the index in the menus list built by showOverflowMenu, where 0 is the modify entry
   * and 1 is withdrawal, so the two lists must keep the same order. Every position dismisses the
   * popup, including positions the switch does not handle.
   */
  private void onOverflowMenuItemClick(PopupWindow popup, int position) {
    switch (position) {
      case 0:
        if (presenter != null) {
          presenter.clickEdit();
        }
        break;
      case 1:
        showWithdrawDialog();
        break;
    }

    if (popup != null) {
      popup.dismiss();
    }
  }


  /**
   * Only a result of -1 from the withdraw dialog asks the presenter to delete; any other result is
   * ignored.
   */
  private void onWithdrawConfirmResult(int result) {
    switch (result) {
      case -1:
        if (presenter != null) {
          presenter.clickDelete();
        }
        break;
    }
  }

  /**
   * Builds a two-entry popup anchored under the given view. The click lambda captures pw so the
   * chosen item can dismiss the same popup.
   */
  private void showOverflowMenu(View anchor) {
    List<LBItem> menus = new ArrayList<>();

    menus.add(new LBItem(getModifyLabel(), null, -1, R.color.color_text_type1));
    menus.add(new LBItem(getString(R.string.label_apt_withdrawal), null, -1, R.color.color_text_type91));

    final PopupWindow pw = new PopupWindow(anchor);
    View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_overflow_menu, null);
    // the inflated root of the overflow menu layout is the list itself
    setupRecyclerView((RecyclerView) v, new PopupMenuAdapter(this, menus, position -> onOverflowMenuItemClick(pw, position)));
    pw.setContentView(v);
    pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    pw.setTouchable(true);
    pw.setFocusable(true);
    pw.setOutsideTouchable(true);
    // Being focusable and outside-touchable, with a non-null background, lets a tap outside the
    // popup or the back key close it.
    pw.setBackgroundDrawable(new ColorDrawable());
    pw.showAsDropDown(anchor);
  }

  /**
   * Asks for confirmation before withdrawing. The dismiss result goes to onWithdrawConfirmResult,
   * which acts only on -1.
   */
  private void showWithdrawDialog() {
    MessageBox.with(this)
        .setMessage(getString(R.string.msg_apt_withdrawal))
        .setButtonType(BaseDialog.BTNType.OKCANCEL)
        .setNagativeButton(getString(R.string.label_cancel), R.color.color_text_type1)
        .setPositiveButton(getString(R.string.label_leave), R.color.color_text_type91)
        .setOnDismissListener(result -> onWithdrawConfirmResult(result))
        .show();
  }

  /**
   * deptLabel and etcLabel are the captions for the dept and etc rows. When hasDept or hasEtc is
   * false, both the value and its caption are hidden, and the text passed in is ignored.
   */
  @Override
  public void initUi(String imagUrl, String name, String dept, String etc, String introduce, String ageGroup, String sex, String agreeDate, String adAgreeDate
      , boolean isPush, String deptLabel, String etcLabel, boolean hasDept, boolean hasEtc) {
    loadProfileImage(imagUrl);
    nameView.setText(name);

    if (hasDept) {
      deptView.setText(dept);
      deptLabelView.setText(deptLabel);
      deptView.setVisibility(View.VISIBLE);
      deptLabelView.setVisibility(View.VISIBLE);
    } else {
      deptView.setVisibility(View.GONE);
      deptLabelView.setVisibility(View.GONE);
    }

    if (hasEtc) {
      etcView.setText(etc);
      etcLabelView.setText(etcLabel);
      etcView.setVisibility(View.VISIBLE);
      etcLabelView.setVisibility(View.VISIBLE);
    } else {
      etcView.setVisibility(View.GONE);
      etcLabelView.setVisibility(View.GONE);
    }

    introduceView.setText(introduce);
    ageGroupView.setText(ageGroup);
    sexView.setText(sex);

    // Each of the three consent lines is built as a caption, then " : ", then a value. One
    // StringBuilder is reused for all three and cleared with setLength(0) between lines.
    StringBuilder sb = new StringBuilder();
    sb.append(getString(R.string.label_agree_provide_personal_info)).append(" : ").append(agreeDate);
    agreeDateView.setText(sb.toString());

    sb.setLength(0);
    // An empty marketing consent date is replaced by the no-agree label, so the line reads caption
    // plus " : " plus that label.
    sb.append(getString(R.string.label_using_marketing)).append(" ").append(getString(R.string.label_agree)).append(" : ").append(Utils.isEmpty(adAgreeDate) ? getString(R.string.label_no_agree1) : adAgreeDate);
    marketingAgreeDateView.setText(sb.toString());

    sb.setLength(0);
    // Push consent has no date; isPush chooses between the agree label and the no-agree label.
    sb.append(getString(R.string.label_ad_push)).append(" : ").append(isPush ? getString(R.string.label_agree) : getString(R.string.label_no_agree1));
    pushAgreeDateView.setText(sb.toString());
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final @Nullable Intent data) {
    switch(requestCode) {
      // REQ_CODE_EDIT_GROUP_USER is the request code used by startEditAptProfileManageActivity.
      // The profile is reloaded only when the edit screen returns RESULT_OK.
      case REQ_CODE_EDIT_GROUP_USER:
        if (presenter != null && resultCode == RESULT_OK) {
          presenter.refresh();
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  /**
   * Does not call super, so back never finishes the activity directly. It goes to
   * presenter.clickBack, and does nothing once the presenter is gone.
   */
  @Override
  public void onBackPressed() {
    onClickNavi();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_edit:
      {
        if (presenter != null) {
          presenter.clickEdit();
        }
        break;
      }
      case R.id.btn_profile:
        if (presenter != null) {
          presenter.clickProfileImage();
        }
        break;
      // Other view ids go to the base activity's click handler.
      default:
        super.onClick(v);
        break;
    }
  }

  @Override
  public void onClickNavi() {
    if (presenter == null) {
      return;
    }

    presenter.clickBack();
  }

  @Override
  public void onClickOverflowMenu(View v) {
    showOverflowMenu(v);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // The theme is set before super.onCreate so that the base activity and the layout are built
    // with it.
    setTheme(R.style.AptProfileManageTheme);

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_apt_profile_manage);
    initView();
    // The presenter must exist before the branch below, which calls it without a null check.
    setPresenter(new AptProfileManagePresenter(this, new AptProfileManageModel(this)));

    // A fresh launch starts the presenter from the intent. After recreation the presenter instead
    // restores from the bundle written in onSaveInstanceState, and onStart is not called.
    if (savedInstanceState == null) {
      presenter.onStart(getIntent());
    } else {
      presenter.onRestoreInstanceState(savedInstanceState);
    }

    setOverflowMenuVisible(true);
    setTitle(getString(R.string.label_apt_profile_manage));
  }

  @Override
  protected void onDestroy() {
    if (presenter != null) {
      presenter.onDestroy();
    }
    // Clearing the field turns later callbacks, such as clicks or progress calls, into no-ops
    // through their null checks.
    presenter = null;

    super.onDestroy();
  }

  @Override
  public void onFinish(boolean changed, boolean changedGroup) {
    // A group change takes priority. It reopens MainActivity on the group home tab with the force
    // flag, using CLEAR_TOP and SINGLE_TOP, and sets no result. Otherwise a plain change sets
    // RESULT_OK for the caller. The activity finishes in every case.
    if (changedGroup) {
      Intent intent = new Intent(this, MainActivity.class);
      intent.putExtra("force_changed_group", true);
      intent.putExtra("tab_tag", "group_home");
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
    else if (changed) {
      setResult(RESULT_OK);
    }

    finish();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    // The presenter writes its state after super, so onCreate can hand the same bundle to
    // onRestoreInstanceState.
    super.onSaveInstanceState(outState);
    if (presenter != null) {
      presenter.onSaveInstanceState(outState);
    }
  }

  @Override
  public void setPresenter(AptProfileManageContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void showErrorBox(int errCode, String... args) {
    // Only three known error codes map to messages. Any other code leaves the message empty, and
    // no box is shown. The args parameter is not used.
    String errorMessage = "";
    switch (errCode) {
      case -100081:
        errorMessage = getString(R.string.msg_err_is_owner);
        break;
      case -100080:
        errorMessage = getString(R.string.msg_err_is_oicall_owner);
        break;
      case -41:
        errorMessage = getString(R.string.msg_fail_deleted_group);
        break;
    }

    if (!Utils.isEmpty(errorMessage)) {
      showMessageBox(errorMessage);
    }
  }

  @Override
  public void showErrorToast(int errCode) {

  }

  @Override
  public void startEditAptProfileManageActivity(String groupId, String groupUserId) {
    // The result comes back to onActivityResult, which refreshes the profile on RESULT_OK.
    Intent intent = new Intent(this, EditAptProfileManageActivity.class);
    intent.putExtra("group_id", groupId);
    intent.putExtra("group_user_id", groupUserId);
    startActivityForResult(intent, REQ_CODE_EDIT_GROUP_USER);
  }

  @Override
  public void startProfileImageViewerActivity(List<Photo> photos) {
    // Does nothing for a null or empty list. The list must actually be an ArrayList, because it is
    // cast so it can go into the intent as a Serializable extra.
    if (photos == null || photos.isEmpty()) {
      return;
    }

    Intent i = new Intent(this, ProfileImageViewerActivity.class);
    i.putExtra("photos", (ArrayList<Photo>) photos);
    startActivity(i);
  }

  @Override
  public void startProgress() {
    if (presenter == null) {
      return;
    }

    // The presenter keeps the id returned by showProgress so it can pass that id to stopProgress
    // later. Without a presenter, no progress is shown.
    presenter.setProgressId(showProgress("", true, false));
  }

  @Override
  public void stopProgress(int progress) {
    stopProgress(progress, null);
  }

  @Override
  public void stopProgress(int progress, Callbacks.Callback0 callback) {
    // Hides the given progress, then resets the presenter's stored id to -1 so it no longer refers
    // to a closed indicator.
    hideProgress(progress, callback);
    if (presenter != null) {
      presenter.setProgressId(-1);
    }
  }
}
