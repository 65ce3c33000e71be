/*
 * Hosts a Cordova web view inside a fragment and bridges the page and the native app in both
 * directions. The page calls native code through the object registered as "jsinterface". Each
 * handler either acts on the UI or gathers data, often on the disk IO executor, then answers
 * through callJs. callJs turns a JSONObject into a "javascript:callback(seqNo, json)" URL and
 * loads it through loadUrl. onCreate must read config.xml and build the Cordova interface before
 * onCreateView creates or reattaches the web view and loads the URL from the abstract getUrl. The
 * handler made in onCreateView carries work to the UI thread and is dropped in onDestroyView.
 * File-chooser callbacks, the deferred close request and the pending API error form state shared
 * between dialogs and their dismiss listeners.
 */
package net.brabevel.oitalk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.DownloadFileFromURL;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ReduceSizeOfImageWorkerV2;
import net.brabevel.common.vcard.AddContactIntent;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.HolidayTable;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Point;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.apt.AptScheduleDetailActivity;
import net.brabevel.oitalk.chat.data.ChatType;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.customview.point.PointAniBuilder;
import net.brabevel.oitalk.customview.point.PointAniView;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.HolidayTablesDB;
import net.brabevel.oitalk.database.NotiTalkDB;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.imageviewer.SimpleImageViewerActivity;
import net.brabevel.oitalk.map.MapDetailsActivity;
import net.brabevel.oitalk.setting.GuideActivity;
import net.brabevel.oitalk.webview.ExternalBrowserActivity;
import net.brabevel.oitalk.webview.MenuItem;
import net.brabevel.oitalk.webview.Meta;
import net.brabevel.oitalk.webview.OnAptHomeJ2NInterfaceListener;
import net.brabevel.oitalk.webview.Params;
import net.brabevel.oitalk.webview.WebViewInterface;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the page URL, the driver and group-agree popups, popup and window switching,
 * error display and the camera and gallery sources; everything else about the bridge lives here.
 */
public abstract class CordovaFragmentV2 extends BaseFragmentV2 implements ChatType {
    /**
     * Root of the last inflated layout. It is null only on the first onCreateView, which is how
     * that method decides between building a new web view and moving the existing one into the
     * fresh layout.
     */
    protected View vContent;
    /**
     * Chat room found from groupId in onCreateView. Badge counts are read per room, and
     * n2jsOnUpdateBadges() repeats the lookup when this is still empty.
     */
    private String roomId;
    /**
     * Pending file request from the pre-Lollipop openFileChooser path. It gets a single Uri, and
     * deliverFileUris and initCallback clear it once they have answered it.
     */
    private ValueCallback<Uri> fileChooserCallback;
    /**
     * Pending file request from onShowFileChooser on Lollipop and later. It gets an array of Uris,
     * or null to end the request without a file.
     */
    private ValueCallback<Uri[]> fileChooserCallbackLollipop;
    /**
     * Cordova wrapper around the system WebView. It is null before init and after onDestroy, and
     * most methods return early in that state.
     */
    protected CordovaWebView wv;
    /**
     * Preferences parsed from config.xml and merged with the launching Intent's extras in
     * loadConfig. Later code reads KeepRunning, DefaultVolumeStream and BackgroundColor from them,
     * so loadConfig has to run before init.
     */
    private CordovaPreferences cordovaPreferences;
    /**
     * Built in onCreate. It is handed to wv.init and routes Cordova onMessage calls back to this
     * fragment.
     */
    private CordovaInterfaceImpl cordovaInterface;
    /**
     * Taken from the "group_id" argument, defaulting to an empty string. It feeds getUrl, the room
     * lookup, badge filtering and finishWithParams.
     */
    private String groupId;
    /**
     * Optional "params" argument. When it is null, the back key closes the host activity instead
     * of being forwarded to the page.
     */
    private Params params;
    private String launchUrl;
    /**
     * Plugin list from config.xml, passed to wv.init so Cordova can register the plugins.
     */
    private ArrayList<PluginEntry> pluginEntries;
    /**
     * Handler on the looper of the thread running onCreateView, which is the UI thread. It is null
     * before onCreateView and after onDestroyView, and every posting method drops its work in that
     * state.
     */
    private Handler handler;
    /**
     * Request code handed through showFileChooser to doChooseFromGallery for the page's file
     * input.
     */
    private final int fileChooserRequestCode = 5;
    /**
     * Refreshed from the KeepRunning preference by the four-argument loadUrl, then passed to
     * handleResume on each resume.
     */
    private boolean keepRunning = true;
    /**
     * URL of the last finished page, set in onPageFinished. isUrlContains and isEquals inspect it
     * to decide which refresh or finish path applies.
     */
    private String curUrl;
    /**
     * Point-saving animation view built in initView. Its listener forwards saves to the page and
     * result or tutorial screens to the host activity.
     */
    protected PointAniBuilder builder;
    private CircularProgressIndicator progressIndicator;
    /**
     * Set when the page reports onPageLoadEnd. Badge updates are discarded until then, because the
     * page could not yet receive n2js_onUpdateBadges.
     */
    private boolean pageLoaded = false;
    /**
     * Set after the user agrees in the group agreement screen. finishWithParams reports it to the
     * caller as "force_changed_group".
     */
    private boolean forceChangedGroup = false;
    /**
     * Tells a dismissal that follows a picked source apart from a plain dismissal, so the file
     * callback is cancelled only in the second case.
     */
    private boolean chooserItemSelected = false;
    /**
     * Kept so a complaint_refresh broadcast can close a context menu that is still open.
     */
    private ListBox.Builder listBoxBuilder = null;
    /**
     * Kept so a complaint_refresh broadcast can close an alert that is still open; only
     * confirm-type boxes are closed.
     */
    private MessageBox.Builder messageBoxBuilder = null;
    /**
     * Holds "closeWindow" when the page asked to close while an error message was showing;
     * onFinish acts on it and resets it.
     */
    private String pendingAction;
    /**
     * Error whose message is currently shown. While it is set, closeWindow only records the
     * request instead of finishing.
     */
    private Params.Err pendingErr;
    /**
     * Result params of the deferred closeWindow, passed to finishWithParams once the error message
     * is dismissed.
     */
    private Params closeParams;

    /**
     * Binds the point animation to R.id.v_point and captures the progress indicator, then returns
     * the same view so onCreateView can keep using it.
     */
    @Override
    public View initView(View view) {
        builder = PointAniView.with(getContext())
                .setView(view.findViewById(R.id.v_point))
                .setListener(new PointAniBuilder.OnPointListener() {
                    @Override
                    public void onSave(String pointType, String resourceId, int point) {
                        n2jsOnSavePoint(pointType, resourceId, point);
                    }

                    @Override
                    public void onShowPointSaveResult(String pointType, String content, int point, int totalPoint) {
                        // Only a BaseActivityV2 host can show the result screen. The last argument
                        // asks for the guide while the point guide has not been read yet.
                        if (getParentActivity() instanceof BaseActivityV2 )
                            ((BaseActivityV2) getParentActivity()).startPointSaveResultActivity(pointType, content, point, totalPoint, !PreferenceUtil.getInstance().isPointReadGuide());
                    }

                    @Override
                    public void onShowTutorial(int tutorialType) {
                        if (getParentActivity() instanceof BaseActivityV2 )
                            ((BaseActivityV2) getParentActivity()).startPointGuide01Activity(tutorialType);
                    }

                    @Override
                    public void onError(int errorCode, boolean showErrorMessage) {

                        // Errors without a message are wrapped in a Params.Err and handed to the
                        // subclass through onShowError with retry off. They are also stored on
                        // params when params exists.
                        if (showErrorMessage) {
                            showErrorToast(errorCode);
                        }
                        else {
                            Params.Err err = new Params.Err();
                            err.code = errorCode;
                            if (params != null) params.err = err;
                            onShowError(err, false);
                        }
                    }
                }).build();

        progressIndicator = view.findViewById(R.id.v_progress);

        return view;
    }

    protected void startProgress() {
        // Reads the field once into a local, so the null check and the call act on the same
        // reference; the field is null until initView has run.
        final CircularProgressIndicator indicator = progressIndicator;
        if (indicator == null) return;

        indicator.show();
    }

    protected void endProgress() {
        final CircularProgressIndicator indicator = progressIndicator;
        if (indicator == null) return;
        indicator.hide();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        loadConfig();
        super.onCreate(savedInstanceState);
        cordovaInterface = makeCordovaInterface();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        String url = "";
        final Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id", "");
            url = args.getString("url", "");
            Serializable serializable = args.getSerializable("params");
            if (serializable instanceof Params) {
                params = (Params) serializable;
            }

            // Looks up the group's single chat room under a fixed first key, so later badge
            // queries can count by room.
            roomId = ChatroomDB.getInstance().findSingleRoomId("000000010000010001000000", groupId);
        }

        final View inflatedView = initView(
                inflater.inflate(R.layout.fragment_cordova, container, false)
        );

