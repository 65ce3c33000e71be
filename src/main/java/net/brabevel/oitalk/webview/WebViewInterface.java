/*
 * Bridges a WebView page to native handlers. Page JavaScript calls postMessage with a JSON string,
 * which Gson turns into a _Message, and setParams then puts the raw text of params.result into a
 * Result. The message is handed to the main-thread executor, where processMessage switches on the
 * method name and forwards seqno, callback and params to whichever listener sub-interface the
 * constructor's listener implements. Replies go back to the page through runJavascriptCallback,
 * which loads a javascript: URL that calls the named callback with the sequence number and a data
 * string.
 */
package net.brabevel.oitalk.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.concurrent.Executor;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener and WebView are set only in the constructor and are never replaced, so one instance
 * serves one page and one handler.
 */
public class WebViewInterface {
    private OnJ2NInterfaceListener listener;
    private WebView webView;

    /**
     * One Gson instance is reused for every postMessage call; Gson instances are thread-safe,
     * which matters because JavaScript interface calls arrive on a WebView background thread.
     */
    private Gson gson = new Gson();

    /**
     * A null listener is allowed, but then postMessage discards every message. A null webView
     * makes runJavascriptCallback a no-op, so the page never gets replies.
     */
    public WebViewInterface(WebView webView, OnJ2NInterfaceListener l) {
        this.webView = webView;
        this.listener = l;
    }

    // _Message 객체 파라미터 설정
    private void setParams(_Message obj, String msgData) {
        // An empty message leaves params exactly as Gson produced it.
        if (Utils.isEmpty(msgData))
            return;

        // getValue returns "" rather than null on its failure paths, so a Result is still built
        // from an empty string whenever the message is non-empty.
        String data = getValue(msgData);
        if (data != null) {
            // Gson leaves params null when the JSON has no params object, so one is created here
            // to hold the result.
            if (obj.params == null)
                obj.params = new Params();

            // Replaces whatever Gson mapped into params.result with a Result built from that
            // field's raw JSON text. For example, {"params":{"result":{"a":1}}} gives data
            // {"a":1}.
            obj.params.result = new Result(data);
        }
    }

    /**
     * JSON 형태의 데이터에서 필요한 DATA 파싱하기.
     */
    private String getValue(final String plainText) {
        if (Utils.isEmpty(plainText)) {
            return "";
        }

        try {
            // The whole message is parsed a second time with org.json, separately from the Gson
            // pass in postMessage.
            JSONObject obj = new JSONObject(plainText);
            // isNull is true both when the key is absent and when it holds JSON null, so either
            // case yields "".
            if (obj.isNull("params")) {
                return "";
            }

            Object jobj = obj.get("params");
            if (jobj != null) {
                // params is re-parsed from its text. If it is not a JSON object, for example a
                // plain string, this throws JSONException and the method returns "".
                JSONObject subObj = new JSONObject(jobj.toString());
                if (subObj.isNull("result")) {
                    return "";
                }

                Debug.trace("+++++++++ subObj = " + subObj.get("result").toString());
                // A nested object or array comes back as compact JSON text and a string comes back
                // without quotes. For example, "result":"ok" gives ok and "result":5 gives 5.
                return subObj.get("result").toString();    // json 데이터 리턴.
            }
        }
        catch (JSONException e) {
            // Malformed JSON is only logged, and control falls through to return "".
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 사용자 access token JSON 문자열 생성
     */
    private String getToken() {
        JSONObject jobj = null;

        try {
            jobj = new JSONObject();
            // Produces {"token":"<stored token>"}. org.json drops a key whose value is null, so a
            // missing token gives {}.
            jobj.put("token", PreferenceUtil.getInstance().getToken());
            return jobj.toString();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * App 버전 JSON 문자열 생성
     */
    private String getVersion() {
        JSONObject jobj = null;

        try {
            jobj = new JSONObject();
            // Produces {"version":"<app version>"}, which is the reply the pageLoadingFinish case
            // sends back to the page.
            jobj.put("version", DeviceUtil.getAppVersion(App.getAppContext()));
            return jobj.toString();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 메시지 처리함수.
     */
    private void processMessage(_Message msg) {
        // A message whose JSON lacks method has a null method and is ignored, since switching on a
        // null String would throw.
        if (listener == null || msg.method == null)
            return;

        // Unknown method names match no case and do nothing. Each case checks the listener's type,
        // so a message meant for a different screen's listener is silently dropped.
        switch (msg.method) {
            case "login":
                // Request-style methods pass seqno and callback so the handler can answer later
                // through a JavaScript callback. Notification-style methods pass only params, and
                // some of them pass params unchecked, so their handlers may receive null.
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onLogin(msg.seqno, msg.callback);
                }
                break;

            case "refreshPage":
                if (listener instanceof OnAdJ2NInterfaceListener) {
                    ((OnAdJ2NInterfaceListener)listener).onRefreshPage(msg.params != null ? msg.params : null);
                }
                break;

            case "switchWindow":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onSwitchWindow(msg.params != null ? msg.params : null);
                }
                break;

            case "popupWindow":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onPopupWindow(msg.params != null ? msg.params : null);
                }
                break;

            case "closeWindow":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).closeWindow(msg.params != null ? msg.params : null);
                }
                break;

            case "showFloatingMenu":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onShowFloatingMenu(msg.params != null ? msg.params : null);
                }
                break;

            case "showQRCodeReader":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onShowQRCodeReader(msg.seqno, msg.callback);
                }
                break;

            case "getMyPoint":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onGetMyPoint(msg.seqno, msg.callback);
                }
                break;

