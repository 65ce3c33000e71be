/*
 * Converts emoticon tags (parenthesised tokens in message text) into drawables, asset paths, image
 * spans and text widths. One regex finds the tags. Each tag's pack name chooses an asset folder
 * and a file name of the form "emoticons/<pack>/emoti_<icon>_l.png" or "_s.png". Basic-pack tags
 * use bundled drawable resources that EmoticonTags looks up, and other packs are read from assets
 * by stream or through Glide. Several path builders share one static StringBuilder, so their calls
 * must not overlap across threads.
 */
package net.brabevel.oitalk.emoticon;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.FutureTarget;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;

public class Emoticons {

    public final static int SMALL_ICON = 1;
    public final static int BIG_ICON = 0;

    public static final String DIR_NAME = "emoticons";
    public static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Non-greedy, so "hi (smile)(cry)" gives two matches, "(smile)" and "(cry)". The whole match,
     * parentheses included, is the tag passed on. '.' does not cross line breaks, so a tag never
     * spans lines.
     */
    private static Pattern tagPattern = Pattern.compile("\\((.*?)\\)");
    /**
     * Reused by getTabIconName, getDir and getPath. Each of them resets the length to 0 and
     * returns a separate String, so a returned value is not changed by the next call.
     */
    private static StringBuilder sharedBuilder = new StringBuilder();

    /**
     * Basic tags always map to EPN_BASIC, and every other tag asks EmoticonTags for its pack.
     */
    private static String getPackNameForTag(String tag) {

        return EmoticonTags.isBasicTag(tag) ? EPN_BASIC : EmoticonTags.getPackName(tag);
    }

    /**
     * For example, pack "oi" with suffix "ns.png" gives "emoti_tab_oi_ns.png".
     */
    private static String getTabIconName(String packName, String suffix) {

        sharedBuilder.setLength(0);
        sharedBuilder.append("emoti_tab_").append(packName).append("_").append(suffix);

        return sharedBuilder.toString();
    }

    private static String getTagIconName(String packName, String tag) {

        return isBasicPackName(packName) ? EmoticonTags.getBasicTagName(tag) : EmoticonTags.getExtendTagName(packName, tag);
    }

    /**
     * Always resolves the non-large basic resource (false) and sizes it to the small input
     * dimensions, whatever its intrinsic size.
     */
    private static Drawable loadSmallDrawable(Context context, String tag,  String filePath) {

        int imgId = EmoticonTags.findBasicIconResByTag(tag,false);
        Drawable originalImage = ContextCompat.getDrawable(context, imgId);
        originalImage.setBounds(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.emoticon_input_small_w), context.getResources().getDimensionPixelOffset(R.dimen.emoticon_input_small_h));

