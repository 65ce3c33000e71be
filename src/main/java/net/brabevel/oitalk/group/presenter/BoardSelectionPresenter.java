/*
 * Links a board-selection view to BoardSelectionModel. Start, save and restore calls from the view
 * are passed to the model, the model's onInitDone pushes its items to the view, and a tapped item
 * goes back to the view as the result. The presenter registers itself as the model's listener when
 * it is built. onDestroy drops both references, and after that every guarded call does nothing.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.group.model.BoardSelectionModel;

public class BoardSelectionPresenter implements BoardSelectionContract.Presenter, BoardSelectionContract.OnBoardSelectionListener {
    private BoardSelectionContract.View view;
    private BoardSelectionModel model;

    public BoardSelectionPresenter(BoardSelectionContract.View view, BoardSelectionModel model) {
        this.view = view;
        this.model = model;
        // The model must not be null here; a null model throws before the presenter can be used.
        this.model.setListener(this);
    }

    @Override
    public void clickItem(BoardItem boardItem) {
        if (isFinished()) {
            return;
        }

        // No null check here, so a null boardItem reaches view.setResult as it is.
        view.setResult(boardItem);
    }

    @Override
    public boolean isFinished() {
        // True after onDestroy, or from the start if the view passed in was null.
        return (this.model == null || this.view == null);
    }

    @Override
    public void onDestroy() {
        if (this.model != null) {
            // The model's uninit runs before the references are dropped, so it is skipped only if
            // the model is already null.
            model.uninit();
        }
        this.model = null;
        this.view = null;
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        // The view gets whatever the model holds at the moment init finishes.
        view.updateUi(model.getItems());
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (isFinished()) {
            return;
        }

        model.restoreInstanceState(bundle);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (isFinished()) {
            return;
        }

        model.saveInstanceState(bundle);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(progressId);
    }
}
