package net.brabevel.oitalk.webview;

// webView 내부에서 호출된 자바스크립트 listener

public interface OnJSInterfaceListener {
    /**
     * Gets the posted message as an unparsed JSON string. Parsing and validation are left to the
     * implementer.
     */
    void onPostMessage(String json);
}
