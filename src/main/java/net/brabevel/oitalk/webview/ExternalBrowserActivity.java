/*
 * Screen that shows one URL in a WebView, with a progress spinner, JavaScript alerts shown as
 * dialogs, closing driven by the page, and file uploads through the system chooser. onCreate reads
 * a Params object from the launch intent or saved state, builds the view, loads its URL and sets
 * its title. When a page asks for a file, its callback is stored and a picker launched;
 * onActivityResult sends the picked URIs back, or null on cancel.
 */
package net.brabevel.oitalk.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.io.Serializable;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;

public class ExternalBrowserActivity extends BasePermissionActivityV2
{
    /**
     * Carries URL loads requested off the main thread; it is nulled in onDestroy, after which
     * postLoadUrl does nothing.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private CircularProgressIndicator progressIndicator;

    private Params params = null;
    /**
     * Pending file chooser callbacks: the single-URI form from the legacy openFileChooser path,
     * and the array form from onShowFileChooser. initCallback answers and clears whichever one
     * matches the platform level.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackArray;

    private void hideLoading()
    {
        if(progressIndicator == null)
            return;

        progressIndicator.hide();
    }

    private void initView()
    {
        webView = (WebView)findViewById(R.id.web_view);
        progressIndicator =  (CircularProgressIndicator)findViewById(R.id.v_progress);

        configureWebView(webView);
        webView.setWebChromeClient(new WebChromeClient()
        {
            private static void confirmJsResult(JsResult result, DialogInterface dialog, int which) {
                result.confirm();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if(newProgress >= 100)
                    hideLoading();
            }

            // These openFileChooser forms carry no @Override, so the compiler doesn't check them
            // against WebChromeClient. This one alone asks for images only and uses request code
            // 1, which onActivityResult accepts alongside REQ_CODE_ADD_FILE.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                initCallback();
                fileCallback = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openLegacyFileChooserWithCapture(uploadMsg, acceptType, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openLegacyFileChooserWithCapture(uploadMsg, acceptType, capture);
            }

            public void openLegacyFileChooserWithCapture(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                initCallback();
                fileCallback = uploadMsg;
                launchFileChooser();
            }

            @Override
            public void onCloseWindow(WebView window)
            {
                super.onCloseWindow(window);

                finish();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // setCancelable(false) leaves OK as the only way to dismiss, so each alert gets
                // confirmed; returning true tells the WebView the alert is handled here.
                new AlertDialog.Builder(ExternalBrowserActivity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) ->                                confirmJsResult(result, dialog, which))
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits to answering filePathCallback later, through onFileChosen
                // or initCallback, and any earlier pending request is answered with null first.
                // The chooser still asks for any type, whatever the page accepts.
                initCallback();
                fileCallbackArray = filePathCallback;
                fileChooserParams.getAcceptTypes();
                launchFileChooser();
                return true;
            }
        });

        // Only onError acts here, hiding the spinner. No URL-click listener is set, so link
        // handling comes down to blocking Play Store detail links.
        CustomWebViewClient webViewClient = new CustomWebViewClient(new CustomWebViewClient.OnWebViewClientListener()
        {
            @Override
            public void onUrlChange(String url)
            {

            }

            @Override
            public void onFinish(String url, boolean isError)
            {

            }

            @Override
            public void onError(WebResourceError error, int errorCode, String description)
            {
                hideLoading();
            }
        });

        webView.setWebViewClient(webViewClient);
    }

    private void loadUrl(String url)
    {
        webView.loadUrl(url);
    }

    private void postLoadUrl(String url)
    {
        // Nothing loads for a null view or an empty URL. Off the main thread, the load is posted
        // to mainHandler, because WebView methods must run on the main thread.
        if((webView == null) || (Utils.isEmpty(url)))
            return;
        else if(Looper.myLooper() == Looper.getMainLooper())
            webView.loadUrl(url);
        else
        {
            if(mainHandler == null)
                return;

            mainHandler.post(() -> {
                loadUrl(url);
            });
        }
    }

    private void onFileChosen(Uri... results) {
        // Null or empty results count as a cancel. Before Lollipop only the first URI is
        // delivered, otherwise the whole array; each callback is nulled after use so it is
        // answered once.
        if ((results == null) || (results.length == 0))
            initCallback();
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if(fileCallback != null) fileCallback.onReceiveValue(results[0]);
            fileCallback = null;
        } else {
            if(fileCallbackArray != null) fileCallbackArray.onReceiveValue(results);
            fileCallbackArray = null;
        }
    }

    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Unlike CustomWebView's defaults, caching is off and scripts may open windows; cookies,
        // third-party ones included, are accepted through the process-wide CookieManager.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) WebView.setWebContentsDebuggingEnabled(false);
    }

    private void launchFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);

        i.setType("*/*");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            startActivityForResult(Intent.createChooser(i, "File Chooser"), REQ_CODE_ADD_FILE);
        } else {
            // The initial-intents array is empty, so the chooser lists only apps that answer the
            // GET_CONTENT intent.
            final Intent[] intents = new Intent[0];
            final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            // onActivityResult matches request code REQ_CODE_ADD_FILE.
            startActivityForResult(chooserIntent, REQ_CODE_ADD_FILE);
        }
    }

    private void showLoading()
    {
        if(progressIndicator == null)
            return;

        progressIndicator.show();
    }

    public void initCallback() {
        Debug.trace("initCallback");

        // Answers the pending callback with null, which the WebView takes as a cancelled pick,
        // then forgets it; called before each new chooser so a stale request never stays open.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if(fileCallback != null) fileCallback.onReceiveValue(null);
            fileCallback = null;
        } else {
            if(fileCallbackArray != null) fileCallbackArray.onReceiveValue(null);
            fileCallbackArray = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        if (requestCode == REQ_CODE_ADD_FILE || requestCode == 1) {
            if (resultCode != RESULT_OK || (intent == null)) {
                initCallback();
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult can yield null when the intent carries no URIs, and onFileChosen
                // then cancels. Before Lollipop, a null data URI is passed through as a
                // one-element array holding null.
                onFileChosen(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            } else {
                Uri result = intent.getData();
                onFileChosen(result);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        if((webView != null) && (webView.canGoBack()))
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public void onClickNavi()
    {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        setTheme(R.style.AppBase_Theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_browser);

        // Saved state takes priority over the launch intent. Anything that isn't a Params leaves
        // params null, so nothing loads and the title is empty.
        Serializable s = (savedInstanceState == null) ? getIntent().getSerializableExtra("params") : savedInstanceState.getSerializable("params");
        if(s instanceof Params)
            this.params = ((Params)s);

        initView();


        if((params != null) && !Utils.isEmpty(params.url))
            postLoadUrl(params.url);

        setTitle((params != null) ? params.title : "");
    }

    @Override
    protected void onDestroy() {
        if(webView != null)
        {
            webView.destroy();
        }

        webView = null;

        // Drops queued loads that would otherwise reach the nulled webView.
        if(mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);

        mainHandler = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if(webView != null)
        {
            webView.onPause();
            // pauseTimers acts on every WebView in the process, not only this one.
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(webView != null)
        {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stored under the same "params" key that onCreate reads back after recreation.
        if(params != null)
            outState.putSerializable("params", params);
    }
}
