/*
 * Queues chat file uploads, runs them one at a time on a background thread, and reports their
 * lifecycle to registered listeners on the main thread. Creating an Item inserts a local chat
 * record and announces it as pending. send then puts the item on pendingQueue, where run takes it,
 * builds a JSON "data" part plus file parts, and posts them with uploadChat. Every outcome, upload
 * progress and video compression state becomes a Message with what set to MSG_UPLOAD or
 * MSG_COMPRESS and arg1 set to an ARG_ code, and handleMessage passes it to the listeners. A video
 * that compresses successfully is uploaded through sendItem on the disk IO executor instead of the
 * queue.
 */
package net.brabevel.oitalk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.common.videocompressor.VideoCompress;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.data.ChatData;
import net.brabevel.oitalk.api.data.Status;
import net.brabevel.oitalk.api.model.APIError;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DBManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ChatFileSendWorker implements Runnable {
    /**
     * Delay in milliseconds applied to each compression progress message before it is delivered on
     * the main thread.
     */
    public static final long PROGRESS_DELAYTIME = 100;

    /**
     * Values carried in Message.arg1 to tell handleMessage which event an item has reached; run
     * posts ARG_CANCELED when an item's status is 5.
     */
    private static final int ARG_COMPLETE           = 1;
    private static final int ARG_ERROR              = 2;
    private static final int ARG_PENDING            = 3;
    private static final int ARG_PROGRESS           = 4;
    private static final int ARG_CANCELED           = 5;
    private static final int ARG_COMPRESS_STATE     = 6;
    private static final int ARG_START_UPLOAD       = 7;

    /**
     * Values for Message.what; MSG_UPLOAD_STATUS has the same value as MSG_UPLOAD, so progress
     * sent with either constant is handled identically.
     */
    private static final int MSG_UPLOAD = 100;
    private static final int MSG_UPLOAD_STATUS = MSG_UPLOAD;
    private static final int MSG_COMPRESS = 101;

    /**
     * Source of Item ids; it is pre-incremented in the Item constructor, so the first id is 1.
     */
    private static long itemIdSeq = 0;

    /**
     * One upload request. Constructing it already writes the local chat record and notifies
     * listeners, before send is ever called.
     */
    public static class Item {
        public String group_id;
        public String room_id;
        public ChatData req_data;
        public Status status;
        public Chat chat;

        /**
         * Server reply for the uploaded chat, set by handleChatIdResponse on success and passed to
         * the listeners' onSuccess.
         */
        public Api.ChatID.Data data;

        /**
         * Error reported to onError: 0 until a failure, then the server or parse code from
         * uploadChat, or -100000 when run catches an exception.
         */
        public int errCode = 0;
        public long    id;
        /**
         * Key of the stored chat record, taken from chat.getKey(); it stays 0 if the insert
         * failed.
         */
        public long    key;

        public Item(String group_id, String room_id, ChatData req_data) {
            this.group_id = group_id;
            this.room_id = room_id;
            this.req_data = req_data;

            this.status = new Status(4);
            this.id = ++itemIdSeq;
            // insertChatRecord overwrites req_data.req_no with the record's time-based req_no and
            // sets key; it returns null when the database insert fails, leaving both unchanged.
            this.chat = ChatFileSendWorker.getInstance().insertChatRecord(this);
            // Posted to the main thread, so the listeners' onPending runs there even when the item
            // is created on another thread.
            ChatFileSendWorker.getInstance().onPending(this.chat);
        }
    }

    /**
     * Items waiting for the worker; take() blocks the worker thread until one arrives.
     */
    private final BlockingQueue<Item> pendingQueue;
    /**
     * Items the worker has taken, up to 100 of them, kept so that cancel and getStatus can still
     * find them during and after their upload.
     */
    private final BlockingQueue<Item> recentQueue;
    private final List<OnChatSendListener> listeners;
    private final CompositeDisposable disposables;
    private Thread workerThread;
    private boolean stopped;
    /**
     * Item being uploaded; run's outer catch uses it to report the error against that item.
     */
    private Item currentItem;
    /**
     * Bound to the main looper, so handleMessage and every listener callback run on the main
     * thread.
     */
    private final Handler handler;

    /**
     * Lazy holder: the single instance is created on the first getInstance call, and class
     * initialization guarantees it is built once.
     */
    private static class InstanceHolder {
        private static final ChatFileSendWorker INSTANCE = new ChatFileSendWorker();
    }

    public static ChatFileSendWorker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ChatFileSendWorker() {
        pendingQueue = new LinkedBlockingQueue<>();
        recentQueue = new LinkedBlockingQueue<>();
        listeners = new ArrayList<>();
        disposables = new CompositeDisposable();
        workerThread = null;
        stopped = false;

        handler = new Handler(Looper.getMainLooper() , this::handleMessage);
    }

    /**
     * Queues an item and makes sure a worker exists. The check and the thread start happen under
     * the same lock that run's finally block takes, so a worker that is shutting down either sees
     * this item and restarts, or has already cleared workerThread and is replaced here.
     */
    public void send(Item item) {
        synchronized (this) {
            pendingQueue.add(item);

            // After the add the size is at least 1, so this block runs on every call.
            if (pendingQueue.size() > 0) {
                stopped = false;
                if (workerThread == null) {
                    workerThread = new Thread(this);
                    workerThread.start();
                } else {
                    // A running worker gets the item from pendingQueue.take(); notify() only wakes
                    // threads waiting on this object's monitor.
                    notify();
                }
            }
        }
        Debug.trace("#### ChatFileSendWorker gets add = " + pendingQueue.size());
    }

    /**
     * A listener that is already registered is ignored, so each listener is called once per event.
     */
    public void addListener(OnChatSendListener listener) {
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    public void removeListener(OnChatSendListener listener) {
        listeners.remove(listener);
    }

    /**
     * Marks an item canceled by setting status 5. run checks this only just before it starts an
     * upload, and then posts ARG_CANCELED instead of uploading. An unknown key does nothing.
     */
    public void cancel(long key) {
        Item item = findItemById(key);
        if (item != null) {
            if (item.status != null) {
                item.status.status = 5;
            }
        }
    }

    /**
     * Returns the live Status object of a queued or recent item. It returns null when the id is in
     * neither queue, for example once more than 100 newer items have been taken.
     */
    public Status getStatus(long id) {
        Item item = findItemById(id);
        if (item != null)
            return item.status;
        return null;
    }

    /**
     * Linear search of both queues under the lock; returns the first match or null.
     */
    private Item findItemById(long id) {
        synchronized (this) {
            for (Item i : recentQueue) {
                if (i != null && i.id == id) {
                    return i;
                }
            }

            for (Item i : pendingQueue) {
                if (i != null && i.id == id) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Worker loop: takes one item at a time, uploads it synchronously, and ends after the queue
     * drains.
     */
    @Override
    public void run() {
        try {
            while (!stopped) {
                // Once the queue is empty, the worker interrupts itself below, and this check then
                // ends the loop on the next pass instead of blocking in take().
                if (workerThread == null || workerThread.isInterrupted() || stopped) {
                    break;
                }

                Debug.trace("################## ChatFileSendWorker begin PendingQueue size = " + pendingQueue.size());
                Item item = pendingQueue.take();
                if (stopped) {
                    break;
                }

                // recentQueue is capped at 100, so adding the 101st item evicts the oldest one.
                synchronized (this) {
                    recentQueue.add(item);
                    if (recentQueue.size() > 100)
                        recentQueue.poll();
                }

                try {
                    // A canceled item is routed through the catch block, which reports
                    // ARG_CANCELED because its status is still 5.
                    if (item.status.status == 5) {
                        throw new Exception();
                    }
                    currentItem = item;
                    Debug.trace("@@@@@@@@@@@@ ChatFileSendWorker {");
                    Debug.trace("******** send chat file {");
                    // The JSON body is built once and used both as the first multipart part and in
                    // the "data" map of the request.
                    RequestBody body = buildRequestBody(item.req_data);
                    uploadChat(item, body, buildParts(item, body));
                    Debug.trace("******** send chat file }");
                    Debug.trace("@@@@@@@@@@@@ ChatFileSendWorker }");
                    Debug.trace("################## ChatFileSendWorker end PendingQueue size = " + pendingQueue.size());
                    // Stop the worker once the queue has been drained
                    if (pendingQueue.size() <= 0) {
                        synchronized (this) {
                            if (workerThread != null) {
                                workerThread.interrupt();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (item.status.status == 5) {
                        sendMessage(MSG_UPLOAD, ARG_CANCELED, item);
                    } else {
                        // Any other failure while preparing or uploading is reported with code
                        // -100000.
                        item.errCode = -100000;
                        sendMessage(MSG_UPLOAD, ARG_ERROR, item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Exceptions outside the per-item try report an error for the last item started and
            // interrupt the thread. If no item has started, currentItem is null and handleMessage
            // drops the message.
            synchronized (this) {
                if (currentItem != null) {
                    currentItem.errCode = -100000;
                }
                sendMessage(MSG_UPLOAD, ARG_ERROR, currentItem);
                try {
                    if (workerThread != null)
                        workerThread.interrupt();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Debug.trace("######## Exception = " + e.getMessage());
        } finally {
            if (!disposables.isDisposed()) {
                disposables.dispose();
            }
            synchronized (this) {
                // stopped and workerThread are reset together under the lock, so a later send that
                // sees null starts a fresh thread.
                stopped = true;
                workerThread = null;
                // An item queued while this worker was stopping is picked up by a new worker.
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
     * Progress of the largefile part: stores the progress and the bytes sent (l1) in the item's
     * Status and posts ARG_PROGRESS.
     */
    private void onLargeFileProgress(Item item, long l1, long l2, float progress, boolean done) {
        item.status.progress = progress;
        item.status.transferred = l1;
        sendMessage(MSG_UPLOAD_STATUS, ARG_PROGRESS, item);
    }

    /**
     * Thumbnail upload progress is discarded, so listeners see progress only for the original and
     * large files.
     */
    private static void ignoreThumbProgress(long l1, long l2, float progress, boolean done) {
    }

    /**
     * Same as onLargeFileProgress but for the orgfile part. When both files are present, their
     * values overwrite one another in the same Status.
     */
    private void onOrgFileProgress(Item item, long l1, long l2, float progress, boolean done) {

        item.status.progress = progress;
        item.status.transferred = l1;
        sendMessage(MSG_UPLOAD, ARG_PROGRESS, item);
    }

    /**
     * Assembles the multipart list with the JSON part named "data" first, then orgfile, thumbfile
     * and largefile parts, each only when its path is non-empty. Example: orgfile and thumbfile
     * set with largefile empty gives three parts.
     */
    private List<MultipartBody.Part> buildParts(Item item, RequestBody body) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        ChatData chatData = item.req_data;
        parts.add(MultipartBody.Part.createFormData("data", null, body));

        if (!Utils.isEmpty(chatData.orgfile)) {
            parts.add(createFormPart("orgfile",
                    FileUtil.getFileFullName(chatData.orgfile),
                    new File(chatData.orgfile),
                    (l1, l2, progress, done) -> onOrgFileProgress(item, l1, l2, progress, done)  ));
        }

        if (!Utils.isEmpty(chatData.thumbfile)) {
            parts.add(createFormPart("thumbfile",
                    FileUtil.getFileFullName(chatData.thumbfile),
                    new File(chatData.thumbfile),
                    (l1, l2, progress, done) -> ignoreThumbProgress(l1, l2, progress, done) ));
        }

        if (!Utils.isEmpty(chatData.largefile)) {
            parts.add(createFormPart("largefile",
                    FileUtil.getFileFullName(chatData.largefile),
                    new File(chatData.largefile),
                    (l1, l2, progress, done) -> onLargeFileProgress(item, l1, l2, progress, done) ));
        }
        return parts;
    }

    /**
     * Wraps an item event in a pooled Message for the main-thread handler; what selects the
     * channel and arg1 selects the ARG_ event.
     */
    private void sendMessage(int cmd, int arg, Item item) {
        Message msg = Message.obtain();
        msg.what = cmd;
        msg.arg1 = arg;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    /**
     * Delayed variant, used for compression progress.
     */
    private void sendMessageDelayed(int cmd, int arg, Item item, long delayTime) {
        Message msg = Message.obtain();
        msg.what = cmd;
        msg.arg1 = arg;
        msg.obj = item;
        handler.sendMessageDelayed(msg, delayTime);
    }

    /**
     * Dispatches worker and compressor events on the main thread; messages with another what or
     * without an item are ignored. Returning false lets the Handler also run its own
     * handleMessage.
     */
    private boolean handleMessage(Message msg) {
        if ((msg.what != MSG_UPLOAD) && (msg.what != MSG_COMPRESS))
            return false;

        Item item = msg.obj != null ? (Item)msg.obj : null;
        if (item == null)
            return false;

        switch (msg.arg1) {
            case ARG_COMPLETE:
                Debug.trace("**** chat file send worker complete {");
                for (OnChatSendListener l : listeners) {
                    if (l == null)
                        continue;
                    Debug.trace("**** item key = "
                            + item.key + ", " + item.req_data.req_no + ", " + (item.data != null ? item.data.id : null));
                    // Passes the server's chat data, with null as the final argument.
                    l.onSuccess(item.group_id, item.room_id, item.key, item.req_data.req_no, item.data, null);
                }
                Debug.trace("**** chat file send worker complete }");
                break;

            case ARG_ERROR:
                for (OnChatSendListener l : listeners) {
                    if (l == null)
                        continue;
                    l.onError(item.group_id, item.room_id, item.key, item.req_data.req_no, item.errCode);
                }
                break;

            case ARG_PENDING:
                for (OnChatSendListener l : listeners) {
                    if (l == null)
                        continue;
                    l.onPending(item.chat);
                }
                break;

            case ARG_PROGRESS:
                for (OnChatSendListener l : listeners) {
                    // Progress is skipped for items whose chat record was not inserted, because
                    // the chat's current state is reported with it.
                    if (l == null || item.chat == null)
                        continue;
                    l.onProgress(item.room_id, item.req_data.req_no, item.status.progress, item.status.transferred, item.chat.state);
                }

                break;

            // Reached only from ARG_COMPRESS_STATE after compression succeeds. It resets
            // chat.state to 0 and uploads the item on the disk IO executor, outside pendingQueue
            // and the worker thread.
            case ARG_START_UPLOAD:
                if (item.chat != null) {
                    item.chat.state = 0;
                }
                AppExecutors.getInstance().getDiskIOExecutor().execute(() -> {
                    sendItem(item);
                });
                break;

            case ARG_COMPRESS_STATE:
                // Defaults of progress 0 and state -1 are reported when the item has no Status.
                float progress = 0.0f;
                int compState = -1;
                if (item.status != null) {
                    progress = item.status.progress;
                    compState = item.status.compStatus;
                }
                for (OnChatSendListener l : listeners) {
                    if (l == null)
                        continue;
                    l.onCompress(item.room_id, item.req_data.req_no, progress, compState);
                }
                // Compression finished: start the upload
                if (compState == 3) {
                    sendMessage(MSG_COMPRESS, ARG_START_UPLOAD, item);
                }
                break;
        }

        return false;
    }

    private void notifyPending(Chat chat) {
        for (OnChatSendListener l : listeners) {
            if (l == null)
                continue;
            l.onPending(chat);
        }
    }

    /**
     * Public so that Item's constructor can announce the new chat; the post defers the listener
     * calls to the main thread.
     */
    public void onPending(Chat chat) {
        handler.post(() -> notifyPending(chat));
    }

    /**
     * Uploads one item directly, the same way run does, but without the queue or the cancel check.
     */
    private void sendItem(Item item) {
        RequestBody body = buildRequestBody(item.req_data);
        uploadChat(item, body, buildParts(item, body));
    }

    /**
     * Compresses the video at path into a new timestamped .mp4 in the app's files directory. Each
     * state is recorded both in the database and in item.status (1 started, 2 in progress, 3
     * succeeded, -2 failed) and posted as ARG_COMPRESS_STATE.
     */
    private void compressVideo(Item item, String path) {
        String files_path = getFilesDirPath();
        final String destPath = files_path + "/Oitalk_"
                + DateUtil.getCurrentTimeMillis() + ".mp4";

        // 원본 비디오를 압축하도록 한다.
        VideoCompress.compressVideoLow(path, destPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                DBManager.getInstance().updateCompressionStatus(item.room_id, item.req_data.req_no, 1);
                item.status.compStatus = 1;
                sendMessage(MSG_COMPRESS, ARG_COMPRESS_STATE, item);
            }

            @Override
            public void onSuccess() {
                // For B2C groups the compressed file replaces the original as orgfile; otherwise
                // the original stays and the compressed file becomes largefile.
                if (Group.isB2C(item.group_id)) {
                    item.req_data.orgfile = destPath;
                }
                else
                    item.req_data.largefile = destPath;

                DBManager.getInstance().updateCompressionSuccess(item.room_id, item.req_data.req_no, 3, destPath);
                item.status.compStatus = 3;
                sendMessage(MSG_COMPRESS, ARG_COMPRESS_STATE, item);
            }

            @Override
            public void onFail() {
                // Removes the partial output so a failed compression leaves no file behind.
                FileUtil.deleteFile(destPath);
                DBManager.getInstance().updateCompressionStatus(item.room_id, item.req_data.req_no, -2);
                item.status.compStatus = -2;
                sendMessage(MSG_COMPRESS, ARG_COMPRESS_STATE, item);
            }

            @Override
            public void onProgress(float percent) {
                // Each progress tick also writes state 2 to the database, and its message is
                // delayed by PROGRESS_DELAYTIME.
                DBManager.getInstance().updateCompressionStatus(item.room_id, item.req_data.req_no, 2);
                item.status.compStatus = 2;
                item.status.progress = percent;
                sendMessageDelayed(MSG_COMPRESS, ARG_COMPRESS_STATE, item, PROGRESS_DELAYTIME);
            }
        });
    }

    /**
     * Flattens ChatData into the JSON that is sent as the "data" part.
     */
    private RequestBody buildRequestBody(ChatData data) {
        return buildJsonBody(data.req_no, data.bomb, data.orgfile, data.thumbfile, data.largefile);
    }

    private RequestBody buildJsonBody(long req_no, boolean bomb, String org, String thumb, String large) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("req_no", req_no);
            jsonObject.put("bomb", bomb);

            // The large file, when present, decides whether the upload counts as media, but the
            // dimensions are still measured from the original file. Example: org a.jpg with large
            // b.mp4 gives the width and height of a.jpg; a .pdf with no large file gives 0 and 0.
            String file = org;
            if (!Utils.isEmpty(large)) {
                file = large;
            }

            if (FileUtil.isImageFile(file) || FileUtil.isVideoFile(file)) {
                int[] media_size = getMediaSize(org);
                jsonObject.put("width", media_size[0]);
                jsonObject.put("height", media_size[1]);
            } else {
                jsonObject.put("width", 0);
                jsonObject.put("height", 0);
            }

            // Thumbnail dimensions, or 0 and 0 when there is no thumbnail.
            if (!Utils.isEmpty(thumb)) {
                int[] thumb_media_size = getMediaSize(thumb);
                jsonObject.put("thumb_width", thumb_media_size[0]);
                jsonObject.put("thumb_height", thumb_media_size[1]);
            } else {
                jsonObject.put("thumb_width", 0);
                jsonObject.put("thumb_height", 0);
            }
        } catch (JSONException e) {
            // On a JSON error, the partly filled object is still sent.
            e.printStackTrace();
        }

        RequestBody reqBody = RequestBody.create(
                jsonObject.toString(),
                MediaType.parse("application/json"));

        return reqBody;
    }

    
    private MultipartBody.Part createFormPart(String key, String filename, File file, OnProgressListener progressListener) {
        return ApiClient.createFormData(key, filename, file, progressListener);
    }

    /**
     * Posts the upload and turns the result into one final message: ARG_COMPLETE on code 0,
     * otherwise ARG_ERROR with item.errCode set.
     */
    private void uploadChat(Item item, RequestBody reqData, List<MultipartBody.Part> multiParts) {
        Call<Api.ChatID> apiCall = ApiClient.getInstance().getApiInterface().
                postChatFile(
                        item.room_id,
                        new HashMap<String, RequestBody>() {
                            {
                                put("data", reqData);
                            }
                        },
                        multiParts);

        int err_code = handleChatIdResponse(apiCall, item);
        if (err_code == 0) {
            sendMessage(MSG_UPLOAD, ARG_COMPLETE, item);
        } else if (err_code == -7) {
            // Access token expired: refresh it and retry once
            boolean refreshResult = refreshToken();
            if (refreshResult) {
                // A Retrofit Call can be executed only once, so the retry runs a clone of the same
                // request.
                err_code = handleChatIdResponse(apiCall.clone(), item);
                if (err_code == 0) {
                    sendMessage(MSG_UPLOAD, ARG_COMPLETE, item);
                } else {
                    item.errCode = err_code;
                    // handleChatIdResponse does not mark -7 failures, so this covers a retry whose
                    // token expired again.
                    ChatroomDB.getInstance().updateChatFail(item.room_id, item.req_data.req_no);
                    sendMessage(MSG_UPLOAD, ARG_ERROR, item);
                }
            } else {
                // A failed refresh reports the expired-token code to listeners.
                item.errCode = err_code;
                ChatroomDB.getInstance().updateChatFail(item.room_id, item.req_data.req_no);
                sendMessage(MSG_UPLOAD, ARG_ERROR, item);
            }
        } else {
            // handleChatIdResponse has already recorded this failure in the database.
            item.errCode = err_code;
            sendMessage(MSG_UPLOAD, ARG_ERROR, item);
        }
    }

    /**
     * Requests a new access token synchronously, using the stored account id, client secret and
     * device info, and stores the returned token and secret. It returns true for any successful
     * response, even one without data.
     */
    private boolean refreshToken() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account_id", PreferenceUtil.getInstance().getAccountId());
            jsonObject.put("client_secret", PreferenceUtil.getInstance().getClientSecret());
            jsonObject.put("device", DeviceUtil.getDeviceInfos(App.context(), PreferenceUtil.getInstance().getDeviceId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody reqBody = ApiClient.createRequestBodyForJson(jsonObject);
        Call<Api.AccessTokenInfo> call = ApiClient.getInstance().getApiInterface().postAuthRefresh(reqBody);
        try {
            Response<Api.AccessTokenInfo> response = call.execute();
            Result result = response.body() != null ? response.body() : null;
            if (result != null && result.success()) {
                Api.AccessTokenInfo info = response.body();
                if (info != null && info.data != null) {
                    PreferenceUtil.getInstance().putAccessToken(info.data.token, info.data.client_secret);
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Executes the call synchronously and returns 0 on success, the server's error code on a
     * failed response, or -1 when no code is available or the network fails. On success it stores
     * the server data in the item, the chat record (state 1) and the database. Failures other than
     * -7 mark the chat failed in the database.
     */
    private int handleChatIdResponse(Call<Api.ChatID> apiCall, Item item) {
        int err_code = 0;
        String err_message = null;
        try {
            Response<Api.ChatID> response = apiCall.execute();
            // Api.ChatID is assigned to Result, so the success flag and the error fields come from
            // the same body.
            Result result = response.body() != null ? response.body() : null;
            if (result != null && result.success()) {
                Api.ChatID chat_id = response.body();
                if (chat_id != null && chat_id.data != null) {
                    item.data = chat_id.data;
                    if (item.chat != null) {
                        item.chat.update(chat_id.data.id, chat_id.data.file);
                        item.chat.state = 1;
                    }
                    ChatroomDB.getInstance().updateChatIdWithFile(item.room_id, item.req_data != null && item.req_data.bomb, item.data);
                }
            } else {
                APIError apiError = null;
                if (response.errorBody() != null) {
                    apiError = ErrorUtils.parseError(response);
                    Debug.trace("##### err status = " + apiError.status());
                }
                // The parsed error body takes priority over the body's own error, and -1 is used
                // when neither exists.
                err_code = apiError != null ? apiError.getErrCode() : (result != null ? result.getErrCode() : -1);
                err_message = apiError != null ? apiError.getErrMsg() : (result != null ? result.getErrMsg() : "");

                Debug.trace("##### ChatFileSendWorker err code : " + err_code + ", msg : " + err_message);

                if (err_code != -7) {
                    ChatroomDB.getInstance().updateChatFail(item.room_id, item.req_data.req_no);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            err_code = -1;
            ChatroomDB.getInstance().updateChatFail(item.room_id, item.req_data.req_no);
            Debug.trace("### network failure");
        }

        return err_code;
    }

    private String getFilesDirPath() {
        return App.context().getFilesDir().getPath();
    }

    /**
     * Builds and stores the local chat shown while the upload runs: state 2, req_no from the
     * current time, local paths in the url fields, and sizes and dimensions read from the files.
     * Only when the insert succeeds does it copy req_no and the key back into the item; otherwise
     * it returns null.
     */
    private Chat insertChatRecord(Item item) {
        Chat chat = new Chat();
        chat.group_id = item.group_id;
        chat.room_id = item.room_id;
        chat.creator_id = MyAccount.getInstance().getId();
        chat.req_no = DateUtil.getCurrentTimeMillis();
        chat.msg = new ChatMessage();
        chat.msg.bomb = item.req_data.bomb;
        chat.un_read = item.req_data.unread;

        chat.reg_dt = DateUtil.getCurrentLocalTimeToUtc();
        chat.state = 2;

        String orgfile = item.req_data.orgfile;
        chat.msg.file = new _File();
        // Links the stored file to this Item's id.
        chat.msg.file.up_id = item.id;
        chat.msg.file.name = FileUtil.getFileFullName(orgfile);
        chat.msg.file.url = orgfile;
        chat.msg.file.local_path = orgfile;
        if (!Utils.isEmpty(orgfile)) {
            chat.msg.file.size = FileUtil.getFileSize(orgfile);
            int[] size = getMediaSize(orgfile);
            chat.msg.file.width = size[0];
            chat.msg.file.height = size[1];
        } else {
            chat.msg.file.size = 0L;
            chat.msg.file.width = 0;
            chat.msg.file.height = 0;
        }

        String thumbfile = item.req_data.thumbfile;
        chat.msg.file.thumb_url = thumbfile;
        if (!Utils.isEmpty(thumbfile)) {
            int[] size = getMediaSize(thumbfile);
            chat.msg.file.thumb_width = size[0];
            chat.msg.file.thumb_height = size[1];
        } else {
            chat.msg.file.thumb_width = 0;
            chat.msg.file.thumb_height = 0;
        }

        String largefile = item.req_data.largefile;
        chat.msg.file.large_url = largefile;
        chat.msg.file.large_size = !Utils.isEmpty(largefile) ? FileUtil.getFileSize(largefile) : 0;

        long res = ChatroomDB.getInstance().insertChat(chat);
        if (res < 0) {
            return null;
        }
        item.req_data.req_no = chat.req_no;
        item.key = chat.getKey();
        return chat;
    }

    /**
     * Returns {width, height} for a video frame or an image, and {0, 0} for any other file type.
     */
    private int[] getMediaSize(String path) {
        if (FileUtil.isVideoFile(path)) {
            return ImageUtil.getVideoFrameSize(path);
        } else if (FileUtil.isImageFile(path)) {
            return ImageUtil.getBitmapOfSize(path);
        } else {
            return new int[]{0, 0};
        }
    }

}
