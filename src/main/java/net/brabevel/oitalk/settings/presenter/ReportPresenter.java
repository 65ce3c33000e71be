/*
 * Coordinates a report form. Init from the Intent leads to onInitDone, which sets up the view for
 * either a message report or another kind. submit starts progress and hands the work to the model.
 * The model ends the request through onSubmitDone or onError; both stop progress using the id the
 * model holds and refresh the view, then one shows completion and the other an error box.
 */
package net.brabevel.oitalk.settings.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.model.ReportModel;

public class ReportPresenter implements ReportContract.Presenter,
                                        ReportContract.OnReportListener {
    private ReportContract.View mView;
    private ReportModel mModel;

    public ReportPresenter(ReportContract.View view, ReportModel model) {
        this.mView = view;
        this.mModel = model;
        model.setListener(this);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;
        mModel.init(intent);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        if (mModel != null) mModel.uninit();
        mModel = null;
        mView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) return;
        mModel.saveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) return;
        mModel.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;
        mView.initUi(mModel.isMsgReport());
    }

    @Override
    public void onError(int errorCode) {
        if (isFinished()) return;
        // Stops the indicator using the id the model stored through setProgressId.
        mView.stopProgress(mModel.getProgressId());
        mView.updateUi();
        mView.showErrorBox(errorCode);
    }

    @Override
    public void submit() {
        if (isFinished()) return;
        mView.startProgress();
        mModel.submit();
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) return;
        // Keeps the view's progress id in the model so that onError and onSubmitDone can stop that
        // indicator.
        mModel.setProgressId(progressId);
    }

    @Override
    public boolean isFinished() {
        return mModel == null || mView == null;
    }

    @Override
    public void onSubmitDone() {
        if (isFinished()) return;
        mView.stopProgress(mModel.getProgressId());
        mView.updateUi();
        mView.showReportComplete();
    }
}
