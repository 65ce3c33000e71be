/*
 * Callbacks for a finished page load and for each URL the WebView tries to navigate to.
 */
package net.brabevel.oitalk.account.kmc.webkit.listener;

public interface OnWebViewListener {
    void onFinish(String url);
    void onUrlChange(String url);
}
