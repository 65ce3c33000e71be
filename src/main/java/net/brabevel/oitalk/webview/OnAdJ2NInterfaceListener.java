package net.brabevel.oitalk.webview;

/**
 * Ad page bridge: adds opening a talk room and page refresh to the base callbacks.
 */
public interface OnAdJ2NInterfaceListener extends OnBaseJ2NInterfaceListener {

    // open 톡 방
    void onOpenTalk();

    /**
     * WebView refresh
     */
    void onRefreshPage(Params params);
}
