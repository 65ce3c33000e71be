/*
 * Pairs one link's text and start/end offsets with an InternalURLSpan built from that text, ready
 * to be set on a Spannable at those offsets; the four-argument constructor also routes the span's
 * clicks to the given listener.
 */
package net.brabevel.oitalk.customview.textview;

public class HyperLink {
	public CharSequence textSpan;
	public InternalURLSpan span = new InternalURLSpan("");
	public int start;
	public int end;

	public HyperLink () { }
	public HyperLink (CharSequence span, int start, int end) {
		this.textSpan = span;
		this.span = new InternalURLSpan(textSpan.toString());
		this.start = start;
		this.end = end;
	}
	public HyperLink (CharSequence span, int start, int end,
					  LinkEnabledTextView.OnTextLinkClickListener l) {
		this(span, start, end);
		this.span.setOnTextLinkClickListener(l);
	}
}
