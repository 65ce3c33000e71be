/*
 * Connects a login screen to its LoginModel: user actions and screen results come in through the
 * Presenter methods, and the presenter checks or updates the model and then tells the view what to
 * show or start. The model reports the outcome of its own work (init, auth, find, errors) through
 * the listener methods, which it can reach because the constructor registers this object. Before a
 * model request the presenter starts a progress indicator, and each completion callback stops it
 * using the id kept in the model. Every method is a no-op once onDestroy has cleared the shared
 * view and model references.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.data.LoginModel;
import net.brabevel.oitalk.activity.base.ActivityRequestCodes;

public class LoginPresenter implements LoginContract.Presenter, LoginContract.OnLoginModelListener {
    /**
     * Both references are set to null by onDestroy, and isFinished treats either being null as
     * finished.
     */
    private LoginContract.View loginView = null;
    private LoginModel loginModel = null;

	/**
	 * Registering as the model's listener is what routes model results back into the on...
	 * callbacks below.
	 */
	public LoginPresenter(LoginContract.View view, LoginModel model) {
	    this.loginView = view;
        this.loginModel = model;
        model.setListener(this);
	}

    @Override
    public void clickFindEmail() {
        if(this.isFinished())
            return;

        this.loginView.showFindIdMenuListBox();
    }

    @Override
    public void clickFineEmailMenu(int type) {
        if(this.isFinished())
            return;

        // Type 0 opens the find-email screen. Type 1 opens QR scanning only when the model has a
        // transaction id, and otherwise shows an error box. Any other type is ignored.
        switch (type) {
            case 0:
                this.loginView.startFindEmailActivity();
                break;
            case 1:
                if(Utils.isEmpty(this.loginModel.getTranId())) {
                    this.loginView.showErrorBox(-100039);
                    return;
                }
                this.loginView.startQRCodeScanActivity();
                break;
        }
    }

    @Override
    public void clickJoinMember() {
		if(this.isFinished())
		    return;

		// A joined model shows an error instead of opening the join screen a second time.
		if(this.loginModel.isJoined()) {
		    // 이미 회원 가입이 된 상태이다.
			this.loginView.showErrorBox(-100104);
			return;
		}

		this.loginView.startJoinMemberActivity(this.loginModel.getEmail(), this.loginModel.getPhoneNumber(), this.loginModel.getRegionCode(), this.loginModel.getTranId());
	}

    @Override
    public void clickLogin() {
        if(this.isFinished())
            return;

        // A negative code from the model means the input is not valid for login: it is shown and
        // auth is not started. Zero or above goes on to auth.
        int errorCode = this.loginModel.getErrorCode();
        if(errorCode < 0) {
            this.loginView.showErrorBox(errorCode);
            return;
        }

        // The progress started here is stopped by whichever model callback arrives next, such as
        // onAuthDone or onError.
        this.loginView.startProgress();
        this.loginModel.auth();
    }

    @Override
    public void clickSendAuthCodeToEmail() {
        if(this.isFinished())
            return;

        this.loginModel.sendAuthCodeToEmail();
    }

    @Override
    public void clickThinkCallRequest(int requestCode) {
        // Returns silently when verification is already complete, so a second verification popup
        // is never opened.
        if(this.isFinished() || this.loginModel.isThinkCallCompleted())
            return;

        // As in clickLogin, a negative code blocks the popup and is shown to the user.
        int errorCode = this.loginModel.getThinkcallRequestAvailable();
        if(errorCode < 0) {
            this.loginView.showErrorBox(errorCode);
            return;
        }

        this.loginView.startThinkCallPopupActivity(this.loginModel.getPhoneNumberE164(), false, requestCode);
    }

    @Override
    public boolean isFinished() {
        return (this.loginModel == null || this.loginView == null);
    }

    @Override
    public void onAuthDone() {
		if(this.isFinished())
		    return;

		// Progress is stopped first, then the main screen opens on the tab the model chose.
		this.loginView.stopProgress(this.loginModel.getProgressId());
		this.loginView.startMainActivity(this.loginModel.getTabTag());
	}

    @Override
    public void onCleansingResult(Intent intent) {
		if(this.isFinished())
		    return;

		// The returned intent is not read: any result from the cleansing screen leads to the main
		// screen.
		this.loginView.startMainActivity(this.loginModel.getTabTag());
	}

    @Override
    public void onDestroy() {
        // The null check lets onDestroy run more than once without failing; uninit runs only while
        // the model is still held.
        if(this.loginModel != null)
            this.loginModel.uninit();

        this.loginModel = null;
        this.loginView = null;
    }

    @Override
    public void onDomainChanged(String domain) {
        if(this.isFinished())
            return;

        this.loginModel.setDomain(domain);
        this.loginView.updateDomain(domain, this.loginModel.isDomainEditingAvailable());
    }

    @Override
    public void onDomainTextChanged(String domain) {
        if(this.isFinished())
            return;

        // Unlike onDomainChanged, this stores the typed domain without pushing it back into the
        // view.
        this.loginModel.setDomain(domain);
        // When the full email matches the model's test id, the auth button is enabled without
        // verification, the stored phone number is cleared, and the view shows the test phone
        // number with region "KR".
        if(this.loginModel.isEqualsTestId(this.loginModel.getEmail())) {
            this.loginView.updateAuthButton(true);
            this.loginModel.setPhoneNumber("");
            this.loginView.updatePhoneNumber(this.loginModel.getTestPhoneNumber(), "KR", true);
        }
    }

    @Override
    public void onError(int errorCode) {
        if(this.isFinished())
            return;

        this.loginView.stopProgress(this.loginModel.getProgressId());
        // The email and the phone number in national format are passed as arguments that the error
        // box can show.
        this.loginView.showErrorBox(errorCode, new String[] { this.loginModel.getEmail(), this.loginModel.getNationalPhoneNumber(this.loginModel.getPhoneNumber()) });
    }

    @Override
    public void onFindDone() {
        if(this.isFinished())
            return;

        this.loginView.stopProgress(this.loginModel.getProgressId());
        this.loginView.updateEmail(this.loginModel.getId(), this.loginModel.getDomain(), this.loginModel.isDomainEditingAvailable());
    }

    @Override
    public void onFindEmailResult(Intent intent) {
        if(this.isFinished())
            return;

        // The model reads the intent first, so the getters below return the found email.
        this.loginModel.setEmailResult(intent);
        this.loginView.updateEmail(this.loginModel.getId(), this.loginModel.getDomain(), this.loginModel.isDomainEditingAvailable());
        this.loginView.updateAuthButton(this.loginModel.isThinkCallCompleted());
    }

    @Override
    public void onGoogleApiAvailabilityError(int errorCode, int requestCode) {
        if(this.isFinished())
            return;

        this.loginView.stopProgress(this.loginModel.getProgressId());
        this.loginView.showGoogleApiAvailabilityErrorBox(errorCode, requestCode);
    }

    @Override
    public void onIDTextChanged(String email) {
        if(this.isFinished())
            return;

        this.loginModel.setId(email);
        // Domain clickability is refreshed only when a domain is already set.
        if(!this.loginModel.isEmpty(this.loginModel.getDomain()))
            this.loginView.setDomainClickable(this.loginModel.isDomainEditingAvailable());

        // Same test-id handling as onDomainTextChanged, checked against the email built from the
        // new id.
        if(this.loginModel.isEqualsTestId(this.loginModel.getEmail())) {
            this.loginView.updateAuthButton(true);
            this.loginModel.setPhoneNumber("");
            this.loginView.updatePhoneNumber(this.loginModel.getTestPhoneNumber(), "KR", true);
        }
    }

	@Override
    public void onInitDone() {
        if(this.isFinished())
            return;

        // Fills the whole screen from the model's state once model init has finished.
        this.loginView.initUi(this.loginModel.getId(),
                              this.loginModel.getDomain(),
                              this.loginModel.getDomains(),
                              this.loginModel.getNationalPhoneNumber(this.loginModel.getPhoneNumber()),
                              this.loginModel.getCountryName(),
                              this.loginModel.getDisplayCountries(),
                              this.loginModel.isDomainEditingAvailable(),
                              this.loginModel.isPhoneNumberEditingAvailable(),
                              this.loginModel.isThinkCallCompleted(),
                              this.loginModel.isNavigationVisible(),
                              this.loginModel.isJoined());
	}

    @Override
    public void onJoinMemberResult(Intent intent) {
        if(this.isFinished())
            return;

        // The model takes in the join result first; the email, phone number and auth button are
        // then redrawn from it.
        this.loginModel.setJoinMemberResult(intent);
        this.loginView.updateEmail(this.loginModel.getId(), this.loginModel.getDomain(), this.loginModel.isDomainEditingAvailable());
        this.loginView.updatePhoneNumber(this.loginModel.getNationalPhoneNumber(this.loginModel.getPhoneNumber()), this.loginModel.getCountryName(), this.loginModel.isPhoneNumberEditingAvailable());
        this.loginView.updateAuthButton(this.loginModel.isThinkCallCompleted());
	}

    @Override
    public void onNotFoundEmail(String address) {
        if(this.isFinished())
            return;

        this.loginView.stopProgress(this.loginModel.getProgressId());
        // The address reported by the model is shown as the error box's argument.
        this.loginView.showErrorBox(-100012, address);
    }

    @Override
    public void onPhoneNumberTextChanged(String phoneNumber) {
        if(this.isFinished())
            return;

        this.loginModel.setPhoneNumber(phoneNumber);
        // The button first follows the verification state, then is forced on for the test id or a
        // test phone number. For example, an unverified test number ends up with the button
        // enabled.
        this.loginView.updateAuthButton(this.loginModel.isThinkCallCompleted());
        if(this.loginModel.isEqualsTestId() || this.loginModel.isTestPhoneNumber(phoneNumber))
            this.loginView.updateAuthButton(true);
    }

    @Override
    public void onRegionCodeChanged(String countryName) {
        if(this.isFinished())
            return;

		// The selected country name is handed to setRegionCode as is; changing region refreshes
		// the auth button.
		this.loginModel.setRegionCode(countryName);
        this.loginView.updateAuthButton(this.loginModel.isThinkCallCompleted());
	}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(this.isFinished()) return;

        this.loginModel.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(this.isFinished()) return;

        this.loginModel.saveInstanceState(outState);
    }

    @Override
    public void onSendAuthCodeToEmail(String fromEmail, String id, String domain, String tranId) {
        if(this.isFinished())
            return;

        this.loginView.stopProgress(this.loginModel.getProgressId());
        // Progress ends and the cleansing screen starts with the sender, the id, the domain and
        // the transaction id from the model.
        this.loginView.startCleansingActivity(fromEmail, id, domain, tranId);
    }

	@Override
	public void onStart(Intent intent) {
		if(this.isFinished())
		    return;
		
		this.loginModel.init(intent);
	}

    @Override
    public void onThinkCallCompleted(int requestCode, Intent data) {
		if(this.isFinished())
		    return;
		
		// The model stores the result before the button is refreshed from it.
		this.loginModel.onThinkCallResult(data);
		this.loginView.updateAuthButton(this.loginModel.isThinkCallCompleted());
		// Only REQ_CODE_THINKCALL_RESULT_1 continues straight into login after successful
		// verification. Other codes only refresh the button.
		if(requestCode == ActivityRequestCodes.REQ_CODE_THINKCALL_RESULT_1) {
            // clickLogin runs its own finished and error-code checks, so login can still be
            // refused here.
            if(this.loginModel.isThinkCallCompleted()) {
                this.clickLogin();
            }
		}
	}

    @Override
    public void setProgressId(int progressId) {
        if(this.isFinished())
            return;

        // Kept in the model so the completion callbacks can stop the matching progress indicator.
        this.loginModel.setProgressId(progressId);
    }

    @Override
    public void setQRCodeResult(Intent data) {
        if(this.isFinished())
            return;

        // A "mode_change" flag switches from the scanner to manual code entry. Otherwise the model
        // takes the scan result, and progress starts only when setQrScanResult returns true.
        if(this.loginModel.getIntentBoolean(data, "mode_change")) {
            this.loginView.startCodeInputActivity();
        } else {
            if(this.loginModel.setQrScanResult(data))
                this.loginView.startProgress();
        }
    }

    @Override
    public void setQrCodeInputResult(Intent data) {
        if(this.isFinished())
            return;

        // From manual entry, "mode_change" switches back to scanning. Otherwise the entered code
        // goes through the same setQrScanResult path as a scan.
        if(this.loginModel.getIntentBoolean(data, "mode_change")) {
            this.loginView.onQrScanChanged(true);
        } else {
            if(this.loginModel.setQrScanResult(data))
                this.loginView.startProgress();
        }
    }
}
