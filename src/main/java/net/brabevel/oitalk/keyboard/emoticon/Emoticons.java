/*
 * Turns text containing parenthesised tags into Spannables in which known basic tags show as
 * drawable ImageSpans, and builds asset paths for basic and extended emoticon images. The
 * getEmotiText overloads that take a callback go through getEmoticonSpannable. It splits the text
 * into lines and runs setSpan on each line to attach images and measure width. It then runs
 * applyLinkSpans to add email, URL and phone spans, and reports the widest line through the
 * callback. The path builders share one static StringBuilder. init caches small-icon sizes, and
 * until it runs those sizes stay zero.
 */
package net.brabevel.oitalk.keyboard.emoticon;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Patterns;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.customview.textview.LinkSpec;
import net.brabevel.oitalk.customview.textview.LinkifyUtils;
import net.brabevel.oitalk.database.DBManager;

public class Emoticons {
    /**
     * Shared factory used for every newSpannable call here.
     */
    public static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    public static final String DIR_NAME = "emoticons";
    public static final String EPN_BASIC = "basic";
    public static final String EPN_OI = "oi";
    public static final String EPN_KUK = "kuk";
    public static final String EPN_JCAT = "jcat";
    public static final String EPN_RACCOON = "raccoon";
    public static final String EPN_SHK = "shk";
    public static final String EPN_JHC = "jhc";
    public static final String EPN_CAT = "cat";
    public static final String EPN_CALLI = "calli";
    public static final String EPN_TREND = "trend";

    public static final int EXP_EMOTI_COLUMN_NUM = 4;
    public static final int BASIC_EMOTI_COLUMN_NUM = 6;

    public static final int BIG_ICON = 0;
    public static final int SMALL_ICON = 1;

    public static final String DEL_TAG = "del";

    /**
     * The non-greedy match ends at the first closing parenthesis, so "(a)(b)" yields "(a)" and
     * "(b)" rather than one match; matched tags include their parentheses.
     */
    private static Pattern tagPattern = Pattern.compile("\\((.*?)\\)");

    /**
     * Reused by both path builders, which reset it with setLength(0) before appending, so each
     * call returns a fresh string.
     */
    private static StringBuilder pathBuilder = new StringBuilder();
    /**
     * Set by init; zero before that, which getEmotiText treats as "use the default small
     * dimension".
     */
    private static int smallIconWidth = 0;
    private static int smallIconHeight = 0;
    private static RequestManager requestManager = null;

    /**
     * Produces "emoticons/basic/emoti_<name>_l.png" for large or "..._s.png" for small, where name
     * comes from EmoticonTags.getBasicTagName.
     */
    private static String basicEmoticonPath(String tag, boolean isLarge) {
        pathBuilder.setLength(0);
        pathBuilder.append(DIR_NAME).append("/").append(EPN_BASIC);
        pathBuilder.append("/emoti_").append(EmoticonTags.getBasicTagName(tag)).append(isLarge ? "_l" : "_s").append(".png");
        return pathBuilder.toString();
    }

    private static int dimensionPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Same layout as basicEmoticonPath, but the tag's pack name is the directory and the file name
     * comes from getExtendTagName for that pack.
     */
    private static String extendEmoticonPath(String tag, boolean isLarge) {
        String packageName = EmoticonTags.getPackName(tag);
        pathBuilder.setLength(0);
        pathBuilder.append(DIR_NAME).append("/").append(packageName);
        pathBuilder.append("/emoti_").append(EmoticonTags.getExtendTagName(packageName, tag)).append(isLarge ? "_l" : "_s").append(".png");
        return pathBuilder.toString();
    }

