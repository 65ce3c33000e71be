/*
 * Drives a department picker that walks a tree of departments by a breadcrumb path held in the
 * model, and returns the chosen department to the view. The presenter registers itself as the
 * model's listener. onStart shows progress and calls model.init; the model calls back onInitDone,
 * which draws the root and starts syncDepartmentNames; onSyncDone then stops progress and redraws.
 * clickItem, clickPath, clickBack and clickRoot each change the path first and then redraw from
 * getPaths, so the breadcrumb and list stay in step. Every entry point returns early once
 * onDestroy has cleared the view and model.
 */
package net.brabevel.oitalk.settings.dept.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.settings.dept.model.DepartmentSelectionModel;

public class DepartmentSelectionPresenter implements DepartmentSelectionContract.Presenter,
    DepartmentSelectionContract.OnDepartmentSelectionListener {
  private DepartmentSelectionContract.View view;
  private DepartmentSelectionModel model;

  @Override
  public void clickBack() {
    if ( isFinished() ) return;

    // A negative result from popPath closes the screen; otherwise the list is rebuilt for whatever
    // path entry is now last.
    if ( model.popPath() < 0 ) {
      view.onFinish();
    } else {
      view.updateUi(model.getDepartments(model.getLastPathId()), model.getPaths());
    }
  }

  @Override
  public void clickConfirm() {
    if ( isFinished() ) return;

    view.setResult(model.getSelectedDepartment());
  }

  @Override
  public void clickItem(Department item) {
    if ( isFinished() ) return;
    if ( item == null ) return;

    // Items of type 2 are toggled with setChecked and only the search list is redrawn; any other
    // item is opened as a folder.
    if ( item.getItemType() == 2 ) {
      model.setChecked(item._id);
      view.updateSearchUi(model.getSearchDepts());
    } else {
      // The isExistPath check keeps a department from being pushed twice, e.g. when it is tapped
      // again while its children are already shown.
      if ( !model.isExistPath(item._id) ) {
        model.addPath(item);
      }

      view.updateUi(model.getDepartments(item._id), model.getPaths());
    }
  }

  @Override
  public void clickPath(Department item) {
    if ( isFinished() ) return;

    // Tapping the breadcrumb entry already at the end changes nothing, so the redraw is skipped.
    if ( model.isLastPath(item._id) ) {
      return;
    }

    // removePath runs before getPaths is read, so the redrawn breadcrumb already shows the change.
    model.removePath(item);
    view.updateUi(model.getDepartments(item._id), model.getPaths());
  }

  @Override
  public void clickRoot() {
    if ( isFinished() ) return;

    model.clearPaths();
    view.updateUi(model.getDepartments(""), model.getPaths());
  }

  @Override
  public String getSubTitle() {
    // Checks the model directly rather than isFinished, so it still gives an empty title while the
    // view is set but the model is gone.
    return model != null ? model.getGroupName() : "";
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

  }

  @Override
  public void onInitDone() {
    if ( isFinished() ) return;

    view.updateUi(model.getDepartments(""), model.getPaths());

    // The root list is drawn before the name sync starts, so the user sees cached data while
    // syncDepartmentNames runs.
    model.syncDepartmentNames();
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
  public void onSearchDone(List<Department> depts) {
    if ( isFinished() ) return;

    // A null result means there is no search list to show, so the presenter goes back to the
    // folder view at the last path entry.
    if ( depts != null ) {
      view.updateSearchUi(depts);
    } else {
      view.updateUi(model.getDepartments(model.getLastPathId()), model.getPaths());
    }
  }

  @Override
  public void onStart(Intent intent) {
    if ( isFinished() ) return;

    view.startProgress();
    model.init(intent);
  }

  @Override
  public void onSyncDone() {
    if ( isFinished() ) return;

    view.stopProgress(model.getProgressId());
    List<Department> depts = model.getDepartments("");
    List<Department> paths = model.getPaths();
    view.updateUi(depts, paths);
    // Shows the error box only when both the root list and the path are null or empty.
    if ( ( depts == null || depts.isEmpty() )
         && ( paths == null || paths.isEmpty() ) ) {
      view.showErrorBox(-100071, model.getLabel());
    }
  }

  @Override
  public void search(String name) {
    if ( isFinished() ) return;

    model.search(name);
  }

  @Override
  public void setProgressId(int progressId) {
    if ( isFinished() ) return;

    model.setProgressId(progressId);
  }

  public DepartmentSelectionPresenter(DepartmentSelectionContract.View view, DepartmentSelectionModel model) {
    this.view = view;
    this.model = model;
    // Registering here makes the model's callbacks reach this instance; they are ignored after
    // onDestroy because isFinished becomes true.
    model.setListener(this);
  }
}
