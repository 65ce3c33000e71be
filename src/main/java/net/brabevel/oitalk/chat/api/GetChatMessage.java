/*
 * Puts chat-message GET requests through one background worker and reports each outcome on the
 * main thread. send() builds an Item only when the params hold a chat_id that is not already
 * pending, then queues it and marks that chat_id. The worker takes items in order and starts each
 * request without waiting for its response. Completion posts a complete or error message to a
 * main-looper handler, which calls the item's Callback and then clears the mark. init() must run
 * before send(), or sends are dropped; uninit() clears the marks and stops the worker.
 */
package net.brabevel.oitalk.chat.api;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Result;

public class GetChatMessage implements Runnable {
    /**
     * Created by init() and cleared by uninit(); send() does nothing while it is null.
     */
    private static GetChatMessage instance = null;

    public static final int STATUS_SUCCESSFUL = Status.SUCCESSFUL;
    public static final int STATUS_FAILED = Status.FAILED;
    public static final int STATUS_RUNNING = Status.RUNNING;
    public static final int STATUS_PENDING = Status.PENDING;
    public static final int STATUS_CANCELED = Status.CANCELED;

    /**
     * Values for a result message's arg1; each one picks which Callback method runs on the main
     * thread.
     */
    private static final int ACTION_COMPLETE = 0x01;
    private static final int ACTION_ERROR = 0x02;
    private static final int ACTION_PROGRESS = 0x03;
    private static final int ACTION_CANCELED = 0x04;

    /**
     * The only what value used, so stop() can drop every undelivered outcome with one
     * removeMessages call.
     */
    private static final int MSG_WHAT = 0x01;

    public static interface Callback {
        public void onSendProgress(float progress);

        public void onSendComplete(Result result);

        public void onSendError(int errCode, String errMsg);

        public void onSendCanceled();
    }

    /**
     * Per-item state, written by the worker and the response handler and read on the main thread
     * when an outcome is delivered.
     */
    public static class Status {
        public static final int SUCCESSFUL = 1;
        public static final int FAILED = 2;
        public static final int RUNNING = 3;
        public static final int PENDING = 4;
        public static final int CANCELED = 5;

        public int status;
        public float progress;
        public long transferred;
        public Result result;
        public boolean isSuccessful() {
            return status == SUCCESSFUL;
        }
        public boolean isFailed() {
            return status == FAILED;
        }
        public boolean isRunning() {
            return status == RUNNING;
        }
        public boolean isPending() {
            return status == PENDING;
        }
        public boolean isCanceled() { return status == CANCELED; }
    }

    /**
     * One queued request; its params must carry a chat_id, which is its key for duplicate checks.
     */
    public static class Item {
        public String url;
        public String requestBody;
        public ApiClient.Params params;
        public Class<?> responseObjClass;
        public Callback callback;
        public Status status;
    }

    private Handler handler;
    private BlockingQueue<Item> queue;
    private Thread thread = null;
    private boolean stopped = false;
    /**
     * Keys are chat_ids that are queued or in flight; only a key's presence is checked.
     */
    private Map<String, Boolean> pendingChatIds = null;  // thread safe concurrent map

