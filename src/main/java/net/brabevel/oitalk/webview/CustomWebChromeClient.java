/*
 * Relays WebView load progress to an optional listener: values below 100 go to onProgress, while
 * 100 or more is reported as onLoadDone, so onProgress never sees 100. Without a listener, updates
 * stop after the base call.
 */
package net.brabevel.oitalk.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomWebChromeClient extends WebChromeClient {

    private OnWebChromeClientListener listener = null;

    public interface OnWebChromeClientListener
    {
        void onLoadDone();
        void onProgress(int progress);
    }

    public CustomWebChromeClient(OnWebChromeClientListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if(listener == null)
            return;

        if(newProgress >= 100 )
            listener.onLoadDone();
        else
            listener.onProgress(newProgress);
    }
}
