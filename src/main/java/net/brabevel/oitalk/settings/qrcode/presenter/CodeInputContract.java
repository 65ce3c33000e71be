/*
 * Defines how the code-input screen, its presenter and its model talk. The model reports init,
 * focus moves, clearing, shop lookup and joining through OnCodeInputListener; the presenter takes
 * typed or scanned code parts, button clicks and activity results; the view redraws the code
 * fields and shop info and opens the follow-up screens for scanning, department or extra-info
 * entry, parking registration and terms.
 */
package net.brabevel.oitalk.settings.qrcode.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.ShopCode;

public class CodeInputContract {
    public interface OnCodeInputListener extends BaseModelListener {
        void onInitDone(boolean nextFocus);
        void onNextRequest(int index);
        void onClear();
        void onAddShopDone();
        /**
         * The parameter is named groupStatus in CodeInputPresenter, which does not read it.
         */
        void onShopInfoDone(int i);
    }

    public interface View extends BaseView<Presenter> {
        void initUi(List<String> codes, boolean nextFocus);
        void requestFocus(int index);
        void setResultCode(String code, ShopCode shopCode);
        void showRegistCompleteBox(String name, boolean needsCompleteButton);
        void startAddInfoActivity(ShopCode shopCode, List<String> codes);
        void startParkingListActivity();
        void startParkingRegistrationActivity(String id);
        void startParkingRegistrationActivity(ShopCode shopCode, List<String> codes, String inviterString);
        void startParkingServiceSelectionActivity(ShopCode shopCode, List<String> codes);
        void startQRCodeScanActivity(int index, String inviterString);
        void startShopDepartmentSelectionActivity(ShopCode shopCode, List<String> codes, String inviterString);
        void startShopEtcEnterActivity(ShopCode shopCode, List<String> codes);
        void startTermsDetailViewActivity(String name);
        void updateUi(ShopCode shopCode, boolean isAlreadyJoinedGroup);
        void updateUi(List<String> codes, ShopCode shopCode, boolean isAlreadyJoinedGroup);
    }

    public interface Presenter extends BasePresenter {
        void clears();
        void clickQRCodeScan();
        void clickNext();
        void clickRegisterNow(boolean isRegisteredParkingGroup);
        void clickTerms();
        void setCodeContents(String contents);
        void inputCode(int index, String code);
        void onStart(Bundle intent);
        void setResult(Intent data);
        /**
         * A mode above zero makes clickNext hand the code back to the caller instead of moving on.
         */
        int getMode();
    }
}
