/*
 * Drives the account edit screen through EditAccountModel. onStart calls model.init, whose
 * onInitDone draws the local items and then fetches the account with progress shown; onSyncDone
 * draws it again. Each local edit (sex, birthday, data returned from an edit screen, image path,
 * certificate refresh) updates the model and then redraws the whole list. Confirm checks the data
 * before updating. The logout, update and error callbacks close progress with the stored progress
 * id. onDestroy clears both references, and isFinished then makes later callbacks return early.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.account.data.AccItem;
import net.brabevel.oitalk.account.data.EditAccountModel;
import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class EditAccountPresenter implements EditAccountContract.Presenter, EditAccountContract.OnEditAccountListener {
    private EditAccountContract.View view;
    private EditAccountModel model;

    public EditAccountPresenter(EditAccountContract.View view, EditAccountModel model) {
        this.view = view;
        this.model = model;

        this.model.setListener(this);
    }

    /**
     * Asks for confirmation only when the model has unsaved changes; otherwise it closes at once.
     */
    public void clickBack() {
        if (model.isModified() == true) {
            view.showExitConfirmBox();
        } else {
            view.onFinish();
        }
    }

    /**
     * Unmodified data just closes the screen. For modified data, getError decides: a negative
     * value such as -1 shows that error and sends nothing, while zero or more shows progress and
     * calls updateAccount. That call completes through onUpdateDone or onError.
     */
    public void clickConfirm() {
        if (isFinished()) return;

        if (model.isModified() == true) {
            int error = model.getError();
            if (error < 0) {
                view.showErrorBox(error);
            } else {
                view.startProgress();
                model.updateAccount();
            }
        } else {
            view.onFinish();
        }
    }

    /**
     * Routes by item id. The four text fields open the editor with their current value, and sex,
     * birthday, identity, logout and unregister each open their own dialog or screen. Any other
     * id, or null, does nothing.
     */
    public void clickItem(AccItem._ID id) {
        if (isFinished()) return;

        if (id == null) {
            return;
        }

        if (id == AccItem._ID.NICK_NAME ||
                id == AccItem._ID.INTRODUCE ||
                id == AccItem._ID.ID_EMAIL ||
                id == AccItem._ID.SECURITY) {
            BaseItem item = model.findItemById(id);
            // A text id with no matching item is ignored.
            if (item == null) {
                return;
            }

            // The value of these items is cast to String, so their values must be strings. The
            // hint is empty.
            view.startEditActivity(id, item.getLabel(), (String) item.getValue(), "");

        } else if (id == AccItem._ID.SEX) {
            view.showSelectSexBox();

        } else if (id == AccItem._ID.BIRTHDAY) {
            view.showBirthdaySettingsBox(model.isLunar(), model.getYear(), model.getMonth(), model.getDay());

        } else if (id == AccItem._ID.IDENTITY) {
            view.startKMCAuthActivity();

        } else if (id == AccItem._ID.LOGOUT) {
            view.showLogoutBox();

        } else if (id == AccItem._ID.UNREGISTERED) {
            view.showUnregisterBox();
        }
    }

    public void clickLogout() {
        if (isFinished()) return;

        // Progress stays shown until onLogoutDone or onError closes it.
        view.startProgress();
        model.logout();
    }

    public void clickUnregister() {
        if (isFinished()) return;
        view.startUnregisterActivity();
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
        // The local items are drawn first, then progress is shown while the account is fetched.
        // The result arrives in onSyncDone or onError.
        if (isFinished()) return;
        view.updateUi(model.getSections(), model.getItems());
        view.startProgress();
        model.getAccount();
    }

    public void onLogoutDone() {
        if (isFinished()) return;
        view.stopProgress(model.getProgressId());
        view.startLoginActivity();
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

    public void onSyncDone() {
        if (isFinished()) return;
        view.stopProgress(model.getProgressId());
        view.updateUi(model.getSections(), model.getItems());
    }

    public void onUpdateDone() {
        if (isFinished()) return;
        view.stopProgress(model.getProgressId());
        view.showUpdateDoneBox();
    }

    public void refreshCert() {
        // Updates the certificate state without showing progress, then redraws right away.
        if (isFinished()) return;
        model.updateCert();
        view.updateUi(model.getSections(), model.getItems());
    }

    public void selectSex(int sex) {
        if (isFinished()) return;
        model.setSex(sex);
        view.updateUi(model.getSections(), model.getItems());
    }

    public void setBirthDay(boolean calendar, String year, String month, String day) {
        if (isFinished()) return;
        model.setBirthDay(calendar, year, month, day);
        view.updateUi(model.getSections(), model.getItems());
    }

    public void setData(Intent data) {
        if (isFinished()) return;
        model.setData(data);
        view.updateUi(model.getSections(), model.getItems());
    }

    @Override
    public void setImagePath(String type, String path) {
        if (isFinished()) return;
        model.setImagePath(type, path);
        view.updateUi(model.getSections(), model.getItems());
    }

    public void setProgressId(int progressId) {
        if (isFinished()) return;
        model.setProgressId(progressId);
    }
}
