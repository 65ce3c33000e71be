/*
 * Bridge object that page JavaScript can call, passing each postMessage string on to a listener
 * that can be replaced.
 */
package net.brabevel.oitalk.account.kmc.webkit;

import android.webkit.JavascriptInterface;

import net.brabevel.oitalk.account.kmc.webkit.listener.OnJSInterfaceListener;

public class JSInterface {
    private OnJSInterfaceListener listener;

    public JSInterface(OnJSInterfaceListener listener){
        super();
        this.listener = listener;
    }

    @JavascriptInterface
    public void postMessage(String s){
        if(listener != null){
            listener.onPostMessage(s);
        }
    }

    /**
     * Passing null makes later messages get dropped.
     */
    public void setOnJSInterfaceListener(OnJSInterfaceListener listener){
        this.listener = listener;
    }
}
