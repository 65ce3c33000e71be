package net.brabevel.oitalk.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;
import net.brabevel.common.badge.AppIconBadge;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.api.model.APIError;
import net.brabevel.oitalk.api.model.Result;

import retrofit2.Call;
import retrofit2.Response;

public class BadgesWorker implements Runnable
{
    private BlockingQueue<OnBadgesListener> listeners;
    private Thread thread;
    private boolean stopped;
    private int resultCode = 0;

    public static interface OnBadgesListener {
        void onBadgesDone(boolean success, int errCode);
    }

    public BadgesWorker()
    {
        listeners = new LinkedBlockingQueue<OnBadgesListener>();
        thread = null;
        stopped = false;
    }

    private static class InstanceHolder {
        private static final BadgesWorker INSTANCE = new BadgesWorker();
    }

    /**
     * Returns 0 on success and also when execute() throws IOException. Other codes come from the
     * error body or the result. On success, the badges, stored total and launcher icon are
     * updated.
     */
    private int fetchBadges(Call<Api.Badges> call)
    {
        int errCode = 0;

        try {
            Response<Api.Badges> r = call.execute();
            Result result = (r.body() != null)? r.body() : null;
            if (result != null && result.success()) {
                Api.Badges response = r.body();
                if (response != null && response.data != null) {
                    BadgeManager.getInstance().setBadges(response.data);
                    int totalCount = BadgeManager.getInstance().getBadgeTotalCount();
                    PreferenceUtil.getInstance().setAppBadgeCount(totalCount);
                    AppIconBadge.setBadge(App.getAppContext(), totalCount);
                }
            } else {
                APIError error = (r.errorBody() != null) ? ErrorUtils.parseError(r) : null;
                if (r.errorBody() != null) {
                    Debug.trace("##### err status = " + error.status());
                }
                errCode = (error != null) ? error.getErrCode() : result.getErrCode();
                Debug.trace("##### BadgesWorker err code : " + errCode + ", msg : " + ((error != null) ? error.getErrMsg() : result.getErrMsg()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Debug.trace("### network failure");
        }

        return errCode;
    }

    /**
     * Synchronized because resultCode is read and written while the object lock guards the
     * worker's wait and notify.
     */
    private synchronized int getResultCode()
    {
        return resultCode;
    }

    private synchronized void setResultCode(int errCode)
    {
        resultCode = errCode;
    }

    public static BadgesWorker getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Queues the listener, then either starts the worker thread or wakes it. Resetting stopped
     * lets a finished worker run again.
     */
    public void getBadges(OnBadgesListener listener)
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
            while (!stopped && !thread.isInterrupted()) {
                if (stopped) {
                    break;
                }
                Debug.trace("@@@@@@@@@@@@ BadgesWorker {");
                // resultCode is reset for each pass. The refresh and retry steps overwrite it, so
                // listeners get the last step's code.
                setResultCode(0);

                HashMap<String, String> params = new HashMap<>();
                // Every badge request carries ver=1.
                params.put("ver", "1");
                Call<Api.Badges> call = ApiClient.getInstance().getApiInterface().getBadges(MyAccount.getInstance().getId(), params);
                int errCode = fetchBadges(call);
                setResultCode(errCode);
                // Code -7 triggers a token refresh. A retry happens only when the refresh returns
                // a positive code. A Retrofit Call runs only once, so the retry uses a clone.
                if (getResultCode() < 0) {
                    if (getResultCode() == -7) {
                        int refreshCode = ApiClient.getInstance().refreshToken();
                        setResultCode(refreshCode);
                        if (getResultCode() > 0) {
                            errCode = fetchBadges(call.clone());
                            setResultCode(errCode);
                        }
                    }
                }
                Debug.trace("@@@@@@@@@@@@ BadgesWorker }");
                // Listeners are told success only when the final code is 0. Then the thread waits
                // after every pass, even with an empty queue, until getBadges() calls notify().
                synchronized (this) {
                    if (listeners.size() > 0) {
                        for (OnBadgesListener listener : listeners) {
                            listener.onBadgesDone(getResultCode() == 0, getResultCode());
                            // work end; remove listener
                            listeners.remove(listener);
                        }
                    }
                    wait();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.trace("######## Exception");
            try {
                // After an exception, each pending listener gets failure with code 0. Then the
                // thread interrupts itself.
                for (OnBadgesListener aListener : listeners) {
                    aListener.onBadgesDone(false, 0);
                    // work end; remove listener
                    listeners.remove( aListener );
                }
                synchronized (this) {
                    if (thread != null) {
                        thread.interrupt();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            // Marks the worker finished and clears the thread, so the next getBadges() starts a
            // new one.
            stopped = true;
            thread = null;
            Debug.trace("######## thread stop");
        }
    }
}
