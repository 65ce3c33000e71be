/*
 * Static Android helpers for a messaging app: input length filters, dialing and SMS intents,
 * screen and navigation-bar measurement, coloured or styled text spans, checks for Korean
 * building-number ("동") and car-plate input, a share-action dialog and a location-terms consent
 * flow. Most helpers stand alone, but some are built on others. The getSpannableString overloads
 * all delegate to setSpannableStringBuilder, and getNavigationBarSize compares
 * getAppUsableScreenSize with getRealScreenSize. showShareListDlg routes its choices through
 * setClipBoard and sendShare. The asynchronous helpers report through Callbacks.Callback2 with 0
 * for success and -1 for refusal, and persistent state lives only in PreferenceUtil, DBManager and
 * the App flag set before leaving for a messaging app.
 */
package net.brabevel.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.brabevel.common.ByteLengthFilter;
import net.brabevel.common.Debug;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.ServerNotice;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextView;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.oiphone.inbound.InboundCallingService;
import net.brabevel.oitalk.permission.PermissionListener;
import net.brabevel.oitalk.permission.Permissions;
import net.brabevel.oitalk.terms.TermsDetailViewActivity;
import net.brabevel.oitalk.terms.data.TermsType;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

    private static final String TAG = CommonUtil.class.getSimpleName();


    /**
     * ASCII letters or digits at the very start, optional whitespace, then "동". Used with find(),
     * so trailing text is allowed: "101 동 2층" matches, while "가동" and " 101동" (leading space) do
     * not.
     */
    private static final String DONG_PATTERN = "^[a-zA-Z0-9]+\\s*동";

    /**
     * Tags each share-dialog item, so the click handler picks an action by tag rather than by its
     * localized label.
     */
    public enum _ID {
        ORG_URL_COPY,   // URL복사
        URL_COPY,       // URL(내부)복사
        CONTENT_COPY,   // 컨텐츠본문 복사
        ORG_URL_SHARE,  // URL공유
        URL_SHARE       // URL(내부)공유
    }


    /**
     * Returns a one-element array ready for TextView.setFilters, holding a ByteLengthFilter built
     * from the arguments. A null charset is replaced by UTF-8.
     */
    public static InputFilter[] LengthFilter(int length, String charset, boolean bOverLengthError) {
        final String DEFAULT_MULTIBYTE_CHARSET = "UTF-8";

        if (charset == null)
            charset = DEFAULT_MULTIBYTE_CHARSET;

        InputFilter[] filter = {new ByteLengthFilter(length, charset, bOverLengthError)};
        return filter;
    }

    /**
     * ACTION_CALL places the call directly and needs the CALL_PHONE runtime permission, which lint
     * is told not to check here. Any launch failure, such as a SecurityException or no handler, is
     * logged and swallowed.
     */
    @SuppressLint("MissingPermission")
    public static void actionCall(Context context, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+number));
        try {
            context.startActivity(callIntent);
        } catch(Exception e)  {
            Debug.trace("e : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Normalizes a building number written before "동", turning the codes 99990000..99990025 into
     * the letters A..Z. Trace for "99990002 동 3층": split gives "99990002 " and " 3층", the spaces
     * are removed, d is 99990002, and 2+65 gives 'C', so the result is "C동 3층". "1 0 1동" becomes
     * "101동". A digits-only input with no "동", such as "12", comes back as "12동". A null input
     * throws.
     */
    public static String asDong(String dong) {

        // Only the first "동" splits: everything after it is kept as the suffix.
        String[] dongs = dong.split("동", 2);

        // An empty prefix, as in "동" or "동3층", returns the input unchanged.
        if (TextUtils.isEmpty(dongs[0])) return dong;

        String inputDongNum = dongs[0].replace(" ", "");

        // isNumberic accepts the empty string, hence the explicit isEmpty test. It accepts only
        // ASCII digits, so parseInt never sees a sign.
        if( inputDongNum.isEmpty() || !isNumberic(inputDongNum) ) return dong;

        int d;
        try {
            d = Integer.parseInt(inputDongNum);
        } catch (NumberFormatException e) {
            // Too long for int, so it cannot be one of the letter codes.
            d = -1;
        }

        // Non-code numbers keep their digits as written, leading zeros included: "0101동" stays
        // "0101동".
        String convertDongNum = inputDongNum;

        // Offset from 99990000 plus 65 ('A'): 99990000 gives "A", and 99990025 gives "Z".
        if( d >= 99990000 && d <= 99990025) {
            char alphabet = (char)((d-99990000)+65);

            convertDongNum = String.format("%s", alphabet);

        }

        String mm = "";
        // The text after the first "동" is appended verbatim, leading spaces included.
        if( dongs.length > 1 && dongs[1] != null ) mm = dongs[1];
        return convertDongNum + "동" + mm ;

    }

    /**
     * Raises the same App flag as sendSMS before handing off to a messaging app. Opens an "mmsto:"
     * view with address and sms_body extras. There is no try here, so a missing handler throws to
     * the caller.
     */
    private static void sendMms(Context context, String number, String message) {

        App.setNotCheckingPassword(true);

        final Intent send = new Intent(Intent.ACTION_VIEW, Uri.parse("mmsto:"));
        send.putExtra("address", number);
        send.putExtra("sms_body", message);
        context.startActivity(send);
    }

    /**
     * Callable from any thread. It does nothing if the activity is finishing, and otherwise posts
     * the toast to the UI thread.
     */
    private static void showToastOnUiThread(Activity activity, String msg) {

        if( activity.isFinishing() ) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Falls back to the application context if making or showing the toast with the activity
     * fails.
     */
    private static void showToast(Activity activity, String msg, int duration ) {

        try {
            Toast.makeText(activity, msg, duration).show();
        } catch (Exception e) {
            Toast.makeText(App.context(), msg, duration).show();
        }
    }


    /**
     * Converts dp to pixels and truncates the result: at density 3.0, 16dp gives 48px; at 1.5, 1dp
     * gives 1.5 and returns 1.
     */
    public static int dp2px(Context context, float value) {
        Resources resources = context.getResources();

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());
    }

    /**
     * Display.getSize gives the area available to the app, which is smaller than getRealScreenSize
     * when system bars take space.
     */
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Puts the bullet on the first character only, and the colour is a resource id resolved
     * through ContextCompat. An empty spannable makes setSpan throw, since the range 0..1 exceeds
     * its length.
     */
    public static Spannable getBulletSpan(Context context, Spannable S, int gapWidth, int color) {
        S.setSpan(new BulletSpan(gapWidth, ContextCompat.getColor(context, color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return S;
    }

    /**
     * Same as getBulletSpan, but wraps a plain string in a new Spannable first.
     */
    public static Spannable getBulletSpanText(Context context, String text, int gapWidth, int color) {
        Spannable S = Spannable.Factory.getInstance().newSpannable(text);
        S.setSpan(new BulletSpan(gapWidth, ContextCompat.getColor(context, color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return S;
    }

    /**
     * The width gap is checked first. Example in portrait: real size 1080x2340 and usable
     * 1080x2214 give (1080,126). Landscape with the bar at the side: real 2340x1080 and usable
     * 2214x1080 give (126,1080). With no gap the result is (0,0).
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }
        return new Point();
    }

    /**
     * Removes every occurrence of "대한민국 " (with its trailing space), not only a leading one: "대한민국
     * 서울시" becomes "서울시". A null input throws.
     */
    public static String getPlaceAddress(@NonNull String str) {
        String placeString = str;
        placeString = placeString.replace("대한민국 ", "");
        return placeString;
    }

    /**
     * Returns the full physical display size. API 17+ uses getRealSize. API 14-16 calls
     * getRawWidth and getRawHeight by reflection, and a failed reflection leaves the fields at 0.
     * Older versions return (0,0).
     */
    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        return size;
    }

    /**
     * Resolves a theme attribute id to the resource it references, following references. An
     * attribute the theme does not define leaves resourceId at 0.
     */
    public static int getResourceId(@NonNull Context context, int resId) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(resId, outValue, true);
        return outValue.resourceId;
    }

    /**
     * Reads a cached JSON file and parses its "data" member into a ServerNotice with Gson.
     * getString coerces a nested object to its JSON text, so "data" may be an object or a string
     * holding JSON. A missing file, a null read, invalid outer JSON or a missing "data" key all
     * return null.
     */
    public static ServerNotice getServerNotice(String path) {
        if (FileUtil.isExists(path)) {
            try {
                byte[] data = FileUtil.readFile(path);
                if (data == null) return null;
                String jsonData = new String(data, "UTF-8");
                try {
                    JSONObject jo = new JSONObject(jsonData);
                    Gson gson = new Gson();
                    return gson.fromJson(jo.getString("data"), ServerNotice.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Styles an existing builder in place and returns that same instance. A style of -1 means no
     * StyleSpan and no underline.
     */
    public static SpannableStringBuilder getSpannableString(Context context, SpannableStringBuilder builder, String regex, int color) {
        setSpannableStringBuilder(context, builder, builder.toString(), regex, color, -1, false);
        return builder;
    }

    /**
     * Wraps target in a new builder and applies colour only.
     */
    public static SpannableStringBuilder getSpannableString(Context context, String target, String regex, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(target);
        setSpannableStringBuilder(context, builder, target, regex, color, -1, false);
        return builder;
    }

    /**
     * Colour plus a Typeface style constant such as Typeface.BOLD. Pass -1 for none.
     */
    public static SpannableStringBuilder getSpannableString(Context context, String target, String regex, int color, int style) {
        SpannableStringBuilder builder = new SpannableStringBuilder(target);
        setSpannableStringBuilder(context, builder, target, regex, color, style, false);
        return builder;
    }

    /**
     * Colour, optional style and optional underline on every regex match.
     */
    public static SpannableStringBuilder getSpannableString(Context context, String target, String regex, int color, int style, boolean underline) {
        SpannableStringBuilder builder = new SpannableStringBuilder(target);
        setSpannableStringBuilder(context, builder, target, regex, color, style, underline);
        return builder;
    }

    /**
     * Posted to the view's queue so it runs after pending layout, when the window token is more
     * likely to exist. The catch covers only the post call, not the body of run().
     */
    public static void hideKeypad(final Context context, final View view) {
        try {
            view.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone number travels in the "name" extra and the caller's name in "sender_name". From
     * API 26 the service must be started as a foreground service and must then call
     * startForeground promptly.
     */
    public static void inboundCallingService(Context context, String phonenum, String callerName) {
        final Intent mIntent = new Intent(context, InboundCallingService.class);
        mIntent.putExtra("name", phonenum);
        mIntent.putExtra("sender_name", callerName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(mIntent);
        } else {
            context.startService(mIntent);
        }
    }

    /**
     * Accepts only ASCII digits. The empty string returns true and null throws.
     */
    public static boolean isNumberic(String number) {
        String pattern = "^[0-9]*$";
        return Pattern.matches(pattern, number);
    }


    // 네비게이션바가 존재하는지 여부를 체크하는 소스..
    public static boolean isSupportNavigationBar(Context context) {
        // Returns false for a null context and below API 14. Otherwise the framework's
        // config_showNavigationBar boolean decides; if that resource is absent, a bar is assumed
        // only when the device has neither a hardware Home key nor a hardware Back key.
        if (context == null) return false;

        boolean bNavigationBar = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            boolean bHasHomeKey = true;
            boolean bHasBackKey = true;

            int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            if (resourceId > 0) {
                bNavigationBar = context.getResources().getBoolean(resourceId);
            } else {
                bHasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
                bHasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

                bNavigationBar = !bHasHomeKey && !bHasBackKey;
            }
        } else {
            bNavigationBar = false;
        }

        return bNavigationBar;
    }

    /**
     * Removes all spaces, then accepts either of two formats. Format 1 is two Hangul syllables,
     * 1-2 digits, one syllable and 4 digits, as in "서울12가3456". Format 2 is 1-3 digits, one
     * syllable and 4 digits, as in "12가 3456" or "123가4567". A null input reaches matcher() and
     * throws.
     */
    public static boolean isValidCarNum(String carNum) {
        // 입력 값에 대한 차량번호 유효성 검사
        String converCarNum = carNum;
        boolean bret = false;
        if(!TextUtils.isEmpty(carNum)) {
            converCarNum = carNum.replace(" ", "").trim();
        }

        Pattern pattern1 = Pattern.compile("[가-힣]{2}\\d{1,2}[가-힣]{1}\\d{4}$"); // 형식 1
        Pattern pattern2 = Pattern.compile("^\\d{1,3}[가-힣]{1}\\d{4}$"); // 형식 2

        Matcher matcher1 = pattern1.matcher(converCarNum);
        Matcher matcher2 = pattern2.matcher(converCarNum);

        if (matcher1.matches()) {
            bret = true;
        } else {
            if (matcher2.matches()) {
                bret = true;
            }
        }
        return bret;
    }

    /**
     * Compiles DONG_PATTERN on each call and needs only a prefix match: "A동" and "101 동" are true;
     * "101" and "가동" are false.
     */
    public static boolean isValidDong(String inputDongNum) {

        Pattern regex = Pattern.compile(DONG_PATTERN);
        Matcher regexMatcher = regex.matcher(inputDongNum);
        return regexMatcher.find();
    }

     /*
     * 기존 다운로드 파일이 존재하는지 check
     * */
    public static void onCheckExistDownloadedFile(final _File file, final Callbacks.Callback2 callback) {
        // The lookup and file check run off the caller's thread, and the callback is invoked from
        // inside that runnable, so callers must not assume the UI thread.
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {

                boolean isExistDownloadedFile = false;
                String resultDownPath = "";

                _File downLoadFileRow = DBManager.getInstance().getDownloadItem(file._id);
                // Only a row whose _id equals the requested one counts. Its stored path is then
                // checked on disk, and the row is deleted if the file is gone, so the next check
                // skips it.
                if (null != downLoadFileRow && null != downLoadFileRow._id && downLoadFileRow._id.equals(file._id)) {
                    resultDownPath = downLoadFileRow.getPath();
                    isExistDownloadedFile = FileUtil.isExistDownFile(resultDownPath);
                    if (!isExistDownloadedFile) {
                        //다운로드한 파일이 삭제된경우 db 삭제
                        DBManager.getInstance().deleteDownloadFile(file._id);
                    }
                }

                if (null != callback) {
                    // The code is always 0. An empty string means no usable downloaded file, and
                    // otherwise the string is the local path.
                    callback.onDone(0, isExistDownloadedFile ? resultDownPath : "");
                }
            }
        });
    }

    public static void sendSMS(Activity activity, String number, String message, boolean rcs) {
        // On devices without telephony the user only gets a toast.
        boolean isTelephoneFeatureSupported = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (isTelephoneFeatureSupported) {
            App.setNotCheckingPassword(true);

            try {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("sms_body", message);
                sendIntent.putExtra("address", number);
                // The "vnd.android-dir/mms-sms" type asks the default messaging app to open a
                // prefilled draft. Launch failures are logged and ignored.
                sendIntent.setType("vnd.android-dir/mms-sms");
                activity.startActivity(sendIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToastOnUiThread(activity, activity.getString(R.string.label_not_supply_device));
        }
    }


    /**
     * SMS 발송
     */
    public static void sendSMS(String number, String message, PendingIntent sentPI) {
        // Sends immediately as one part with no delivery report. It needs the SEND_SMS permission.
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(number, null, message, sentPI, null);
    }


    /**
     * SNS 또는 오피톡으로 공유
     */
    public static void sendShare(Activity activity, String msg, String id, String startUrl) {

        // Shares only the link Consts.getShareUrl()+startUrl+"/"+id: startUrl "notice" and id
        // "abc" give the share base followed by "notice/abc". The calling activity's
        // onActivityResult sees request code 1029.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(Intent.EXTRA_TEXT, Consts.getShareUrl() + startUrl + "/" + id);
        i.setType("text/plain");
        i.putExtra("unlock_screen", false);
        activity.startActivityForResult(Intent.createChooser(i, activity.getString(R.string.share)), 1029);
    }

    /**
     * SMS 발신 + 수신확인
     */
    public static void sentSMS(final Context context, String number, String message, boolean isReceipt) {
        // With isReceipt, sent and delivery results come back as broadcasts, and each receiver
        // unregisters itself on its first broadcast. Without it, only a sent PendingIntent
        // targeting an activity is passed and delivery is null.
        PendingIntent sentPI = null;
        PendingIntent deliveredPI = null;
        if (isReceipt) {
            sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT_ACTION"), 0);
            deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED_ACTION"), 0);
            // The sent receiver is registered before sending so the first result is not missed.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    getResultCode();
                    context.unregisterReceiver(this);
                }
            }, new IntentFilter("SMS_SENT_ACTION"));
        } else {
            sentPI = PendingIntent.getActivity(context, 0, new Intent(context, SmsManager.class), 0);
        }

        SmsManager smsManager = SmsManager.getDefault();

        // Counts bytes in the platform default charset: 30 Hangul characters in UTF-8 are 90 bytes
        // and take the multipart path, while 80 ASCII characters stay single-part.
        if ((message.getBytes()).length > 80) {
            ArrayList<String> partMessage = smsManager.divideMessage(message);
            ArrayList<PendingIntent> sentIntents = null;
            ArrayList<PendingIntent> deliveryIntents = null;
            if (isReceipt) {
                sentIntents = new ArrayList<>();
                deliveryIntents = new ArrayList<>();
                // One entry per part, since sendMultipartTextMessage pairs its lists with the
                // parts by index. Without a receipt, both lists stay null.
                for (int i = 0; i < partMessage.size(); i++) {
                    sentIntents.add(sentPI);
                    deliveryIntents.add(deliveredPI);
                }
            }
            smsManager.sendMultipartTextMessage(number, null, partMessage, sentIntents, deliveryIntents);
        } else {
            smsManager.sendTextMessage(number, null, message, sentPI, deliveredPI);
        }

        if (isReceipt) {
            // The delivery receiver is registered only after the send call.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    getResultCode();
                    context.unregisterReceiver(this);
                }
            }, new IntentFilter("SMS_DELIVERED_ACTION"));
        }
    }


    public static void setClipBoard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is "text", and a confirmation toast follows every copy.
        ClipData clipData = ClipData.newPlainText("text", text);
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(context, context.getString(R.string.toast_text_clipboard_copy), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sizes the list so that its first count rows show without scrolling. Each row comes from the
     * adapter with no recycled view and is measured at most the list's current width, with
     * unspecified height (spec 0). Example: three 100px rows with a 2px divider give 300+2*2=304.
     * count is not compared with the adapter's item count.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int count) {
        ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(desiredWidth, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (count - 1));

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Colours every match of regex in target. The offsets come from target, so target must match
     * the builder's text. An invalid regex is logged and adds no spans. INCLUSIVE_INCLUSIVE means
     * text later inserted at a span edge takes that span. Example: "\\d+" on "a12b3" spans 1..3
     * and 4..5.
     */
    public static void setSpannableStringBuilder(Context context, SpannableStringBuilder builder, String target, String regex, int color, int style, boolean underline) {
        try {
            Pattern spacePattern = Pattern.compile(regex);
            Matcher spaceMatcher = spacePattern.matcher(target);
            while (spaceMatcher.find()) {
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), spaceMatcher.start(), spaceMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                if (style != -1) {
                    builder.setSpan(new StyleSpan(style), spaceMatcher.start(), spaceMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                if (underline) {
                    builder.setSpan(new UnderlineSpan(), spaceMatcher.start(), spaceMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
    }

    public static void setTotalFontSize(Context context) {
        // A stored size of 0 is treated as unset and replaced by the chat sub font size. Any other
        // value is left alone.
        if (PreferenceUtil.getInstance(context).getFontSize() == 0) {
            PreferenceUtil.getInstance(context).setFontSize(PreferenceUtil.getInstance(context).getChatFontSizeSub());
        }
    }
    public static void showKeypad(final Context context, final View view) {
        try {
            // Posted to run after pending layout. SHOW_IMPLICIT is a soft request, and the
            // keyboard generally appears only if the view holds focus at that point.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // 키패드 올리기
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the first non-null of notice, timeline or board for id, body and preview URL. If none
     * is given, all three stay empty. An "original" URL is the preview URL or else the first URL
     * found in the body. With one, five actions are offered; without one, three are offered.
     */
    public static void showShareListDlg(Activity activity, Notice notice, Timeline timeline, Board board, String startUrl) {
        String _id = "";
        String body = "";
        String url = "";
        if (notice != null) {
            _id = notice._id;

            if (notice.content != null && !TextUtils.isEmpty(notice.content.body)) {
                body = notice.content.body;
            }
            if (!TextUtils.isEmpty(notice.preview_url)) {
                url = notice.preview_url;
            }
        } else if (timeline != null) {
            _id = timeline._id;

            if (timeline.content != null && !TextUtils.isEmpty(timeline.content.body)) {
                body = timeline.content.body;
            }
            if (!TextUtils.isEmpty(timeline.preview_url)) {
                url = timeline.preview_url;
            }

        }else if (board != null) {
            _id = board._id;

            if (board.content != null && !TextUtils.isEmpty(board.content.body)) {
                body = board.content.body;
            }
            if (!TextUtils.isEmpty(board.preview_url)) {
                url = board.preview_url;
            }

        }

        // Final copies for capture by the click listener.
        final String id = _id;
        final String content = body;
        final String preViewUrl = url;

        boolean useOrgShare = false;

        String type = "";
        if (!TextUtils.isEmpty(preViewUrl)) {
            useOrgShare = true;
            type = preViewUrl;
        } else {
            if (!TextUtils.isEmpty(content)) {
                type = LinkEnabledTextView.findUrlFromText(content);
                if (!TextUtils.isEmpty(type))
                    useOrgShare = true;
            }
        }

        final String orgUrl = type;

        // Labels are taken by position, so each string array must hold at least as many entries as
        // items added below, in the same order.
        String[] itemArr = activity.getResources().getStringArray(useOrgShare ? R.array.original_url_share_item_list : R.array.share_item_list);
        final List<ListDlg.Item> items = new ArrayList<>();

        if (!useOrgShare) {
            items.add(new ListDlg.Item(itemArr[0], _ID.URL_COPY));
            items.add(new ListDlg.Item(itemArr[1], _ID.CONTENT_COPY));
            items.add(new ListDlg.Item(itemArr[2], _ID.URL_SHARE));
        } else {
            items.add(new ListDlg.Item(itemArr[0], _ID.ORG_URL_COPY));
            items.add(new ListDlg.Item(itemArr[1], _ID.URL_COPY));
            items.add(new ListDlg.Item(itemArr[2], _ID.CONTENT_COPY));
            items.add(new ListDlg.Item(itemArr[3], _ID.ORG_URL_SHARE));
            items.add(new ListDlg.Item(itemArr[4], _ID.URL_SHARE));
        }

        ListDlg.show(activity, activity.getString(R.string.choice_works), items); {

            // The listener is set after show() on the object ListDlg.instance() returns.
            ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
                @Override
                public void onItemClick(int index) {

                    ListDlg.Item item = items.get(index);
                    if (item == null) return;

                    if ((_ID)item.obj == _ID.ORG_URL_COPY) {
                        setClipBoard(activity, orgUrl);
                    } else if ((_ID)item.obj == _ID.URL_COPY) {
                        // Builds the same internal link as sendShare, so copying and sharing give
                        // identical text.
                        setClipBoard(activity, Consts.getShareUrl() + startUrl + "/" + id);
                    } else if ((_ID)item.obj == _ID.CONTENT_COPY) {
                        if(!TextUtils.isEmpty(content)) {
                            setClipBoard(activity, content);
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.toast_text_content_body_empty), Toast.LENGTH_SHORT).show();
                        }
                    } else if ((_ID)item.obj == _ID.ORG_URL_SHARE) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra(Intent.EXTRA_TEXT, orgUrl);
                        intent.setType("text/plain");
                        intent.putExtra("unlock_screen", false);
                        // Unlike URL_SHARE, this chooser is started without a request code.
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
                    } else if ((_ID)item.obj == _ID.URL_SHARE) {
                        sendShare(activity, content, id, startUrl);
                    }
                }
            });
        }


    }


    /**
     * 위치기반서비스 사용여부 check
     */
    public static void showTermsOfLocationBasedService(Context context, Callbacks.Callback2 loListener) {
        // Reports 0 once the user has agreed and ACCESS_FINE_LOCATION is granted, and -1 on cancel
        // or denial. Stored agreement skips the dialog. Dismissing the dialog without pressing a
        // button reaches neither callback path.
        Context _c = context;
        Callbacks.Callback2 mCallback = loListener;

        //agree check
        boolean isAgree = PreferenceUtil.getInstance(context).isTermsOfLocationBasedServiceAgree();
        // With agreement already stored, only the runtime permission is checked, and the dialog is
        // skipped.
        if (isAgree) {
            //권한 check
            if (!Permissions.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Permissions.with(_c).setPermissions(Manifest.permission.ACCESS_FINE_LOCATION).setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        if (null != mCallback) {
                            mCallback.onDone(0, null);
                        }
                    }
                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        if (null != mCallback) {
                            mCallback.onDone(-1, null);
                        }
                    }
                }).check();
            } else {
                if (null != mCallback) {
                    mCallback.onDone(0, null);
                }
            }
        } else {
            //위치기반서비스사용동의 layout
            View root = LayoutInflater.from(context).inflate(R.layout.layout_terms_of_location_based_service, null);

            TextView tvTermsView = root.findViewById(R.id.tv_terms_view);
            tvTermsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, TermsDetailViewActivity.class);
                    intent.putExtra("type", TermsType.T_LOCATION);
                    // Reuses an existing terms screen on top of the stack instead of stacking
                    // another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(root);
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (null != mCallback) {
                        mCallback.onDone(-1, null);
                    }
                }
            });
            AlertDialog dialog = builder.setPositiveButton(R.string.consent, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Agreement is stored before the permission request, so a later denial still
                    // leaves it saved, and the next call goes straight to the permission check.
                    PreferenceUtil.getInstance(context).setTermsOfLocationBasedServiceAgree(true);
                    //권한 check
                    if (!Permissions.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Permissions.with(_c).setPermissions(Manifest.permission.ACCESS_FINE_LOCATION).setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                if (null != mCallback) {
                                    mCallback.onDone(0, null);
                                }
                            }
                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                                if (null != mCallback) {
                                    mCallback.onDone(-1, null);
                                }
                            }
                        }).check();
                    } else {
                        if (null != mCallback) {
                            mCallback.onDone(0, null);
                        }
                    }
                }
            }).create();

            // Buttons are styled in onShow because getButton returns null before the dialog is
            // shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button b_pos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b_pos.setTextColor(ContextCompat.getColor(context, R.color.font_level6));

                    b_pos.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

                    Button b_neg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    b_neg.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                }
            });
            dialog.show();
        }
    }


    /**
     * An instance method, unlike the rest, so it needs a CommonUtil object. It sums the sizes as a
     * long and passes the decimal string to FileUtil.byteCalculation: 1024 and 2048 give "3072".
     * Any exception, such as a null list or entry, shows the formatted "0" instead.
     */
    public void setFileTotalSize(ArrayList<FileListModel> list, TextView fileSizeText) {
        try {
            long sizeTotal = 0;
            for (int i = 0; i < list.size(); i++) {
                sizeTotal += (long) list.get(i).getFileSize();
            }
            fileSizeText.setText(FileUtil.byteCalculation(String.valueOf(sizeTotal)));
        } catch (Exception e) {
            e.printStackTrace();
            fileSizeText.setText(FileUtil.byteCalculation("0"));
        }
    }

}
