/*
 * Shows a popup list of groups as an animated overlay and returns a chosen window name, and
 * optionally a group id, to the caller. onCreate inflates the layout and wires the list through
 * initView, then creates the presenter, which starts from the launch intent or restores saved
 * state and later calls initUi to fill the list and reveal the overlay. Every close path (back,
 * outside tap, close button, setResult) goes through hide(). hide() starts a chain of
 * listener-linked animations whose last step calls finish(). Progress dialogs are tracked by an id
 * the presenter stores and clears.
 */
package net.brabevel.oitalk.activity.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.WIN_NAME;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.popup.model.OicallListPopupModel;
import net.brabevel.oitalk.activity.popup.presenter.OicallListPopupContract;
import net.brabevel.oitalk.activity.popup.presenter.OicallListPopupPresenter;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.settings.oicall.adapter.OicallListAdapter;

public class OicallListPopupActivity extends BasePermissionActivityV2
    implements OicallListPopupContract.View {
  private OicallListPopupContract.Presenter presenter;

  private ConstraintLayout container;
  private ConstraintLayout popupContainer;
  private RecyclerView recyclerView;
  private OicallListAdapter adapter;
  private View footerView;
  /**
   * Index 0 slides the popup up, 1 fades the container in, 2 slides the popup down, 3 fades the
   * container out; setupAnimations links them through listeners.
   */
  private Animation[] animations = new Animation[4];

  private void initView() {
    container = findViewById(R.id.v_oicall_list_conatiner);
    // The overlay starts hidden so the visibility check in showContainer passes and the entry
    // animation runs on the first initUi.
    container.setVisibility(View.GONE);
    popupContainer = container.findViewById(R.id.popup_container);

    container.setOnClickListener(this);
    findViewById(R.id.btn_close).setOnClickListener(this);

    footerView = findViewById(R.id.v_footer);
    footerView.setOnClickListener(this);

    recyclerView = findViewById(R.id.rv_list);
    // Item clicks arrive as adapter positions and are resolved back to a Group in onItemClick.
    adapter = new OicallListAdapter(this, this::onItemClick, GlideApp.with(this), false);
    adapter.setHasStableIds(true);
    setupList(recyclerView, adapter);

    setupAnimations();
  }

  private void setupList(@NonNull RecyclerView recyclerView, @NonNull OicallListAdapter adapter) {
    Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);

    LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
    layoutManager.setItemPrefetchEnabled(true);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new DrawableDividerItemDecorator(divider));
    // The list's own size does not depend on its content, so changing the items does not force a
    // relayout of the parent.
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(adapter);
    // Change animations are turned off so rebinding a row after setItems redraws it in place
    // instead of cross-fading.
    if (recyclerView.getItemAnimator() != null) {
      ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
  }

  private void onItemClick(int position) {
    // Clicks that arrive before setPresenter has run are dropped.
    if (presenter != null)
      presenter.clickItem(adapter.getItem(position));
  }

  private void setupAnimations() {

    animations[0] = AnimationUtils.loadAnimation(this, R.anim.up_anim);
    animations[1] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_time_alpha_show);
    animations[2] = AnimationUtils.loadAnimation(this, R.anim.down_anim);
    animations[3] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_time_alpha_hide);

    animations[1].setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // The popup slides up at the same moment the container starts fading in, so both entry
        // animations run together.
        animateView(popupContainer, true, animations[0]);
      }

      @Override
      public void onAnimationEnd(Animation animation) { }

      @Override
      public void onAnimationRepeat(Animation animation) { }
    });

    animations[2].setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Starting the slide-down also starts the container fade-out, so both exit animations
        // overlap.
        animateView(container, true, animations[3]);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The popup is set to GONE once the slide finishes, so it does not snap back into its
        // laid-out position.
        animateView(popupContainer, false, null);
      }

      @Override
      public void onAnimationRepeat(Animation animation) { }
    });

    animations[3].setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        animateView(container, false, null);
        // The activity is closed only after the fade-out ends; closing earlier would cut the exit
        // animation short.
        finish();
      }

      @Override
      public void onAnimationRepeat(Animation animation) { }
    });

  }

  /**
   * Visibility is applied first; a null animation only toggles visibility, which the exit
   * listeners use to hide views after their animation.
   */
  private void animateView(View view, boolean visible, Animation animation) {
    if (view == null) return;

    view.setVisibility(visible ? View.VISIBLE : View.GONE);
    if (animation == null) return;

    view.startAnimation(animation);
  }

  private void showContainer() {
    // The guard keeps a second initUi call from replaying the entry animation while the overlay is
    // already showing.
    if (container != null && container.getVisibility() != View.VISIBLE) {
      animateView(container, true, animations[1]);
    }
  }

  @Override
  public void finish() {
    super.finish();
    // No enter animation is used for the screen behind; this activity leaves with the slide-down
    // animation.
    overridePendingTransition(0, R.anim.down_anim);
  }

  public void hide() {
    // Before initView has run there is nothing to animate, so the call does nothing and the
    // activity stays open.
    if (popupContainer != null && animations[2] != null)
      popupContainer.startAnimation(animations[2]);
  }

  @Override
  public void initUi(List<Group> items, boolean canRequest) {
    if (adapter != null)
      adapter.setItems(items);
    if (footerView != null)
      footerView.setVisibility(canRequest ? View.VISIBLE : View.GONE);

    showContainer();
  }

  // **************************************************************
  // private void outside button click
  // **************************************************************
  @Override
  public void onBackPressed() {
    // Back does not close at once; the activity finishes when the fade-out started by hide() ends.
    hide();
  }

  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // A tap on the dimmed area outside the popup, or on the close button, plays the exit
      // animation.
      case R.id.v_oicall_list_conatiner:
      case R.id.btn_close:
        hide();
        break;
      case R.id.v_footer:
        // The footer returns REPRESENTATIVE_SETTINGS with no group id, and the overload then plays
        // the exit animation.
        setResult(WIN_NAME.REPRESENTATIVE_SETTINGS, null);
        break;
      default:
        super.onClick(view);
    }
  }

  // **************************************************************
  // override method root activity
  // **************************************************************
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_oicall_list_popup);
    initView();

    setPresenter(new OicallListPopupPresenter(this, new OicallListPopupModel(this)));
    // A fresh launch reads the launch intent; after recreation the presenter rebuilds its state
    // from the bundle it saved earlier.
    if (savedInstanceState == null) {
      presenter.onStart(getIntent());
    } else {
      presenter.onRestoreInstanceState(savedInstanceState);
    }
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

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);

    if (presenter != null) presenter.onSaveInstanceState(outState);
  }

  // **************************************************************
  // override method BaseView
  // **************************************************************
  @Override
  public void setPresenter(OicallListPopupContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void setResult(WIN_NAME win, String groupId) {
    Intent intent = new Intent();
    intent.putExtra("window_name", win);
    // The group id extra is added only when non-empty, so a footer result carries only
    // "window_name".
    if (!Utils.isEmpty(groupId)) intent.putExtra("group_id", groupId);
    // The result is recorded before hide() starts the exit animations, so it is already in place
    // when finish() runs.
    setResult(Activity.RESULT_OK, intent);
    hide();
  }

  @Override
  public void stopProgress(int progressId) {
    stopProgress(progressId, null);
  }

  @Override
  public void showErrorToast(int messageId) { }

  @Override
  public void showErrorBox(int errorCode, String... args) {
    switch (errorCode) {
      // Only this code shows a message; any other error code is ignored.
      case -100098: showMessageBox(getString(R.string.msg_unregister_sending_number)); break;
    }
  }

  @Override
  public void startProgress() {
    if (presenter == null) return;
    // The id from showProgress is handed to the presenter so it can later stop that same dialog.
    presenter.setProgressId(showProgress());
  }

  @Override
  public void stopProgress(int progressId, Callbacks.Callback0 completionCallback) {
    hideProgress(progressId, completionCallback);
    // -1 tells the presenter that no progress dialog is showing.
    if (presenter != null) presenter.setProgressId(-1);
  }

}
