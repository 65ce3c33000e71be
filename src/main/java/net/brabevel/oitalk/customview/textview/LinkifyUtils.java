/*
 * Static link helpers. They provide a web URL pattern and two match filters, collectors that turn
 * regex matches into LinkSpec entries, and a launcher that opens a link with an ACTION_VIEW intent
 * after adding a scheme prefix chosen by link type. A match must pass both the pattern and the
 * filter before a LinkSpec is added. Phone matches must also be confirmed valid by libphonenumber
 * for the SIM region.
 */
package net.brabevel.oitalk.customview.textview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.App;

public class LinkifyUtils {

  /**
   * The Web URL.
   */
  public static final Pattern WEB_URL = Patterns.WEB_URL;
  /**
   * A stricter whole-string form, anchored with ^ and $. It allows an optional http/https and www
   * prefix, lowercase labels joined by single '-' or '.', a top-level part of 2 to 5 letters, an
   * optional port of up to 5 digits and an optional path.
   */
  public static final Pattern WEB_URL_EX = Pattern.compile("^(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-z0-9]+([\\-\\.]{1}[a-z0-9]+)*\\.[a-z]{2,5}(:[0-9]{1,5})?(\\/.*)?$");

  /**
   * The Web url match filter.
   */
  public static final Linkify.MatchFilter sWebUrlMatchFilter = new Linkify.MatchFilter() {

    @Override
    public boolean acceptMatch(CharSequence text, int start, int end) {
      // Rejects a match that contains Hangul jamo or syllables, a match that is not a full WEB_URL
      // match on its own, and a match that directly follows '@', so the domain of an email address
      // is not linked. A match at offset 0 has no preceding character and passes that last check.
      String url = text.subSequence(start, end).toString();
      String koreanPattern = ".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*";
      if(url.matches(koreanPattern)) {
        return false;
      }
      if (WEB_URL.matcher(url).matches()) {
        if (start == 0) {
          return true;
        }
        char charCheck = text.charAt(start - 1);
        if (charCheck == '@') {
          return false;
        } else {
          return true;
        }
      } else {
        return false;
      }
    }
  };

  public static final Linkify.MatchFilter sPhoneNumberMatchFilter = new Linkify.MatchFilter() {
    /**
     * {@inheritDoc}
     * Do not accept the link if the number of digits is < 5.
     */
    @Override
    public final boolean acceptMatch(CharSequence cs, int start, int end) {
      // Accepts as soon as the fifth digit is seen: "123-4" has four digits and is rejected, while
      // "123-45" is accepted. minDigits is a compile-time constant, so its later declaration does
      // not leave it at 0 here.
      int digitCount = 0;

      for (int i = start; i < end; i++) {
        if (Character.isDigit(cs.charAt(i)) && ++digitCount >= minDigits) {
          return true;
        }
      }

      return false;
    }
  };
  /**
   * The constant minDigits.
   */
  private static final int minDigits = 5;

  /**
   * The interface On link event listener.
   */
  public interface OnLinkEventListener {

    /**
     * On hyperlink clicking event handler.
     *
     * @param url   the web URL.
     * @param linkType the CONSTANT LINK_TYPE.
     */
    void onHyperlink(String url, TextViewLinkMovement.LinkType linkType);
  }

  /**
   * Gather links.
   *
   * @param links   the links
   * @param text    the text
   * @param pattern the pattern
   */
  public static void gatherLinks(List<LinkSpec> links, Spannable text,
                                 Pattern pattern, Linkify.MatchFilter matchFilter) {
    // Matcher matching the pattern against text
    Matcher matcher = pattern.matcher(text);
    // Iterate through all links matching pattern
    while (matcher.find()) {
      // Get link text
      int start = matcher.start();
      int end = matcher.end();

      // A null filter accepts every match.
      if (matchFilter != null && !matchFilter.acceptMatch(text, start, end)) {
        continue;
      }
      // Create and add new link to array list
      links.add(new LinkSpec(text.subSequence(start, end), start, end));
    }
  }

  /**
   * Like gatherLinks, but each accepted match is also parsed with libphonenumber and added only if
   * isValidNumber confirms it. A parse failure skips that match and scanning continues.
   */
  public static void gatherTelLinks(List<LinkSpec> links, Spannable text, Pattern pattern, Linkify.MatchFilter matchFilter) {
    Matcher matcher = pattern.matcher(text);
    // Looked up once per call; used as the default region for numbers written without a country
    // code.
    String regionCode = DeviceUtil.getSimRegionCode(App.context());

    while (matcher.find()) {
      int start = matcher.start();
      int end = matcher.end();
      if(matchFilter == null || matchFilter.acceptMatch(text, start, end)) {
        CharSequence matchedText = text.subSequence(start, end);

        try {
          Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(matchedText.toString(), regionCode);
          if(PhoneNumberUtil.getInstance().isValidNumber(phoneNumber)) {
            links.add(new LinkSpec(matchedText, start, end));
          }
        } catch (NumberParseException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * On action view.
   *
   * @param context the context.
   * @param url     the url.
   */
  public static void onActionView(Context context, String url, TextViewLinkMovement.LinkType linkType) {
    // Does nothing when the context is null, the url is empty or the type is NONE.
    if ((context == null) || TextUtils.isEmpty(url) || linkType == TextViewLinkMovement.LinkType.NONE) {
      return;
    }

    StringBuilder sb = new StringBuilder();
    if(linkType == TextViewLinkMovement.LinkType.WEB_URL) {
      String prefix = "http://";
      if (!(url.startsWith(prefix) || url.startsWith("https://"))) {
        sb.append(prefix);
      }
    } else if(linkType == TextViewLinkMovement.LinkType.PHONE) {
      String prefix = "tel:";
      sb.append(prefix);
    } else if(linkType == TextViewLinkMovement.LinkType.EMAIL_ADDRESS) {
      String prefix = "mailto:";
      sb.append(prefix);
    } else {
      App.setNotCheckingPassword(true);
    }
    sb.append(url);

    Uri uri = Uri.parse(sb.toString());
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(uri);
    context.startActivity(intent);
  }

}
