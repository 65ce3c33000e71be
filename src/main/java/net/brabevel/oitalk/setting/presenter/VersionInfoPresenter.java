/*
 * Fills a view with version data from a VersionInfoModel that the constructor builds with this
 * presenter as its listener. initVersion shows the model's current values at once and then calls
 * getMarketVersion. When the model calls onVerInfoDone, the view is refreshed with the new version
 * and the update flag.
 */
package net.brabevel.oitalk.setting.presenter;

import android.app.Activity;

import net.brabevel.oitalk.setting.data.VersionInfoModel;

public class VersionInfoPresenter implements VersionInfoContract.Presenter, VersionInfoContract.OnVersionInfoListener {
    private Activity activity = null;
    private VersionInfoContract.View v = null;
    private VersionInfoModel m = null;

    public VersionInfoPresenter(Activity a) {
        activity = a;
        m = new VersionInfoModel(a, this);
    }

    @Override
    public void attachView(VersionInfoContract.View view) {
        v = view;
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
    public void initVersion() {
        if (null != v && null != m)
        {
            v.setVersionInfos(m.getCurrentVersion(), m.getNewVersion(), m.isUpdate());
            m.getMarketVersion();
        }
    }

    @Override
    public boolean isUpdate() {
        // Reports no update once detachView has released the model.
        return null != m ? m.isUpdate() : false;
    }

    @Override
    public void onVerInfoDone() {
        if (null != v && null != m)
        {
            v.updateView(m.getNewVersion(), m.isUpdate());
        }
    }
}
