/*
 * Presents the per-chatroom push alert settings. onStart shows progress before model.init, and
 * onInitDone hands that progress id to updateUi so the view closes it with the first list. A click
 * shows progress and asks the model to change that room's alert; onPushAlertDone then redraws with
 * a toast, or closes progress on failure. refresh redraws through onRefreshDone with no progress
 * id. Each time a callback consumes the model's progress id, it resets it to -1 first.
 */
package net.brabevel.oitalk.settings.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.settings.model.ChatNotificationSettingsModel;

public class ChatNotificationSettingsPresenter implements
        ChatNotificationSettingsContract.Presenter,
        ChatNotificationSettingsContract.OnChatNotificationSettingsListener
{
    private ChatNotificationSettingsContract.View view;
    private ChatNotificationSettingsModel model;

    public ChatNotificationSettingsPresenter(ChatNotificationSettingsContract.View view, ChatNotificationSettingsModel model) {
        this.view = view;
        this.model = model;

        // Registration routes init, find, refresh, push alert and error callbacks back to this
        // presenter.
        model.setListener(this);
    }

    @Override
    public void onStart(Intent intent) {
        if(isFinished()) {
            return;
        }

        view.startProgress();
        model.init(intent);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        if(model != null) {
            model.uninit();
        }

        model = null;
        view = null;
    }

    @Override
    public boolean isFinished() {
        return model == null || view == null;
    }

    @Override
    public void setProgressId(int progressId) {
        if(isFinished()) {
            return;
        }

        model.setProgressId(progressId);
    }

    @Override
    public void onError(int errorCode) {
        int progressId = model.getProgressId();
        // Resetting to -1 before use means a later callback reading the id gets -1 instead of
        // closing the same progress twice.
        model.setProgressId(-1);
        view.stopProgress(progressId);
        // Errors appear as a toast on this screen, not as an error box.
        view.showErrorToast(errorCode);
    }

    @Override
    public void onInitDone() {
        if(isFinished()) {
            return;
        }

        int progressId = model.getProgressId();
        model.setProgressId(-1);
        // The view receives the id taken from the model, so it can close the progress started in
        // onStart once the list is shown.
        view.updateUi(model.getItems(), progressId);
    }

    @Override
    public void onFindDone() {
        if(isFinished()) {
            return;
        }

        view.updateUi();
    }

    @Override
    public void onRefreshDone() {
        if(isFinished()) {
            return;
        }

        // Passes -1 because refresh shows no progress here.
        view.updateUi(model.getItems(), -1);
    }

    @Override
    public void onPushAlertDone(boolean success, boolean pushAlert) {
        if(isFinished()) {
            return;
        }

        // The progress started in clickItem is taken here and cleared in the model for both
        // outcomes below.
        int progressId = model.getProgressId();
        model.setProgressId(-1);

        if(success) {
            // The toast text depends on the resulting pushAlert value. On failure the progress is
            // closed and the screen is redrawn.
            view.updateUi(model.getItems(), success ? model.getToastMsg(pushAlert) : "", progressId);
        } else {
            // The screen is redrawn without the model's items, so the earlier state stays on
            // display.
            view.stopProgress(progressId);
            view.updateUi();
        }
    }

    @Override
    public String getTitle() {
        String title = "";
        // After onDestroy the model is null, and the title falls back to the empty string instead
        // of throwing.
        if(model != null) {
            title = model.getName();
        }

        return title;
    }

    @Override
    public void clickItem(Chatroom chatroom) {
        if(isFinished()) {
            return;
        }

        view.startProgress();
        model.putPushAlert(chatroom);
    }

    @Override
    public void refresh() {
        if(isFinished()) {
            return;
        }

        model.refresh();
    }
}
