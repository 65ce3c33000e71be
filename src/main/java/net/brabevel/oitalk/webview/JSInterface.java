/*
 * Bridge object for page JavaScript: postMessage forwards the string to the listener, if one is
 * set. WebView runs bridge calls on its own background thread, not the main thread.
 */
package net.brabevel.oitalk.webview;

import android.webkit.JavascriptInterface;

public class JSInterface
{
    private OnJSInterfaceListener listener;

    public JSInterface(OnJSInterfaceListener listener)
    {
        this.listener = listener;
    }

    @JavascriptInterface
    public void postMessage(String content)
    {
        if(listener != null)
            listener.onPostMessage(content);
    }

    public void setOnJSInterfaceListener(OnJSInterfaceListener listener)
    {
        this.listener = listener;
    }
}
