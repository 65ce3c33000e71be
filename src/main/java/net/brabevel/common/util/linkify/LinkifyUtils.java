/*
 * Finds and opens links in text. The two match filters decide which regex matches count as web
 * URLs or phone numbers. gatherLinks and gatherTelLinks run a pattern over a Spannable and append
 * a LinkSpec for each accepted match, and gatherTelLinks also requires libphonenumber to judge the
 * number valid for the SIM's region. onActionView turns a tapped link and its LinkType into a view
 * intent, and OnLinkEventListener lets callers receive such link events.
 */
package net.brabevel.common.util.linkify;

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
    public static final Pattern WEB_URL = Patterns.WEB_URL;
    /**
     * Matched case-sensitively against the whole string: an optional http or https scheme with
     * optional www, lowercase labels joined by a single '-' or '.', a 2 to 5 letter ending, an
     * optional port of up to five digits and an optional path. For example "example.com:8080/a"
     * matches, while "Example.com" does not because of the capital letter.
     */
    public static final Pattern WEB_URL_EX = Pattern.compile("^(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-z0-9]+([\\-\\.]{1}[a-z0-9]+)*\\.[a-z]{2,5}(:[0-9]{1,5})?(\\/.*)?$");

    public static final Linkify.MatchFilter sWebUrlMatchFilter = new Linkify.MatchFilter() {
        @Override
        public boolean acceptMatch(CharSequence s, int start, int end) {
            String value = s.subSequence(start, end).toString();
            // A match must satisfy both patterns in full, so the stricter WEB_URL_EX narrows what
            // Patterns.WEB_URL alone would accept.
            if (WEB_URL_EX.matcher(value).matches() && WEB_URL.matcher(value).matches()) {
                // Ignore a domain directly preceded by '@', e.g. the domain part of a JID
                if (start == 0) return true;
                int indexAt = s.charAt(start - 1);
                if (indexAt == '@') return false;
                return true;
            }
            return false;
        }
    };

    public static final Linkify.MatchFilter sPhoneNumberMatchFilter = new Linkify.MatchFilter() {
        public final boolean acceptMatch(CharSequence s, int start, int end) {
            // Counts digits only and returns as soon as MIN_DIGITS is reached: "123-45" has five
            // digits and passes, while "12-34" has four and is rejected.
            int digit = 0;
            for (int ix = start; ix < end; ix++) {
                if (Character.isDigit(s.charAt(ix))) {
                    if (++digit >= MIN_DIGITS) {
                        return true;
                    }
                }
            }
            return false;
        }
    };

    private static final int MIN_DIGITS = 5;

    public static void gatherLinks(List<LinkSpec> links, Spannable s, Pattern pattern, Linkify.MatchFilter acceptPattern) {
        Matcher m = pattern.matcher(s);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            if (acceptPattern != null && !acceptPattern.acceptMatch(s, start, end)) {
                continue;
            }

            LinkSpec spec = new LinkSpec(s.subSequence(start, end), start, end);
            links.add(spec);
        }
    }

    public static void gatherTelLinks(List<LinkSpec> links, Spannable s, Pattern pattern, Linkify.MatchFilter acceptPattern) {
        Matcher m = pattern.matcher(s);
        // Looked up once per call; numbers without a country prefix are parsed against this
        // region.
        String regionCode = DeviceUtil.getSimRegionCode(App.getAppContext());
        while (m.find()) {
            int start = m.start();
            int end = m.end();

            if (acceptPattern != null && !acceptPattern.acceptMatch(s, start, end)) {
                continue;
            }

            CharSequence phoneNo = s.subSequence(start, end);
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNo.toString(), regionCode);
                boolean isValid = phoneUtil.isValidNumber(numberProto);
                if (isValid) {
                    links.add(new LinkSpec(phoneNo, start, end));
                }
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static void onActionView(Context context, String text, TextViewLinkMovement.LinkType linkType) {
        if (context == null || TextUtils.isEmpty(text) || linkType == TextViewLinkMovement.LinkType.NONE) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        if (linkType == TextViewLinkMovement.LinkType.WEB_URL) {
            if (!text.startsWith("http://") && !text.startsWith("https://")) {
                sb.append("http://");
            }
        } else if (linkType == TextViewLinkMovement.LinkType.PHONE) {
            sb.append("tel:");
        } else if (linkType == TextViewLinkMovement.LinkType.EMAIL_ADDRESS) {
            sb.append("mailto:");
        }
        sb.append(text);
        Uri uri = Uri.parse(sb.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public interface OnLinkEventListener {
        /*
         * 链接事件回调
         */
        void onHyperlink(String text, TextViewLinkMovement.LinkType linkType);
    }
}
