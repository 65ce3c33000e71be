/*
 * Queues video chat messages, compresses videos that qualify, then uploads each one as a multipart
 * request and reports every state change to listeners. Building an Item inserts a local Chat row
 * and posts a pending event. send() then hands the Item to a single worker thread, which it starts
 * if none is running. The worker takes items one at a time. It either starts compression and waits
 * on this object's monitor until onCompressDone notifies it, or marks the item as compressed and
 * uploads it at once. Events travel as Messages to a main-looper Handler, which passes them to the
 * registered OnChatSendListener instances.
 */
package net.brabevel.oitalk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs as the body of its own internal worker thread. getInstance() returns the shared instance
 * that Item constructors use.
 */
public class ChatVideoSendWorker implements Runnable {
    /**
     * Delay for compression progress messages. The Message holds the Item itself, so the handler
     * reads item.status when the message is delivered, not when it is posted.
     */
    public static final long PROGRESS_DELAYTIME = 100; // ms


    private static final int WHAT_FILE_STATUS = 100;
    private static final int WHAT_COMPRESS_STATUS = 101;
    /**
     * WHAT_FILE_SEND has the same value as WHAT_FILE_STATUS, so upload results go through the same
     * branch of handleMessage as status events.
     */
    private static final int WHAT_FILE_SEND = WHAT_FILE_STATUS;

    /**
     * These codes travel in Message.arg1 and choose the listener callback in handleMessage.
     * ARG_CANCELED reaches no listener, and ARG_RESET only sets chat.state to 0.
     */
    private static final int ARG_SUCCESS = 1;
    private static final int ARG_ERROR = 2;
    private static final int ARG_PENDING = 3;
    private static final int ARG_PROGRESS = 4;
    private static final int ARG_CANCELED = 5;
    private static final int ARG_COMPRESS = 6;
    private static final int ARG_RESET = 7;

    /**
     * One upload job. key and req_data.req_no are set by createChat, data is filled from a
     * successful server reply, and errCode holds the last failure code.
     */
    public static class Item {
        public long id;
        public String group_id;
        public String room_id;
        public Status status;
        public ChatData req_data;
        public Api.ChatID.Data data;
        public int errCode;
        public Chat chat;

        public long key;

        /**
         * The constructor has side effects: it inserts a chat row through createChat and posts a
         * pending event. createChat reads item.id into file.up_id and writes req_data.req_no, so
         * req must be non-null. chat stays null if the database insert fails.
         */
        public Item(String groupId, String roomId, ChatData req) {
            this.group_id = groupId;
            this.room_id = roomId;
            this.req_data = req;
            this.id = 0;
            this.errCode = 0;

            this.status = new Status(4);

            // 이순서를 수정해서는 안된다.
            this.id = ++sequence;
            // 아래 두개는 id가 설정된 다음 설정해야한다.
            this.chat = getInstance().createChat(this);
            getInstance().onPending(this);
        }
    }


    /**
     * Source of Item ids. The pre-increment in Item makes the first id 1.
     */
    private static long sequence = 0;

    /**
     * Holds items waiting for the worker. take() blocks on it until an item arrives.
     */
    private final BlockingQueue<Item> pendingQueue = new LinkedBlockingQueue<>();
    /**
     * Keeps items the worker has already taken, capped at 100 by dropping the oldest. This lets
     * cancel and getStatus still find recently processed items.
     */
    private final BlockingQueue<Item> activeQueue = new LinkedBlockingQueue<>();
    /**
     * Read in handleMessage on the main thread, where every listener is called in order.
     */
    private final List<OnChatSendListener> listeners = new ArrayList<>();

    /**
     * A null value means no worker is running. send() starts one, and the finally block in run()
     * clears it or starts a new one.
     */
    private Thread workerThread = null; // 내부 thread
    private boolean stopped = false;
    /**
     * Handshake flag between the worker waiting in run() and onCompressDone. It is always read and
     * written while holding this object's monitor.
     */
    private boolean compressDone = false;
    /**
     * The item the worker is currently processing. The outer catch in run() uses it to report a
     * fatal error.
     */
    private Item currentItem;

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread.
     */
    private final Handler handler;

