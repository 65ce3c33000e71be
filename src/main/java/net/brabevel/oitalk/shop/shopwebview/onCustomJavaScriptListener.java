/*
 * Callbacks that WebViewInterface.postMessage invokes for page messages; seqno and callback
 * identify the page function to answer.
 */
package net.brabevel.oitalk.shop.shopwebview;

public interface onCustomJavaScriptListener {
    void onPageLoadingFinish(String seqno, String callback);
    void onGetToken(String seqno, String callback);
    void actionCall(String phoneNumber);
    void showErrorMessage();
    void closeWindow(Params params);

    void onLogin(String seqno, String callback);
}
