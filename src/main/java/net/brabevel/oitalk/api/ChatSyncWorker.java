/*
 * Runs chat synchronization for rooms one at a time on a single background thread, fed by a
 * blocking queue of Item requests. sync() enqueues an item and either starts the thread or wakes
 * it. run() takes each item, fetches its chats through the API client, writes them into DBManager
 * and NotiTalkDB, and posts the outcome through a main-looper Handler, so the item's listener is
 * called on the main thread. An error code of -7 hands the retry to AuthRefreshWorker and blocks
 * the worker on this object's monitor until retrySync() finishes and clears the refreshing flag.
 * The same monitor is used to sleep when the queue is empty and to wake when new work arrives. The
 * instance is a lazily created singleton reached through getInstance().
 */
package net.brabevel.oitalk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.api.model.APIError;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.NotiTalkDB;

import retrofit2.Call;
import retrofit2.Response;

public class ChatSyncWorker implements Runnable {
    private static final int MSG_RESULT = 100;
    private static final int RESULT_OK = 1;
    private static final int RESULT_FAILED = 2;

    /**
     * Item being processed, kept so the catch block in run() can report a failure against it.
     */
    private Item currentItem;
    private BlockingQueue<Item> queue = new LinkedBlockingQueue();
    private Thread thread = null;
    /**
     * Set by run()'s finally block when the thread exits; sync() clears it before starting or
     * waking a thread.
     */
    private boolean stopped = false;
    private int lastResult = 0;
    /**
     * True while a token refresh and its retry are pending; read and written only under this
     * object's monitor.
     */
    private boolean refreshing = false;
    /**
     * Bound to the main looper, so handleMessage and the listener callbacks run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), ChatSyncWorker::handleMessage);

    /**
     * Executes the call synchronously on the calling thread. When the body reports success and
     * carries data, the messages go to both databases and to item.data. Otherwise the error code
     * is taken from the parsed error body first, then from the body's own result. A success with
     * null data still returns 0 and leaves item.data null.
     */
    private int syncChat(retrofit2.Call<Api.ChatInfos> call, Item item) {
        int errCode = 0;
        APIError err = null;
        try {
            Response<Api.ChatInfos> response = call.execute();
            Result result = (response.body() != null) ? response.body() : null;
            if (result != null && result.success()) {
                Api.ChatInfos chatInfos = response.body();
                if (chatInfos != null && chatInfos.data != null) {
                    DBManager.getInstance().syncChatMessages(item.getGroupId(), item.getRoomId(), chatInfos.data);
                    NotiTalkDB.getInstance().adds(item.getGroupId(), item.getRoomId(), "", chatInfos.data);
                    item.data = chatInfos.data;
                }
            } else {
                if (response.errorBody() != null) {
                    err = ErrorUtils.parseError(response);
                    Debug.trace("##### err status = " + err.status());
                }
                // If neither an error body nor a result exists the code stays 0, which run()
                // treats as success.
                errCode = err != null ? err.getErrCode() : (result != null ? result.getErrCode() : 0);
                Debug.trace("##### NotiTalkWorker err code : " + errCode + ", msg : "
                        + (err != null ? err.getErrMsg() : (result != null ? result.getErrMsg() : null)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Debug.trace("### network failure");
            errCode = -100000;
        }
        // Zero means no error code was obtained; a network failure (IOException) ends here with
        // -100000.
        return errCode;
    }

    /**
     * Same pattern as syncChat for the read-all request on the given id: 0 when the body reports
     * success, the server's error code otherwise, -100000 on IOException.
     */
    private int markAllRead(String id) {
        retrofit2.Call<Api.ErrorResult> call = ApiClient.getInstance().getApiInterface().putReadAll(id);
        int errCode = 0;
        APIError err = null;
        try {
            Response<Api.ErrorResult> response = call.execute();
            Result result = (response.body() != null) ? response.body() : null;
            if (result == null || !result.success()) {
                if (response.errorBody() != null) {
                    err = ErrorUtils.parseError(response);
                    Debug.trace("##### err status = " + err.status());
                }
                errCode = err != null ? err.getErrCode() : result.getErrCode();
                Debug.trace("##### NotiTalkWorker readAll err code : " + errCode + ", msg : "
                        + (err != null ? err.getErrMsg() : result.getErrMsg()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Debug.trace("### network failure ==> readAll");
            errCode = -100000;
        }
        return errCode;
    }

    /**
     * Runs on the main thread. arg1 selects onSyncDone with the fetched data or onError with the
     * item's code. Returning false leaves the message to the Handler's own handling as well.
     */
    private static boolean handleMessage(Message msg) {
        if (msg.what == MSG_RESULT) {
            Item item = (msg.obj != null) ? (Item)msg.obj : null;
            OnNotiTalkListener listener = (item.listener != null) ? item.listener : null;
            if (listener == null) {
                return false;
            }
            switch (msg.arg1) {
                case RESULT_OK:
                    listener.onSyncDone(item.data);
                    break;
                case RESULT_FAILED:
                    listener.onError(item.errCode);
                    break;
            }
        }
        return false;
    }

    /**
     * Called from the refresh callback, on whatever thread AuthRefreshWorker uses. A Retrofit call
     * can run only once, so the retry executes a clone. The retry runs whether or not the refresh
     * reported success.
     */
    private void retrySync(Item item, Call<Api.ChatInfos> call, boolean success, int code) {
        int result = RESULT_FAILED;
        if ((item.errCode = syncChat(call.clone(), item)) == 0) {
            result = RESULT_OK;
        }
        // Posted before refreshing is cleared, so this result is queued ahead of any result for
        // the next item.
        postResult(result, item);
        // Clears the refresh flag and wakes the worker thread waiting on it.
        synchronized (this) {
            refreshing = false;
            notify();
        }
    }

    /**
     * Uses a pooled Message; arg1 carries RESULT_OK or RESULT_FAILED and obj carries the item.
     */
    private void postResult(int result, Item item) {
        Message message = Message.obtain();
        message.what = MSG_RESULT;
        message.arg1 = result;
        message.obj = item;
        handler.sendMessage(message);
    }

    public static ChatSyncWorker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance() call, and class initialization
     * makes that construction happen once across threads.
     */
    private static class InstanceHolder {
        private static final ChatSyncWorker INSTANCE = new ChatSyncWorker();
    }

    @Override
    public void run() {
        try {
            if (stopped) {
                return;
            }
            // wait() and take() throw InterruptedException when the thread is interrupted, which
            // lands in the catch block and ends the worker.
            while (!stopped && !thread.isInterrupted()) {
                Debug.trace("@@@@@@@@@@@@ NotiTalkWorker {");
                Item item = currentItem = queue.take();
                // mark all to read if pull sync.
                if (item.getParams().get("sync_dt").equals("")) {
                    NotiTalkDB.getInstance().deleteBadge(null, item.getRoomId());
                }
                // The call object is kept so retrySync can clone it if authorization fails.
                retrofit2.Call<Api.ChatInfos> call = ApiClient.getInstance().getApiInterface().getChats(item.getRoomId(), item.getParams());
                //sync chat infos.
                lastResult = syncChat(call, item);
                if (lastResult == 0) {
                    postResult(RESULT_OK, item);
                } else if (lastResult == -7) {
                    // authorization is invalid. try again after refresh token. network is continue different thread.
                    synchronized (this) {
                        refreshing = true;
                    }
                    AuthRefreshWorker.getInstance().refresh((success, code) -> retrySync(item, call, success, code));
                    // Blocks this worker until retrySync() runs from the refresh callback and
                    // clears refreshing, so items stay strictly one at a time.
                    synchronized (this) {
                        while (refreshing) {
                            wait();
                        }
                    }
                } else {
                    item.errCode = lastResult;
                    postResult(RESULT_FAILED, item);
                }
                Debug.trace("@@@@@@@@@@@@ NotiTalkWorker }");
                // With nothing left queued the worker sleeps until sync() notifies; with items
                // pending it loops straight back to take().
                synchronized (this) {
                    if (queue.size() <= 0) {
                        wait();
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception reports failure with -100000 for the item in progress, then the
            // finally block ends the thread.
            e.printStackTrace();
            Debug.trace("######## Exception");
            synchronized (this) {
                if (currentItem != null) {
                    currentItem.errCode = -100000;
                }
                postResult(RESULT_FAILED, currentItem);
                try {
                    if (thread != null) {
                        thread.interrupt();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        finally {
            // Clearing thread lets the next sync() start a fresh worker.
            stopped = true;
            thread = null;
            Debug.trace("######## thread stop");
        }
    }

    /**
     * Enqueues first, then under the monitor clears stopped and either starts a worker thread or
     * wakes the one waiting.
     */
    public void sync(Item item) {
        queue.add(item);
        if (queue.size() > 0) {
            synchronized (this) {
                stopped = false;
                if (thread == null) {
                    thread = new Thread(this);
                    thread.start();
                } else {
                    notify();
                }
            }
        }
    }

    public interface OnNotiTalkListener {
        void onSyncDone(Api.ChatInfos.Data data);
        void onError(int errCode);
    }

    /**
     * One sync request: the room's ids, request parameters read from NotiTalkDB when the item is
     * built, and errCode and data, which the worker fills in before the listener is called.
     */
    public static class Item {
        private String groupId;
        private String roomId;
        public OnNotiTalkListener listener;
        public int errCode = 0;
        public Api.ChatInfos.Data data;
        private HashMap<String, String> params = new HashMap<>();

        public Item(String groupId, String roomId, OnNotiTalkListener listener) {
            this.groupId = groupId;
            this.roomId = roomId;
            // last_id and sync_dt are captured at construction, so they reflect the database when
            // the item is enqueued, not when the worker runs it.
            params.put("last_id", NotiTalkDB.getInstance().getLastId(roomId));
            params.put("sync_dt", NotiTalkDB.getInstance().getSyncDt(roomId));
            this.listener = listener;
            Debug.trace("*** chatSyncWorker group_id = " + groupId);
        }

        public Item(Payload payload, OnNotiTalkListener listener) {
            // A null payload yields empty group and room ids.
            this(((payload != null) ? payload.getGroupId() : ""), ((payload != null) ? payload.getRoomId() : ""), listener);
        }

        public String getGroupId() {
            return groupId;
        }

        /**
         * Returns the live map, which run() passes to getChats as the request parameters.
         */
        public HashMap<String, String> getParams() {
            return params;
        }

        public String getRoomId() {
            return roomId;
        }
    }
}
