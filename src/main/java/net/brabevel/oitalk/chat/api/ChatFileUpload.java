/*
 * Prepares queued chat attachments on one background thread and hands each to the file or video
 * send worker. send() queues one Item per path and starts the worker thread if none is running.
 * For each item the worker builds a thumbnail and chooses which ChatData fields hold the path,
 * then passes it on. The thread interrupts itself once the queue is empty, and in finally it
 * starts a fresh thread if new items arrived in the meantime.
 */
package net.brabevel.oitalk.chat.api;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.ChatFileSendWorker;
import net.brabevel.oitalk.api.ChatVideoSendWorker;
import net.brabevel.oitalk.api.data.ChatData;
import net.brabevel.oitalk.api.data.Status;
import net.brabevel.oitalk.api.model.Group;

public class ChatFileUpload implements Runnable {

    /**
     * Filled by send() from any thread and drained only by the worker, whose take() blocks while
     * the queue is empty.
     */
    private final BlockingQueue<Item> pendingQueue = new LinkedBlockingQueue<>();

    /**
     * Both are changed under this object's lock in send() and in finally; a null thread means no
     * worker is running.
     */
    private Thread workerThread = null;
    private boolean stopped = false;

    private String getCacheDirPath() {
        return App.context().getCacheDir().getPath();
    }

    /**
     * If a file exists at the path, tries a reduced copy with 1920 by 1920 limits in the cache
     * dir. An empty result keeps the original path.
     */
    private String prepareImagePath(String filepath) {
        String path = filepath;

        if (FileUtil.isExists(path)) {

            path = ImageUtil.reduceSizeOfImage(getCacheDirPath(), filepath, 1920, 1920);
            if (Utils.isEmpty(path))
                path = filepath;
        }

        return path;
    }

    /**
     * Holder-class idiom: the JVM creates the single instance on the first getInstance call, and
     * class initialisation runs only once even under concurrent calls.
     */
    private static class InstanceHolder {

        private static final ChatFileUpload INSTANCE = new ChatFileUpload();
    }

    public static ChatFileUpload getInstance() {

        return InstanceHolder.INSTANCE;
    }

    /**
     * Asks the file worker first and falls back to the video worker, so a tag unknown to both
     * yields whatever the video worker returns.
     */
    public Status getStatus(long tag) {
        Status status;

        status = ChatFileSendWorker.getInstance().getStatus(tag);
        if (status != null)
            return status;

        return ChatVideoSendWorker.getInstance().getStatus(tag);
    }

    @Override
    public void run() {
        try {
            while (true) {
                if (stopped)
                    return;

                // After draining the queue the worker interrupts itself, and this check then ends
                // the loop before take() could block or throw.
                if (workerThread == null || workerThread.isInterrupted())
                    return;

                Debug.trace("################## ChatFileUpload begin PendingQueue size = " + pendingQueue.size());

                Item item = pendingQueue.take();
                if (stopped)
                    return;

                Debug.trace("@@@@@@@@@@@@ ChatFileUpload {");

                String path = item.path;
                ChatData chatData = item.data;
                boolean isVideoFile = FileUtil.isVideoFile(path);
                if (isVideoFile) {
                    chatData.thumbfile = ImageUtil.createVideoThumbnail(App.context(), path);
                    // Non-B2C groups send the video as largefile and B2C groups as orgfile; in
                    // both cases its thumbnail is built first.
                    if (!Group.isB2C(item.group_id))
                        chatData.largefile = path;
                    else
                        chatData.orgfile = path;
                } else {
                    if (FileUtil.isImageFile(path)) {
                        // orgfile gets the reduced copy, or the original path when reduction gave
                        // nothing; the original also goes to largefile only when is_largefile is
                        // set, and the 300 by 300 thumbnail is made from the reduced copy.
                        chatData.orgfile = prepareImagePath(path);
                        chatData.largefile = item.is_largefile ? path : "";

                        Debug.trace("**** data large file = " + chatData.largefile);

                        chatData.thumbfile = ImageUtil.createThumbnailV2(getCacheDirPath(), chatData.orgfile, 300, 300);
                    } else {
                        // Other files are passed on as they are, with no thumbnail built.
                        chatData.orgfile = path;
                    }
                }

                if (isVideoFile)
                    ChatVideoSendWorker.getInstance().send(new ChatVideoSendWorker.Item(item.group_id, item.room_id, chatData));
                else
                    ChatFileSendWorker.getInstance().send(new ChatFileSendWorker.Item(item.group_id, item.room_id, chatData));

                Debug.trace("@@@@@@@@@@@@ ChatFileUpload }");
                Debug.trace("################## ChatFileUpload end PendingQueue size = " + pendingQueue.size());

                // Once the queue is empty the worker interrupts itself, so the next pass returns
                // at the interruption check.
                if (pendingQueue.size() <= 0) {
                    synchronized (this) {
                        if (workerThread != null)
                            workerThread.interrupt();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including an interrupted take(), ends this thread; finally still runs
            // and restarts a worker if items remain.
            e.printStackTrace();
            try {
                synchronized (this) {
                    if (workerThread != null)
                        workerThread.interrupt();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Debug.trace("######## Exception = " + e.getMessage());
            return;
        } finally {
            // Always reset, and start a new thread if files are still queued.
            synchronized (this) {
                stopped = true;
                workerThread = null;

                // Covers items queued after the last take() but before this block, which send()
                // treated as served by the old thread.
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
     * Each path becomes its own Item; a call made while the worker runs only adds to the queue.
     */
    public void send(String groupId, String roomId, @NonNull List<String> filepaths, boolean bomb, int unread, boolean is_largefile) {
        synchronized (this) {
            for (String  path : filepaths) {
                pendingQueue.add(new Item(groupId, roomId, path, bomb, unread, is_largefile));
            }

            if (pendingQueue.size() > 0) {
                stopped = false;

                if (workerThread == null) {
                    workerThread = new Thread(this);
                    workerThread.start();
                } else {
                    this.notify();
                }
            }
        }

        Debug.trace("#### ChatFileSendWorker gets add = " + pendingQueue.size());
    }

    public static class Item {

        public String group_id;
        public String room_id;
        public String path;
        public boolean bomb;
        public int unread;
        public ChatData data;
        public boolean is_largefile;

        /**
         * The ChatData is built here from unread, bomb and is_largefile, and the worker fills in
         * its file fields later.
         */
        public Item(String groupId, String roomId, String path, boolean bomb, int unread, boolean is_largefile) {
            this.group_id = groupId;
            this.room_id = roomId;
            this.path = path;
            this.is_largefile = is_largefile;
            this.data = new ChatData(unread, bomb, is_largefile);
        }
    }
}
