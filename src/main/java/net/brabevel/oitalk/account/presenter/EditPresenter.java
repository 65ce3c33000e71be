/*
 * Connects a single-field edit screen to EditModel. onStart calls init, and onInitDone then fills
 * in the label, data and hint. clickDone checks the input first. If real-name modification is off,
 * it returns the text at once. If it is on, it shows progress and returns the same data only when
 * onModifyDone arrives. onDestroy clears both references, and isFinished then blocks later calls.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.account.data.EditModel;

public class EditPresenter implements EditContract.Presenter, EditContract.OnEditListener {
    private EditContract.View view;
    private EditModel model;

    public EditPresenter(EditContract.View view, EditModel model) {
        this.view = view;
        this.model = model;

        this.model.setListener(this);
    }

    public void clickDone() {
        // A negative getError result, for example -1, goes to onError and no result is set. Zero
        // or more goes on to one of the two return paths.
        if (isFinished()) return;

        int error = model.getError();
        if (error < 0) {
            // onError also calls stopProgress with the stored id, even on this path where no
            // progress was started.
            onError(error);
            return;
        }

        if (model.isModifyRealNameEnabled() == false) {
            view.setResult(model.getId(), model.getData());
        } else {
            view.startProgress();
            // The result is returned later by onModifyDone, or replaced by an error through
            // onError.
            model.modifyRealName();
        }
    }

    public boolean isFinished() {
        return model == null || view == null;
    }

    public void onDestroy() {
        if (model != null) {
            model.uninit();
        }
        model = null;
        view = null;
    }

    public void onError(int error) {
        if (isFinished()) return;
        view.stopProgress(model.getProgressId());
        view.showErrorBox(error);
    }

    public void onInitDone() {
        if (isFinished()) return;
        view.updateUi(model.getLabel(), model.getData(), model.getHint());
    }

    public void onModifyDone() {
        // Closes the progress shown in clickDone before handing back the id and the data.
        if (isFinished()) return;
        view.stopProgress(model.getProgressId());
        view.setResult(model.getId(), model.getData());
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
        // Only updates the model; nothing is sent to the view.
        if (isFinished()) return;
        model.setData(text);
    }
}
