/*
 * Fetches link previews one URL at a time on a single background thread and reports each one to
 * its caller on the main thread. gets() queues an Item and starts or wakes the worker. run()
 * answers from UrlPreviewDB when the URL is already stored; otherwise it posts the item's UrlData
 * to the server and saves a successful reply in the database. On error code -7 the worker hands a
 * retry to AuthRefreshWorker and sleeps on this object until onAuthRefreshed sets retryDone and
 * notifies. Results reach the listener through a main-looper Handler.
 */
package net.brabevel.oitalk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.api.data.UrlData;
import net.brabevel.oitalk.api.model.APIError;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.database.UrlPreviewDB;

import retrofit2.Call;
import retrofit2.Response;

public class UrlPreviewWorker implements Runnable {
  private final static int MSG_RESULT      = 100;
  private final static int RESULT_SUCCESS  = 1;
  private final static int RESULT_FAILURE  = 2;

  private static class UrlPreviewWorkerHolder {
    private final static UrlPreviewWorker INSTANCE = new UrlPreviewWorker();
  }

  /**
   * Describes one preview request. data starts from the URL and is filled with the preview on
   * success, and errCode is set before a failure is posted.
   */
  public static class Item {
    public String _id;
    public UrlData data;
    public String url;

    public OnUrlPreviewWorkerListener listener;

    public int errCode = 0;

    public Item(String _id, String url, OnUrlPreviewWorkerListener listener) {
      this._id = _id;
      this.url = url;
      this.data = new UrlData(url);

      this.listener = listener;
    }
  }

  public interface OnUrlPreviewWorkerListener {
    void onDone(boolean success, int errCode, String _id, UrlPreview data);
  }

  private final BlockingQueue<Item> queue = new LinkedBlockingQueue<Item>();
  private Thread thread = null;
  private boolean stopped = false;
  private Item currentItem;
  /**
   * Guarded by this object's monitor. run() sets it false before an auth refresh and
   * onAuthRefreshed sets it true, so run() waits exactly for the retry.
   */
  private boolean retryDone = false;
  private final Handler handler = new Handler(Looper.getMainLooper(), msg -> handleMessage(msg));

  /**
   * Executes synchronously on the calling thread. It returns 0 on success, the server's error
   * code, or -1 when neither the error body nor the body gives one. An IOException returns
   * -100000.
   */
  private int requestPreview(Call<Api.UrlPreviewResult> call, Item item) {
    int errCode = 0;

    try {
      // A Retrofit Call runs only once, which is why the retry in onAuthRefreshed executes a
      // clone.
      Response<Api.UrlPreviewResult> response = call.execute();
      boolean success = (response.body() != null)?response.body().success():false;

      if (success) {
        Api.UrlPreviewResult data = response.body();

        // A successful reply with no data still returns 0, leaving item.data as it was built from
        // the URL.
        if (data != null && data.data != null) {
          if(item.data != null) {
            item.data.set(data.data);
          }

          UrlPreviewDB.getInstance().insert(item.url, data.data);
        }
      } else {
        APIError parseError;

        if(response.errorBody() != null) {
          parseError = ErrorUtils.parseError(response);
          Debug.trace("##### err status = " + parseError.status());
        } else {
          parseError = null;
        }

        // The parsed error body is tried first, then the code inside a body whose success() was
        // false. -1 is returned only when neither exists.
        errCode = (parseError != null)?parseError.getErrCode():(response.body() != null)?response.body().getErrCode():-1;
      }

    } catch (IOException e) {
      e.printStackTrace();
      Debug.trace("### network failure");
      errCode = -100000;
    }

    return errCode;
  }

  private void sendResult(int result, Item item) {
    Message msg = Message.obtain();
    msg.what = MSG_RESULT;
    msg.arg1 = result; // Success, Failure
    msg.obj  = item;
    handler.sendMessage(msg);
  }

  /**
   * Success hands over item.data's preview, or an empty UrlPreview when data is null. Failure
   * always hands over an empty one. A null item is ignored.
   */
  private static boolean handleMessage(Message msg) {
    if(msg.what == MSG_RESULT) {
      Item item = (msg.obj != null)?(Item)msg.obj:null;
      OnUrlPreviewWorkerListener listener = null;

      if((item != null)) listener = item.listener;
      switch(msg.arg1) {
        case RESULT_SUCCESS: {
          if(listener != null) {
            listener.onDone(true, 0, item._id, item.data!=null?item.data.get():new UrlPreview());
          }
          break;
        }
        case RESULT_FAILURE: {
          if(listener != null) {
            listener.onDone(false, item.errCode, item._id, new UrlPreview());
          }
          break;
        }
      }
    }
    return false;
  }

