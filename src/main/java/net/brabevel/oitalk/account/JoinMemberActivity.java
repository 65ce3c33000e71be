/*
 * Hosts a two-step member sign-up in which the steps are fragments added to one container under
 * the tags "step1" and "step2". Each fragment receives the presenter. The presenter is built in
 * onCreate and either started from the intent or restored from saved state; it then calls back
 * into this view to add steps, report errors by numeric code, and open the login, find-email,
 * think call, terms and group screens. Updates to the image, auth button and domain are forwarded
 * to whichever step fragment is found by tag. Back presses pop step fragments until one is left,
 * and after that the presenter decides what happens.
 */
package net.brabevel.oitalk.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.GoogleApiAvailability;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.data.JoinMemberModel;
import net.brabevel.oitalk.account.presenter.JoinMemberContract;
import net.brabevel.oitalk.account.presenter.JoinMemberPresenter;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.group.GroupSelectionActivity;
import net.brabevel.oitalk.terms.TermsDetailViewActivity;
import net.brabevel.oitalk.terms.data.TermsType;

import java.util.List;

public class JoinMemberActivity extends BasePermissionActivityV2 implements JoinMemberContract.View {
    private JoinMemberContract.Presenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the layout is
        // inflated with it.
        setTheme(R.style.JoinMemberTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_member);
        setSoftKeyboardDetact(getWindow().getDecorView());
        // The presenter is assigned before onStart or onRestoreInstanceState, because both call
        // back into this view.
        setPresenter(new JoinMemberPresenter(this, new JoinMemberModel(this)));

