/*
 * Syncs a group's member list from the server on one background thread, one queued request at a
 * time, and reports each outcome to the item's listener on the main thread. gets queues an Item
 * and starts or wakes the worker. run executes the Retrofit call, and syncUsers writes the
 * returned members and their sync date into GroupUserDB. Error code -7 hands off to
 * AuthRefreshWorker, and the worker blocks until onTokenRefreshed has retried the call and cleared
 * refreshing. The worker stops itself once the queue is empty, and the next gets or its own
 * finally block restarts it if items remain.
 */
package net.brabevel.oitalk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.model.APIError;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.retrofit.data.GroupUserDatas;
import net.brabevel.oitalk.database.GroupUserDB;

import retrofit2.Call;
import retrofit2.Response;

public class GroupUserWorker implements Runnable {
    private static final int MSG_WHAT = 100;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILED = 2;

    /**
     * Kept so the outer catch in run can report a failure for the item in progress.
     */
    private Item currentItem = null;
    private BlockingQueue<Item> queue = new LinkedBlockingQueue<Item>();
    private Thread thread = null;
    private boolean stopped = false;
    /**
     * True while a token refresh is in flight; run waits on this object's monitor until
     * onTokenRefreshed clears it and calls notify.
     */
    private boolean refreshing = false;

    /**
     * Posts listener callbacks to the main thread; a null obj, which the outer catch in run can
     * send, is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), (msg) -> {
        switch (msg.what) {
            case MSG_WHAT:
                Item item = (msg.obj == null ? null : (Item)msg.obj);
                switch (msg.arg1) {
                    case MSG_SUCCESS:
                        if (item != null) {
                            if (item.listener != null) {
                                item.listener.onDone(true, 0);
                            }
                        }
                        break;
                    case MSG_FAILED:
                        if (item != null) {
                            if (item.listener != null) {
                                item.listener.onDone(false, item.errCode);
                            }
                        }
                        break;
                }
                break;
        }
        return false;
    });
    
    public interface OnGroupUserWorkerListener {
        void onDone(boolean success, int errCode);
    }
    
    /**
     * The JVM creates the single instance on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final GroupUserWorker INSTANCE = new GroupUserWorker();
    }
    
    public static GroupUserWorker getInstance() {
        return GroupUserWorker.InstanceHolder.INSTANCE;
    }

    public static class Item {
        public String groupId;
        public GroupUserDatas datas;
        public OnGroupUserWorkerListener listener;
        public int errCode = 0;
        
        public Item(String groupId, GroupUserDatas datas, OnGroupUserWorkerListener listener) {
            this.groupId = groupId;
            this.datas = datas;
            this.listener = listener;
        }
    }
    
    /**
     * Adding and starting share the lock with run's finally, so an item added while the worker is
     * exiting is picked up by a restarted thread. notify here can only wake a thread waiting in
     * the refresh loop, which re-checks refreshing.
     */
    public void gets(Item item) {
        synchronized (this) {
            queue.add(item);

            if (queue.size() > 0) {
                stopped = false;
                if (this.thread == null) {
                    this.thread = new Thread(this);
                    this.thread.start();
                } else {
                    this.notify();
                }
            }
        }
        Debug.trace("#### GroupUser gets add = " + queue.size());
    }
    
