/*
 * Declares the interfaces for the mileage exchange request screen. The model reports load
 * completion and the exchange result through OnRequestMileageListener, the view sends field edits
 * and clicks to Presenter, and View offers a full redraw, two partial redraws, a number picker and
 * result or error boxes.
 */
package net.brabevel.oitalk.setting.driver.presenter;

import android.content.Intent;

import java.util.List;

public class RequestMileageContract {

    public interface OnRequestMileageListener {
        void onInitDone();
        void onExchangesDone(int resCode, String msg);
    }

    public interface Presenter {
        void attachView(View view);
        void detachView();
        void init(Intent intent);
        void resuming();

        void setProgressId(int id);                         // 프로그레스 시작
        void setName(String name);
        void setBankName(String name);
        void setBankAccountNumber(String number);
        void setReqMileage(int reqMileage);

        void clickNumberPicker();
        void clickRequest();                                // 요청 클릭
    }

    public interface View {
        void startProgress();                               // 프로그레스 시작
        void stopProgress(int tid);                         // 프로그레스 종료

        /**
         * Full redraw used after loading. The bank list and selected index fill a chooser, and
         * enabled controls the request button.
         */
        void updateUi(int mileage, int reqMileage, int mileageStep, List<String> bankNames, int selBankIdx, String accountName, String accountNumber, boolean enabled);
        void updateUi(boolean enabled);
        void updateUi(int reqMileage, boolean enabled);

        /**
         * The arguments are the minimum, the current balance, the step and the amount now
         * requested.
         */
        void showNumberPicker(int minMileage, int mileage, int mileageStep, int reqMileage);
        void showExchangesDoneBox(int tid, String msg);
        void showErrorBox(int resultCode, int progressId);
    }

}