        return originalImage;
    }

    public static final String EPN_BASIC = "basic";
    public static final String EPN_OI = "oi";
    public static final String EPN_TREND = "trend";
    public static final String EPN_SHK= "shk";
    public static final String EPN_JCAT = "jcat";
    public static final String EPN_KUK= "kuk";
    public static final String EPN_RACCOON = "raccoon";
    public static final String EPN_CAT = "cat";
    public static final String EPN_CALLI = "calli";
    public static final String EPN_JHC = "jhc";

    public static final int BASIC_EMOTI_COLUMN_NUM = 6;
    public static final int EXP_EMOTI_COLUMN_NUM = 4;

    /**
     * Returns a path relative to the asset root. For example, "oi" gives "emoticons/oi".
     */
    public static String getDir(String shopName) {

        sharedBuilder.setLength(0);
        sharedBuilder.append(Emoticons.DIR_NAME).append("/").append(shopName);

        return sharedBuilder.toString();
    }

    /**
     * try-with-resources closes the stream. A missing or unreadable asset gives null instead of an
     * exception.
     */
    public static Drawable getDrawable(String dir, String file) {

        try (InputStream is = App.getAppContext().getAssets().open(dir + "/" + file)) {
            return Drawable.createFromStream(is, null);
        } catch (IOException e) {

            return null;
        }
    }

    /**
     * submit().get() blocks the calling thread until Glide finishes loading. An interruption or a
     * failed load is logged and yields null.
     */
    public static Drawable getDrawable(Context context, String tag) {

        StringBuilder sb = new StringBuilder();
        String packName = Emoticons.getPackNameForTag(tag);

        sb.append(Emoticons.DIR_NAME).append("/").append(packName).append("/emoti_").append(Emoticons.getTagIconName(packName, tag)).append("_l").append(".png");

        try {
            FutureTarget<Drawable> dr = GlideApp.with(context).asDrawable().load(sb.toString()).submit();
            return dr.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the same large-icon path as the Glide overload, but decodes it directly from assets.
     * Returns null on IOException.
     */
    public static Drawable getDrawable(String tag) {

        StringBuilder sb = new StringBuilder();
        String packName = Emoticons.getPackNameForTag(tag);

        sb.append(Emoticons.DIR_NAME).append("/").append(packName).append("/emoti_").append(Emoticons.getTagIconName(packName, tag)).append("_l").append(".png");

        try (InputStream is = App.getAppContext().getAssets().open(sb.toString())) {
            return Drawable.createFromStream(is, null);
        } catch (IOException e) {

            return null;
        }
    }


    /**
     * The result is prefixed with FileUtil.getAssetPath(). For example, a tag of pack "oi" with
     * large=false ends in "emoticons/oi/emoti_<icon>_s.png".
     */
    public static String getPath(String tag, boolean large) {

        String packName = Emoticons.getPackNameForTag(tag);

        sharedBuilder.setLength(0);
        sharedBuilder.append(FileUtil.getAssetPath()).append(DIR_NAME).append("/").append(packName)
            .append("/emoti_").append(Emoticons.getTagIconName(packName, tag))
            .append(large ? "_l" : "_s").append(".png");

        return sharedBuilder.toString();
    }

    /**
     * Html.fromHtml calls the ImageGetter for the single img element, which supplies the small
     * basic drawable for this tag. The source argument it receives is not used to choose the
     * image.
     */
    public static Spanned getSpanned(final Context context, final String tag) {

        Html.ImageGetter imageGetter = source -> {

            Drawable dr = loadSmallDrawable(context, tag, source);

            return dr;
        };

        return Html.fromHtml("<img src ='" + tag + "'/>", imageGetter, null);
    }

    /**
     * The basic pack uses bundled resources. Other packs read "emoti_tab_<shop>_ns.png" (normal)
     * and "_s.png" (pressed/selected) from getDir(shop). dir is already a separate String, so
     * getTabIconName reusing sharedBuilder does not alter it.
     */
    public static StateListDrawable getStateListDrawable(String shopName) {

        if (Emoticons.isBasicPackName(shopName)) {

            return makeSelector(ContextCompat.getDrawable(App.getAppContext(), R.drawable.emoti_tab_basic_ns),
                ContextCompat.getDrawable(App.getAppContext(), R.drawable.emoti_tab_basic_s));
        } else {

            String dir = getDir(shopName);

            return makeSelector(getDrawable(dir, Emoticons.getTabIconName(shopName, "ns.png")),
                getDrawable(dir, Emoticons.getTabIconName(shopName, "s.png")));
        }
    }

    /**
     * Adds up pixel widths. Text between tags is measured with Paint.getTextBounds, and basic tags
     * count as their drawable's intrinsic width. Non-basic tags, and basic tags beyond the cap,
     * are measured as plain text. Returns 0 for null or empty input.
     */
    public static int getTextWidth(TextView tv, String msg) {
        if (msg == null || Utils.isEmpty(msg))
            return 0;

        Spannable span = Spannable.Factory.getInstance().newSpannable(msg);
        Matcher matcher = Emoticons.tagPattern.matcher(span);

        int start;
        int end = 0;
        Rect bounds = new Rect();
        int textWidth = 0;

        int basicMaxCount, basicCount;
        // Caps image treatment at 250 basic tags. The same cap appears in the span-building
        // methods.
        basicMaxCount = 50 * 5;
        basicCount = 0;
        while (matcher.find()) {

            start = matcher.start();
            String gap = msg.substring(end, start);
            tv.getPaint().getTextBounds(gap, 0, gap.length(), bounds);
            textWidth += bounds.width();
            end = matcher.end();
            String tag = span.subSequence(start, end).toString();
            // The && short-circuits, so only basic tags advance the counter. The 251st basic tag
            // is measured as text.
            if (EmoticonTags.isBasicTag(tag) && ++basicCount <= basicMaxCount) {

                textWidth += ContextCompat.getDrawable(tv.getContext(), EmoticonTags.findBasicIconResByTag(tag, false)).getIntrinsicWidth();
            } else {

                tv.getPaint().getTextBounds(tag, 0, tag.length(), bounds);

                textWidth += bounds.width();
            }
        }

        // Measures the text after the last tag. With no tags, end stays 0 and the whole message is
        // measured here.
        if (end <= msg.length()) {

            String rest = msg.substring(end);
            tv.getPaint().getTextBounds(rest, 0, rest.length(), bounds);
            textWidth += bounds.width();
        }

        return textWidth;
    }

    public static String getUrl(String tag) {

        return EmoticonTags.getUrl(tag);
    }

    /**
     * Calling equals on the constant makes a null pack name return false.
     */
    public static boolean isBasicPackName(String shopName) {

        return EPN_BASIC.equals(shopName);
    }

    public static boolean isInvalidTag(String tag) {

        return EmoticonTags.isInvalidTag(tag);
    }

    /**
     * StateListDrawable uses the first state set that matches, so the empty set (matches
     * everything) must be added last. Pressed and selected both show pressedImage.
     */
    public static StateListDrawable makeSelector (Drawable originalImage, Drawable pressedImage){

        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_pressed}, pressedImage);
        res.addState(new int[]{android.R.attr.state_selected}, pressedImage);
        res.addState(new int[]{}, originalImage);

        return res;
    }

    /**
     * Collects tags that are extend tags and not basic, up to 250 (basicCount counts extend tags
     * here). Then every occurrence of each one is removed.
     */
    public static String removeExtendTags(String str) {

        if (Utils.isEmpty(str))
            return str;

        Matcher matcher = Emoticons.tagPattern.matcher(str);

        List<String> temp = new ArrayList<>();

        String tag;
        int start, end;
        int basicMaxCount, basicCount;
        basicMaxCount = 50 * 5;
        basicCount = 0;
        while (matcher.find()) {

            start = matcher.start();
            end = matcher.end();
            tag = str.substring(start, end);

            if (!EmoticonTags.isBasicTag(tag) && EmoticonTags.isExtendTag(tag) && ++basicCount <= basicMaxCount) {

                temp.add(tag);
            }
        }

        if (temp.isEmpty()) {

            return str;
        }

        // String.replace removes all copies of a tag, so a tag listed twice in temp is harmless.
        for (String t : temp) {

            str = str.replace(t, "");
        }

        // split drops trailing empty strings, so rejoining also strips trailing newlines. For
        // example, "a(x)\n\n" becomes "a\n\n" and then "a". This happens only when at least one
        // tag was removed.
        String[] strings = str.split("\n");

        int lmt = strings.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lmt; ++i) {

            sb.append(strings[i]);

            if (i < lmt - 1) {

                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Replaces only basic tags, using the large resource (true) at intrinsic size. Other tags stay
     * as text. Each ImageSpan keeps the tag as its source, and EXCLUSIVE_EXCLUSIVE keeps text
     * typed at either edge out of the span.
     */
    public static android.text.Spannable replaceTextsWithEmoticonLarge(Context context, String msg) {

        if (msg == null) return null;

        android.text.Spannable rv = android.text.Spannable.Factory.getInstance().newSpannable(msg);
        Matcher matcher = tagPattern.matcher(rv);

        String tag;
        int start, end;
        Drawable drawable;

        int basicMaxCount, basicCount;
        basicMaxCount = 50 * 5;
        basicCount = 0;
        while (matcher.find()) {

            start = matcher.start();
            end = matcher.end();
            tag = rv.subSequence(start, end).toString();

            if (EmoticonTags.isBasicTag(tag) && ++basicCount <= basicMaxCount) {

                int imgId = EmoticonTags.findBasicIconResByTag(tag,true);
                drawable = ContextCompat.getDrawable(context, imgId);
            } else {

                continue;
            }

            if (drawable == null) continue;

            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            // set span
            rv.setSpan(new ImageSpan(drawable, tag, ImageSpan.ALIGN_BOTTOM), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return rv;
    }

    /**
     * Basic tags use the small resource at intrinsic size. Extend tags load their large asset via
     * getDrawable(tag) at imgWidth x imgHeight, and each non-positive size falls back to the
     * intrinsic one. Unrecognised tags are left as text.
     */
    public static android.text.Spannable replaceTextsWithEmoticonLarge(Context context, String msg, int imgWidth, int imgHeight) {

        if (msg == null) return null;

        android.text.Spannable rv = android.text.Spannable.Factory.getInstance().newSpannable(msg);
        Matcher matcher = tagPattern.matcher(rv);

        String tag;
        int start, end;
        Drawable drawable;

        int basicMaxCount, basicCount;
        basicMaxCount = 50 * 5;
        basicCount = 0;
        while (matcher.find()) {

            start = matcher.start();
            end = matcher.end();
            tag = rv.subSequence(start, end).toString();

            // The counter advances before the tag is classified, so unrecognised tags also use up
            // the budget. Reaching 251 returns the spans set so far and leaves the rest as text.
            if (++basicCount > basicMaxCount) return rv;

            int w = 0, h = 0;
            if (EmoticonTags.isBasicTag(tag)) {

                int imgId = EmoticonTags.findBasicIconResByTag(tag,false);
                drawable = ContextCompat.getDrawable(context, imgId);
            } else {

                if (EmoticonTags.isExtendTag(tag)) {

                    drawable = getDrawable(tag);

                    w = imgWidth;
                    h = imgHeight;
                } else {

                    continue;
                }
            }

            if (drawable == null) continue;

            if (w <= 0) w = drawable.getIntrinsicWidth();
            if (h <= 0) h = drawable.getIntrinsicHeight();

            drawable.setBounds(0, 0, w, h);

            // set span
            rv.setSpan(new ImageSpan(drawable, tag, ImageSpan.ALIGN_BOTTOM), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return rv;
    }

    /**
     * Sizes 0, 0 make every span use the drawable's intrinsic size.
     */
    public static android.text.Spannable replaceTextsWithEmoticons(Context context, String kString) {
        return replaceTextsWithEmoticons(context, kString, 0, 0);
    }

    /**
     * Only basic tags get spans, from the small resource. Each positive size overrides its
     * intrinsic counterpart, e.g. 40 x 0 gives width 40 and intrinsic height.
     */
    public static android.text.Spannable replaceTextsWithEmoticons(Context context, String msg, int imgWidth, int imgHeight) {

        if (msg == null) return null;

        android.text.Spannable rv = android.text.Spannable.Factory.getInstance().newSpannable(msg);
        Matcher matcher = tagPattern.matcher(rv);

        int start, end;
        Drawable drawable;

        int basicMaxCount, basicCount;
        basicMaxCount = 50 * 5;
        basicCount = 0;
        while (matcher.find()) {

            start = matcher.start();
            end = matcher.end();
            String tag = rv.subSequence(start, end).toString();

            if (EmoticonTags.isBasicTag(tag) && ++basicCount <= basicMaxCount) {

                int imgId = EmoticonTags.findBasicIconResByTag(tag,false);
                drawable = ContextCompat.getDrawable(context, imgId);
            } else {

                continue;
            }

            if (drawable == null) continue;

            drawable.setBounds(0, 0,
                    imgWidth > 0 ? imgWidth : drawable.getIntrinsicWidth(),
                    imgHeight > 0 ? imgHeight : drawable.getIntrinsicHeight());

            // set span
            rv.setSpan(new ImageSpan(drawable, tag, ImageSpan.ALIGN_BOTTOM), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return rv;
    }
}
