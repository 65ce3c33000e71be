/*
 * Hosts the shop web page in a WebView and lets the page talk to the app. The page is loaded only
 * after re-authentication in onCreate succeeds, with the group id and stored token in its query.
 * Page messages arrive through WebViewInterface and come back here as onCustomJavaScriptListener
 * calls, which reply by running a named JavaScript function with a sequence number and a JSON
 * string. A file input on the page opens a camera-or-album dialog, and a scaled thumbnail of the
 * chosen image is handed to the pending WebView callback; captureUri, filePath and the two upload
 * callbacks carry that state from the launching method to onActivityResult. A loading overlay
 * stays up until the page reports that it has finished loading.
 */
package net.brabevel.oitalk.shop.shopwebview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.io.File;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.setting.lockscreen.UnLockScreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopMainActivity extends AppCompatActivity implements onCustomJavaScriptListener {

    private static final int REQUEST_ALBUM = 1;
    private final static String MIME_TYPE_IMAGE = "image/*";
    private final String cameraDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera/";
    /**
     * Has the same value as REQUEST_ALBUM, so a result started with this code is handled by the
     * album branch of onActivityResult.
     */
    private final static int REQUEST_PICK_IMAGE = 0x1;
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_UNLOCK_SCREEN = 900;
    /**
     * Pending file-input callback from onShowFileChooser, used from Lollipop on; doTakeUrl answers
     * it with one URI and initCallback answers it with null, and both clear it.
     */
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Pending callback from the single-URI openFileChooser variants, answered by doTakeUrl below
     * Lollipop and cleared by initCallback on any version.
     */
    private ValueCallback<Uri> uploadMessage;
    private WebView webView;
    private WebViewInterface jsInterface;
    /**
     * Set by doTakeCamera before the camera launches and by setReqPickFromAlbum; below Android N
     * it is a file URI whose path is the photo file, from N on it comes from
     * FileUtil.getUriFromFile.
     */
    private Uri captureUri = null;
    private String capturePath = "";
    /**
     * File-system path of the chosen image: set by doTakeCamera or resolved by
     * setReqPickFromAlbum, read by isEmptyCaptureUri from Android N on, and used as the thumbnail
     * source.
     */
    private String filePath = "";
    private Uri pickedUri = null;
    /**
     * Set when a list item is picked so the dialog's dismiss listener does not cancel the upload
     * callback that onActivityResult still needs.
     */
    private boolean dialogItemClicked = false;
    private boolean messageBlocked = false;

    private String groupId = "";

    private View loadingView = null;
    private LoadingProgrerss progressBar = null;
    private ImageView groupIcon = null;

    /**
     * Given to the progress bar in onCreate; any message it receives only clears messageBlocked,
     * and onDestroy drops its queued messages.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            messageBlocked = false;
        }
    };

    /**
     * Reports whether the camera produced no file. From Android N the check uses filePath, the
     * absolute path kept by doTakeCamera; earlier it uses the path of the file URI in captureUri
     * and also returns true when captureUri is null.
     */
    public boolean isEmptyCaptureUri() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isExists(filePath))
                return true;
        } else {
            if (captureUri == null || isExists(captureUri.getPath()) == false)
                return true;
        }

        return false;
    }

    /**
     * Returns false for a null or empty path as well as for a path with nothing on disk.
     */
    public boolean isExists(final String file) {
        if (TextUtils.isEmpty(file))
            return false;

        File f = new File(file);
        if (f != null && f.exists())
            return true;

        return false;
    }

    //사진 갤러리에 등록
    public void addGalleryPicture() {
        // Only below Android M does this broadcast anything: from KitKat up to M it asks the media
        // scanner to scan captureUri, below KitKat it sends a media-mounted broadcast for the
        // whole external storage root. On M and later it does nothing, and exceptions are printed
        // and swallowed.
        try {
            int sdkVer = android.os.Build.VERSION.SDK_INT;

            if (sdkVer < Build.VERSION_CODES.M) {
                Intent mIntent;
                if (sdkVer < Build.VERSION_CODES.M && sdkVer >= Build.VERSION_CODES.KITKAT) {
                    mIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mIntent.setData(captureUri);
                } else {
                    mIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://"
                                    + Environment.getExternalStorageDirectory()));
                }
                sendBroadcast(mIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getExternalStorageRoot() {
        return "" + Environment.getExternalStorageDirectory();
    }

    private static String getShopManagerDir() {
        return getExternalStorageRoot() + "/shopmanager";
    }

    private static String getTempDir() {
        return getShopManagerDir() + "/Temp";
    }

    /**
     * Resolves to the external storage root followed by /shopmanager/Temp/Temp; thumbnails are
     * written and read here.
     */
    private static String getThumbnailTempDir() {
        return getTempDir() + "/Temp";
    }

    /**
     * Reports through callback.onDone: code -1 with an empty string at once for an empty path,
     * otherwise code 0 with a file URI for the thumbnail. The scaling runs on a background thread
     * with a 1000 by 1000 limit, and the callback is posted back to the UI thread so it can answer
     * the WebView callbacks there.
     */
    protected void createThumbnail(final String path, final Callbacks.Callback2 callback) {
        if (TextUtils.isEmpty(path)) {
            if (callback != null)
                callback.onDone(-1, "");

            return;
        }

        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String thumbnailFileName = ImageUtil.createThumbnailV2(getThumbnailTempDir(), path, 1000, 1000);

                final Uri uri = Uri.fromFile(new File(getThumbnailTempDir(), thumbnailFileName));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onDone(0, uri);
                    }
                });
            }
        });
    }

    /**
     * Resolves the picked content URI to a file path in filePath, first from the MediaStore DATA
     * column and, when the query returns no row, through FileUtil.getSmartFilePath. Any exception
     * leaves filePath empty, which later makes createThumbnail report -1. The cursor is closed in
     * every case.
     */
    public void setReqPickFromAlbum(Context context, Uri requestedImageUri) {
        Cursor cursor = null;
        int column_index = 0;

        captureUri = requestedImageUri;            // 캡쳐 이미지 URI
        capturePath = "";

        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(captureUri, projection, null, null, null);

            String imagePath = "";
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();

                column_index = cursor.getColumnIndex(projection[0]);
                imagePath = cursor.getString(column_index);
            } else {
                imagePath = FileUtil.getSmartFilePath(context, captureUri);
            }

            filePath = imagePath;
        } catch (Exception e) {
            e.printStackTrace();
            filePath = "";
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Camera counterpart of setReqPickFromAlbum: the path is already known, so this only registers
     * the new photo with the gallery.
     */
    public void setReqPickFromCamera() {
        addGalleryPicture();
    }

    /**
     * Answers any pending upload callback with null, which WebView takes as a cancelled choice,
     * and clears it so no callback is answered twice. Every failure or cancel path ends here.
     */
    private void initCallback() {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
    }

    /**
     * Delivers the one chosen URI to the callback that matches the platform level and clears it. A
     * null URI or a missing callback returns without answering anything.
     */
    public void doTakeUrl(Uri uri) {
        if (uri == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (uploadMessageArray == null)
                return;

            uploadMessageArray.onReceiveValue(new Uri[]{ uri });
            uploadMessageArray = null;
        } else {
            if (uploadMessage == null)
                return;
            uploadMessage.onReceiveValue(uri);
            uploadMessage = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK: the unlock screen's result goes to the superclass, camera and
        // album set the App flag and cancel the upload, and any other code just cancels.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_UNLOCK_SCREEN) {
                super.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM) {
                App.setNotCheckingPassword(true);
                initCallback();
            } else {
                initCallback();
            }

            return;
        }

        // Success path. Both branches end in createThumbnail, where code 0 hands the thumbnail URI
        // to doTakeUrl and any other code cancels. Example: a camera photo saved at filePath
        // becomes a scaled copy in the thumbnail temp directory, and that copy's file URI is what
        // the page receives.
        switch(requestCode) {
            case REQUEST_CAMERA:
                App.setNotCheckingPassword(true);
                // The camera can return OK without writing the output file, so the file is checked
                // before it is used.
                if (isEmptyCaptureUri()) {
                    initCallback();
                    return;
                }
                setReqPickFromCamera();
                createThumbnail(
                    filePath,
                    new Callbacks.Callback2() {
                        public void onDone(final int requestId, Object thumbnailUri) {
                            if (requestId == 0) {
                                pickedUri = (Uri) thumbnailUri;
                                doTakeUrl(pickedUri);
                            } else {
                                initCallback();
                            }
                        }
                    });

                break;

            case REQUEST_ALBUM:
                App.setNotCheckingPassword(true);
                // Requires an Intent carrying a data URI; without one the upload is cancelled.
                if (isIntentDataEmpty(data)) {
                    initCallback();
                    return;
                }

                setReqPickFromAlbum(this, data.getData());

                createThumbnail(
                    filePath,
                    new Callbacks.Callback2() {
                        public void onDone(final int requestId, Object thumbnailUri) {
                            if (requestId == 0) {
                                pickedUri = (Uri) thumbnailUri;
                                doTakeUrl(pickedUri);
                            } else {
                                initCallback();
                            }
                        }
                    });

                break;
        }
    }

    private boolean isIntentDataEmpty(Intent data) {
        if (data == null || data.getData() == null) {
            return true;
        }
        return false;
    }

    /**
     * Loads every requested URL in this same WebView and returns true, so link navigation stays
     * inside the activity instead of going to another app.
     */
    private class ShopWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_main);

        // May be null when the extra is absent, in which case getUrl puts the text null in the
        // query.
        groupId = getIntent().getStringExtra("group_id");

        // The loading overlay is optional in the layout; each of its parts is looked up and used
        // only when present.
        loadingView = findViewById(R.id.loading);
        if (loadingView != null) {
            groupIcon = (ImageView) loadingView.findViewById(R.id.group_icon);
            if (groupIcon != null) {
                loadLoadingAnimation(groupIcon);
            }

            if (progressHandler != null)
                progressHandler.removeCallbacks(null);
            progressBar = (LoadingProgrerss) loadingView.findViewById(R.id.dotsProgressBar);
            if (progressBar != null) {
                progressBar.setHandler(progressHandler);
            }

            startLoading();
        }

        webView = (WebView) findViewById(R.id.wv_main);
        //웹뷰 자바스크립트 활성화
        webView.getSettings().setJavaScriptEnabled(true);
        //로컬 스토리지 사용 등록
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(true);

        //WebViewInterface 설정
        jsInterface = new WebViewInterface(this, webView);
        jsInterface.setOnCustomJavascriptListener(this);
        // Exposes the bridge to page scripts as the global object jsinterface; only methods
        // annotated with JavascriptInterface, here postMessage, can be called from the page.
        webView.addJavascriptInterface(jsInterface, "jsinterface");

        // 파일 선택 처리
        webView.setWebChromeClient(new WebChromeClient() {
            // Stores the single-URI callback and launches a content picker for images directly,
            // without the camera-or-album dialog.
            public void openFileChooser(ValueCallback<Uri> filePathCallback) {
                uploadMessage = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(MIME_TYPE_IMAGE);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }

            public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
                openFileChooser(uploadMsg, acceptType, "");
            }

            // Stores the single-URI callback and shows the camera-or-album dialog; the accept type
            // and capture hints are ignored.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                showPictureListDialog(new Callbacks.Callback1() {
                    @Override
                    public void onDone(int requestId) {

                    }
                });
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier chooser is answered with null before
                // being replaced, so it is not left waiting.
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(null);
                }

                uploadMessageArray = filePathCallback;
                showPictureListDialog(new Callbacks.Callback1() {
                    @Override
                    public void onDone(int requestId) {

                    }
                });

                // Returning true tells WebView the app has taken filePathCallback and will answer
                // it.
                return true;
            }
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A script closing the window ends the whole activity.
                finish();
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Shows the page's alert as a native dialog that can only be closed with OK, which
                // confirms the JsResult so the page's script continues; returning true marks the
                // alert as handled.
                new AlertDialog.Builder(ShopMainActivity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        });

        // From Lollipop on, mixed content is allowed in compatibility mode and cookies, including
        // third-party ones for this WebView, are accepted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        webView.setWebViewClient(new ShopWebViewClient());

        if (android.os.Build.VERSION_CODES.KITKAT <= android.os.Build.VERSION.SDK_INT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        // The page is loaded only after re-authentication reports 0; any other code leaves the
        // WebView empty and the loading overlay showing.
        reAuthenticate(
                new Callbacks.Callback1() {
                    @Override
                    public void onDone(int requestId) {
                        if (requestId == 0) {
                            // 재인증 성공 시 페이지 로드
                            webView.loadUrl(getUrl());
                        }
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressHandler != null)
            progressHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the unlock screen when a lock password is set and either the app came back to the
        // foreground or a forced run was requested. The force flag is cleared first so the next
        // resume does not launch it again.
        if ((App.isAppReturnedToForeground() || PreferenceUtil.getInstance(this).isForceRunUnlockScreen())
                && !TextUtils.isEmpty(PreferenceUtil.getInstance(this).getLockScreenPassword())) {
            PreferenceUtil.getInstance(this).setForceRunUnlockScreen(false);
            Intent intent = new Intent(this, UnLockScreenActivity.class);
            intent.putExtra("mode", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQUEST_UNLOCK_SCREEN);
        }
    }

    /**
     * Shows a two-item list where index 0 starts the camera and index 1 the album. The flag is
     * reset at the start, so a dismissal without a pick cancels the pending upload callback, while
     * a pick leaves it for onActivityResult. A finishing activity shows nothing.
     */
    public void showPictureListDialog(final Callbacks.Callback1 callback) {
        dialogItemClicked = false;
        if (isFinishing())
            return;

        ListDlg.show(this, getString(R.string.choice_works), R.array.pictures_list);
        ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
            @Override
            public void onItemClick(int selectedIndex) {
                switch(selectedIndex) {
                    case 0: doTakeCamera(); break;
                    case 1: doTakeAlbum(); break;
                }
                dialogItemClicked = true;
                if (callback != null)
                    callback.onDone(0);
            }
        });
        ListDlg.instance().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ListDlg.instance() != null) {
                    ListDlg.instance().dismiss();
                    ListDlg.close();
                }

                if (!dialogItemClicked)
                    initCallback();
            }
        });
    }

    /**
     * Creates the output file first and records its location in captureUri and filePath, since the
     * camera writes there and onActivityResult reads it back. Below Android N the URI is a plain
     * file URI; from N on it comes from FileUtil.getUriFromFile. Any exception, including having
     * no camera app to start, cancels the upload.
     */
    public void doTakeCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = FileUtil.createImageFile();

            Debug.trace("**** create new image file = " + file.getAbsolutePath());
            String fileName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureUri = FileUtil.getUriFromFile(ShopMainActivity.this, file);
                fileName = file.getAbsolutePath();
            } else {
                captureUri = Uri.fromFile(file);
                fileName = captureUri.getPath();
            }

            filePath = fileName;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            initCallback();
        }
    }

    /**
     * Opens an image picker under REQUEST_ALBUM; if launching fails, the pending upload is
     * cancelled.
     */
    public void doTakeAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
            startActivityForResult(intent, REQUEST_ALBUM);
        } catch (Exception e) {
                e.printStackTrace();
                initCallback();
        }
    }

    /**
     * Appends the group id and stored token as query values without encoding. Example: group 12
     * and token abc give the shop main URL followed by ?g=12&token=abc.
     */
    private String getUrl() {
        String url = Consts.getShopMainUrl() + "?g=" + groupId + "&token=" + PreferenceUtil.getInstance(this).getToken();

        return url;
    }

    /**
     * Compares the scheme and host, both ignoring case, and the port of the URL with those of the
     * shop main URL; path and query are ignored. A page with an uppercase host and another path
     * matches, while http against https, or an explicit port 8080 against none (-1), does not.
     * Null or empty input gives false.
     */
    private boolean isShopPage(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        Uri shop = Uri.parse(Consts.getShopMainUrl());
        Uri page = Uri.parse(url);
        return shop.getScheme() != null && shop.getScheme().equalsIgnoreCase(page.getScheme())
                && shop.getHost() != null && shop.getHost().equalsIgnoreCase(page.getHost())
                && shop.getPort() == page.getPort();
    }
    /**
     * Plays the raw loading animation through Glide in the group icon view, caching the decoded
     * resource on disk; errors only print a stack trace.
     */
    private void loadLoadingAnimation(ImageView imageView) {
        try {
            DrawableImageViewTarget gifPlay = new DrawableImageViewTarget(imageView);
            Glide.with(this).load(R.raw.shop_loading_04).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(gifPlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLoading() {
        if (progressBar != null) {
            progressBar.start();
        }
    }

    /**
     * Stops the progress dots; called once the page reports it has finished loading.
     */
    private void stopLoading() {
        if (progressBar != null) {
            progressBar.stop();
        }

        if (progressHandler != null)
            progressHandler.removeCallbacks(null);
    }

    /**
     * Passes on only the result code of ApiClient.doReAuth; callers treat 0 as success.
     */
    private void reAuthenticate(final Callbacks.Callback1 callback) {
        ApiClient.getInstance().doReAuth(new Callbacks.Callback3() {
            @Override
            public void onDone(int result, Object extra1, Object extra2) {
                if (callback != null)
                    callback.onDone(result);
            }
        });
    }

    @Override
    public void actionCall(String phoneNumber) {
        // Formats the number in national form using the SIM's region; an empty result places no
        // call.
        String displayPhoneNumber = PhoneNumberUtils.getDisplayPhoneNumberFormatNational(
                "",
                phoneNumber,
                DeviceUtil.getSimRegionCode(this));

        if (!TextUtils.isEmpty(displayPhoneNumber)) {
            CommonUtil.actionCall(this, displayPhoneNumber);
        }
    }

    @Override
    public void showErrorMessage() {
    }

    @Override
    public void closeWindow(Params params) {
        // The params sent by the page are not used.
        finish();
    }

    @Override
    public void onPageLoadingFinish(String seqno, String callback) {
        // Bridge calls arrive off the UI thread, and WebView must be driven from the UI thread, so
        // the reply is posted there.
        ShopMainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String device = DeviceUtil.getAppVersion(ShopMainActivity.this);

                JSONObject json = new JSONObject();
                try {
                    json.put("version", device);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (webView != null) {
                    // Calls the page's named function with the sequence number and a JSON string,
                    // both in single quotes. Example: callback cb and seqno 7 with app version 2.1
                    // run cb('7','{"version":"2.1"}').
                    webView.loadUrl("javascript:" + callback + "('" + seqno + "','" + json.toString() + "')");
                }

                // Loading ends here: the dots stop and the overlay is removed.
                stopLoading();
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onGetToken(String seqno, String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token is sent only to a page with the shop's scheme, host and port;
                    // otherwise no reply is made at all.
                    if (webView == null || !isShopPage(webView.getUrl())) {
                        return;
                    }
                    JSONObject jSonData = new JSONObject();
                    jSonData.put("token", PreferenceUtil.getInstance(App.context()).getToken());
                    if (webView != null) {
                        webView.loadUrl("javascript:" + callback + "('" + seqno + "','" + jSonData.toString() + "')");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onLogin(String seqno, String callback) {
        // Re-authenticates before replying, so the page receives the refreshed stored token; on
        // failure the page gets no reply.
        reAuthenticate(
                new Callbacks.Callback1() {
                    @Override
                    public void onDone(int requestId) {
                        if (requestId == 0) {
                            final String token = PreferenceUtil.getInstance(ShopMainActivity.this).getToken();

                            final JSONObject json = new JSONObject();
                            try {
                                json.put("token", token);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ShopMainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The current page is checked on the UI thread at reply time,
                                    // since it may have changed during re-authentication.
                                    if (webView == null || !isShopPage(webView.getUrl())) {
                                        return;
                                    }
                                    webView.loadUrl("javascript:"+callback+"('"+seqno+"','"+json.toString()+"')");
                                }
                            });
                        }
                    }
                }
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Back walks the WebView history first; only when there is none does the key fall through
        // to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (webView.canGoBack())
            {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