    /**
     * Mask bits select passes: 2 emails, 1 web URLs, 4 phone numbers; with mask 0 only the specs
     * already in links are applied. Each found spec is appended to links, which is shared by the
     * caller across lines.
     */
    private static SpannableString applyLinkSpans(CharSequence text, int mask, List<LinkSpec> links) {
        Pattern telPhonePattern = Patterns.PHONE;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Pattern webUrlPattern = LinkifyUtils.WEB_URL;
        List<LinkSpec> list = new ArrayList<LinkSpec>();
        String msg = text.toString();
        SpannableString spannable = new SpannableString(text);
        SpannableStringBuilder remainingText = new SpannableStringBuilder(text);

        // e-mail addresses
        if ((mask & 2) != 0) {
            LinkifyUtils.gatherLinks(list, remainingText, emailPattern, null);
            if(list.size() > 0) {
                // Restarts msg from the full text before removing the matched email substrings.
                msg = text.toString();
                for(LinkSpec spec : list) {
                    // String.replace removes every occurrence of the matched substring, not only
                    // the one at this position.
                    msg = msg.replace(msg.substring(spec.start, spec.end), "");
                    links.add(spec);
                }

                remainingText.clear();
                // Later passes scan this reduced text, so their positions are measured in it
                // rather than in the original.
                remainingText.append(msg);
                list.clear();
            }
        }
        // web URLs
        if ((mask & 1) != 0) {
            // URLs already taken as email addresses were removed above, so they are not matched a
            // second time here.
            LinkifyUtils.gatherLinks(list, remainingText, webUrlPattern, LinkifyUtils.sWebUrlMatchFilter);
            if(list.size() > 0) {
                for(LinkSpec spec : list) {
                    msg = msg.replace(msg.substring(spec.start, spec.end), "");
                    links.add(spec);
                }

                remainingText.clear();
                remainingText.append(msg);
                list.clear();
            }
        }
        // phone numbers
        if ((mask & 4) != 0) {
            // Phone matching runs last, on text with emails and URLs already removed.
            LinkifyUtils.gatherTelLinks(list, remainingText, telPhonePattern, LinkifyUtils.sPhoneNumberMatchFilter);
            if(list.size() > 0) {
                for(LinkSpec spec : list) {
                    links.add(spec);
                }

                remainingText.clear();
            }
        }

        // Specs are applied to the unmodified text copy. A spec whose range does not fit throws
        // IndexOutOfBoundsException and is skipped; the rest still apply.
        int linksSize = links.size();
        for (int i = 0; i < linksSize; i++) {
            LinkSpec spec = links.get(i);
            try {
                spannable.setSpan(spec.span, spec.start, spec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return spannable;
    }

    /**
     * Only basic tags get images, always the small resource, with ALIGN_BOTTOM and the tag as the
     * span source. A zero width or height falls back to the emoticon_basic_icon_small dimension,
     * so width 0 with height 40 gives bounds of defaultWidth by 40. Non-basic tags do not count
     * toward the limit.
     */
    public static Spannable getEmotiText(Context context, CharSequence text, int width, int height) {
        if (text == null) return null;

        Spannable spannable = spannableFactory.newSpannable(text);
        int defaultWidth = context.getResources().getDimensionPixelOffset(R.dimen.emoticon_basic_icon_small_w);
        int defaultHeight = context.getResources().getDimensionPixelOffset(R.dimen.emoticon_basic_icon_small_h);
        Matcher matcher = tagPattern.matcher(spannable);
        int count = 0;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String tag = spannable.subSequence(start, end).toString();
            if (EmoticonTags.isBasicTag(tag)) {
                count++;
                Drawable res = ContextCompat.getDrawable(context, EmoticonTags.findBasicIconResByTag(tag, false));
                res.setBounds(0, 0, width == 0 ? defaultWidth : width, height == 0 ? defaultHeight : height);
                spannable.setSpan(new ImageSpan(res, tag, ImageSpan.ALIGN_BOTTOM), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // at most 250 emoticon images per text
            if (count >= 250) {
                break;
            }
        }
        return spannable;
    }

    /**
     * keypadListType is the link mask for applyLinkSpans, and links is cleared and then refilled
     * with the specs found; a null text returns null.
     */
    public static Spannable getEmotiText(Context context, CharSequence text, int keypadListType,
                                         List<LinkSpec> links, boolean isTempOdd, Callbacks.Callback2 callback) {
        Spannable spannable = null;
        if (text != null) {
            spannable = getEmoticonSpannable(context, null, text.toString(), keypadListType, links, isTempOdd, callback);
        }
        return spannable;
    }

    public static Spannable getEmotiText(Context context, CharSequence text, Callbacks.Callback2 callback) {
        if (text != null) {
            // Mask 0 adds no links, and isTempOdd true lets a text that is just one basic tag use
            // the large icon.
            return getEmoticonSpannable(context, null, text.toString(), 0, null, true, callback);
        } else {
            return null;
        }
    }

    public static Spannable getEmotiText(Context context, CharSequence text, boolean isTempOdd,
                                         Callbacks.Callback2 callback) {
        if (text != null) {
            return getEmoticonSpannable(context, null, text.toString(), 0, null, isTempOdd, callback);
        } else {
            return null;
        }
    }

    /**
     * Returns null when the asset cannot be opened, because the IOException is swallowed.
     */
    public static Drawable getEmoticonDrawable(Context context, String path) {
        Drawable res = null;
        try {
            res = Drawable.createFromStream(context.getAssets().open(path), null);
        } catch (IOException e) {
        }
        return res;
    }

    /**
     * Opens the asset at dirName + "/" + pn; a failed open returns null.
     */
    public static Drawable getEmoticonDrawable(Context context, String dirName, String pn) {
        Drawable res = null;
        try {
            res = Drawable.createFromStream(context.getAssets().open(dirName + "/" + pn), null);
        } catch (IOException e) {
        }

        return res;
    }

    public static Map<String, Integer> getEmoticonPacks(String groupId, String myId) {
        DBManager db = DBManager.getInstance();
        // The pack map comes from the database, given the group id and the ids returned by
        // getNotAgreeGroupIds for myId.
        return db.getGroupEmoticonPacks(groupId, db.getNotAgreeGroupIds(myId));
    }

    /**
     * An empty or null tag returns ""; a tag that is neither basic nor extended returns just the
     * asset path prefix, since the path getters give "" for it.
     */
    public static String getEmoticonPath(String tag, boolean isLarge) {
        if(TextUtils.isEmpty(tag)) return "";

        StringBuilder sb = new StringBuilder();
        sb.append(FileUtil.getAssetPath()).append(isLarge ? getLargeEmoticon(tag) : getSmallEmoticon(tag));
        return sb.toString();
    }

    /**
     * Each line is passed to setSpan with the length of the whole string, so a large icon is
     * chosen only when the entire input is one basic tag. String.split drops trailing empty
     * strings, so "a\n\n" yields one line and the trailing newlines are not rebuilt.
     */
    public static Spannable getEmoticonSpannable(Context context, TextView v, String s,
                                                 int keypadListType, List<LinkSpec> links, boolean isTempOdd, Callbacks.Callback2 callback) {
        SpannableStringBuilder res = new SpannableStringBuilder();
        if (s == null) return res;

        String[] strArray = s.split("\n");
        int textLengthOrg = s.length();
        // Holds the small-icon flag (1 small, 0 large) and pixel width of the widest line seen so
        // far.
        int[] calcArr = new int[2];
        for (int i = 0; i < 2; i++) {
            calcArr[i] = 0;
        }

        if (links != null) {
            links.clear();
        }
        if (strArray != null) {
            int len = strArray.length;
            for (int i = 0; i < len; i++) {
                Spannable str = Emoticons.spannableFactory.newSpannable(strArray[i]);
                int[] cnt = setSpan(context, v, str, textLengthOrg, isTempOdd);
                // Only a strictly wider line replaces the stored pair; with widths 30, 50, 50 the
                // second line's values are kept.
                if (calcArr[1] < cnt[1]) {
                    calcArr[0] = cnt[0];
                    calcArr[1] = cnt[1];
                }
                // links is not cleared between lines, so specs found on earlier lines are applied
                // again here; any that do not fit this line are skipped inside applyLinkSpans.
                res.append(applyLinkSpans(str, keypadListType, links));
                if (i < len - 1) {
                    res.append("\n");
                }
            }
        } else {
            Spannable str = Emoticons.spannableFactory.newSpannable(s);
            int[] cnt = setSpan(context, v, str, textLengthOrg, isTempOdd);
            res.append(applyLinkSpans(str, keypadListType, links));
            calcArr[0] = cnt[0];
            calcArr[1] = cnt[1];
        }
        if (callback != null) {
            callback.onDone(calcArr[0], calcArr[1]);
        }
        return res;
    }

    /**
     * Same line splitting and width reporting as getEmoticonSpannable, but without link spans; s
     * must be non-null because split is called on it.
     */
    public static Spannable getEmoticonSpannableSize(Context context, TextView v, String s,
                                                 boolean isTempOdd, Callbacks.Callback2 callback) {
        SpannableStringBuilder res = new SpannableStringBuilder();
        String[] strArray = s.split("\n");

        int textLengthOrg = s.length();
        int[] calcArr = new int[2];

        for (int i = 0; i < 2; i++) {
            calcArr[i] = 0;
        }

        if (strArray != null) {
            int len = strArray.length;
            for (int i = 0; i < len; i++) {
                Spannable str = Emoticons.spannableFactory.newSpannable(strArray[i]);
                int[] cnt = setSpan(context, v, str, textLengthOrg, isTempOdd);
                if (calcArr[1] < cnt[1]) {
                    calcArr[0] = cnt[0];
                    calcArr[1] = cnt[1];
                }
                res.append(str);
                if (i < len - 1) {
                    res.append("\n");
                }
            }
        } else {
            Spannable str = Emoticons.spannableFactory.newSpannable(s);
            int[] cnt = setSpan(context, v, str, textLengthOrg, isTempOdd);
            res.append(str);
            calcArr[0] = cnt[0];
            calcArr[1] = cnt[1];
        }
        if (callback != null) {
            callback.onDone(calcArr[0], calcArr[1]);
        }
        return res;
    }

    /**
     * Replaces every parenthesised run, known tag or not, with replaceBy; "hi (a) (b)" with "*"
     * gives "hi * *". A repeated tag is fully replaced on its first find, so later finds change
     * nothing.
     */
    public static String getEmoticonTagsReplaceAll(String text, String replaceBy) {
        Matcher matcher = tagPattern.matcher(text);
        String retVal = text;
        while(matcher.find()) {
            String match = text.subSequence(matcher.start(), matcher.end()).toString();
            retVal = retVal.replace(match, replaceBy);
        }
        
        return retVal;
    }

    public static String getEmoticonUrl(String tag) {
        return EmoticonTags.getUrl(tag);
    }

    /**
     * Large asset path for a basic or extended tag, "" for any other tag.
     */
    public static String getLargeEmoticon(String tag) {
        if (EmoticonTags.isBasicTag(tag)) {
            return basicEmoticonPath(tag, true);
        } else if (isExtendTag(tag)) {
            return extendEmoticonPath(tag, true);
        } else {
            return "";
        }
    }

    /**
     * Sizes and the Glide request manager are set on the calling thread. The background task
     * clears invalid tags before loading downloaded emoticons from the database, in that order.
     */
    public static void init(Context context) {
        smallIconWidth = context.getResources().getDimensionPixelOffset(R.dimen.emoticon_basic_icon_small_w);
        smallIconHeight = context.getResources().getDimensionPixelOffset(R.dimen.emoticon_basic_icon_small_h);
        requestManager = Glide.with(context);
        
        ThreadUtil.runOnBackgroundThread(new Runnable(){
            @Override
            public void run() {
                EmoticonTags.clearInvalidTags();
                
                EmoticonTags.loadDownloadEmoticonsFromDB();
            }
        });
    }

    /**
     * True only when a basic tag match spans the whole text, e.g. "(x)" alone if basic, but not
     * "(x) " with a trailing space; the loop stops at the first such match.
     */
    public static boolean isBasicBigIcon(Spannable sText) {
        if (sText != null) {
            int len = sText.length();
            boolean flag = false;
            Matcher matcher = tagPattern.matcher(sText);
            while (matcher.find()) {
                String match = sText.subSequence(matcher.start(), matcher.end()).toString();
                if (EmoticonTags.isBasicTag(match)) {
                    flag = match.length() == len ? true : false;
                    if (flag)
                        break;
                }
            }
            return flag;
        }
        return false;
    }

    public static boolean isBasicOrExtendTag(String tag) {
        return EmoticonTags.isBasicTag(tag) || EmoticonTags.isExtendTag(tag);
    }

    public static boolean isBasicTag(String tag) {
        return EmoticonTags.isBasicTag(tag);
    }

    /**
     * Compares against "del" from the constant side, so a null tag gives false.
     */
    public static boolean isDelete(String tag) {
        return DEL_TAG.equals(tag);
    }

    public static boolean isExistEmoticon(String tag) {
        return EmoticonTags.isExist(tag);
    }

    public static boolean isExtendTag(String tag) {
        return EmoticonTags.isExtendTag(tag);
    }

    public static boolean isInvalidTag(String tag) {
        return EmoticonTags.isInvalidTag(tag);
    }

    /**
     * Uses the sizes cached by init; before init they are zero and getEmotiText falls back to the
     * same small dimension resources.
     */
    public static Spannable getSmallEmotiText(Context context, CharSequence text) {
        return Emoticons.getEmotiText(context, text, smallIconWidth, smallIconHeight);
    }

    /**
     * Small asset path for a basic or extended tag, "" for any other tag.
     */
    public static String getSmallEmoticon(String tag) {
        if (EmoticonTags.isBasicTag(tag)) {
            return basicEmoticonPath(tag, false);
        } else if (isExtendTag(tag)) {
            return extendEmoticonPath(tag, false);
        } else {
            return "";
        }
    }

    public static List<String> getTags(String packageid, String themeid) {
        return EmoticonTags.getTags(packageid, themeid);
    }

    /**
     * Builds an HTML img element whose src is the tag; the ImageGetter ignores source and loads
     * the small basic icon for the captured tag, sized to the emoticon_input_small dimensions.
     */
    public static Spanned getSpanned(final Context context, final String tag) {
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int resId = EmoticonTags.findBasicIconResByTag(tag, false);
                Drawable res = ContextCompat.getDrawable(context, resId);
                int w = context.getResources().getDimensionPixelOffset(R.dimen.emoticon_input_small_w);
                int h = context.getResources().getDimensionPixelOffset(R.dimen.emoticon_input_small_h);
                res.setBounds(0, 0, w, h);

                return res;
            }
        };
        String html = "<img src ='" + tag + "'/>";
        return Html.fromHtml(html, imageGetter, null);
    }

    /**
     * Same as the other getSpanned, but the drawable bounds are the caller's w by h.
     */
    public static Spanned getSpanned(final Context context, final String tag, final int w,
                                     final int h) {
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int resId = EmoticonTags.findBasicIconResByTag(tag, false);
                Drawable res = ContextCompat.getDrawable(context, resId);
                res.setBounds(0, 0, w, h);
                return res;
            }
        };
        String html = "<img src ='" + tag + "'/>";
        return Html.fromHtml(html, imageGetter, null);
    }

