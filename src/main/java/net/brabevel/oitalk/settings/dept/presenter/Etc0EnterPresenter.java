/*
 * Presenter for the extra-value entry screen: text from the view goes into the model through
 * setEnterText, and clickNext checks it with model.getError before moving on. It registers itself
 * as the model listener, starts the model from the launching intent, and passes state saving and
 * restoring to the model. Every entry point returns early once onDestroy has cleared both
 * references.
 */
package net.brabevel.oitalk.settings.dept.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.dept.model.Etc0EnterModel;

public class Etc0EnterPresenter implements Etc0EnterContract.Presenter, Etc0EnterContract.OnEtc0EnterListener {
  private Etc0EnterContract.View view;
  private Etc0EnterModel model;

  public Etc0EnterPresenter(Etc0EnterContract.View view, Etc0EnterModel model) {
    this.view = view;
    this.model = model;
    model.setListener(this);
  }

  @Override
  public void clickNext() {
    if ( isFinished() ) return;

    int etc0Check = model.getError();
    // Any negative value from getError is passed straight to the error box as its code, and the
    // screen stays open; zero or above lets the flow continue.
    if ( etc0Check < 0 ) {
      view.showErrorBox(etc0Check, model.getLabel());
      return;
    }

    // Hands on the shop data, codes and department ids from the model together with the entered
    // value.
    view.startParkingServiceSelectionActivity(model.getData(), model.getCodes(), model.getDeptIds(), model.getEtc0());
  }

  @Override
  public String getDesc() {
    // Returns an empty string after onDestroy so the view can still ask for text without a null
    // check.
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

  }

  @Override
  public void onInitDone() {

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

    // Unlike the department picker, no progress is shown here.
    model.init(intent);
  }

  @Override
  public void setEnterText(String text) {
    if ( isFinished() ) return;

    model.setEnterText(text);
  }

  @Override
  public void setProgressId(int progressId) {
    if ( isFinished() ) return;

    model.setProgressId(progressId);
  }
}
