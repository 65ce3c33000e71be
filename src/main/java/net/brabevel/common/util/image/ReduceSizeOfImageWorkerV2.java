/*
 * Shrinks batches of image files on one background thread and reports each batch to its listener
 * on the main thread. gets queues an Item and starts the worker if none is running. run takes
 * items in order, calls ImageUtil.reduceSizeOfImage for each path, and posts the outcome through
 * resultHandler. The queue, the stopped flag and workerThread are shared between callers and the
 * worker, and workerThread is changed under the instance lock. The worker interrupts itself once
 * the queue is empty.
 */
package net.brabevel.common.util.image;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;

public class ReduceSizeOfImageWorkerV2 implements Runnable{
    private static final int MSG_RESULT = 100;
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILURE = 2;

    private final BlockingQueue<Item> queue = new LinkedBlockingQueue<>();
    private boolean stopped = false;
    private Thread workerThread = null;
    private Item currentItem;

    /**
     * Runs on the main looper, so listeners are called on the UI thread. Success passes the item's
     * results list and failure passes null. A null item or listener makes the message do nothing.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what != MSG_RESULT) {
            return false;
        }
        Object obj = msg.obj;
        Item item = obj != null ? (Item) obj : null;
        int result = msg.arg1;
        if (result == RESULT_SUCCESS) {
            if (item != null && item.listener != null) {
                item.listener.onDone(item.results);
            }
        } else if (result == RESULT_FAILURE && item != null && item.listener != null) {
            item.listener.onDone(null);
        }
        return false;
    });

    public static ReduceSizeOfImageWorkerV2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final ReduceSizeOfImageWorkerV2 INSTANCE = new ReduceSizeOfImageWorkerV2();
    }

    /**
     * A thread is started only when workerThread is null; otherwise the running worker is expected
     * to pick the item up from take. The lock keeps this check from racing with the worker
     * clearing workerThread in its finally block.
     */
    public void gets(Item item) {
        synchronized (this) {
            this.queue.add(item);
            if (queue.size() > 0) {
                this.stopped = false;
                if (this.workerThread == null) {
                    this.workerThread = new Thread(this);
                    this.workerThread.start();
                } else {
                    notify();
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            if (this.stopped) {
                return;
            }
            while (!this.stopped && !this.workerThread.isInterrupted()) {
                Item item = queue.take();
                if (this.stopped) {
                    return;
                }
                currentItem = item;
                // Each result is added at the same index as its path, so results.get(i) belongs to
                // paths.get(i). An item with no paths leaves results empty and is reported as a
                // failure, so its listener gets null.
                int size = item.paths != null ? item.paths.size() : 0;
                for (int i = 0; i < size; i++) {
                    String path = item.paths.get(i);
                    String result = ImageUtil.reduceSizeOfImage(item.dir, path, item.resizeW, item.resizeH);
                    item.results.add(i, result);
                }
                if (item.results != null && !item.results.isEmpty()) {
                    sendResult(RESULT_SUCCESS, item);
                } else {
                    sendResult(RESULT_FAILURE, item);
                }
                // Stop the worker once the queue has been drained
                if (queue.size() <= 0) {
                    synchronized (this) {
                        if (this.workerThread != null) {
                            this.workerThread.interrupt();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Debug.trace("######## Exception = " + e.getMessage());
            // Reports a failure for the item held in currentItem, so that listener still receives
            // a callback.
            synchronized (this) {
                sendResult(RESULT_FAILURE, currentItem);
                try {
                    if (this.workerThread != null) {
                        this.workerThread.interrupt();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } finally {
            // Resetting stopped and workerThread under the lock lets a later gets call see that no
            // worker is running and start one.
            synchronized (this) {
                this.stopped = true;
                this.workerThread = null;
                // Items queued while this thread was ending get a fresh worker thread.
                if (!queue.isEmpty()) {
                    this.stopped = false;
                    this.workerThread = new Thread(this);
                    this.workerThread.start();
                }
            }
            Debug.trace("######## thread stop");
        }
    }

    private void sendResult(int result, Item item) {
        Message msg = Message.obtain();
        msg.what = MSG_RESULT;
        msg.arg1 = result;
        msg.obj = item;
        this.resultHandler.sendMessage(msg);
    }

    public interface OnReduceSizeOfImageListener {
        void onDone(List<String> newPaths);
    }

    /**
     * One batch request. dir and the resize bounds apply to every path, and the worker fills
     * results before the listener is called. The single-path constructor without sizes uses 1920
     * by 1920.
     */
    public static class Item {
        public String dir;
        public List<String> paths = new ArrayList<>();
        public List<String> results = new ArrayList<>();
        public int resizeW;
        public int resizeH;
        public OnReduceSizeOfImageListener listener;

        public Item(String dir, String path, OnReduceSizeOfImageListener listener) {
            this(dir, path, 1920, 1920, listener);
        }

        public Item(String dir, String path, int resizeW, int resizeH, OnReduceSizeOfImageListener listener) {
            this.dir = dir;
            this.paths.add(path);
            this.resizeW = resizeW;
            this.resizeH = resizeH;
            this.listener = listener;
        }

        public Item(String dir, List<String> paths, int resizeW, int resizeH, OnReduceSizeOfImageListener listener) {
            this.dir = dir;
            this.paths.addAll(paths);
            this.resizeW = resizeW;
            this.resizeH = resizeH;
            this.listener = listener;
        }
    }
}
