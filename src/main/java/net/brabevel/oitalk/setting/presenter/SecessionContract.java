/*
 * Contract for deleting the account behind a progress indicator. The model reports completion or
 * an error code through OnSecessionListener, and the view finishes or shows an error box.
 */
package net.brabevel.oitalk.setting.presenter;

public class SecessionContract {

    public interface Presenter {
        void attachView(View view);

        void detachView();

        void deleteAccount();
        void setProgressId(int startno);
    }

    public interface View {
        void onFinish();
        void showErrorBox(int gcode);
        void startProgress();
        void stopProgress(int startno);
    }

    public interface OnSecessionListener {
        void onDeleteDone();
        void onError(int gcode);
    }
}
