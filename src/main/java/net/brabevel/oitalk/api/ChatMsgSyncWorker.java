/*
 * Fetches a room's chat messages in the background, one request at a time. It merges them into the
 * local database and reports each outcome to that request's listener on the main thread. Callers
 * build an Item, which reads the last chat id and sync date from DBManager, and pass it to sync.
 * sync queues the item and either starts the worker thread or wakes it. The worker takes items in
 * order, runs the Retrofit call synchronously and posts a Message carrying the item to a
 * main-looper Handler, which calls onSyncDone or onError.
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
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.database.DBManager;

import retrofit2.Call;
import retrofit2.Response;

public class ChatMsgSyncWorker implements Runnable {
    private static final int MSG_WHAT = 100;
    private static final int RESULT_OK    = 1;
    private static final int RESULT_ERROR = 2;

    private final BlockingQueue<Item> pendingQueue = new LinkedBlockingQueue<>();
    private Thread workerThread = null;
    private boolean stopped = false;
    /**
     * Runs on the main thread, so listeners may touch the UI. arg1 picks the callback, and obj is
     * the Item whose data or errCode the worker filled in. A message with no item or no listener
     * is dropped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), message -> { //ApiResult 받기
        if (message.what == MSG_WHAT) {
            Item item = message.obj != null ? (Item)message.obj : null;
            OnChatMsgSyncListener listener = (item != null && item.listener != null) ? item.listener : null;

            if (listener == null) {
                return false;
            }
            switch (message.arg1) {
                case RESULT_OK:{
                    listener.onSyncDone(item.data);
                    break;
                }
                case RESULT_ERROR: {
                    listener.onError(item.errCode);
                    break;
                }
            }
        }
        return false;
    });
    /**
     * Remembered so that the catch block in run can report an error for the item that was in
     * progress.
     */
    private ChatMsgSyncWorker.Item currentItem;

    /**
     * Blocks the calling thread while the request runs. Only a successful Result with non-null
     * data is merged into the database and stored on item.data. Any other response still returns
     * 0. An IOException returns -100000.
     */
    private int fetchChats(Call<Api.ChatInfos> call, ChatMsgSyncWorker.Item item) {
        try {
            Response<Api.ChatInfos> res = call.execute();
            Result result = null;

            if (res.body() != null) {
                // Any runtime exception thrown here, such as a failed cast, is not caught in this
                // method and ends up in run's catch block, which ends the worker.
                result = (Result) res.body();
            }

            if (result != null && result.success()) {
                Api.ChatInfos body = res.body();
                if (body != null && body.data != null) {
                    DBManager.getInstance().syncChatMessages(item.getGroupId(), item.getRoomId(), body.data);
                    item.data = body.data;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Debug.trace("### network failure");
            return -100000;
        }
        return 0;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates INSTANCE exactly once.
     */
    private static class InstanceHolder {
        private static final ChatMsgSyncWorker INSTANCE = new ChatMsgSyncWorker();
    }

    public static ChatMsgSyncWorker getInstance() {
        return ChatMsgSyncWorker.InstanceHolder.INSTANCE;
    }

    @Override
    public void run() {
        try {
            if (stopped) {
                return;
            }

            while (!stopped && !workerThread.isInterrupted()) {
                // Blocks while the queue is empty. If the thread is interrupted here, the
                // resulting InterruptedException goes to the outer catch and the thread ends.
                final ChatMsgSyncWorker.Item item = pendingQueue.take();
                currentItem = item;

                final Call<Api.ChatInfos> call = ApiClient.getInstance().getApiInterface().getChats(item.getRoomId(), item.getParams());

                final int ec = fetchChats(call, item);

                if (ec == 0) {
                    notifyResult(RESULT_OK, item);
                } else if (ec == -7) { //AccessToken 만료
                    AuthRefreshWorker.getInstance().refresh((result, code) -> { //RefreshToken에 의해 AccessToken 갱신
                        onTokenRefreshed(item, call, result, code);
                    });
                    // The worker holds the next item back until onTokenRefreshed has retried the
                    // fetch and called notify on this same instance.
                    synchronized (this) {
                        wait();
                    }
                } else { //서버 에러
                    item.errCode = ec;
                    notifyResult(RESULT_ERROR, item);
                }

                // When nothing is left in the queue, the thread waits on the monitor instead of
                // returning to take. sync adds an item and then calls notify under the same lock
                // to wake it.
                synchronized (this) {
                    int qsize = pendingQueue.size();
                    if (qsize <= 0) {
                        wait();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.trace("######## Exception");
            // currentItem is null if the failure came before the first take. The message then has
            // no obj, and the handler ignores it.
            synchronized (this) {
                if (currentItem != null) {
                    currentItem.errCode = -100000;
                }
                notifyResult(RESULT_ERROR, currentItem);
                try {
                    if (workerThread != null) {
                        workerThread.interrupt();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            // Clearing workerThread makes the next sync call create a fresh thread.
            stopped = true;
            workerThread = null;
        }
    }

    /**
     * The thread is created lazily on the first item. Later calls only call notify, which wakes a
     * worker waiting at the end of an item.
     */
    public void sync(ChatMsgSyncWorker.Item item) {
        pendingQueue.add(item);

        int qsize = pendingQueue.size();
        if (qsize > 0) {
            synchronized (this) {
                stopped = false;
                if (workerThread == null) {
                    workerThread = new Thread(this);
                    workerThread.start();
                } else {
                    notify();
                }
            }
        }
    }

    /**
     * success and code are not read. The Call is cloned because a Retrofit Call can be executed
     * only once. The result is posted before the waiting worker is released.
     */
    private void onTokenRefreshed(ChatMsgSyncWorker.Item item, Call call, boolean success, int code) {
        item.errCode = fetchChats(call.clone(), item);
        notifyResult((item.errCode == 0) ? RESULT_OK : RESULT_ERROR, item);

        synchronized (this) {
            notify();

        }
    }

    private void notifyResult(int what, ChatMsgSyncWorker.Item item) {
        /** 네트워크 요청후 UI 작업이 필요한 작업만 발생 즉시 결과 반환 **/
        Message msg = Message.obtain();
        msg.what = MSG_WHAT;
        msg.arg1 = what;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    public static class Item {
        private final HashMap<String, String> params = new HashMap<>();
        private final String groupId;
        private final String roomId;
        public int errCode = 0;
        public OnChatMsgSyncListener listener;
        public Api.ChatInfos.Data data;

        public Item(String groupId, String roomId, OnChatMsgSyncListener listener) {
            this.groupId = groupId;
            this.roomId = roomId;

            // These values are read on the constructing thread, so the request uses the last id
            // and sync date stored at the moment the Item was built.
            String lastId = DBManager.getInstance().getLastChatId(groupId, roomId);
            String syncDt = DBManager.getInstance().getChatSyncDate(groupId, roomId);

            params.put("last_id", lastId);
            params.put("sync_dt", syncDt);
            this.listener = listener;
        }

        public Item(Payload payload, OnChatMsgSyncListener listener) {
            // A null payload yields empty group and room ids rather than a NullPointerException
            // here.
            this(payload != null ? payload.getGroupId() : "", payload != null ? payload.getRoomId() : "", listener);
        }

        public String getGroupId() {
            return groupId;
        }

        public HashMap<String, String> getParams() {
            return params;
        }

        public String getRoomId() {
            return roomId;
        }
    }

    public interface OnChatMsgSyncListener {
        void onSyncDone(Api.ChatInfos.Data data);

        void onError(int code);
    }
}
