package net.brabevel.oitalk.settings.presenter;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

/**
 * Contract for the advanced settings screen: the view, the presenter that drives it, and the
 * listener the model reports results through.
 */
public class AdvancedSettingsContract {
    public interface View extends BaseView<AdvancedSettingsContract.Presenter> {
        /**
         * 확인 box
         */
        void showClearCacheDoneBox();

        void updateUi();

        /**
         * Google Play service 오류 box
         *
         * @param errorCode - 오류 코드
         * @param status - 상태
         */
        void showGoogleApiAvailabilityErrorBox(int errorCode, int status);
        /**
         * Unlike the shared error box, this one also receives the email and national phone number
         * held by the model.
         */
        void showErrorBox(int errorCode, String email, String phoneNumber);
    }

    public interface Presenter extends BasePresenter {
        /**
         * 캐시(cache) 삭제
         */
        void clickClearCache();
    }

    public interface OnAdvancedSettingsListener extends BaseModelListener {
        /**
         * 캐시(cache) 삭제 완료
         */
        void onClearCacheDone();

        /**
         * Google Play service 확인 오류
         * @param errorCode - 오류 코드
         * @param status - 상태
         */
        void onGoogleApiAvailabilityError(int errorCode, int status);
    }
}
