/*
 * Runs location searches one at a time. Each queued Item is taken by a single background thread
 * that sends a GET request to the geo server, with the search written as URL-encoded JSON in the t
 * parameter. The request goes through the worker's own Volley queue. Responses and failures are
 * posted to a main-looper Handler, which calls the item's listener. The worker is a singleton:
 * gets starts the thread on first use and wakes it afterwards. cleanup cancels requests, drops
 * pending results and interrupts the thread, and after that run returns without taking items.
 */
package net.brabevel.oitalk.api.cd1;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiErrorHelper;
import net.brabevel.oitalk.api.volley.GsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationWorker implements Runnable {
    /**
     * onDone receives the raw JSON response; onError receives the item's errCode, which this class
     * leaves at 0.
     */
    public interface OnLocationResultListener {
        public void onDone(JSONObject data);
        public void onError(int errCode);
    }

    private static final int MSG_SEND_COMPLETE = 1;
    private static final int MSG_SEND_FAIL     = 2;
    /**
     * Unbounded queue; take blocks the worker thread while it is empty.
     */
    private BlockingQueue<Item> pendingQueue = new LinkedBlockingQueue<>();
    private Thread thread = null;
    private boolean isDone = false;
    /**
     * Every posted message uses this what value; arg1 carries MSG_SEND_COMPLETE or MSG_SEND_FAIL.
     */
    private static final int SEND_RESULT = 100;
    /**
     * Bound to the main looper, so listeners run on the UI thread whichever thread posts the
     * result.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what ==  SEND_RESULT) {
                Item item = null;
                if (message.obj != null) {
                    item = (Item) message.obj;
                }
                switch (message.arg1) {
                    case MSG_SEND_COMPLETE:
                        if (item.listener != null)
                            item.listener.onDone(item.response);
                        break;

                    case MSG_SEND_FAIL:
                        if (item.listener != null)
                            item.listener.onError(item.errCode);
                        break;
                }

            }
            return false;
        }
    });

    /**
     * Request subclass whose getHeaders returns null instead of the parent's headers.
     */
    class GsonRequestEx<T> extends net.brabevel.oitalk.api.volley.GsonRequest<T> {
        public GsonRequestEx(String url, int method, Class<T> clazz, Map<String, String> headers,
                             ApiClient.Params params, String tag, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(url, method, clazz, headers, params, tag, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return null;
        }
    }

    private RequestQueue requestQueue = null;

    public GetLocationWorker() {
        // A private queue, so cancelAll(this) in cleanup touches only this worker's requests.
        requestQueue = Volley.newRequestQueue(App.context());
    }

    /**
     * The instance is created once, on the first getInstance call, through class initialization.
     */
    private static class SingleTonHolder {
        private static final GetLocationWorker instance = new GetLocationWorker();
    }

    public static GetLocationWorker getInstance() {
        return SingleTonHolder.instance;
    }

    public static class Item {
        OnLocationResultListener listener;
        String cmd;
        String lat, lng;
        String qry;

        JSONObject response;

        Class<?> responseObjClass;

        int errCode = 0;

        public Item(double lat, double lng, String qry, OnLocationResultListener listener) {
            // Rounds to six decimals with Locale.US so the separator is always '.', then parses
            // back to drop trailing zeros: 37.5665001 becomes "37.566500" and then "37.5665".
            this.lat = Double.toString(Double.parseDouble(String.format(Locale.US, "%.6f", lat)));
            this.lng = Double.toString(Double.parseDouble(String.format(Locale.US, "%.6f", lng)));
            this.qry = qry;
            // A null or empty qry gives a coordinate search; otherwise a text search, which also
            // sends qry and page 1.
            this.cmd = TextUtils.isEmpty(qry) ? "LocationXySearch" : "LocationTextSearch";
            this.listener = listener;
        }
    }

    /**
     * If a JSONException occurs, the trace is printed and whatever was built so far is returned.
     */
    private String queryString(String cmd, String lat, String lng, String qry) {
        JSONObject query = new JSONObject();
        try {
            query.put("cmd", cmd);
            query.put("ver", "1");
            query.put("tn", 1);
            query.put("ts", DateUtil.getCurrentTimeMillis());

            JSONObject rq = new JSONObject();
            rq.put("providerId", "YOUR_PROVIDER_ID");

            JSONObject data = new JSONObject();
            data.put("search", "3");
            data.put("type", "G");
            data.put("lat", lat);
            data.put("lng", lng);

            if (!TextUtils.isEmpty(qry)) {
                data.put("qry", qry);
                data.put("page", 1);
            }
            rq.put("data", data);
            query.put("rq", rq);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return query.toString();
    }

    private void sendMessage(int what, Item item) {
        Message msg = Message.obtain();
        msg.what = SEND_RESULT;
        msg.arg1 = what;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    /**
     * Only queues the request; Volley calls the listeners later on the main thread, so the worker
     * moves to the next item at once and several requests can be in flight.
     */
    private void execute(Item item) {
        String t = queryString(item.cmd, item.lat, item.lng, item.qry);
        // The JSON text is URL-encoded before being appended as the t query parameter.
        String q = GsonRequest.encode(t, "utf-8");

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Debug.trace("++++++++++++ response = " + response.toString());
                item.response = response;
                sendMessage(MSG_SEND_COMPLETE, item);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!ApiErrorHelper.isNetworkProblem(error)) {
                    ApiErrorHelper.getResponseData(error);
                }
                sendMessage(MSG_SEND_FAIL, item);
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Consts.getGeoUrl() + "/external_v1/location.do?t=" + q, null, listener, errorListener);
        // The tag lets cleanup cancel every request this worker queued.
        request.setTag(this);
        requestQueue.add(request);
    }

    /**
     * isDone makes repeated calls no-ops; the interrupt and the join of up to 10 s run on a
     * background thread so the caller is not blocked.
     */
    public void cleanup() {
        if (isDone)
            return;

        isDone = true;
        requestQueue.cancelAll(this);
        // Drops results not yet delivered, so no listener is called after cleanup.
        handler.removeCallbacksAndMessages(null);

        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(thread != null) {
                        thread.interrupt();
                        thread.join(10 * 1000);
                        thread = null;
                    }
                } catch (Exception e) {
                }
            }
        }, null);
    }

    public void gets(Item item) {
        // Locks this so notify pairs with wait in run; the first item starts the thread, and later
        // ones wake it if it is waiting.
        synchronized (this) {
            pendingQueue.add(item);
            if (pendingQueue.size() > 0) {
                if (thread == null) {
                    thread = new Thread(this);
                    thread.start();
                } else {
                    notify();
                }
            }
        }

        Debug.trace("#### Location gets add = " + pendingQueue.size());
    }

    @Override
    public void run() {
        try {
            if (isDone)
                return;

            do {
                if (isDone || thread.isInterrupted())
                    break;

                Debug.trace("################## GetLocationWorker begin PendingQueue size = " + pendingQueue.size());
                // An interrupt from cleanup makes take throw, which ends the loop through the
                // outer catch and finally.
                Item item = pendingQueue.take();
                if (isDone) {
                    return;
                }
                Debug.trace("@@@@@@@@@@@@ GetLocationWorker {");
                try {
                    execute(item);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                Debug.trace("@@@@@@@@@@@@ GetLocationWorker }");
                Debug.trace("################## GetLocationWorker end PendingQueue size = " + pendingQueue.size());
                // The empty check and wait hold the same lock under which gets adds and notifies,
                // so an item added after the check still wakes the thread.
                synchronized (this) {
                    if (pendingQueue.size() <= 0) {
                        wait();
                    }
                }
            } while (true);
        } catch(Exception e) {
            e.printStackTrace();
            Debug.trace("######## Exception = " + e.getMessage());
        } finally {
            // Marks the worker done and clears thread; a thread started later by gets returns at
            // once because isDone stays true.
            isDone = true;
            thread = null;
            Debug.trace("######## thread stop");
        }
    }
}
