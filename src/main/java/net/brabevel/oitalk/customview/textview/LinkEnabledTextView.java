/*
 * A text view that marks web URLs, phone numbers and email addresses in its text as clickable
 * spans and converts emoticons. The kinds of links come from the linkmask XML attribute.
 * LinkifyUtils collects matches into LinkSpec lists, and each one becomes a HyperLink whose
 * InternalURLSpan forwards clicks to the listener set through setTextLinkClickListener. The
 * CustomLinkMovementMethod installed in the constructor is what delivers touches to those spans.
 */
package net.brabevel.oitalk.customview.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.CustomLinkMovementMethod;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;

public class LinkEnabledTextView extends AppCompatTextView {
	/**
	 * Alias of LinkifyUtils.WEB_URL, used both for gathering links and for matching single
	 * strings.
	 */
	public final static Pattern WEB_URLS = LinkifyUtils.WEB_URL;

	/**
	 * Filled only by addLinks(String, SpannableString) and read by getUrlLink; the list-taking
	 * addLinks fills the caller's list instead.
	 */
	private List<LinkSpec> links = new ArrayList<>();
	private CustomLinkMovementMethod linkMovementMethod = null;
	private TextViewLinkMovement textLinkMovement = null;
	private OnTextLinkClickListener linkClickListener = null;
	private SpannableString spannableText = null;

	private int linkMask = 0;
	public int getMask() {
		return linkMask;
	}

