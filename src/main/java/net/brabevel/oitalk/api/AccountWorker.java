/*
 * Fetches account records in the background and stores them in the local database, one request at
 * a time on a single worker thread. Callers hand an Item to gets, which queues it and starts the
 * thread if none is running. run takes each item and posts its account ids through the API;
 * fetchAccounts then saves the returned accounts and records the requested ids that did not come
 * back as unknown. An error code of -7 triggers an auth-token refresh and one retry. Outcomes
 * reach each item's listener through a main-looper Handler, so onDone runs on the main thread.
 */
package net.brabevel.oitalk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.api.data.AccountDatas;
import net.brabevel.oitalk.api.model.APIError;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.DBManager;

import retrofit2.Call;
import retrofit2.Response;

public class AccountWorker implements Runnable {
    private static class InstanceHolder {
        private final static AccountWorker instance = new AccountWorker();
    }
    public static AccountWorker getInstance(){return AccountWorker.InstanceHolder.instance;}

    /**
     * Holds one request: the ids to look up, the callback, and the error code that the worker
     * fills in before posting a failure.
     */
    public static class Item {
        public int errCode = 0;
        public AccountDatas datas;
        public OnAccountWorkerListener listener;
        public Item(AccountDatas datas, OnAccountWorkerListener listener) {
            this.datas = datas;
            this.listener = listener;
        }
    }
    public interface OnAccountWorkerListener {
        void onDone(boolean success, int errCode);
    }
    private static final int MSG_WHAT = 100;
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILURE = 2;
    private BlockingQueue<Item> queue = new LinkedBlockingQueue<>();
    private Thread thread = null;
    private boolean stopped = false;
    private Item currentItem;
    /**
     * Set by onTokenRefreshed so that the worker, blocked after starting a refresh, knows the
     * retry has finished.
     */
    private boolean refreshDone = false;

    public void gets(Item item) {
        synchronized (AccountWorker.this) {
            queue.add(item);
            if (queue.size() > 0) {
                stopped = false;
                // Starts a worker lazily. An existing worker may be parked in wait() at the end of
                // its loop, and notify wakes it to take the new item.
                if (thread == null) {
                    thread = new Thread(this);
                    thread.start();
                } else {
                    notify();
                }
            }
        }
    }


    private Handler handler = new Handler(Looper.getMainLooper(), msg-> AccountWorker.handleMessage(msg));
    /**
     * Runs on the main thread. arg1 selects success or failure, and obj carries the Item whose
     * listener is called, with code 0 on success.
     */
    private static boolean handleMessage(Message msg) {
        if (msg.what == MSG_WHAT) {
            Item item = null;
            if (msg.obj != null) {
                item = (Item)msg.obj;
            }
            switch (msg.arg1) {
                case RESULT_SUCCESS:
                    if (item != null && item.listener != null)
                        item.listener.onDone(true, 0);
                    break;
                case RESULT_FAILURE:
                    if (item != null && item.listener != null)
                        item.listener.onDone(false, item.errCode);
                    break;
            }
        }
        return false;
    }

    private int fetchAccounts(Call<Api.AccountInfos> call, Item item) {
        int errCode = 0;
        try {
            Response<Api.AccountInfos> response = call.execute();
            Result result = response.body() != null ? response.body() : null;
            if (result == null || !result.success()) {
                APIError error = null;
                if (response.errorBody() != null) {
                    error = ErrorUtils.parseError(response);
                    Debug.trace("##### err status = " + error.status());
                }
                // Picks the first available code: one parsed from the error body, then the code in
                // the response body, then the HTTP status. For example, a 500 response with
                // neither body reports 500.
                errCode = error != null ? error.getErrCode() : result != null ? result.getErrCode() : response.code();

                Debug.trace("##### AccountWorker err code : " + errCode + ", msg : " + (error != null ? error.getErrMsg() : result != null ? result.getErrMsg() : response.message()));
            } else {
                Api.AccountInfos res = response.body();
                if (res != null && res.data != null) {
                    // Starts from every requested id and removes each id the server returned. If
                    // a, b and c are requested and a and c come back, only b is stored as unknown.
                    List<String> unknowns = new ArrayList<>(item.datas.account_ids);
                    List<Account> accounts = res.data.accounts;
                    try {
                        // Saves all returned accounts in one transaction; endTransaction sits in
                        // finally so that a failed insert still closes the transaction.
                        DBManager.getInstance().beginTransaction();
                        AccountDB.getInstance().adds(accounts);
                        DBManager.getInstance().setTransactionSuccessful();
                    } finally {
                        DBManager.getInstance().endTransaction();
                    }
                    for (Account account : accounts) {
                        if (unknowns.contains(account._id))
                            unknowns.remove(account._id);
                    }
                    AccountDB.getInstance().addUnknownIds(unknowns);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Debug.trace("### network failure");
            // An IOException while executing the call is reported as -100000.
            errCode = -100000;
        }
        return errCode;
    }

    @Override
    public void run() {
        try {
            while (!stopped && !thread.isInterrupted()) {
                Item item = queue.take();//비여있으면 여기서 대기한다.

                if (stopped) break;
                currentItem = item;
                Debug.trace("@@@@@@@@@@@@ AccountWorker {");

                try {
                    Call<Api.AccountInfos> call = ApiClient.getInstance().getApiInterface().postAccountInfoMulti(item.datas);
                    int res = fetchAccounts(call, item);
                    if (res == 0)
                        sendResult(RESULT_SUCCESS, item);
                    else if (res == -7) {
                        // refresh the auth token, then retry once; the callback wakes this thread
                        AuthRefreshWorker.getInstance().refresh((success, errCode) -> onTokenRefreshed(item, call, success, errCode));
                        // Blocks until onTokenRefreshed sets refreshDone, then clears the flag for
                        // the next refresh; the while loop keeps an early wake-up from passing
                        // through.
                        synchronized (AccountWorker.this) {
                            while (!refreshDone)
                                wait();
                            refreshDone = false;
                        }
                    }
                    else {
                        item.errCode = res;
                        sendResult(RESULT_FAILURE, item);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Debug.trace("@@@@@@@@@@@@ AccountWorker }");
                // Parks the thread until gets calls notify when nothing is queued. An interrupt
                // here is not caught by the inner handler, so it ends the loop through the outer
                // catch.
                synchronized (AccountWorker.this) {
                    if (queue.size() <= 0)
                        wait();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            synchronized (AccountWorker.this) {
                try {
                    if (thread != null)
                        thread.interrupt();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            Debug.trace("######## Exception = " + e.getMessage());
        }
        finally {
            // Clears thread so that a later gets starts a fresh worker, and restarts one at once
            // if items were queued before this point.
            synchronized (AccountWorker.this) {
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

    private void onTokenRefreshed(Item item, Call<Api.AccountInfos> call, boolean success, int errCode) {
        // Retries with a clone because a Retrofit Call can be executed only once. The retry runs
        // whether or not the refresh reported success, and its own result decides the outcome.
        item.errCode = fetchAccounts(call.clone(), item);
        sendResult(item.errCode == 0 ? RESULT_SUCCESS : RESULT_FAILURE, item);
        synchronized (AccountWorker.this) {
            refreshDone = true;
            notify();
        }
    }
    private void sendResult(int result, Item item) {
        // The item travels in obj so that handleMessage can reach its listener.
        Message msg = Message.obtain();
        msg.what = MSG_WHAT;
        msg.arg1 = result;
        msg.obj = item;
        handler.sendMessage(msg);
    }
}
