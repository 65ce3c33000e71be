/*
 * Builds the text a view displays. It replaces emoticon tags, then finds web URLs, phone numbers
 * and email addresses according to a bit mask read from XML, attaches each match's clickable span,
 * optionally colors matches of a search string, and sets the result. Every gather method first
 * clears the three link lists, so they describe only the most recent text. Each match is held
 * strongly in heldLinks and weakly in webLinks or contactLinks, and getUrl reads webLinks by match
 * order. The click listener is bound into each link when it is created, so it must be set before
 * gathering to reach those links.
 */
package net.brabevel.oitalk.customview.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.emoticon.EmoticonTags;
import net.brabevel.oitalk.emoticon.Emoticons;

public class LinkEnabledTextViewV2 extends AppCompatTextView implements net.brabevel.common.util.linkify.TextViewLinkMovement.OnTextViewClickMovementListener {

  // Flags of the linkify_textview attribute.
  private static final int LINKIFY_WEB_URL = 1;
  /**
   * Bit values combine by OR. For example, a mask of 5 enables web URLs (1) and phone numbers (4)
   * but not email (2).
   */
  private static final int LINKIFY_EMAIL_ADDRESS = 2;
  private static final int LINKIFY_PHONE_NUMBER = 4;

  private SpannableString spannableText;
  /**
   * Web URL matches in text order from the last gather; getUrl indexes into this list.
   */
  private List<WeakReference<HyperLink>> webLinks = new ArrayList<>();
  /**
   * Phone matches come first, then email matches, because phone collection runs before email
   * collection.
   */
  private List<WeakReference<HyperLink>> contactLinks = new ArrayList<>();
  private OnTextLinkClickListener linkClickListener;
  /**
   * Strong references to the HyperLinks of the current text, so the weak entries stay valid.
   */
  private final List<HyperLink> heldLinks = new ArrayList<>();

  /**
   * Zero, the default when the attribute is absent, turns off all link detection and leaves only
   * emoticon replacement and highlighting.
   */
  private int linkifyMask;

