package net.brabevel.oitalk.setting.driver.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.api.model._Map;

/**
 * Contract for the driver settings screen: the presenter's calls, the view's callbacks, and the
 * listener through which the model reports finished work back to the presenter.
 */
public class DriverSettingsContract {

    public interface OnDriverSettingsListener {
        /**
         * The implementing presenter passes the first argument straight through as the view's
         * showProgress flag. A negative code is treated as an error.
         */
        void onGetEmployeePhoneNumberDone(boolean emptyPhoneOrCode, int phoneResponseCode, boolean employeeIsIn);
        /**
         * A negative responseCode is an error and gets an error box. Any other value finishes the
         * screen.
         */
        void onApplyDone(int responseCode);
        void onInitDone();
        void onSyncDone();
    }

    public interface Presenter {
        void attachView(View view);
        void detachView();
        void init(Intent intent);
        void resuming();
        void setProgressId(int id);                                 // 프로그레스

        void setStart(String address, String name, POI startPoi);   // 시작 주소 설정
        void setPhoneNumberOrCode(String phoneNumOrCode);           // 예약 핸드폰번호/고객번호 설정

        void setEnabled(boolean on);                                // 자동배차 설정
        void setName(String name);                                  // 주소 별명

        void clickApply();                                          // 자동배차 설정
        void clickForce();                                          // 확인창에서 [예] 클릭
        void clickEmployeeAndOidriver(String phoneNumOrCode);       // 리스트에서 하나 클릭
        void clickDelete();                                         // 삭제
        void clickOpenMap();                                        // 맵 띄우기

        boolean isSettings();
    }

    public interface View {
        void startProgress();                                       // 프로그레스바 띄우기
        /**
         * tid is the progress id that the presenter reads from the model.
         */
        void stopProgress(int tid);                                 // 프로그레스바 없애기
        void onFinish(boolean on);                                  // 자동배차 설정 끝
        void openMap(_Map map);
        void showErrorBox(int responseCode);                        // 에러 상자 띄우기
        void showEmptyStartBox();
        void updateUi(String startAddress);                         // 시작주소 설정/삭제 후 발생하는 ui 업데이트
        void updateUi(boolean applyEnabled);
        void updateUi(boolean on, String employeeName, boolean applyEnabled);              // 자동배차 설정, 번호 입력 시 발생하는 ui 업데이트
        void updateUi(boolean on, String employeePhoneNumOrCode, String employeeName, String startAddrName, List<String> startAddrNickNames, int startAddrSelIdx, String startAddress, int progressId, boolean showProgress, boolean applyEnabled);
    }

}
