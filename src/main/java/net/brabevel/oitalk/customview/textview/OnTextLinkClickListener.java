package net.brabevel.oitalk.customview.textview;

import android.view.View;

/**
 * Receives the view and the text of the link that was tapped.
 */
public interface OnTextLinkClickListener {
    public void onTextLinkClick(View textView, String clickedString);
}
