/*
 * Uploads a chat message made of several image files, one message at a time, and reports progress
 * to observers on the main thread. send and resend queue an Item and start a worker thread lazily.
 * The worker takes each Item, shrinks images and builds thumbnails on the disk executor, then
 * starts a chain of per-file multipart add requests followed by one commit request on a Volley
 * queue. The worker blocks on the workerThread monitor until an add failure or the commit outcome
 * calls notify, so one Item is handled at a time. UI updates travel as Handler messages whose arg1
 * selects the observer method.
 */
package net.brabevel.oitalk.chat.api;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatFileTemp;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.volley.GsonRequest;
import net.brabevel.oitalk.api.volley.MultiPartRequest;
import net.brabevel.oitalk.api.volley.ProgressHttpEntityWrapper;
import net.brabevel.oitalk.database.ChatFileDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.media.MediaStoreUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatCollagePhotos implements Runnable {
    /**
     * This value goes in Message.what, and the event kind goes in arg1.
     */
    static final int    MSG_UI_UPDATE   = 100;

    /**
     * These are the event kinds carried in arg1. MSG_STATUS is posted during image preparation,
     * MSG_PROGRESS before the first add and after each successful one, and MSG_UPLOAD_DONE or
     * MSG_ERROR when an item ends.
     */
    static final int    MSG_UPLOAD_DONE = 1;
    static final int    MSG_ERROR       = 2;
    private static final int    MSG_STATUS      = 3;
    static final int    MSG_PROGRESS    = 4;

    /**
     * Caps how many taken items find can still see: adding a 101st makes poll drop the oldest.
     */
    private static final int    MAX_ACTIVE_ITEMS = 100;
    /**
     * One hour, 1 × 60 × 60 × 1000 = 3,600,000 ms. A resent item whose first-add timestamp is at
     * least this old has its server ids discarded.
     */
    private static long         expireIntervalMillis = 1 * 60 * 60 * 1000;

    /**
     * One upload job: the Chat record shown in the room, its files, and a cursor idx over
     * chat.msg.files that popFile advances.
     */
    public static class Item {
        public  String              group_id;
        public  String              room_id;
        public  Chat                chat;
        /**
         * Server-side chat id. It stays empty until the first successful add reply fills it, and
         * while it is empty addFile sends no chat_id query.
         */
        public  String              chat_id = "";
        public  int                 count = 0;
        /**
         * Index of the next file to send; nextFile compares it with the file count and popFile
         * increments it.
         */
        public  int                 idx = 0;
        public  List<String>        paths;
        public  boolean             is_add_largefile;

        /**
         * Starts a new upload by copying the path list and building and storing a fresh Chat with
         * one ChatFileTemp per path. createChat reads files.get(0), so files must be non-null and
         * non-empty.
         */
        public Item(String gid, String rid, List<String> files, int un_read, boolean is_add_largefile) {
            group_id = gid;
            room_id = rid;
            this.is_add_largefile = is_add_largefile;

            if (files != null) {
                paths = new ArrayList<>(files);
            }

            chat = createChat(gid, rid, files, un_read, is_add_largefile);
        }

        /**
         * Builds a resend from an existing Chat. It recovers the server chat id from the temp
         * files and drops that id and all file ids if the first add is at least an hour old. It
         * then reuses src_chat if its message is still stored, and otherwise stores a copy under
         * the same req_no.
         */
        public Item(String gid, String rid, Chat src_chat) {
            group_id = gid;
            room_id = rid;

            // Takes the chat id from the first ChatFileTemp that has one; files of other types are
            // ignored.
            for(_File file: src_chat.msg.files) {
                if (file instanceof ChatFileTemp) {
                    ChatFileTemp temp_file = (ChatFileTemp)file;
                    if (!isEmptyId(temp_file.chat_id)) {
                        this.chat_id = temp_file.chat_id;
                        break;
                    }
                }
            }

            long expireDate = ChatFileDB.getInstance().getExpireDate(gid, rid, this.chat_id);
            if (expireDate > 0) {
                long current_date = DateUtil.getCurrentTimeMillis();

                // Counts whole intervals elapsed. With a stored date T, now = T + 5,400,000 gives
                // 1 and expires the ids, while now = T + 3,599,999 gives 0 and keeps them.
                long intervalCount = (current_date - expireDate) / expireIntervalMillis;
                if (intervalCount >= 1) {
                    Debug.trace("****** expire file");
                    // The stored message is deleted and each temp file is pointed back at its
                    // local original and thumbnail, so every file must be uploaded again without a
                    // chat_id.
                    DBManager.getInstance().deleteChatMessage(gid, rid, src_chat.req_no, "");

                    this.chat_id = "";
                    for(_File file: src_chat.msg.files) {
                        if (file instanceof ChatFileTemp) {
                            ChatFileTemp tempFile = (ChatFileTemp)file;
                            tempFile.chat_id = "";
                            file._id = "";
                            file.url = file.org_path;
                            file.thumb_url = file.thumb_path;
                        }
                    }
                }
            }

            // When the stored message still exists, the same Chat object is kept and progress
            // rises by 1.0 for each file that already has a server id, e.g. +2.0 when 2 of 5 files
            // are uploaded.
            if (DBManager.getInstance().isExistChatMsg(gid, rid, "", src_chat.req_no)) {
                this.chat = src_chat;

                for(_File file: src_chat.msg.files) {
                    if (!ChatCollagePhotos.isEmptyId(file._id)) {
                        this.chat.msg.progress += 1.0f;
                    }
                }
            }
            else {
                // Otherwise a new stored message with the same req_no is created from src_chat.
                this.chat = copyChat(src_chat);
            }
        }

        /**
         * Returns true when req_no matches the last file's req_no. It needs at least one file, and
         * that file must be a ChatFileTemp.
         */
        public boolean isDone(long req_no) {
            return ((ChatFileTemp)chat.msg.files.get(chat.msg.files.size() - 1)).req_no == req_no;
        }

        public int getFileItemCount() {
            if (chat == null || chat.msg == null || chat.msg.files == null)
                return 0;

            return chat.msg.files.size();
        }

        /**
         * Returns the server file ids in file order, with empty strings for files not yet added;
         * commitFiles sends this list as it is.
         */
        public List<String> getIds() {
            List<String> _ids = new ArrayList<String>();
            for(_File file: chat.msg.files) {
                _ids.add(file._id);
            }

            return _ids;
        }

        public int getIdx() {
            return idx;
        }

        /**
         * Counts the files that already have a server id and uses that count as the starting
         * index, so it relies on those files coming first. With 5 files and ids on the first 2 it
         * returns 2, and the upload resumes at the third file.
         */
        public int firstIndex() {
            int count = 0;
            for(_File file: chat.msg.files) {
                if (!isEmptyId(file._id)) {
                    count ++;
                }
            }

            return count;
        }

        public void setIdx(int idx) {
            this.idx = idx;
        }

        public boolean nextFile() {
            return idx < getFileItemCount();
        }

        /**
         * Returns the file at idx and moves idx on. Past the end it returns null, and idx has
         * still been incremented because idx++ is evaluated before get throws.
         */
        public _File popFile() {
            _File file;

            try {
                file = chat.msg.files.get(idx++);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                file = null;
            }

            return file;
        }
    }

    /**
     * Listener for upload events. Every method is called on the main thread from handleMessage and
     * is keyed by the chat's req_no.
     */
    public interface Observer {
        void onUploadDone(long req_no, String chat_id);
        void onUpdate(long req_no);
        void onProgress(long req_no, int progress);
        void onError(long req_no, int err_code);
    }

    /**
     * Items waiting for the worker; take blocks while the queue is empty.
     */
    private BlockingQueue<Item> uploadQueue = new LinkedBlockingQueue<>();
    /**
     * Items the worker has taken, kept so find can see them. MSG_ERROR removes an item, and the
     * size cap evicts the oldest.
     */
    private final BlockingQueue<Item> activeItems = new LinkedBlockingQueue<>();
    private final RequestQueue requestQueue;
    private final Handler uiHandler;
    private List<Observer> observers;
    /**
     * send and resend reset this to false, and run sets it to true on exit; it is checked at the
     * top of each loop pass.
     */
    private boolean workerStopped;
    /**
     * Thread executing run(). Its monitor is also the wait/notify lock that holds the worker until
     * the current item finishes, and send and resend create a new thread only while this is null.
     */
    Thread workerThread;

    /**
     * Holder idiom: the shared instance is built on the first getInstance call, and class
     * initialization guarantees that happens once.
     */
    private static class InstanceHolder {
        private static final ChatCollagePhotos instance = new ChatCollagePhotos();
    }

    public static ChatCollagePhotos getInstance() {
        return InstanceHolder.instance;
    }

    public ChatCollagePhotos() {
        // Messages are handled on the main looper, so observers run on the UI thread.
        uiHandler = new Handler(Looper.getMainLooper(), msg -> handleMessage(msg));
        observers = new ArrayList<>();
        workerStopped = false;

        requestQueue = Volley.newRequestQueue(App.context());
    }

    public void addObserver(Observer o) {
        if (observers == null)
            observers = new ArrayList<>();
        observers.add(o);
    }

    public void removeObserver(Observer o) {
        if (observers == null)
            return;

        int i = observers.indexOf(o);
        if (i >= 0) {
            observers.remove(i);
        }
    }

    public boolean exist(long req_no) {
        Item item = find(req_no);
        return item != null;
    }

    /**
     * find uploading or waiting item by req_no
     */
    public Item find(long req_no) {
        // Checks active items before waiting ones, under the same lock run uses when adding to
        // activeItems.
        synchronized (this) {
            Debug.trace("++++ chat find file multi upload = " + uploadQueue.size() + ", " + activeItems.size());

            for (Item item : activeItems) {
                if (item.chat.req_no == req_no) {
                    return item;
                }
            }

            for (Item item : uploadQueue) {
                if (item.chat.req_no == req_no) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Queues a new item and returns its Chat at once; the upload itself runs later on the worker.
     */
    public Chat send(Item item) {
        Chat chat;

        if (uploadQueue == null) {
            uploadQueue = new LinkedBlockingQueue<>();
        }

        if (workerThread == null) {
            workerThread = new Thread(this);
            workerThread.start();
        }

        workerStopped = false;
        uploadQueue.add(item);
        chat = item.chat;

        Debug.trace("++++ chat file multi upload = " + uploadQueue.size());

        return chat;
    }

    /**
     * Works like send, but builds the Item from an existing Chat, which the Item constructor may
     * reset or copy.
     */
    public Chat resend(Chat chat) {
        Item item = new Item(chat.group_id, chat.room_id, chat);

        if (uploadQueue == null) {
            uploadQueue = new LinkedBlockingQueue<>();
        }

        if (workerThread == null) {
            workerThread = new Thread(this);
            workerThread.start();
        }

        workerStopped = false;
        uploadQueue.add(item);

        Debug.trace("++++ chat resend file multi upload = " + uploadQueue.size());

        return item.chat;
    }

    @Override
    public void run() {
        try {
            // Each pass takes one item, registers it as active, and prepares its files. It then
            // waits on workerThread until an add failure or the commit outcome notifies.
            while (true) {
                if (workerStopped) {
                    break;
                }

                if (workerThread.isInterrupted()) {
                    break;
                }

                // take blocks until an item arrives. An interrupt here throws and leaves the loop
                // through the outer catch.
                Item uploadItem = uploadQueue.take();
                synchronized (this) {
                    activeItems.add(uploadItem);
                    if (activeItems.size() > MAX_ACTIVE_ITEMS) {
                        activeItems.poll();
                    }
                }

                synchronized (uploadItem) {
                    Debug.trace("***** ChatFileMultiUpload ReduceSizeOfImage begin {");
                    prepareFiles(uploadItem, new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                            Debug.trace("***** ChatFileMultiUpload ReduceSizeOfImage end }");

                            Debug.trace("***** ChatFileMultiUpload begin {");

                            // prepareFiles advanced idx through popFile, so the cursor is reset to
                            // the count of already-uploaded files before uploading.
                            uploadItem.setIdx(uploadItem.firstIndex());
                            sendUiMessage(MSG_UI_UPDATE, MSG_PROGRESS, uploadItem);

                            // This callback runs on the main thread after the 100 ms delay posted
                            // by prepareFiles.
                            uploadNextFile(uploadItem);

                            Debug.trace("***** ChatFileMultiUpload end }");
                        }
                    });

                    // wait until the upload of this item notifies the worker thread
                    synchronized (workerThread) {
                        try {
                            Debug.trace("***** ChatFileMultiUpload wait");
                            workerThread.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }

                    Debug.trace("***** ChatFileMultiUpload end }");
                }
            }
        }
        catch (Exception ignored) {
            // Any exception ends the loop. The thread then parks on this object's monitor and,
            // once interrupted, clears workerThread so the next send or resend starts a fresh
            // worker.
            synchronized (this) {
                try {
                    wait();
                }
                catch (InterruptedException ignored1) {
                    workerStopped = true;
                    workerThread = null;
                }
            }
        }
        finally {
            workerStopped = true;
        }
    }

    /**
     * Dispatches a UI update to every observer according to the event kind in arg1. Messages of
     * other kinds, and messages without an Item that has a Chat, are ignored; the method returns
     * false in every case.
     */
    private boolean handleMessage(Message msg) {
        if (msg.what == MSG_UI_UPDATE) {
            Item item = msg.obj != null ? (Item)msg.obj : null;
            if (item == null || item.chat == null)
                return false;

            switch(msg.arg1) {
                case MSG_UPLOAD_DONE:
                    for(Observer obs: observers) {
                        obs.onUploadDone(item.chat.req_no, item.chat._id);
                    }

                    break;

                case MSG_STATUS:
                    Debug.trace("**** ui update");
                    for(Observer obs: observers) {
                        obs.onUpdate(item.chat.req_no);
                    }

                    break;

                case MSG_PROGRESS:
                    Debug.trace("**** ui progress update");
                    for(Observer obs: observers) {
                        // The index is read when the message is handled, so it reflects the cursor
                        // at that moment rather than when the message was sent.
                        obs.onProgress(item.chat.req_no, item.getIdx());
                    }

                    break;

                case MSG_ERROR:
                    // An error marks the message failed in the database, reports code 0, and drops
                    // the item from activeItems so find no longer returns it.
                    DBManager.getInstance().updateChatMessageFail(item.group_id, item.room_id, item.chat.req_no);

                    for(Observer obs: observers) {
                        obs.onError(item.chat.req_no, 0);
                    }

                    activeItems.remove(item);

                    break;
            }
        }

        return false;
    }

    /**
     * On the disk executor, walks the files from the current idx. It reduces each image that lacks
     * an on-disk original and makes a thumbnail from the result, then posts done to the main
     * thread after 100 ms.
     */
    private void prepareFiles(Item item, Callbacks.Callback0 done) {
        AppExecutors.getInstance().getDiskIOExecutor().execute(new Runnable() {
            @Override
            public void run() {
                while(item.nextFile()) {
                    _File file = item.popFile();
                    // Stops at the first file that already has a server id.
                    if (!TextUtils.isEmpty(file._id))
                        break;
                    boolean is_exists_url = FileUtil.isExists(file.org_path);
                    boolean is_exists_thumb_url = FileUtil.isExists(file.thumb_url);
                    // Files whose original and thumbnail are both on disk need no work and are
                    // skipped.
                    if (is_exists_url && is_exists_thumb_url)
                        continue;

                    if (!is_exists_url) {
                        // The reduced copy goes into cacheDir/<req_no>, which commitFiles deletes
                        // after a successful commit, and its path becomes both org_path and url.
                        file.org_path = file.url = reduceImage(Long.toString(item.chat.req_no), file.path);
                    }

                    // If reduction yields no path, no thumbnail is made and the temp row is left
                    // unchanged.
                    if (!TextUtils.isEmpty(file.url)) {
                        file.thumb_url = createThumbnail(file.url);
                        file.thumb_path = file.thumb_url;
                        ChatFileDB.getInstance().updateChatFileTemp(((ChatFileTemp) file).req_no, file.url, file.thumb_url);
                    }

                    // Throttles status updates. With 8 files, idx after popping reaches 6 and then
                    // 8, so updates go out after the sixth and the last file.
                    if (item.getIdx() >= item.getFileItemCount() || item.getIdx() % 6 == 0) {
                        sendUiMessage(MSG_UI_UPDATE, MSG_STATUS, item);
                    }
                }

                // done is posted even when no file needed any work.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (done != null) {
                            done.onDone();
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * Starts the add chain at the current idx, or commits directly when no file is left, as when
     * every file already had a server id.
     */
    private void uploadNextFile(Item item) {
        if (item.nextFile()) {
            // State 0 is written both in memory and in the database while files are being added.
            item.chat.state = 0;
            DBManager.getInstance().updateChatState(item.room_id, item.chat.req_no, 0);

            addFile(item.room_id, item.chat_id, item.popFile(), new AddFileResponseCallback(this, item));
        }
        else {
            // This inline callback does the job that CommitResponseCallback does at the end of an
            // add chain, and it also calls updateChatId when data is present.
            commitFiles(item.group_id, item.room_id, item.chat_id, item.chat.req_no, item.getIds(), new Callbacks.Callback2() {

                @Override
                public void onDone(int errCode, Object extra) {
                    if (errCode != 0) {
                        Result result = extra != null ? (Result)extra : null;

                        item.chat.state = -1;
                        DBManager.getInstance().updateChatState(item.room_id, item.chat.req_no, -1);
                        sendUiMessage(MSG_UI_UPDATE, MSG_ERROR, item);

                        Debug.trace("+++++ collage photos commit error = " + (result != null ? result.getErrCode() : -1));
                    }
                    else {
                        Api.ChatFileMultiResult.Data data = (Api.ChatFileMultiResult.Data) extra;

                        if (data != null) {
                            item.chat._id = data.id;
                        }
                        item.chat.state = 1;

                        if (data != null) {
                            DBManager.getInstance().updateChatId(item.group_id, item.room_id, item.chat._id, item.chat.req_no, "");
                        }
                        sendUiMessage(MSG_UI_UPDATE, MSG_UPLOAD_DONE, item);
                    }

                    Debug.trace("+++++ commit done");

                    // Wakes the worker. If workerThread has been cleared, synchronizing on it
                    // throws, and the exception is only printed.
                    try {
                        synchronized (workerThread) {
                            workerThread.notify();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Asks ApiClient to refresh the token and passes the refresh count on; the retry callbacks
     * treat 0 as success.
     */
    final void reauthenticate(Callbacks.Callback1 next) {
        ApiClient.getInstance().doReAuth(new Callbacks.Callback3() {
            @Override
            public void onDone(int tokenRefreshCount, Object response, Object extra) {
                if (next != null) {
                    next.onDone(tokenRefreshCount);
                }
            }
        });
    }

    /**
     * Message.obtain reuses a pooled Message, and the Handler delivers it to handleMessage on the
     * main thread.
     */
    final void sendUiMessage(int nType, int nStatus, Object what) {
        Message msg = Message.obtain();
        msg.what = nType;
        msg.arg1 = nStatus;
        msg.obj = what;

        if (uiHandler != null)
            uiHandler.sendMessage(msg);
    }

    private void sendUiMessageDelayed(int nType, int nStatus, Object what, long delayMillis) {
        Message msg = Message.obtain();
        msg.what = nType;
        msg.arg1 = nStatus;
        msg.obj = what;

        if (uiHandler != null)
            uiHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Builds and stores a new outgoing Chat. req_no is the current time in milliseconds and is the
     * key later used by find, the database and the temp folder. Temp file rows are added only if
     * the message insert returns a positive value; otherwise files stays empty.
     */
    private static Chat createChat(String group_id, String room_id, List<String> files, int un_read, boolean is_add_largefile) {
        Chat chat;

        chat = new Chat();
        chat.group_id = group_id;
        chat.room_id = room_id;
        chat.creator_id = App.getAccountId();
        chat.req_no = DateUtil.getCurrentTimeMillis();

        chat.msg = new ChatMessage();
        chat.msg.file = new _File();
        chat.msg.files = new ArrayList<>();
        chat.msg.bomb = false;

        chat.un_read = un_read;
        chat.reg_dt = DateUtil.getCurrentLocalTimeToUtc();
        chat.state  = 2;
        chat.dateTime = DateUtil.convertUtcToLocalDateTime(chat.reg_dt);
        chat.timeStamp = chat.dateTime.getTime();
        // The message's single file entry describes only the first path.
        chat.msg.file = createFileInfo(files.get(0), "", "", is_add_largefile);

        if (DBManager.getInstance().insertChatMessage(chat,true) > 0) {
            for(String file: files) {
                ChatFileTemp fileTemp = new ChatFileTemp(room_id, chat.creator_id, file, is_add_largefile);
                chat.msg.files.add(fileTemp);

                ChatFileDB.getInstance().insertChatFileTemp(group_id, room_id, chat.req_no, fileTemp);
            }
        }

        return chat;
    }

    /**
     * Rebuilds src_chat as a new stored message with the same req_no but a fresh registration
     * time. Each file is copied into a new ChatFileTemp, and already-uploaded files are counted in
     * progress. Every file in src_chat must be a ChatFileTemp, because each one is cast when its
     * temp row is stored.
     */
    private static Chat copyChat(Chat src_chat) {
        Chat chat;

        chat = new Chat();
        chat.group_id = src_chat.group_id;
        chat.room_id = src_chat.room_id;
        chat.creator_id = App.getAccountId();
        chat.req_no = src_chat.req_no;

        chat.msg = new ChatMessage();
        chat.msg.file = new _File();
        chat.msg.files = new ArrayList<>();
        chat.msg.bomb = false;

        chat.reg_dt = DateUtil.getCurrentLocalTimeToUtc();
        chat.state  = 2;
        chat.dateTime = DateUtil.convertUtcToLocalDateTime(chat.reg_dt);
        chat.timeStamp = chat.dateTime.getTime();
        chat.msg.file = src_chat.msg.file;

        if (DBManager.getInstance().insertChatMessage(chat,true) > 0) {
            for(_File target: src_chat.msg.files) {
                ChatFileTemp fileTemp = new ChatFileTemp(chat.room_id, chat.creator_id, target);
                chat.msg.files.add(fileTemp);

                if (!isEmptyId(target._id))
                    chat.msg.progress += 1.0f;

                ChatFileDB.getInstance().insertChatFileTemp(chat.group_id, chat.room_id, chat.req_no, (ChatFileTemp) target);
            }
        }

        return chat;
    }

    /**
     * Fills only url, size and name, all taken from the given path.
     */
    private static _File createFileInfo(String file, String org_path, String thumb_path, boolean is_add_largefile) {
        _File info = new _File();

        info.url = file;
        info.size = FileUtil.getFileSize(file);
        info.name = FileUtil.getFileFullName(file);

        return info;
    }

    private String createThumbnail(String target) {
        return ImageUtil.createThumbnailV2(App.context().getCacheDir().getPath(), target, 300, 300);
    }

    private String reduceImage(String temp_dir, String target) {
        return ImageUtil.reduceSizeOfImage(App.context().getCacheDir().getPath() + "/" + temp_dir , target, 1920, 1920);
    }

    private void deleteTempDir(String temp_dir) {
        FileUtil.deleteDir(App.context().getCacheDir().getPath() + "/" + temp_dir);
    }

    private static int[] getImageOrVideoSize(String url) {
        return FileUtil.isVideoFile(url) ? MediaStoreUtil.getVideoFrameSize(url) : ImageUtil.getBitmapOfSize(url);
    }

    /**
     * An empty chat_id gives "", so the first add goes out without it. Otherwise an encoded query
     * such as "?chat_id=abc" is appended to the URL.
     */
    private String buildChatIdQuery(String chat_id) {
        if (TextUtils.isEmpty(chat_id))
            return "";

        ContentValues params = new ContentValues();
        params.put("chat_id", chat_id);

        return "?" + encodeParams(params);
    }

    private String encodeParams(ContentValues params) {
        return GsonRequest.getUrlEncoded(params);
    }

    static boolean isEmptyId(String _id) {
        return TextUtils.isEmpty(_id);
    }

    /**
     * Posts one file as a multipart request to the room's multi/add endpoint, sending the sizes of
     * the file and its thumbnail as JSON in the data part. On success the server chat id and file
     * id are written into the file and its temp row before the callback gets code 0 and the reply
     * data. Failures go to AddFileErrorListener, and file must be a ChatFileTemp.
     */
    final void addFile(String room_id, String chat_id, _File file, Callbacks.Callback2 callback) {
        String url = Consts.getServerUrl() + "/chatrooms/" + room_id + "/chat-file/multi/add" + buildChatIdQuery(chat_id);

        ApiClient.Params params = new ApiClient.Params();

        JSONObject jsonParams = new JSONObject();
        try {
            if (!TextUtils.isEmpty(file.url)) {
                // getBitmapOfSize is read as [width, height].
                int[] size = ImageUtil.getBitmapOfSize(file.url);

                jsonParams.put("width", size[0]);
                jsonParams.put("height", size[1]);
            }

            if (!TextUtils.isEmpty(file.thumb_url)) {
                int[] size = ImageUtil.getBitmapOfSize(file.thumb_url);

                jsonParams.put("thumb_width", size[0]);
                jsonParams.put("thumb_height", size[1]);
            }
        }
        catch (JSONException e) {
        }


        params.add("data", jsonParams.toString());

        // The file's req_no is captured for the database update in the response listener.
        final long req_no = ((ChatFileTemp)file).req_no;

        Response.Listener responseListener = new Response.Listener<Api.ChatFileTempResult>() {
            @Override
            public void onResponse(Api.ChatFileTempResult response) {
                ((ChatFileTemp)file).chat_id = response.data.chat_id;
                file._id = response.data.file_id;

                ChatFileDB.getInstance().updateChatFileTemp(req_no, response.data);

                if (callback != null) {
                    callback.onDone(0, response.data);
                }
            }
        };

        Response.ErrorListener errorListener = new AddFileErrorListener(this, room_id, chat_id, file, callback);
        Class resultClass = Api.ChatFileTempResult.class;

        String _url = file.url;
        String _thumb_url = file.thumb_url;
        String _large_url = file.large_url;

        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(_url, _thumb_url, _large_url);
        Request request = new MultiPartRequest<>(url, Request.Method.POST, resultClass, null, params,
                null, fileData, responseListener, errorListener, new ProgressHttpEntityWrapper.ProgressCallback() {
            @Override
            public void progress(float progress, long size) {
            }
        });

        // Sets a 30,000 ms timeout, at most one retry, and a multiplier of 1.0, so the retry keeps
        // the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Asks the server to join the added files into one chat message, sending chat_id, req_no and
     * the id list as JSON. On a reply with data, temp rows are replaced by final file rows, the
     * chat id is stored, and the temp image folder is removed. The callback gets code 0 and the
     * data even when the data is null, and failures go to CommitErrorListener, which can replay
     * this call.
     */
    final void commitFiles(String group_id, String room_id, String chat_id, long req_no, List<String> ids, Callbacks.Callback2 callback) {
        String url = Consts.getServerUrl() + "/chatrooms/" + room_id + "/chat-file/multi/commit";

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("chat_id", chat_id);
            jsonParams.put("req_no", req_no);
            jsonParams.put("files", new JSONArray(ids));
        }
        catch (JSONException ignored) {
        }

        String body = jsonParams.toString();

        Response.Listener responseListener = new Response.Listener<Api.ChatFileMultiResult>() {
            @Override
            public void onResponse(Api.ChatFileMultiResult response) {
                if (response.data != null) {
                    ChatFileDB.getInstance().deleteChatFileTemps(req_no);
                    ChatFileDB.getInstance().insertChatFiles(group_id, room_id, chat_id, response.data.files);

                    DBManager.getInstance().updateChatId(group_id, room_id, response.data.id, req_no, "");
                    deleteTempDir(Long.toString(req_no));
                }

                if (callback != null) {
                    callback.onDone(0, response.data);
                }
            }
        };

        Response.ErrorListener errorListener = new CommitErrorListener(this, group_id, room_id, chat_id, req_no, ids, callback);
        Class resultClass = Api.ChatFileMultiResult.class;

        Request request = new GsonRequest<>(url, Request.Method.POST, resultClass, null, null, body, responseListener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(request);
    }

}
