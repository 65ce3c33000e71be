/*
 * Forwards WebView navigation events to an optional OnWebViewListener and keeps Google Play
 * app-detail links from loading inside the WebView. The listener hears about each finished page
 * and each navigation attempt before the platform default runs. The error and page-start overrides
 * only pass through to WebViewClient. Both shouldOverrideUrlLoading variants apply the same rule,
 * so older and newer platform versions behave alike.
 */
package net.brabevel.oitalk.account.kmc.webkit;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.brabevel.oitalk.account.kmc.webkit.listener.OnWebViewListener;

public class CustomWebViewClient extends WebViewClient {
    /**
     * Prefix of a Google Play app-detail link. The override methods test for the same text with
     * contains, so it matches anywhere in the URL, not only at its start.
     */
    public static final String URI_GOOGLE_PLAY_STORE_APPS = "https://play.google.com/store/apps/details?id=";

    /**
     * May be null; each callback checks it before use, so the client also works with no listener.
     */
    private OnWebViewListener listener;

    public CustomWebViewClient(OnWebViewListener listener){
        super();
        this.listener = listener;
    }

    /**
     * The listener is told about the URL before the default handling runs.
     */
    public void onPageFinished(WebView view, String url){
        if(listener != null){
            listener.onFinish(url);
        }

        super.onPageFinished(view, url);
    }

    public void onPageStarted(WebView webview, String s, Bitmap bitmap){
        super.onPageStarted(webview, s, bitmap);
    }

    public void onReceivedError(WebView webview, int i, String s, String s1){
        super.onReceivedError(webview, i, s, s1);
    }

    @TargetApi(23)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError webresourceerror){
        super.onReceivedError(view, request, webresourceerror);
    }

    @TargetApi(23)
    public void onReceivedHttpError(WebView webview, WebResourceRequest webresourcerequest, WebResourceResponse webresourceresponse){
        super.onReceivedHttpError(webview, webresourcerequest, webresourceresponse);
    }

    @TargetApi(23)
    public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request){
        String s = request.getUrl().toString();
        if(listener != null){
            listener.onUrlChange(s);
        }

        return s.contains("https://play.google.com/store/apps/details?id=") || super.shouldOverrideUrlLoading(webview, request);
    }

    /**
     * String-based variant called by older platform versions; it reports to the listener and
     * applies the same Play link rule as the request-based one.
     */
    public boolean shouldOverrideUrlLoading(WebView webview, String s){
        if(listener != null){
            listener.onUrlChange(s);
        }

        return s.contains("https://play.google.com/store/apps/details?id=") || super.shouldOverrideUrlLoading(webview, s);
    }
}
