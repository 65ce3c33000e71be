/*
 * Connects the phone-number edit view to EditPhoneNumberModel. setText stores each input in the
 * model. clickDone saves it and hands the model's id and data to the view as the result.
 * onInitDone fills the view from the model once onStart's init completes. onError returns without
 * changing the view.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.account.data.EditPhoneNumberModel;

public class EditPhoneNumberPresenter implements EditPhoneNumberContract.Presenter, EditPhoneNumberContract.OnEditPhoneNumberListener {
    private EditPhoneNumberContract.View view;
    private EditPhoneNumberModel model;

    public EditPhoneNumberPresenter(EditPhoneNumberContract.View view, EditPhoneNumberModel model) {
        this.view = view;
        this.model = model;

        this.model.setListener(this);
    }

    public void clickDone() {
        // Saves and then returns the result in one step, with no progress shown and no callback to
        // wait for.
        if (isFinished()) return;

        model.savePhoneNumber();
        view.setResult(model.getId(), model.getData());
    }

    public String getTitle() {
        // Returns an empty string once onDestroy has cleared the model.
        return model != null ? model.getLabel() : "";
    }

    public boolean isFinished() {
        return model == null || view == null;
    }

    public void onDestroy() {
        // Releases the model before the references are cleared; a repeat call skips uninit.
        if (model != null) {
            model.uninit();
        }
        model = null;
        view = null;
    }

    public void onError(int error) {
        if (isFinished()) return;
    }

    public void onInitDone() {
        if (isFinished()) return;
        view.updateUi(model.getData(), model.getUsedPhoneNumbers());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) return;
        model.restoreInstanceState(savedInstanceState);
    }

    public void onResume() {

    }

    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) return;
        model.saveInstanceState(outState);
    }

    public void onStart(Intent intent) {
        if (isFinished()) return;
        model.init(intent);
    }

    public void setProgressId(int progressId) {
        if (isFinished()) return;
        model.setProgressId(progressId);
    }

    public void setText(String text) {
        // Writes each text change straight into the model; clickDone later saves whatever was last
        // set.
        model.setData(text);
    }

}