    private GetChatMessage() {
        pendingChatIds = new ConcurrentHashMap<>();
        queue = new LinkedBlockingQueue<>();
        // Bound to the main looper, so every Callback method runs on the main thread whichever
        // thread posted the result.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_WHAT) {
                    Item item = null;

                    switch (msg.arg1) {
                        case ACTION_COMPLETE:
                            item = (Item)msg.obj;
                            // Without an item this returns early, so the chat_id stays marked
                            // pending.
                            if (item == null)
                                return false;
                            if (item.callback != null)
                                item.callback.onSendComplete(item.status.result);
                            break;

                        case ACTION_ERROR:
                            item = (Item)msg.obj;
                            if (item == null)
                                return false;
                            // Passes the code and message stored on the item's result by the
                            // response handler or the worker.
                            if (item.callback != null)
                                item.callback.onSendError(item.status.result.getErrCode(),
                                        TextUtils.isEmpty("")?
                                                item.status.result.getErrMsg():"");
                            break;

                        case ACTION_PROGRESS:
                            //  progress does not finish the request, so the chat stays pending
                            item = (Item)msg.obj;
                            if (item != null && item.callback != null)
                                item.callback.onSendProgress(item.status.progress);
                            return false;

                        case ACTION_CANCELED:
                            item = (Item)msg.obj;
                            if (item == null)
                                return false;
                            if (item.callback != null)
                                item.callback.onSendCanceled();
                            break;

                        default:
                            return false;
                    }

                    // Reached only for complete, error and canceled with an item. Clearing the
                    // mark lets a later send for the same chat_id be queued again.
                    String chat_id = getParam(item.params, "chat_id");
                    unmarkPending(chat_id);
                }
                return false;
            }
        });
    }

    /**
     * Second calls return at once. The interrupt wakes the worker out of queue.take(), and run()'s
     * finally then resets its state.
     */
    private void stop() {
        if (stopped)
            return;

        stopped = true;

        handler.removeMessages(MSG_WHAT);

        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (thread != null) {
                        thread.interrupt();
                        // Waits up to 10 seconds (10*1000 ms) for the worker to leave its loop.
                        thread.join(10*1000);
                        thread = null;
                    }
                } catch (Exception e) {
                }
            }
        }, null);
    }

    /**
     * Package-private so ReauthRetryCallback can resend; each call makes a new ChatResponseHandler
     * for the same item and callback.
     */
    final void sendRequest(final Item item, final Callbacks.Callback0 callback) {
        ApiClient.getInstance().getRequest(item.url, item.responseObjClass, null,
                new ChatResponseHandler(this, item, callback));
    }

    private void startRequest(final Item item, final Callbacks.Callback0 callback) {
        sendRequest(item, callback);
    }

    /**
     * Repeated calls keep the existing instance.
     */
    public static void init() {
        if (instance == null) {
            instance = new GetChatMessage();
        }
    }

    public static void send(String url, String requestBody,
                            ApiClient.Params params, Class<?> responseObjClass, Callback callback) {
        if (instance != null) {
            instance.enqueue(url, requestBody, params, responseObjClass, callback);
        }
    }

    public static void cancelSend() {
    }

    /**
     * Marks are cleared first so no chat_id stays blocked, then the worker is stopped and the
     * instance dropped.
     */
    public static void uninit() {
        if (instance != null) {
            if (instance.pendingChatIds != null)
                instance.pendingChatIds.clear();
            instance.stop();
            instance = null;
        }
    }

    private void enqueue(String url, String requestBody,
                         ApiClient.Params params, Class<?> responseObjClass, Callback callback) {
        // The worker starts lazily on the first enqueue, even if this item is then rejected.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }

        String chat_id = getParam(params, "chat_id");
        // Without a chat_id no item is made and the callback is never called.
        if (TextUtils.isEmpty(chat_id))
            return;

        // A duplicate chat_id is dropped silently while the first is queued or in flight; its
        // callback never runs.
        if (isPending(chat_id))
            return;

        final Item item = new Item();
        item.url = url;
        item.requestBody = requestBody;
        item.params = params;
        item.responseObjClass = responseObjClass;
        item.callback = callback;
        item.status = new Status();
        item.status.status = Status.PENDING;
        item.status.progress = 0;
        item.status.result = null;

        queue.add(item);

        markPending(chat_id);
    }

    /**
     * Gives "" when params or its ContentValues is null; a missing key gives null. Both count as
     * empty in enqueue.
     */
    private String getParam(ApiClient.Params params, String key) {
        if (params == null)
            return "";

        ContentValues cv = params.items();
        if (cv != null) {
            return cv.getAsString(key);
        }

        return "";
    }

    private boolean isPending(String chat_id) {
        if (pendingChatIds == null)
            return false;

        return pendingChatIds.containsKey(chat_id);
    }

    private void markPending(String chat_id) {
        if (pendingChatIds == null)
            return;

        pendingChatIds.put(chat_id, true);
    }

    private void unmarkPending(String chat_id) {
        if (pendingChatIds == null)
            return;

        pendingChatIds.remove(chat_id);
    }

    /**
     * Message.obtain reuses a pooled message; it is delivered to the main-looper handler above.
     */
    private void postResult(int result, Object object) {
        Message msg = Message.obtain();
        msg.what = MSG_WHAT;
        msg.arg1 = result;
        msg.obj = object;
        handler.sendMessage(msg);
    }

    /**
     * queue.take() blocks until an item arrives, so stopped is checked again after waking.
     */
    public void run() {
        try {
            if (stopped)
                return;

            while (!stopped && !thread.isInterrupted()) {
                final Item item = queue.take();

                if (stopped)
                    return;

                try {
                    // A canceled item goes through the catch to post ACTION_CANCELED without
                    // sending a request.
                    if (item.status.status == Status.CANCELED) {
                        throw new Exception();  //  handled below
                    } else {
                        item.status.status = Status.RUNNING;
                        item.status.progress = 0;
                        item.status.transferred = 0;
                    }

                    // Returns once the GET is issued; the loop moves to the next item while this
                    // response is still pending.
                    startRequest(item, new Callbacks.Callback0() {
                        public void onDone() {
                            // The result is either a ChatInfo or an ErrorResult set by
                            // ChatResponseHandler or ReauthRetryCallback.
                            item.status.status =
                                    item.status.result.success()? Status.SUCCESSFUL:Status.FAILED;

                            //  notify status
                            postResult(item.status.result.success() ?
                                    ACTION_COMPLETE : ACTION_ERROR, item);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    if (item.status.status == Status.CANCELED) {
                        postResult(ACTION_CANCELED, item);
                    } else {
                        // Any other exception becomes FAILED with code 0 and the exception's
                        // message, or "unknown" when it has none.
                        item.status.status = Status.FAILED;
                        item.status.result = new Api.ErrorResult();
                        item.status.result.setError(0,
                                e.getMessage() != null ? e.getMessage() : "unknown");
                        postResult(ACTION_ERROR, item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Resetting after the loop ends lets a later enqueue start a new worker; stopped goes
            // back to false even after stop().
            stopped = false;
            thread = null;
        }
    }
}
