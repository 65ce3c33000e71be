/*
 * Callback for emoticon input that inserts a span, deletes, or previews a tag from a named tab.
 */
package net.brabevel.oitalk.emoticon;

import android.text.Spanned;

public interface OnEmoticonListener {

    void insert(Spanned span);

    void delete();

    void preview(String tag, String tabName);
}
