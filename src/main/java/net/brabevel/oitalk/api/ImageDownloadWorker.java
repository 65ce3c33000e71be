/*
 * Downloads images one after another on a single background thread and hands each finished file to
 * its caller on the main thread. gets() queues an Item and either starts the worker thread or
 * wakes it. run() takes items in order and has Glide fetch each URL, then blocks until the
 * listener has copied the file into the cache images folder or recorded an error code. Results
 * travel as Messages to a main-looper Handler, which calls the item's OnDownloadListener. The
 * queue, the thread and the stopped flag are shared between callers and the worker under this
 * object's monitor.
 */
package net.brabevel.oitalk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.GlideApp;

public class ImageDownloadWorker implements Runnable {
  private final static int MSG_RESULT      = 100;
  private final static int RESULT_SUCCESS  = 1;
  private final static int RESULT_FAILURE  = 2;

  private static class ImageDownloadWorkerHolder {
    private final static ImageDownloadWorker INSTANCE = new ImageDownloadWorker();
  }

  /**
   * Describes one download request. The worker fills in path and errCode before posting the
   * result. When widht or height is zero or less, the original size is fetched.
   */
  public static class Item {
    public String url;
    public String path;
    public OnDownloadListener listener;
    public int errCode = 0;
    public int widht;
    public int height;

    public Item(String url, int width, int height, OnDownloadListener listener) {
      this.url = url;
      this.widht = width;
      this.height = height;

      this.listener = listener;
    }
  }

  public interface OnDownloadListener {
    void onDone(boolean success, int errCode, String path);
  }

  private BlockingQueue<Item> queue = new LinkedBlockingQueue<Item>();
  private Thread thread = null;
  private boolean stopped = false;
  /**
   * Set before each download so that the outer exception handler in run() can report failure for
   * the item in progress.
   */
  private Item currentItem;
  /**
   * Bound to the main looper, so listener callbacks always run on the UI thread, whichever thread
   * posted them.
   */
  private Handler handler = new Handler(Looper.getMainLooper(), msg -> handleMessage(msg));

  private String getCachePath() {
    String cacheDir = App.getAppContext().getCacheDir().getPath();
    return cacheDir + "/images";
  }

  private void sendResult(int result, Item item) {
    Message msg = Message.obtain();
    msg.what = MSG_RESULT;
    msg.arg1 = result; // Success, Failure
    msg.obj  = item;
    handler.sendMessage(msg);
  }

  /**
   * A null item, or one without a listener, is dropped. Success passes the copied file's path, and
   * failure passes the stored errCode with no path. Returning false lets the Handler's own
   * handleMessage run as well.
   */
  private static boolean handleMessage(Message msg) {
    if(msg.what == MSG_RESULT) {
      Item info = (msg.obj != null)?(Item)msg.obj:null;
      OnDownloadListener  listener = null;

      switch(msg.arg1) {
        case RESULT_SUCCESS: {
          if(info != null) {
            if((listener = info.listener) != null) {
              listener.onDone(true, 0, info.path);
            }
          }
          break;
        }
        case RESULT_FAILURE: {
          if(info != null) {
            if((listener = info.listener) != null) {
              listener.onDone(false, info.errCode, null);
            }
          }
          break;
        }
      }
    }
    return false;
  }

  public static ImageDownloadWorker getInstance() {
    return ImageDownloadWorkerHolder.INSTANCE;
  }

  public void gets(Item item) {
    // This monitor guards the thread field and is the one run() waits on, so notify() here wakes a
    // worker idling at the end of its loop.
    synchronized(this) {
      queue.add(item);
      stopped = false;

      if(queue.size() > 0) {
        if(thread == null) {
          thread = new Thread(this);
          thread.start();
        } else {
          notify();
        }
      }
    }
  }

  @Override
  public void run() {
    RequestManager rm = null;

    try {
      rm = GlideApp.with(App.getAppContext());

      // Created once per thread start and reused for every file name this thread makes.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss",
          DeviceUtil.getLocale(App.getAppContext()));

      while (!stopped && !thread.isInterrupted()) {
        // take() blocks while the queue is empty. stopped is checked again afterwards because it
        // may have been set during the wait.
        Item next = queue.take();

        if(stopped) {
          return;
        }

        currentItem = next;
        try {
          RequestBuilder<File> rb = rm.downloadOnly()
              .load(next.url)
              .addListener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                  // The failure is reported here. Returning false lets the future fail too, so
                  // future.get() below throws and the loop moves on.
                  next.errCode = -100000;
                  sendResult(RESULT_FAILURE, next);
                  return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                  File tempFile = resource;
                  try {
                    // Glide's downloaded file is copied, so the caller gets a path under the cache
                    // images folder, which is created on first use.
                    File path = new File(getCachePath());

                    if (!path.exists()) {
                      path.mkdirs();
                    }

                    // The name starts with the current time to the second, "yyyyMMdd_HHmmss_",
                    // and createTempFile adds a unique part, so two downloads finishing in the
                    // same second get their own files. The bytes are copied unchanged, whatever
                    // the format.
                    File outFile = File.createTempFile(sdf.format(Calendar.getInstance().getTime()) + "_", ".jpg", path);

                    FileInputStream inStream = new FileInputStream(tempFile);
                    FileOutputStream outStream = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    int length;
                    //copy the file content in bytes
                    while ((length = inStream.read(buffer)) > 0){
                      outStream.write(buffer, 0, length);
                    }

                    inStream.close();
                    outStream.close();

                    // path is set before posting so that the main-thread handler can read it.
                    next.path = outFile.getPath();
                    sendResult(RESULT_SUCCESS, next);
                  } catch (IOException e) {
                    e.printStackTrace();
                    next.errCode = -100031;
                    sendResult(RESULT_FAILURE, next);
                  }

                  return false;
                }
              });

          // A sized request needs both dimensions to be positive. Otherwise, for example with 0 by
          // 480, the image is fetched at its original size.
          Future<File> future = (next.widht > 0 && next.height > 0)?rb.submit(next.widht, next.height):rb.submit();
          // Blocks until this download finishes, so items are handled strictly in order. An
          // ExecutionException from get() follows a failure the listener has already reported, so
          // the thread goes on with the next item.
          future.get();
        } catch (InterruptedException | ExecutionException e) {
          e.printStackTrace();
        }

        synchronized(this) {
          if( queue.size() <= 0 ) {
            // Sleeps until gets() calls notify() after adding an item.
            this.wait();
          }
        }
      }
    } catch(Exception e) {
      e.printStackTrace();
      Debug.trace("######## Exception = " + e.getMessage());

      // Any other exception ends the thread. The item in progress, if any, is reported as failed,
      // and handleMessage ignores a null item posted here.
      synchronized (this) {
        if( currentItem != null ) {
          currentItem.errCode = -100031;
        }

        sendResult(RESULT_FAILURE, currentItem);

        try {
          if (thread != null) {
            thread.interrupt();
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    } finally {
      // Clearing thread makes the next gets() create a fresh worker; items still queued wait until
      // then.
      stopped = true;
      thread = null;
      Debug.trace("######## thread stop");
    }
  }
}
