/*
 * Gets a Firebase Cloud Messaging token and reports it to a caller-supplied listener. getToken
 * hands off to the inner TokenFetcher, which does nothing unless a listener was set first. It
 * checks Google Play Services, then reuses a token saved with the same app version code, or asks
 * FirebaseMessaging for one asynchronously. A new token is saved with the version code before
 * onDone(token) is called. Failures end in onDone("").
 */
package net.brabevel.common.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;

/**
 * 클라이언트(실행) Firebase
 */
public class FCMBuilder<T extends FCMBuilder> {
    /**
     * Application-wide context from the constructor argument, used for the version lookup, the
     * Play Services check and preferences.
     */
    private final Context appContext;
    /**
     * Created once per builder, so the listener and retry count persist across repeated getToken
     * calls on the same instance.
     */
    private final TokenFetcher tokenFetcher;

    public FCMBuilder(Context c) {
        this.appContext = c.getApplicationContext();
        this.tokenFetcher = new TokenFetcher();
    }

    /**
     * 토큰 확인 및 생성
     */
    public T getToken() {
        if (tokenFetcher != null) {
            tokenFetcher.fetchToken();
        }
        // Unchecked self-cast for chaining, sound when a subclass names itself as T, as
        // FCMHelper.Builder does.
        return (T) this;
    }

    /**
     * Must be called before getToken, because fetchToken returns at once when no listener is set.
     */
    public T setOnFirebaseInstanceIdListener(OnFirebaseInstanceIdListener listener) {
        if (tokenFetcher != null) {
            tokenFetcher.setListener(listener);
        }
        return (T) this;
    }

    /**
     * 토큰 받아오는 내부 클래스
     */
    class TokenFetcher {
        private static final String SENDER_ID = "YOUR_FCM_SENDER_ID"; //구글 프로젝트 ID
        /**
         * Counts failed requests and is never reset, so it accumulates across fetches on this
         * fetcher.
         */
        private int retryCount = 0;         //재시도 횟수
        private OnFirebaseInstanceIdListener listener;
        private String token;

        public TokenFetcher() {
            super();
        }

        private int getAppVersion() {
            return DeviceUtil.getAppVersionCode(appContext);
        }

        /**
         * 저장된 디바이스 아이디 확인
         *
         * 저장 당시의 앱버전과 현재 앱버전이 다르면 빈 문자열을 돌려줌
         */
        private String loadSavedToken() {
            final String registeredDeviceId = PreferenceUtil.getInstance().getDeviceId();
            if (Utils.isEmpty(registeredDeviceId)) {
                return "";
            }

            int registeredVersionCode = PreferenceUtil.getInstance().getVersionCode();
            int currentVersionCode = getAppVersion();
            // Example: token saved under version 12, app now at 13, so "" is returned and a fresh
            // token is requested.
            if (registeredVersionCode != currentVersionCode) {
                return "";
            }

            return registeredDeviceId;
        }

        /**
         * 토근 확인
         */
        private void fetchToken() {
            // Without a listener nothing runs, not even the Play Services check.
            if (listener == null) return;

            try {
                if (checkPlayServices()) {
                    token = loadSavedToken();
                    // A saved token is reported without any network request or re-save.
                    if (!Utils.isEmpty(token)) {
                        if (listener != null) {
                            listener.onDone(token);
                        }
                        return;
                    }

                    // Asynchronous: the result arrives later through the callbacks in
                    // requestToken.
                    requestToken();
                } else {
                    if (listener != null) {
                        // checkPlayServices has already sent onError(resultCode), so the listener
                        // sees onError and then onDone("").
                        listener.onDone("");
                        return;
                    }
                }
            } catch (Exception e) {
                // Any exception from the check or from starting the request also ends in
                // onDone("").
                e.printStackTrace();

                if (listener != null) {
                    listener.onDone("");
                }
            }
        }

        /**
         * 토큰 요청
         */
        private void requestToken() {
            // A failed task reaches both callbacks; only handleTokenFailure answers it, retrying
            // once before sending onDone("").
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> handleTokenResult(task))
                    .addOnFailureListener(e -> handleTokenFailure(e));
        }

        private SharedPreferences getPreferences() {
            return appContext.getSharedPreferences("oitalk_fcm", Context.MODE_PRIVATE);
        }

        /**
         * 구글 플레이 서비스 체크
         */
        private boolean checkPlayServices() {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(appContext);
            if (resultCode == ConnectionResult.SUCCESS) {
                return true;
            }
            if (listener != null) {
                listener.onError(resultCode);
            }

            return false;
        }

        /**
         * 토큰 수신 성공 처리
         */
        private void handleTokenResult(Task<String> task) {
            if (!task.isSuccessful()) {
                // A canceled task gets onDone("") here; any other unsuccessful task returns
                // silently here.
                if (task.isCanceled() && listener != null) {
                    listener.onDone("");
                }
                return;
            }

            token = task.getResult();
            // Saved before notifying, so a later fetch under the same version finds it.
            saveToken(token);
            if (listener != null) {   // Success
                listener.onDone(token);
            }
        }

        /**
         * 토큰 수신 실패 처리
         */
        private void handleTokenFailure(Exception e) {
            e.printStackTrace();
            retryCount += 1;
            // First failure makes retryCount 1 and retries; the second makes it 2 and sends
            // onDone("").
            if (retryCount < 2) {   // retry
                requestToken();
            } else if (listener != null) {
                listener.onDone("");
            }
        }

        /**
         * 디바이스 ID 저장
         *
         * @param deviceId      디바이스 ID
         */
        private void saveToken(final String deviceId) {
            // Pairs the token with the current version code, the pair loadSavedToken compares.
            PreferenceUtil.getInstance().putDeviceIdAndVerCode(deviceId, getAppVersion());
        }

        private void setListener(OnFirebaseInstanceIdListener listener) {
            this.listener = listener;
        }

    }

    /**
     * onError receives the raw Play Services result code; onDone receives the token, or "" on any
     * failure.
     */
    public interface OnFirebaseInstanceIdListener {
        void onDone(String token);
        void onError(int errorCode);
    }
}
