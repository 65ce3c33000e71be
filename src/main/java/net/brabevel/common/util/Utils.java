package net.brabevel.common.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.DecimalFormat;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.brabevel.common.Debug;

/**
 * Small static helpers shared by the whole app: empty checks, text spans, validation of user
 * input (email, phone number, car number, "동"), QR payloads and a few intents.
 */
public class Utils {

    /**
     * Only ASCII letters and digits may come before "동", e.g. "101동" or "A동".
     */
    private static final String DONG_PATTERN = "^[a-zA-Z0-9]+\\s*동";

    /**
     * Query parameter of a QR payload that carries the inviter's phone number.
     */
    private static final String QR_INVITER_PARAM = "inviter";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipBoard == null) return;
        clipBoard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Groups thousands, e.g. 1234567 gives "1,234,567".
     */
    public static String getDecimalFormat(int value) {
        return new DecimalFormat("###,###,###,###").format(value);
    }

    /**
     * "a", " ", "b" gives "a b". A null part is skipped.
     */
    public static String getStringAppend(String... strs) {
        StringBuilder sb = new StringBuilder();
        for (String s : strs) {
            if (s != null) sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Converts the number before the first "동". Codes from 99990000 to 99990025 stand for the
     * letters A to Z, so "99990002동" becomes "C동". Anything else is returned unchanged.
     */
    public static String asDong(String dong) {
        if (isEmpty(dong)) return dong;

        String[] dongs = dong.split("동", 2);
        if (dongs.length == 0 || TextUtils.isEmpty(dongs[0])) return dong;

        String inputDongNum = dongs[0].replace(" ", "");
        if (!inputDongNum.matches("^[0-9]+$") || inputDongNum.length() > 9) return dong;

        int d = Integer.parseInt(inputDongNum);
        String convertDongNum = inputDongNum;
        if (d >= 99990000 && d <= 99990025) {
            convertDongNum = String.valueOf((char) ((d - 99990000) + 'A'));
        }

        String rest = dongs.length > 1 && dongs[1] != null ? dongs[1] : "";
        return convertDongNum + "동" + rest;
    }

    public static boolean isValidDong(String dong) {
        if (dong == null) return false;
        return Pattern.compile(DONG_PATTERN).matcher(dong).find();
    }

    /**
     * Spaces are ignored. Accepts "서울12가3456" (region, 1–2 digits, one syllable, four digits)
     * and "123가4567" (1–3 digits, one syllable, four digits).
     */
    public static boolean isValidCarNum(String carNum) {
        if (TextUtils.isEmpty(carNum)) return false;
        String num = carNum.replace(" ", "").trim();
        return num.matches("^[가-힣]{2}\\d{1,2}[가-힣]\\d{4}$") || num.matches("^\\d{1,3}[가-힣]\\d{4}$");
    }

    public static boolean isValidEmailAdress(String email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean validateEmailAddress(String email) {
        return isValidEmailAdress(email);
    }

    /**
     * Splits "id@domain" into {"id", "domain"}. Without "@" the whole text is the id.
     */
    public static String[] getEmailParse(String email) {
        if (isEmpty(email)) return new String[0];
        int at = email.indexOf('@');
        if (at < 0) return new String[]{email};
        return new String[]{email.substring(0, at), email.substring(at + 1)};
    }

    /**
     * Compares dot-separated numbers left to right: "1.10" against "1.9" gives 1. An empty or
     * null version counts as the lowest.
     */
    public static int compareVersions(String version1, String version2) {
        if (isEmpty(version1) || isEmpty(version2)) {
            if (isEmpty(version1) && isEmpty(version2)) return 0;
            return isEmpty(version1) ? -1 : 1;
        }
        Scanner s1 = new Scanner(version1);
        Scanner s2 = new Scanner(version2);
        s1.useDelimiter("\\.");
        s2.useDelimiter("\\.");
        try {
            while (s1.hasNextInt() && s2.hasNextInt()) {
                int v1 = s1.nextInt();
                int v2 = s2.nextInt();
                if (v1 < v2) return -1;
                if (v1 > v2) return 1;
            }
            if (s1.hasNextInt()) return 1;
            if (s2.hasNextInt()) return -1;
            return 0;
        } finally {
            s1.close();
            s2.close();
        }
    }

    /**
     * Drops the country name that geocoders put in front, e.g. "대한민국 서울특별시 …".
     */
    public static String getPlaceAddress(String str) {
        if (str == null) return "";
        return str.replace("대한민국 ", "");
    }

    /**
     * Resolves a theme attribute to the resource it points at, or 0 if the theme does not set it.
     */
    public static int getResourceIdFromAttr(Context context, int attr) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, outValue, true);
        return outValue.resourceId;
    }

    /**
     * Width in pixels that text takes with the view's paint.
     */
    public static int getMeasureText(TextView view, String text) {
        if (view == null || text == null) return 0;
        return (int) Math.ceil(view.getPaint().measureText(text));
    }

    @SuppressLint("MissingPermission")
    public static void actionCall(Context context, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        if (!(context instanceof android.app.Activity)) callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(callIntent);
        } catch (Exception e) {
            Debug.trace("e : " + e);
        }
    }

    public static void sendSms(Context context, String number, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number != null ? number : "")));
        intent.putExtra("sms_body", message);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Debug.trace("e : " + e);
        }
    }

    private static Phonenumber.PhoneNumber parsePhoneNumber(String phoneNumber, String regionCode) {
        if (isEmpty(phoneNumber)) return null;
        try {
            return PhoneNumberUtil.getInstance().parse(phoneNumber, isEmpty(regionCode) ? "KR" : regionCode.toUpperCase());
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * True when the number can not be a valid number of the region.
     */
    public static boolean isInvalidPhoneNumber(Context context, String phoneNumber, String regionCode) {
        Phonenumber.PhoneNumber number = parsePhoneNumber(phoneNumber, regionCode);
        return number == null || !PhoneNumberUtil.getInstance().isValidNumber(number);
    }

    /**
     * "010-1234-5678" in KR gives "+821012345678". An unparsable number is returned as given.
     */
    public static String getPhoneNumberE164(Context context, String phoneNumber, String regionCode) {
        Phonenumber.PhoneNumber number = parsePhoneNumber(phoneNumber, regionCode);
        if (number == null) return phoneNumber;
        return PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * A QR payload is the QR URL followed by the group code, optionally with a query
     * ("…/qr/ABCD1234EFGH?inviter=…"). Returns the code; text without "/" is taken as the code.
     */
    public static String getQRCodeParse(String contents) {
        if (isEmpty(contents)) return "";
        String s = contents.trim();
        int q = s.indexOf('?');
        if (q >= 0) s = s.substring(0, q);
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        int slash = s.lastIndexOf('/');
        return slash >= 0 ? s.substring(slash + 1) : s;
    }

    /**
     * The inviter's phone number carried by a QR payload, or "" when there is none.
     */
    public static String parseQRCodeInviter(String contents) {
        if (isEmpty(contents)) return "";
        int q = contents.indexOf('?');
        if (q < 0) return "";
        for (String pair : contents.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && QR_INVITER_PARAM.equals(pair.substring(0, eq))) {
                return Uri.decode(pair.substring(eq + 1));
            }
        }
        return "";
    }

    /**
     * Colours (and with style != -1 styles) every match of regex in target. Offsets come from
     * target, so it must hold the builder's text.
     */
    public static void setSpannableStringBuilder(Context context, SpannableStringBuilder builder, String target, String regex, int color, int style) {
        try {
            Matcher m = Pattern.compile(regex).matcher(target);
            while (m.find()) {
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                if (style != -1) {
                    builder.setSpan(new StyleSpan(style), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours every match of regex, e.g. "\\d" colours the digits of "3 / 10".
     */
    public static SpannableStringBuilder getForegroundColorSpan(Context context, String text, String regex, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        setSpannableStringBuilder(context, builder, text, regex, color, -1);
        return builder;
    }

    public static SpannableStringBuilder getHighlightText(Context context, String text, String highlight, int color) {
        return getHighlightText(context, text, highlight, color, -1, 0);
    }

    public static SpannableStringBuilder getHighlightText(Context context, String text, String highlight, int color, int style) {
        return getHighlightText(context, text, highlight, color, style, 0);
    }

    /**
     * Marks every occurrence of highlight (plain text, not a pattern) in text with the colour,
     * the style (-1: none) and the font size dimension (0: unchanged).
     */
    public static SpannableStringBuilder getHighlightText(Context context, String text, String highlight, int color, int style, int sizeDimen) {
        String target = text != null ? text : "";
        SpannableStringBuilder builder = new SpannableStringBuilder(target);
        if (isEmpty(highlight)) return builder;

        int from = 0;
        int start;
        while ((start = target.indexOf(highlight, from)) >= 0) {
            int end = start + highlight.length();
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (style != -1) {
                builder.setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (sizeDimen != 0) {
                builder.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(sizeDimen)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = end;
        }
        return builder;
    }

    /**
     * Puts a bullet of the colour with the gap before the text. The text must not be empty.
     */
    public static Spannable getBulletSpan(Context context, Spannable text, int gapWidth, int color) {
        text.setSpan(new BulletSpan(gapWidth, ContextCompat.getColor(context, color)), 0, text.length() > 0 ? 1 : 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public static Spannable getBulletSpanText(Context context, String text, int gapWidth, int color) {
        return getBulletSpan(context, new SpannableString(text != null ? text : ""), gapWidth, color);
    }

    /**
     * Underlines each of the given parts of text in the colour and makes it clickable; a click
     * hands the clicked part to the listener. The TextView needs a link movement method.
     */
    public static SpannableString getUnderlineSpan(String text, int color, CustomClickSpan.OnClickListener listener, String... targets) {
        String source = text != null ? text : "";
        SpannableString spannable = new SpannableString(source);
        if (targets == null) return spannable;
        for (String target : targets) {
            if (isEmpty(target)) continue;
            int start = source.indexOf(target);
            if (start < 0) continue;
            spannable.setSpan(new CustomClickSpan(target, color, listener), start, start + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * An underlined, coloured link that reports its own text when clicked.
     */
    public static class CustomClickSpan extends ClickableSpan {

        public interface OnClickListener {
            void onClick(String text);
        }

        private final String text;
        private final int color;
        private final OnClickListener listener;

        public CustomClickSpan(String text, int color, OnClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) listener.onClick(text);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(true);
        }
    }
}
