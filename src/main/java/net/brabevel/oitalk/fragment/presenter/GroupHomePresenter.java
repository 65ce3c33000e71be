/*
 * Drives the group home screen by relaying between a GroupHomeModel and a View. Lifecycle calls go
 * to the model, and the model's callbacks, which the constructor registers this presenter to
 * receive, become View updates. Loading runs in order: init, then onInitDone shows the group and
 * asks the model to open it, passing a method reference that starts the view's progress.
 * onOpenGroupDone then stops that progress by the model's stored id and fills in the page.
 * onDestroy drops both references, after which isFinished turns every guarded call into a no-op.
 */
package net.brabevel.oitalk.fragment.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.fragment.model.GroupHomeModel;
import net.brabevel.oitalk.group.GroupTabType;

public class GroupHomePresenter implements GroupHomeContract.Presenter, GroupHomeContract.OnGroupHomeListener {
    private GroupHomeContract.View view;
    private GroupHomeModel model;

    public GroupHomePresenter(GroupHomeContract.View view, GroupHomeModel model) {
        this.view = view;
        this.model = model;
        // Without this registration the model's results would never reach onInitDone,
        // onOpenGroupDone, onProgress or onError below.
        this.model.setListener(this);
    }

    @Override
    public void clickChart() {
        if (isFinished()) return;
        view.openChart(model.getGroup(), model.getGroupUserId(), model.getGroupUserTotalCount());
    }

    @Override
    public void getBadges() {
        if (isFinished()) return;
        Debug.trace("++++++++++++++ getBadges 뱃지 가져오기");
        model.getBadges();
    }

    @Override
    public net.brabevel.oitalk.api.model.Group getSelectedGroup() {
        return model != null ? model.getGroup() : null;
    }

    @Override
    public String getSelectedGroupId() {
        return model != null ? model.getGroupId() : "";
    }

    @Override
    public boolean isFinished() {
        // Becomes true once onDestroy nulls both fields, so model callbacks that arrive late do
        // nothing.
        return model == null || view == null;
    }

    @Override
    public boolean isWriteActived() {
        // Writing is allowed only when the group is neither read-only nor plus; with no model, as
        // after onDestroy, this returns false.
        return model != null && !model.isReadOnly() && !model.isPlus();
    }

    @Override
    public void onBadgesDone() {
        if (isFinished()) return;
        view.updateBadgesUi();
    }

    @Override
    public void onDestroy() {
        if (model != null) {
            model.uninit();
        }
        // The model is uninit while still referenced; nulling both fields afterwards is what makes
        // isFinished true.
        model = null;
        view = null;
    }

    @Override
    public void onError(int errorCode) {
        if (isFinished()) return;
        // Closes the spinner whose id the view stored through setProgressId before showing the
        // error box.
        view.stopProgress(model.getProgressId());
        view.showErrorBox(errorCode);
    }

    @Override
    public void onInitDone() {
        // A null group skips both the UI setup and the open request, so no progress spinner is
        // started.
        if (isFinished() || model.getGroup() == null) return;
        view.initUi(model.getGroup());
        model.openGroup(this::startProgressOnInit);
    }

    @Override
    public void onInitDone(GroupTabType tabIndex) {
        if (isFinished() || model.getGroup() == null) return;
        view.initUi(model.getGroup(), tabIndex);
        model.openGroup(this::startProgressOnInitTab);
    }

    @Override
    public void onOpenGroupDone(boolean isReadOnly, boolean isPlus) {
        if (isFinished()) return;
        view.stopProgress(model.getProgressId());
        // removeSecNotice is called only after the current sec-notice flag has been handed to the
        // view.
        view.updateUi(model.getGroup(), model.isUserPolicyShownOrg(), isReadOnly, isPlus, model.isSecNotice());
        model.removeSecNotice();
    }

    @Override
    public void onProgress(int total, int delay, int progress, double timeLast) {
        if (isFinished()) return;
        view.updateProgress(total, delay, progress, timeLast);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) return;
        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) return;
        model.saveInstanceState(outState);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;
        model.init(intent);
    }

    public void onStart(Bundle bundle) {
        if (isFinished()) return;
        model.init(bundle);
    }

    @Override
    public void refresh() {
        if (isFinished()) return;
        model.openGroup(this::startProgressOnRefresh);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) return;
        model.setProgressId(progressId);
    }

    private void startProgressOnInit() {
        view.startProgress();
    }

    private void startProgressOnInitTab() {
        view.startProgress();
    }

    private void startProgressOnRefresh() {
        view.startProgress();
    }

} /* class */
