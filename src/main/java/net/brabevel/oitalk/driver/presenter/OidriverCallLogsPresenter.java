/*
 * Drives the call-log screen. It creates its model at construction with itself as listener, and
 * attachView must come before init, since isFinished needs a view. init starts progress and loads
 * the stored logs, onInitDone draws them and starts a server sync, and onSyncDone redraws or shows
 * an error. detachView uninits the model and nulls both references, so later model callbacks are
 * ignored.
 */
package net.brabevel.oitalk.driver.presenter;

import android.content.Intent;

import net.brabevel.oitalk.driver.model.OidriverCallLogsModel;

public class OidriverCallLogsPresenter implements OidriverCallLogsContract.Presenter,
        OidriverCallLogsContract.OicriverCallLogsListener{

    private OidriverCallLogsContract.View view;
    private OidriverCallLogsModel model = new OidriverCallLogsModel(this);

    private boolean isFinished(){
        return (model == null || view == null);
    }

    @Override
    public void attachView(OidriverCallLogsContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        if (model != null) model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void init(Intent intent) {
        if (isFinished()) return;

        view.startProgress();
        model.init(intent);
    }

    @Override
    public void refresh() {
        if (isFinished()) return;

        model.syncOidriverCallLogs();
    }

    @Override
    public void clickCancel(String oidriverRequestId) {

        view.startProgress();
        model.cancelOidriverRequest(oidriverRequestId);
    }

    @Override
    public void resuming() {
    }


    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) return;
        model.setProgressId(progressId);
    }


    @Override
    public void onInitDone() {
        if (isFinished()) return;

        // Draws the cached rows at once with -1, so no progress is stopped, then syncs with the
        // server for fresh data.
        view.updateUi(model.getItems(), -1);

        model.syncOidriverCallLogs();
    }

    @Override
    public void onSyncDone(int resultCode) {
        if (isFinished()) return;

        // The pending id is read, then cleared to -1, so each indicator is stopped once even if
        // two results arrive.
        int progressId = model.getProgressId();
        if(progressId != -1) {
            model.setProgressId(-1);
        }

        // A result of 1 is drawn like success; any other code shows an error box with an empty
        // message.
        if (resultCode == 0 || resultCode == 1){
            view.updateUi(model.getItems(), progressId);
        } else {
            view.showErrorBox(resultCode, "", progressId);
        }
    }


    @Override
    public void onCancelDone(int resultCode, String msg) {
        if (isFinished()) return;

        int progressId = model.getProgressId();
        if(progressId != -1) {
            model.setProgressId(-1);

        }

        // 0 redraws the list holding the updated item, 1 only stops progress without a redraw, and
        // any other code shows the error with the server's message.
        if (resultCode == 0){
            view.updateUi(model.getItems(), progressId);
        } else if(resultCode == 1) {
            view.stopProgress(progressId);
        } else {
            view.showErrorBox(resultCode, msg, progressId);
        }
    }
}
