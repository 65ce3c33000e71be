/*
 * Fetches link-preview data by posting JSON requests one at a time on a worker thread and reports
 * each outcome on the main thread. send queues an Item with the target URL, the body, the response
 * class and a callback, and the first enqueue starts the thread. The run loop takes items, posts
 * them with executeHttp, and retries once after refreshToken when the server reports an invalid
 * token. Results, progress and cancellation reach callers through postMessage and the main-looper
 * handler, which also caches successful previews in the database. send does nothing until init has
 * created the instance. requestPreview sends through ApiClient and UrlPreviewListener instead of
 * the queue.
 */
package net.brabevel.oitalk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.volley.ProgressHttpEntityWrapper;
import net.brabevel.oitalk.database.DBManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUrlPreview implements Runnable {
    /**
     * These are the values of Status.status. run moves an item from PENDING to RUNNING, then to
     * SUCCESSFUL or FAILED. This class reads CANCELED but never assigns it.
     */
    public static final int STATUS_SUCCESSFUL = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_RUNNING = 3;
    public static final int STATUS_PENDING = 4;
    public static final int STATUS_CANCELED = 5;
    /**
     * Every message uses MSG_WHAT as its what and carries one of the codes below in arg1, so stop
     * can drop all pending messages with a single removeMessages call.
     */
    private static final int MSG_WHAT = 1;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILED = 2;
    private static final int MSG_PROGRESS = 3;
    private static final int MSG_CANCELED = 4;
    /**
     * init creates this process-wide instance and uninit clears it; send looks it up on every
     * call.
     */
    private static GetUrlPreview instance = null;
    /**
     * The thread runs this object's run loop. enqueue creates it lazily and run sets it back to
     * null on exit, so the next enqueue starts a fresh thread.
     */
    private Thread thread = null;
    /**
     * stop sets this to end the loop; run's finally resets it to false so a later enqueue can run
     * the worker again.
     */
    private boolean stopped = false;
    /**
     * This is an unbounded FIFO. enqueue adds from the caller's thread and run blocks on take
     * until an item arrives.
     */
    private BlockingQueue<Item> queue = new LinkedBlockingQueue<Item>();

    /**
     * The handler delivers worker results on the main thread, so every Callback method and the
     * database insert for successes run there.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;

            switch (msg.what) {
                case MSG_WHAT:
                    switch (msg.arg1) {
                        case MSG_SUCCESS: {
                            Item item = (Item)msg.obj;
                            if (item != null) {
                                boolean success = true;
                                // DB에 저장
                                // completed to fetch data
                                Api.UrlPreviewInfo urlPreview = (Api.UrlPreviewInfo)item.status.result;
                                // Under MSG_SUCCESS the result is the object Gson built from
                                // responseObjClass; the server may still report a failure in
                                // data.error, which turns this into an error callback.
                                if (urlPreview != null) {
                                    success = urlPreview.data.error == null ? true : false;
                                    // Only previews that carry a URL are cached, keyed by the
                                    // item's original item_url.
                                    if (success && !TextUtils.isEmpty(urlPreview.data.url)) {
                                        DBManager.getInstance().insertUrlPreview(item.item_url, urlPreview, false);
                                    }
                                }
                                if (item.callback != null) {
                                    if (success) {
                                        item.callback.onSendComplete(item.status.result);
                                    } else {
                                       // success can only be false when urlPreview was non-null
                                       // and carried an error, so this cast reads that same error
                                       // object.
                                       Api.UrlPreviewInfo.UrlPreviewError err = ((Api.UrlPreviewInfo)item.status.result).data.error;
                                        item.callback.onSendError(err.status, err.message);
                                    }
                                }
                            }
                            break;
                        }
                        case MSG_FAILED: {
                            Item item = (Item)msg.obj;
                            if (item != null) {
                                if (item.callback != null) {
                                    // The failure carries the code and message set on the result:
                                    // either the server's error or the ErrorResult that run builds
                                    // when the request throws.
                                    item.callback.onSendError(item.status.result.getErrCode(), TextUtils.isEmpty("") ? item.status.result.getErrMsg() : "");
                                }
                            }
                            break;
                        }
                        case MSG_PROGRESS: {
                            Item item = (Item)msg.obj;
                            if (item != null) {
                                if (item.callback != null) {
                                    // executeHttp's upload callback last wrote this fraction. The
                                    // same Status object keeps being updated, so the handler may
                                    // read a newer value than the one current when the message was
                                    // posted.
                                    item.callback.onSendProgress(item.status.progress);
                                }
                            }
                            break;
                        }
                        case MSG_CANCELED: {
                            Item item = (Item)msg.obj;
                            if (item != null) {
                                if (item.callback != null) {
                                    item.callback.onSendCanceled();
                                }
                            }
                            break;
                        }
                    }
                    break;
            }

            return ret;
        }
    });

    private GetUrlPreview() {
    }

    /**
     * Only the first call has any effect. It marks the loop stopped, drops undelivered messages,
     * and interrupts the worker from a background thread, waiting up to 10 seconds for it to end
     * so the caller does not block.
     */
    private void stop() {
        if (stopped) {
            return;
        }

        stopped = true;

        // After this, callbacks for results still waiting in the message queue are never called.
        handler.removeMessages(MSG_WHAT);

        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (thread != null) {
                        // The interrupt makes a blocked queue.take throw, which ends the loop
                        // through run's outer catch.
                        thread.interrupt();
                        thread.join(10000);
                        thread = null;
                    }
                } catch (Exception e) {
                }
            }
        }, null);
    }

    /**
     * The item goes through ApiClient rather than the worker queue. UrlPreviewListener stores the
     * outcome in item.status.result and calls callback, and ReAuthCallback calls this method again
     * after a successful re-authentication.
     */
    final void requestPreview(Item request, Callbacks.Callback0 callback) {
        ApiClient.getInstance().postRequest(
            request.url,
            request.responseObjClass,
            null,
            new UrlPreviewListener(this, request, callback));
    }

    /**
     * Performs one blocking POST on the calling thread and stores the Gson-parsed body, typed by
     * request.responseObjClass, in request.status.result. A missing response entity or any I/O
     * error is thrown to the caller. Each call builds its own client and shuts it down afterwards.
     */
    private void executeHttp(final Item request) throws Exception {
        final HttpParams httpParams = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        // Redirects are not followed, so the body of a redirect response is what gets parsed.
        HttpClientParams.setRedirecting(httpParams, false);
        final DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
        httpclient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
            @Override
            public boolean retryRequest(IOException exception,
                                        int executionCount,
                                        HttpContext context) {
                // HttpClient counts executions from 1, so this returns false on the first failure
                // and I/O errors are never retried.
                return executionCount < 1;
            }
        });
        final HttpPost httpPost = new HttpPost(request.url);
        // The stored token is sent as x-access-token only when it is non-empty; run depends on the
        // server rejecting a stale token to trigger refreshToken.
        final String access_token = PreferenceUtil.getInstance(App.context()).getToken();
        if (access_token.length() > 0) {
            httpPost.addHeader("x-access-token", access_token);
        }
        if (request.requestBody != null) {
            httpPost.setHeader("Content-Type", "application/json");
            StringEntity stringEntity = new StringEntity(request.requestBody, HTTP.UTF_8);
            httpPost.setEntity(stringEntity);
        }
        // The wrapper reports upload progress. Each report updates the item's Status and, when a
        // callback exists, posts MSG_PROGRESS, so a large body can post many messages.
        HttpEntity httpEntity = new ProgressHttpEntityWrapper(httpPost.getEntity(),
                new ProgressHttpEntityWrapper.ProgressCallback() {
                    @Override
                    public void progress(float progress, long transferred) {
                        request.status.progress = progress;
                        request.status.transferred = transferred;
                        if (request.callback != null) {
                            postMessage(MSG_PROGRESS, request);
                        }
                    }
                });
        httpPost.setEntity(httpEntity);
        try {
            final HttpResponse resp = httpclient.execute(httpPost);
            if (resp.getEntity() != null) {
                final InputStream isRes = resp.getEntity().getContent();
                try {
                    StringBuilder sb = new StringBuilder();

                    // readLine strips the original line endings, so lines are rejoined with the
                    // platform separator before parsing.
                    String nl = System.getProperty("line.separator");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(isRes));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append(nl);
                    }
                    Gson gson = new Gson();
                    // Gson fills an instance of responseObjClass, which must extend Result for
                    // this cast to succeed.
                    request.status.result = (Result) gson.fromJson(sb.toString(), request.responseObjClass);
                } finally {
                    if (isRes != null) {
                        isRes.close();
                    }
                }
            } else {
                throw new Exception("response entry is null");
            }
        } finally {
            // Shutting down the connection manager releases the connection whether parsing
            // succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
    }

    private void fetchPreview(Item request, Callbacks.Callback0 callback) {
        requestPreview(request, callback);
    }

    /**
     * Builds a PENDING item and queues it, starting the worker thread first if none exists. method
     * and params are stored on the item, but executeHttp always sends an HttpPost.
     */
    private void enqueue(
            final String item_url,
            final String url,
            final int method,
            final String requestBody,
            final ApiClient.Params params,
            final Class<?> responseObjClass,
            final Callback callback) {
        // thread is null before the first request and again after run exits, such as after stop or
        // an interrupt.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        Item request = new Item();
        request.item_url = item_url;
        request.url = url;
        request.method = method;
        request.requestBody = requestBody;
        request.params = params;
        request.responseObjClass = responseObjClass;
        request.callback = callback;
        request.status = new Status();
        request.status.status = STATUS_PENDING;
        request.status.progress = 0.f;
        request.status.result = null;

        queue.add(request);
    }

    /**
     * Must run before send; repeated calls keep the existing instance.
     */
    public static void init() {
        if (instance == null) {
            instance = new GetUrlPreview();
        }
    }

    /**
     * Posts the account id, client secret and device info to the server's /auth/refresh endpoint
     * on the current thread. On success it stores the new token and client secret, so the next
     * executeHttp sends them. Returns STATUS_SUCCESSFUL or STATUS_FAILED; exceptions from
     * executeHttp propagate to run, which marks the item failed.
     */
    private int refreshToken() throws Exception {
        String urlstr = Consts.getServerUrl() + "/auth/refresh";

        final String account_id = App.getAccountId();
        String client_secret = PreferenceUtil.getInstance(App.context()).getClientSecret();

        JSONObject jsonObject = new JSONObject();
        // If a put throws, that field and any after it are left out, and the request is sent with
        // the rest.
        try {
            jsonObject.put("account_id", account_id);
            jsonObject.put("client_secret", client_secret);
            jsonObject.put("device", DeviceUtil.getDeviceInfos(App.context()));
        } catch (JSONException e1) {
        }

        Item request = new Item();
        request.url = urlstr;
        request.requestBody = jsonObject.toString();
        request.responseObjClass = Api.AccessTokenInfo.class;
        request.status = new Status();
        request.status.status = STATUS_PENDING;
        request.status.progress = 0.f;
        request.status.result = null;

        executeHttp(request);
        request.status.status = request.status.result.success() ? STATUS_SUCCESSFUL : STATUS_FAILED;
        if (request.status.status == STATUS_SUCCESSFUL) {
            Api.AccessTokenInfo accessTokenInfo = (Api.AccessTokenInfo) request.status.result;

            if (accessTokenInfo != null && accessTokenInfo.data != null) {
                PreferenceUtil.getInstance(App.context()).putAccessToken(accessTokenInfo.data.token, accessTokenInfo.data.client_secret);
            }
        }

        return request.status.status;
    }

    /**
     * Wraps the outcome code in arg1 and the item in obj under MSG_WHAT, the only what the handler
     * acts on.
     */
    private void postMessage(final int msg, Object obj) {
        Message message = Message.obtain();
        message.what = MSG_WHAT;
        message.arg1 = msg;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Does nothing when init has not been called or uninit has cleared the instance; the callback
     * then never fires.
     */
    public static void send(
            final String item_url,
            final String url,
            final int method,
            final String requestBody,
            final ApiClient.Params params,
            final Class<?> responseObjClass,
            final Callback callback) {
        GetUrlPreview instance = GetUrlPreview.instance;
        if (instance != null) {
            instance.enqueue(item_url, url, method, requestBody, params, responseObjClass, callback);
        }
    }

    /**
     * Stops the worker and clears the instance, so later send calls are ignored until init runs
     * again.
     */
    public static void uninit() {
        GetUrlPreview instance = GetUrlPreview.instance;
        if (instance != null) {
            instance.stop();
            GetUrlPreview.instance = null;
        }
    }

    /**
     * The handler calls every method on the main thread.
     */
    public interface Callback {
        void onSendProgress(float progress);
        void onSendComplete(Result result);
        void onSendError(int code, String msg);
        void onSendCanceled();
    }

    /**
     * One queued request. The worker thread writes its status and the main-thread handler reads
     * it.
     */
    public static class Item {
        public String item_url;
        public String url;
        public int method;
        public String requestBody;
        public ApiClient.Params params;
        public Class<?> responseObjClass;
        public Callback callback;
        public Status status;
    }

    /**
     * progress and transferred come from the upload wrapper; result holds either the parsed
     * response or an ErrorResult.
     */
    public static class Status {
        public int status;
        public float progress;
        public long transferred;
        public Result result;
        public boolean isPending() {
            return status == STATUS_PENDING;
        }
        public boolean isRunning() {
            return status == STATUS_RUNNING;
        }
        public boolean isSuccessful() {
            return status == STATUS_SUCCESSFUL;
        }
        public boolean isFailed() {
            return status == STATUS_FAILED;
        }
        public boolean isCanceled() {
            return status == STATUS_CANCELED;
        }
    }

    /**
     * Processes one item at a time until stopped or interrupted. A failure inside one item is
     * reported and the loop moves on. An exception outside the per-item try, such as an interrupt
     * during take, ends the thread.
     */
    @Override
    public void run() {
        try {
            if (stopped) {
                return;
            }
            while (!stopped && !thread.isInterrupted()) {
                Item request = queue.take();
                // stop may have been called while take was blocked; the item just taken is then
                // dropped without any callback.
                if (stopped) {
                    return;
                }
                try {
                    // Throwing sends a canceled item to the catch below, so it is reported with
                    // MSG_CANCELED instead of being run.
                    if (request.status.status == STATUS_CANCELED) {
                        throw new Exception();
                    }
                    request.status.status = STATUS_RUNNING;
                    request.status.progress = 0.f;
                    request.status.transferred = 0;

                    executeHttp(request);

                    // On an invalid-token error the token is refreshed once and the same item is
                    // sent again, overwriting status.result. If the refresh does not succeed, the
                    // original error result stays.
                    if (!request.status.result.success() && ApiErrorCode.isErrInvalidToken(request.status.result.getErrCode())) {
                        if (refreshToken() == STATUS_SUCCESSFUL) {
                            executeHttp(request);
                        }
                    }

                    request.status.status = request.status.result.success() ? STATUS_SUCCESSFUL : STATUS_FAILED;

                    postMessage(request.status.result.success() ? MSG_SUCCESS : MSG_FAILED, request);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An item whose status is CANCELED is reported as canceled. Any other
                    // exception becomes FAILED with code 0 and the exception's message, or
                    // "unknown" when it has none.
                    if (request.status.status == STATUS_CANCELED) {
                        postMessage(MSG_CANCELED, request);
                    } else {
                        request.status.status = STATUS_FAILED;
                        request.status.result = new Api.ErrorResult();
                        request.status.result.setError(0, e.getMessage() != null ? e.getMessage() : "unknown");
                        postMessage(MSG_FAILED, request);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Resetting both fields lets a later enqueue start a new worker even after stop.
            stopped = false;
            thread = null;
        }
    }
}
