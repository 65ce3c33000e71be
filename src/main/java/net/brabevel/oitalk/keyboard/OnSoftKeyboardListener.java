/*
 * Callbacks that a soft-keyboard watcher fires on open, close and resize.
 */
package net.brabevel.oitalk.keyboard;

public interface OnSoftKeyboardListener {
    /**键盘关闭回调*/
    void onClosed();

    /**键盘弹出回调*/
    void onOpened();

    /**键盘的Window大小变化回调*/
    void onSizeChanged(int height);
}