        // A recreated view, for example one coming back from the back stack, keeps the existing
        // web view and its page. A View may have only one parent, so it is first detached from the
        // old layout, because addView in createViews would throw otherwise.
        if (vContent == null) {
            init(inflatedView);
        }
        else if (wv != null) {
            View oldView = wv.getView();
            if (oldView.getParent() instanceof ViewGroup) {
                ((ViewGroup) oldView.getParent()).removeView(oldView);
            }
            createViews(inflatedView);
        }
        setContentView(inflatedView);

        // The handler must exist before the loadUrl below, because loadUrl drops the request while
        // the handler is null.
        handler = new Handler(Looper.myLooper());

        // loadUrl also ignores an empty URL or a web view that is not yet initialized, so getUrl
        // returning "" leaves the page blank.
        loadUrl(getUrl(groupId, params, url));

        return inflatedView;
    }

    /**
     * Creates the web view and wires up the JS interface, the chrome client and the web view client.
     */
    private void init(View inflatedView) {
        // Builds the Cordova web view, a system web view wrapped in Cordova layers.
        wv = createWebView();

        // Adds the web view to the layout before initialization, so the BackgroundColor preference
        // covers the area while the first page loads.
        createViews(inflatedView);

        // Initialize the web view
        if (!wv.isInitialized()) {

            // Needs onCreate to have run, which supplies cordovaInterface, pluginEntries and
            // cordovaPreferences.
            wv.init(cordovaInterface, pluginEntries, cordovaPreferences);

            WebView webView = (SystemWebView) wv.getEngine().getView();
            // Page scripts call the listener methods below through the "jsinterface" object.
            // Replies go through callJs, whose loadUrl posts to the handler when it is called off
            // the UI thread.
            webView.addJavascriptInterface(new WebViewInterface(webView, new OnAptHomeJ2NInterfaceListener() {
                @Override
                public void onOpenExternalApp(Params params) {
                    // Only the name "gayo" opens the external app, and only from a BaseActivityV2
                    // host; any other name is ignored.
                    if ("gayo".equals(params.name)
                            && getParentActivity() instanceof BaseActivityV2)
                        ((BaseActivityV2)getParentActivity()).openExternalApp("bluen.homein");
                }

                @Override
                public void onOpenExternalBrowser(Params params) {
                    openUrlInBrowser(params);
                }

                // Both load start and load end hide the spinner. Only the end also sets
                // pageLoaded, which lets badge updates through.
                @Override
                public void onPageLoadStart() {
                    endProgress();
                }

                @Override
                public void onPageLoadEnd() {
                    pageLoaded = true;

                    endProgress();
                }

                @Override
                public void onPageLoadingFinish(int seqNo, String callbackName) {
                }

                @Override
                public void onGetToken(int seqNo, String callbackName) {
                    sendToken(seqNo, callbackName);
                }

                @Override
                public void onGetMyInfo(int seqNo, String callbackName) {
                    sendMyInfo(seqNo, callbackName);
                }

                @Override
                public void onGetMyPoint(int seqNo, String callbackName) {
                    // Passes the server reply as it is. sendMyPoint falls back to the stored point
                    // when the reply is not a Point, for example on failure.
                    ApiClient.getInstance().getPoint(null, null, null, (code, data) -> sendMyPoint(seqNo, callbackName, data));
                }

                @Override
                public void onFindContacts(int seqNo, Params params, String callbackName) {
                    if (params == null) return;

                    findContactsAsync(seqNo,params, callbackName);
                }

                @Override
                public void onQueryHoliday(int seqNo, Params params, String callbackName) {
                    // The holiday query runs on the disk IO executor, and the reply reaches the UI
                    // thread through loadUrl's handler post.
                    queryHolidaysAsync(seqNo, params.start_dt, params.end_dt, callbackName);
                }

                @Override
                public void onAddContacts(int seqNo, Params params, String callbackName) {
                    if (params == null) return;

                    addContact(seqNo, params, callbackName);
                }

                @Override
                public void onDownloadFile(Params params) {
                    if (params == null || Utils.isEmpty(params.url)) return;

                    downloadOrOpenFile(params.filename, params.url);
                }

                @Override
                public void onShowDriverSelect(int seqNo, Params params, String callbackName) {
                    onShowDriverSelectPopupWindow(seqNo, params, callbackName);
                }

                @Override
                public void onShowGroupAgree(int seqNo, Params params, String callbackName) {
                    // A group already stored locally shows the agreement popup at once. Otherwise
                    // the group is fetched from the server first and the popup is shown whatever
                    // the result code was.
                    if (GroupDB.getInstance().isExist(params.group_id)) {
                        onShowGroupAgreePopupWindow(seqNo, params, callbackName);
                    }
                    else {
                        requestGroup(params.group_id, result -> showGroupAgreePopup(seqNo, params, callbackName, result));
                    }
                }

                private void showGroupAgreePopup(int seqNo, Params params, String callbackName, int result) {
                    onShowGroupAgreePopupWindow(seqNo, params, callbackName);
                }

                @Override
                public void onInviteHouseMembers(int seqNo, Params params, String callbackName) {
                    if (getParentActivity() instanceof BaseActivityV2 )
                        ((BaseActivityV2) getParentActivity()).startInviteMembersActivity(seqNo, callbackName, getGroupId());
                }

                @Override
                public void onLogin(int seqNo, String callbackName) {
                    refreshLogin(seqNo, callbackName);
                }

                @Override
                public void onRefresh() {
                    reload();
                }

                @Override
                public void onShowToast(Params params) {
                    if (params == null || Utils.isEmpty(params.text)) return;
                    showToast(params.text);
                }

                @Override
                public void onPopupWindow(Params params) {
                    showPopupWindow(params);
                }

                @Override
                public void onShowFloatingMenu(Params params) {
                }

                @Override
                public void onShowQRCodeReader(int seqNo, String callbackName) {
                    startQRCodeScanActivity(seqNo, callbackName);
                }

                @Override
                public void closeWindow(Params params) {
                    // Records the close request first. If an API error message is on screen,
                    // finishing waits until the message is dismissed, which calls onFinish and
                    // then finishWithParams.
                    closeParams = params;
                    pendingAction = "closeWindow";

                    if (pendingErr != null) return;

                    finishWithParams(params);
                }

                @Override
                public void onReportApiError(Params params) {
                    // The spinner is hidden even when the report carries no error object, in which
                    // case nothing else happens.
                    endProgress();

                    if (params == null || params.err == null) return;

                    showApiError(params);
                }

                @Override
                public void onShowMaps(Params params) {
                    if (params == null) return;

                    _Map map= new _Map();
                    map.center = params.center;
                    // Zoom defaults to 15 when the page sends none; otherwise the text is parsed,
                    // so "17" gives a zoom of 17.
                    map.zoom = Utils.isEmpty(params.zoom) ? 15 : Integer.parseInt(params.zoom);
                    map.address = params.address;

                    startMapDetailsActivity(getGroupId(), map);
                }

                @Override
                public void onShowImage(Params params) {
                    // A negative active_index is clamped to 0 by startSimpleImageViewerActivity.
                    startSimpleImageViewerActivity(params.files, params.active_index);
                }

                @Override
                public void onSwitchWindow(Params params) {
                    switchWindow(params);
                }

                @Override
                public void onShowSavePointButton(Params params) {
                    if (builder !=null) {
                        // Asks the point view to show its save button for this tag and reference
                        // id; saving later reaches n2jsOnSavePoint.
                        builder.getPoint(params.tag, params.ref_id);
                    }
                }

                @Override
                public void onAlert(int seqNo, Params params, String callbackName) {
                    showAlert(seqNo, params, callbackName);
                }

                @Override
                public void onShowContextMenu(int seqNo, Params params, String callbackName) {
                    showContextMenu(seqNo, params, callbackName);
                }

                @Override
                public void onPhoneCall(Params params) {
                    showPhoneCall(params);
                }

                @Override
                public void onGetDeviceInfo(int seqNo, String callbackName) {
                    sendDeviceInfo(seqNo, callbackName);
                }

                @Override
                public void onGetBadges(int seqNo, String callbackName) {
                    queryBadgesAsync(seqNo, callbackName);
                }

                @Override
                public void actionCall(String phoneNumber) {
                }

               }), "jsinterface");
        }

        // Hands the plugin manager to the Cordova interface once init has created it.
        cordovaInterface.onCordovaInit(wv.getPluginManager());

        // Wire the hardware volume controls to control media if desired.
        String volumePref = cordovaPreferences.getString("DefaultVolumeStream", "");
        // A "media" DefaultVolumeStream, in any letter case, makes the hardware volume keys
        // control STREAM_MUSIC. Lowercasing with Locale.ENGLISH keeps the comparison stable under
        // locales with special casing rules.
        if ("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
            getLifecycleActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        ((WebView) wv.getView()).setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) wv.getEngine()) {
            // Pre-Lollipop WebViews call these openFileChooser overloads, which have no @Override.
            // This one stores the single-Uri callback and shows the source chooser for the one
            // accepted type.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                fileChooserCallback = uploadMsg;
                String[] mimetypes = {acceptType};
                showFileChooser(mimetypes, false, fileChooserRequestCode);

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, "");
            }

            // The one-argument variant skips the chooser dialog and opens the image picker
            // directly with request code 1.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                CordovaFragmentV2.this.startActivityForResult(i, 1);

            }

            //For Lollipop+
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // Returning true tells the WebView that the callback will be answered later, by
                // deliverFileUris on success or by initCallback on cancel. Multiple selection is
                // allowed only for MODE_OPEN_MULTIPLE.
                fileChooserCallbackLollipop = filePathCallback;
                showFileChooser(fileChooserParams.getAcceptTypes(), fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, fileChooserRequestCode);

                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        ((WebView) wv.getView()).setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) wv.getEngine()) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,  url);
                // Every finished page updates curUrl, which later drives the refresh choices in
                // onActivityResult and the view-name checks in finishWithParams.
                CordovaFragmentV2.this.curUrl = url;
                Debug.trace("***** onPageFinished = " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    protected void createViews(View view) {
        // Inserted at index 0 so that children added later, such as the point view and the
        // progress indicator, are drawn on top of the web view.
        View v = wv.getView();
        v.setId(100);
        v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ConstraintLayout) view).addView(v, 0);

        // Set the background color while the web view is initializing
        if (cordovaPreferences.contains("BackgroundColor")) {
            // The color applies only when config.xml or the launching Intent defines
            // BackgroundColor; the black default is used only if that entry cannot be read as a
            // number.
            int backgroundColor = cordovaPreferences.getInteger("BackgroundColor", Color.BLACK);
            v.setBackgroundColor(backgroundColor);
        }

        // Gives the web view focus so that taps and keys reach the page as soon as it appears.
        v.requestFocusFromTouch();
    }

    private View getContentView() {
        return vContent;
    }

    private void setContentView(View contentView) {
        this.vContent = contentView;
    }

    private CordovaWebView createWebView() {
        // Creates the engine from the current preferences, so loadConfig must have run before
        // this.
        CordovaWebView webView = new CordovaWebViewImpl(createWebViewEngine());

        return webView;
    }

    private CordovaWebViewEngine createWebViewEngine() {
        return CordovaWebViewImpl.createEngine(getLifecycleActivity(), cordovaPreferences);
    }

    /**
     * Load the specified URL in the Cordova webview.
     *
     * @param url The URL to load.
     */
    public void loadUrl(String url) {
        // Does nothing before init, for an empty URL, or after onDestroyView has cleared the
        // handler. A call from a background thread, such as an executor task that built a reply,
        // is posted so the WebView is touched only on the UI thread.
        if (wv == null || !wv.isInitialized() || Utils.isEmpty(url)) return;

        final Handler handler=this.handler;
        if (handler == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            wv.loadUrl(url);
        }
        else {
            handler.post(() -> loadUrlOnMain(url));
        }
    }

    /**
     * Load the specified URL in the Cordova webview.
     */
    public void loadUrl(String url, String date, int fontsize, boolean clearHistory) {
        // Builds the query string itself. For example ("page", null, 20, false) gives
        // "page?fontscale=1.25&lan=" followed by the device language, since 20 / 16.0 = 1.25. With
        // no web view yet it first calls init on the current content view, which therefore must
        // already be set.
        if (wv == null) {
            init(getContentView());
        }
        // If keepRunning
        this.keepRunning = cordovaPreferences.getBoolean("KeepRunning", true);

        // A "?" is always appended, so the base URL must not carry its own query string.
        url = url + "?";
        if (!Utils.isEmpty(date)) url = url + "date=" + date + "&";
        if (fontsize > 0) url = url + "fontscale=" + fontsize / 16.0f + "&";
        url = url + "lan=" + DeviceUtil.getLan(getLifecycleActivity());

        wv.loadUrlIntoView(url, clearHistory);
    }

    @Override
    public void onDestroy() {
        // Cordova's destroy handling runs first, then the system WebView itself is destroyed. wv
        // is cleared so that later callJs and loadUrl calls become no-ops.
        if (wv != null) {
            wv.handleDestroy();
            WebView webView = (SystemWebView) wv.getEngine().getView();
            if (webView != null)
                webView.destroy();
        }

        wv = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The web view is kept here and only emptied of children, so a new onCreateView can
        // reattach it. Pending handler posts are dropped and the handler is cleared, which also
        // stops further posting.
        if (builder != null) {
            builder.onDestroy();
        }
        if (wv != null) {
            WebView webView = (SystemWebView) wv.getEngine().getView();
            if (webView != null)
                webView.removeAllViews();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        if(wv != null) {
            // Forwards the fragment start to Cordova so that plugins receive it.
            wv.handleStart();
        }
    }

    @Override
    public void onStop() {
        if(wv != null) {
            // Forwards the fragment stop to Cordova so that plugins receive it.
            wv.handleStop();
        }
        super.onStop();
    }

    @Override
    public void onPause() {

        // Pauses the page and its JavaScript timers. WebView.pauseTimers acts on every WebView in
        // the process, which is why resumeWebView has to undo it.
        pauseWebView();

        if (builder != null) {
            builder.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no web view there is nothing to resume, but super.onResume has already run.
        if (wv == null) return;

        if (getLifecycleActivity() != null) {
            // Force window to have focus, so application always
            // receive user input.
            getLifecycleActivity().getWindow().getDecorView().requestFocus();
        }

        // keepRunning tells Cordova whether the page kept running while in the background.
        this.wv.handleResume(this.keepRunning);

        resumeWebView();

        if (builder != null) {
            builder.onResume();
        }
    }

    @Override
    public void onReturnedToForeground() {
        // Reloads page data with a plain n2js_refresh and no invalidated caches.
        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        Debug.trace("+++++++++++ CordovaFragmentV2 onActivityResult = " + requestCode + ", " + resultCode);

        // A cancelled image pick must still release the page's pending file request through
        // initCallback; other cancelled requests are ignored.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_ADD_IMAGE) {
                initCallback();
            }
            return;
        }

        if (requestCode == REQ_CODE_ADD_IMAGE) {
            if (intent == null) return;

            // The picker returns file paths under "paths". They are resized first and then handed
            // to the file callback.
            onAttachFiles(intent.getStringArrayListExtra("paths"));
        }
        else if (requestCode == REQ_CODE_POPUP_WINDOW) {
            if (intent == null) return;

            // Handles the closed popup first, then asks MainActivity to rebuild its views when the
            // popup reports a forced group change.
            handlePopupResult(intent);

            if (intent.getBooleanExtra("force_changed_group", false)) {
                if (getParentActivity() instanceof MainActivity) {
                    Debug.trace("**** MainActivity onRefreshView()");

                    ((MainActivity) getParentActivity()).onRefreshView();
                }
            }
        }
        else if (requestCode == REQ_CODE_DEPARTMENT_SELECTION || requestCode == REQ_CODE_PARKING_SETTINGS || requestCode == REQ_CODE_SETTINGS) {
            // && binds tighter than ||, so the condition reads (guide and talk-parking-phone) or
            // house. Those pages refresh with the "house" and "apt-home" caches invalidated,
            // apt-home pages refresh with "apt-home" only, and any other page gets a plain
            // refresh.
            if (isUrlContains("guide") && isUrlContains("talk-parking-phone")
                    || isUrlContains("house")) {
                n2jsRefresh("house", "apt-home");
            }
            else if (isUrlContains("apt-home")) {
                n2jsRefresh("apt-home");
            }
            else {
                n2jsRefresh();
            }

            // Clears the stored forced-group-change flag once the refresh has been requested.
            PreferenceUtil.getInstance().setForceChangedGroup(false);

            // These request codes may return no Intent, so a missing Intent simply means nothing
            // was deleted.
            boolean delete = intent != null && intent.getBooleanExtra("delete", false);
            if (delete && getParentActivity() instanceof MainActivity) {
                ((MainActivity)getParentActivity()).onSwitchWindow("", "chat");
            }
        }
        else if (requestCode == REQ_CODE_INVITE_MEMBERS) {
            if (intent == null) return;

            // A seq_no of 0 means no page request is waiting, so no reply is sent.
            int seqNo = intent.getIntExtra("seq_no", 0);
            if (seqNo == 0) return;

            queryInviteCountAsync(seqNo, intent.getStringExtra("callback_name"), intent.getIntExtra("invite_count", 0));
        }
        else if (requestCode == REQ_CODE_ARTICLE_DETAIL) {
            onRefresh();
        }
        else if (requestCode == REQ_CODE_GROUP_USER_PROFILE) {
            onRefresh();
        }
        else if (requestCode == REQ_CODE_APT_MY_PROFILE_SETTINGS) {
            onRefresh();
        }
        else if (requestCode == REQ_CODE_POINT_SAVE_RESULT) {
            if (intent == null) return;

            String url = intent.getStringExtra("url");
            if (!Utils.isEmpty(url)) {
                startGuideActivity(url);
            }
        }
        else if (requestCode == REQ_CODE_GROUP_USER_AGREE) {
            if (intent == null) return;

            // A rejection wins: the page refreshes and nothing else happens. No answer at all does
            // nothing. An agreement refreshes, sets forceChangedGroup and, when a positive seq_no
            // came back, answers the page with agree true.
            boolean agreed = intent.getBooleanExtra("agree", false);
            if (intent.getBooleanExtra("reject", false)) {
                onRefresh();
                return;
            }

            if (!agreed) return;

            onRefresh();

            forceChangedGroup = true;

            int seqNo = intent.getIntExtra("seq_no", 0);
            String callbackName = intent.getStringExtra("callback_name");

            if (seqNo <= 0) return;

            putGroupAgree(seqNo, callbackName, true);
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Dismissing an error message is what performs a closeWindow that was deferred while the
     * message was shown.
     */
    private void onErrorDismissed(int which) {
        onFinish();
    }

    @Override
    public boolean onBackPressed() {
        // handleBackPressed returns true only when the page received the back event; otherwise the
        // superclass handles it too.
        if (handleBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onReceiver(Intent intent) {
        String action = intent.getAction();

        // A complaint refresh also closes an open context menu and any confirm-type alert, besides
        // refreshing the page.
        if ("net.brabevel.oitalk.complaint_refresh".equals(action)){
            onRefresh();
            if (listBoxBuilder != null) {
                listBoxBuilder.dismiss();
            }
            if (messageBoxBuilder != null && messageBoxBuilder.isConfirmType()) {
                messageBoxBuilder.dismiss();
            }
            return true;
        }
        else if ("net.brabevel.oitalk.visit_car_refresh".equals(action)){
            onRefresh();
            return true;
        }
        else if ("net.brabevel.oitalk.update_badge".equals(action)) {
            // Broadcasts for other groups are consumed by returning true, but they do not touch
            // this page.
            if (!isEqualsGroupId(intent.getStringExtra("group_id")))  return true;

            String type = intent.getStringExtra("type");
            String strType = "";

            // Maps the payload type to the page's badge name; any other type sends nothing.
            if (Payload.isCAType(type)) {
                strType = "consultation";
            }
            else if (Payload.isVCType(type)) {
                strType = "visit_car";
            }

            if (!Utils.isEmpty(strType)) {
                n2jsOnUpdateBadges(strType);
            }

            return true;
        }

        return super.onReceiver(intent);
    }

    private void queryInviteCountAsync(int seqNo, String callbackName, int roomCount) {
        // Echoes the invite count reported by the invite screen back to the waiting page request,
        // on the disk IO executor.
        AppExecutors.getInstance().getDiskIOExecutor().execute(()-> sendInviteCount(roomCount, seqNo, callbackName));
    }

    private void sendPhoneBookFind(int seqNo, String callbackName, Params params) {
        // The map is keyed by e164 number and holds each contact's label; it is turned into rows
        // by sendPhoneBookRows.
        Map<String, String> map =  PhoneBook.getInstance().find(App.context(), params.e164s);

        sendPhoneBookRows(seqNo, callbackName, map);
    }

    private void sendDummyPhoneBookAsync(int seqNo, String callbackName) {
        AppExecutors.getInstance().getDiskIOExecutor().execute(()-> sendSamplePhoneBook(seqNo, callbackName));
    }

    /**
     * Replies with {"rows":[{"label","e164"}, ...]}, defaulting the callback to n2js_response. A
     * row that fails to build is skipped rather than aborting the reply.
     */
    private void sendPhoneBookRows(int seqNo, String callbackName, Map<String, String> map) {
        try {
            JSONArray rows = new JSONArray();

            for (String key : map.keySet()) {
                try {
                    JSONObject row = new JSONObject();

                    row.put("label", map.get(key));
                    row.put("e164", key);

                    rows.put(row);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject result = new JSONObject();

            result.put("rows", rows);

            if (Utils.isEmpty(callbackName)) callbackName = "n2js_response";

            callJs(seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with one fixed object holding a label and an e164 key instead of a rows array,
     * through sendDummyPhoneBookAsync.
     */
    private void sendSamplePhoneBook(int seqNo, String callbackName) {
        try {
            JSONObject result = new JSONObject();

            result.put("label", "이름");
            result.put("e164", "e164");

            if (Utils.isEmpty(callbackName)) callbackName = "n2js_response";

            callJs(seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void queryHolidaysAsync(int seqNo, String startDate, String endDate, String callbackName) {
        AppExecutors.getInstance().getDiskIOExecutor().execute(()-> sendHolidays(startDate, endDate, seqNo, callbackName));
    }

    private void sendInviteCount(int roomCount, int seqNo, String callbackName) {
        try {
            JSONObject result = new JSONObject();

            result.put("invite_count", roomCount);

            if (Utils.isEmpty(callbackName)) callbackName = "n2js_response";

            callJs(seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void queryBadgesAsync(int seqNo, String callbackName) {
        AppExecutors.getInstance().getDiskIOExecutor().execute(()-> sendBadges(seqNo, callbackName));
    }

    /**
     * talk_noti is the sum of the noti, emergency and tts badges of the room; parking and poll are
     * reported separately.
     */
    private void sendBadges(int seqNo, String callbackName) {
        try {
            JSONObject result = new JSONObject();
            result.put("talk_noti", NotiTalkDB.getInstance().getBadge(roomId, "noti")
                    + NotiTalkDB.getInstance().getBadge(roomId, "emergency")
                    + NotiTalkDB.getInstance().getBadge(roomId,"tts"));
            result.put("talk_parking_phone", NotiTalkDB.getInstance().getBadge(roomId, "parking"));
            result.put("talk_poll", NotiTalkDB.getInstance().getBadge(roomId, "poll"));

            if (Utils.isEmpty(callbackName)) callbackName = "n2js_response";

            callJs(seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates its own Calendar and SimpleDateFormat, which holidayToJson reuses row by
     * row; both are not thread-safe, so sharing them only within one call keeps executor tasks
     * independent.
     */
    private void sendHolidays(String startData, String endData, int seqNo, String callbackName) {
        List<HolidayTable> holidayTables = HolidayTablesDB.getInstance().getHolidayTables(startData, endData);

        Calendar calendar=Calendar.getInstance();
        SimpleDateFormat sdf =DateUtil.initSimpleDateFormat("yyyyMMdd");

        try {
            JSONObject result = new JSONObject();

            JSONArray rows = new JSONArray();

            for(HolidayTable holidayTable: holidayTables) {
                rows.put(holidayToJson(holidayTable, calendar, sdf));
            }

            result.put("rows", rows);

            if (Utils.isEmpty(callbackName)) callbackName = "n2js_response";

            callJs(seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The start day becomes 00:00:00 and the end day 23:59:59 local time, both converted to UTC
     * strings, and the entry is marked allDay. A missing name becomes "".
     */
    private JSONObject holidayToJson(HolidayTable holidayTable, Calendar calendar, SimpleDateFormat sdf) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("title", holidayTable.name != null ? holidayTable.name : "");
        jsonObject.put("start_dt", formatDate(calendar, holidayTable.begin_date, sdf, false));
        jsonObject.put("end_dt", formatDate(calendar, holidayTable.end_date, sdf,true));
        jsonObject.put("allDay", true);

        return jsonObject;
    }

    /**
     * Parses a yyyyMMdd date and rebuilds it at the chosen time of day; Calendar.MONTH is
     * zero-based, hence the +1. A date that cannot be parsed yields "".
     */
    private String formatDate(Calendar calendar, String sourceDate, SimpleDateFormat sdf, boolean last) {
        int hourOfDay = 0, minute = 0, seconds = 0;
        if (last) {
            hourOfDay = 23;
            minute = 59;
            seconds = 59;
        }
        try {
            calendar.setTime(sdf.parse(sourceDate));

            return DateUtil.convertCurrentLocalTimeToUtc(DateUtil.getSettingDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1
                    , calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, seconds).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    private void  findContactsAsync(int seqNo, @NonNull Params params, String callbackName) {
        // With no numbers to look up no reply is sent, so the page's request stays unanswered.
        if (params.e164s == null || params.e164s.isEmpty()) return;

        AppExecutors.getInstance().getDiskIOExecutor().execute(()-> sendPhoneBookFind(seqNo, callbackName, params));
    }

    private void addContact(int seqNo, Params params, String callbackName) {
        // Opens the insert-contact screen with the number in national format. Its request code is
        // not among those handled above, so the result goes to the superclass.
        AddContactIntent.with(getParentActivity())
                .addContactName(params.name)
                .addPhoneNumber(PhoneNumberUtils.formattedNationalPhoneNumber(params.e164), "cell")
                .build(REQ_CODE_ADD_CONTACT);
    }

    /**
     * Reloads through the handler so the WebView is touched on the UI thread; the reload is
     * dropped after onDestroyView.
     */
    protected void reload() {
        final Handler handler = this.handler;
        if (handler == null) return;
        handler.post(() -> reloadWebView());
    }

    private void reloadWebView() {
        if (wv == null) return;

        ((WebView)wv.getView()).reload();
    }

    /**
     * Called once per onCreateView with the argument values; an empty result leaves the page
     * unloaded.
     */
    public abstract String getUrl(String groupId, Params params, String url);

    public abstract void onShowDriverSelectPopupWindow(int seqNo, Params params, String callbackName);

    public abstract void onShowGroupAgreePopupWindow(int seqNo, Params params, String callbackName);

    /**
     * Answers the driver selection with the chosen group user id and marks the house page for
     * refresh in the preferences.
     */
    public void changeDriver(int seqNo, String callbackName, String change) {
        try {
            JSONObject result = new JSONObject();
            result.put("group_user_id", change);

            if (Utils.isEmpty(callbackName)) callbackName = "n2js_response";

            callJs(seqNo, callbackName, result);

            PreferenceUtil.getInstance().setHouseRefresh(true);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putGroupAgree(int seqNo, String callbackName, boolean agree) {
        try {
            JSONObject result = new JSONObject();
            result.put("agree", agree);

            if (Utils.isEmpty(callbackName)) callbackName = "n2js_response";

            callJs(seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Refreshes the page, passing any cache names to invalidate; with none, the page receives a
     * plain n2js_refresh().
     */
    public void onRefresh(String... invalidateCaches) {
        n2jsRefresh(invalidateCaches);
    }

    /**
     * Camera result path. A null file means the capture was cancelled, so the page's file request
     * is released at once.
     */
    @Override
    public void onAttachFile(File file) {
        if (file == null) {
            initCallback();
            return;
        }

        int progressId = showProgress();
        List<String> paths = new ArrayList<>();
        paths.add(file.getPath());

        reduceImages(paths, (result, data) -> onFileChosen(progressId, result, data));
    }

    private void onFileChosen(int progressId, int result, Object data) {
        // data holds the Uris made by toFileUris; only the first is delivered because the camera
        // produces one image.
        List uris = data != null ? (List)data : null;
        if (uris != null && !uris.isEmpty()) {
            deliverFileUris((Uri)uris.get(0));
        }
        else {
            initCallback();
        }

        // A progress id of -1 is skipped, so hideProgress only closes a progress that was really
        // opened.
        if (progressId != -1) {
            hideProgress(progressId);
        }
    }

    @Override
    public void onAttachFiles(List<String> paths) {
        if (paths == null || paths.isEmpty()) return;

        int progressId = showProgress();

        reduceImages(paths, (result, data) -> onFilesChosen(progressId, result, data));
    }

    /**
     * Delivers every resized image as an array. deliverFileUris keeps only the first on
     * pre-Lollipop devices.
     */
    private void onFilesChosen(int progressId, int result, Object data) {
        if (data != null) {
            List uris = (List)data;
            if (!uris.isEmpty()) {
                deliverFileUris((Uri[])uris.toArray(new Uri[uris.size()]));
            }
        }

        if (progressId != -1) {
            hideProgress(progressId);
        }
    }

    /**
     * Hands the chosen files to the pending file chooser callback, or cancels it when nothing was chosen.
     */
    private void deliverFileUris(Uri... uris) {
        if (uris == null || uris.length == 0) {
            initCallback();
            return;
        }

        // The callback that matches the SDK level gets the value and is then cleared. For example,
        // three Uris reach a Lollipop-or-later page as all three, but only the first reaches an
        // older one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (fileChooserCallback != null) fileChooserCallback.onReceiveValue(uris[0]);
            fileChooserCallback = null;
        }
        else {
            if (fileChooserCallbackLollipop != null) fileChooserCallbackLollipop.onReceiveValue(uris);
            fileChooserCallbackLollipop = null;
        }
    }

    /**
     * Resizes into the cache directory with 1920 as both size arguments. Without a context the
     * callback gets SUCCESS with null data, which onFileChosen treats as a cancel.
     */
    private void reduceImages(List<String> paths, @Nullable Callbacks.Callback2 cb) {
        Context context = getContext();
        if (context == null) {
            if (cb != null) cb.onDone(Callbacks.SUCCESS, null);
            return;
        }

        ReduceSizeOfImageWorkerV2.getInstance().gets(new ReduceSizeOfImageWorkerV2.Item(context.getCacheDir().getPath(), paths, 1920, 1920,result -> {
            toFileUris(cb, result);
        }));
    }

    /**
     * Skips empty paths and reports SUCCESS even when no Uri was made; callers then see an empty
     * list.
     */
    private static void toFileUris(@Nullable Callbacks.Callback2 cb, List newPaths) {
        List uris = new ArrayList();
        if (newPaths != null && !newPaths.isEmpty()) {
            for (String newPath: (List<String>) newPaths) {
                if (Utils.isEmpty(newPath)) continue;

                uris.add(Uri.fromFile(new File(newPath)));
            }
        }

        if (cb != null) cb.onDone(Callbacks.SUCCESS, uris);
    }

    /**
     * Repeats the room lookup when onCreateView found none, then updates the three talk badges.
     */
    public void n2jsOnUpdateBadges() {
        if (Utils.isEmpty(roomId)) {
            String roomId = ChatroomDB.getInstance().findSingleRoomId("000000010000010001000000", groupId);

            this.roomId = roomId;
        }

        n2jsOnUpdateBadges("talk_noti", "talk_parking_phone", "talk_poll");
    }

    /**
     * Dropped until the page has loaded, so early badge broadcasts are lost rather than queued.
     * The counts are read on the disk IO executor.
     */
    public void n2jsOnUpdateBadges(String... types) {
        if (!pageLoaded) return;

        AppExecutors.getInstance().getDiskIOExecutor().execute(()-> updateBadges(types));
    }

    /**
     * Builds {"rows":[{"name","count"}]} and calls n2js_onUpdateBadges with seqNo 0, so no
     * sequence argument is passed. For example, ("talk_poll","news") with two poll badges and no
     * matching group gives [{"name":"talk_poll","count":2},{"name":"news","count":"null"}].
     */
    private void updateBadges(String[] types) {
        JSONArray callArr = new JSONArray();

        // An unknown type keeps the count of the previous row.
        Integer count = 0;
        for (String type: types) {
            switch (type) {
                case "talk_noti":
                case "talk_voice":
                case "talk_emerg":
                    count = NotiTalkDB.getInstance().getBadge(roomId, "noti")
                            + NotiTalkDB.getInstance().getBadge(roomId, "emergency")
                            + NotiTalkDB.getInstance().getBadge(roomId,"tts");
                    break;

                case "visit_car":
                    // visit_car and consultation always report a count of 1.
                    count = 1;
                    break;

                case "consultation":
                    count = 1;
                    break;

                case "talk_parking_phone":
                    count = NotiTalkDB.getInstance().getBadge(roomId, "parking");
                    break;
                case "talk_poll":
                    count = NotiTalkDB.getInstance().getBadge(roomId, "poll");
                    break;

                case "news":
                    // news is counted only when GroupDB finds a matching group; otherwise count
                    // becomes null.
                    count = GroupDB.getInstance().isExistNorGroup(false, "yes") ?
                            BadgeManager.getInstance().getGroupNewsBadge() : null;
                    break;
            }

            try {
                JSONObject row = new JSONObject();
                row.put("name", type);

                if (count == null) {
                    // JSONObject.put with a null value removes the key instead of storing it, so a
                    // missing count is sent as the string "null" to keep the field present.
                    row.put("count", "null");
                }
                else {
                    row.put("count", count);
                }

                callArr.put(row);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            JSONObject result = new JSONObject();

            result.put("rows", callArr);

            callJs(0, "n2js_onUpdateBadges", result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 웹뷰 브라우저의 파일선택창
     */
    private void showFileChooser(String[] mimeTypes, boolean allowMultiple, int resultCode) {
        // Reset before the dialog opens, so the dismiss listener can tell whether a source was
        // picked.
        chooserItemSelected = false;

        ListBox.with(getParentActivity(), R.array.file_select_list)
                .setOnItemClickListener((i, t) -> onChooseSourceSelected(mimeTypes, allowMultiple, resultCode, i, t))
                .setOnDismissListener(which -> onChooserDismissed(which))
                .show();
    }

    private void onChooseSourceSelected(String[] mimeTypes, boolean allowMultiple, int resultCode, int i, Object object) {
        // Item 0 opens the camera and item 1 the gallery. Any pick marks a selection, so the
        // dismissal that follows does not cancel the file request.
        switch (i) {
            case 0:
                doTakePhoto();
                break;
            case 1:
                doChooseFromGallery(mimeTypes, allowMultiple, resultCode);
                break;
            case 2:
                break;
        }
        chooserItemSelected = true;
    }

    /**
     * Subclass opens the camera; the captured file is expected back through onAttachFile.
     */
    public abstract void doTakePhoto();

    /**
     * Receives the accepted MIME types, whether several files may be chosen, and the request code
     * to use.
     */
    public abstract void doChooseFromGallery(String[] mimeTypes, boolean allowMultiple, int resultCode);

    private void onChooserDismissed(int which) {
        // Closing the dialog without choosing a source releases the page's file request.
        if (!chooserItemSelected) initCallback();
    }

    /**
     * Sends null to the pending callback for this SDK level and clears it, so the page's file
     * input ends without a file and can be opened again.
     */
    public void initCallback() {
        Debug.trace("initCallback");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (fileChooserCallback != null) fileChooserCallback.onReceiveValue(null);
            fileChooserCallback = null;
        }
        else {
            if (fileChooserCallbackLollipop != null) fileChooserCallbackLollipop.onReceiveValue(null);
            fileChooserCallbackLollipop = null;
        }
    }

    /**
     * Without params the fragment is treated as a top-level window: the subclass is told, the host
     * activity finishes and false is returned. With params the page receives n2js_onBack, the
     * event is consumed, and the page decides what to do.
     */
    private boolean handleBackPressed() {
        if (params == null) {
            onFinishWindow(groupId);

            if (getParentActivity() != null) {
                getParentActivity().finish();
            }

            return false;
        }

        callJs(0, "n2js_onBack", new JSONObject());

        return true;
    }

    /**
     * A "confirm" type gets OK and Cancel buttons. The reply's confirm value is true only when the
     * dismissal came from the positive button.
     */
    private void showAlert(int seqNo, Params params, String callbackName) {
        if (params == null) return;

        messageBoxBuilder = MessageBox.with(getParentActivity());

        if (!Utils.isEmpty(params.title)) {
            messageBoxBuilder.setTitle(params.title);
        }

        if (!Utils.isEmpty(params.type) && "confirm".equals(params.type)) {
            messageBoxBuilder.setButtonType(BaseDialog.BTNType.OKCANCEL);
        }

        if (!Utils.isEmpty(params.confirmButtonText)) {
            messageBoxBuilder.setPositiveButton(params.confirmButtonText);
        }

        if (!Utils.isEmpty(params.cancelButtonText)) {
            messageBoxBuilder.setNagativeButton(params.cancelButtonText);
        }

        if (!Utils.isEmpty(params.text)) {
            messageBoxBuilder.setMessage(params.text);
        }

        messageBoxBuilder.setOnDismissListener(which -> onMessageBoxDismissed(seqNo, callbackName, which));

        messageBoxBuilder.show();
    }

    private void onMessageBoxDismissed(int seqNo, String callbackName, int which) {
        sendConfirm(seqNo, callbackName, which == DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Shows the page's items as a list whose values are item ids. A click replies with the id and
     * a cancel replies with a null id, which JSONObject drops, so the page receives {}.
     */
    private void showContextMenu(int seqNo, Params params, String callbackName) {
        if (params == null || params.items == null || params.items.isEmpty()) return;

        List list = new ArrayList();
        for(MenuItem menuItem : params.items) {
            list.add(new LBItem(menuItem.text, menuItem.id));
        }

        listBoxBuilder = ListBox.with(getParentActivity(), list)
                .setButtonType(BaseDialog.BTNType.NONE_EXTRA)
                .setOnItemClickListener((which, item) -> onListItemClicked(seqNo, callbackName, which, item))
                .setOnCancelListener(() -> onListCancelled(seqNo, callbackName))
                .show();
    }

    private void onListItemClicked(int seqNo, String callbackName, int which, Object item) {
        // List values are the MenuItem ids, so the clicked value is a String.
        String id = item != null ? (String) item : null;
        sendContextMenuResult(seqNo, callbackName, id);
    }

    private void onListCancelled(int seqNo, String callbackName) {
        sendContextMenuResult(seqNo, callbackName, null);
    }

    private void sendContextMenuResult(int seqNo, String callbackName, Object id) {
        try {
            JSONObject result = new JSONObject();

            result.put("id", id);

            callJs(seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reply shape as sendContextMenuResult, but defaults the callback to n2js_onContextMenu.
     */
    private void sendContextMenuId(int seqNo, String callbackName, String id) {
        try {
            JSONObject result = new JSONObject();

            result.put("id", id);

            if (Utils.isEmpty(callbackName)) callbackName = "n2js_onContextMenu";

            callJs(seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with the chosen floating-menu id, defaulting the callback to n2js_onFloatingMenu.
     */
    private void sendFloatingMenuId(int seqNo, String callbackName, String id) {
        try {
            JSONObject result = new JSONObject();

            result.put("id", id);

            if (Utils.isEmpty(callbackName)) callbackName = "n2js_onFloatingMenu";

            callJs(seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with {"point":point}, defaulting the callback to n2js_response.
     */
    private void sendPoint(int seqNo, String callbackName, int point) {
        try {
            JSONObject result = new JSONObject();

            result.put("point", point);

            if (Utils.isEmpty(callbackName)) callbackName = "n2js_response";

            callJs(seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the page a point was saved, with seqNo 0 so only the object is passed, for example
     * n2js_onSavePoint({"tag":..,"ref_id":..,"point":10}).
     */
    public void n2jsOnSavePoint(String tag, String resourceId, int point) {
        try {
            JSONObject result = new JSONObject();

            result.put("tag", tag);
            result.put("ref_id", resourceId);
            result.put("point", point);

            callJs( 0, "n2js_onSavePoint", result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * seqNo -1 keeps the sequence argument out. For example, ("house","apt-home") loads
     * javascript:n2js_refresh({"invalidate_caches":["house","apt-home"]}), and no names load
     * n2js_refresh().
     */
    public void n2jsRefresh(String... caches) {
        try {
            if (caches == null || caches.length <= 0) {
                callJs(-1, "n2js_refresh", null);
                return;
            }

            JSONObject result = new JSONObject();
            JSONArray array = new JSONArray();
            for(String cache : caches) {
                array.put(cache);
            }

            result.put("invalidate_caches", array);

            callJs( -1, "n2js_refresh", result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted through the handler so the popup starts on the UI thread; dropped after
     * onDestroyView.
     */
    private void showPopupWindow(Params params) {
        final Handler handler = this.handler;
        if (handler == null) return;
        handler.post(() -> openPopupOrBrowser(params));
    }

    public abstract void startOpenPopupWindow(String groupId, Params params);

    public abstract void onShowError(Params.Err err, boolean retry);

    public abstract void onFinishWindow(String groupId);

    public abstract void onSwitchWindow(String groupId, Meta meta);

    /**
     * A target name is required; the switch is posted so the subclass runs it on the UI thread.
     */
    private void switchWindow(Params params) {
        if (handler == null || params == null || Utils.isEmpty(params.name)) return;

        handler.post(() -> switchWindowDelayed(params));
    }

    private void switchWindowDelayed(Params params) {
        onSwitchWindow(params.name, params.meta);
    }

    /**
     * Params flagged external_url open in ExternalBrowserActivity; any others, including null, go
     * to the subclass popup.
     */
    private void openPopupOrBrowser(Params params) {
        if (params != null && params.external_url) {
            openExternalBrowser(params);
            return;
        }
        startOpenPopupWindow(groupId, params);
    }

    private void openExternalBrowser(Params params) {
        if (params == null) return;

        Intent intent = new Intent(getParentActivity(), ExternalBrowserActivity.class);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    /**
     * Opens the trimmed URL in any app that handles ACTION_VIEW; when no app can, the exception is
     * caught and nothing opens.
     */
    private void openUrlInBrowser(Params params) {
        if (params == null || Utils.isEmpty(params.url)) return;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(params.url.trim()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * An AptScheduleDetailActivity host finishes itself through its own onFinish. Any other host
     * gets RESULT_OK with the params and forceChangedGroup, but only when retParams is present,
     * and is then finished in either case.
     */
    private void finishWithParams(Params retParams) {
        if (getParentActivity() == null) return;

        if (getParentActivity() instanceof AptScheduleDetailActivity) {
            ((AptScheduleDetailActivity) getParentActivity()).onFinish(groupId);
        }
        else {
            if (retParams != null) {
                Intent intent = new Intent();
                intent.putExtra("force_changed_group", forceChangedGroup);
                intent.putExtra("params", retParams);
                getParentActivity().setResult(Activity.RESULT_OK, intent);

                // Passing an empty guid makes the complaint-detail check accept any URL containing
                // that view name, since contains("") is true.
                if (isEquals(Config.getComplaintViewName(), groupId, "")
                        || isEquals(Config.getVisitCarViewName(), groupId, "")) {
                    onFinishWindow(groupId);
                }
            }
            getParentActivity().finish();
        }
    }

    private void showPhoneCall(Params params) {
        final Handler handler = this.handler;
        // Needs params for the number and name; the dialog is posted so it opens on the UI thread.
        if (handler == null || params == null) return;

        handler.post(() -> showPhoneCallBox(params));
    }

    private void showPhoneCallBox(Params params) {
        // Shows the number in national format with the contact name beneath it; the positive
        // button places the call.
        String numbers = PhoneNumberUtils.formattedNationalPhoneNumber(params.mobi_e164);
        MessageBox.with(getContext())
                .setCustomView(R.layout.layout_phone_call_box, view -> bindPhoneCallView(numbers, params, view))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setNagativeButton(getString(R.string.label_cancel))
                .setPositiveButton(getString(R.string.label_phone_call))
                .setOnDismissListener(which -> onPhoneCallConfirmed(numbers, which))
                .show();
    }

    private static void bindPhoneCallView(String numbers, Params params, View view) {
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        tvMsg.setText(numbers);

        TextView tvSubMsg = view.findViewById(R.id.tv_sub_msg);
        tvSubMsg.setText(params.name);
    }

    private void onPhoneCallConfirmed(String numbers, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            actionCall(numbers);
        }
    }

    /**
     * Downloads only on the positive button. The remote URL also serves as the file id, matching
     * the key that getLocalDownloadPath looks up.
     */
    private void onDownloadConfirmed(String path, String name, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            _File file = new _File();
            file.url = path;
            file.name = name;
            file._id = path;

            new DownloadFileFromURL(getParentActivity(), file).execute();
        }
    }

    /**
     * ACTION_CALL needs the CALL_PHONE permission; without it startActivity throws
     * SecurityException, which is caught, so no call is placed.
     */
    private void actionCall(String phoneNumber) {
        if (getParentActivity() == null) return;

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        try {
            getParentActivity().startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies {"result":true} to the page that asked for the QR reader, defaulting the callback to
     * n2js_response.
     */
    public void resultQRCodeReader(int seqNo, String callbackName) {
        try {
            JSONObject result = new JSONObject();

            result.put("result", true);

            if (Utils.isEmpty(callbackName)) callbackName = "n2js_response";

            callJs(seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with OS version, model and app version. Unlike most senders, no default callback
     * name is filled in here.
     */
    private void sendDeviceInfo(int seqNo, String callbackName) {
        JSONObject result = null;
        try {
            result = new JSONObject();

            result.put("os_ver", DeviceUtil.getOSVer());
            result.put("model", DeviceUtil.getModel());
            result.put("app_ver", DeviceUtil.getAppVersion(getContext()));

            callJs( seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no signed-in account no reply is sent. Email is included only when non-empty, and the
     * photo only when it converts to JSON.
     */
    private void sendMyInfo(int seqNo, String callbackName) {
        try {
            Account account = MyAccount.getInstance().get();
            if (account == null) return;

            JSONObject result = new JSONObject();

            result.put("account_id", account._id);
            if (!Utils.isEmpty(account.getEmail()))
                result.put("email", account.getEmail());
            result.put("name", account.getName());
            result.put("point", account.point);

            Photo photo = account.photo;
            if (photo != null) {
                JSONObject photoJson = photoToJson(photo);
                if (photoJson != null) {
                    result.put("photo", photoJson);
                }
            }

            callJs( seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the JSON cannot be built, which makes sendMyInfo leave the photo out.
     */
    private JSONObject photoToJson(Photo photo) {
        try {
            JSONObject json = new JSONObject();

            json.put("thumb_url", photo.getThumbUrl());
            json.put("url", photo.getUrl());

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void startQRCodeScanActivity(int seqNo, String callbackName) {
        // Passes seqNo and callbackName on to the scanner so its result can be routed back to the
        // waiting page request.
        if (getParentActivity() == null) return;
        ((BaseActivityV2)getParentActivity()).startQRCodeScanActivity(seqNo, callbackName, "", "", false);
    }

    private void refreshLogin(int seqNo, String callbackName) {
        // Refreshes the token for the current account. Only a result of 0 answers the page with
        // the new token; any other result leaves the request unanswered.
        ApiClient.getInstance().refreshToken(MyAccount.getInstance().getId(), PreferenceUtil.getInstance().getClientSecret(),
                (result, data) -> onTokenRefreshed(seqNo, callbackName, result, data));
    }

    private void onTokenRefreshed(int seqNo, String callbackName, int result, Object data) {
        if (result != 0) {
            // 오류 처리하지 않음
            return;
        }

        sendToken(seqNo, callbackName);
    }

    /** The points the server holds (a Point); the stored ones when the server did not answer. */
    private void sendMyPoint(int seqNo, String callbackName, Object point) {
        try {
            JSONObject result = new JSONObject();
            result.put("point", point instanceof Point ? ((Point) point).point : MyAccount.getInstance().getPoint());
            callJs(seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with the stored token and the account id.
     */
    private void sendToken(int seqNo, String callbackName) {
        try {
            JSONObject result = new JSONObject();

            result.put("token", PreferenceUtil.getInstance().getToken());
            result.put("account_id", MyAccount.getInstance().getId());

            callJs( seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies {"confirm":bool}, defaulting the callback to n2js_response.
     */
    private void sendConfirm(int seqNo, String callbackName, boolean confirm) {
        try {
            JSONObject result = new JSONObject();

            result.put("confirm", confirm);

            if (Utils.isEmpty(callbackName)) callbackName = "n2js_response";

            callJs(seqNo, callbackName, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCurUrl() {
        return this.curUrl;
    }

    /**
     * 웹브라우저 화면에 Url에 특정 문자열을 포함하는지 확인한다.
     * @param checkStr String
     * @return boolean
     */
    public boolean isUrlContains(String checkStr) {
        // False until a page has finished loading, and for an empty search string.
        String url = getCurUrl();
        return !Utils.isEmpty(url) && !Utils.isEmpty(checkStr) && url.contains(checkStr);
    }

    /**
     * 현재 view의 dialog에 해당 url의 view가 표현 되는 지 확인한다.
     * @param checkViewName Config: viewName
     * @param groupId String
     * @param guid String
     * @return boolean
     */
    public boolean isEquals(String checkViewName, String groupId, String guid) {
        // The complaint-detail view must also match the guid; any other view name only needs to
        // appear in the current URL. The groupId argument is not consulted.
        if (Config.getComplaintDetailViewName().equals(checkViewName)) {
            return getCurUrl() != null && getCurUrl().contains(checkViewName) && getCurUrl().contains(guid);
        }
        else {
            return getCurUrl() != null && getCurUrl().contains(checkViewName);
        }
    }

    /**
     * 현재 view의 groupId와 해당 groupId가 동일한지 확인한다.
     * @param groupId String
     * @return boolean
     */
    public boolean isEqualsGroupId(String groupId) {
        // False when this fragment has no group id.
        return this.groupId != null && this.groupId.equals(groupId);
    }

    /**
     * Needs at least one file; a negative index opens the first image. The flags bring an existing
     * viewer to the front instead of stacking another one.
     */
    private void startSimpleImageViewerActivity(List<_File> files, int activeIndex) {
        if (getParentActivity() == null || files == null || files.isEmpty()) return;
        Intent intent = new Intent(getParentActivity(), SimpleImageViewerActivity.class);
        intent.putExtra("files", (ArrayList<_File>)files);
        intent.putExtra("active_index", Math.max(activeIndex, 0));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void startMapDetailsActivity(String groupId, _Map map) {
        // The map opens only after the location-terms check reports 0.
        CommonUtil.showTermsOfLocationBasedService(getParentActivity(), (result, data) -> onLocationTermsAgreed(map, groupId, result, data));
    }

    private void onLocationTermsAgreed(_Map map, String groupId, int result, Object data) {
        if (result != 0) return;

        // Mode 0 and the map travel in a Bundle under "data", while the group id is a separate
        // extra.
        Intent intent = new Intent(getParentActivity(), MapDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", map);
        bundle.putInt("mode", 0);
        intent.putExtra("group_id", groupId);
        intent.putExtra("data", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void startGuideActivity(String url) {
        // Opens the guide page for the URL returned by the point result screen, wrapped in Params
        // as GuideActivity reads it.
        Intent intent = new Intent(getParentActivity(), GuideActivity.class);
        Params params = new Params();
        params.url = url;
        intent.putExtra("params", params);
        startActivity(intent);
    }

    /**
     * A file already recorded in the database and present in the download folder opens directly.
     * Otherwise the user confirms and the download starts on the positive button.
     */
    private void downloadOrOpenFile(String filename, String path) {
        String localPath = getLocalDownloadPath(path);
        if (!Utils.isEmpty((localPath))) {
            FileUtil.openFile(getParentActivity(), localPath);
            return;
        }

        String file_download_first = getString(R.string.file_download_first);
        String file_download_last = getString(R.string.file_download_last);

        MessageBox.with(getParentActivity())
                .setTitle(getString(R.string.file_download))
                .setMessage(file_download_first + filename + file_download_last)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener(which -> onDownloadConfirmed(path, filename, which))
                .show();
    }

    /**
     * Returns "" when the database has no file name or the file is gone from the download folder;
     * callers treat "" as not downloaded.
     */
    private String getLocalDownloadPath(String path) {
        String fileName = DBManager.getInstance().getLocalDownloadFileName(path);
        if (Utils.isEmpty(fileName)) return "";

        return isDownloadedFile(fileName) ? Consts.getDownloadDir() + "/" + fileName : "";
    }

    private boolean isDownloadedFile(String fileName) {
        return FileUtil.isExists(Consts.getDownloadDir(), fileName);
    }

    /**
     * config.xml 파일 로드하여 cordovaPreferences, pluginEntries, launchUrl 값을 초기화 한다.
     */
    private void loadConfig() {
        // Uses Cordova's ConfigXmlParser on the activity's config.xml. Merging the Intent extras
        // lets the preference getters also see values passed by the launcher.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getLifecycleActivity());
        cordovaPreferences = parser.getPreferences();

        // 런처에서 전달받은 값을 설정정보 bundle에 병합한다.
        if (getLifecycleActivity() != null) {
            cordovaPreferences.setPreferencesBundle(getLifecycleActivity().getIntent().getExtras());
        }

        pluginEntries = parser.getPluginEntries();
        launchUrl = parser.getLaunchUrl();
    }

    /**
     * Undoes pauseWebView: resumes the page and the process-wide JavaScript timers.
     */
    private void resumeWebView() {
        if (wv == null) return;

        SystemWebView webView = (SystemWebView) wv.getEngine().getView();

        if (webView == null) return;

        webView.onResume();
        webView.resumeTimers();
    }

    private void pauseWebView() {
        if (wv == null) return;

        SystemWebView webView = (SystemWebView) wv.getEngine().getView();

        if (webView == null) return;

        webView.onPause();
        webView.pauseTimers();
    }

    /**
     * Runs on the UI thread through the handler; wv is not checked again here.
     */
    private void loadUrlOnMain(String url) {
        wv.loadUrl(url);
    }

    private int getScreenHeight() {
        // Returns the display height; the status bar term is fixed at zero.
        int statusBarHeight = 0;
        return statusBarHeight + DisplayUtil.getDisplayHeight(getContext());
    }

    /**
     * @param errCode Params.Err.code
     */
    private void showErrorToast(int errCode) {

    }

    /**
     * Clears the shown error, then performs a deferred closeWindow if one was recorded and resets
     * that record.
     */
    private void onFinish() {
        pendingErr = null;
        if (!"closeWindow".equals(pendingAction)) return;

        finishWithParams(closeParams);

        pendingAction = "";
        closeParams = null;
    }

    /**
     * Shows the message for an API error reported by the page.
     *
     * @param params carries the reported error
     */
    private void showApiError(Params params) {
        // Records the error as pending so that a closeWindow arriving meanwhile waits for the
        // message. Codes that map to "" show nothing and go straight to onFinish. -8 goes to the
        // subclass's onShowError instead, and -4354 prefers the server's own text. Unknown codes
        // show the internal-error message.
        String message = null;
        pendingErr = params.err;
        switch(params.err.code) {
            case -100111:
            case -1:
                message = "";
                break;
            case -10002:
            case -32:
                message = getString(R.string.err_msg_already_deleted_content);
                break;
            case -8:
                onShowError(params.err, false);
                pendingErr = null;
                return;
            case -4354:
                message = params.err.msg;
                if (message == null) message = getString(R.string.msg_err_internal_error);
                break;
            case -4353:
                message = getString(R.string.msg_err_iparking_request);
                break;
            case -4341:
                message = getString(R.string.msg_err_del_exists_answer);
                break;
            case -4340:
                message = getString(R.string.msg_err_update_already_exists_answer);
                break;
            case -4351:
                message = getString(R.string.msg_err_del_exists_result);
                break;
            case -4350:
                message = getString(R.string.msg_err_update_already_exists_result);
                break;
            case -2204:
                message = getString(R.string.msg_not_enough_point);
                break;
            case -2203:
            case -2202:
            case -2201:
                message = "";
                break;
            case -4320:
                message = getString(R.string.msg_err_giftting_request);
                break;
            case -4321:
                message = getString(R.string.msg_err_giftting_internal);
                break;
            case -4322:
                message = getString(R.string.msg_err_giftting_end_of_sale);
                break;
            case -2200:
                message = getString(R.string.msg_exists_point);
                break;
            case -5003:
                message = getString(R.string.msg_err_invalid_coupon);
                break;
            case -5004:
                message = getString(R.string.msg_err_used_coupon);
                break;
            case -5005:
                message = getString(R.string.msg_err_expired_coupon);
                break;
            case -5006:
                message = getString(R.string.msg_err_not_published_coupon);
                break;
            case -4352:
                message = getString(R.string.msg_err_state_is_field_ok);
                break;
            case -4610:
                message = getString(R.string.msg_err_already_exists_car);
                break;
            case -4611:
                message = getString(R.string.msg_err_not_dirver_of_the_car);
                break;
            case -4612:
                message = getString(R.string.msg_err_remove_car_before_change);
                break;
            case -4613:
                message = getString(R.string.msg_err_cannot_be_changed_has_proven);
                break;
            case -4614:
                message = getString(R.string.msg_err_linked_parking_sms);
                break;
            default:
                message = getString(R.string.msg_err_internal_error);
                break;
        }

        if (Utils.isEmpty(message)) {
            onFinish();
            return;
        }

        // The message's dismissal resumes any deferred close through onErrorDismissed.
        showMessageBox(message, which -> onErrorDismissed(which));
    }

    @Override
    public void refresh() {
    }

    /**
     * A popup that asks for another popup opens it. Otherwise the page gets
     * n2js_onClosePopupWindow with the popup name and result, or with no argument when both are
     * absent.
     */
    private void handlePopupResult(Intent intent) {
        Serializable serializable = intent.getSerializableExtra("params");
        Params params = serializable != null ? (Params)serializable : null;
        if (params == null) return;

        if (params.popupWindow != null) {
            showPopupWindow(params.popupWindow);
        }
        else {
            try {
                JSONObject result = null;

                if (!Utils.isEmpty(params.name)) {
                    result = new JSONObject();

                    result.put("name", params.name);
                }

                if (params.result != null && !params.result.empty()) {
                    if (result == null) result = new JSONObject();

                    JSONObject json = params.result.getJsonObject();
                    if (json != null) {
                        result.put("params", json);
                    }
                }

                callJsWithFallback(0, "n2js_onClosePopupWindow", result, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a javascript: URL that calls the page function. For example, seqNo 7, "n2js_response"
     * and {"confirm":true} give javascript:n2js_response(7, {"confirm":true}). A seqNo of 0 or
     * less leaves out the sequence number. loadUrl then moves the call to the UI thread when
     * needed.
     */
    private void callJs(int seqNo, String callbackName, JSONObject arg) {
        if (wv == null) return;

        StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append(callbackName).append("(");

        if (seqNo > 0) sb.append(seqNo).append(", ");

        if (arg != null) {
            Debug.trace("+++++ str = " + arg.toString());
            sb.append(arg.toString());
        }

        sb.append(")");

        loadUrl(sb.toString());
    }

    /**
     * Like callJs, but when arg is null it passes the fallback text as the argument, or nothing
     * when that text is empty.
     */
    private void callJsWithFallback(int seqNo, String callbackName, JSONObject arg, String fallbackArg) {
        if (wv == null) return;

        StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append(callbackName).append("(");

        if (seqNo > 0) sb.append(seqNo).append(", ");

        if (arg != null) {
            sb.append(arg);
        }
        else if (!Utils.isEmpty(fallbackArg)) {
            sb.append(fallbackArg);
        }

        sb.append(")");

        loadUrl(sb.toString());
    }

    /**
     * For example ("index.html", "g1", 24) gives "index.html?group_id=g1&statusbar_height=24"; an
     * empty group id drops the group_id part.
     */
    protected String getAppendUrl(String url, String groupId, int statusBarHeight) {
        StringBuilder sb = new StringBuilder();
        sb.append(url)
                .append("?");

        if (!Utils.isEmpty(groupId)) {
            sb.append("group_id=").append(groupId).append("&");
        }

        sb.append("statusbar_height=").append(statusBarHeight);

        return sb.toString();
    }

    /**
     * Receives Cordova messages through the interface built in makeCordovaInterface; this version
     * answers null, and subclasses may override it.
     */
    public Object onMessage(String id, Object data) {
        return null;
    }

    private CordovaInterfaceImpl makeCordovaInterface() {
        // Ties the Cordova interface to the host activity and forwards its messages to this
        // fragment.
        return new CordovaInterfaceImpl(getLifecycleActivity()) {
            @Override
            public Object onMessage(String id, Object data) {
                return CordovaFragmentV2.this.onMessage(id, data);
            }
        };
    }

    /**
     * Hides the progress opened by loadGroup and passes on only the result code, dropping the
     * loaded data.
     */
    private void onGroupLoaded(int progressId, @Nullable Callbacks.Callback1 cb, int result, Object data) {
        if (progressId != -1) {
            hideProgress(progressId);
        }

        if (cb != null) cb.onDone(result);
    }

    private void requestGroup(String groupId, Callbacks.Callback1 cb) {
        // Starts on the main thread because loadGroup shows a progress indicator.
        executeMainThread(()->loadGroup(groupId, cb));
    }

    private void loadGroup(String groupId, @Nullable Callbacks.Callback1 cb) {
        // The loaded group is not used here; onShowGroupAgree relies only on the load having
        // finished before it shows the popup.
        int progressId = showProgress();
        ApiClient.getInstance().getGroup(groupId, false, true, (result, data) -> onGroupLoaded(progressId, cb, result, data));
    }

}