    private RequestBody toRequestBody(ChatData req) {
        return buildInfoBody(req.req_no, req.bomb, req.orgfile, req.thumbfile, req.largefile);
    }

    /**
     * The JSON info goes in first as the "data" part, followed by each file path that is present.
     * Only orgfile and largefile report upload progress; the thumbnail uses a no-op listener.
     */
    private List<MultipartBody.Part> buildParts(Item item, RequestBody reqInfo) {
        ChatData req = item.req_data;
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(MultipartBody.Part.createFormData("data", null, reqInfo));
        if (!Utils.isEmpty(req.orgfile)) {
            parts.add(createFormPart("orgfile", FileUtil.getFileFullName(req.orgfile), new File(req.orgfile),
                    (transferred, total, progress, done) -> updateOrgProgress(item, transferred, total, progress, done)));
        }
        if (!Utils.isEmpty(req.thumbfile)) {
            parts.add(createFormPart("thumbfile", FileUtil.getFileFullName(req.thumbfile), new File(req.thumbfile), ChatVideoSendWorker::noOpProgress));
        }
        if (!Utils.isEmpty(req.largefile)) {
            parts.add(createFormPart("largefile", FileUtil.getFileFullName(req.largefile), new File(req.largefile),
                    (transferred, total, progress, done) -> updateLargeProgress(item, transferred, total, progress, done)));
        }
        return parts;
    }

    private void postMessage(int what, int arg, Item item) {
        // Message.obtain() reuses a pooled Message instead of allocating a new one for each event.
        Message m = Message.obtain();
        m.what = what;
        m.arg1 = arg;
        m.obj = item;
        handler.sendMessage(m);
    }

    private void postMessageDelayed(int what, int arg, Item item, long delayMillis) {
        Message m = Message.obtain();
        m.what = what;
        m.arg1 = arg;
        m.obj = item;
        handler.sendMessageDelayed(m, delayMillis);
    }

    /**
     * Writes the compressed output to a timestamped .mp4 in the app files directory. The listener
     * mirrors each stage into ChatroomDB and item.status.compStatus: 1 on start, 2 during
     * progress, 3 on success, -2 on failure. callback0 fires only after a success or a failure,
     * which is how the waiting worker gets released.
     */
    private void compressVideo(Item item, String sourceURI, Callbacks.Callback0 callback0) {
        String dir = getFilesDirPath();
        String fileName = dir + "/Oitalk_" + DateUtil.getCurrentTimeMillis() + ".mp4";

        VideoCompress.compressVideoLow(sourceURI, fileName,
                new VideoCompress.CompressListener() {
                    @Override
                    public void onFail() {
                        // Removes the partial output so a failed compression leaves no file
                        // behind.
                        FileUtil.deleteFile(fileName);

                        ChatroomDB.getInstance().updateCompressionStatus(item.room_id, item.req_data.req_no, -2);
                        item.status.compStatus = -2;

                        postMessage(WHAT_COMPRESS_STATUS, ARG_COMPRESS, item);

                        if (callback0 != null)
                            callback0.onDone();
                    }

                    @Override
                    public void onSuccess() {
                        // B2C groups replace orgfile with the compressed file. Other groups keep
                        // the original and add the compressed file as largefile, and buildParts
                        // then uploads both.
                        if (Group.isB2C(item.group_id)) {
                            item.req_data.orgfile = fileName;
                        } else {
                            item.req_data.largefile = fileName;
                        }

                        ChatroomDB.getInstance().updateCompressionSuccess(item.room_id, item.req_data.req_no, 3, fileName);
                        item.status.compStatus = 3;
                        // Forces the final compress event to report 100, whatever the last percent
                        // from onProgress was.
                        item.status.progress = 100;

                        postMessage(WHAT_COMPRESS_STATUS, ARG_COMPRESS, item);

                        if (callback0 != null)
                            callback0.onDone();
                    }

                    @Override
                    public void onStart() {
                        ChatroomDB.getInstance().updateCompressionStatus(item.room_id, item.req_data.req_no, 1);
                        item.status.compStatus = 1;

                        postMessage(WHAT_COMPRESS_STATUS, ARG_COMPRESS, item);
                    }

                    @Override
                    public void onProgress(float percent) {
                        Debug.trace("**** 압축 progress = " + percent);

                        ChatroomDB.getInstance().updateCompressionStatus(item.room_id, item.req_data.req_no, 2);
                        item.status.compStatus = 2;
                        item.status.progress = percent;

                        // Posted with a delay, and the DB status is written on every callback, so
                        // the row shows 2 for the whole time compression runs.
                        postMessageDelayed(WHAT_COMPRESS_STATUS, ARG_COMPRESS, item, PROGRESS_DELAYTIME);
                    }
                });
    }

