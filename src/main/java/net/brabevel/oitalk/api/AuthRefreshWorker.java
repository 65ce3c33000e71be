/*
 * Runs access-token refresh requests on one lazily started background thread, shared through
 * getInstance. Callers queue a listener with refresh; the worker posts a body built from the
 * stored account id, client secret and device info, saves the new token on success, then notifies
 * and removes each queued listener. Listeners queued during a request share its outcome when the
 * notify loop reaches them, and any still queued afterwards cause another round instead of a wait.
 * Between rounds the thread waits on the instance monitor until refresh notifies it; an unexpected
 * exception fails every pending listener and ends the thread, and a later refresh starts a new
 * one.
 */
package net.brabevel.oitalk.api;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.APIError;
import net.brabevel.oitalk.api.model.Result;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 토큰 발급 Worker Thread
 *
 */
public class AuthRefreshWorker implements Runnable
{
    /**
     * Pending listeners; each one is answered once and then removed.
     */
    private BlockingQueue<OnAuthRefreshListener> listeners;
    private Thread thread;
    /**
     * Set when the worker thread exits and cleared again by refresh.
     */
    private boolean stopped;

    public static interface OnAuthRefreshListener {
        void onAuthRefreshDone(boolean success, int errCode);
    }

    public AuthRefreshWorker()
    {
        listeners = new LinkedBlockingQueue<OnAuthRefreshListener>();
        thread = null;
        stopped = false;
    }

    private static class InstanceHolder {
        private static final AuthRefreshWorker INSTANCE = new AuthRefreshWorker();
    }

    private RequestBody createRequestBody(@NonNull JSONObject jsonBody)
    {
        RequestBody body = RequestBody.create(jsonBody.toString(),
                MediaType.parse("application/json"));
        return body;
    }

    /**
     * A JSONException is only printed, and the body is sent with whichever fields were already
     * added.
     */
    private RequestBody buildRefreshBody()
    {
        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("account_id", PreferenceUtil.getInstance().getAccountId());
            jsonRoot.put("client_secret", PreferenceUtil.getInstance().getClientSecret());
            jsonRoot.put("device", DeviceUtil.getDeviceInfos(App.context(), PreferenceUtil.getInstance().getDeviceId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return createRequestBody(jsonRoot);
    }

    public static AuthRefreshWorker getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs under the same monitor as the wait in run. If the thread is busy with a request, notify
     * has no effect, but the listener stays queued and the size check before wait catches it.
     */
    public void refresh(OnAuthRefreshListener listener)
    {
        listeners.add(listener);
        if (listeners.size() > 0) {
            synchronized (this) {
                stopped = false;
                if (thread == null) {
                    thread = new Thread( this );
                    thread.start();
                } else {
                    notify();
                }
            }
        }
    }

    @Override
    public void run()
    {
        try {
            // Exits once stopped is set or the worker thread is interrupted.
            while (!stopped && !thread.isInterrupted()) {
                Debug.trace("@@@@@@@@@@@@ refresh token {");
                if (stopped) {
                    break;
                }

                Call<Api.AccessTokenInfo> call = ApiClient.getInstance().getApiInterface().postAuthRefresh(buildRefreshBody());
                int errCode = 0;
                Api.AccessTokenInfo response = null;
                try {
                    Response<Api.AccessTokenInfo> r = call.execute();
                    Result result = (r.body() != null)?  r.body() : null;
                    if (result == null || !result.success()) {
                        APIError error = (r.errorBody() != null) ? ErrorUtils.parseError(r) : null;
                        // Prefers the code parsed from the error body, then the code in the
                        // returned result, else -1; for example, no body and no error body gives
                        // -1. An IOException leaves errCode 0 and response null, so listeners
                        // receive false with 0.
                        errCode = (error != null) ? error.getErrCode() : (result != null) ? result.getErrCode() : -1;
                    } else {
                        response = r.body();
                        if (response != null && response.data != null) {
                            PreferenceUtil.getInstance().putAccessToken(response.data.token, response.data.client_secret);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Debug.trace("@@@@@@@@@@@@ refresh token }");

                for (OnAuthRefreshListener aListener : listeners) {
                    // Success requires a parsed body whose success() is true; errCode is 0 in that
                    // case.
                    aListener.onAuthRefreshDone(response != null && response.success(), errCode);
                    // work end; remove listener
                    listeners.remove(aListener);
                }
                // wait next work
                synchronized (this) {
                    // Sleeps only when nothing is queued; refresh's notify wakes it for the next
                    // round.
                    if (listeners.size() <= 0) {
                        wait();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.trace("######## Exception");
            try {
                // Each pending listener is told the refresh failed, with code 0.
                for (OnAuthRefreshListener aListener : listeners) {
                    aListener.onAuthRefreshDone(false, 0);
                    // work end; remove listener
                    listeners.remove( aListener );
                }
                synchronized (this) {
                    // Clearing the field lets the next refresh start a fresh thread.
                    if (thread != null) {
                        thread.interrupt();
                    }
                    thread = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            synchronized (this) {
                // Checked by identity so an older thread that is exiting does not clear a newer
                // thread that refresh has since started; after the catch block above has cleared
                // the field, this does nothing.
                if (thread == Thread.currentThread()) {
                    stopped = true;
                    thread = null;
                }
            }
            Debug.trace("######## thread stop");
        }
    }
}
