/*
 * Callbacks from the emoticon keyboard for previewing, inserting and deleting emoticon text.
 */
package net.brabevel.oitalk.keyboard.emoticon;

import android.text.Spanned;

public interface OnEmoticonListener {
    void preview(String text, String path);

    void insert(Spanned text);

    void delete();
}
