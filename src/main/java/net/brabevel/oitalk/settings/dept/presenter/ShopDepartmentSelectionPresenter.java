/*
 * Presenter for selecting departments of a shop, working on the checked state kept in its model.
 * Clicks toggle or clear checks and redraw the whole list from getDepts. clickNext validates
 * first, then either asks for confirmation or opens the next screen, depending on how many ids are
 * checked and on isEtc0Essential. Loading starts in onStart, continues in onInitDone, and
 * onSyncDone redraws and reports an empty result through onError.
 */
package net.brabevel.oitalk.settings.dept.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.settings.dept.model.ShopDepartmentSelectionModel;

public class ShopDepartmentSelectionPresenter implements ShopDepartmentSelectionContract.Presenter,
    ShopDepartmentSelectionContract.OnShopDepartmentSelectionListener {
  private ShopDepartmentSelectionContract.View view;
  private ShopDepartmentSelectionModel model;

  @Override
  public void clickCancel() {
    model.unCheckeds();
    view.updateUi(model.getDepts());
  }

  @Override
  public void clickItem(String deptId) {
    model.toggleChecked(deptId);
    view.updateUi(model.getDepts());
  }

  @Override
  public void clickNext(boolean isClickInUnchecked) {
    // A negative value from getError stops the flow and is shown with the model's name as the
    // label.
    int etc0Check = model.getError();
    if ( etc0Check < 0 ) {
      view.showErrorBox(etc0Check, model.getName());
      return;
    }

    List<String> selectedCodes = model.getCheckedIds();
    // With the flag false and, for example, three ids checked, the confirmation box is shown
    // instead of navigating; with one id checked, or the flag true, navigation goes ahead.
    if ( !isClickInUnchecked && selectedCodes.size() >= 2 ) {
      view.showDepartmentSelectionConfirmBox(model.getSelectedDepartmentNames());
    } else if ( model.isEtc0Essential() ) {
      view.startEtc0EnterActivity(model.getData(), model.getCodes(), selectedCodes);
    } else {
      view.startParkingServiceSelectionActivity(model.getData(), model.getCodes(), selectedCodes);
    }
  }

  @Override
  public String getDesc() {
    return ( model != null ) ? model.getDesc() : "";
  }

  @Override
  public String getTitle() {
    return ( model != null ) ? model.getTitle() : "";
  }

  @Override
  public boolean isFinished() {
    return ( model == null || view == null );
  }

  @Override
  public void onDestroy() {
    if ( model != null ) model.uninit();
    model = null;
    view = null;
  }

  @Override
  public void onError(int code) {
    // Only these two codes reach the view; any other code is ignored.
    if ( code == -100071 || code == -100072 ) {
      view.showErrorBox(code, model.getLabel());
    }
  }

  @Override
  public void onInitDone() {
    if ( isFinished() ) return;

    view.updateUi(model.getDepts());

    // The current list is drawn first, and then the model is asked for the departments of its id;
    // the return value is not used here, so any later change reaches the view through listener
    // callbacks such as onSyncDone.
    model.getDepartments(model.getId());
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    if ( isFinished() ) return;

    model.restoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if ( isFinished() ) return;

    model.saveInstanceState(outState);
  }

  @Override
  public void onStart(Intent intent) {
    if ( isFinished() ) return;

    model.init(intent);
  }

  @Override
  public void onSyncDone() {
    if ( isFinished() ) return;

    view.updateUi(model.getDepts());

    // An empty result goes through onError, so it uses the same error box as errors reported by
    // the model.
    if ( model.isEmptyDepts() ) {
      onError(-100071);
    }
  }

  @Override
  public void setProgressId(int progressId) {
    if ( isFinished() ) return;

    model.setProgressId(progressId);
  }

  public ShopDepartmentSelectionPresenter(ShopDepartmentSelectionContract.View view, ShopDepartmentSelectionModel model) {
    this.view = view;
    this.model = model;
    model.setListener(this);
  }
}
