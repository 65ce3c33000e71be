/*
 * WebViewClient that tracks whether the current page load hit an error, reports completion and
 * errors to an optional listener, and decides which link taps the WebView loads itself.
 * onPageStarted clears the error flag, each error callback overwrites it, and onPageFinished
 * passes it to onFinish. A link goes first to an optional URL-click listener; after that, Play
 * Store detail links are blocked and the rest load normally.
 */
package net.brabevel.oitalk.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.brabevel.common.Debug;

public class CustomWebViewClient extends WebViewClient
{
    /**
     * Matched as a substring anywhere in the URL, so a link carrying this prefix in a query
     * parameter is blocked too.
     */
    public static final String URI_GOOGLE_PLAY_STORE_APPS = "https://play.google.com/store/apps/details?id=";

    private OnWebViewClientListener listener;
    /**
     * True when the latest error reported since the last page start had a negative code; the
     * WebViewClient ERROR_ constants are negative.
     */
    private boolean hasError = false;
    private OnUrlClickListener urlClickListener;



    public interface OnWebViewClientListener
    {
        void onUrlChange(String url);
        void onFinish(String url, boolean isError);
        void onError(WebResourceError error, int errorCode, String description);
    }

    public interface OnUrlClickListener
    {
        void onClicked(Uri url);
    }

    public CustomWebViewClient(OnWebViewClientListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Debug.endTimeTracking("****** onPageFinished");

       if(listener != null) listener.onFinish(url, hasError);

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Debug.beginTimeTracking("****** onPageStarted");

        hasError = false;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        Debug.trace("##### onReceivedError1 = " + errorCode + ", " + failingUrl);

        // This is a plain assignment, so a later error with a non-negative code clears an earlier
        // one. The listener's third argument receives the failing URL rather than description
        // text, and since this path has no WebResourceError, it passes null.
        hasError = errorCode < 0;
        if(listener != null) listener.onError(null, errorCode, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        Debug.trace("##### onReceivedError = " + error.getErrorCode() + ", " + error.getDescription());

        hasError = error.getErrorCode() < 0;
        // Same mapping as the legacy overload, with the request URL in the description slot.
        if(listener != null) listener.onError(error, error.getErrorCode(), request.getUrl().toString());
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    public void setOnUrlClickListener(OnUrlClickListener listener)
    {
        urlClickListener = listener;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Debug.trace("##### shouldOverrideUrlLoading");
        
        final String url = request.getUrl().toString();

        // Returning true stops the WebView from loading. When a URL-click listener is set, a valid
        // Play Store link goes to that listener instead of being blocked, and URLs that URLUtil
        // rejects fall through to the Play Store check.
        if(urlClickListener != null && URLUtil.isValidUrl(url))
        {
            urlClickListener.onClicked(Uri.parse(url));

            return true;
        }else if(url.contains(URI_GOOGLE_PLAY_STORE_APPS))
        {
            return true;
        }

        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String request) {
        Debug.trace("##### shouldOverrideUrlLoading");

        final String url = request;

        if(urlClickListener != null && URLUtil.isValidUrl(url))
        {
            urlClickListener.onClicked(Uri.parse(url));

            return true;

        }else if(url.contains(URI_GOOGLE_PLAY_STORE_APPS))
        {
            return true;
        }

        return super.shouldOverrideUrlLoading(view, request);
    }
}
