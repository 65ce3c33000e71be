/*
 * Callback that receives the raw string from each JavaScript postMessage call.
 */
package net.brabevel.oitalk.account.kmc.webkit.listener;

public interface OnJSInterfaceListener {
    void onPostMessage(String s);
}
