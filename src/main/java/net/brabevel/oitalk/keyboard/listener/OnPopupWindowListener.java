/*
 * Callbacks for a popup window being shown, hidden, dismissed or toggled.
 */
package net.brabevel.oitalk.keyboard.listener;

public interface OnPopupWindowListener {
    void onShow();

    void onHide();

    void onDismiss();

    void onToggle();

}
