/*
 * Receives JSON messages posted by page scripts and routes each one to a listener method chosen by
 * its method field. A message carries seqno, callback, method and params. getToken,
 * pageLoadingFinish and login pass on the sequence number and the name of the page function to
 * call back, while closeWindow and phoneCall pass data from params. The listener must be set
 * through the three-argument constructor or setOnCustomJavascriptListener, or every message is
 * dropped.
 */
package net.brabevel.oitalk.shop.shopwebview;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.io.Serializable;

import net.brabevel.oitalk.group.ad.OnAdJavaScriptListener;

public class WebViewInterface {
    private Activity activity;
    private WebView webView;
    private Gson jsonParser = new Gson();
    private onCustomJavaScriptListener jsListener = null;

    /**
     * Gson fills these fields from JSON keys of the same names; missing keys stay null.
     */
    public class _Message implements Serializable {
        String seqno;
        String callback;
        String method;
        Params params;
    }

    public WebViewInterface(Activity activity, WebView webView) {
        this.webView = webView;
        this.activity = activity;
    }

    public WebViewInterface(Activity activity, WebView webView, onCustomJavaScriptListener jsListner) {
        this.webView = webView;
        this.activity = activity;
        this.jsListener = jsListner;
    }

    /**
     * Runs on a thread WebView uses for bridge calls, not the UI thread, so listeners move WebView
     * work to the UI thread themselves. Unknown methods are ignored.
     */
    @JavascriptInterface
    public void postMessage(final String msg) {
        final _Message message = jsonParser.fromJson(msg, _Message.class);
        if (message == null || message.method == null || jsListener == null)
            return;

        final String callbackFuncName = message.callback;
        switch (message.method) {
            case "getToken":
                jsListener.onGetToken(message.seqno, callbackFuncName);
                break;
            case "closeWindow":
                jsListener.closeWindow(message.params);
                break;
            case "pageLoadingFinish":
                jsListener.onPageLoadingFinish(message.seqno, callbackFuncName);
                break;
            // A message without params passes an empty number.
            case "phoneCall":
                jsListener.actionCall((message.params != null)
                        ? message.params.mobi_e164
                        : "");
                break;
            case "login":
                jsListener.onLogin(message.seqno, callbackFuncName);
                break;
            // These four methods reach only a listener that also implements
            // OnAdJavaScriptListener; for any other listener they do nothing.
            case "refreshPage":
                if (jsListener instanceof OnAdJavaScriptListener) {
                    ((OnAdJavaScriptListener) jsListener).onRefreshPage(message.params);
                }
                break;
            case "openTalk":
                if (jsListener instanceof OnAdJavaScriptListener) {
                    ((OnAdJavaScriptListener) jsListener).onOpenTalk();
                }
                break;
            case "openExternalBrowser":
                if (jsListener instanceof OnAdJavaScriptListener) {
                    ((OnAdJavaScriptListener) jsListener).onOpenExternalBrowser(message.params);
                }
                break;
            case "popupWindow":
                if (jsListener instanceof OnAdJavaScriptListener) {
                    ((OnAdJavaScriptListener) jsListener).onPopupWindow(message.params);
                }
                break;
        }
    }

    public void setOnCustomJavascriptListener(onCustomJavaScriptListener listener) {
        this.jsListener = listener;
    }
}
