/*
 * Thread helpers for UI work: three overloads refresh a list, expandable list or pager adapter on
 * the main thread, and runOnBackgroundThread runs a Runnable on an AsyncTask with an optional
 * completion callback. Each adapter overload first calls isOnMainThread, which logs and reports
 * the current stack through ApiClient whenever it runs off the main thread. The overload then
 * notifies directly or posts the notification through the Activity's runOnUiThread. BackgroundTask
 * carries the caller's ThreadCallback through to onPostExecute.
 */
package net.brabevel.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import androidx.viewpager.widget.PagerAdapter;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.ApiClient;

public class ThreadUtil {

    /**
     * Returns whether the caller runs on the main looper's thread. When it does not, the method
     * logs the current stack trace and sends it through ApiClient.reportError, creating a new
     * ApiClient from the application context if no shared instance exists. The adapter helpers
     * call this first, so every off-main-thread call is reported even though those helpers then
     * hand the work to the UI thread.
     */
    private static boolean isOnMainThread() {
        Thread t = Thread.currentThread();
        if (t != Looper.getMainLooper().getThread()) {
            StackTraceElement[] stack = t.getStackTrace();
            String stackTrace = "";
            for (int i = 0; i < stack.length; i++) {
                StackTraceElement elm = stack[i];
                stackTrace += "   " + elm.toString() + "\n";
            }
            Debug.error("\n"
                        + "####################################################################################\n"
                        + "            !!! This method should be called from the Main Thread !!!\n"
                        + "\n"
                        + stackTrace + "\n"
                        + "####################################################################################\n");
            ApiClient api = null;
            if (ApiClient.getInstance() != null) {
                api = ApiClient.getInstance();
            } else {
                api = new ApiClient(App.context());
            }
            if (api != null) {
            api.reportError(stackTrace, null);
            }
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Does nothing for a null adapter. Notifies on the calling thread when that is the main
     * thread, or when the context is null or not an Activity; only an Activity context lets the
     * notification be moved onto the UI thread.
     */
    public static void notifyDataSetChangedSafety(Context context, final BaseAdapter adapter) {
        if (adapter == null)
            return;
        
        if (isOnMainThread() || context == null || (context instanceof Activity) == false) {
            adapter.notifyDataSetChanged();
        } else {
            ((Activity)context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
                
            });
        }
    }
    
    /**
     * Same dispatch as the BaseAdapter overload, applied to expandable list adapters.
     */
    public static void notifyDataSetChangedSafety(Context context, final BaseExpandableListAdapter adapter) {
        if (adapter == null)
            return;
        
        if (isOnMainThread() || context == null || (context instanceof Activity) == false) {
            adapter.notifyDataSetChanged();
        } else {
            ((Activity)context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
                
            });
        }
    }
    
    /**
     * Same dispatch as the BaseAdapter overload, applied to ViewPager adapters.
     */
    public static void notifyDataSetChangedSafety(Context context, final PagerAdapter adapter) {
        if (adapter == null)
            return;
        
        if (isOnMainThread() || context == null || (context instanceof Activity) == false) {
            adapter.notifyDataSetChanged();
        } else {
            ((Activity)context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
                
            });
        }
    }
    
    public static void runOnBackgroundThread(final Runnable runnable) {
        runOnBackgroundThread(runnable, null);
    }
    
    /**
     * Uses the shared THREAD_POOL_EXECUTOR on Honeycomb and later so tasks may run in parallel,
     * and plain execute on older releases. doInBackground reads only the first array element; the
     * two trailing nulls are ignored.
     */
    public static void runOnBackgroundThread(final Runnable runnable, final ThreadCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            (new BackgroundTask(callback)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Runnable[] {runnable, null, null});
        } else {
            (new BackgroundTask(callback)).execute(new Runnable[] {runnable, null, null});
        }
    }
    
    /**
     * Called on the main thread after the background Runnable finishes, whether or not it threw;
     * AsyncTask skips onPostExecute when the task is cancelled.
     */
    public static interface ThreadCallback {
        void onTerminate();
    }
    
    private static class BackgroundTask extends AsyncTask<Runnable, Void, Void> {
        private ThreadCallback callback = null;
        public BackgroundTask(ThreadCallback callback) {
            this.callback = callback;
        }
        
        @Override
        protected Void doInBackground(Runnable... params) {
            try {
                // A task cancelled before it starts skips the Runnable. Exceptions from the
                // Runnable are logged through Debug.exception instead of propagating, so
                // onPostExecute still fires.
                if (isCancelled())
                    return null;
                if (params[0]  != null) {
                    params[0].run();
                }
            } catch (Exception e) {
                Debug.exception(e);
            }
            return null;
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (callback != null)
                callback.onTerminate();
        }
    }
}
