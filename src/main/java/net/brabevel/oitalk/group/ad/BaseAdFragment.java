/*
 * Hosts one group's ad web page inside a fragment and connects it to native code. onCreateView
 * reads the group id, chat id, notification id and optional Params from the arguments, sets up the
 * web view in initView, then loads either the group's ad URL or params.url. The page calls native
 * features through the JavaScript interface listener. Native code answers by posting javascript:
 * URLs, built in callJavascript, through the handler. A shared busy flag, cleared in onPause,
 * blocks repeated dialing, talk opening and same-params popup opening, and subclasses supply the
 * URL, title, talk, popup and close behaviour.
 */
package net.brabevel.oitalk.group.ad;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import java.io.Serializable;

import net.brabevel.common.Debug;
import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.chat.ChatActivityV2;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.webview.CustomWebChromeClient;
import net.brabevel.oitalk.webview.CustomWebView;
import net.brabevel.oitalk.webview.CustomWebViewClient;
import net.brabevel.oitalk.webview.OnAdJ2NInterfaceListener;
import net.brabevel.oitalk.webview.Params;
import net.brabevel.oitalk.webview.WebViewDownloadListener;
import net.brabevel.oitalk.webview.WebViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdFragment extends BaseFragmentV2 {
    private CustomWebView webView;
    private NestedScrollView emptyView;
    private TextView refreshButton;
    private View loadingContainer;
    private ImageView loadingImage;

    /**
     * Created in onCreateView on the current looper. Methods that touch the web view from
     * callbacks post through it, and each of them returns early while it is null, both before
     * creation and after onDestroyView.
     */
    private Handler handler;

    private String groupId;
    private Group group;
    private String chatId;
    private int notiId = 0;
    /**
     * Set when the fragment was opened with Params. When null, the page is the group's ad URL and
     * the loading image is shown.
     */
    private Params params;
    private boolean popupWindow = false;

    private WebViewDownloadListener downloadListener;

    /**
     * Read and written only through the synchronized accessors, because both page callbacks and
     * lifecycle methods change it. actionCall, onOpenTalk and openPopup set it, and only onPause
     * resets it.
     */
    private boolean busy = false;

    /**
     * Posting defers the load to the handler's thread. An empty url, or a missing web view or
     * handler, drops the request silently.
     */
    private void loadUrl(final String url) {
        if(webView == null || Utils.isEmpty(url)) {
            return;
        }

        if(handler == null) {
            return;
        }

        handler.post(() -> {
            loadPageUrl(url);
        });
    }

    private void loadPageUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * With clearCache true the web view's cache, including disk files, is cleared before
     * reloading. onGroupLoaded passes params.force here.
     */
    private void reloadPage(final boolean clearCache) {
        if(webView == null) {
            return;
        }

        if(handler == null) {
            return;
        }

        handler.post(() -> {
            reloadWebView(clearCache);
        });
    }

    private void reloadWebView(boolean clearCache) {
        if(clearCache) {
            webView.clearCache(true);
        }

        webView.reload();
    }

    /**
     * Only the lower-cased host is compared against the suffix, so a URL that merely mentions the
     * domain in its path or query does not pass. A null url or a URL without a host returns false.
     * This gates sending the token and showing the retry view.
     */
    private boolean isOitalkUrl(String url) {
        if(url == null) {
            return false;
        }

        String host = Uri.parse(url).getHost();
        return host != null && host.toLowerCase().endsWith(".oitalk.net");
    }

    private boolean isBusy() {
        synchronized (this) {
            return busy;
        }
    }

    private void setBusy(boolean value) {
        synchronized (this) {
            busy = value;
        }
    }

    private void onSwipeRefreshDone() {
    }

    /**
     * Does nothing before initView has found the view.
     */
    private void setEmptyViewVisible(boolean visible) {
        if(emptyView == null) {
            return;
        }

        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        onSwipeRefreshDone();
    }

    private void onRetryClick(final View v) {
        reloadPage(false);
    }

    /**
     * The Glide load of the animated loading resource starts only when showing, and again on each
     * show. Hiding just changes visibility, which isPageLoadingFinished and onBackPressed read.
     */
    private void setLoadingVisible(boolean visible) {
        if(loadingContainer == null) {
            return;
        }

        loadingContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        if(!visible) {
            return;
        }

        GlideApp.with(this)
                .load(R.raw.ad_loading)
                .into(loadingImage);
    }

    /**
     * Looks up the notification talk room for the group and the current account in the local
     * database. Returns an empty string, not null, when there is none.
     */
    protected String findRoomId(final String groupId) {
        Chatroom room = ChatroomDB.getInstance().findNotiTalkRoom(groupId, MyAccount.getInstance().getId());
        return room != null ? room._id : "";
    }

    private void clearChatId() {
        chatId = "";
    }

    /**
     * Cancels a posted notification by id through the system NotificationManager.
     */
    private void cancelNotification(Context context, int notiId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notiId);
    }

    public boolean isEquals(String id) {
        return groupId != null && groupId.equals(id);
    }

    /**
     * False before initView, when the container is still null.
     */
    public boolean isPageLoadingFinished() {
        return loadingContainer != null && loadingContainer.getVisibility() != View.VISIBLE;
    }

    /**
     * While the loading view is still up, a back press closes the whole parent activity.
     * Afterwards the press is consumed and handled later by goBackOrClose, so web history is
     * walked first.
     */
    @Override
    public boolean onBackPressed() {
        if(!isPageLoadingFinished()) {
            getParentActivity().finish();
            return super.onBackPressed();
        }

        if(handler != null) {
            handler.post(() -> {
                goBackOrClose();
            });
        }

        return true;
    }

    /**
     * Goes back in web history when possible. Otherwise it passes this fragment's own params.name,
     * or null when that is empty, to the subclass's closedWindow.
     */
    private void goBackOrClose() {
        if(webView == null || !webView.canGoBack()) {
            closedWindow(params != null && !Utils.isEmpty(params.name) ? params.name : null, params);
            return;
        }

        webView.goBack();
    }

    private void pauseWebView() {
        if(webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    /**
     * The pause is posted, so it runs after this method returns. busy is cleared right away, so
     * actions it blocked work again once the user returns.
     */
    @Override
    public void onPause() {
        handler.post(() -> {
            pauseWebView();
        });

        setBusy(false);
        super.onPause();
    }

    private void resumeWebView() {
        if(webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.post(() -> {
            resumeWebView();
        });
    }

    /**
     * Download-complete broadcasts go to the download listener. It returns false once the listener
     * is gone after onDestroyView, and any other action goes to the base class.
     */
    @Override
    public boolean onReceiver(Intent intent) {
        if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            if(downloadListener == null) {
                return false;
            }

            downloadListener.onReceive(intent);
            return true;
        }
        return super.onReceiver(intent);
    }

    /**
     * Returning true marks every touch on the empty view as handled, so the event is consumed
     * there.
     */
    private static boolean consumeTouch(View view, MotionEvent event) { return true; }

    public abstract void setTitle(String title);



    public Group getGroup() {
        return group;
    }

    public abstract String getAdUrl();
    /**
     * Appends the group id as the g query parameter without URL-encoding, e.g. base A and id 12
     * give A?g=12. A base that already has a query would get a second '?'.
     */
    private String buildAdUrl(String group_id) {
        return getAdUrl() + "?g=" + group_id;
    }

    public abstract void setViewPager(WebView webView);

    /**
     * Callback of getGroup, ignored once the activity is gone or finishing. On code 0 with a
     * non-null group it replaces the cached group and sets the title. On every outcome it still
     * reloads the page, clearing the cache when the page's params.force is true.
     */
    private void onGroupLoaded(Params params, int code, Object result) {
        Activity activity = getLifecycleActivity();
        if(activity == null || activity.isFinishing()) {
            return;
        }

        if(code == 0 && result != null) {
            Group group = ((Api.GroupInfo.Data)result).group;
            if(group != null) {
                if(this.group != null) {
                    this.group = null;
                }

                this.group = group;
                setTitle(group != null ? group.name : "");
            }
        }
        reloadPage(params != null ? params.force : false);
    }

    /**
     * Fetches this fragment's group from the API and carries the page's Params into onGroupLoaded,
     * which decides whether the reload clears the cache.
     */
    private void refreshGroup(Params params) {
        ApiClient.getInstance().getGroup(groupId, false, (code, result) -> onGroupLoaded(params, code, result));
    }

    /**
     * Called by the download listener. It shows a toast and reloads without clearing the cache.
     */
    private void onDownloadComplete() {
        showToast(getString(R.string.msg_download_complete));
        reloadPage(false);
    }

    /**
     * Every code, success or not, falls into the same branch. The page always gets a reply with
     * whatever token is stored after the refresh attempt.
     */
    private void onLoginResult(int callbackId, final String javascriptFunctionName, int code, Object result) {
        switch (code) {
            case 0:
            default:
                sendTokenToWeb(callbackId, javascriptFunctionName);
                return;
        }
    }

    /**
     * Refreshes the token with the account id and the stored client secret, then answers the page
     * through onLoginResult.
     */
    private void login(int callbackId, String javascriptFunctionName) {
        ApiClient.getInstance().refreshToken(MyAccount.getInstance().getId(),
                PreferenceUtil.getInstance().getClientSecret(),
                (code, result) -> onLoginResult(callbackId, javascriptFunctionName, code, result));
    }

    /**
     * The current URL is checked when the post runs, not when requested, so {"token": ...} goes
     * only to a page on the app's host.
     */
    private void sendTokenToWeb(int callbackId, String javascriptFunctionName) {
        if(handler == null) {
            return;
        }

        handler.post(() -> {
            if(webView == null || !isOitalkUrl(webView.getUrl())) {
                return;
            }

            try {
                JSONObject object = new JSONObject();
                object.put("token", PreferenceUtil.getInstance().getToken());
                callJavascript(callbackId, javascriptFunctionName, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Opens url with ACTION_VIEW, so another app on the device handles it.
     */
    private void openExternalBrowser(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Ignores empty URLs and posts the start through the handler.
     */
    private void postOpenExternalBrowser(final String url) {
        if(Utils.isEmpty(url)) {
            return;
        }

        if(handler == null) {
            return;
        }

        handler.post(() -> {
            openExternalBrowser(url);
        });
    }

    public abstract void openTalk(String groupId);
    public abstract void closedWindow(String name, Params params);

    public abstract void openPopupWindow(String groupId, Params params);

    /**
     * Drops the request only when busy and the params equal the ones this fragment was opened
     * with, per Params.isEquals. Otherwise it sets busy and delegates to the subclass, even when
     * already busy with different params.
     */
    private void openPopup(Params params) {
        if(isBusy() && this.params != null && params != null && this.params.isEquals(params)) {
            return;
        }

        setBusy(true);
        openPopupWindow(groupId, params);
    }

    /**
     * Calls n2js_showTalkMessage with no callback id, then cancels notification notiId through
     * NotificationUtil. Runs after the page reports that loading has finished.
     */
    public void showTalkMessage(String group_id, String chat_id, int notiId) {
        if(webView == null) {
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("group_id", group_id);
            object.put("chat_id", chat_id);

            callJavascript(0, "n2js_showTalkMessage", object);
            NotificationUtil.cancel(getParentActivity(), notiId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a javascript: URL that calls the function with one or two single-quoted string
     * arguments. Backslashes are doubled before quotes are escaped, so the escapes added for
     * quotes are not doubled again. Example: id 3, function f and {"a":"it's"} give
     * javascript:f('3','{"a":"it\'s"}'). An id of 0 or less is left out.
     */
    private void callJavascript(int callbackId, String javascriptFunctionName, JSONObject object) {
        if (webView == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append(javascriptFunctionName);
        builder.append("('");

        if(callbackId > 0) {
            builder.append(callbackId);
            builder.append("','");
        }

        builder.append(object.toString().replace("\\", "\\\\").replace("'", "\\'"));
        builder.append("')");

        loadUrl(builder.toString());
    }

    /**
     * Sends {"name": name, "params": {"foo": ...}} to n2js_onClosePopupWindow, leaving out params
     * when foo is null. Nothing is sent without a name or params.
     */
    private void notifyClosePopupWindow(final String name, Params params) {
        if(webView == null || params == null || Utils.isEmpty(name)) {
            return;
        }

        try {
            JSONObject result = new JSONObject();
            result.put("name", name);
            if(params.foo != null) {
                JSONObject jsonPopupParam = new JSONObject();
                jsonPopupParam.put("foo", params.foo);
                result.put("params", jsonPopupParam);
            }
            this.callJavascript(0, "n2js_onClosePopupWindow", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the opening Params' title, even a null one, over the cached group's name. Returns an
     * empty string when neither exists.
     */
    public String getGroupName() {
        return params != null ? params.title : (group != null ? group.name : "");
    }

    /**
     * Must run before any load. It finds the views, sends the retry button to a plain reload, and
     * installs the web client, chrome client, download listener and JavaScript interface. Finally
     * it hands the web view to the subclass through setViewPager.
     */
    @Override
    public View initView(View view) {
        webView = view.findViewById(R.id.webview);
        emptyView = view.findViewById(R.id.v_empty_view);
        emptyView.setOnTouchListener(BaseAdFragment::consumeTouch);
        refreshButton = emptyView.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this::onRetryClick);
        loadingContainer = view.findViewById(R.id.v_loading_container);
        loadingImage = loadingContainer.findViewById(R.id.iv_loading);
        webView.setDefaultSettings(false);
        webView.setWebViewClient(new CustomWebViewClient(new CustomWebViewClient.OnWebViewClientListener() {
            @Override
            public void onUrlChange(String url) {}

            // Every error hides the loading image. Only errors for URLs on the app's host with one
            // of the listed codes bring up the retry view; other hosts or codes leave the page as
            // it is.
            @Override
            public void onError(final WebResourceError error, int errorCode, String url) {
                setLoadingVisible(false);
                if(isOitalkUrl(url)) {
                    switch (errorCode) {
                        case WebViewClient.ERROR_AUTHENTICATION:
                        case WebViewClient.ERROR_BAD_URL:
                        case WebViewClient.ERROR_CONNECT:
                        case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                        case WebViewClient.ERROR_FILE:
                        case WebViewClient.ERROR_FILE_NOT_FOUND:
                        case WebViewClient.ERROR_HOST_LOOKUP:
                        case WebViewClient.ERROR_IO:
                        case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                        case WebViewClient.ERROR_REDIRECT_LOOP:
                        case WebViewClient.ERROR_TIMEOUT:
                        case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                        case WebViewClient.ERROR_UNKNOWN:
                        case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                        case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                            setEmptyViewVisible(true);
                            break;
                    }
                }
            }

            // Shows the retry view when the load finished with an error and hides it otherwise, so
            // a successful retry clears it.
            @Override
            public void onFinish(String url, boolean isError) {
                setEmptyViewVisible(isError);
            }
        }));

        webView.setWebChromeClient(new CustomWebChromeClient(null) {
            // Finishes the parent activity when the page closes its window, unless isFinished()
            // already reports true.
            @Override
            public void onCloseWindow(WebView view) {
                super.onCloseWindow(view);

                if(!isFinished()) {
                    getParentActivity().finish();
                }
            }

            // Shows the alert as a native message box that outside touches can't dismiss.
            // Returning true tells the web view the dialog is handled here.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                ((MessageBox.Builder) MessageBox
                        .with(getParentActivity())
                        .setMessage(message)
                        .setCanceledOnTouchOutsideEnable(false)
                        .setOnDismissListener(confirm -> {
                            // -1 means the dialog was confirmed
                            if(confirm == -1) {
                                result.confirm();
                            }
                        }))
                        .show();

                return true;
            }

            // OK confirms and any other dismissal cancels, so the page's confirm() always gets an
            // answer.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                ((MessageBox.Builder) MessageBox
                        .with(getParentActivity())
                        .setMessage(message)
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setCanceledOnTouchOutsideEnable(false)
                        .setOnDismissListener(confirm -> {
                            if(confirm == -1) {
                                result.confirm();
                            }else {
                                result.cancel();
                            }
                        }))
                        .show();

                return true;
            }
        });


        // Also receives completion broadcasts through onReceiver.
        downloadListener = new WebViewDownloadListener(getLifecycleActivity(), this::onDownloadComplete);

        webView.setDownloadListener(downloadListener);

        webView.addJavascriptInterface(new WebViewInterface(webView, new OnAdJ2NInterfaceListener() {
            @Override
            public void onGetDeviceInfo(int i, String s) {

            }

            // Ignores empty numbers and calls made while busy. The number is formatted as a
            // national number before dialing, and busy stays set until onPause.
            @Override
            public void actionCall(String phoneNumber) {
                Debug.trace("***** 전화걸기 = " + phoneNumber);
                if(!Utils.isEmpty(phoneNumber)) {
                    if(!isBusy()) {
                        setBusy(true);
                        Utils.actionCall(getParentActivity(), PhoneNumberUtils.formattedNationalPhoneNumber(phoneNumber));
                    }
                }
            }

            @Override
            public void onGetToken(int callbackId, String javascriptFunctionName) {
                Debug.trace("+++ onGetToken");
                sendTokenToWeb(callbackId, javascriptFunctionName);
            }

            @Override
            public void onLogin(int callbackId, String javascriptFunctionName) {
                Debug.trace("***** 로그인");
                login(callbackId, javascriptFunctionName);
            }

            // Opens the group's talk once. Further requests are ignored until onPause clears busy.
            @Override
            public void onOpenTalk() {
                Debug.trace("***** 알림톡 대화창 열기");
                if(isBusy()) {
                    return;
                }

                setBusy(true);

                openTalk(groupId);
            }

            // Reloads the group info first and then the page. params.force decides whether the
            // cache is cleared.
            @Override
            public void onRefreshPage(Params params) {
                Debug.trace("***** 새로고침");
                refreshGroup(params);
            }

            // The name comes from this fragment's own Params, while closedWindow receives the
            // params the page sent.
            @Override
            public void closeWindow(Params params) {
                Debug.trace("@@@@@@@ closeWindow");
                String name = BaseAdFragment.this.params != null && !Utils.isEmpty(BaseAdFragment.this.params.name) ? BaseAdFragment.this.params.name : null;
                BaseAdFragment.this.closedWindow(name, params);
            }

            // Missing params become an empty URL, which postOpenExternalBrowser ignores.
            @Override
            public void onOpenExternalBrowser(Params params) {
                Debug.trace("***** 외부 브라우저 열기");
                String url = params != null ? params.url : "";
                postOpenExternalBrowser(url);
            }

            @Override
            public void onPopupWindow(Params params) {
                Debug.trace("***** 팝업(자식)창 열기");
                openPopup(params);
            }

            @Override
            public void onDownloadFile(Params params) {

            }

            @Override
            public void onQueryHoliday(int callbackId, Params params, String javascriptFunctionName) {

            }

            @Override
            public void onGetMyInfo(int callbackId, String javascriptFunctionName) {

            }

            @Override
            public void onGetBadges(int callbackId, String javascriptFunctionName) {

            }

            @Override
            public void onOpenExternalApp(Params params) {

            }

            // Order matters here. The loading view is hidden first, so back presses go to web
            // history, and the app version reaches the page's callback. Then the pending talk
            // message from the arguments is shown and chatId is cleared, so a later finish sends
            // an empty chat_id.
            @Override
            public void onPageLoadingFinish(int callbackId, String javascriptFunctionName) {
                Debug.trace("***** web 로딩 완료 알림");
                try {
                    setLoadingVisible(false);
                    onSwipeRefreshDone();

                    JSONObject object = new JSONObject();
                    object.put("version", DeviceUtil.getAppVersion(getParentActivity()));
                    callJavascript(callbackId, javascriptFunctionName, object);
                    showTalkMessage(groupId, chatId, notiId);
                    clearChatId();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetMyPoint(int callbackId, String javascriptFunctionName) {

            }

            @Override
            public void onShowGroupAgree(int callbackId, Params params, String javascriptFunctionName) {

            }

            @Override
            public void onAlert(int callbackId, Params params, String javascriptFunctionName) {

            }

            @Override
            public void onReportApiError(Params params) {

            }

            @Override
            public void onShowSavePointButton(Params params) {

            }

            @Override
            public void onShowQRCodeReader(int callbackId, String callFunction) {
            }

            @Override
            public void onPageLoadStart() {
                // 사용안함.
            }

            @Override
            public void onPageLoadEnd() {
                // 사용안함.
            }

            @Override
            public void onShowImage(Params params) {

            }

            @Override
            public void onPhoneCall(Params params) {

            }

            @Override
            public void onShowToast(Params params) {

            }

            @Override
            public void onShowContextMenu(int callbackId, Params params, String callbackFunction) {

            }

            @Override
            public void onShowFloatingMenu(Params params) {

            }

            @Override
            public void onShowMaps(Params params) {

            }

            @Override
            public void onShowDriverSelect(int callbackId, Params params, String callbackFunction) {

            }

            @Override
            public void onSwitchWindow(Params params) {

            }

            @Override
            public void onRefresh() {

            }
        }));

        setViewPager(webView);
        return view;
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses a chat activity already in the task. Activities
     * above it are cleared and it receives the new room id instead of a new instance being
     * created.
     */
    protected void startChatActivity(String roomId) {
        Intent intent = new Intent(getParentActivity(), ChatActivityV2.class);
        intent.putExtra("room_id", roomId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.onDestory();
        }

        webView = null;

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = null;
        params = null;
        downloadListener = null;
        super.onDestroyView();
    }

    /**
     * Missing argument keys default to empty strings or 0, and the group comes from the local
     * database. initView runs before the handler is made, and loadUrl comes after it, since
     * loadUrl drops URLs while handler is null. Without params the loading image shows and the ad
     * URL loads; with params, params.url loads and the image stays hidden.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            groupId = bundle.getString("group_id", "");
            chatId = bundle.getString("chat_id", "");
            notiId = bundle.getInt("noti_id", 0);

            Serializable value = bundle.getSerializable("params");

            if(value != null) {
                params = (Params) value;
            }

            popupWindow = bundle.getBoolean("popup_window", false);
            group = GroupDB.getInstance().get(groupId);
        }

        View rootView = inflater.inflate(R.layout.fragment_ad_v2, container, false);
        initView(rootView);

        handler = new Handler(Looper.myLooper());
        setLoadingVisible(params == null);
        loadUrl(params == null ? buildAdUrl(groupId) : params.url);
        return rootView;
    }

    /**
     * Only OK results that carry data are examined. Request 1037 forwards the popup's name and
     * params to the page, other codes go to the base class, and canceled results are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(resultCode == Activity.RESULT_OK && data != null) {
            switch(requestCode) {
                // result of a closed popup window, passed on to the page
                case 1037:
                    String name = data.getStringExtra("name");
                    Serializable value = data.getSerializableExtra("params");
                    Params openParams = value != null ? (Params)value : null;
                    notifyClosePopupWindow(name, openParams);
                    return;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
        }
    }

    /**
     * Writes the keys onCreateView reads back: group_id always, chat_id only when non-empty, and
     * params only when set. notiId and popup_window are not saved.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("group_id", groupId);

        if(!Utils.isEmpty(chatId)) {
            outState.putString("chat_id", chatId);
        }

        if(params != null) {
            outState.putSerializable("params", params);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
