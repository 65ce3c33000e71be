/*
 * Sends chat messages that the UI queues. Building an Item inserts the chat into ChatroomDB and
 * posts onPending to the listeners, and send queues the item and starts or wakes the worker
 * thread. The worker handles one item at a time. For a map message it first fetches a static map
 * URL, then posts the chat; success stores the returned chat id, and failure marks the local row
 * failed. A -7 from the post triggers an asynchronous token refresh whose callback resends and
 * releases the waiting worker. Results reach every registered listener through a main-looper
 * Handler. When the queue empties, the thread interrupts itself, and its finally block starts a
 * new thread if items arrived meanwhile.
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
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.data.ChatData;
import net.brabevel.oitalk.api.model.APIError;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.database.ChatroomDB;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ChatSendWorker implements Runnable {
    private static final int MSG_WHAT = 100;
    private static final int RESULT_OK = 1;
    private static final int RESULT_ERROR = 2;

    private final BlockingQueue<ChatSendWorker.Item> pendingQueue = new LinkedBlockingQueue<>();
    /**
     * Iterated on the main thread by handleMessage and notifyPending. null entries are skipped
     * there.
     */
    private final List<OnChatSendListener> listeners = new ArrayList<>();
    private Thread workerThread = null;
    private boolean stopped = false;
    private final Handler handler = new Handler(Looper.getMainLooper(), message -> handleMessage(message));
    private ChatSendWorker.Item currentItem;
    /**
     * The condition the worker loops on while it waits for a refresh. A notify that arrives before
     * wait starts, or a spurious wakeup, therefore does not lose the signal. It is reset to false
     * before each refresh.
     */
    private boolean tokenRefreshed = false;


    /**
     * A blocking refresh used on the worker thread for the static-URL request. The body carries
     * the account id, the client secret and the device info. A JSONException only leaves later
     * fields out, and the request is still sent. The method returns true whenever the Result
     * reports success, even without data to store, and false on an IOException.
     */
    private boolean refreshAccessToken() {
        boolean ret = false;

        JSONObject clientData = new JSONObject();
        try {
            clientData.put("account_id", PreferenceUtil.getInstance().getAccountId());
            clientData.put("client_secret", PreferenceUtil.getInstance().getClientSecret());

            String deviceId = PreferenceUtil.getInstance().getDeviceId();
            java.util.HashMap<String, Object> device = DeviceUtil.getDeviceInfos(App.context(), deviceId);
            clientData.put("device", device);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<Api.AccessTokenInfo> call = ApiClient.getInstance().getApiInterface().postAuthRefresh(ApiClient.createRequestBodyForJson(clientData));

        try {
            Response<Api.AccessTokenInfo> res = call.execute();
            Result result = null;

            if (res.body() != null) {
                result = (Result) res.body();
            }

            if (result != null && result.success()) {
                Api.AccessTokenInfo body = res.body();
                if (body != null && body.data != null) {
                    PreferenceUtil.getInstance().putAccessToken(body.data.token, body.data.client_secret);
                }

                ret = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * req_no is the current time in milliseconds. It identifies the local row in the later
     * updateChatId, updateChatFail and updateChatMapStaticUrl calls. A negative insert result
     * returns null, and the Item constructor handles that case.
     */
    private Chat createChat(String groupId, String roomId, String txt, String emoticon, boolean bombText, _Map map, int unRead, String utcDateTime) {
        Chat chat = new Chat();
        chat.group_id = groupId;
        chat.room_id = roomId;
        chat.creator_id = MyAccount.getInstance().getId();
        chat.req_no = DateUtil.getCurrentTimeMillis();
        chat.msg = buildMessage(txt, emoticon, bombText, map);
        chat.un_read = unRead;
        chat.reg_dt = utcDateTime;

        chat.dateTime = DateUtil.convertUtcToLocalDateTime(utcDateTime);
        chat.timeStamp = chat.dateTime.getTime();
        chat.state = 0;
        if (bombText) {
            chat.resetBomb();
        }

        long r = ChatroomDB.getInstance().insertChat(chat);
        if (r < 0)
            return null;

        return chat;
    }

    /**
     * ec starts at -1. On failure the code is taken first from the parsed error body, then from
     * the Result's own code, and otherwise stays -1. An IOException also leaves -1. Every failure
     * marks the row failed before returning.
     */
    private int sendChat(Call<Api.ChatID> call, ChatSendWorker.Item item) {
        int ec = -1;
        try {
            Response<Api.ChatID> res = call.execute();
            APIError error = null;
            Result result = null;

            if (res.body() != null) {
                result = (Result) res.body();
            }

            if (result != null && result.success()) {
                Api.ChatID body = res.body();
                if (body != null && body.data != null) {
                    //Chat 전송 성공은 chat id 만 갱신한다.
                    item.data = body.data;
                    // Only the chat id from the server is written back. The rest of the local row
                    // stays as createChat inserted it.
                    ChatroomDB.getInstance().updateChatId(item.id, item.data);
                }
                ec = 0;
            } else {
                if (res.errorBody() != null) {
                    error = ErrorUtils.parseError(res);
                    Debug.trace("##### err status = " + error.status());
                }
                if (error != null) {
                    ec = error.getErrCode();
                } else if (result != null) {
                    ec = result.getErrCode();
                } else {
                    ec = -1;
                }
                Debug.trace("##### ChatSendWorker err code : " + ec + ", msg : "
                        + (error != null ? error.getErrMsg() : result != null ? result.getErrMsg() : ""));
                ChatroomDB.getInstance().updateChatFail(item.id, item.req_data.req_no);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Debug.trace("### network failure");
            ChatroomDB.getInstance().updateChatFail(item.id, item.req_data.req_no);
        }

        return ec;
    }

    private static class InstanceHolder {
        private static final ChatSendWorker INSTANCE = new ChatSendWorker();
    }

    public ChatSendWorker() {
    }

    public static ChatSendWorker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Uses the same error-code precedence as sendChat but leaves the row unchanged. The caller,
     * run, marks the row failed when the final code is nonzero.
     */
    private int fetchStaticUrl(Call<Api.StaticUrlInfo> call, ChatSendWorker.Item item) {
        int ec = -1;
        try {
            Response<Api.StaticUrlInfo> res = call.execute();
            APIError error = null;
            Result result = null;

            if (res.body() != null) {
                result = (Result) res.body();
            }

            if (result != null && result.success()) {
                Api.StaticUrlInfo body = res.body();
                if (body != null && body.data != null) {
                    item.req_data.map.static_url = body.data.url;
                    ChatroomDB.getInstance().updateChatMapStaticUrl(item.id, item.req_data.req_no, item.req_data.map.static_url);
                }
                ec = 0;
            } else {
                if (res.errorBody() != null) {
                    error = ErrorUtils.parseError(res);
                    Debug.trace("##### err status = " + error.status());
                }
                if (error != null) {
                    ec = error.getErrCode();
                } else if (result != null) {
                    ec = result.getErrCode();
                } else {
                    ec = -1;
                }
                Debug.trace("##### ChatSendWorker err code : " + ec + ", msg : "
                        + (error != null ? error.getErrMsg() : result != null ? result.getErrMsg() : ""));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Debug.trace("### network failure");
        }
        return ec;
    }

    /**
     * Returns -1 when there is no map. On -7 it refreshes the token synchronously and retries once
     * with a cloned Call. If the refresh fails, -7 is returned and run reports it as an error.
     */
    private int requestStaticMapUrl(ChatSendWorker.Item item) {
        if (item.req_data.map == null) {
            return -1;
        }

        int ec;

        JSONObject clientData = new JSONObject();
        try {
            clientData.put("center", item.req_data.map.center);
            clientData.put("zoom", item.req_data.map.zoom);
            clientData.put("lan", DeviceUtil.getLan(App.getAppContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<Api.StaticUrlInfo> call = ApiClient.getInstance().getApiInterface().postGoogleMapsStaticUrl(ApiClient.createRequestBodyForJson(clientData));

        ec = fetchStaticUrl(call, item);

        if (ec == -7) { //AccessToken 만료
            if (refreshAccessToken()) {
                ec = fetchStaticUrl(call.clone(), item);
            }
        }

        return ec;
    }

    /**
     * Returns an empty label when the application context is null, so the map message text becomes
     * just the address.
     */
    private String getMapLabel() { //채팅 문자열에 추가되는 지도 라벨
        return App.getAppContext() != null ? App.getAppContext().getString(R.string.label_map) + ":" : "";
    }

    /**
     * Newlines and tabs are removed before the emptiness check, so text made only of them counts
     * as blank. Other characters are left to Utils.isEmpty.
     */
    private boolean isBlankText(String txt) {
        return Utils.isEmpty(!Utils.isEmpty(txt) ? txt.replaceAll("\n", "").replaceAll("\t", "") : "");
    }

    /**
     * Items without an obj are ignored. On success, every listener receives its own clone of the
     * message's map. If cloning throws, that listener's onSuccess is skipped and the loop
     * continues.
     */
    private boolean handleMessage(Message message) { //ApiResult 받기
        if (message.what == MSG_WHAT) {
            ChatSendWorker.Item item = null;
            item = (message.obj != null ? (ChatSendWorker.Item) message.obj : null);
            if (item == null) return false;

            switch (message.arg1) {
                case RESULT_OK: {
                    for (OnChatSendListener l : listeners) {
                        if (l == null) {
                            continue;
                        }

                        // chat msg 에 uri 적용 된 경우(map data)
                        _Map map = null;
                        if (item.chat != null && item.chat.msg != null) {
                            map = item.chat.msg.map;
                        }
                        // The static URL was written to req_data.map by fetchStaticUrl. It is
                        // copied here onto the map that listeners receive.
                        if (map != null && item.req_data.map != null) {
                            map.static_url = item.req_data.map.static_url;
                        }

                        try {
                            l.onSuccess(item.group_id, item.id, item.key, item.req_data.req_no, item.data, map != null ? map.clone() : null);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                }
                case RESULT_ERROR: {
                    for (OnChatSendListener l : listeners) {
                        if (l == null) {
                            continue;
                        }

                        l.onError(item.group_id, item.id, item.key, item.req_data.req_no, item.errCode);
                    }
                    break;
                }
            }
        }
        return false;
    }

    private void notifyResult(int what, Item item) {
        // 네트워크 요청후 UI 작업이 필요한 작업만 발생 즉시 결과 반환
        Message msg = Message.obtain();
        msg.what = MSG_WHAT;
        msg.arg1 = what;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    public void addListener(OnChatSendListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Posts to the main thread so listeners run there. chat is null when the local insert in
     * createChat failed.
     */
    public void onPending(Chat chat) {
        handler.post(() -> notifyPending(chat));
    }

    private void notifyPending(Chat chat) {
        for (OnChatSendListener l : listeners) {
            if (l == null) {
                continue;
            }

            l.onPending(chat);
        }
    }

    public void removeListener(OnChatSendListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void run() {
        try {
            if (stopped) {
                return;
            }

            while (!stopped && workerThread != null && !workerThread.isInterrupted()) {
                int ec = 0;
                Debug.trace("################## ChatSendWorker begin PendingQueue size = " + pendingQueue.size());
                final ChatSendWorker.Item item = pendingQueue.take();
                // Checks again after take returns, so an item taken after a stop is not sent.
                if (stopped) {
                    return;
                }
                currentItem = item;

                Debug.trace("@@@@@@@@@@@@ ChatSendWorker {");
                try {
                    // 맵 채팅 전송의 경우 static url 요청 후 데이터 요청 처리
                    if (item.req_data.map != null) {
                        // A failed URL request marks the row failed and reports the error. ec
                        // stays nonzero, so the chat post below is skipped for this item.
                        ec = requestStaticMapUrl(item);
                        if (ec != 0) {
                            item.errCode = ec;
                            ChatroomDB.getInstance().updateChatFail(item.id, item.req_data.req_no);
                            notifyResult(RESULT_ERROR, item);
                        }
                    }

                    if (ec == 0) {
                        final Call<Api.ChatID> call = ApiClient.getInstance().getApiInterface().postChat(item.id, item.req_data);

                        ec = sendChat(call, item);
                        if (ec == 0) {
                            notifyResult(RESULT_OK, item);
                        } else if (ec == -7) { //AccessToken 만료
                            // The refresh callback retries the send, then sets tokenRefreshed and
                            // calls notify() on this monitor, which releases the wait() below.
                            synchronized (this) {
                                tokenRefreshed = false;
                            }
                            AuthRefreshWorker.getInstance().refresh((result, code) -> { //RefreshToken에 의해 AccessToken 갱신
                                onTokenRefreshed(item, call, result, code);
                            });

                            synchronized (this) {
                                while (!tokenRefreshed) {
                                    // While this thread waits, no other queued item is sent,
                                    // because the worker handles one item at a time.
                                    wait();
                                }
                            }
                        } else { //서버 에러
                            item.errCode = ec;
                            notifyResult(RESULT_ERROR, item);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Debug.trace("@@@@@@@@@@@@ ChatSendWorker }");
                Debug.trace("################## ChatSendWorker end PendingQueue size = " + pendingQueue.size());


                // An empty queue makes the thread interrupt itself. The loop condition then sees
                // the flag and exits, and the finally block restarts a thread if send queued
                // something in the meantime.
                int qsize = pendingQueue.size();
                if (qsize <= 0) {
                    synchronized (this) {
                        if (workerThread != null)
                            workerThread.interrupt();
                    }
                }
            }
        } catch (Exception e) {
            // The item in progress is marked -100000 and reported. If no item was taken yet, the
            // null obj is dropped by handleMessage.
            e.printStackTrace();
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
            Debug.trace("######## Exception = " + e.getMessage());
        } finally {
            // send also queues and checks workerThread under this lock. So either send starts a
            // thread itself, or this block finds the new item in the queue and starts one.
            synchronized (this) {
                stopped = true;
                workerThread = null;
                if (!pendingQueue.isEmpty()) {
                    stopped = false;
                    workerThread = new Thread(this);
                    workerThread.start();
                }
            }
            Debug.trace("######## thread stop");
        }
    }

    /**
     * Holding the lock while adding keeps the add and the thread check together with run's finally
     * block. An existing thread is only notified.
     */
    public void send(ChatSendWorker.Item item) {
        synchronized (this) {
            pendingQueue.add(item);

            int qsize = pendingQueue.size();
            if (qsize > 0) {
                stopped = false;
                if (workerThread == null) {
                    workerThread = new Thread(this);
                    workerThread.start();
                } else {
                    notify();
                }
            }
        }

        Debug.trace("#### ChatSend gets add = " + pendingQueue.size());
    }

    /**
     * success and code are not read. The Call is cloned because a Retrofit Call can be executed
     * only once, and sendChat marks the row failed again on error. tokenRefreshed is set under the
     * lock before notify, so the waiting loop in run can exit.
     */
    private void onTokenRefreshed(ChatSendWorker.Item item, Call call, boolean success, int code) {
        item.errCode = sendChat(call.clone(), item);
        notifyResult((item.errCode == 0) ? RESULT_OK : RESULT_ERROR, item);

        synchronized (this) {
            tokenRefreshed = true;
            notify();
        }
    }

    /**
     * A map is attached only when the text is blank. For example, text "\n\t" with a map becomes
     * the map label, a colon and the map's address. Text that is not blank keeps the text and
     * leaves msg.map null.
     */
    private ChatMessage buildMessage(String txt, String emoticon, boolean bombText, _Map map) {
        ChatMessage msg = new ChatMessage();
        if (isBlankText(txt)) {
            txt = "";
        }
        msg.txt = txt;
        if (map != null && Utils.isEmpty(txt)) { //지도 공유
            msg.txt = getMapLabel() + map.getAddress();
            msg.map = map;
        }
        msg.emoticon = emoticon;
        msg.bomb = bombText;
        return msg;
    }

    /**
     * Built on the caller's thread, but data and errCode are written by the worker and read by the
     * main-thread handler.
     */
    public static class Item {
        public ChatData req_data;
        public Chat chat;
        public int errCode = 0;
        public Api.ChatID.Data data;
        public String group_id;
        public String id;
        public long key;

        public Item(String groupId, String roomId, String txt, String emoticon, _Map map, boolean bombText, int unRead) {
            group_id = groupId;
            id = roomId;
            // Inserts the local row right away with the current UTC time, so the message can be
            // shown before the network send.
            chat = ChatSendWorker.getInstance().createChat(groupId, roomId, txt, emoticon, bombText, map, unRead, DateUtil.getCurrentLocalTimeToUtc());
            // Shares chat.req_no so that later database updates match the local row. It receives
            // the raw txt, not the text cleaned by buildMessage. When the local insert failed
            // (chat is null) the message is still sent, under a req_no of its own and key 0.
            req_data = new ChatData(chat != null ? chat.req_no : DateUtil.getCurrentTimeMillis(), txt, emoticon, bombText, map);
            // A key of 0 marks an Item whose local insert failed. That key is passed to the
            // listeners' callbacks.
            key = chat != null ? chat.getKey() : 0;

            // Posted even when chat is null, so listeners must accept a null chat.
            ChatSendWorker.getInstance().onPending(chat);
        }
    }
}
