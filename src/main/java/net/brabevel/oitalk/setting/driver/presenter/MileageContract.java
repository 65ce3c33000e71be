/*
 * Declares the three interfaces for the mileage screen. The model reports init and sync completion
 * through OnMileageListener, the view calls into Presenter, and the presenter pushes the balance,
 * history count, exchange data and usage logs to View in one call.
 */
package net.brabevel.oitalk.setting.driver.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.api.model.UsageMileageLog;

public class MileageContract {

    public interface OnMileageListener {
        void onInitDone();
        void onSyncDone();
    }

    public interface Presenter {
        void attachView(View view);
        void detachView();
        void init(Intent intent);
        void resuming();
        void setProgressId(int id);                         // 프로그레스 시작

        void refresh();                                     // 새로고침
    }

    public interface View {
        void startProgress();                               // 프로그레스 시작
        void stopProgress(int tid);                         // 프로그레스 종료

        /**
         * The balance and history count arrive as strings that are ready to display.
         */
        void updateUi(String mileage, String historyCount,
                      Exchange exchange,
                      List<UsageMileageLog> logs);              // UI 업데이트
    }

}
