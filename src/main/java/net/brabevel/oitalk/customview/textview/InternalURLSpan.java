/*
 * A clickable span that keeps the string it was created with and, when clicked, passes the view
 * and that string to the listener; with no listener set, a click does nothing.
 */
package net.brabevel.oitalk.customview.textview;

import android.text.style.ClickableSpan;
import android.view.View;

public class InternalURLSpan extends ClickableSpan {
	public String clickedSpan;

	public InternalURLSpan(String clickedString) {
		clickedSpan = clickedString;
	}

	@Override
	public void onClick(View widget) {
		if (linkClickListener != null) {
			linkClickListener.onTextLinkClick(widget, clickedSpan);
		}
	}

	private LinkEnabledTextView.OnTextLinkClickListener linkClickListener;

	public void setOnTextLinkClickListener(
								LinkEnabledTextView.OnTextLinkClickListener listener) {
		linkClickListener = listener;
	}
}
