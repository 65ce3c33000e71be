/*
 * Declares the interfaces for the call-log screen: what the view asks the presenter, what the
 * presenter draws on the view, and how the model reports back.
 */
package net.brabevel.oitalk.driver.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.api.model.OidriverCallLog;

public class OidriverCallLogsContract {

    public interface Presenter {
        void init(Intent intent);
        void refresh();
        void clickCancel(String oidriverRequestId);
        void resuming();
        void setProgressId(int progressId);
        void attachView(View view);
        void detachView();
    }

    public interface View {
        void startProgress();
        void stopProgress(int progressId);
        /**
         * The progress id lets the view stop the matching indicator; callers pass -1 when none is
         * pending.
         */
        void updateUi(List<OidriverCallLog> items, int stopProgreessId);
        void showErrorBox(int errorCode, String msg, int stopProgressId);
    }

    public interface OicriverCallLogsListener {
        void onInitDone();
        /**
         * OidriverCallLogsModel sends 0 on success and otherwise the server's error code, or -1.
         */
        void onSyncDone(int resultCode);
        void onCancelDone(int resultCode, String msg);
    }
}
