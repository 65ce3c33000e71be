/*
 * Runs account deletion between a view and a SecessionModel that the constructor builds with this
 * presenter as its listener. deleteAccount shows progress and hands the work to the model. The
 * model reports back through onDeleteDone or onError, which hide the progress using the id stored
 * via setProgressId and then finish or show the error. Once detachView has run, these callbacks
 * return early.
 */
package net.brabevel.oitalk.setting.presenter;

import android.app.Activity;

import net.brabevel.oitalk.setting.data.SecessionModel;

public class SecessionPresenter implements SecessionContract.Presenter, SecessionContract.OnSecessionListener {
    private Activity activity = null;
    private SecessionContract.View v = null;
    private SecessionModel m = null;

    public SecessionPresenter(Activity a) {
        activity = a;
        m = new SecessionModel(a, this);
    }

    @Override
    public void attachView(SecessionContract.View view) {
        v = view;
    }

    @Override
    public void deleteAccount() {
        if (null == m) return;

        v.startProgress();
        m.deleteAccount();
    }

    @Override
    public void detachView() {
        if (null != m) {
            m.uninit();
            m = null;
        }

        v = null;
        activity = null;
    }

    @Override
    public void onDeleteDone() {
        if (null == v) return;

        v.stopProgress(null == m ? -1 : m.getProgressId());
        v.onFinish();
    }

    @Override
    public void onError(int errorCode) {
        if (null == v) return;

        v.stopProgress(null == m ? -1 : m.getProgressId());
        v.showErrorBox(errorCode);
    }

    @Override
    public void setProgressId(int val) {
        if (null == m) return;

        m.setProgressId(val);
    }
}
