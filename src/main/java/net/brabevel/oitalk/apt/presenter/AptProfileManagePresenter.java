/*
 * Presents a group profile summary from AptProfileManageModel. Initialisation renders the model's
 * current fourteen values, starts progress and requests a sync, whose completion renders the same
 * values again; refresh reloads the model and renders once more without any progress. Edit, image
 * and back actions only hand model values to the view, while delete starts progress and waits for
 * onDeleteDone to close the screen.
 */
package net.brabevel.oitalk.apt.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.apt.model.AptProfileManageModel;

public class AptProfileManagePresenter implements AptProfileManageContract.Presenter,
        AptProfileManageContract.OnAptProfileManageListener {

    private AptProfileManageModel model;
    private AptProfileManageContract.View view;

    public AptProfileManagePresenter(AptProfileManageContract.View view, AptProfileManageModel model) {
        this.view = view;
        this.model = model;
        model.setListener(this);
    }

    @Override
    public boolean isFinished() {
        return (model == null || view == null) ? true : false;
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
        if (isFinished()) {
            return;
        }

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
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) {
            return;
        }

        model.saveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (isFinished()) {
            return;
        }

        model.restoreInstanceState(bundle);
    }

    @Override
    public void setProgressId(int id) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(id);
    }

    @Override
    public void refresh() {
        if (isFinished()) {
            return;
        }

        // initUi follows reload directly with no progress or callback, so it shows whatever the
        // model holds once reload returns.
        model.reload();

        view.initUi(model.getThumbUrl(), model.getName(), model.getDepartmentNames(), model.getEtc(),
                model.getIntroduce(), model.getAgeGroup(), model.getSex(),
                model.getAgreeDate(), model.getMarketingAgreeDate(), model.isMarketingPush(),
                model.getLabelDept(), model.getLabelEtc(),
                model.isDeptVisible(), model.isEtcVisible());
    }

    @Override
    public void clickEdit() {
        if (isFinished()) {
            return;
        }

        view.startEditAptProfileManageActivity(model.getGroupId(), model.getGroupUserId());
    }

    @Override
    public void clickProfileImage() {
        if (isFinished()) {
            return;
        }

        // When isEmptyPhoto() is true the tap is ignored and no viewer opens.
        if (!model.isEmptyPhoto()) {
            view.startProfileImageViewerActivity(model.getPhotos());
        }
    }

    @Override
    public void clickDelete() {
        if (isFinished()) {
            return;
        }

        // Progress started here ends in onDeleteDone, which also closes the screen, or in onError.
        view.startProgress();
        model.deleteGroup();
    }

    @Override
    public void clickBack() {
        if (isFinished()) {
            return;
        }

        // Going back reports deletion as false and passes on the model's reload flag.
        view.onFinish(model.isReload(), false);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        // Rendered before the sync so the screen is filled from current model values while it
        // runs.
        view.initUi(model.getThumbUrl(), model.getName(), model.getDepartmentNames(), model.getEtc(),
                model.getIntroduce(), model.getAgeGroup(), model.getSex(),
                model.getAgreeDate(), model.getMarketingAgreeDate(), model.isMarketingPush(),
                model.getLabelDept(), model.getLabelEtc(),
                model.isDeptVisible(), model.isEtcVisible());

        view.startProgress();
        model.syncGroup();
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) {
            return;
        }

        // Ends the progress begun in onInitDone before rendering again.
        view.stopProgress(model.getProgressId());

        view.initUi(model.getThumbUrl(), model.getName(), model.getDepartmentNames(), model.getEtc(),
                model.getIntroduce(), model.getAgeGroup(), model.getSex(),
                model.getAgreeDate(), model.getMarketingAgreeDate(), model.isMarketingPush(),
                model.getLabelDept(), model.getLabelEtc(),
                model.isDeptVisible(), model.isEtcVisible());
    }

    @Override
    public void onError(int error) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        view.showErrorBox(error);
    }

    @Override
    public void onDeleteDone() {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        // Closing after deletion always reports both reload and deleted as true.
        view.onFinish(true, true);
    }
}
