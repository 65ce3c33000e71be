/*
 * Resizes images one at a time on a single background thread and reports each result on the main
 * thread. gets queues an Item and starts or wakes the worker. run takes items in order, shrinks
 * each with ImageUtil, makes a 300 x 300 thumbnail on success and posts the Item to a main-looper
 * Handler that calls its listener. The worker waits on this object's monitor when the queue
 * drains, and on exit restarts itself if items remain.
 */
package net.brabevel.common.util.image;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;

public class ReduceSizeOfImageWorker implements Runnable {
	private static final int MSG_WHAT = 100;
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_FAILURE = 2;
	
	/**
	 * Request and result holder: on success path is replaced by the reduced file's path and
	 * thumbPath is filled; the short constructor asks for 1920 x 1920.
	 */
	public static class Item {
		public long reqNo;
		public String dir;
		public String path;
		public int resizeW;
		public int resizeH;
		public OnReduceSizeOfImageListener listener;
		public String thumbPath;

		public Item(long reqNo, String dir, String path, OnReduceSizeOfImageListener listener) {
			this(reqNo, dir, path, 1920, 1920, listener);
		}

		public Item(long reqNo, String dir, String path, int resizeW, int resizeH, OnReduceSizeOfImageListener listener) {
			this.reqNo = reqNo;
			this.dir = dir;
			this.path = path;
			this.resizeW = resizeW;
			this.resizeH = resizeH;
			this.listener = listener;
		}

	}
	
	public interface OnReduceSizeOfImageListener {
		public void onDone(long reqNo, String path, String thumbPath);
	}

	private BlockingQueue<Item> queue;
	private Thread thread = null;
	private boolean stopped;
	private Handler handler;
	private Item currentItem;

	public ReduceSizeOfImageWorker() {
		this.queue = new LinkedBlockingQueue<Item>();
		this.thread = null;
		this.stopped = false;
		// Runs on the main thread; a failure calls onDone with empty strings for both paths, so
		// listeners test for an empty path rather than null.
		this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(@NonNull Message msg) {
				final int what = msg.what;
				if (what == MSG_WHAT) {
					final Object object = msg.obj;
					Item item = null;
					if (object != null) {
						item = (Item) object;
					}

					final int result = msg.arg1;
					if (result == RESULT_SUCCESS) {
						if (item != null) {
							final OnReduceSizeOfImageListener listener = item.listener;
							if (listener != null) {
								listener.onDone(item.reqNo, item.path, item.thumbPath);
							}
						}
					} else if (result == RESULT_FAILURE) {
						if (item != null) {
							final OnReduceSizeOfImageListener listener = item.listener;
							if (listener != null) {
								listener.onDone(item.reqNo, "", "");
							}
						}
					}
				}
				return false;
			}

		});
	}
	
	/**
	 * The holder defers creating the single instance until getInstance first runs; class
	 * initialisation creates it exactly once.
	 */
	private static class SingletonHolder{
		private static final ReduceSizeOfImageWorker INSTANCE = new ReduceSizeOfImageWorker();
	}
	
	public static ReduceSizeOfImageWorker getInstance() {
		return (SingletonHolder.INSTANCE);
	}

	private void sendResult(int result, Item item) {
		final Message msg = Message.obtain();
		msg.what = MSG_WHAT;
		msg.arg1 = result;
		msg.obj = item;
		handler.sendMessage(msg);
	}

	/**
	 * The first call starts the thread, and later calls wake it from wait(). The item is queued
	 * before the notify, under the same monitor the worker waits on.
	 */
	public void gets(Item item) {
		synchronized (this) {
			this.stopped = false;
			this.queue.add(item);
			if (this.thread == null) {
				this.thread = new Thread(this);
				this.thread.start();
			} else {
				// 대기 중인 작업 스레드를 깨움 (run()은 this에서 wait)
				notify();
			}
		}
	}

	@Override
	public void run() {
		try {
			while (this.stopped == false && thread.isInterrupted() == false) {
				if (this.stopped) {
					return;
				}
				currentItem = this.queue.take();
				String newPath = ImageUtil
						.reduceSizeOfImage(currentItem.dir, currentItem.path, currentItem.resizeW, currentItem.resizeH);
				// A null or empty path from reduceSizeOfImage counts as failure and skips the
				// thumbnail.
				if (!TextUtils.isEmpty(newPath)) {
					currentItem.path = newPath;
					currentItem.thumbPath = ImageUtil.createThumbnailV2(currentItem.dir, newPath, 300, 300);
					sendResult(RESULT_SUCCESS, currentItem);
				} else {
					sendResult(RESULT_FAILURE, currentItem);
				}
				// The size check and wait share the monitor that gets holds while adding and
				// notifying, so an item cannot arrive between the check and the wait unnoticed.
				synchronized (this) {
					if (this.queue.size() <= 0) {
						wait();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Debug.trace("######## Exception = " + e.getMessage());
			// Reports failure for the item in progress, then waits once; whether woken or
			// interrupted, the thread then leaves through finally.
			synchronized (this) {
				sendResult(RESULT_FAILURE, currentItem);
				try {
					if (this.queue.size() <= 0) {
						wait();
					}
				} catch (InterruptedException e1) {
					this.stopped = true;
					this.thread = null;
					e1.printStackTrace();
				}
			}
		} finally {
			this.stopped = true;
			Debug.trace("######## thread stop");
			// Clears the thread reference and, if items arrived meanwhile, starts a fresh thread
			// so queued work still runs.
			synchronized (this) {
				this.thread = null;
				if (!this.queue.isEmpty()) {
					this.stopped = false;
					this.thread = new Thread(this);
					this.thread.start();
				}
			}
		}
	}
}