	public LinkEnabledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
													  R.styleable.linkify_textview, 0, 0);

		// A mask of 0, the default, gathers no links, and only emoticons are converted.
		linkMask = a.getInt(R.styleable.linkify_textview_linkmask, 0);
		a.recycle();
		linkMovementMethod = new CustomLinkMovementMethod();
		setMovementMethod(linkMovementMethod);
	}

	public interface OnTextLinkClickListener {
		void onTextLinkClick(View view, String clickedString);
	}

	/**
	 * Converts emoticon codes through Emoticons, passing 0 for both trailing arguments; the
	 * callback is not passed on.
	 */
	private Spannable buildEmoticonText(Context context, CharSequence text, Callbacks.Callback2 callback) {
		return Emoticons.getEmotiText(context, text, 0, 0);
	}

	/**
	 * When a prepared spline is given, link gathering is skipped and this.links is left as it was;
	 * only emoticon conversion runs. Null or empty text clears the links and sets empty text.
	 */
	public void addLinks(String text, SpannableString spline) {
		CharSequence spanText = "";
		if (text != null && !text.isEmpty()) {
			if(spline == null) {
				spline = new SpannableString(text);
				this.links.clear();
				// Each kind is gathered only when its Linkify bit is in linkMask; a mask of
				// WEB_URLS | EMAIL_ADDRESSES skips phone numbers.
				if ((linkMask & Linkify.WEB_URLS) != 0) {
					LinkifyUtils.gatherLinks(this.links, spline, WEB_URLS, LinkifyUtils.sWebUrlMatchFilter);
				}
				if ((linkMask & Linkify.PHONE_NUMBERS) != 0) {
					LinkifyUtils.gatherTelLinks(this.links, spline, Patterns.PHONE,
												LinkifyUtils.sPhoneNumberMatchFilter);
				}
				if ((linkMask & Linkify.EMAIL_ADDRESSES) != 0) {
					LinkifyUtils.gatherLinks(this.links, spline, Patterns.EMAIL_ADDRESS,
											 null);
				}
				int size = this.links.size();
				for (int a = 0; a < size; a++) {
					LinkSpec link = this.links.get(a);
					// The listener is captured when the span is created, so
					// setTextLinkClickListener must be called before addLinks for clicks to reach
					// it.
					spline.setSpan(new HyperLink(link.textSpan, link.start, link.end, linkClickListener).span, link.start, link.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			// Emoticon conversion runs on the already spanned text, after the link spans have been
			// placed.
			spanText = buildEmoticonText(getContext(), spline, null);
		} else {
			this.links.clear();
		}
		setText(spanText);
	}

	/**
	 * Returns the first gathered link whose whole text matches WEB_URL, or "" if none does.
	 */
	public String getUrlLink() {
		if(links == null || links.isEmpty()) {
			return "";
		}
		int size = links.size();
		for (int a = 0; a < size; a++) {
			LinkSpec link = links.get(a);
			if(null == link.textSpan || link.textSpan.length() == 0) {
				continue;
			}

			Matcher m = LinkifyUtils.WEB_URL.matcher(link.textSpan);
			if (m.matches()) {
				return link.textSpan.toString().replaceAll("[?$(){}*+^|\\[\\]]", "");
			}
		}
		return "";
	}

	public Spannable setText(String text, List<LinkSpec> urlLinks, boolean enableEmoticon, Callbacks.Callback2 callback) {
		Spannable span = Emoticons.getEmoticonSpannable(getContext(), this, text, linkMask, urlLinks, enableEmoticon, callback);
		setText(span);
		return span;
	}

	/**
	 * Same as the four-argument form, with emoticons always enabled.
	 */
	public Spannable setText(String text, List<LinkSpec> urlLinks, Callbacks.Callback2 callback) {
		Spannable span = Emoticons.getEmoticonSpannable(getContext(), this, text, linkMask, urlLinks, true, callback);
		setText(span);
		return span;
	}

	/**
	 * For null or empty text, clears the view, reports onDone(0, 0) and returns null. Otherwise it
	 * clears and refills the caller's urlLinks, then uses its entries as the positions of the
	 * spans it applies.
	 */
	public Spannable addLinks(String links, List<LinkSpec> urlLinks,
							  boolean enableEmoticon, Callbacks.Callback2 callback) {
		if (links == null || links.isEmpty()) {
			this.links.clear();
			setText("");
			if (callback != null) {
				callback.onDone(0, 0);
			}
			return null;
		}

		// Links are gathered on the emoticon-converted text, so their offsets refer to that text
		// and not to the input string.
		Spannable span = Emoticons.getEmoticonSpannableSize(getContext(), this, links, enableEmoticon, callback);
		SpannableString linkSpan = new SpannableString(span);

		if (urlLinks != null) urlLinks.clear();

		if ((linkMask & Linkify.WEB_URLS) != 0) {
			LinkifyUtils.gatherLinks(urlLinks, linkSpan, WEB_URLS, LinkifyUtils.sWebUrlMatchFilter);
		}
		if ((linkMask & Linkify.PHONE_NUMBERS) != 0) {
			LinkifyUtils.gatherTelLinks(urlLinks, linkSpan, Patterns.PHONE,
										LinkifyUtils.sPhoneNumberMatchFilter);
		}
		if ((linkMask & Linkify.EMAIL_ADDRESSES) != 0) {
			LinkifyUtils.gatherLinks(urlLinks, linkSpan, Patterns.EMAIL_ADDRESS,
									 null);
		}

		int size = urlLinks.size();
		for (int a = 0; a < size; a++) {
			LinkSpec link = urlLinks.get(a);
			linkSpan.setSpan(new HyperLink(link.textSpan, link.start, link.end, linkClickListener).span, link.start, link.end,
							 Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		setText(linkSpan);
		return linkSpan;
	}

	public CustomLinkMovementMethod getLinkMovementMethod() {
		return linkMovementMethod;
	}

	public void setTextLinkClickListener(OnTextLinkClickListener listener) {
		linkClickListener = listener;
	}

	/**
	 * Returns the first WEB_URL match that sWebUrlMatchFilter accepts, or "" when none is found.
	 * If taking the substring throws, the exception is printed and the search moves on to the next
	 * match.
	 */
	public static String findUrlFromText(String msg) {
		SpannableString span = new SpannableString(msg);
		Matcher m = LinkifyUtils.WEB_URL.matcher(span);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			Linkify.MatchFilter filter = LinkifyUtils.sWebUrlMatchFilter;
			if (filter == null ||
					filter.acceptMatch(span, start, end)) {
				try {
					return span.subSequence(start, end).toString();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return "";
	}
}
