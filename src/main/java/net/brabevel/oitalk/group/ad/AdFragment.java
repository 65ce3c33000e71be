/*
 * Shows a group's web ad page in a WebView and connects that page to native actions. loadView
 * finds the views and then calls setupWebView, which configures the WebView and registers a
 * JavaScript bridge named jsinterface. The bridge callbacks handle tokens, login, dialing, opening
 * the talk room, popups, refresh and load completion. They post work to the fragment's Handler and
 * answer the page by running JavaScript through loadUrl. Popups open another AdActivity for result
 * with request code 60000, and its result goes back to the page as n2js_onClosePopupWindow. Shared
 * flags (actionInProgress, pendingRefresh, resumed, pageLoaded, errorCode) decide the loading
 * overlay, the error view and when talk messages reach the page.
 */
package net.brabevel.oitalk.group.ad;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.kmc.webkit.CustomWebViewClient;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.chat.ChatActivityV2;
import net.brabevel.oitalk.customview.CustomWebView;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.shop.shopwebview.LoadingProgrerss;
import net.brabevel.oitalk.shop.shopwebview.Params;
import net.brabevel.oitalk.shop.shopwebview.WebViewInterface;
import net.brabevel.oitalk.viewpager.CustomTouchViewPager;
import net.brabevel.oitalk.webview.WebViewDownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State comes from the newInstance arguments or from the saved-state bundle in onCreateView, but
 * the ViewPager is set straight on the field and is not part of either bundle.
 */
