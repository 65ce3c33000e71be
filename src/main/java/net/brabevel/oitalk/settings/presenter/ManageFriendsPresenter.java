/*
 * Presents the friends management menu. onStart calls model.init, and onInitDone passes the
 * model's items to view.initUi. Saving and restoring instance state is passed straight to the
 * model. In clickItem, only the item with the BLOCKED id opens the blocked friends screen; other
 * items do nothing here. Once onDestroy clears both references, the guarded methods return early.
 */
package net.brabevel.oitalk.settings.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.model.ManageFriendsModel;
import net.brabevel.oitalk.settings.model.data.ManageFriendsItem;

public class ManageFriendsPresenter implements ManageFriendsContract.Presenter, ManageFriendsContract.OnManageFriendsListener {
    private ManageFriendsContract.View view;
    private ManageFriendsModel model;

    public ManageFriendsPresenter(ManageFriendsContract.View view, ManageFriendsModel model) {
        this.view = view;
        this.model = model;

        // Registration routes init and error callbacks from the model back to this presenter.
        model.setListener(this);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) {
            return;
        }

        model.saveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) {
            return;
        }

        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (model != null) {
            model.uninit();
        }

        model = null;
        view = null;
    }

    @Override
    public boolean isFinished() {
        // Both references are nulled together in onDestroy, so either one being null means the
        // screen is gone.
        return model == null || view == null;
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(progressId);
    }

    /**
     * After the guard, no error is reported to the view, so a model error leaves this screen as it
     * is.
     */
    @Override
    public void onError(int errorCode) {
        if (isFinished()) {
            return;
        }
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        view.initUi(model.getItems());
    }

    @Override
    public void clickItem(ManageFriendsItem item) {
        if (isFinished()) {
            return;
        }

        // Items with any id other than BLOCKED fall through with no action.
        if(item.getId() == ManageFriendsItem._ID.BLOCKED) {
            view.startBlockedFriendsActivity();
        }
    }
}
