/*
 * Callback that reports the popup window's new height after its size changes.
 */
package net.brabevel.oitalk.keyboard.listener;

public interface OnPopupWindowSizeChangedListener {

    void onPopupWindowSizeChanged(int height);

}
