package net.brabevel.oitalk.webview;

/**
 * webViewFragment 의 네이티브 브릿지 관련 interface의 기본
 */
public interface OnJ2NInterfaceListener {
}