    /**
     * Attaches an ImageSpan to every basic tag in s and returns {flag, width}. The flag is 0 if
     * the last basic tag was large, else 1 (also 1 with no tags). Width is the icon widths plus
     * the measured remaining text. Example: "(a)hi" with small width 20 and "hi" measuring 15
     * gives {1, 35}.
     */
    public static int[] setSpan(Context context, TextView v, Spannable s, int textLengthOrg,
                                boolean IsTempOdd) {
        int[] calcArr = {
            0, 0
        };
        if (s == null) return calcArr;

        boolean bLarge = false;
        int textKeypadWidth = 0;

        int normalIconBigWidth = dimensionPixelSize(context, R.dimen.emoticon_basic_icon_large_w);
        int normalIconBigHeight = dimensionPixelSize(context, R.dimen.emoticon_basic_icon_large_h);
        int normalIconSmallWidth = dimensionPixelSize(context, R.dimen.emoticon_basic_icon_small_w);
        int normalIconSmallHeight = dimensionPixelSize(context, R.dimen.emoticon_basic_icon_small_h);

        String str = s.toString().substring(0);
        Matcher matcher = tagPattern.matcher(s);
        while (matcher.find()) {
            CharSequence match = s.subSequence(matcher.start(), matcher.end());
            int start = matcher.start();
            int end = matcher.end();
            String tag = match.toString();
            if (EmoticonTags.isBasicTag(tag)) {
                // Large only when IsTempOdd is set and this tag alone is as long as the original
                // whole text, i.e. the text is just this tag.
                bLarge = (IsTempOdd && tag.length() == textLengthOrg);
                int resId = EmoticonTags.findBasicIconResByTag(tag, bLarge);
                Drawable res = ContextCompat.getDrawable(context, resId);

                int w = bLarge ? normalIconBigWidth : normalIconSmallWidth;
                int h = bLarge ? normalIconBigHeight : normalIconSmallHeight;
                textKeypadWidth += w;

                res.setBounds(0, 0, w, h);

                ImageSpan span;

                // On SDK levels above O, small icons get ALIGN_BOTTOM explicitly; large icons and
                // older SDKs use the single-argument constructor.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O &&
                    (!bLarge)) {
                    span = new ImageSpan(res, ImageSpan.ALIGN_BOTTOM);
                } else {
                    span = new ImageSpan(res);
                }

                s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // replaceAll treats the tag as a regex, so "(smile)" is a group matching "smile"
                // and leaves "()" in str.
                str = str.replaceAll(tag, "");
            }
        }
        // Strips the leftover parentheses from the tag removal above, along with any other
        // parentheses in the text.
        str = str.replaceAll("[()]", "");

        calcArr[0] = bLarge ? 0 : 1;

        if (v != null) {
            Paint pt = v.getPaint();
            // Text width is added only when a view is given to supply the Paint; otherwise only
            // icon widths count.
            textKeypadWidth += (int) pt.measureText(str);
        }
        calcArr[1] = textKeypadWidth;
        return calcArr;
    }
}
