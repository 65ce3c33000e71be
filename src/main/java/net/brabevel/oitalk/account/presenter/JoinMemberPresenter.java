/*
 * Drives the sign-up screen over JoinMemberModel. Form edits are written into the model, sometimes
 * followed by a refresh of the domain field or the auth button. Getters let the view read the
 * model and fall back to "", false or null once it is gone. Phone verification goes through the
 * think-call popup and its result. clickNext checks step 1 before showing step 2. clickDone checks
 * everything, starts progress and calls model.join, whose outcome comes back through onJoinDone,
 * onError or onGoogleApiAvailabilityError. After onDestroy every call is a no-op.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.account.data.JoinMemberModel;
import net.brabevel.oitalk.activity.base.ActivityRequestCodes;
import net.brabevel.oitalk.terms.data.TermsType;

public class JoinMemberPresenter implements JoinMemberContract.Presenter, JoinMemberContract.OnJoinMemberListener {

    private JoinMemberContract.View view;
    private JoinMemberModel model;

    public JoinMemberPresenter(JoinMemberContract.View view, JoinMemberModel model) {
        this.view = view;
        this.model = model;
        this.model.setListener(this);
    }

    @Override
    public boolean isFinished() {
        return model == null || view == null;
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        view.initUi();
    }

    @Override
    public boolean isGoogleEmailUsed() {
        // The getters check only the model, not isFinished, so they still answer when the view has
        // been cleared.
        return model != null && model.isGoogleEmailUsed();
    }

    @Override
    public String getGoogleEmail() {
        return model != null? model.getGoogleEmail() : "";
    }

    @Override
    public void setGoogleEmailChecked(boolean checked) {
        if (isFinished()) {
            return;
        }

        model.setGoogleEmailChecked(checked);
    }

    @Override
    public boolean isPhoneNumberEditingAvailable() {
        return model != null && model.isPhoneNumberEditingAvailable();
    }

    @Override
    public String formattedNationalPhoneNumber() {
        return model != null ? model.formattedNationalPhoneNumber() : "";
    }

    @Override
    public String getCountryName() {
        return model != null ? model.getCountryName() : "";
    }

    @Override
    public List<String> getDisplayCountries() {
        // Returns null, not an empty list, once the model is gone. The same holds for getDomains.
        return model != null ? model.getDisplayCountries() : null;
    }

    @Override
    public String getId() {
        return model != null ? model.getId() : "";
    }

    @Override
    public String getDomain() {
        return model != null ? model.getDomain() : "";
    }

    @Override
    public List<String> getDomains() {
        return model != null ? model.getDomains() : null;
    }

    @Override
    public String getPhoneNumber() {
        return model != null ? model.getPhoneNumber() : "";
    }

    @Override
    public boolean isThinkCallCompleted() {
        return model != null && model.isThinkCallCompleted();
    }

    @Override
    public void clickDone() {
        if (isFinished()) {
            return;
        }

        // A negative result from getError goes through onError. That path also calls stopProgress
        // with the stored id, even though clickDone has not started progress at that point.
        int error = model.getError();
        if (error < 0) {
            onError(error);
            return;
        }

        // Progress starts before join, so onJoinDone, onError or onGoogleApiAvailabilityError can
        // stop it later by the id from setProgressId.
        view.startProgress();
        model.join();
    }

    @Override
    public void onIDTextChanged(String id) {
        if (isFinished()) {
            return;
        }

        model.setId(id);
        // Clickability is refreshed only when a domain is already set. With an empty domain the
        // view is left as it is.
        if (!model.isEmpty(model.getDomain())) {
            view.setDomainClickable(model.isDomainEditingAvailable());
        }
    }

    @Override
    public void onDomainTextChanged(String domain) {
        if (isFinished()) {
            return;
        }

        model.setDomain(domain);
        // Only the clickable state changes here. onDomainChanged below also writes the domain text
        // back into the view.
        view.setDomainClickable(model.isDomainEditingAvailable());
    }

    @Override
    public void onDomainChanged(String domain) {
        if (isFinished()) {
            return;
        }

        model.setDomain(domain);
        view.updateDomain(domain, model.isDomainEditingAvailable());
    }

    @Override
    public void onPhoneNumberTextChanged(String phoneNumber) {
        if (isFinished()) {
            return;
        }

        model.setPhoneNumber(phoneNumber);
        // Each edit to the number re-reads isThinkCallCompleted, so the auth button always follows
        // the model.
        view.updateAuthButton(isThinkCallCompleted());
    }

    @Override
    public void onJoinDone() {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());

        // With no group yet, the new member chooses how to enter one (or only chats, to the main
        // screen). Otherwise go to group selection.
        if (!model.isExistGroup()) {
            view.startGroupTypeSelectionActivity();
        } else {
            view.startGroupSelectionActivity();
        }
    }

    @Override
    public void clickLogin() {
        if (isFinished()) {
            return;
        }
        // Login receives model.getEmail as the id. clickGoBack sends "" instead, and
        // onFindEmailResult sends the "email" extra from data. The other four arguments are the
        // same in all three.
        view.startLoginActivity(model.getEmail(), model.getPhoneNumber(), model.getRegionCode(), model.getTranId(), model.canGoBack());
    }

    @Override
    public void clickGoBack() {
        if (isFinished()) {
            return;
        }
        view.startLoginActivity("", model.getPhoneNumber(), model.getRegionCode(), model.getTranId(), model.canGoBack());
    }

    @Override
    public void onFindEmailResult(Intent data) {
        if (isFinished()) {
            return;
        }
        view.startLoginActivity(model.getIntentStr(data, "email"), model.getPhoneNumber(), model.getRegionCode(), model.getTranId(), model.canGoBack());
    }

    @Override
    public void onNameTextChanged(String name) {
        if (isFinished()) {
            return;
        }
        model.setName(name);
    }

    @Override
    public void onCheckedChang(boolean checked) {
        if (isFinished()) {
            return;
        }
        model.setChecked(checked);
    }

    @Override
    public void onRegionCodeChanged(String s) {
        if (isFinished()) {
            return;
        }
        model.setRegionCode(s);
        view.updateAuthButton(isThinkCallCompleted());
    }

    @Override
    public void clickThinkCallRequest(int requestCode) {
        if (isFinished()) {
            return;
        }

        // A negative value is shown directly with showErrorBox, not through onError, so
        // stopProgress is not called on this path.
        int networkError = model.isNetworkError();
        if (networkError < 0) {
            view.showErrorBox(networkError);
            return;
        }

        // The popup gets the E.164 number and the model's forJoin flag. The request code is echoed
        // back into onThinkCallCompleted.
        view.startThinkCallPopupActivity(model.getPhoneNumberE164(), model.isForJoin(), requestCode);
    }

    @Override
    public void onThinkCallCompleted(int requestCode, Intent data) {
        if (isFinished()) {
            return;
        }

        // The result is stored first, so the isThinkCallCompleted checks below reflect this call.
        model.onThinkCallResult(data);
        view.updateAuthButton(model.isThinkCallCompleted());
        // The auth button is updated for every request code. Only REQ_CODE_THINKCALL_RESULT_1 can
        // advance to step 2, and only once completed.
        if (requestCode != ActivityRequestCodes.REQ_CODE_THINKCALL_RESULT_1) {
            return;
        }

        if (model.isThinkCallCompleted()) {
            view.addJoinMemberFragmentStep2();
        }
    }

    @Override
    public void addFiles(String photoUri, String contentType) {
        if (isFinished()) {
            return;
        }
        // The parameters are named photoUri and contentType here, but path and name in the
        // contract; the values are passed to the model unchanged.
        model.addFiles(photoUri, contentType);
    }

    @Override
    public void clickProfile() {
        if (isFinished()) {
            return;
        }
        view.showPhotoListBox();
    }

    @Override
    public void clickNext() {
        if (isFinished()) {
            return;
        }

        // A negative step 1 error is reported through onError, which also stops progress.
        // Otherwise the step 2 fragment is added without calling join.
        int error = model.getStep1Error();
        if (error < 0) {
            onError(error);
            return;
        }

        view.addJoinMemberFragmentStep2();
    }

    @Override
    public void clickTerms(TermsType termsType) {
        if (isFinished()) {
            return;
        }
        view.startTermsDetailViewActivity(termsType);
    }

    @Override
    public void onError(int error) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        view.showErrorBox(error);
    }

    @Override
    public void onGoogleApiAvailabilityError(int result, int requestCode) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        // Progress is stopped before the Google API error box is shown. The result and request
        // code are passed on unchanged.
        view.showGoogleApiAvailabilityErrorBox(result, requestCode);
    }

    @Override
    public void setProgressId(int pid) {
        if (isFinished()) {
            return;
        }
        model.setProgressId(pid);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }
        model.init(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        if (isFinished()) {
            return;
        }
        model.saveInstanceState(state);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        if (isFinished()) {
            return;
        }
        model.restoreInstanceState(state);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // uninit runs only while a model is held. Clearing both fields makes isFinished true for
        // all later calls.
        if (model != null) {
            model.uninit();
        }
        model = null;
        view = null;
    }

}