        if(savedInstanceState == null) {
            presenter.onStart(getIntent());
        }
        else {
            // On recreation, FragmentManager brings back fragments that were built around the
            // previous presenter. They are removed before the new presenter restores its state
            // from the bundle.
            clearFragments();
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.label_join_membership), "");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(presenter != null) presenter.onDestroy();
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its own state into the same bundle that onCreate later passes to
        // onRestoreInstanceState.
        if(presenter != null) presenter.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // showFragment puts every step on the back stack, so step1 plus step2 counts 2 and a pop
        // returns to step1. With only step1 left (count 1), leaving is handed to the presenter.
        if(getSupportFragmentManager().getBackStackEntryCount() > 1) getSupportFragmentManager().popBackStack();
        else {
            if(presenter != null) presenter.clickGoBack();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Debug.trace("++++++++++++ JoinMemberActivit onNewIntent");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.trace("+++++++++++++ JoinMemberActivity onConfigurationChanged");
    }

    public void clearFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // Each fragment is removed in its own transaction, allowing state loss because this
            // runs during onCreate on a recreated activity. The whole back stack is then popped
            // inclusively so the entry count starts again from zero.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQ_CODE_FINDEMAIL_RESULT:      // find email result
                // Cancelled find-email results are dropped; only RESULT_OK data reaches the
                // presenter.
                if(resultCode == RESULT_OK) {
                    if (presenter != null) presenter.onFindEmailResult(data);
                }
                break;

            case REQ_CODE_THINKCALL_RESULT:      // thinkcall results
            case REQ_CODE_THINKCALL_RESULT_1:
                // Both think call request codes go to the presenter together with the code so it
                // can tell them apart. The result code is not checked; only a null intent is
                // skipped.
                if (data != null) {
                    if (presenter != null) presenter.onThinkCallCompleted(requestCode, data);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClickNavi() {
        // The navigation button behaves exactly like the system back press.
        onBackPressed();
    }

    @Override
    public void setPresenter(JoinMemberContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void startProgress() {
        if(presenter == null) return;
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        // Unlike GroupTypeSelectionActivity, the stored id is reset before hiding rather than
        // after.
        if(presenter != null) presenter.setProgressId(-1);
        hideProgress(progressId, callback);
    }

    @Override
    public void showPhotoListBox() {
        showSelectDefaultPhotoList();
    }

    @Override
    public void showErrorToast(int errorCode) {
        String message = "";
        // Only the two codes listed here have a toast message; any other code returns without
        // showing anything.
        switch (errorCode) {
            case -100004:
                message = getString(R.string.msg_invalid_phoneNumber);
                break;

            case -100077:
                message = getString(R.string.msg_contact_sync_fail);
                break;

            default:
                return;
        }
        showToast(message);
    }

    @Override
    public void showErrorBox(int errorCode, String... info) {
        // Cases that need their own dialog show it and return. The rest set a message and fall
        // through to the plain box at the end. Unlisted codes go to showErrorToast, so -100004,
        // for example, shows a toast and an unknown code shows nothing.
        String message = "";
        switch (errorCode) {
            case 11000:
                message = getString(R.string.alert_multi_device_comment);
                break;

            case -100010:
                message = getString(R.string.msg_empty_name);
                // The input-validation cases use a titled box, naming the field to fix.
                showMessageBox(getString(R.string.label_input_name), message);
                return;

            case -100001:
                message = getString(R.string.msg_empty_email);
                showMessageBox(getString(R.string.label_input_email), message);
                return;

            case -100002:
                message = getString(R.string.msg_invalid_email);
                showMessageBox(getString(R.string.label_input_email), message);
                return;

            case -100005:
                showNeedThinkCallBox();
                return;

            case -24:
                // A phone number already in use offers a find-join-info button. The dismiss result
                // goes to onFindEmailDialogResult, which opens the find-email screen only for the
                // positive button.
                MessageBox.with(this)
                        .setMessage(getString(R.string.msg_already_exists_phone_no))
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setPositiveButton(getString(R.string.label_find_join_info))
                        .setOnDismissListener(which ->  onFindEmailDialogResult(which))
                        .show();
                return;

            case -25: {
                // The builder is kept in a variable so the cancel listener can dismiss that same
                // box. The negative button is labelled login and leads to presenter.clickLogin.
                MessageBox.Builder emailBuilder = MessageBox.with(this);
                emailBuilder
                        .setMessage(getString(R.string.msg_already_exists_email))
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setNagativeButton(getString(R.string.label_login))
                        .setOnCancelListener(()->emailBuilder.dismiss())
                        .setOnClickListener(which -> onLoginDialogResult(which))
                        .show();
                return;
            }

            case -100006:
                message = getString(R.string.msg_auth_failed);
                break;

            case -1:
                message = getString(R.string.msg_network_disconnected);
                break;

            case -100003:
                message = getString(R.string.msg_input_phonenumber);
                break;

            case -100076:
                message = getString(R.string.alert_3rd_terms_not_checked);
                break;

            case -100011:
                message = getString(R.string.msg_do_not_agree_serivce_terms);
                break;

            case -100078:
                message = getString(R.string.msg_join_failed);
                break;

            case -53:
                message = getString(R.string.msg_not_exists_account);
                break;

            case -4601:
                message = getString(R.string.msg_not_enough_count_of_pkp_sub);
                break;

            default:
                showErrorToast(errorCode);
                return;
        }

        showMessageBox(message);
    }

    private void onLoginDialogResult(int which) {
        // Only the negative (login) button acts; positive just closes the box.
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if(presenter != null) presenter.clickLogin();
                break;

            default:
                break;
        }
    }

    private void showNeedThinkCallBox() {
        // The dismiss result of this confirmation goes to onThinkCallDialogResult.
        MessageBox.with(this)
            .setTitle(getString(R.string.label_cleansing_confirm_title))
            .setMessage(getString(R.string.msg_continuation_thinkcall))
            .setButtonType(BaseDialog.BTNType.OKCANCEL)
            .setNagativeButton(getString(R.string.label_cancel))
            .setOnDismissListener(which -> onThinkCallDialogResult(which))
            .show();
    }

    private void onThinkCallDialogResult(int which) {
        switch (which) {
            // Only the positive button starts the think call request; cancelling does nothing
            // further.
            case DialogInterface.BUTTON_POSITIVE:
                // REQ_CODE_THINKCALL_RESULT_1 comes back through the think call case of
                // onActivityResult.
                if(presenter != null) presenter.clickThinkCallRequest(REQ_CODE_THINKCALL_RESULT_1);
                break;
        }
    }

    private void onFindEmailDialogResult(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                startFindEmailActivity();
                break;
        }
    }

    private static void onJoinDoneDismissed(int which) {
    }

    @Override
    public void showGoogleApiAvailabilityErrorBox(int availabilityErrorCode, int requestCode) {
        try {
            final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            final boolean userResolvableError = googleApiAvailability.isUserResolvableError(availabilityErrorCode);
            // Errors the user cannot resolve skip the dialog: the exception thrown here is caught
            // below and only logged.
            if (!userResolvableError) {
                throw new Exception("FCM: This device is not supported.");
            }

            // requestCode is passed through so the dialog's outcome comes back to onActivityResult
            // under that code.
            Dialog dialog = googleApiAvailability.getErrorDialog(this, availabilityErrorCode, requestCode);
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showThinkCallErrorBox(int errorCode) {
        String errorMessage = getThinkCallErrorMessage(errorCode);
        // For -100004 the message is shown as a toast instead of a box.
        if(errorCode == -100004) {
            showToast(errorMessage);
            return;
        }

        // If no message is mapped for the code, the generic think call failure text is used.
        showMessageBox(Utils.isEmpty(errorMessage) ? getString(R.string.msg_failed_thinkcall_request) : errorMessage);
    }

    @Override
    public void showJoinDoneBox(String id) {
        String message = getString(R.string.msg_send_sms_used_email);
        String idLabel = getString(R.string.label_id);
        MessageBox.with(this)
                .setMessage(message + "\n" + idLabel + " : " + id)
                .setButtonType(BaseDialog.BTNType.OK)
                .setOnDismissListener(which -> onJoinDoneDismissed(which))
                .show();
    }

    @Override
    public void startGroupTypeSelectionActivity() {
        Intent intent = new Intent(this, GroupTypeSelectionActivity.class);
        intent.putExtra("is_join", true);
        startActivity(intent);
        // finishAffinity closes this activity and the ones below it in the task with the same
        // affinity, so back cannot return into sign-up.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void startGroupSelectionActivity() {
        Intent intent = new Intent(this, GroupSelectionActivity.class);
        intent.putExtra("is_join", true);
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void startFindEmailActivity() {
        Intent intent = new Intent(this, FindEmailActivity.class);
        startActivityForResult(intent, REQ_CODE_FINDEMAIL_RESULT);
    }

    @Override
    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("is_join", true);
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void startLoginActivity(String email, String phoneNumber, String regionCode, String tranId, boolean forResult) {
        Intent intent = new Intent(this, LoginActivity.class);
        // Empty values are left out, so the login screen sees no extra at all rather than an empty
        // string.
        if(!Utils.isEmpty(email)) intent.putExtra("email", email);
        if(!Utils.isEmpty(phoneNumber)) intent.putExtra("phone_number", phoneNumber);
        if(!Utils.isEmpty(regionCode)) intent.putExtra("region_code", regionCode);
        if(!Utils.isEmpty(tranId)) intent.putExtra("tran_id", tranId);
        // In result mode, the extras are handed back to the caller through setResult instead of
        // starting a new LoginActivity; in both modes this screen finishes.
        if(forResult) setResult(RESULT_OK, intent);
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void startThinkCallPopupActivity(String url, boolean disableBack, int callType) {
        thinkcallRequest(url, disableBack, callType);
    }

    @Override
    public void startTermsDetailViewActivity(TermsType type) {
        Intent intent = new Intent(this, TermsDetailViewActivity.class);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void initUi() {
        // Setup only adds step1; step2 is added later through addJoinMemberFragmentStep2.
        addJoinMemberFragmentStep1();
    }

    @Override
    public void addJoinMemberFragmentStep1() {
        // Step1 appears without animation and step2 slides in. Their tags are the ones the lookups
        // below depend on.
        showFragment(JoinMemberFragmentStep1.newInstance(presenter), false, "step1");
    }

    @Override
    public void addJoinMemberFragmentStep2() {
        showFragment(JoinMemberFragmentStep2.newInstance(presenter), true, "step2");
    }

    private void showFragment(BaseFragmentV2 fragment, boolean anim, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(anim) {
            // The order is enter, exit, pop-enter, pop-exit, so right_in plays when step2 is added
            // and right_out when it is popped.
            transaction.setCustomAnimations(R.anim.right_in, 0, 0, R.anim.right_out);
        }
        transaction.add(R.id.fragment_container, fragment, tag);
        // Every step goes on the back stack, which the count in onBackPressed relies on.
        // commitAllowingStateLoss avoids an exception if this runs after state was saved.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setDomainClickable(boolean clickable) {
        Fragment fragment = findFragmentByTag("step2");
        // If step2 is missing or is not the expected type, the call is ignored.
        if(!(fragment instanceof JoinMemberFragmentStep2)) return;
        ((JoinMemberFragmentStep2) fragment).setDomainClickable(clickable);
    }

    @Override
    public void onDefaultImage() {
        BaseFragmentV2 fragment = findFragmentByTag("step1");
        if(fragment == null) return;

        fragment.onDefaultImage();
        // Resetting to the default image clears the presenter's file entry with empty path and
        // name.
        if(presenter != null) presenter.addFiles("", "");
    }

    @Override
    public void onCropImage(String path, String fileName) {
        BaseFragmentV2 fragment = findFragmentByTag("step1");
        if(fragment == null) return;

        fragment.onCropImage(path, fileName);
        // The cropped file's path and name are recorded with the presenter after the fragment
        // shows the image.
        if(presenter != null) presenter.addFiles(path, fileName);
    }

    @Override
    public void updateAuthButton(boolean clickable) {
        Fragment fragment = findFragmentByTag("step1");
        if(!(fragment instanceof JoinMemberFragmentStep1)) return;
        ((JoinMemberFragmentStep1) fragment).updateAuthButton(clickable);
    }

    @Override
    public void updateDomain(String domain, boolean enable) {
        Fragment fragment = findFragmentByTag("step2");
        if(!(fragment instanceof JoinMemberFragmentStep2)) return;
        ((JoinMemberFragmentStep2) fragment).updateDomain(domain, enable);
    }
}
