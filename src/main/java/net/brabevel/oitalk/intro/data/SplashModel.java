/*
 * Runs the splash screen's startup checks and reports each outcome to a
 * SplashContract.OnSplashModelListener, normally the presenter. checkVerify asks Version whether
 * an update is needed. auth either reports a logged-out state after a short delay, or fetches a
 * Firebase token and then either re-registers the device or loads the account, ending in
 * onAuthDone or onError. clearCache tears down app data on a background thread, after which
 * checkAccountState asks the server whether the phone number has an account. Each listener
 * notification first checks for a null listener, so results that arrive after the listener is
 * cleared are dropped.
 */
package net.brabevel.oitalk.intro.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import net.brabevel.common.fcm.FCMBuilder;
import net.brabevel.common.fcm.FCMHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.intro.presenter.SplashContract;
import net.brabevel.oitalk.version.OnVersionListener;
import net.brabevel.oitalk.version.Version;

public class SplashModel extends BaseModel<SplashContract.OnSplashModelListener> {

    public SplashModel(Context context) {
        super(context);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        // With no listener set, init finishes without announcing onInitDone, so the view is never
        // told to build its UI.
        if (getListener() == null) {
            return;
        }

        getListener().onInitDone();
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public void checkVerify() {
        Version.with(getAppContext())
                .setOnVersionListener(new OnVersionListener() {
                    @Override
                    public void onUpdate(int update) {
                        // The version result is handed to the main thread before it reaches the
                        // listener, because the listener drives view changes.
                        executeMainThread(() -> notifyNeedUpdate(update));
                    }

                    private void notifyNeedUpdate(int update) {
                        if (getListener() == null) {
                            return;
                        }

                        // Example: update 1 gives needUpdate true and essential false, update 2
                        // gives both true, and update 0 gives both false, which makes the
                        // presenter go on to auth.
                        getListener().onNeedUpdate(update > 0, update == 2);
                    }

                    // A version-check error produces no listener call, so the splash flow gets no
                    // result from this check.
                    @Override
                    public void onError(int error) {
                    }
                })
                .checking();
    }

    public boolean isLogout() {
        return MyAccount.getInstance().isEmpty();
    }

    private void notifyLoggedOut() {
        if (getListener() == null) {
            return;
        }

        getListener().onAccountState(false);
    }

    public void auth() {
        if (isLogout()) {
            if (getListener() != null) {
                // The no-argument Handler binds to the calling thread's Looper, so auth must run
                // on a thread that has one; the logged-out result arrives 300 ms later.
                new Handler().postDelayed(() -> notifyLoggedOut(), 300);
            }
            return;
        }

        getFirebaseInstanceId((resultCode, result) -> onTokenReceived(resultCode, result));
    }

    private void onTokenReceived(int resultCode, Object result) {
        // The token is this device's push registration id, which updateDevice sends as the
        // device id (App.getDefaultDeviceInfo).
        if (result instanceof String && !isEmpty((String) result)) {
            App.setRegistrationId((String) result);
        }

        // needsSetup picks between a full device update and a plain account fetch, and both paths
        // end in a listener callback.
        if (needsSetup()) {
            ApiClient.getInstance().updateDevice((r1, r2) -> handleDeviceUpdated(r1, r2));
        } else {
            // The account result is not inspected here: this path reports onAuthDone whatever the
            // server returns.
            ApiClient.getInstance().getAccount(MyAccount.getInstance().getId(), (r1, r2) -> handleAccountLoaded(r1, r2));
        }
    }

    private void handleDeviceUpdated(int resultCode, Object result) {
        if (getListener() == null) {
            return;
        }

        // Example: resultCode 1 with result -31 reports onError(-31); resultCode 1 with result 5,
        // or resultCode 0, still reports onAuthDone.
        int error = result != null ? (int) result : 0;
        if (resultCode != 0 && error == -31) {
            getListener().onError(-31);
            return;
        }

        getListener().onAuthDone();
    }

    private void handleAccountLoaded(int resultCode, Object result) {
        if (getListener() != null) {
            getListener().onAuthDone();
        }
    }

    public void checkAccountState() {
        // When the account has no E.164 number, the device's own number is formatted to E.164 and
        // used instead.
        String to = MyAccount.getInstance().getMobiE164();
        if (Utils.isEmpty(to)) {
            to = PhoneNumberUtils.formattedNumberE164(getBaseContext(), DeviceUtil.getPhoneNumber(getBaseContext()));
        }

        ApiClient.getInstance().checkAccountState(to, (r1, r2) -> handleAccountState(r1, r2));
    }

    private void handleAccountState(int resultCode, Object result) {
        if (getListener() == null) {
            return;
        }

        boolean isAuth = false;
        // Only resultCode 0 reads the result as a boolean; every other code reports false.
        if (resultCode == 0) {
            isAuth = (boolean) result;
        }

        getListener().onAccountState(isAuth);
    }

    /**
     * Returns false when the account has no email, so such accounts always take the plain account
     * fetch. Otherwise it returns true when the stored language differs from the device language,
     * the stored app version differs from the installed one, or the stored Facebook token or
     * device id is empty.
     */
    private boolean needsSetup() {
        String email = MyAccount.getInstance().getEmail();
        if (isEmpty(email)) {
            return false;
        }

        if (!PreferenceUtil.getInstance().getCurrentLanguage().equals(DeviceUtil.getLan(getAppContext()))) {
            return true;
        }

        if (Utils.compareVersions(PreferenceUtil.getInstance().getAppVersion(), DeviceUtil.getAppVersion(getAppContext())) !=
                0) {
            return true;
        }

        if (isEmpty(PreferenceUtil.getInstance().getFbAccessToken())) {
            return true;
        }

        if (isEmpty(PreferenceUtil.getInstance().getDeviceId())) {
            return true;
        }

        return false;
    }

    public String getEmail() {
        return MyAccount.getInstance().getEmail();
    }

    public String getPhoneNumber() {
        return MyAccount.getInstance().getMobiPhone();
    }

    private void notifyCacheCleared() {
        if (getListener() == null) {
            return;
        }

        getListener().onClearCacheDone();
    }

    private void releaseAppData() {
        App.uninit();
        // The listener is told only after App.uninit has returned, and on the main thread.
        executeMainThread(() -> notifyCacheCleared());
    }

    public void clearCache() {
        // App.uninit runs off the main thread; its completion is reported through
        // notifyCacheCleared.
        executeBackgroundThread(() -> releaseAppData());
    }

    public void getFirebaseInstanceId(Callbacks.Callback2 resultCallback) {
        FCMHelper.with(getAppContext())
                .setOnFirebaseInstanceIdListener(new FCMBuilder.OnFirebaseInstanceIdListener() {
                    @Override
                    public void onDone(String token) {
                        if (resultCallback != null) {
                            // The token is forwarded with result code 0 directly, without
                            // switching threads, so onTokenReceived runs on whichever thread this
                            // listener is called on.
                            resultCallback.onDone(0, token);
                        }
                    }

                    @Override
                    public void onError(int error) {
                        // On a token error the result callback is never called, so auth stops here
                        // and only the availability error reaches the listener, on the main
                        // thread.
                        executeMainThread(() -> notifyGoogleApiError(error));
                    }

                    private void notifyGoogleApiError(int error) {
                        if (getListener() == null) {
                            return;
                        }

                        getListener().onGoogleApiAvailabilityError(error, 9000);
                    }
                })
                .getToken();
    }

}