    @Override
    public void run() {
        try {
            if (stopped) {
                return;
            }
            // The loop ends when the thread interrupts itself at the bottom of the loop. An
            // interrupt during take reaches the outer catch, while one during the refresh wait is
            // caught by the inner catch.
            while (!stopped && !thread.isInterrupted()) {
                Debug.trace("################## GroupUserWorker begin PendingQueue size = " + queue.size());
                Item item = queue.take();

                if (stopped) {
                    return;
                }
                currentItem = item;
                
                Debug.trace("@@@@@@@@@@@@ GroupUserWorker {");
                try {
                    // The call is built once so the refresh path can clone it for a second
                    // attempt.
                    Call<Api.GroupUsers> call = ApiClient.getInstance().getApiInterface().postGroupUsersInfoMulti(item.groupId, item.datas);
                    
                    int err = syncUsers(call, item);

                    if (err == 0) {
                        notifyResult(MSG_SUCCESS, item);
                    } else if (err == -7) {
                        synchronized (GroupUserWorker.this) {
                            refreshing = true;
                        }
                        AuthRefreshWorker.getInstance().refresh((_success, _status) -> {
                            onTokenRefreshed(item, call, _success, _status);
                        });
                        synchronized (GroupUserWorker.this) {
                            // The loop keeps waiting when a notify from gets arrives before the
                            // refresh has finished.
                            while (refreshing) {
                                wait();
                            }
                        }
                    } else {
                        item.errCode = err;
                        notifyResult(MSG_FAILED, item);
                   }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Debug.trace("@@@@@@@@@@@@ GroupUserWorker }");
                Debug.trace("################## GroupUserWorker end PendingQueue size = " + queue.size());

                // Interrupting its own thread makes the while condition false on the next check,
                // so the worker ends instead of blocking on an empty queue.
                if (queue.size() <= 0) {
                    synchronized (this) {
                        if (thread != null) {
                            thread.interrupt();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            synchronized (GroupUserWorker.this) {
                if (currentItem != null) {
                    // -100000 is the same code syncUsers returns for a network failure.
                    // currentItem still refers to the last item taken, and when it is null the
                    // handler drops the message.
                    currentItem.errCode = -100000;
                }
                notifyResult(MSG_FAILED, currentItem);
                try {
                    if (thread != null) {
                        thread.interrupt();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Debug.trace("######## Exception = " + e.getMessage());
        } finally {
            // stopped and thread are reset under the lock shared with gets; if items arrived
            // meanwhile, a new thread starts at once.
            synchronized (this) {
                stopped = true;
                thread = null;
                if (queue.size() > 0) {
                    stopped = false;
                    thread = new Thread(this);
                    thread.start();
                }
            }
            Debug.trace("######## thread stop");
        }
    }
    
    /**
     * Returns 0 on success, otherwise the server's error code, or -100000 on a network failure.
     */
    private int syncUsers(Call<Api.GroupUsers> call, Item item) {
        int err = 0;
        try {
            Response<Api.GroupUsers> response = call.execute();
            // On success the members are stored with the server's sync date. The last argument
            // tells GroupUserDB whether the group had no stored sync date before.
            Result result = response.body() != null ? response.body() : null;

            if (result != null && result.success()) {
                Api.GroupUsers groupUsers = response.body();
                if (groupUsers != null && groupUsers.data != null) {
                    String prevSyncDt = GroupUserDB.getInstance().getSyncDate(item.groupId);
                    GroupUserDB.getInstance().adds(
                        item.groupId,
                        groupUsers.data.group_users,
                        groupUsers.data.sync_dt,
                        Utils.isEmpty(prevSyncDt));
                }
            } else {
                APIError apiError = null;
                if (response.errorBody() != null) {
                    apiError = ErrorUtils.parseError(response);
                    Debug.trace("##### err status = " + apiError.status());
                }
                // A parsed error body takes precedence; when there is none, the code comes from
                // the body's own Result.
                err = apiError != null ? apiError.getErrCode() : result.getErrCode();
                Debug.trace("##### GroupUserWorker err code : " + err + ", msg : " + (apiError != null ? apiError.getErrMsg() : result.getErrMsg()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Debug.trace("### network failure");
            err = -100000;
        }
        
        return err;
    }

    /**
     * Runs whatever the refresh outcome. A Retrofit Call can be executed only once, so a clone is
     * sent. Clearing refreshing and notifying under the lock releases the worker blocked in run.
     */
    private void onTokenRefreshed(Item item, Call<Api.GroupUsers> call, boolean success, int status) {
        int err = syncUsers(call.clone(), item);
        item.errCode = err;
        notifyResult(err == 0 ? MSG_SUCCESS : MSG_FAILED, item);

        synchronized (GroupUserWorker.this) {
            refreshing = false;
            GroupUserWorker.this.notify();
        }
    }

    private void notifyResult(int result, Item item) {
        Message message = Message.obtain();
        message.what = MSG_WHAT;
        message.arg1 = result;
        message.obj = item;
        handler.sendMessage(message);
    }
}
