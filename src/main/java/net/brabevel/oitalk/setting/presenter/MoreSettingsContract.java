/*
 * Contract for the more settings screen. It covers clearing the cache behind a progress indicator,
 * with the model reporting back through OnClearCacheListener.
 */
package net.brabevel.oitalk.setting.presenter;

public class MoreSettingsContract {
    public interface Presenter {
        void attachView(View view);

        void detachView();

        void clearCache();
        void setProgressId(int progressId);
    }

    public interface View {
        /**
         * Gets the stored email and national phone number to show alongside the error code.
         */
        void showErrAuthDlg(int gcode, String email, String nationalPhoneNumber);
        void startProgress();
        void stopProgress(int startno);

        void showClearCacheDoneDlg();
    }

    public interface OnClearCacheListener {
        void onClearDone();
        void onError(int gcode);
    }
}
