/*
 * Uploads one chat message made of several photos as a single collage, through one background
 * thread. An Item creates or copies the chat row and its temporary file rows, then posts a pending
 * notice. send or resend queues the Item and starts the worker thread if none is running. run
 * takes Items one at a time and hands each to three steps in order: prepareFiles makes resized
 * copies and thumbnails, uploadFiles posts each file, and commitChatFiles asks the server to join
 * the uploaded files into one chat. Every result reaches the observers on the main thread through
 * a Handler. The queues, stopped and workerThread are shared between callers and the worker and
 * are changed under synchronized(this).
 */
package net.brabevel.oitalk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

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
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.data.Status;
import net.brabevel.oitalk.api.model.APIError;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatFileTemp;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.ChatFileDB;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DBManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ChatCollagePhotosSendWorker implements Runnable {
    /**
     * One collage send: the chat being shown, its room, and a cursor (idx) over the chat's file
     * list that prepareFiles and uploadFiles move through in turn.
     */
    public static class Item {
        public String group_id;
        public String room_id;
        public boolean is_largefile;
        public Chat chat;

        /**
         * Holds a private copy of the caller's list, or null when the caller passed null.
         */
        public List<String> paths;

        public Status status;
        public String chat_id = "";
        public int count = 0;
        /**
         * Index of the next file that popFile returns; it is reset between the prepare pass and
         * the upload pass.
         */
        public int idx = 0;


        /**
         * Builds a new chat. The constructor writes the chat and its file rows to the database and
         * posts a pending notice, so it has effects before send is called.
         */
        public Item(String group_id, String room_id, List<String> paths, int un_read, boolean is_largefile) {
            this.group_id = group_id;
            this.room_id = room_id;
            this.is_largefile = is_largefile;
            if (paths != null) {
                this.paths = new ArrayList<>(paths);
            }
            chat = createChat(group_id, room_id, paths, un_read, is_largefile);
            getInstance().onPending(this);
        }

        /**
         * Rebuilds an Item for resend from a chat that is already stored. It takes the server
         * chat_id from the first temporary file that has one, so a resend can add to the same
         * server chat.
         */
        public Item(Chat c) {
            group_id = c.group_id;
            room_id = c.room_id;

            for (_File f:c.msg.files) {
                if (!(f instanceof ChatFileTemp)) continue;
                ChatFileTemp ft = (ChatFileTemp)f;
                if (!Utils.isEmpty(ft.chat_id)) {
                    chat_id = ft.chat_id;
                    break;
                }
            }

            // The expire date is the time recorded when the server first returned this chat_id. It
            // is zero or less when nothing was recorded, and then the check is skipped.
            long dt = ChatFileDB.getInstance().getExpireDate(group_id, room_id, chat_id);
            if(dt > 0) {
                long tm = DateUtil.getCurrentTimeMillis();
                // Integer division counts whole hours. For example, 5,400,000 ms elapsed gives 1,
                // so the chat expires, while 3,599,999 ms gives 0.
                long term = (tm - dt) / ONE_HOUR_MILLIS;
                if(term >= 1) {
                    Debug.trace("****** expire file");
                    // Once expired, the stored chat is deleted and every file loses its server ids
                    // and points back to its local copies, so all files are uploaded again under a
                    // new server chat.
                    ChatroomDB.getInstance().deleteChat(group_id, room_id, "", c.req_no);
                    chat_id = "";
                    for(_File f:c.msg.files) {
                        if(!(f instanceof ChatFileTemp))    continue;
                        ChatFileTemp tmp = (ChatFileTemp)f;
                        tmp.chat_id = "";
                        f._id = "";
                        f.url = f.org_path;
                        f.thumb_url = f.thumb_path;
                    }
                }
            }

            // A chat row that still exists is reused as it is. Otherwise a fresh row is written
            // with the same req_no.
            if(ChatroomDB.getInstance().isExistMsg(room_id, c.req_no)) {
                chat = c;

                // Progress starts at the number of files the server already accepted, so the UI
                // resumes from there.
                for(_File f:c.msg.files) {
                    if(Utils.isEmpty(f._id)) continue;

                    chat.msg.progress += 1.0f;
                }
            } else {
                chat = copyChat(c);
            }

            getInstance().onPending(this);
        }

        /**
         * Counts the files that already have a server id. The count is then used as the index of
         * the first file to upload, which matches only when the uploaded files come first in the
         * list.
         */
        public int firstIndex() {
            int fi = 0;
            for(_File f:chat.msg.files) {
                if(!Utils.isEmpty(f._id))    ++fi;
            }
            return fi;
        }

        public int getIdx() {
            return idx;
        }

        public void setIdx(int i) {
            idx = i;
        }

        public int getFileItemCount() {
            if (chat == null || chat.msg == null || chat.msg.files == null) {
                return 0;
            }
            return chat.msg.files.size();
        }

        /**
         * True while the cursor has not passed the last file. It is also false when the chat or
         * its file list is null.
         */
        public boolean nextFile() {
            return idx < getFileItemCount();
        }

        /**
         * Returns the file under the cursor and moves the cursor forward. Past the end, it logs
         * the exception and returns null.
         */
        public _File popFile() {
            try {
                return chat.msg.files.get(idx++);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * True when req_no belongs to the last file of the chat. Every file in the list must be a
         * ChatFileTemp, or the cast throws.
         */
        public boolean isDone(long req_no) {
            return ((ChatFileTemp)chat.msg.files.get(chat.msg.files.size()-1)).req_no == req_no;
        }

        /**
         * Lists the server ids in file order, with empty entries for files not yet uploaded. The
         * commit sends this list as is.
         */
        public List<String> getIds() {
            List<String> ids = new ArrayList<>();
            for(_File f:chat.msg.files) {
                ids.add(f._id);
            }
            return ids;
        }
    }


    /**
     * Holder idiom: the JVM creates the singleton lazily and thread-safely the first time
     * getInstance is called.
     */
    private static class InstanceHolder {
        private static final ChatCollagePhotosSendWorker instance = new ChatCollagePhotosSendWorker();
    }

    /**
     * Every message uses this value as what. The kind of event (done, error, pending, update,
     * progress) travels in arg1.
     */
    private static final int MSG_WHAT_ITEM = 100;
    private static final int MSG_UPLOAD_DONE = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_PENDING = 3;
    private static final int MSG_UPDATE = 4;
    private static final int MSG_PROGRESS = 5;

    /**
     * Cap on the number of Items kept in uploadingQueue. Adding the 101st Item drops the oldest
     * one.
     */
    private static final int MAX_UPLOADING_SIZE = 100;
    private static final long ONE_HOUR_MILLIS = 3600 * 1000;

    /**
     * Items waiting for the worker. run blocks on take() here until an Item arrives.
     */
    private final BlockingQueue<Item> pendingQueue = new LinkedBlockingQueue<>();
    /**
     * Items the worker has started, kept so that find and exist can still see them. An Item leaves
     * this queue on error or when the cap is reached.
     */
    private final BlockingQueue<Item> uploadingQueue = new LinkedBlockingQueue<>();
    /**
     * Bound to the main looper, so handleMessage and all observer callbacks run on the UI thread.
     */
    private final Handler handler;

    private List<Observer> observers = new ArrayList<>();

    /**
     * Cleared by send and resend and set by the finally block of run, always under
     * synchronized(this).
     */
    private boolean stopped = false;
    private Thread workerThread;

    /**
     * A Handler built this way is created before any thread is started, so the worker thread can
     * post messages from the first Item on.
     */
    public ChatCollagePhotosSendWorker() {
        handler = new Handler(Looper.getMainLooper(), msg -> ChatCollagePhotosSendWorker.this.handleMessage(msg));
    }

    /**
     * Writes a copy scaled to fit 1920x1920 into a cache subdirectory named after the chat's
     * req_no. deleteChatDir later removes that subdirectory.
     */
    private String reduceImageSize(String reqNo, String path) {
        return ImageUtil.reduceSizeOfImage(getCacheDirectory().getPath() + "/" + reqNo,
                path,
                1920,
                1920);
    }

    /**
     * Delivers an event to the main-thread handler, with the Item carried in obj.
     */
    private void postMessage(int what, int msg, Item item) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = msg;
        message.obj = item;
        handler.sendMessage(message);
    }

    private void postMessageDelayed(int what, int msg, Item item, long delay) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = msg;
        message.obj = item;
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Runs on the worker thread and starts from the cursor. For each file it makes a scaled copy
     * if none exists yet, then a thumbnail, and stores both paths in the temporary file row.
     */
    private void prepareFiles(Item item) {
        while (item.nextFile()) {
            _File file = item.popFile();

            // A file that already has a server id ends the pass, because it needs no local
            // preparation.
            if(!Utils.isEmpty(file._id))    break;

            boolean isExistOrg = FileUtil.isExists(file.org_path);
            // Files whose copy and thumbnail both still exist are skipped. They also skip the
            // update notice below.
            if(isExistOrg && FileUtil.isExists(file.thumb_url)) continue;

            // The scaled copy becomes both the kept original path and the upload url.
            if(!isExistOrg) {
                file.org_path =
                file.url = reduceImageSize(Long.toString(item.chat.req_no), file.path);
            }

            // If scaling returned nothing, the thumbnail step and the database update are skipped
            // for this file.
            if(!Utils.isEmpty(file.url)) {
                file.thumb_path =
                file.thumb_url = createThumbnail(file.url);
                ChatFileDB.getInstance().updateChatFileTemp(file.req_no, file.url, file.thumb_url);
            }

            // The cursor has already moved past this file here. An update is posted after every
            // sixth file (idx 6, 12, ...) and after the last one, for example after files 6, 12
            // and 14 of 14.
            if (item.getIdx() >= item.getFileItemCount() || item.getIdx() % 6 == 0) {
                postMessage(MSG_WHAT_ITEM, MSG_UPDATE, item);
            }
        }

        // Moves the cursor back to the first file without a server id, so uploadFiles does not
        // resend files the server already has.
        item.setIdx(item.firstIndex());
    }

    /**
     * Blocking call, run on the worker thread. On a successful reply it stores the new token and
     * secret when present and returns true; a failed reply or an IOException returns false.
     */
    private boolean refreshAccessToken() {
        JSONObject body = new JSONObject();
        try {
            body.put("account_id", PreferenceUtil.getInstance().getAccountId());
            body.put("client_secret", PreferenceUtil.getInstance().getClientSecret());
            body.put("device", DeviceUtil.getDeviceInfos(App.context(), PreferenceUtil.getInstance().getDeviceId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.AccessTokenInfo> call = ApiClient.getInstance().getApiInterface()
                .postAuthRefresh(ApiClient.createRequestBodyForJson(body));
        Api.AccessTokenInfo data;
        try {
            Response<Api.AccessTokenInfo> res = call.execute();
            Result result = (res.body() != null) ? res.body() : null;
            // A successful reply counts as refreshed even if it carries no token data.
            if (result != null && result.success()) {
                data = res.body();
                if(data != null && data.data != null) {
                    PreferenceUtil.getInstance().putAccessToken(data.data.token, data.data.client_secret);
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static ChatCollagePhotosSendWorker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Sends the chat_id, the req_no and the ordered file ids so the server joins the uploaded
     * files into one chat. It then posts done or error.
     */
    private void commitChatFiles(@NonNull Item item) {
        JSONObject body = new JSONObject();
        try {
            body.put("chat_id", item.chat_id);
            body.put("req_no", item.chat.req_no);
            body.put("files", new JSONArray(item.getIds()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<Api.ChatFileMultiResult> call = ApiClient.getInstance().getApiInterface().postChatFileMultiCommit(item.room_id, ApiClient.createRequestBodyForJson(body));
        int err = commitResponse(call, item);
        if(err == 0) {
            postMessage(MSG_WHAT_ITEM, MSG_UPLOAD_DONE, item);
        } else {
            // -7: the access token has to be refreshed before retrying
            if(err == -7) {
                if(refreshAccessToken()) {
                    // Retrofit lets a Call be executed only once, so the retry executes a clone of
                    // the same request.
                    if(commitResponse(call.clone(), item) == 0) {
                        postMessage(MSG_WHAT_ITEM, MSG_UPLOAD_DONE, item);
                        return;
                    }
                }
                // commitResponse leaves -7 unmarked so a retry can happen. When the refresh or the
                // retry fails, the chat is marked failed here instead.
                ChatroomDB.getInstance().updateChatFail(item.room_id, item.chat.req_no);
            }
            postMessage(MSG_WHAT_ITEM, MSG_ERROR, item);
        }
    }

    /**
     * Writes a new outgoing chat. Its req_no is the current time in milliseconds and also names
     * its cache folder.
     */
    private static Chat createChat(String group_id, String room_id, List<String> filePaths, int un_read, boolean is_largefile) {
        Chat chat = new Chat();
        chat.group_id = group_id;
        chat.room_id = room_id;
        chat.creator_id = App.getAccountId();
        // Two collages created in the same millisecond would share a req_no, and find and the
        // database lookups key on it.
        chat.req_no = DateUtil.getCurrentTimeMillis();
        chat.msg = new ChatMessage();
        chat.msg.file = new _File();
        chat.msg.files = new ArrayList<>();
        chat.msg.bomb = false;
        chat.un_read = un_read;
        chat.reg_dt = DateUtil.getCurrentLocalTimeToUtc();
        chat.state = 2;
        chat.dateTime = DateUtil.convertUtcToLocalDateTime(chat.reg_dt);
        chat.timeStamp = chat.dateTime.getTime();

        // The first path becomes the chat's preview file, so filePaths must be non-empty: a null
        // or empty list throws here.
        chat.msg.file = createFileEntry(filePaths.get(0), "", "", is_largefile);
        // File rows are created only if the chat row was written. Otherwise the chat is returned
        // with an empty file list and the Item has nothing to send.
        if (ChatroomDB.getInstance().addChat(chat)) {
            for (String f:filePaths) {
                ChatFileTemp file = new ChatFileTemp(room_id, chat.creator_id, f, is_largefile);
                chat.msg.files.add(file);
                ChatFileDB.getInstance().insertChatFileTemp(group_id, room_id, chat.req_no, file);
            }
        }
        return chat;
    }

    /**
     * Writes a new chat row for a resend, keeping the old req_no and file data but giving it a new
     * registration time.
     */
    private static Chat copyChat(Chat c) {
        Chat chat = new Chat();
        chat.group_id = c.group_id;
        chat.room_id = c.room_id;
        chat.creator_id = App.getAccountId();
        // The req_no is kept, so the cache folder and the temporary file rows still match this
        // chat.
        chat.req_no = c.req_no;
        chat.msg = new ChatMessage();
        chat.msg.file = new _File();
        chat.msg.files = new ArrayList<>();
        chat.msg.bomb = false;
        chat.reg_dt = DateUtil.getCurrentLocalTimeToUtc();
        chat.state = 2;
        chat.dateTime = DateUtil.convertUtcToLocalDateTime(chat.reg_dt);
        chat.timeStamp = chat.dateTime.getTime();

        chat.msg.file = c.msg.file;
        // File copies are made only when the message row was inserted. Otherwise the copy has an
        // empty file list.
        if (DBManager.getInstance().insertChatMessage(chat, true) > 0) {
            for (_File f:c.msg.files) {
                ChatFileTemp ft = new ChatFileTemp(chat.room_id, chat.creator_id, f);
                // The copy constructor leaves chat_id out; the stored row keeps the old file's.
                if (f instanceof ChatFileTemp) ft.chat_id = ((ChatFileTemp) f).chat_id;
                chat.msg.files.add(ft);

                // Files that already have a server id count toward the starting progress, the same
                // way the reused-chat path in Item counts them.
                if(!Utils.isEmpty(f._id)) {
                    chat.msg.progress += 1.0f;
                }
                ChatFileDB.getInstance().insertChatFileTemp(chat.group_id, chat.room_id, chat.req_no, ft);
            }
        }
        return chat;
    }

    /**
     * Builds the preview file entry from the local path: the url is the path itself, and the size
     * and name are read from the file on disk.
     */
    private static _File createFileEntry(String path, String url, String thumb_url, boolean is_largefile) {
        _File file = new _File();
        file.url = path;
        file.size = FileUtil.getFileSize(path);
        file.name = FileUtil.getFileFullName(path);
        return file;
    }

    private MultipartBody.Part createFormPart(String key, String file_name, @NonNull File file, OnProgressListener listener) {
        return ApiClient.createFormData(key, file_name, file, listener);
    }

    /**
     * Builds the JSON sent with each file: the pixel sizes of the upload file and of its
     * thumbnail, each included only when its path is set.
     */
    private RequestBody createImageInfoBody(@NonNull _File item) {
        JSONObject info = new JSONObject();
        try {
            if (!Utils.isEmpty(item.url)) {
                int[] data = getImageSize(item.url);
                info.put("width", data[0]);
                info.put("height", data[1]);
            }
            // For a path that is not an image, getImageSize gives 0 and 0, so both sizes are sent
            // as zero.
            if (!Utils.isEmpty(item.thumb_url)) {
                int[] data = getImageSize(item.thumb_url);
                info.put("thumb_width", data[0]);
                info.put("thumb_height", data[1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(info.toString(), MediaType.parse("application/json"));
    }

    /**
     * Writes a thumbnail that fits 300x300 into the cache directory itself, not into the req_no
     * subdirectory.
     */
    private String createThumbnail(String path) {
        return ImageUtil.createThumbnailV2(getCacheDirectory().getPath(), path,
                300, 300);
    }

    /**
     * Removes the scaled copies kept under this req_no. It is called only after a successful
     * commit.
     */
    private void deleteChatDir(String req_no) {
        FileUtil.deleteDir(getCacheDirectory().getPath() + "/" + req_no);
    }

    /**
     * Uploads the files from the cursor onward, one blocking request each. Progress is posted
     * after each success. The first error stops the loop with the cursor already past the failed
     * file.
     */
    private void uploadFiles(Item item) {
        while (item.nextFile()) {
            _File file = item.popFile();

            RequestBody info = createFileBody(file);

            HashMap<String, String> headers = new HashMap<>();
            // The first file of a new chat is sent with an empty chat_id. The server's reply then
            // fills item.chat_id, which later files reuse.
            headers.put("chat_id", item.chat_id);

            Call<Api.ChatFileTempResult> call = ApiClient.getInstance().getApiInterface()
                    .postChatFileMultiAdd(item.room_id, new HashMap<String, RequestBody>() {{
                        put("data", info);
                    }},
                            buildFileParts(file, info),
                            headers);

            // uploadFileResponse returns 0 on success, -7 when the token must be refreshed, and
            // any other value on failure.
            int err = uploadFileResponse(call, item, file);
            if(err == 0) {
                postMessage(MSG_WHAT_ITEM, MSG_PROGRESS, item);
            } else {
                // -7: the access token has to be refreshed before retrying
                if(err == -7) {
                    if(refreshAccessToken()) {
                        // The clone resends the same request, including the chat_id header taken
                        // before the first attempt.
                        if(uploadFileResponse(call.clone(), item, file) == 0) {
                            postMessage(MSG_WHAT_ITEM, MSG_PROGRESS, item);
                            continue;
                        }
                    }
                }
                // For any code other than -7, uploadFileResponse has already marked the chat
                // failed. For -7, the failure is reported here without marking the chat.
                postMessage(MSG_WHAT_ITEM, MSG_ERROR, item);
                return;
            }
        }

        // Commit runs only after every file is accepted. The error path returns before reaching
        // this line.
        if(!item.nextFile()) {
            commitChatFiles(item);
        }
    }

    /**
     * Executes one upload. On success it records the server's chat and file ids on the Item, on
     * the file and in the database.
     */
    private int uploadFileResponse(@NonNull Call<Api.ChatFileTempResult> call, @NonNull Item item, @NonNull _File file) {
        try {
            Response<Api.ChatFileTempResult> response = call.execute();
            Api.ChatFileTempResult.Data data;
            APIError err;
            Api.ChatFileTempResult result = (response.body() != null) ? response.body() : null;
            if (result != null && result.success()) {
                data = result.getData() != null ? (Api.ChatFileTempResult.Data) result.getData() : null;
                if(data != null) {
                    // Only the first accepted file of a chat records the expire date, stamped with
                    // the current time. Item(Chat) compares against it to drop server chats older
                    // than an hour.
                    if(Utils.isEmpty(item.chat_id)) {
                        ChatFileDB.getInstance().insertExpireDate(item.group_id, item.room_id,
                                data.chat_id, Long.toString(DateUtil.getCurrentTimeMillis()));
                        item.chat_id = data.chat_id;
                    }
                    if(file instanceof ChatFileTemp) {
                        ((ChatFileTemp)file).chat_id = data.chat_id;
                    }
                    // The server file id marks this file as uploaded. firstIndex, prepareFiles and
                    // getIds depend on it.
                    file._id = data.file_id;
                    ChatFileDB.getInstance().updateChatFileTemp(item.chat.req_no, data);
                }

                // A successful reply with no data still returns success, and then the file keeps
                // an empty id.
                return 0;
            }

            // Any error body is parsed first. Its code wins over the body's code, and -1 is used
            // when neither is present.
            err = null;
            if (response.errorBody() != null) {
                err = ErrorUtils.parseError(response);
                Debug.trace("##### err status = " + err.status());
            }
            int errCode = -1;
            if (err != null) errCode = err.getErrCode();
            else if (result != null) errCode = result.getErrCode();
            Debug.trace("##### ChatCollagePhotosSendWorker err code : " + errCode
                    + ", msg : " + (err != null ? err.getErrMsg() : (result != null ? result.getErrMsg() : "")));

            // -7 is not marked failed, so the caller can refresh the token and retry. Every other
            // code marks the chat failed.
            if (errCode != -7) {
                ChatroomDB.getInstance().updateChatFail(item.room_id, item.chat.req_no);
            }
            return errCode;
        } catch (IOException e) {
            e.printStackTrace();
            ChatroomDB.getInstance().updateChatFail(item.room_id, item.chat.req_no);
            Debug.trace("### network failure");
        }
        return -1;
    }

    /**
     * Executes the commit. On success it turns the pending chat into a sent one, both in memory
     * and in the database.
     */
    private int commitResponse(@NonNull Call<Api.ChatFileMultiResult> call, @NonNull Item item) {
        try {
            Response<Api.ChatFileMultiResult> response = call.execute();
            Api.ChatFileMultiResult.Data data;
            APIError err;
            Api.ChatFileMultiResult result = (response.body() != null) ? response.body() : null;
            if (result != null && result.success()) {
                data = (result.getData() != null) ? (Api.ChatFileMultiResult.Data)result.getData() : null;
                // The stored chat gets its server id and, when present, its first file. State 1 on
                // the in-memory chat replaces the pending state 2 set at creation.
                if(data != null) {
                    item.chat._id = item.chat_id;
                    item.chat.state = 1;
                    // The temporary file rows are replaced by the final file rows under the server
                    // chat id.
                    ChatFileDB.getInstance().deleteChatFileTemps(item.chat.req_no);
                    ChatFileDB.getInstance().insertChatFiles(item.group_id, item.room_id, data.id, data.files);
                    if(data.files != null && !data.files.isEmpty()) {
                        ChatroomDB.getInstance().updateChatIdWithFile(item.room_id, item.chat.req_no, data.id, data.files.get(0));
                    } else {
                        ChatroomDB.getInstance().updateChatId(item.room_id, item.chat.req_no, data.id);
                    }
                    // The scaled copies are removed only here. A failed send keeps them for a
                    // resend.
                    deleteChatDir(Long.toString(item.chat.req_no));
                }

                return 0;
            }

            err = null;
            if(response.errorBody() != null) {
                err = ErrorUtils.parseError(response);
                Debug.trace("##### err status = " + err.status());
            }
            int errCode = -1;
            if(err != null) errCode = err.getErrCode();
            else if(result!=null) errCode = result.getErrCode();
            Debug.trace("##### ChatCollagePhotosSendWorker err code : " + errCode
                    + ", msg : " + ((err != null)?err.getErrMsg():(result!=null?result.getErrMsg():"")));
            // Same error rule as in uploads: -7 is left unmarked for a retry, and every other code
            // marks the chat failed.
            if(errCode != -7) {
                ChatroomDB.getInstance().updateChatFail(item.room_id, item.chat.req_no);
            }
            return errCode;
        } catch (IOException e) {
            e.printStackTrace();
            Debug.trace("### network failure");
            ChatroomDB.getInstance().updateChatFail(item.room_id, item.chat.req_no);
        }
        return -1;
    }

    private File getCacheDirectory() {
        return App.context().getCacheDir();
    }

    /**
     * Returns {width, height} for image files and {0, 0} for anything else.
     */
    private int[] getImageSize(String path) {
        if (FileUtil.isImageFile(path)) {
            return ImageUtil.getBitmapOfSize(path);
        }
        return new int[] {0, 0};
    }

    /**
     * Progress listeners for the original, thumbnail and large-file parts. They do nothing, so
     * observers get progress only per file.
     */
    private static void onOrgProgress(long written, long total, float percent, boolean done) { }
    private static void onThumbProgress(long written, long total, float percent, boolean done) { }
    private static void onLargeProgress(long written, long total, float percent, boolean done) { }

    /**
     * Runs on the main thread. Non-item messages and Items without a chat are ignored, and
     * returning false lets no other code treat the message as consumed.
     */
    private boolean handleMessage(Message message) {
        if (message.what == MSG_WHAT_ITEM) {
            Item item;
            if (message.obj != null) {
                item = (Item) message.obj;
            } else {
                item = null;
            }
            // The handler needs the chat to read req_no and _id, so an Item without one is
            // dropped.
            if (item == null || item.chat == null) return false;

            switch (message.arg1) {
                case MSG_UPLOAD_DONE: {
                    for (Observer observer:observers) {
                        observer.onUploadDone(item.group_id, item.room_id, item.chat.req_no, item.chat._id);
                    }
                    break;
                }
                // Observers always receive 0 as the error code, not the server's code.
                case MSG_ERROR: {
                    for (Observer observer:observers) {
                        observer.onError(item.room_id, item.chat.req_no, 0);
                    }
                    // Only an error removes the Item from uploadingQueue. After a successful
                    // upload the Item stays there until the cap pushes it out, so exist still
                    // reports it.
                    uploadingQueue.remove(item);
                    break;
                }
                case MSG_PENDING: {
                    Debug.trace("**** ui pending");
                    for (Observer observer:observers) {
                        observer.onPending(item.room_id, item.chat);
                    }
                    break;
                }
                case MSG_UPDATE: {
                    Debug.trace("**** ui update");
                    for (Observer observer:observers) {
                        observer.onUpdate(item.room_id, item.chat.req_no);
                    }
                    break;
                }
                case MSG_PROGRESS: {
                    Debug.trace("**** ui progress update");
                    for (Observer observer:observers) {
                        observer.onProgress(item.room_id, item.chat.req_no, item.getIdx());
                    }
                    break;
                }
            }
        }
        return false;
    }

    private RequestBody createFileBody(@NonNull _File file) {
        RequestBody info;
        info = createImageInfoBody(file);
        return info;
    }

    /**
     * Builds the multipart body: the JSON info part first, then a part for each path that is set
     * (orgfile, thumbfile, largefile).
     */
    private List<MultipartBody.Part> buildFileParts(_File file, RequestBody info) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        // The same info JSON is also passed as the "data" part map in uploadFiles.
        parts.add(MultipartBody.Part.createFormData("data", null, info));
        if (!Utils.isEmpty(file.url)) {
            parts.add(createFormPart("orgfile", FileUtil.getFileFullName(file.url), new File(file.url),
                    ChatCollagePhotosSendWorker::onOrgProgress));
        }
        if (!Utils.isEmpty(file.thumb_url)) {
            parts.add(createFormPart("thumbfile", FileUtil.getFileFullName(file.thumb_url), new File(file.thumb_url),
                    ChatCollagePhotosSendWorker::onThumbProgress));
        }
        if (!Utils.isEmpty(file.large_url)) {
            parts.add(createFormPart("largefile", FileUtil.getFileFullName(file.large_url), new File(file.large_url),
                    ChatCollagePhotosSendWorker::onLargeProgress));
        }
        return parts;
    }

    /**
     * Callbacks delivered on the main thread. req_no identifies the chat in each of them.
     */
    public interface Observer {
        void onPending(String room_id, Chat chat);
        void onUpdate(String room_id, long req_no);
        void onProgress(String room_id, long req_no, int idx);
        void onError(String room_id, long req_no, int err);
        void onUploadDone(String group_id, String room_id, long req_no, String chat_id);
    }

    /**
     * Observers are not de-duplicated, so adding one twice gives it each event twice.
     */
    public void addObserver(Observer observer) {
        if(observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    public boolean exist(long req_no) {
        return find(req_no) != null;
    }

    /**
     * Searches the Items in progress first and then the waiting ones. It locks the same monitor as
     * send, resend and run.
     */
    public Item find(long req_no) {
        synchronized (this) {
            Debug.trace("++++ chat find file multi upload = " + pendingQueue.size() + ", " + uploadingQueue.size());
            for (Item item : uploadingQueue) {
                if (item.chat.req_no == req_no) {
                    return item;
                }
            }
            for (Item item : pendingQueue) {
                if (item.chat.req_no == req_no) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Called from both Item constructors, so the UI shows the chat before the upload starts.
     */
    public void onPending(Item item) {
        postMessage(MSG_WHAT_ITEM, MSG_PENDING, item);
    }

    public void removeObserver(Observer observer) {
        if (observers == null) return;
        int pos = observers.indexOf(observer);
        if (pos < 0) return;
        observers.remove(pos);
    }

    /**
     * Queues a stored chat to be sent again and returns the chat the UI should show, which is
     * either the original or a fresh copy.
     */
    public Chat resend(final Chat chat) {
        // Built outside the lock. The constructor's database work and its expiry check run on the
        // caller's thread.
        Item item = new Item(chat);
        synchronized (this) {
            pendingQueue.add(item);
            if (pendingQueue.size() > 0) {
                stopped = false;
                if (workerThread == null) {
                    workerThread = new Thread(this);
                    workerThread.start();
                } else {
                    synchronized (this) {
                        notify();
                    }
                }
            }
        }

        Debug.trace("++++ chat resend file multi upload = " + pendingQueue.size());
        return item.chat;
    }

    /**
     * The worker loop. It handles one Item at a time and stops when the queue is empty after an
     * Item, or on an uncaught exception.
     */
    @Override
    public void run() {
        try {
            while (!stopped && workerThread != null && !workerThread.isInterrupted()) {
                Debug.trace("################## ChatCollagePhotosSendWorker begin PendingQueue size = " + pendingQueue.size());
                // Blocks until an Item is queued. An interrupt here throws, which the outer catch
                // turns into a stop.
                Item item = pendingQueue.take();

                // An Item taken after a stop request is dropped from the queue and not sent.
                if (stopped) {
                    break;
                }

                // Added before the upload starts, so find sees the Item while it is in progress.
                synchronized (this) {
                    uploadingQueue.add(item);
                    if (uploadingQueue.size() > MAX_UPLOADING_SIZE) {
                        uploadingQueue.poll();      /// discard old data
                    }
                }
                try {
                    Debug.trace("@@@@@@@@@@@@ ChatCollagePhotosSendWorker }");
                    // The order matters: the prepare pass resets the cursor to the first file
                    // without a server id, and only then can progress be posted and the upload
                    // start from there.
                    prepareFiles(item);
                    postMessage(MSG_WHAT_ITEM, MSG_PROGRESS, item);
                    uploadFiles(item);

                    Debug.trace("################## ChatCollagePhotosSendWorker end PendingQueue size = " + pendingQueue.size());
                    // The thread interrupts itself when nothing else is waiting, so the while
                    // check ends the loop. The finally block starts a new thread if an Item
                    // arrived in the meantime.
                    if (pendingQueue.size() <= 0) {
                        synchronized (this) {
                            if (workerThread != null) {
                                workerThread.interrupt();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Exceptions from a single Item are caught inside the loop. Only errors outside it,
            // such as an interrupted take(), end up here.
            e.printStackTrace();
            synchronized (this) {
                try {
                    if (workerThread != null) {
                        workerThread.interrupt();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            Debug.trace("######## Exception = " + e.getMessage());
        } finally {
            // Cleared here so that send and resend see no running thread and start a fresh one.
            // Items queued while this thread was finishing get a fresh thread here.
            synchronized (this) {
                stopped = true;
                workerThread = null;
                if (pendingQueue.size() > 0) {
                    stopped = false;
                    workerThread = new Thread(this);
                    workerThread.start();
                }
            }
            Debug.trace("######## thread stop");
        }
    }

    /**
     * Queues an Item built by the Item(group_id, room_id, ...) constructor, which has already
     * stored the chat and posted the pending notice, and starts the worker thread if none is
     * running.
     */
    public void send(final Item item) {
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

        Debug.trace("++++ chat file multi upload = " + pendingQueue.size());
    }
}