    /**
     * Holder idiom: the instance is created when getInstance() is first called, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final ChatVideoSendWorker instance = new ChatVideoSendWorker();
    }

    public static ChatVideoSendWorker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Runs synchronously on the calling thread. If building the JSON fails, the exception is only
     * printed and the request goes out with whatever fields were set. It returns true whenever the
     * server reports success, and stores the token only if the body carries data.
     */
    private boolean refreshAuthToken() {
        JSONObject req = new JSONObject();
        try {
            req.put("account_id", PreferenceUtil.getInstance().getAccountId());
            req.put("client_secret", PreferenceUtil.getInstance().getClientSecret());
            req.put("device", DeviceUtil.getDeviceInfos(App.context(), PreferenceUtil.getInstance().getDeviceId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<Api.AccessTokenInfo> call = ApiClient.getInstance().getApiInterface().postAuthRefresh(
                ApiClient.createRequestBodyForJson(req)
        );
        try {
            Response<Api.AccessTokenInfo> resp = call.execute();
            Result result = resp.body() != null ? resp.body() : null;
            if (result != null && result.success()) {
                Api.AccessTokenInfo body = resp.body();
                if (body != null && body.data != null) {
                    PreferenceUtil.getInstance().putAccessToken(body.data.token, body.data.client_secret);
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds the local Chat with state 2 and a fresh req_no taken from the current millis. Its
     * file fields point at the local paths, and the row is inserted into ChatroomDB. For example,
     * a video orgfile gets its frame size through getMediaSize, and an empty largefile gives
     * large_size 0.
     */
    private Chat createChat(Item item) {
        Chat chat = new Chat();
        chat.group_id = item.group_id;
        chat.room_id = item.room_id;
        chat.creator_id = MyAccount.getInstance().getId();
        chat.req_no = DateUtil.getCurrentTimeMillis();
        chat.msg = new ChatMessage();
        chat.msg.bomb = item.req_data.bomb;
        chat.un_read = item.req_data.unread;
        chat.reg_dt = DateUtil.getCurrentLocalTimeToUtc();
        chat.dateTime = DateUtil.convertUtcToLocalDateTime(chat.reg_dt);
        chat.timeStamp = chat.dateTime.getTime();
        chat.state = 2;

        String file = item.req_data.orgfile;

        chat.msg.file = new _File();
        chat.msg.file.up_id = item.id;
        chat.msg.file.name = FileUtil.getFileFullName(file);
        chat.msg.file.url = file;
        chat.msg.file.local_path = file;
        // file
        if (!Utils.isEmpty(file)) {
            chat.msg.file.size = FileUtil.getFileSize(file);

            int[] size = getMediaSize(file);
            chat.msg.file.width = size[0];
            chat.msg.file.height = size[1];
        } else {
            chat.msg.file.size = 0L;
            chat.msg.file.width = 0;
            chat.msg.file.height = 0;
        }

        // thumb file
        String mediafile = item.req_data.thumbfile;
        chat.msg.file.thumb_url = mediafile;
        if (!Utils.isEmpty(mediafile)) {
            int[] size = getMediaSize(mediafile);
            chat.msg.file.thumb_width = size[0];
            chat.msg.file.thumb_height = size[1];
        } else {
            chat.msg.file.thumb_width = 0;
            chat.msg.file.thumb_height = 0;
        }

        // large file
        mediafile = item.req_data.largefile;
        chat.msg.file.large_url = mediafile;
        if (!Utils.isEmpty(mediafile)) {
            chat.msg.file.large_size = FileUtil.getFileSize(mediafile);
        } else {
            chat.msg.file.large_size = 0L;
        }

        long key = ChatroomDB.getInstance().insertChat(chat);
        // On a failed insert, req_no and key are left unset on the item, and ARG_PROGRESS events
        // are later skipped because chat is null.
        if (key < 0)
            return null;

        // Copied back so that later DB updates and the upload's req_no refer to the same row as
        // the inserted chat.
        item.req_data.req_no = chat.req_no;
        item.key = chat.getKey();
        return chat;
    }

    private MultipartBody.Part createFormPart(String key, String filename,
                                              File file, OnProgressListener listener) {
        return ApiClient.createFormData(key, filename, file, listener);
    }

    /**
     * Builds the JSON "data" part. Whether width and height are filled depends on the type of
     * largefile, or of orgfile when largefile is empty. The measured size, however, always comes
     * from orgfile. Any other type, or a thumbnail path that is missing, sends 0.
     */
    private RequestBody buildInfoBody(long reqNo, boolean bomb, String orgfile, String thumbfile, String largefile) {
        JSONObject req = new JSONObject();
        try {
            req.put("req_no", reqNo);
            req.put("bomb", bomb);

            String imageFile = Utils.isEmpty(largefile) ? orgfile : largefile;
            if (FileUtil.isImageFile(imageFile) || FileUtil.isVideoFile(imageFile)) {
                int[] size = getMediaSize(orgfile);
                req.put("width", size[0]);
                req.put("height", size[1]);
            } else {
                req.put("width", 0);
                req.put("height", 0);
            }

            if (!Utils.isEmpty(thumbfile)) {
                int[] size = getMediaSize(thumbfile);
                req.put("thumb_width", size[0]);
                req.put("thumb_height", size[1]);
            } else {
                req.put("thumb_width", 0);
                req.put("thumb_height", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses OkHttp's create(String, MediaType) overload, which encodes the JSON as the body
        // text.
        return RequestBody.create(req.toString(), MediaType.parse("application/json"));
    }

    private void runOnDiskIO(Runnable task) {
        AppExecutors.getInstance().getDiskIOExecutor().execute(task);
    }

    /**
     * Returns 0 on success. On failure it returns the error code from the parsed error body or
     * from the result, or -1 when neither gives one, including on an IOException. Each failure
     * except -7 is recorded in the DB here, which lets sendFile retry after refreshing the token.
     */
    private int handleSendResponse(Call<Api.ChatID> call, Item item) {
        int returnValue = -1;
        try {
            Response<Api.ChatID> resp = call.execute();
            Result result = resp.body() != null ? resp.body() : null;
            if (result != null && result.success()) {
                Api.ChatID body = resp.body();
                if (body != null && body.data != null) {
                    item.data = body.data;
                    if (item.chat != null) {
                        // The chat takes the server id and file info, and state 1 marks it as
                        // sent.
                        item.chat.update(body.data.id, body.data.file);
                        item.chat.state = 1;
                    }
                    // 상태 업데이트
                    ChatroomDB.getInstance().updateChatIdWithFile(item.room_id, item.req_data != null && item.req_data.bomb, item.data);
                }

                returnValue = 0;
            } else {
                APIError err = null;
                if (resp.errorBody() != null) {
                    err = ErrorUtils.parseError(resp);
                    Debug.trace("##### err status = " + err.status());
                }

                // Priority order: the parsed error body, then the result body, then -1.
                int code = err != null ? err.getErrCode() : (result != null ? result.getErrCode() : -1);
                Debug.trace("##### ChatFileSendWorker err code : " + code + ", msg : " + (err != null ? err.getErrMsg() : (result != null ? result.getErrMsg() : "")));
                if (code != -7) {
                    ChatroomDB.getInstance().updateChatFail(item.room_id, item.req_data.req_no);
                }

                returnValue = code;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure keeps returnValue at -1, so the caller reports it as an ordinary
            // error.
            ChatroomDB.getInstance().updateChatFail(item.room_id, item.req_data.req_no);

            Debug.trace("### network failure");
        }

        return returnValue;
    }

    /**
     * Code -7 triggers one token refresh and a single retry. Any other failure, or a failed
     * refresh or retry, sets errCode and posts ARG_ERROR. Example: the first call returns -7, the
     * refresh succeeds, and the retry returns 0, so ARG_SUCCESS is posted.
     */
    private void sendFile(Item item, RequestBody reqInfo, List<MultipartBody.Part> files) {
        HashMap<String, RequestBody> reqInfoMap = new HashMap<>();
        reqInfoMap.put("data", reqInfo);

        Call<Api.ChatID> call = ApiClient.getInstance().getApiInterface().postChatFile(item.room_id, reqInfoMap, files);
        int code = handleSendResponse(call, item);
        if (code != 0) {
            if (code == -7) {
                if (refreshAuthToken()) {
                    // A Retrofit Call cannot be executed twice, so the retry runs on a clone with
                    // the same request.
                    code = handleSendResponse(call.clone(), item);
                    if (code == 0) {
                        postMessage(WHAT_FILE_SEND, ARG_SUCCESS, item);
                    } else {
                        item.errCode = code;
                        ChatroomDB.getInstance().updateChatFail(item.room_id, item.req_data.req_no);
                        postMessage(WHAT_FILE_STATUS, ARG_ERROR, item);
                    }
                } else {
                    item.errCode = code;
                    ChatroomDB.getInstance().updateChatFail(item.room_id, item.req_data.req_no);
                    postMessage(WHAT_FILE_SEND, ARG_ERROR, item);
                }
            } else {
                item.errCode = code;
                postMessage(WHAT_FILE_SEND, ARG_ERROR, item);
            }
        } else {
            postMessage(WHAT_FILE_SEND, ARG_SUCCESS, item);
        }
    }

    /**
     * Searches active items first, then pending ones, holding the same monitor that run() uses
     * when it moves items into activeQueue.
     */
    private Item findItemById(long id) {
        synchronized (this) {
            for (Item item : activeQueue) {
                if (item != null && item.id == id)
                    return item;
            }
            for (Item item : pendingQueue) {
                if (item != null && item.id == id)
                    return item;
            }
        }
        return null;
    }

    private String getFilesDirPath() {
        return App.context().getFilesDir().getPath();
    }

    /**
     * Returns {width, height}. Paths that are neither video nor image give {0, 0}.
     */
    private int[] getMediaSize(String path) {
        if (FileUtil.isVideoFile(path)) {
            return ImageUtil.getVideoFrameSize(path);
        } else if (FileUtil.isImageFile(path)) {
            return ImageUtil.getBitmapOfSize(path);
        }

        return new int[]{0, 0};
    }

    /**
     * transferred is updated on every callback, but a message is posted only when the percentage
     * changes, which limits how many messages reach the main thread.
     */
    private void updateOrgProgress(Item item, long totalBytes, long totalSize, float percentage, boolean done) {
        item.status.transferred = totalBytes;
        if (item.status.progress != percentage) {
            item.status.progress = percentage;
            postMessage(WHAT_FILE_STATUS, ARG_PROGRESS, item);
        }
    }

    private static void noOpProgress(long totalBytes, long totalSize, float percentage, boolean done) {
        /* no op */
    }

    /**
     * Unlike updateOrgProgress, this posts a message on every callback, even when the percentage
     * has not changed.
     */
    private void updateLargeProgress(Item item, long totalBytes, long totalSize, float percentage, boolean done) {
        item.status.progress = percentage;
        item.status.transferred = totalBytes;
        postMessage(WHAT_FILE_STATUS, ARG_PROGRESS, item);
    }

    /**
     * Always returns false. A null item is ignored, which covers the outer catch in run() posting
     * a null currentItem. ARG_PROGRESS is dropped when the item has no chat, but ARG_PENDING
     * passes item.chat even if it is null.
     */
    private boolean handleMessage(Message msg) {
        if (msg.what == WHAT_FILE_STATUS || msg.what == WHAT_COMPRESS_STATUS) {
            Item item = msg.obj != null ? (Item) msg.obj : null;
            if (item == null)
                return false;

            switch (msg.arg1) {
                case ARG_SUCCESS:
                    for (OnChatSendListener listener : listeners) {
                        if (listener == null)
                            continue;

                        listener.onSuccess(item.group_id, item.room_id, item.key, item.req_data.req_no, item.data, null);
                    }
                    break;
                case ARG_ERROR:
                    for (OnChatSendListener listener : listeners) {
                        if (listener == null)
                            continue;

                        listener.onError(item.group_id, item.room_id, item.key, item.req_data.req_no, item.errCode);
                    }
                    break;
                case ARG_COMPRESS:
                    // Falls back to progress 0 and status -1 when the item has no Status.
                    float progress = item.status != null ? item.status.progress : 0;
                    int status = item.status != null ? item.status.compStatus : -1;
                    for (OnChatSendListener listener : listeners) {
                        if (listener == null)
                            continue;

                        listener.onCompress(item.room_id, item.req_data.req_no, progress, status);
                    }
                    break;
                case ARG_PROGRESS:
                    if (item.chat == null)
                        break;
                    for (OnChatSendListener listener : listeners) {
                        if (listener == null)
                            continue;

                        listener.onProgress(item.room_id, item.req_data.req_no, item.status.progress, item.status.transferred, item.chat.state);
                    }
                    break;
                case ARG_PENDING:
                    for (OnChatSendListener listener : listeners) {
                        if (listener == null)
                            continue;

                        listener.onPending(item.chat);
                    }
                    break;
                case ARG_CANCELED:
                    break;
                case ARG_RESET:
                    if (item.chat != null)
                        item.chat.state = 0;
                    break;
            }
        }

        return false;
    }

    private void sendItem(Item item) {
        RequestBody reqInfo = toRequestBody(item.req_data);
        List<MultipartBody.Part> files = buildParts(item, reqInfo);
        sendFile(item, reqInfo, files);
    }

    /**
     * Runs on the compressor's callback. On success the upload goes to the disk IO executor, so
     * the worker can move to the next item while the upload is still running. On failure
     * (compStatus -2) nothing is uploaded. In both cases the flag is set and the worker is woken.
     */
    private void onCompressDone(Item item) {
        if (item.status.compStatus == 3) {
            if (item.chat != null)
                item.chat.state = 0;
            runOnDiskIO(() -> {
                sendItem(item);
            });
        }

        synchronized (this) {
            Debug.trace("**** thread notify");
            compressDone = true;
            notify();
        }
    }

    /**
     * Ignores duplicates, so adding the same listener twice still gives one callback per event.
     */
    public void addListener(OnChatSendListener listener) {
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    /**
     * Only marks the status as 5. The worker checks this when it takes the item, so an item that
     * is already compressing or uploading carries on.
     */
    public void cancel(long taskId) {
        Item item = findItemById(taskId);
        if (item != null && item.status != null) {
            item.status.status = 5;
        }
    }

    /**
     * Returns the live Status object, or null once the item has left both queues.
     */
    public Status getStatus(long taskId) {
        Item item = findItemById(taskId);
        return item != null ? item.status : null;
    }

    /**
     * Called from the Item constructor so listeners can show the chat before the upload starts.
     */
    public void onPending(Item item) {
        postMessage(WHAT_FILE_STATUS, ARG_PENDING, item);
    }

    public void removeListener(OnChatSendListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loops until it is stopped, until workerThread is cleared, or until it has interrupted itself
     * after draining the queue. The finally block then starts a new thread if items arrived in the
     * meantime.
     */
    @Override
    public void run() {
        try {
            while (true) {
                if (stopped)
                    return;

                Thread thread = workerThread;
                if (thread == null || thread.isInterrupted())
                    return;

                Debug.trace("################## ChatVideoSendWorker begin PendingQueue size = " + pendingQueue.size());
                Item item = pendingQueue.take();
                if (stopped)
                    return;

                // Under the monitor so that findItemById never walks the queue while an item is
                // being added or dropped.
                synchronized (this) {
                    activeQueue.add(item);
                    if (activeQueue.size() > 100)
                        activeQueue.poll();
                }

                try {
                    // A cancelled item is sent to the catch below, which posts ARG_CANCELED
                    // instead of an error.
                    if (item.status.status == 5) {
                        throw new Exception();
                    }

                    currentItem = item;

                    Debug.trace("@@@@@@@@@@@@ ChatFileSendWorker {");
                    ChatData req = item.req_data;
                    // Prefers largefile, so an already-compressed copy is the one checked for
                    // compression.
                    String file = !Utils.isEmpty(req.largefile) ? req.largefile : req.orgfile;

                    Debug.trace("******** send video chat file {");
                    if (FileUtil.isValidVideoCompression(file)) {
                        // Resets the flag before compression starts, so a true value left from the
                        // previous item cannot skip the wait.
                        synchronized (this) {
                            compressDone = false;
                        }
                        compressVideo(item, file, () -> onCompressDone(item));
                        // 압축이 끝나 onCompressDone()이 notify할 때까지 대기
                        synchronized (this) {
                            Debug.trace("**** thread wait");
                            // The loop re-waits on any wakeup that is not onCompressDone, such as
                            // the notify() from send().
                            while (!compressDone)
                                wait();
                        }
                    } else {
                        // A video that needs no compression is marked as compressed using its own
                        // path, and one compress event is posted. It is then uploaded
                        // synchronously on the worker thread.
                        if (item.status.compStatus < 3) {
                            item.status.compStatus = 3;
                            ChatroomDB.getInstance().updateCompressionSuccess(item.room_id, item.req_data.req_no, 3, file);

                            postMessage(WHAT_COMPRESS_STATUS, ARG_COMPRESS, item);
                        }

                        if (item.status.compStatus == 3) {
                            if (item.chat != null)
                                item.chat.state = 0;
                            RequestBody reqInfo = toRequestBody(item.req_data);
                            List<MultipartBody.Part> files = buildParts(item, reqInfo);
                            sendFile(item, reqInfo, files);
                        }
                    }
                    Debug.trace("**** thread>>>>>> *****");
                    Debug.trace("******** send video chat file }");
                    Debug.trace("@@@@@@@@@@@@ ChatFileSendWorker }");
                    Debug.trace("################## ChatFileSendWorker end PendingQueue size = " + pendingQueue.size());

                    // An empty queue makes the worker interrupt itself, so the check at the top of
                    // the loop returns. An item added after this point is picked up by the restart
                    // in the finally block.
                    if (pendingQueue.size() <= 0) {
                        synchronized (this) {
                            if (workerThread != null)
                                workerThread.interrupt();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (item.status.status == 5) {
                        postMessage(WHAT_FILE_STATUS, ARG_CANCELED, item);
                    } else {
                        // Any other failure while processing an item is reported with the fixed
                        // code -100000.
                        item.errCode = -100000;
                        postMessage(WHAT_FILE_STATUS, ARG_ERROR, item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            synchronized (this) {
                if (currentItem != null) {
                    currentItem.errCode = -100000;
                }
                postMessage(WHAT_FILE_STATUS, ARG_ERROR, currentItem);

                try {
                    if (workerThread != null)
                        workerThread.interrupt();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            Debug.trace("######## Exception = " + e.getMessage());
        } finally {
            // Clears the thread and restarts it if items are still pending, so queued work is not
            // stranded when the loop exits.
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
     * The size check always passes after the add. A new thread starts only when none exists;
     * otherwise notify() wakes a worker waiting on the monitor.
     */
    public void send(Item item) {
        synchronized (this) {
            pendingQueue.add(item);

            if (pendingQueue.size() > 0) {
                stopped = false;
                if (workerThread == null) {
                    workerThread = new Thread(this);
                    workerThread.start();
                } else {
                    notify();
                }
            }
        }

        Debug.trace("#### ChatVideoSendWorker gets add = " + pendingQueue.size());
    }

    public ChatVideoSendWorker() {
        // Handler callbacks go to handleMessage on the main thread.
        handler = new Handler(Looper.getMainLooper(), ChatVideoSendWorker.this::handleMessage);
    }
}