public class AdFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout = null;
    private CustomWebView webView = null;
    /**
     * Pager that hosts this fragment. loadView hands it to the web view, and setErrorState turns
     * its paging off while the error view is shown.
     */
    private ViewPager viewPager = null;
    /**
     * Group whose ad page is loaded. refresh compares it with the incoming id to choose between
     * loading a fresh URL and a plain reload, and onReceiver ignores broadcasts for any other
     * group.
     */
    private String groupId = "";
    /**
     * Chat id waiting to be shown in the page. When loading finishes with showMessage set and this
     * is non-empty, showTalkMessage forwards it and then clears it to "" once delivered.
     */
    private String chatId = "";
    /**
     * When non-null, its url is loaded instead of the built ad URL. It also remembers the last
     * popup started, so an identical request can be ignored; it is cleared on any activity result
     * and in onDestroyView.
     */
    private Params params = null;
    /**
     * True when this fragment runs as a child popup window. It starts with pageLoaded already
     * true, and the back paths then finish the activity with RESULT_OK instead of starting the
     * main activity.
     */
    private boolean popupWindow = false;
    /**
     * Set by onResume, onStop and setUserVisibleHint. showTalkMessage and onReceiver use it to
     * tell whether the page is active.
     */
    private boolean resumed = false;
    /**
     * Set only when the page reports load completion through onPageLoadingFinish, or at creation
     * for popup windows. showTalkMessage delivers nothing until it is true.
     */
    private boolean pageLoaded = false;

    private View loadingView = null;
    private LoadingProgrerss loadingProgress = null;
    private ImageView groupIcon = null;

    /**
     * Guard against starting a second dial, chat or popup action while one is under way. dialPhone
     * clears it itself, but openChatRoom and startPopupActivity leave it set until onStop.
     */
    private boolean actionInProgress = false;
    /**
     * Set when the page asks for a refresh and cleared by onSwipeRefreshDone once loading ends.
     */
    private boolean pendingRefresh = false;

    // 오류
    private LinearLayout errorContainer = null;
    private FrameLayout contentFrame = null;
    /**
     * Reset to 0 on each page start. It takes the WebView's negative error code when a failing
     * request's URL passes isServiceUrl; below zero means the error view is shown and a reload is
     * tried when the fragment becomes visible again.
     */
    private int errorCode = 0;

    // webview 쓰레드 사용을 위한 컨트롤 핸들러(쓰레드에서 ui 및 js를 실행하기 위해 사용)
    private Handler handler = null;

    /**
     * Created in setupWebView and fed DownloadManager completion broadcasts by onReceiver. It is
     * nulled in onDestroyView, so later broadcasts are dropped.
     */
    private WebViewDownloadListener downloadListener;

    /**
     * Loads the raw loading animation into the given image view with Glide and keeps the decoded
     * resource in the disk cache. Any exception is caught and printed so that showing the overlay
     * never fails because of the image.
     */
    private void loadLoadingImage(ImageView imageView) {
        try {
            DrawableImageViewTarget target1 = new DrawableImageViewTarget(imageView);
            Glide.with(getLifecycleActivity())
                    .load(R.raw.ad_loading)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(target1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the notification talk room for the current group and account from the local database.
     * It returns null until the room has been synced, which is why onOpenTalk syncs and looks
     * again.
     */
    private Chatroom getNotiTalkRoom() {
        return DBManager.getInstance().findNotiTalkRoom(groupId, App.getAccountId());
    }

    // ------------------------------------------------------------------------------------
    // webview
    // ------------------------------------------------------------------------------------
    private String buildAdUrl(String groupId, String token) {
        // Only the group id goes into the query; for example, group id abc gives the ad base URL
        // followed by ?g=abc.
        return Consts.getAdUrl() + "?g=" + groupId;
    }

    // ------------------------------------------------------------------------------------
    // webview
    // ------------------------------------------------------------------------------------
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        // JavaScript must be on for the jsinterface bridge and for every javascript: callback this
        // class loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);

        // Cookie and mixed-content settings are applied only on Lollipop and later, because
        // setMixedContentMode and setAcceptThirdPartyCookies first appear at that API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 3rd party cookie 도 허용
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);  // 웹 내에 http 스크립트는 허용하지 않는다
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // 웹뷰 원격 디버깅 비활성화
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This setting is static, so it applies to every WebView in the process, not just this
            // one.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        // android -> web(인사이드) 메시지 전송, android web 이벤트 수신
        webView.addJavascriptInterface(
                new WebViewInterface(getLifecycleActivity(), webView, new OnAdJavaScriptListener() {
                    // Acts only when the host is not MainActivity, that is, when this is a popup
                    // AdActivity. It returns the remembered params' name together with the params
                    // from the page, so the parent's onActivityResult can forward them. With no
                    // remembered params the result intent is null, and the parent then ignores it.
                    @Override
                    public void closeWindow(Params params) {
                        Debug.trace("@@@@@@@ closeWindow");
                        if (getLifecycleActivity() != null && !(getLifecycleActivity() instanceof MainActivity)) {
                            android.content.Intent intent = null;
                            if (AdFragment.this.params != null) {
                                intent = new android.content.Intent();
                                intent.putExtra("name", AdFragment.this.params != null ? AdFragment.this.params.name : "");
                                intent.putExtra("params", params);
                            }
                            getLifecycleActivity().setResult(android.app.Activity.RESULT_OK, intent);
                            getLifecycleActivity().finish();
                        }
                    }

                    @Override
                    public void actionCall(String phoneNumber) {
                        Debug.trace("***** 전화걸기 = " +  phoneNumber);
                        // Goes through dialPhone, so the actionInProgress guard and number
                        // formatting apply.
                        dialPhone(phoneNumber);
                    }

                    @Override
                    public void onGetToken(final String data, final String callback) {
                        // Bridge methods are called on a WebView background thread, so loadUrl is
                        // posted to the main-thread handler. With callback cb and data x, the page
                        // receives cb('x','{"token":...}').
                        Debug.trace("+++ onGetToken");
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("token", PreferenceUtil.getInstance(App.context()).getToken());
                                        webView.loadUrl("javascript:" + callback + "('" + data + "','" + object.toString() + "')");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onLogin(final String data, final String callback) {
                        Debug.trace("***** 로그인");
                        // Re-authenticates through ApiClient. Only result code 0 sends the
                        // refreshed token back in the same cb('data','{"token":...}') shape as
                        // onGetToken; on failure the page gets no reply.
                        reAuthenticate(new Callbacks.Callback2() {
                            @Override
                            public void onDone(int nResultCode, Object extra) {
                                if (nResultCode == 0) {
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (webView != null) {
                                                    try {
                                                        JSONObject object = new JSONObject();
                                                        object.put("token", PreferenceUtil.getInstance(App.context()).getToken());
                                                        webView.loadUrl("javascript:" + callback + "('" + data + "','" + object.toString() + "')");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onOpenExternalBrowser(final Params params) {
                        Debug.trace("***** 외부 브라우저 열기");

                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty or null url is ignored; otherwise it is opened with
                                    // ACTION_VIEW so another app outside this WebView handles it.
                                    if (TextUtils.isEmpty(params.url)) {
                                        return;
                                    }

                                    android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(params.url));
                                    startActivity(i);
                                }
                            });
                        }
                    }

                    @Override
                    public void onOpenTalk() {
                        Debug.trace("***** 알림톡 대화창 열기");
                        // If the room is not in the database yet, the chat rooms are synced first
                        // and the lookup is repeated. The result is then shown on the main thread:
                        // either a no-room message or the chat room.
                        final Chatroom notiTalkRoom = getNotiTalkRoom();
                        if (notiTalkRoom == null) {
                            // The progress id is kept so the same indicator can be hidden after
                            // the sync; -1 is treated as "nothing shown" and skips hiding it.
                            final int progressId = App.showProgress(getLifecycleActivity());
                            syncChatRooms(new Callbacks.Callback1() {
                                @Override
                                public void onDone(int nResultCode) {
                                    final Chatroom notiTalkRoom1 = getNotiTalkRoom();
                                    if (progressId != -1) {
                                        App.hideProgress(getLifecycleActivity(), progressId);
                                    }

                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (notiTalkRoom1 == null) {
                                                    // 존재하는 알림톡 정보가 없습니다.
                                                    MessageBox.showMessage(getLifecycleActivity(), getString(R.string.msg_no_exist_noti_talk));
                                                } else {
                                                    openChatRoom(notiTalkRoom1);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            openChatRoom(notiTalkRoom);
                        }
                    }

                    @Override
                    public void showErrorMessage() {
                    }

                    @Override
                    public void onPopupWindow(final Params params) {
                        // Once onDestroyView has nulled the handler, popup requests are dropped
                        // rather than touching a detached fragment.
                        if (handler == null) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Debug.trace("***** 팝업(자식)창 열기 {");
                                startPopupActivity(params);
                                Debug.trace("***** 팝업(자식)창 열기 }");
                            }
                        });
                    }

                    @Override
                    public void onRefreshPage(final Params params) {
                        Debug.trace("***** 새로고침");
                        // 그룹 정보를 갱신한다.
                        syncGroup(groupId, new Callbacks.Callback2() {
                            @Override
                            public void onDone(int nResultCode, Object extra) {
                                if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
                                    return;
                                }

                                if (nResultCode == 0) {
                                    // In MainActivity, page 0 is selected again through
                                    // FragmentManagerHelper. In AdActivity, the title is updated
                                    // with the synced group name when one came back.
                                    if (getLifecycleActivity() instanceof MainActivity) {
                                        FragmentManagerHelper.getInstance().onPageSelected(0);
                                    }
                                    else {
                                        Group group = extra != null ? (Group) extra : null;
                                        if (group != null) {
                                            if (getLifecycleActivity() instanceof AdActivity) {
                                                ((AdActivity) getLifecycleActivity()).onUpdateTitle(group.name);
                                            }
                                        }
                                    }
                                }
                            }
                        });

                        // 웹뷰 페이지를 갱신한다.
                        if (handler != null) {
                            // Both runnables go to the same handler, and this one is posted before
                            // the reload inside reloadWebView. The overlay is therefore shown
                            // before the reload starts, and only if it is not already visible.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setPendingRefresh(true);
                                    if (loadingView.getVisibility() != View.VISIBLE) {
                                        setLoadingVisible(true, false);
                                    }
                                }
                            });
                        }
                        // A force flag in the page's params also clears the WebView cache before
                        // reloading.
                        reloadWebView(params != null ? params.force : false);
                    }

                    @Override
                    public void onPageLoadingFinish(final String data, final String callback) {
                        // Answers the page with the app version in cb('data','{"version":...}').
                        // It then marks the page loaded and hides the overlay with showMessage on,
                        // so a pending chatId is delivered, and stops any swipe spinner.
                        Debug.trace("***** web 로딩 완료 알림");
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("version", DeviceUtil.getAppVersion(getLifecycleActivity()));
                                        webView.loadUrl("javascript:" + callback + "('" + data + "','" + object.toString() + "')");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    pageLoaded = true;
                                    setLoadingVisible(false, true);
                                    onSwipeRefreshDone();
                                }
                            });
                        }
                    }
                }), "jsinterface");

        // web -> android 경고창
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true tells the WebView that the app shows the dialog itself. The
                // page's script stays blocked until result.confirm is called, which is why the
                // dialog cannot be cancelled and its only button confirms.
                new AlertDialog.Builder(getLifecycleActivity())
                        .setTitle(getString(R.string.label_alert))
                        .setMessage(message)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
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

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK maps to confirm and Cancel to cancel, so the page's confirm() returns true or
                // false accordingly. The dialog cannot be cancelled, so one of the two buttons
                // always resolves the result.
                new AlertDialog.Builder(getLifecycleActivity())
                        .setTitle(getString(R.string.label_alert))
                        .setMessage(message)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }
        });

        webView.setWebViewClient(new CustomWebViewClient(null) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debug.trace("##### shouldOverrideUrlLoading");
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Debug.trace("##### onPageStarted");
                // Clearing the code on every page start stops an earlier failure from keeping the
                // error view up after a later load succeeds.
                errorCode = 0;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, final WebResourceRequest req, final WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Debug.trace("##### onReceivedError = " + rerr.getErrorCode() + ", " + rerr.getDescription());
                    String url = req.getUrl().toString();
                    // Only failures for URLs that pass isServiceUrl are recorded; failing
                    // resources from other hosts do not switch to the error view.
                    if (isServiceUrl(url)) {
                        errorCode = rerr.getErrorCode();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Debug.trace("##### onReceivedError1 = " + errorCode + ", " + description);
                if (isServiceUrl(failingUrl)) {
                    // The errorCode parameter hides the field here, so the field has to be named
                    // through AdFragment.this.
                    AdFragment.this.errorCode = errorCode;
                }
            }

            // this will be called on devices with API 23
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Debug.trace("##### onReceivedError2");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Debug.trace("##### onPageFinished = " + url + ", errCode = " + errorCode);

                // WebView error codes are negative constants, so a value below zero means the
                // service page failed. The overlay and the swipe spinner are then dismissed here
                // instead of by the page's onPageLoadingFinish.
                if (errorCode < 0) {
                    setLoadingVisible(false, false);
                    onSwipeRefreshDone();
                }

                // Every finished page sets the error state, so a successful load shows the web
                // view again and hides the error container.
                setErrorState(errorCode < 0 ? true : false);
            }
        });

        // A finished download shows a toast and reloads the current page without clearing the
        // cache.
        downloadListener = new WebViewDownloadListener(getLifecycleActivity(), new WebViewDownloadListener.OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                showToastMessage(getString(R.string.msg_download_complete));
                reloadWebView(false);
            }
        });

        webView.setDownloadListener(downloadListener);
        // The start URL is chosen as follows: with no params, the built ad URL for the group; with
        // params, their url; with params whose url is null, the empty string.
        webView.loadUrl(params == null ? buildAdUrl(groupId, PreferenceUtil.getInstance(getLifecycleActivity()).getToken()) : params.url != null ? params.url : "");
    }

    private boolean isServiceUrl(String url) {
        // A plain substring test anywhere in the URL, so the marker may appear in the host or the
        // path; null gives false.
        return url != null && url.contains(".service.example");
    }

    /**
     * The flags have synchronized accessors because they are read and written both from bridge
     * threads (for example, dialPhone runs directly from actionCall) and from the main thread.
     */
    private synchronized boolean isPendingRefresh() {
        return this.pendingRefresh;
    }

    private synchronized boolean isActionInProgress() {
        return this.actionInProgress;
    }

    private boolean isAdActivityTop() {
        // True only when the host is an AdActivity and SysUtil reports the class name built from
        // the package name plus this suffix as the top activity.
        return (getLifecycleActivity() instanceof AdActivity) && SysUtil.isTopActivityActived(getLifecycleActivity(), getLifecycleActivity().getPackageName() + ".group.ad.Adctivity");
    }

    private boolean isMainActivityTop() {
        return (getLifecycleActivity() instanceof MainActivity) && SysUtil.isTopActivityActived(getLifecycleActivity(), getLifecycleActivity().getPackageName() + ".MainActivity");
    }

    private boolean isResumedState() {
        return this.resumed;
    }

    /**
     * Tells the page that a popup closed. With name detail and params.foo x, it runs
     * n2js_onClosePopupWindow('{"name":"detail","params":{"foo":"x"}}'); the params key is left
     * out when foo is null. Nothing is sent for an empty name or null params.
     */
    private void notifyPopupClosed(final String name, final Params params) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null && params != null && !TextUtils.isEmpty(name)) {
                    try {
                        JSONObject root = new JSONObject();
                        root.put("name", name);
                        if (params.foo != null) {
                            JSONObject object = new JSONObject();
                            object.put("foo", params.foo);
                            root.put("params", object);
                        }
                        webView.loadUrl(  "javascript:n2js_onClosePopupWindow('" + root.toString() + "')");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Starts the dots animation and loads the animated icon again each time the overlay is shown.
     * setLoadingVisible sets the overlay's actual visibility.
     */
    private void showLoading() {
        if (loadingView == null) {
            return;
        }

        if (loadingProgress != null) {
            loadingProgress.start();
        }

        if (groupIcon != null) {
            loadLoadingImage(groupIcon);
        }
    }

    /**
     * Stops the dots animation; the overlay's visibility is left to setLoadingVisible.
     */
    private void hideLoading() {
        if (loadingView == null) {
            return;
        }

        if (loadingProgress != null) {
            loadingProgress.stop();
        }

        if (handler != null) {
            handler.removeCallbacks(null);
        }
    }

    private void onErrorCode(int errorCode) {
    }

    /**
     * Adapts ApiClient's three-argument callback to the two-argument form used here, dropping the
     * second extra.
     */
    private void reAuthenticate(final Callbacks.Callback2 callback) {
        ApiClient.getInstance().doReAuth(new Callbacks.Callback3() {
            @Override
            public void onDone(int nResultCode, Object extra1, Object extra2) {
                if (callback != null) {
                    callback.onDone(nResultCode, extra1);
                }
            }
        });
    }

    /**
     * The reload is posted to the handler, so it never runs after onDestroyView has nulled it.
     * clearCache(true) also removes the WebView's cached disk files.
     */
    private void reloadWebView(final boolean clearCache) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        if (clearCache) {
                            webView.clearCache(true);
                        }
                        webView.reload();
                    }
                }
            });
        }
    }

    private void cancelTalkNotification() {
        // Called only after a talk message has been handed to the page; it removes the
        // notification posted under this fixed id.
        NotificationUtil.cancel(getLifecycleActivity(), 5);
    }

    private synchronized void setPendingRefresh(boolean enable) {
        this.pendingRefresh = enable;
    }

    private synchronized void setActionInProgress(boolean enable) {
        this.actionInProgress = enable;
    }

    private synchronized void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    /**
     * During an error, pager swiping is turned off and pull-to-refresh is turned on, so pulling
     * down becomes the way to retry. Both return to normal when the error clears.
     */
    private void setErrorState(boolean err) {
        if (webView != null) {
            webView.setVisibility(err ? View.GONE : View.VISIBLE);
        }

        if (errorContainer != null) {
            errorContainer.setVisibility(err ? View.VISIBLE : View.GONE);
            if (viewPager != null && viewPager instanceof CustomTouchViewPager) {
                ((CustomTouchViewPager) viewPager).setPagingEnabled(!err);
            }
            swipeRefreshLayout.setEnabled(err);
        }
    }

    /**
     * Hiding the overlay with showMessage set also forwards a pending chatId. Both branches end by
     * setting the overlay's visibility, so callers need not touch loadingView themselves.
     */
    private void setLoadingVisible(boolean show, boolean showMessage) {
        Debug.trace("++++ 1");
        if (this.loadingView == null) {
            Debug.trace("++++ 2");
            return;
        }

        if (show) {
            Debug.trace("++++ 3");
            showLoading();
        } else {
            Debug.trace("++++ 4");
            hideLoading();

            if (showMessage && !TextUtils.isEmpty(chatId)) {
                Debug.trace("++++ 5");
                showTalkMessage(groupId, chatId, false);
            }
        }

        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * For example, if the same params arrive twice before the first popup returns, the second
     * request is ignored; different params open a new popup. The flag stays set until onStop or
     * the next accepted request.
     */
    private void startPopupActivity(Params params) {
        // 동일한 팝업(자식) 창을 여는 중이면 다시 열지 않는다.
        if (isActionInProgress() && this.params != null && params != null) {
            if (this.params.isEquals(params)) {
                return;
            }
        }

        setActionInProgress(true);

        Debug.trace("******* startAdActivity {");
        // Remembered so that closeWindow and the duplicate check can compare against it;
        // onActivityResult clears it when the popup returns.
        this.params = params;

        Intent intent = new Intent(getLifecycleActivity(), AdActivity.class);
        intent.putExtra("group_id", this.groupId);
        intent.putExtra("popup_window", true);
        if (params != null) {
            intent.putExtra("params", params);
        }
        // Request code 60000 is the one onActivityResult matches to forward the popup's name and
        // params to the page.
        startActivityForResult(intent, 60000);
        Debug.trace("******* startAdActivity }");

    }

    /**
     * Formats the number in national form using the SIM's region; an empty result aborts and
     * releases the guard. ACTION_DIAL only opens the dialer with the number filled in, and the
     * guard is released right after starting it.
     */
    private void dialPhone(String phoneNumber) {
        if (isActionInProgress()) {
            return;
        }

        setActionInProgress(true);

        String countryIso = DeviceUtil.getSimRegionCode(getLifecycleActivity());
        phoneNumber = PhoneNumberUtils.getDisplayPhoneNumberFormatNational("", phoneNumber, countryIso);
        if (TextUtils.isEmpty(phoneNumber)) {
            setActionInProgress(false);
            return;
        }

        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        callIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(callIntent);

        setActionInProgress(false);
    }

    /**
     * Uses one2one_members when it has more than one entry and falls back to members otherwise.
     * The guard is not released here; onStop clears it once the chat screen has covered this one.
     */
    private void openChatRoom(Chatroom chatroom) {
        if (isActionInProgress()) {
            return;
        }

        setActionInProgress(true);

        List<String> members = null;
        if (chatroom.one2one_members != null && chatroom.one2one_members.size() > 1) {
            members = chatroom.one2one_members;
        } else {
            members = chatroom.members;
        }

        Intent intent = new Intent(getLifecycleActivity(), ChatActivityV2.class);
        intent.putExtra("group_id", "000000010000010001000000");
        intent.putExtra("room_id",  chatroom._id);
        intent.putStringArrayListExtra("members", (ArrayList<String>) members);
        intent.putExtra("push_alert", chatroom.isPushAlert());
        intent.putExtra("party",      false);
        intent.putExtra("is_go_to_main", false);
        intent.putExtra("notitalk", chatroom.isNotiTalk());
        // CLEAR_TOP together with SINGLE_TOP reuses an existing ChatActivityV2 instance above this
        // task's stack instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void syncChatRooms(final Callbacks.Callback1 callback) {
        // Sync is incremental: the last sync date stored for the group is passed, so only newer
        // rooms are fetched before getNotiTalkRoom is tried again.
        String lastUpdatedTime = DBManager.getInstance().getChatroomSyncDate(groupId);
        ApiClient.getInstance().syncChatrooms(groupId, lastUpdatedTime, new Callbacks.Callback3() {
            @Override
            public void onDone(int nResultCode, Object extra1, Object extra2) {
                if (callback != null) {
                    callback.onDone(nResultCode);
                }
            }
        });
    }

    private void syncGroup(String groupId, final Callbacks.Callback2 callback) {
        ApiClient.getInstance().syncGetGroup(groupId, false, new Callbacks.Callback3() {
            @Override
            public void onDone(int nResultCode, Object extra1, Object extra2) {
                // The group is passed on only when the call succeeded and returned data; otherwise
                // the callback gets null alongside the result code.
                Api.GetGroupInfo.Data data = nResultCode == 0 && extra1 != null ? (Api.GetGroupInfo.Data) extra1 : null;
                if (callback != null) {
                    callback.onDone(nResultCode, data != null ? data.group : null);
                }
            }
        });
    }
    // ------------------------------------------------------------------------------------
    // 생성자
    // ------------------------------------------------------------------------------------

    public static AdFragment newInstance(String groupId, String chatId, Params params, boolean popupWindow, ViewPager viewPager) {
        // chat_id is stored only when non-null, and onCreateView reads it with a default of "".
        // Params are stored only when present.
        AdFragment fragment = new AdFragment();
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        if (chatId != null) {
            args.putString("chat_id", chatId);
        }
        if (params != null) {
            args.putSerializable("params", params);
        }
        args.putBoolean("popup_window", popupWindow);
        fragment.setArguments(args);
        fragment.viewPager = viewPager;

        return fragment;
    }

    /**
     * Stops the pull-to-refresh spinner if it is running and clears any pending refresh; both
     * loading paths, success and error, end here.
     */
    private void onSwipeRefreshDone() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (isPendingRefresh()) {
            setPendingRefresh(false);
        }
    }

    public String getGroupId() {
        return this.groupId;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_ad;
    }

    @Override
    public View loadView(View rootView) {
        // The ordering in this method matters: views are found first, then the loading overlay is
        // set up, and setupWebView runs last, when groupId and params have already been read by
        // onCreateView.
        this.swipeRefreshLayout = rootView.findViewById(R.id.v_swipe_refresh_layout);
        this.webView = rootView.findViewById(R.id.webview);

        // Pull-to-refresh starts off; only setErrorState turns it on, so a pull can happen only
        // from the error view.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Debug.trace("@@@@@@@@@ onRefresh Done {");
                reloadWebView(false);
                Debug.trace("@@@@@@@@@ onRefresh Done }");
            }
        });

        // The pager is cast to CustomTouchViewPager, which is the type the web view expects.
        webView.setViewPager((CustomTouchViewPager) viewPager);

        // 로딩 화면
        this.loadingView = rootView.findViewById(R.id.loading);
        if (this.loadingView != null) {
            this.groupIcon = loadingView.findViewById(R.id.group_icon);
            if (handler != null) {
                handler.removeCallbacks(null);
            }
            this.loadingProgress = loadingView.findViewById(R.id.dotsProgressBar);
            if (this.loadingProgress != null) {
                // The dots animation is given the fragment's handler.
                this.loadingProgress.setHandler(handler);
            }
            // params가 없을 때만 처음부터 로딩 화면을 보인다.
            setLoadingVisible(this.params == null, false);
        }

        // 오류
        errorContainer = rootView.findViewById(R.id.v_error_container);

        setupWebView();

        return rootView;
    }

    // ------------------------------------------------------------------------------------
    // 호출 시퀀스
    // ------------------------------------------------------------------------------------

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Debug.trace("**** AdFragment onActivityCreated");
    }

    /**
     * params is cleared on every result so the next popup, even with the same params, can open.
     * Only an OK result with data for request 60000 is forwarded to the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        Debug.trace("****** AdFragment onActivityResult {");

        this.params = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 60000: {
                    String name = data.getStringExtra("name");
                    Params params = (Params) data.getSerializableExtra("params");
                    notifyPopupClosed(name, params);
                    break;
                }
            }
            Debug.trace("****** AdFragment onActivityResult }");

        }
    }

    /**
     * Unlike onBackPressed, a popup window never steps back in web history here; it always
     * finishes. Outside a popup, AdActivity returns to the main activity once there is no history
     * left.
     */
    public void goPrevPage() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null && webView.canGoBack() && !popupWindow) {
                    webView.goBack();
                } else {
                    if (!popupWindow && (getLifecycleActivity() instanceof AdActivity)) {
                        ((AdActivity) getLifecycleActivity()).startMainActivity();
                    } else {
                        getLifecycleActivity().setResult(Activity.RESULT_OK);
                        getLifecycleActivity().finish();
                    }
                }
            }
        });
    }

    public boolean isPageLoadingFinished() {
        // True once the overlay is hidden; false when the layout has no loading view.
        return loadingView != null && loadingView.getVisibility() != View.VISIBLE;
    }

    @Override
    public boolean onBackPressed() {
        if (handler == null) {
            return false;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (!popupWindow && (getLifecycleActivity() instanceof AdActivity)) {
                        ((AdActivity) getLifecycleActivity()).startMainActivity();
                    } else {
                        getLifecycleActivity().setResult(Activity.RESULT_OK);
                        getLifecycleActivity().finish();
                    }
                }
            }
        });

        // The actual navigation runs later on the handler, so the result cannot reflect it.
        return false;   // 이벤트를 처리하지 않은 것으로 반환한다.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Debug.trace("**** AdFragment onCreate");
        super.onCreate(savedInstanceState);
    }

    // 이 메소드는 화면에 보일 컨텐츠를 나타내는 뷰를 생성한다.
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.trace("**** AdFragment onCreateView");
        // The handler is created on the main thread and so posts there. onDestroyView nulls it,
        // and a new one is made when the view is created again.
        if (handler == null) {
            handler = new Handler();
        }

        // Saved state takes precedence over the arguments, so values changed through refresh
        // survive recreation.
        if (savedInstanceState != null) {
            this.groupId = savedInstanceState.getString("group_id");
            this.chatId =  savedInstanceState.getString("chat_id", "");
            this.params = (Params) savedInstanceState.getSerializable("params");
            this.popupWindow = savedInstanceState.getBoolean("popup_window", false);
            if (this.popupWindow) {
                this.pageLoaded = true; // 자식창은 페이지 로딩 완료 상태로 시작한다.
            }
        } else {
            if (getArguments() != null) {
                this.groupId = getArguments().getString("group_id");
                this.chatId = getArguments().getString("chat_id", "");
                Serializable s = getArguments().getSerializable("params");
                if (s != null) {
                    this.params = (Params) s;
                }
                this.popupWindow = getArguments().getBoolean("popup_window", false);
                if (this.popupWindow) {
                    this.pageLoaded = true; // 자식창은 페이지 로딩 완료 상태로 시작한다.
                }
            }

        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Debug.trace("**** AdFragment onDestroy");
        // The WebView is destroyed only here. onDestroyView just removes the bridge, and the field
        // is nulled so that posted work checking it does nothing.
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Debug.trace("**** AdFragment onDestroyView");
        if (webView != null) {
            webView.removeJavascriptInterface("jsinterface");
        }
        if (handler != null) {
            // Dropping every pending runnable, then nulling the handler, turns later bridge calls
            // and posts into no-ops once the view is gone.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        params = null;
        downloadListener = null;
        super.onDestroyView();
    }

    @Override
    public void onReceiver(android.content.Intent intent) {
        if (getLifecycleActivity() == null) {
            return;
        }

        String action = intent.getAction();
        // Talk broadcasts are handled only for this fragment's own group. The message is pushed to
        // the page before the background, main-page and top-activity checks, so those checks do
        // not prevent delivery.
        if (action.equals("net.brabevel.oitalk.help_me_service_mini")) {
            String groupId = intent.getStringExtra("group_id");
            if (TextUtils.isEmpty(groupId) || !(this.groupId.equals(groupId))) {
                return;
            }
            Debug.trace("++++++++++++++ AdFragment receiver ++++++++++++++++++");

            showTalkMessage(groupId, intent.getStringExtra("chat_id"), false);

            // 앱이 백그라운드인 경우 여기서 처리할 일이 없다.
            if (App.isAppBackground()) {
                return;
            }

            // 1. 메인 화면의 현재 페이지
            String mainCurrentTag = PreferenceUtil.getInstance(getLifecycleActivity()).getMainCurrentPositionTag();

            // 2. 메인 액티비티가 최상위이고 현재 페이지가 첫 페이지가 아니면 처리하지 않는다.
            if (isMainActivityTop() && !FragmentManagerHelper.getTag(FragmentManagerHelper.FM_ORGANIZATION).equals(mainCurrentTag)) {
                return;
            }

            // 3. 광고창 액티비티가 최상위가 아니면 처리하지 않는다.
            if (!isAdActivityTop()) {
                return;
            }

            if (!isResumedState()) {
                return;
            }

        } else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            if (downloadListener == null) {
                return;
            }
            downloadListener.onReceive(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // The resumed flag is set only when a web view exists, so the flag and the WebView's
            // own state move together.
            setResumed(true);
            webView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("group_id", this.groupId);
        outState.putString("chat_id", this.chatId);
        // params may be null here; onCreateView then restores null and the built ad URL is used.
        outState.putSerializable("params", this.params);
        outState.putBoolean("popup_window", this.popupWindow);

        Debug.trace("@@@@@ AdFragment onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing the guard on stop lets actions run again after returning from the dialer, chat
        // room or popup.
        setActionInProgress(false);
        setResumed(false);

        Debug.trace("**** AdFragment onStop");
    }
    // ------------------------------------------------------------------------------------
    // public 멤버 함수
    // ------------------------------------------------------------------------------------

    public void refresh(String groupId, String chatId, Params params) {
        // Changing group clears the cache and history so that going back cannot return to the
        // previous group's page. The same group only reloads the current page.
        boolean groupChanged = !this.groupId.equals(groupId);

        this.groupId = groupId;
        this.chatId = chatId;
        this.params = params;

        if (groupChanged) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                setLoadingVisible(true,false);
            }
            webView.clearCache(true);
            webView.clearHistory();
            webView.loadUrl(this.params == null ? buildAdUrl(this.groupId, PreferenceUtil.getInstance(getLifecycleActivity()).getToken()) : this.params.url != null ? this.params.url : "");
        } else {
            reloadWebView(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // As the pager shows or hides this page, the WebView is resumed or paused on the main
        // thread. Becoming visible after a failed load also retries it.
        if (isVisibleToUser) {
            if (webView != null && isVisible() && isResumed()) {
                setResumed(true);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.onResume();
                        }
                    });
                }
            }
            if (this.errorCode < 0) {
                reloadWebView(false);
            }
        } else {
            if (webView != null && isVisible() && isResumed()) {
                setResumed(false);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.onPause();
                        }
                    });
                }
            }
        }
    }

    /**
     * The post re-checks the state on the main thread. Delivery needs the page loaded and either
     * the main activity on top or this fragment resumed. After delivery chatId is cleared, so the
     * load-finished path does not send it again.
     */
    public void showTalkMessage(final String groupId, final String chatId, boolean receivedMessage) {
        if (handler == null) {
            return;
        }

        // 페이지 로딩이 끝나고 웹뷰가 활성 상태일 때만 메시지를 전달한다.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Debug.trace("+++++++++ webview activated = " + isResumedState() + ", " + isMainActivityTop() + ", " + pageLoaded);
                if (webView != null && pageLoaded && (isMainActivityTop() || isResumedState())) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("group_id", groupId);
                        object.put("chat_id", chatId);
                        // For group g1 and chat c1, this runs
                        // n2js_showTalkMessage('{"group_id":"g1","chat_id":"c1"}').
                        webView.loadUrl("javascript:n2js_showTalkMessage('" + object.toString() + "')");
                        Debug.trace("++++++++ show talk message = " + object.toString());
                        AdFragment.this.chatId = "";
                        cancelTalkNotification();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
