/*
 * Hosts an identity-verification web page in a WebView and hands the messages its JavaScript posts
 * to a presenter, which answers with a success or error dialog. onCreate builds and loads the
 * WebView first, then attaches a KMCAuthPresenter with its model and starts it with the launching
 * intent. Page messages arrive through the "jsinterface" bridge at forwardMessage and are dropped
 * whenever no presenter is set. Play Store app-detail links are opened by the system instead of
 * inside the WebView. The completion dialog sets RESULT_OK before finishing, while the error
 * dialog finishes without setting a result.
 */
package net.brabevel.oitalk.account.kmc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.kmc.data.KMCAuthModel;
import net.brabevel.oitalk.account.kmc.presenter.KMCAuthContract;
import net.brabevel.oitalk.account.kmc.presenter.KMCAuthPresenter;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.webview.CustomWebViewClient;
import net.brabevel.oitalk.webview.JSInterface;

public class KMCAuthActivity extends BasePermissionActivityV2 implements KMCAuthContract.View {
    /**
     * Null after onDestroy, so lifecycle and back handling check it before use.
     */
    private WebView webView;
    /**
     * Set through setPresenter and cleared in onDestroy; each use is null-checked because page,
     * dialog and progress callbacks can arrive after teardown.
     */
    private KMCAuthContract.Presenter presenter;

    private void initView() {
        webView = findViewById(R.id.web_view);
        // Closing a window from script finishes the whole activity, and script alerts become
        // native dialogs.
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                KMCAuthActivity.this.finish();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The dialog cannot be cancelled, so the page's alert stays blocked until OK calls
                // result.confirm(); returning true tells the WebView the alert is handled and its
                // own dialog is not shown.
                new AlertDialog.Builder(KMCAuthActivity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                (dialog, which) -> result.confirm())
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        };
        webView.setWebChromeClient(chromeClient);

        // Error and page-finished events are ignored; only navigation is acted on.
        CustomWebViewClient.OnWebViewClientListener listener = new CustomWebViewClient.OnWebViewClientListener() {
            @Override
            public void onError(WebResourceError error, int errorCode, String description) {

            }

            @Override
            public void onFinish(String url, boolean b) {

            }

            @Override
            public void onUrlChange(String url) {
                // A URL containing the Play Store app-details prefix is handed to the system with
                // ACTION_VIEW; AuthWebViewClient then returns true for the same URL so the WebView
                // does not load it as well.
                if (url.contains("https://play.google.com/store/apps/details?id=")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        };
        webView.setWebViewClient(new AuthWebViewClient(listener));
        configureWebView(webView);
        // The bridge is registered before loadUrl so the name exists when the page's script runs;
        // any string the page passes goes to forwardMessage.
        webView.addJavascriptInterface(new JSInterface(this::forwardMessage), "jsinterface");
        webView.loadUrl(Config.getKMCUrl());
    }

    /**
     * Drops the message while presenter is null, that is before onCreate attaches one or after
     * onDestroy clears it.
     */
    private void forwardMessage(String message) {
        if (presenter != null)
            presenter.message(message);
    }

    /**
     * Each overload reports the URL to the listener first and then claims Play Store links; the
     * request-based form serves newer platform versions and the String form older ones, and both
     * reach the same decision.
     */
    class AuthWebViewClient extends CustomWebViewClient {
        /**
         * Must match the prefix tested in onUrlChange, since that test opens the link and this one
         * stops the WebView from loading it.
         */
        private static final String playStoreUrl = "https://play.google.com/store/apps/details?id=";
        private OnWebViewClientListener listener;

        private AuthWebViewClient(OnWebViewClientListener listener2) {
            super(listener2);
            this.listener = listener2;
        }

        @TargetApi(21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (listener != null)
                listener.onUrlChange(url);
            // Returning true cancels loading in the WebView; other URLs fall to the superclass's
            // String-based handling.
            return url.contains(playStoreUrl) || super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (listener != null)
                listener.onUrlChange(url);
            return url.contains(playStoreUrl) || super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Dismiss listener of the completion box: reports RESULT_OK to the caller, then closes.
     */
    private void finishWithSuccess(int result) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Dismiss listener of the error box; no result is set, so the caller sees the default
     * RESULT_CANCELED.
     */
    private void closeAfterError(int result) {
        finish();
    }

    /**
     * JavaScript, script-opened windows and DOM storage are enabled for the page and its bridge,
     * caching is off so each visit loads fresh, and on Lollipop and later, where these calls
     * exist, mixed content is blocked and third-party cookies are accepted.
     */
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Pinned at 100 percent so the system font size does not rescale the page.
        webSettings.setTextZoom(100);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history and leaves the activity only when there is no
        // earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClickNavi() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies when the window is created.
        setTheme(R.style.KMCAuthTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kmc_auth);
        initView();
        // The presenter's constructor registers itself as the model's listener, so onStart can
        // initialise the model with the launching intent.
        setPresenter(new KMCAuthPresenter(this, new KMCAuthModel(this)));
        presenter.onStart(getIntent());
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and released before the presenter is torn down; the presenter's
        // onDestroy uninitialises the model and drops its view, so later callbacks return early.
        if (webView != null)
            webView.destroy();
        webView = null;
        if (presenter != null)
            presenter.onDestroy();
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            // pauseTimers affects every WebView in the process, which is why onResume must call
            // resumeTimers to restart them.
            webView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }

        setTitle(getString(R.string.label_user_identification));
    }

    @Override
    public void setPresenter(KMCAuthContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAuthCompleteBox() {
        MessageBox.with(this)
                .setButtonType(BaseDialog.BTNType.OK)
                .setMessage(getString(R.string.msg_successful_identification))
                .setOnDismissListener(this::finishWithSuccess)
                .show();
    }

    @Override
    public void showErrorBox(int req, String... strMsg) {
        // Code -62, raised by the model when the certified number differs from the user's own,
        // gets the mismatch text; any other code, such as -1, gets the general failure text.
        int resMessage = R.string.msg_failure_identification;
        if (req == -62)
            resMessage = R.string.msg_err_mismatch_phoneno_of_cert;

        MessageBox.with(this)
                .setButtonType(BaseDialog.BTNType.OK)
                .setMessage(getString(resMessage))
                .setOnDismissListener(this::closeAfterError)
                .show();
    }

    @Override
    public void showErrorToast(int stringResId) {

    }

    @Override
    public void startProgress() {
        // The id returned by showProgress is stored in the model through the presenter, so the
        // model holds the id of the dialog on screen.
        if (presenter != null)
            presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        // After hiding, the stored id is reset to -1.
        hideProgress(progressId, callback);
        if (presenter != null)
            presenter.setProgressId(-1);
    }
}
