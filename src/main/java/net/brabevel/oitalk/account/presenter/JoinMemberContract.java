/*
 * Declares the contract for member sign-up, which runs across two step fragments. It covers an id
 * and domain, phone verification through the think-call popup, an optional Google email, a name, a
 * checkbox, terms, and a profile photo. Presenter getters let the view read form state directly.
 * OnJoinMemberListener adds callbacks for a finished join and for a Google API availability error
 * carrying a result and a request code.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.terms.data.TermsType;

public class JoinMemberContract {

    public interface Presenter extends BasePresenter {

        boolean isGoogleEmailUsed();

        String getGoogleEmail();

        boolean isPhoneNumberEditingAvailable();

        String formattedNationalPhoneNumber();

        String getCountryName();

        List<String> getDisplayCountries();

        List<String> getDomains();

        String getId();
        String getDomain();
        String getPhoneNumber();

        /**
         * Reports whether phone verification has finished; the auth button and the move to step 2
         * depend on it.
         */
        boolean isThinkCallCompleted();

        void clickDone();
        void clickGoBack();
        void clickLogin();

        void setGoogleEmailChecked(boolean checked);

        void onIDTextChanged(String id);

        void onDomainTextChanged(String domain);
        void onDomainChanged(String domain);

        void onPhoneNumberTextChanged(String phoneNumber);

        void onFindEmailResult(Intent data);

        void onNameTextChanged(String name);

        void onCheckedChang(boolean checked);

        void onRegionCodeChanged(String s);

        /**
         * The request code goes to startThinkCallPopupActivity and comes back in
         * onThinkCallCompleted to tell the callers apart.
         */
        void clickThinkCallRequest(int requestCode);

        void onThinkCallCompleted(int requestCode, Intent data);

        void addFiles(String path, String name);

        void clickProfile();

        void clickNext();

        void clickTerms(TermsType termsType);

    }

    public interface View extends BaseView<Presenter> {

        void initUi();

        void startMainActivity();

        void startTermsDetailViewActivity(TermsType termsType);

        void showPhotoListBox();

        void addJoinMemberFragmentStep2();

        void addJoinMemberFragmentStep1();

        void showJoinDoneBox(String id);

        void updateDomain(String domain, boolean enabled);

        void setDomainClickable(boolean enabled);

        void startFindEmailActivity();

        void updateAuthButton(boolean completed);

        void startGroupTypeSelectionActivity();

        void startGroupSelectionActivity();

        /**
         * Opens login with an id, the phone number, the region code and a transaction id.
         * canGoBack comes from the model.
         */
        void startLoginActivity(String id, String phoneNumber, String regionCode, String tranId, boolean canGoBack);

        void showGoogleApiAvailabilityErrorBox(int result, int requestCode);

        void showThinkCallErrorBox(int error);

        /**
         * forJoin is passed through from the model.
         */
        void startThinkCallPopupActivity(String phoneNumber, boolean forJoin, int requestCode);

    }

    public interface OnJoinMemberListener extends BaseModelListener {

        void onJoinDone();
        void onGoogleApiAvailabilityError(int result, int requestCode);

    }

}
