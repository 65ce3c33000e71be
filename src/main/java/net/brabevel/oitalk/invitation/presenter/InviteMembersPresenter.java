/*
 * Connects the invite-members view to its model: user actions go to the model, and the model's
 * callbacks return here to update the view. Apart from isApt and the empty onResume, each method
 * first checks isFinished, so nothing reaches a view or model that onDestroy has released. Loading
 * starts with onStart and continues through onInitDone, which shows the progress indicator. It
 * ends in onLoadDone, which stops the indicator and fills the list.
 */
package net.brabevel.oitalk.invitation.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.contact.model.LocalContact;
import net.brabevel.oitalk.invitation.model.InviteMembersModel;

public class InviteMembersPresenter implements InviteMembersContract.Presenter, InviteMembersContract.OnInviteMembersListener {
    private InviteMembersContract.View view;
    private InviteMembersModel model;

    /**
     * Registers itself as the model's listener straight away, so the model must be non-null here
     * even though later methods tolerate null.
     */
    public InviteMembersPresenter(InviteMembersContract.View view, InviteMembersModel model) {
        this.view = view;
        this.model = model;
        this.model.setListener(this);
    }

    @Override
    public boolean isApt() {
        return model != null && model.isApt();
    }

    @Override
    public boolean isFinished() {
        return model == null || view == null;
    }

    @Override
    public void onBackPressed() {
        if (isFinished())
            return;

        view.finish(model.getSeqNo(), model.getCallbackName(), 0);
    }

    /**
     * uninit runs before the fields are cleared. After this, isFinished is true and any late model
     * callback returns early.
     */
    @Override
    public void onDestroy() {
        if (model != null) {
            model.uninit();
        }
        model = null;
        view = null;
    }

    @Override
    public void onError(int errKey) {
        if (isFinished())
            return;

        view.stopProgress(model.getProgressId());
        view.showErrorBox(errKey);
    }

    @Override
    public void onInitDone() {
        if (isFinished())
            return;

        view.initTitle(model.isApt());
        view.startProgress();
    }

    @Override
    public void onInviteDone(int errCode) {
        if (isFinished())
            return;

        // Stops the progress started by send and closes the screen with the model's error code,
        // whereas onBackPressed always reports 0.
        view.stopProgress(model.getProgressId());
        view.finish(model.getSeqNo(), model.getCallbackName(), errCode);
    }

    @Override
    public void onLoadDone() {
        if (isFinished())
            return;

        view.stopProgress(model.getProgressId());
        view.initUi(model.getItems());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished())
            return;

        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished())
            return;

        model.saveInstanceState(outState);
    }

    @Override
    public void onSearchDone(List<LocalContact> data) {
        if (isFinished())
            return;

        view.updateUi(data);
    }

    @Override
    public void onStart(Intent data) {
        if (isFinished())
            return;

        model.init(data);
    }

    @Override
    public void remove(long userId) {
        if (isFinished())
            return;

        model.remove(userId);
        view.updateSelectedsUi(model.getSelecteds(), true);
    }

    @Override
    public void search(String keyword) {
        if (isFinished())
            return;

        model.search(keyword);
    }

    /**
     * Without APT, the invitation goes out at once through the view's SMS path and all selections
     * are cleared with isNotify false. With APT, a progress indicator starts and the result
     * arrives later in onInviteDone.
     */
    @Override
    public void send() {
        if (isFinished())
            return;

        if (!model.isApt()) {

            view.sendSms(model.getSendPhoneNumbers(), model.getName(), model.getUrl());

            model.unCheckedAll();
            view.updateSelectedsUi(model.getSelecteds(), false);

            return;
        }

        view.startProgress();

        model.aptInvite();
    }

    @Override
    public void setChecked(long userId) {
        if (isFinished())
            return;

        model.setChecked(userId);
        view.updateSelectedsUi(model.getSelecteds(), true);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished())
            return;

        model.setProgressId(progressId);
    }
}
