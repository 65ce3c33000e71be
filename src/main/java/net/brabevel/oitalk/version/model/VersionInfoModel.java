/*
 * Works out the installed app version and the newer version known for it, for the version info
 * screen. init reads both, tells the listener it is ready, then starts a version check. When that
 * check's store lookup finishes, notifyVerityDone re-reads the stored value and notifies the
 * listener again. curVer and newVer are shared by both passes and read by the presenter through
 * the getters and isUpdate.
 */
package net.brabevel.oitalk.version.model;

import android.content.Context;
import android.content.Intent;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.version.OnVersionListener;
import net.brabevel.oitalk.version.Version;
import net.brabevel.oitalk.version.presenter.VersionInfoContract;

public class VersionInfoModel extends BaseModel<VersionInfoContract.OnVersionInfoListener> {

    private String curVer = null;
    private String newVer = null;

    public VersionInfoModel(Context context) {
        super(context);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        curVer = DeviceUtil.getAppVersion(getAppContext());

        newVer = PreferenceUtil.getInstance().getAppNewVersion();
        // A stored value that compareVersions ranks below the installed one (a positive result),
        // or no stored value at all, makes newVer fall back to curVer.
        if (Utils.compareVersions(curVer, newVer) > 0 || Utils.isEmpty(newVer)) {
            newVer = curVer;
        }

        if (getListener() != null) {
            getListener().onInitDone();
        }

        // Runs after onInitDone, so the screen first shows the values already known locally.
        checkVerify();
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    private void checkVerify() {
        final Version.Builder version = Version.with(getAppContext());
        version.setOnVersionListener(new OnVersionListener() {
                    @Override
                    public void onUpdate(int switchState) {
                        // The check does not wait for its store lookup, so the listener is told once
                        // a lookup has stored its result, and only through executeMainThread.
                        version.getMarketVersion((resultCode, data) -> executeMainThread(() -> notifyVerityDone()));
                    }

                    @Override
                    public void onError(int tag) {

                    }
                }).checking();
    }

    private void notifyVerityDone() {
        // Applies init's fallback again, this time to the value the lookup may have just stored.
        newVer = PreferenceUtil.getInstance().getAppNewVersion();
        if (Utils.compareVersions(curVer, newVer) > 0 || Utils.isEmpty(newVer)) {
            newVer = curVer;
        }

        if (getListener() == null) {
            return;
        }

        getListener().onVerityDone();
    }

    public String getCurVer() {
        return curVer;
    }

    public String getNewVer() {
        return newVer;
    }

    /**
     * True whenever compareVersions returns nonzero for the pair. After the fallback, that leaves
     * the cases where the stored version is ranked above the installed one.
     */
    public boolean isUpdate() {
        return Utils.compareVersions(curVer, newVer) != 0;
    }

}
