/*
 * Runs account-fetch HTTP requests one at a time on a single background thread and reports each
 * result on the main thread. send hands an Item to the singleton, which queues it and starts the
 * worker if there is none. run takes each item, POSTs it with Apache HttpClient, refreshes the
 * access token and retries once on an invalid-token error, then posts a message to a main-looper
 * Handler. On success that handler writes the returned accounts into the local databases and
 * caches, or deletes the requested ids when none come back, and then calls the item's Callback.
 * sendGet and sendPost offer a second route through ApiClient whose listeners re-authenticate and
 * resend.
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
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.volley.ProgressHttpEntityWrapper;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.Accounts;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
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

public class GetAccount implements Runnable {
    /**
     * Values of Status.status: an item starts PENDING, becomes RUNNING in run, then SUCCESSFUL or
     * FAILED. CANCELED is only tested here, not assigned by this class.
     */
    public static final int STATUS_SUCCESSFUL = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_RUNNING = 3;
    public static final int STATUS_PENDING = 4;
    public static final int STATUS_CANCELED = 5;

    /**
     * Every message carries this what value; the MSG_* kinds below travel in arg1 and pick the
     * handler branch.
     */
    private static final int MSG_WHAT = 1;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_PROGRESS = 3;
    private static final int MSG_CANCELED = 4;

    /**
     * The handler compares itself against this field, so messages handled after uninit or after a
     * newer instance are ignored.
     */
    private static volatile GetAccount sInstance = null;

    /**
     * Created lazily by enqueue and cleared in run's finally block, so the next enqueue after the
     * loop ends starts a new thread.
     */
    private Thread workerThread         = null;
    private boolean stopped             = false;

    /**
     * Unbounded queue; the worker blocks in take until an item arrives.
     */
    private BlockingQueue<Item> queue = new LinkedBlockingQueue<>();

    /**
     * Bound to the main looper, so database and cache updates and all Callback methods run on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Messages from an instance that has since been stopped are not delivered.
            if (message.what == MSG_WHAT && sInstance == GetAccount.this) {
                Item request = null;
                if (message.obj != null) {
                    request = (Item) message.obj;
                }
                switch (message.arg1) {
                    case MSG_SUCCESS: {
                        // Locks the anonymous Handler.Callback object, not the GetAccount
                        // instance.
                        synchronized (this) {
                            if (request != null) {
                                // A successful item's result must be an Api.AccountInfos; any
                                // other Result type fails this cast on the main thread.
                                Api.AccountInfos infos = (Api.AccountInfos) request.status.result;
                                if (infos != null) {
                                    Api.AccountInfos.Data data = infos.data;
                                    // Each returned account is stored, but a contact row is
                                    // updated only when one already exists. The user's own account
                                    // gets a full update; others get only name, photo and bg.
                                    if (data.accounts != null && !data.accounts.isEmpty()) {
                                        AccountDB.getInstance().adds(data.accounts);
                                        for (Account account : data.accounts) {
                                            if(AccountContactDB.getInstance().isExist(account._id)) {
                                                if(MyAccount.getInstance().isSelf(account._id)) {
                                                    AccountContactDB.getInstance().update(MyAccount.getInstance().getId(), account);
                                                } else {
                                                    AccountContactDB.getInstance().update(MyAccount.getInstance().getId(), account._id, account.name, account.photo, account.bg);
                                                }
                                            }
                                        }
                                        Accounts.addAccounts(data.accounts);
                                    } else {
                                        // No accounts returned means the requested ids no longer
                                        // exist: each is deleted from the database and the cache.
                                        // Contacts matching them are then removed by mobi_phone.
                                        if (request.ids != null && !request.ids.isEmpty()) {
                                            for (String id : request.ids) {
                                                DBManager.getInstance().deleteAccount(id);
                                                Accounts.removeAccount(id);
                                            }
                                            List<AccountContact> accountContacts = AccountContacts.findMembers(App.getAccountId(), request.ids);
                                            if (accountContacts != null && !accountContacts.isEmpty()) {
                                                for (AccountContact contact : accountContacts) {
                                                    AccountContacts.removeAccountContact(App.getAccountId(), contact.mobi_phone);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Called after the local updates, so the callback sees the stored
                                // state.
                                if (request.callback != null) {
                                    request.callback.onSendComplete(request.status.result);
                                }
                            }
                        }
                        break;
                    }

                    case MSG_PROGRESS: {
                        if (request != null && request.callback != null) {
                            request.callback.onSendProgress(request.status.progress);
                        }
                        break;
                    }

                    case MSG_ERROR: {
                        if (request != null && request.callback != null) {
                            // TextUtils.isEmpty("") is always true, so the message passed is
                            // always the result's getErrMsg().
                            request.callback.onSendError(request.status.result.getErrCode(), TextUtils.isEmpty("") ? request.status.result.getErrMsg() : "");
                        }
                        break;
                    }

                    case MSG_CANCELED: {
                        if (request != null && request.callback != null) {
                            request.callback.onSendCanceled();
                        }
                        break;
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    private GetAccount() {

    }

    /**
     * Creates the instance once; later calls keep it until uninit clears it.
     */
    public static void init() {
        if (sInstance == null) {
            sInstance = new GetAccount();
        }
    }

    /**
     * After this, send does nothing until init is called again.
     */
    public static void uninit() {
        if (sInstance != null) {
            sInstance.stop();
            sInstance = null;
        }
    }

    public static void cancelSend() {

    }

    /**
     * The stopped flag makes repeat calls no-ops. Pending handler messages are dropped before the
     * worker is interrupted.
     */
    private void stop() {
        if (stopped) {
            return;
        }
       stopped = true;

        handler.removeMessages(MSG_WHAT);
        // The interrupt and join run off the caller's thread, so the caller does not wait for the
        // join's 10000 ms (10 s) limit.
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (workerThread != null) {
                        workerThread.interrupt();
                        workerThread.join(10000);
                        workerThread = null;
                    }
                } catch (Exception e) {}
            }
        }, null);
    }

    /**
     * Method 0 selects a GET through ApiClient with GetAccountItemListener; any other value
     * selects a POST with AccountsListener.
     */
    private void dispatch(final Item item, final Callbacks.Callback0 callback0) {
        if (item.method == 0) {
            sendGet(item, callback0);
        } else {
            sendPost(item, callback0);
        }
    }

    @SuppressWarnings("unchecked")
    final void sendGet(final Item item, final Callbacks.Callback0 callback0) {
        ApiClient.getInstance().getRequest(item.url, item.responseObjClass, null, new GetAccountItemListener(this, item, callback0));
    }

    @SuppressWarnings("unchecked")
    final void sendPost(final Item item, final Callbacks.Callback0 callback0) {
        ApiClient.getInstance().postRequest(item.url, item.responseObjClass, item.requestBody, new AccountsListener(this, item, callback0));
    }

    /**
     * Always sends a POST, whatever item.method holds. Each call builds a new client with 30 s
     * connect and read timeouts and redirects turned off.
     */
    private void execute(final Item request) throws Exception {
        final BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpClientParams.setRedirecting(params, false);

        DefaultHttpClient httpClient = new DefaultHttpClient(params);

        httpClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
            // HttpClient passes an executionCount of at least 1, so this handler never asks for a
            // retry after an I/O error.
            public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
                if (executionCount >= 1) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        final HttpPost httpPost = new HttpPost(request.url);
        final String token = PreferenceUtil.getInstance(App.context()).getToken();
        // An empty token sends no header.
        if (token.length() > 0) {
            httpPost.addHeader("x-access-token", token);
        }
        if (request.requestBody != null) {
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setEntity(new StringEntity(request.requestBody, "UTF-8"));
        }
        // Runs on the worker thread while the body uploads. It writes the shared Status fields
        // first, then posts MSG_PROGRESS so the main thread reads the new values.
        final ProgressHttpEntityWrapper.ProgressCallback callback = new ProgressHttpEntityWrapper.ProgressCallback() {

            @Override
            public void progress(float progress, long transferred) {
                request.status.progress = progress;
                request.status.transferred = transferred;

                if (request.callback != null) {
                    postMessage(MSG_PROGRESS, request);
                }
            }
        };

        // Wraps whatever entity was set above so upload progress reaches the callback.
        final ProgressHttpEntityWrapper httpEntity = new ProgressHttpEntityWrapper(httpPost.getEntity(), callback);
        httpPost.setEntity(httpEntity);
        InputStream inputStream = null;
        try {
            HttpResponse response = httpClient.execute(httpPost);
            // Throwing here makes run report the item as FAILED with this text as the message.
            if (response.getEntity() == null) {
                throw new Exception("response entry is null");
            }
            inputStream = response.getEntity().getContent();

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            String NEW_LINE = System.getProperty("line.separator");

            // Lines are rejoined with the platform separator; this does not change how the JSON
            // parses.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append(NEW_LINE);
            }
            Gson gson = new Gson();
            // Gson builds an instance of the item's responseObjClass. An empty body makes this
            // null, and run's success() call then throws and reports an error.
            request.status.result = (Result) gson.fromJson(stringBuilder.toString(), request.responseObjClass);
        }
        finally {
            // Closes the stream and shuts down this call's connection manager even when parsing
            // throws.
            if (inputStream != null) {
                inputStream.close();
            }
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Packs the kind into arg1 and the Item into obj under the shared what value, for the
     * main-thread handler.
     */
    private void postMessage(final int message, final Object data) {
        Message msg = Message.obtain();
        msg.what = MSG_WHAT;
        msg.arg1 = message;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * Sends a synchronous POST to /auth/refresh with the account id, client secret and device
     * info. On success it saves the new token and client secret. It returns STATUS_SUCCESSFUL or
     * STATUS_FAILED, and exceptions from execute propagate to run.
     */
    private int refreshToken() throws Exception {
        // request refresh token to server
        final String url = Consts.getServerUrl() + "/auth/refresh";
        final String account_id = App.getAccountId();
        final String client_secret = PreferenceUtil.getInstance(App.context()).getClientSecret();
        JSONObject body = new JSONObject();
        try {
            body.put("account_id", account_id);
            body.put("client_secret", client_secret);
            body.put("device", DeviceUtil.getDeviceInfos(App.context()));
        } catch (JSONException e) {}

        // Built directly rather than queued, because it runs on the worker thread in the middle of
        // another item.
        final Item request = new Item();
        request.url         = url;
        request.requestBody = body.toString();
        request.responseObjClass = Api.AccessTokenInfo.class;

        request.status = new Status();
        request.status.status = STATUS_PENDING;
        request.status.progress = 0;
        request.status.result = null;

        execute(request);
        request.status.status = request.status.result.success() ? STATUS_SUCCESSFUL : STATUS_FAILED;
        if (request.status.status == STATUS_SUCCESSFUL) {
            Api.AccessTokenInfo result = (Api.AccessTokenInfo) request.status.result;
            if(result != null) {
                if(result.data != null) {
                    PreferenceUtil.getInstance(App.context()).putAccessToken(result.data.token, result.data.client_secret);
                }
            }
        }

        return request.status.status;
    }

    /**
     * Without init, or after uninit, the request is dropped and its callback never fires.
     */
    public static void send(final String url, final int method, final String body, final ApiClient.Params params, final List<String> id, final Class<?> responseObj, final Callback callback) {
        if (sInstance != null) {
            sInstance.enqueue(url, method, body, params, id, responseObj, callback);
        }
    }

    private void enqueue(final String url, final int method, final String body, final ApiClient.Params params, final List<String> id, final Class<?> responseObj, final Callback callback) {
        // The worker is started lazily; items queued while it is running are taken in FIFO order.
        if (workerThread == null) {
            workerThread = new Thread(this);
            workerThread.start();
        }
        final Item item = new Item();
        item.url            = url;
        item.method         = method;
        item.requestBody    = body;
        item.params         = params;
        item.ids            = id;
        item.responseObjClass = responseObj;
        item.callback       = callback;

        item.status = new Status();
        item.status.status = STATUS_PENDING;
        item.status.progress = 0;
        item.status.result = null;

        queue.add(item);
    }

    /**
     * Worker loop: executes one item at a time and always reports each one through the handler.
     */
    public void run() {
        try {
            if (stopped) {
                return;
            }
            // An interrupt during take throws InterruptedException, which the outer catch handles,
            // ending the loop.
            while (!stopped && !workerThread.isInterrupted()) {
                Item item = queue.take();
                // Checked again after waking, so an item taken after stop is dropped with no
                // callback.
                if (stopped) {
                    return;
                }
                try {
                    // A canceled item jumps straight to the catch block, which reports it as
                    // canceled.
                    if (item.status.status == STATUS_CANCELED) {
                        throw new Exception();
                    }
                    item.status.status = STATUS_RUNNING;
                    item.status.progress = 0;
                    item.status.transferred = 0;

                    // Execute the http request
                    execute(item);
                    // The token is refreshed at most once per item. If the refresh succeeds, the
                    // request runs again and its new result counts. If the refresh fails, the
                    // first invalid-token result is reported.
                    if (!item.status.result.success() && ApiErrorCode.isErrInvalidToken(item.status.result.getErrCode())) {
                        int ret = refreshToken();
                        if (ret == STATUS_SUCCESSFUL) {
                            execute(item);
                        }
                    }
                    item.status.status = item.status.result.success() ? STATUS_SUCCESSFUL : STATUS_FAILED;
                    postMessage(item.status.result.success() ? MSG_SUCCESS : MSG_ERROR, item);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Example: an item canceled before it runs throws above with its status still
                    // CANCELED, so MSG_CANCELED is posted. Any other exception becomes an
                    // ErrorResult with code 0 and the exception message, or "unknown" when it has
                    // none.
                    if (item.status.status == STATUS_CANCELED) {
                        postMessage(MSG_CANCELED, item);
                    } else {
                        item.status.status = STATUS_FAILED;
                        item.status.result = new Api.ErrorResult();
                        item.status.result.setError(0, e.getMessage() != null ? e.getMessage() : "unknown");
                        postMessage(MSG_ERROR, item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Resets both fields so a later enqueue on this instance can start a fresh worker.
            stopped = false;
            workerThread = null;
        }
    }

    /**
     * One queued request. ids is read only when a successful response carries no accounts, to
     * delete those ids locally.
     */
    public static class Item {
        public String url;
        public int method;
        public String requestBody;
        public ApiClient.Params params;
        public List<String> ids;
        public Class<?> responseObjClass;
        public Callback callback;
        public Status status;
    }

    /**
     * Written by the worker thread and read on the main thread after each posted message.
     */
    public static class Status {
        public float progress;
        public long transferred;
        public int status;
        public Result result;

        public boolean isSuccessful() {
            return status == STATUS_SUCCESSFUL;
        }

        public boolean isFailed() {
            return status == STATUS_FAILED;
        }

        public boolean isRunning() {
            return status == STATUS_RUNNING;
        }

        public boolean isPending() {
            return status == STATUS_PENDING;
        }

        public boolean isCanceled() {
            return status == STATUS_CANCELED;
        }
    }

    /**
     * Every method is called on the main thread through the handler, and only when the item's
     * callback is non-null.
     */
    public interface Callback {

        public void onSendComplete(final Result result);

        public void onSendCanceled();

        public void onSendProgress(final float progress);

        public void onSendError(final int errCode, final String errMsg);
    }
}
