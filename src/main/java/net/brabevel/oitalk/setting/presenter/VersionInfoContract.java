/*
 * Declares the version info screen's contract: the presenter the screen drives, the view it fills
 * with version strings and an update flag, and the model's completion listener.
 */
package net.brabevel.oitalk.setting.presenter;

public class VersionInfoContract {
    public interface Presenter {
        void attachView(View view);

        void detachView();

        void initVersion();

        boolean isUpdate();
    }


    public interface View {
        void setCurVersion(String ver);

        void setNewVersion(String ver);

        void updateView(String ver, boolean isUpdate);

        void setVersionInfos(String curver, String newVer, boolean isUpdate);
    }

    public interface OnVersionInfoListener {
        void onVerInfoDone();
    }
}