  public LinkEnabledTextViewV2(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.linkify_textview, 0, 0);
    // The first attribute of the styleable is read by index 0.
    linkifyMask = attributes.getInt(0, 0);
    attributes.recycle();
  }

  /**
   * Scans text with the pattern and skips matches the filter rejects; a null filter accepts every
   * match. Each accepted match becomes a HyperLink that is kept alive in heldLinks and added
   * weakly to links. Offsets refer to the emoticon-replaced text, which is the same text the spans
   * are later set on.
   */
  private void collectLinks(List<WeakReference<HyperLink>> links, Spannable text, Pattern pattern, Linkify.MatchFilter filter) {
    Matcher matcher = pattern.matcher(text);
    while (matcher.find()) {
      int start = matcher.start();
      int end = matcher.end();
      if (filter != null && !filter.acceptMatch(text, start, end)) {
        continue;
      }
      // The listener's method is bound here, so a later setOnTextLinkClickListener does not change
      // this link, and a null listener gives a null callback.
      HyperLink link = new HyperLink(text.subSequence(start, end), start, end, linkClickListener != null ? linkClickListener::onTextLinkClick : null);
      heldLinks.add(link);
      links.add(new WeakReference<>(link));
    }
  }

  /**
   * Colors every match of searchText. The search text is lowercased and matched as literal text,
   * so matching ignores case. Offsets come from origText and are set on text.
   */
  private void highlightMatches(@NonNull SpannableString text, String origText, String searchText,
                                int highlightColor, int dimColor) {
    // An empty search string would match a zero-length range at every offset, so highlighting is
    // skipped.
    if (Utils.isEmpty(searchText)) {
      return;
    }

    try {
      origText = origText.toLowerCase();
      searchText = searchText.toLowerCase();

      // Pattern.quote makes characters such as '.' or '(' match literally, so a search for "a.b"
      // does not match "axb".
      Pattern pattern = Pattern.compile(Pattern.quote(searchText));
      Matcher matcher = pattern.matcher(origText);
      while (matcher.find()) {
        // A negative color resource turns that span off; the overloads without highlighting pass
        // -1 for both colors.
        if (highlightColor > -1) {
          text.setSpan(new BackgroundColorSpan(ContextCompat.getColor(getContext(), highlightColor)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (dimColor > -1) {
          text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), dimColor)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

      }
    } catch (PatternSyntaxException e) {
      // Syntax error in the regular expression
      e.printStackTrace();
    }

  }

  /**
   * Attaches the span of each link that is still reachable over its start to end range and skips
   * cleared weak entries. With exclusive-exclusive spans, text inserted at either edge is not part
   * of the link.
   */
  private void applyLinkSpans(SpannableString text, List<WeakReference<HyperLink>> links) {
    int count = links.size();
    for (int i = 0; i < count; i++) {
      HyperLink hyper = links.get(i).get();
      if (hyper != null) {
        text.setSpan(hyper.span, hyper.start, hyper.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
  }

  /**
   * Works without a view instance. It returns the first web URL match that the common URL filter
   * accepts and stops there, or "" when no match is accepted.
   */
  public static String findUrl(String txt) {
    Linkify.MatchFilter matchFilter = net.brabevel.common.util.linkify.LinkifyUtils.sWebUrlMatchFilter;
    String url = "";
    Matcher m = net.brabevel.common.util.linkify.LinkifyUtils.WEB_URL.matcher(txt);
    while (m.find()) {
      int start = m.start();
      int end = m.end();
      if(matchFilter.acceptMatch(txt, start, end)) {
        url = txt.subSequence(start, end).toString();
        break;
      }
    }
    return url;
  }

  public void gatherLinksForText(String text) {
    gatherLinksForText(text, "", -1, -1);
  }

  public void gatherLinksForText(String text, String highlightText, int highlightColor, int dimColor) {
    //Clear collections.
    webLinks.clear();
    contactLinks.clear();
    heldLinks.clear();
    // When EmoticonTags.isBasicTag accepts the text, it is shown through the large emoticon
    // replacement with no link detection or highlighting, and the cleared lists make getUrl return
    // "".
    if (EmoticonTags.isBasicTag(text)) {
      spannableText = new SpannableString(Emoticons.replaceTextsWithEmoticonLarge(getContext(), text));
      setText(spannableText);
      return;
    }
    spannableText = new SpannableString(Emoticons.replaceTextsWithEmoticons(getContext(), text));
    // Web URLs are collected before phone numbers and email addresses, and spans from every
    // enabled type are applied even where their ranges overlap.
    if (((linkifyMask & LINKIFY_WEB_URL) != 0)) {

      collectLinks(webLinks, spannableText, net.brabevel.common.util.linkify.LinkifyUtils.WEB_URL, net.brabevel.common.util.linkify.LinkifyUtils.sWebUrlMatchFilter);

    }
    if (((linkifyMask & LINKIFY_PHONE_NUMBER) != 0)) {
      collectLinks(contactLinks, spannableText, Patterns.PHONE, net.brabevel.common.util.linkify.LinkifyUtils.sPhoneNumberMatchFilter);
    }
    if (((linkifyMask & LINKIFY_EMAIL_ADDRESS) != 0)) {
      collectLinks(contactLinks, spannableText, Patterns.EMAIL_ADDRESS, null);
    }

    applyLinkSpans(spannableText, webLinks);
    applyLinkSpans(spannableText, contactLinks);
    // Highlighting runs after the link spans are set and matches against the raw text argument.
    highlightMatches(spannableText, text, highlightText, highlightColor, dimColor);
    setText(spannableText);
  }

  /**
   * Same steps as the four-argument overload, except that isSpecialSetting, not
   * EmoticonTags.isBasicTag, decides whether to take the large-emoticon early return.
   */
  public void gatherLinksForText(String text, String highlightText, int highlightColor, int dimColor, boolean isSpecialSetting) {
    //Clear collections.
    webLinks.clear();
    contactLinks.clear();
    heldLinks.clear();
    if (isSpecialSetting) {
      spannableText = new SpannableString(Emoticons.replaceTextsWithEmoticonLarge(getContext(), text));
      setText(spannableText);
      return;
    }
    spannableText = new SpannableString(Emoticons.replaceTextsWithEmoticons(getContext(), text));
    if (((linkifyMask & LINKIFY_WEB_URL) != 0)) {

      collectLinks(webLinks, spannableText, net.brabevel.common.util.linkify.LinkifyUtils.WEB_URL, net.brabevel.common.util.linkify.LinkifyUtils.sWebUrlMatchFilter);

    }
    if (((linkifyMask & LINKIFY_PHONE_NUMBER) != 0)) {
      collectLinks(contactLinks, spannableText, Patterns.PHONE, net.brabevel.common.util.linkify.LinkifyUtils.sPhoneNumberMatchFilter);
    }
    if (((linkifyMask & LINKIFY_EMAIL_ADDRESS) != 0)) {
      collectLinks(contactLinks, spannableText, Patterns.EMAIL_ADDRESS, null);
    }

    applyLinkSpans(spannableText, webLinks);
    applyLinkSpans(spannableText, contactLinks);
    highlightMatches(spannableText, text, highlightText, highlightColor, dimColor);
    setText(spannableText);
  }

  public void gatherLinksForText(String text, boolean isSpecialSetting) {
    gatherLinksForText(text, "", -1, -1, isSpecialSetting);
  }

  /**
   * Like gatherLinksForText, but emoticons go through the large replacement with two bounds, 115
   * and 100 dp converted to pixels, and no search highlighting is applied.
   */
  public void gatherLinksForTextWithEmoticon(String text) {
    //Clear collections.
    webLinks.clear();
    contactLinks.clear();
    heldLinks.clear();
    if (EmoticonTags.isBasicTag(text)) {
      spannableText = new SpannableString(Emoticons.replaceTextsWithEmoticonLarge(getContext(), text));
      setText(spannableText);
      return;
    }
    CharSequence insertText = Emoticons.replaceTextsWithEmoticonLarge(getContext(), text, DisplayUtil.dipTopx(getContext(), 115.0F), DisplayUtil.dipTopx(getContext(), 100.0F));
    spannableText = new SpannableString(insertText);
    if (((linkifyMask & LINKIFY_WEB_URL) != 0)) {

      collectLinks(webLinks, spannableText, net.brabevel.common.util.linkify.LinkifyUtils.WEB_URL, net.brabevel.common.util.linkify.LinkifyUtils.sWebUrlMatchFilter);

    }
    if (((linkifyMask & LINKIFY_PHONE_NUMBER) != 0)) {
      collectLinks(contactLinks, spannableText, Patterns.PHONE, net.brabevel.common.util.linkify.LinkifyUtils.sPhoneNumberMatchFilter);
    }
    if (((linkifyMask & LINKIFY_EMAIL_ADDRESS) != 0)) {
      collectLinks(contactLinks, spannableText, Patterns.EMAIL_ADDRESS, null);
    }

    applyLinkSpans(spannableText, webLinks);
    applyLinkSpans(spannableText, contactLinks);
    setText(spannableText);
  }


  /**
   * Returns the clicked string of the web link at that index, or "" when the index is out of range
   * or the link has been collected. For example, with two URLs, index 1 gives the second one and
   * index 2 gives "".
   */
  public String getUrl(int index) {
    String url = "";
    if ((index >= 0) && (index <= webLinks.size() - 1)) {
      if (!webLinks.isEmpty()) {
        HyperLink hyperlink = webLinks.get(index).get();
        if (hyperlink != null) {
          url = hyperlink.span.clickedSpan;
        }
      }
    }
    return url;
  }

  /**
   * Nothing in this view reacts to clicks or long clicks reported by the movement method.
   */
  @Override
  public void onLinkClicked(String url, net.brabevel.common.util.linkify.TextViewLinkMovement.LinkType linkType) {

  }

  @Override
  public void onLongClick(String selectedText) {
  }

  /**
   * Affects only links built by later gather calls.
   */
  public void setOnTextLinkClickListener(OnTextLinkClickListener onTextLinkClickListener) {
    this.linkClickListener = onTextLinkClickListener;
  }

}
