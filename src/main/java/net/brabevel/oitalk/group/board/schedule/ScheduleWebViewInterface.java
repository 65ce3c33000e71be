/*
 * Receives JSON strings that the page posts, parses them with Gson and calls the listener method
 * named by their "method" field. Messages with another method name, an empty method, an empty
 * message or no listener are ignored.
 */
package net.brabevel.oitalk.group.board.schedule;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.oitalk.shop.shopwebview.Params;

public class ScheduleWebViewInterface {
    private OnNativeResponseListener listener;
    private Gson gson = new Gson();

    public ScheduleWebViewInterface(OnNativeResponseListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Malformed JSON makes Gson throw, and that exception is not caught here.
        _Message msgObj = this.gson.fromJson(message, _Message.class);
        if (msgObj == null || TextUtils.isEmpty(msgObj.method) || this.listener == null) {
            return;
        }

        switch (msgObj.method) {
            case "refresh":
                this.listener.refresh();
                break;
            case "showDetail":
                // When params is missing, the listener gets an empty string instead of null.
                this.listener.onShowDetail(msgObj.params != null ? msgObj.params.id : "");
                break;
            case "onDateSelected":
                this.listener.onDateSelected(msgObj.params != null ? msgObj.params.date : "");
                break;
            case "query":
                // For example,
                // {"method":"query","seqno":5,"callback":"cb","params":{"start":"s","end":"e"}}
                // becomes onQuery(5, "s", "e", "cb").
                this.listener.onQuery(msgObj.seqno,
                        msgObj.params != null ? msgObj.params.start : "",
                        msgObj.params != null ? msgObj.params.end : "", msgObj.callback);
                break;
        }
    }


    public interface OnNativeResponseListener {
        void onQuery(int seqno, String start, String end, String callback);
        void onShowDetail(String scheduleId);
        void onDateSelected(String start);
        void refresh();
    }

    public class _Message implements Serializable {
        @Expose
        @SerializedName("method")
        String method;
        @Expose
        @SerializedName("params")
        Params params;
        @Expose
        @SerializedName("seqno")
        int seqno;
        @Expose
        @SerializedName("callback")
        String callback;
    }
}