  /**
   * The refresh's success and errCode are not consulted: the cloned call is retried either way,
   * and its own result decides success or failure. Setting retryDone and notifying under the
   * monitor releases run() from its wait.
   */
  private void onAuthRefreshed(Item item, Call call, boolean success, int errCode) {
    item.errCode = requestPreview(call.clone(), item);

    sendResult(((item.errCode == 0)?RESULT_SUCCESS:RESULT_FAILURE), item);

    // wakeup thread
    synchronized (this) {
      retryDone = true;
      notify();
    }
  }

  public static UrlPreviewWorker getInstance() {
    return UrlPreviewWorkerHolder.INSTANCE;
  }

  public void gets(Item item) {
    synchronized(this) {
      queue.add(item);

      // With no worker thread, one is started. Otherwise notify() wakes the worker; if it is
      // waiting on an auth retry, the retryDone loop sends it back to sleep.
      if(queue.size() > 0) {
        stopped = false;
        if(thread == null) {
          thread = new Thread(this);
          thread.start();
        } else {
          this.notify();
        }
      }
    }

    Debug.trace("#### UrlPreview gets add = " + queue.size());
  }

  /**
   * Resolves queued URL previews from the local DB or the server, one item at a time.
   */
  @Override
  public void run() {
    try {
      if(!stopped) {
        while (!stopped && !thread.isInterrupted()) {
          Debug.trace("################## UrlPreviewWorker begin PendingQueue size = " + queue.size());

          Item item = queue.take();

          if(stopped) {
            return;
          }

          currentItem = item;

          Debug.trace("@@@@@@@@@@@@ UrlPreviewWorker {");
          try {
            Debug.trace("**** url = " + item.data.url);
            if(UrlPreviewDB.getInstance().isExist(item.data.url)) {
              if(item.data != null) {
                Debug.trace("+++++ 1 = " + UrlPreviewDB.getInstance().get(item.url).img_url);
                item.data.set(UrlPreviewDB.getInstance().get(item.url));
              }
              sendResult(RESULT_SUCCESS, item);
            } else {
              // postGraph sends the item's UrlData as the request, and requestPreview runs it
              // synchronously on this thread.
              Call<Api.UrlPreviewResult> call = ApiClient.getInstance().getApiInterface().postGraph(item.data);
              int errCode = requestPreview(call, item);

              if(errCode != 0) {
                // token needs refresh: retry after the refresh, then resume this thread
                if(errCode == -7) {
                  synchronized(this) {
                    retryDone = false;
                  }
                  AuthRefreshWorker.getInstance().refresh((success, _errCode) -> onAuthRefreshed(item, call, success, _errCode));

                  synchronized(this) {
                    // A loop is needed rather than a single wait, because gets() also notifies
                    // this monitor and would otherwise wake the thread before the retry has posted
                    // its result.
                    while(!retryDone) {
                      this.wait();
                    }
                  }
                } else {
                  item.errCode = errCode;
                  sendResult(RESULT_FAILURE, item);
                }
              } else {
                sendResult(RESULT_SUCCESS, item);
              }
            }
          } catch (InterruptedException e) {
            // The thrown InterruptedException has already cleared the interrupt flag, so the loop
            // condition does not see it and the worker moves on.
            e.printStackTrace();
          }
          Debug.trace("@@@@@@@@@@@@ UrlPreviewWorker }");

          Debug.trace("################## UrlPreviewWorker end PendingQueue size = " + queue.size());
          synchronized(this) {
            // Waits for notify() from gets() when nothing is queued.
            if( queue.size() <= 0 ) {
              wait();
            }
          }
        }
      }
    } catch(Exception e) {
      e.printStackTrace();

      // Any other exception ends the loop. The item in progress, if any, is reported as failed
      // with -100000, and handleMessage ignores a null item posted here.
      synchronized (this) {
        if( currentItem != null ) {
          currentItem.errCode = -100000;
        }

        sendResult(RESULT_FAILURE, currentItem);

        try {
          if(thread != null) {
            thread.interrupt();
          }
        } catch(Exception ex) {
          ex.printStackTrace();
        }
      }

      Debug.trace("######## Exception = " + e.getMessage());
    } finally {
      // Clearing thread makes the next gets() start a new one; items already queued get one now.
      synchronized (this) {
        stopped = true;
        thread = null;
        if(queue.size() > 0) {
          stopped = false;
          thread = new Thread(this);
          thread.start();
        }
      }
      Debug.trace("######## thread stop");
    }
  }
}
