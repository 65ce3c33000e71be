/*
 * Declares the login screen contract. It covers id-and-domain email entry with a domain list,
 * phone verification through the think-call popup, a find-email menu, hand-offs to join member and
 * cleansing, and QR or code-input entry. initUi gets all the initial form state and display flags
 * in one call. OnLoginModelListener lists the model's outcomes: find done, auth code sent to
 * email, email not found, auth done, and a Google API availability error.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class LoginContract {

    public interface Presenter extends BasePresenter {

        void clickFindEmail();
        void clickJoinMember();
        void clickSendAuthCodeToEmail();
        void clickLogin();
        /**
         * selectedId picks the chosen entry of the menu shown by showFindIdMenuListBox.
         */
        void clickFineEmailMenu(int selectedId);

        /**
         * Receive the activity results of the code-input and QR-scan screens opened by
         * startCodeInputActivity and startQRCodeScanActivity.
         */
        void setQrCodeInputResult(Intent data);
        void setQRCodeResult(Intent data);

        void onCleansingResult(Intent data);
        void onIDTextChanged(String id);
        void onDomainTextChanged(String domain);
        void onDomainChanged(String domain);
        void onPhoneNumberTextChanged(String phoneNumber);
        void onRegionCodeChanged(String regionCode);
        void onFindEmailResult(Intent data);
        void onJoinMemberResult(Intent data);

        /**
         * The request code goes to startThinkCallPopupActivity and comes back with the result in
         * onThinkCallCompleted.
         */
        void clickThinkCallRequest(int requestCode);
        void onThinkCallCompleted(int requestCode, Intent data);

    }

    public interface View extends BaseView<Presenter> {

        void startQRCodeScanActivity();
        void startCodeInputActivity();
        void startMainActivity(String groupId);
        void startJoinMemberActivity(String id, String domain, String phoneNumber, String regionCode);
        /**
         * The cleansing screen takes the same id, domain, phone number and region code as
         * startJoinMemberActivity.
         */
        void startCleansingActivity(String id, String domain, String phoneNumber, String regionCode);
        void startFindEmailActivity();

        void showFindIdMenuListBox();

        void updateAuthButton(boolean completed);
        void updatePhoneNumber(String phoneNumber, String regionCode, boolean editable);
        void updateDomain(String domain, boolean editable);
        void setDomainClickable(boolean editable);
        void updateEmail(String id, String domain, boolean fakeRequiredAuth);
        /**
         * Sets up the whole form at once. The booleans after the country list switch the email
         * mode, phone editing, fakeRequiredAuth, the QR entry and the find-id entry.
         */
        void initUi(String id, String domain, List<String> domains, String phoneNumber, String regionCode, List<String> displayCountries, boolean emailMode, boolean phoneNumberEditMode, boolean fakeRequiredAuth, boolean showQr, boolean showFindId);

        void showCleansingBox(String domain, String id);
        void showNeedThinkCallBox();

        void showGoogleApiAvailabilityErrorBox(int result, int requestCode);

        void startThinkCallPopupActivity(String phoneNumber, boolean forJoin, int requestCode);

        void onQrScanChanged(boolean showQr);

    }

    public interface OnLoginModelListener extends BaseModelListener {

        void onGoogleApiAvailabilityError(int result, int requestCode);
        void onFindDone();
        /**
         * Carries the same id, domain, phone number and region code set that
         * startJoinMemberActivity and startCleansingActivity take.
         */
        void onSendAuthCodeToEmail(String id, String domain, String phoneNumber, String regionCode);
        void onNotFoundEmail(String id);

        void onAuthDone();

    }

}
