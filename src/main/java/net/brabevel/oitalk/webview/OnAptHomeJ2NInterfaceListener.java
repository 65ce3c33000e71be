/*
 * Adds three bridge callbacks, for inviting house members and for adding or finding contacts, each
 * given a view id, the parsed Params and the raw data string.
 */
package net.brabevel.oitalk.webview;

public interface OnAptHomeJ2NInterfaceListener extends OnBaseJ2NInterfaceListener {

    void onInviteHouseMembers(int viewId, Params params, String data);

    void onAddContacts(int viewId, Params params, String data);

    void onFindContacts(int viewId, Params params, String data);
}
