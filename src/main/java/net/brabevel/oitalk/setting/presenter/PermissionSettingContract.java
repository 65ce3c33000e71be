/*
 * Contract for syncing contacts on the permission screen behind a progress indicator. The model
 * reports back through OnSyncContactsListener, and the view then opens the splash screen.
 */
package net.brabevel.oitalk.setting.presenter;

public class PermissionSettingContract {

    public interface Presenter {
        void attachView(View view);

        void detachView();

        void syncContacts();
        void setProgressId(int startno);
    }

    public interface View {
        void startProgress();

        void stopProgress(int startno);

        void startSplashActivity();
    }

    public interface OnSyncContactsListener {
        void onSyncContactsDone();
        void onError(int gcode);
    }
}