            case "showSavePointButton":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onShowSavePointButton(msg.params != null ? msg.params : null);
                }
                break;

            case "getMyInfo":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onGetMyInfo(msg.seqno, msg.callback);
                }
                break;

            case "showContextMenu":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onShowContextMenu(msg.seqno, msg.params != null ? msg.params : null, msg.callback);
                }
                break;

            case "showToast":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onShowToast(msg.params);
                }
                break;

            case "alert":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onAlert(msg.seqno, msg.params != null ? msg.params : null, msg.callback);
                }
                break;

            case "getBadges":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onGetBadges(msg.seqno, msg.callback);
                }
                break;

            case "phoneCall":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onPhoneCall(msg.params);
                }
                break;

            case "showGroupAgree":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onShowGroupAgree(msg.seqno, msg.params != null ? msg.params : null, msg.callback);
                }
                break;

            case "openTalk":
                if (listener instanceof OnAdJ2NInterfaceListener) {
                    ((OnAdJ2NInterfaceListener)listener).onOpenTalk();
                }
                break;

            case "getToken":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onGetToken(msg.seqno, msg.callback);
                }
                break;

            case "refresh":
                // When the listener implements the base interface, that handler wins and the
                // schedule listener's refresh is not called.
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onRefresh();
                }
                else if (listener instanceof OnScheduleJ2NInterfaceListener) {
                    ((OnScheduleJ2NInterfaceListener)listener).refresh();
                }
                break;

            case "getDeviceInfo":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onGetDeviceInfo(msg.seqno, msg.callback);
                }
                break;

            case "queryHoliday":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onQueryHoliday(msg.seqno, msg.params, msg.callback);
                }
                break;

            case "openExternalApp":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onOpenExternalApp(msg.params);
                }
                break;

            case "onDateSelected":
                // Missing params become an empty date string instead of null.
                if (listener instanceof OnScheduleJ2NInterfaceListener) {
                    ((OnScheduleJ2NInterfaceListener)listener).onDateSelected(msg.params != null ? msg.params.date : "");
                }
                break;

            case "showImage":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onShowImage(msg.params != null ? msg.params : null);
                }
                break;

            case "showMaps":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onShowMaps(msg.params != null ? msg.params : null);
                }
                break;

            case "addContacts":
                if (listener instanceof OnAptHomeJ2NInterfaceListener) {
                    ((OnAptHomeJ2NInterfaceListener)listener).onAddContacts(msg.seqno, msg.params, msg.callback);
                }
                break;

            case "findContacts":
                if (listener instanceof OnAptHomeJ2NInterfaceListener) {
                    ((OnAptHomeJ2NInterfaceListener)listener).onFindContacts(msg.seqno, msg.params, msg.callback);
                }
                break;

            case "inviteHouseMembers":
                if (listener instanceof OnAptHomeJ2NInterfaceListener) {
                    ((OnAptHomeJ2NInterfaceListener)listener).onInviteHouseMembers(msg.seqno, msg.params != null ? msg.params : null, msg.callback);
                }
                break;

            case "query":
                // start and end each default to "" when params is missing.
                if (listener instanceof OnScheduleJ2NInterfaceListener) {
                    ((OnScheduleJ2NInterfaceListener)listener).onQuery(msg.seqno, (msg.params != null ? msg.params.start : ""), (msg.params != null ? msg.params.end : ""), msg.callback);
                }
                break;

            case "showDetail":
                if (listener instanceof OnScheduleJ2NInterfaceListener) {
                    ((OnScheduleJ2NInterfaceListener)listener).onShowDetail(msg.params != null ? msg.params.id : "");
                }
                break;

            case "showDriverSelect":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onShowDriverSelect(msg.seqno, msg.params != null ? msg.params : null, msg.callback);
                }
                break;

            case "downloadFile":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onDownloadFile(msg.params != null ? msg.params : null);
                }
                break;

            case "reportApiError":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onReportApiError(msg.params);
                }
                break;

            case "onPageLoadStart":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onPageLoadStart();
                }
                break;

            case "onPageLoadEnd":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onPageLoadEnd();
                }
                break;

            case "openExternalBrowser":
                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onOpenExternalBrowser(msg.params != null ? msg.params : null);
                }
                break;

            case "pageLoadingFinish":
                // The version reply is sent before the listener is notified, and it is sent even
                // when the listener has a different type.
                runJavascriptCallback(msg.seqno, msg.callback, getVersion());

                if (listener instanceof OnBaseJ2NInterfaceListener) {
                    ((OnBaseJ2NInterfaceListener)listener).onPageLoadingFinish(msg.seqno, msg.callback);
                }
                break;
        }
    }

    /**
     * Callback method.
     */
    private static void processRefreshTokenCallback(Callbacks.Callback1 refreshToken, int code, Object result) {
        // Only the status code reaches the caller; the result object is dropped.
        if (refreshToken != null)
            refreshToken.onDone(code);
    }

    /**
     * callback method execute.
     * @param seqno     함수 일련번호
     * @param callback  콜백함수명
     * @param data      데이터
     */
    private void runJavascriptCallback(int seqno, String callback, String data) {
        // A null webView means replies are dropped.
        if (webView == null)
            return;

        // processMessage runs on the main thread, which WebView requires for loadUrl. With
        // callback cb, seqno 3 and data {"version":"1.0"}, this loads
        // javascript:cb('3','{"version":"1.0"}'), so both arguments reach the page as
        // single-quoted strings.
        webView.loadUrl("javascript:" +
                callback +
                "('" + seqno + "','" + data + "')"
        );
    }

    /**
     * Access Token 자동 갱신
     */
    private void refreshToken(Callbacks.Callback1 refreshToken) {
        // Sends the account id and the stored client secret, then forwards only the response code
        // to the given callback.
        ApiClient.getInstance().refreshToken(MyAccount.getInstance().getId(), PreferenceUtil.getInstance().getClientSecret(), (code, result) -> {
            processRefreshTokenCallback(refreshToken, code, result);
        });
    }

    /**
     * MainThread에서 Messge 처리하기
     */
    public void executorMainThread(Runnable r) {
        // If the main-thread executor is unavailable, the runnable is dropped without running.
        Executor executor = AppExecutors.getInstance().getMainThreadExecutor();
        if (executor == null) {
            return;
        }

        executor.execute(r);
    }

    /**
     * Exposed to page JavaScript. It runs on a WebView background thread, so parsing happens here
     * and handling is moved to the main thread.
     */
    @JavascriptInterface
    public void postMessage(final String message) {
        if (listener == null) {
            return;
        }

        if (Utils.isEmpty(message)) {
            return;
        }

        Debug.trace("+++ postMessage = " + message);
        // Gson returns null for input such as "null", which the check below turns into a no-op.
        final _Message result = gson.fromJson(message, _Message.class);
        if (result == null) {
            return;
        }

        // setParams must run before the handoff so the handlers see the Result built from the raw
        // JSON.
        setParams(result, message);
        // Each message is queued separately on the main executor, so handlers run one at a time.
        executorMainThread(() -> processMessage(result));
    }
}
