/*
 * Queues chat message uploads and sends them one at a time on a single worker thread, reporting
 * each outcome back on the main thread. send() lazily creates the singleton and the worker, then
 * adds an Item carrying the URL, JSON body, response type and callback. The worker takes items in
 * order and POSTs each through executeHttp. If the server reports an invalid token, it refreshes
 * the token once and resends. Results go to uiHandler as messages, where the callbacks run and the
 * chat database records the server chat id or marks the message failed. An Item's Status object is
 * shared between the worker, cancelSend and the main-thread handler.
 */
package net.brabevel.oitalk.chat.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiErrorCode;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.volley.ProgressHttpEntityWrapper;
import net.brabevel.oitalk.database.DBManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All instance state (queue, worker thread, stopping flag) belongs to the single instance; uninit
 * stops the worker and drops the instance.
 */
public class ChatSend implements Runnable {
    public static final int STATUS_SUCCESSFUL = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_RUNNING = 3;
    public static final int STATUS_PENDING = 4;
    public static final int STATUS_CANCELED = 5;
    /**
     * Every message posted here uses this what value; the specific event goes in arg1, compared
     * against the MSG_* codes below.
     */
    private static final int MSG_WHAT_SEND_EVENT = 1;
    private static final int MSG_COMPLETE = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_PROGRESS = 3;
    private static final int MSG_CANCELED = 4;
    private static ChatSend instance = null;
    private Thread thread = null;
    private boolean stopping = false;
    /**
     * Unbounded FIFO of pending uploads; the worker blocks on take() while it is empty, and an
     * item leaves the queue as soon as the worker takes it.
     */
    private BlockingQueue<Item> queue = new LinkedBlockingQueue<Item>();
    private Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages are handled only while this object is still the current instance, so events
            // from a worker whose instance was uninit'd are dropped.
            if (msg.what == MSG_WHAT_SEND_EVENT && instance == ChatSend.this) {
                switch (msg.arg1) {
                case MSG_COMPLETE:
                    Item item = (Item) msg.obj;
                    if (item != null) {
                        if (item.callback != null) {
                            item.callback.onSendComplete(item.req_no, item.acc_id, item.room_id, item.group_id, item.status.result);
                        }
                        // The cast requires that successful sends use Api.ChatIdInfo (or a
                        // subclass) as their response class; when it carries data, the
                        // server-assigned id replaces the local req_no in the database.
                        Api.ChatIdInfo ret = (Api.ChatIdInfo) item.status.result;
                        if (ret !=null && ret.data != null) {
                            DBManager.getInstance().updateChatId(item.group_id, item.room_id, ret.data.id, ret.data.req_no ,"");
                        }
                    }
                    break;
                case MSG_ERROR:
                    item = (Item) msg.obj;
                    if (item == null)  {
                        break;
                    }
                    if (item.callback != null) {
                        // msg1 is empty here, so the error message stored in the item's result is
                        // what the callback receives.
                        String msg1 = "";
                        item.callback.onSendError(item.req_no, item.acc_id, item.room_id, item.group_id,
                                item.status.result.getErrCode(), TextUtils.isEmpty(msg1) ? item.status.result.getErrMsg() : msg1);
                    }
                    // Errors always mark the stored message as failed, whether or not a callback
                    // is registered.
                    DBManager.getInstance().updateChatMessageFail(item.group_id, item.room_id, item.req_no);
                    break;
                case MSG_PROGRESS:
                    item = (Item) msg.obj;
                    if (item != null && item.callback != null) {
                        item.callback.onSendProgress(item.req_no, item.acc_id, item.room_id, item.group_id, item.status.progress);
                    }
                    break;

                case MSG_CANCELED:
                    item = (Item) msg.obj;
                    if (item != null && item.callback != null) {
                        item.callback.onSendCanceled(item.req_no, item.acc_id, item.room_id, item.group_id);
                    }
                    break;

                default:
                    break;
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing by default.
            return false;
        }
    });

    private ChatSend() {
    }

    /**
     * Creates the singleton only once; the worker thread is started later, on the first enqueue.
     */
    public static void init() {
        if (instance == null) {
            instance = new ChatSend();
        }
    }

    /**
     * The instance is cleared right away while the worker stops on a background thread, so the
     * instance check in uiHandler already ignores any late messages.
     */
    public static void uninit() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    /**
     * Has an effect only on items still waiting in the queue; a send already taken by the worker
     * runs to completion.
     */
    public static void cancelSend(long req_no) {
        if (instance != null) {
            instance.cancelRequest(req_no);
        }
    }

    private long enqueue(final String url, final String acc_id, final String room_id, final String group_id,
                         final long req_no, final String requestBody, final Class<?> responseObjClass, Callback callback) {

        // The worker starts lazily; after run() exits it sets thread back to null, so the next
        // enqueue starts a fresh one.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }

        final Item item = new Item();
        item.url = url;
        item.acc_id = acc_id;
        item.room_id = room_id;
        item.group_id = group_id;
        item.requestBody = requestBody;
        item.req_no = req_no;
        item.responseObjClass = responseObjClass;
        item.callback = callback;

        item.status = new Status();
        // New items start as pending with no progress and no result; the worker moves them to
        // running.
        item.status.status = STATUS_PENDING;
        item.status.progress = 0;
        item.status.result = null;

        queue.add(item);
        // Returns the caller's req_no unchanged; that number is the handle for cancelSend and the
        // key in every callback.
        return item.req_no;
    }

    public static long send(final String url, final String acc_id, final String room_id, final String group_id,
                            final long req_no, final String requestBody, final Class<?> responseObjClass, Callback callback) {
        init();
        if (instance != null) {
            return instance.enqueue(url, acc_id, room_id, group_id, req_no, requestBody, responseObjClass, callback);
        }
        return -1;
    }

    /**
     * The stopping flag makes repeat calls no-ops until run() resets it in its finally block.
     */
    private void stop() {
        if (stopping) {
            return;
        }

        stopping = true;
        // Drops send events already queued for the main thread so no callbacks fire after shutdown
        // starts.
        uiHandler.removeMessages(MSG_WHAT_SEND_EVENT);
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (thread != null) {
                        // Interrupting wakes the worker if it is blocked in queue.take(); the join
                        // waits at most 10 s, off the caller's thread, for it to exit.
                        thread.interrupt();
                        thread.join(10000);
                        thread = null;
                    }
                } catch (Exception e) {

                }
            }
        }, null);
    }

    private void cancelRequest(long req_no) {
        Item item = findItem(req_no);
        if (item != null && item.status != null) {
            item.status.status = STATUS_CANCELED;
        }
    }

    /**
     * Performs one synchronous POST and stores the parsed response in request.status.result; it
     * throws on transport failure, an empty response or a parse error, and always shuts the client
     * down.
     */
    private void executeHttp(final Item request) throws Exception {
        BasicHttpParams httpParams = new BasicHttpParams();
        // 30 s limit for connecting and 30 s for each socket read.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpClientParams.setRedirecting(httpParams, false);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        InputStream is = null;
        httpClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
            @Override
            public boolean retryRequest(IOException arg0, int excuteCount, HttpContext arg2) {
                // The retry count starts at 1, so an I/O failure is retried once and the request
                // is tried at most twice.
                if (excuteCount < 2)
                    return true; // 重试
                return false;
            }
        });

        HttpPost httpPost = new HttpPost(request.url);
        String accessToken = PreferenceUtil.getInstance(App.context()).getToken();
        // The token header is added only when a token is stored.
        if (accessToken.length() > 0)
            httpPost.addHeader("x-access-token", accessToken);

        if (request.requestBody != null ) {
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setEntity(new StringEntity(request.requestBody,"UTF-8"));
        }

        // The body entity is wrapped so upload progress reaches the main thread as MSG_PROGRESS
        // events, but only for items that have a callback.
        httpPost.setEntity(new ProgressHttpEntityWrapper(httpPost.getEntity(), new ProgressHttpEntityWrapper.ProgressCallback() {
            @Override
            public void progress(float progress, long total) {
                request.status.progress = progress;
                request.status.transferred = total;
                if (request.callback != null) {
                    postMessage(MSG_PROGRESS, request);
                }
            };
        }));

        try {
        HttpResponse response = httpClient.execute(httpPost);
        if (response.getEntity() != null) {
            is = response.getEntity().getContent();
            try {
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;

                // Each line is rejoined with the platform line separator before the whole text is
                // parsed as JSON.
                String newLine = System.getProperty("line.separator");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append(newLine);
                }

                // token refresh responses carry credentials and are not logged
                if (request.responseObjClass != Api.AccessTokenInfo.class) {
                    Debug.trace(".... file result : " + stringBuilder.toString());
                }

                Gson gson = new Gson();
                // Gson builds an instance of the item's responseObjClass, which must extend Result
                // for this cast to work.
                request.status.result = (Result) gson.fromJson(stringBuilder.toString(), request.responseObjClass);

            } catch (Exception e) {
                // Read or parse errors are rethrown so the worker's catch turns them into an error
                // result.
                throw e;
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } else {
            throw new Exception("response entry is null");
        }
        } finally {
            // Runs on every path, so each request's connection manager is released.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Sends the item through the shared ApiClient instead of the worker, and calls callback once
     * when the item has a success or error result. Results from this path do not go through
     * uiHandler.
     */
    final void postApi(final Item item, final Callbacks.Callback0 callback) {
        ApiClient.getInstance().postRequest(item.url, item.responseObjClass, item.requestBody, new ApiClient.OnResponseListener() {
            @Override
            public void onDone(boolean success, List<?> lists, final int errCode, final String msg) {
                Api.ChatIdInfo result;
                if (success) {
                    Api.ChatIdInfo.Data data = null;
                    // Each returned entry updates the chat id for its req_no; the stored result
                    // wraps only the last entry, or null when the list is empty.
                    for (int c=0; c<lists.size(); c++) {
                        data  = (Api.ChatIdInfo.Data) lists.get(c);
                        if (data !=null ) {
                            try {
                                DBManager.getInstance().updateChatId(item.group_id, item.room_id, data.id, data.req_no ,"");
                            } catch (Exception e)  {
                                e.printStackTrace();
                            }
                        }
                    }
                    result = new Api.ChatIdInfo();
                    result.data = data;
                    item.status.result = result;

                    if (callback != null) {
                        callback.onDone();
                    }
                } else {
                    // An invalid-token error triggers re-authentication; on success the same item
                    // is posted again with the same callback, otherwise it fails with the original
                    // error code and message.
                    if (ApiErrorCode.isErrInvalidToken(errCode)) {
                            ApiClient.getInstance().doReAuth(new Callbacks.Callback3() {
                                @Override
                                public void onDone(int result, Object obj1, Object obj2) {
                                    if (result == 0) {
                                        postApi(item, callback);
                                    } else {
                                        try {
                                            DBManager.getInstance().updateChatMessageFail(item.group_id, item.room_id, item.req_no);
                                        } catch (Exception e)  {
                                            e.printStackTrace();
                                        }
                                        item.status.result = new Api.ErrorResult();
                                        item.status.result.setError(errCode, msg);
                                        if (callback != null) {
                                            callback.onDone();
                                        }
                                    }
                                }
                            });
                    } else {
                        // Database failures are caught and logged so the error result is still set
                        // and the callback still runs.
                        try {
                            DBManager.getInstance().updateChatMessageFail(item.group_id, item.room_id, item.req_no);
                        } catch (Exception e)  {
                            e.printStackTrace();
                        }
                        item.status.result = new Api.ErrorResult();
                        item.status.result.setError(errCode, msg);
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps every event under MSG_WHAT_SEND_EVENT, with the event type in arg1 and the Item in
     * obj, for uiHandler on the main looper.
     */
    private void postMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = MSG_WHAT_SEND_EVENT;
        msg.arg1 = what;
        msg.obj = obj;
        uiHandler.sendMessage(msg);
    }

    /**
     * Runs on the worker thread: synchronously POSTs the account id, client secret and device info
     * to /auth/refresh and, on success, saves the new token and client secret so the retried
     * request picks up the new token. Returns STATUS_SUCCESSFUL or STATUS_FAILED.
     */
    private int refreshToken() throws Exception {
        String url = Consts.getServerUrl() + "/auth/refresh";
        String accId = App.getAccountId();
        String secret = PreferenceUtil.getInstance(App.context()).getClientSecret();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("account_id", accId);
            jsonBody.put("client_secret", secret);
            jsonBody.put("device", DeviceUtil.getDeviceInfos(App.context()));
        } catch (JSONException ignored) {
        }

        Item request = new Item();
        request.url = url;
        request.requestBody = jsonBody.toString();
        request.responseObjClass = Api.AccessTokenInfo.class;

        request.status = new Status();
        request.status.status = STATUS_PENDING;
        request.status.progress = 0;
        request.status.result = null;

        executeHttp(request);
        request.status.status = request.status.result.success() ? STATUS_SUCCESSFUL : STATUS_FAILED;
        if (request.status.status == STATUS_SUCCESSFUL) {
            Api.AccessTokenInfo info = (Api.AccessTokenInfo) request.status.result;
            if (info != null && info.data != null) {
                PreferenceUtil.getInstance(App.context()).putAccessToken(info.data.token, info.data.client_secret);
            }
        }
        return request.status.status;
    }

    private Item findItem(long req_no) {
        // Only items still waiting in the queue are searched, so a running or finished request
        // yields null.
        synchronized (this) {
            for (Item r : queue) {
                if (r.req_no == req_no) {
                    return r;
                }
            }
        }
        return null;
    }

    @Override
    public void run() {

        try {
            if (stopping) {
                return;
            }
            // Both the stopping flag and the interrupt end the loop; an interrupt during take()
            // throws, which the outer catch logs.
            while (!stopping && !thread.isInterrupted()) {
                final Item item = queue.take();
                // stop() may have been called while take() was waiting, so the item just taken is
                // skipped.
                if (stopping) {
                    break;
                }

                try {
                    if (item.status.status == STATUS_CANCELED) {
                        // A cancelled item throws so that the catch below reports it as
                        // MSG_CANCELED instead of an error.
                        throw new Exception();
                    }
                    item.status.status = STATUS_RUNNING;
                    item.status.progress = 0;
                    item.status.transferred = 0;
                    executeHttp(item);

                    // Only an invalid-token failure leads to a token refresh, and the item is
                    // resent once, only when the refresh succeeds; other failures are reported as
                    // they are.
                    if (!item.status.result.success() &&
                            ApiErrorCode.isErrInvalidToken(item.status.result.getErrCode()) &&
                            refreshToken() == STATUS_SUCCESSFUL) {
                        executeHttp(item);
                    }

                    item.status.status = item.status.result.success() ? STATUS_SUCCESSFUL : STATUS_FAILED;
                    postMessage(item.status.result.success() ? MSG_COMPLETE : MSG_ERROR, item);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (item.status.status == STATUS_CANCELED) {
                        postMessage(MSG_CANCELED, item);
                    } else {
                        item.status.status = STATUS_FAILED;
                        item.status.result = new Api.ErrorResult();
                        // Transport and parse failures become an ErrorResult with code 0 and the
                        // exception message, or "unknown" when it has none.
                        item.status.result.setError(0, e.getMessage() != null ? e.getMessage() : "unknown");
                        postMessage(MSG_ERROR, item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Resetting both fields lets a later enqueue start a new worker and a later stop run
            // again.
            stopping = false;
            thread = null;
        }
    }

    /**
     * Progress and result state of one request, written by the worker thread and read on the main
     * thread by the callbacks.
     */
    public static class Status {
        public int status;
        public float progress;
        public long transferred;
        public Result result;

        public boolean isSuccessful() {
            return status == STATUS_SUCCESSFUL;
        }

        public boolean isFailed() {
            return status == STATUS_FAILED;
        }

        public boolean isPending() {
            return status == STATUS_PENDING;
        }

        public boolean isRunning() {
            return status == STATUS_RUNNING;
        }

        public boolean isCanceled() {
            return status == STATUS_CANCELED;
        }
    }

    /**
     * Every method is called on the main thread from uiHandler, identified by the request's req_no
     * and its account, room and group ids.
     */
    public static interface Callback {

        public void onSendComplete(long req_no, String acc_id, String room_id, String group_id, Result result);

        public void onSendError(long req_no, String acc_id, String room_id, String group_id, int errCode, String errMsg);

        public void onSendProgress(long req_no, String acc_id, String room_id, String group_id, float progress);

        public void onSendCanceled(long req_no, String acc_id, String room_id, String group_id);
    }

    /**
     * One queued upload: where and what to POST, how to parse the reply, whom to notify, and the
     * ids used for callbacks and database updates.
     */
    public static class Item {
        public String url;
        public String requestBody;
        public long req_no;
        public Class<?> responseObjClass;
        public Callback callback;
        public Status status;
        public String acc_id;
        public String room_id;
        public String group_id;
    }
}
