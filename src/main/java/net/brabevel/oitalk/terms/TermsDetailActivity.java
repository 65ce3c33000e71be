/*
 * Shows one terms document, loaded as an HTML asset into a WebView, chosen by the "term_type" int
 * extra of the launching intent. onCreate reads that extra and the current locale's language
 * before initView, because the asset name depends on both. Type 0, and any value that is not 1 or
 * 2, gives the service terms, with a separate file for Japanese. The title comes from the same
 * type and is set again on each resume. Valid links inside the page open through an ACTION_VIEW
 * intent instead of in the WebView.
 */
package net.brabevel.oitalk.terms;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Locale;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;

public class TermsDetailActivity extends BasePermissionActivity {

    /**
     * 0 service, 1 privacy, 2 location-based service; anything else is treated like 0.
     */
    private int termType = 0;
    private Locale locale = null;
    /**
     * Filled in by onCreate from the configuration locale before initView reads it.
     */
    private String language = "";

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));
        WebView webView = findViewById(R.id.wv_terms);
        ProgressBar terms_loading_bar = findViewById(R.id.pb_terms);
        loadAssetIntoWebView(webView, terms_loading_bar, getTermsFileName());
    }

    private String getTermsFileName() {
        // default shares the case 0 branch, so an unknown type such as 5 with language "ja" yields
        // term_service_jp.html.
        switch (termType) {
            default:
            case 0:
            {
                return ( !language.equals("ja") ? "term_service.html" : "term_service_jp.html" );
            }

            case 1:
            {
                return "term_privacy.html";
            }

            case 2:
            {
                return "TermsOfLocationBasedService.html";
            }
        }
    }

    private int getTitleResId() {
        // Uses the same type-to-case mapping as getTermsFileName, so the title always matches the
        // loaded document.
        switch (termType) {
            default:
            case 0:
            {
                return R.string.service_used_terms;
            }

            case 1:
            {
                return R.string.privacy_information;
            }

            case 2:
            {
                return R.string.label_terms_of_location_based_service;
            }
        }
    }

    private void loadRawTermsInBackground(int rawResId, Callbacks.Callback2 resultCallback) {
        ThreadUtil.runOnBackgroundThread( new Runnable() {
            @Override
            public void run() {
                String webViewData = FileUtil.readRawTextFileToHtml(TermsDetailActivity.this, rawResId);

                if (resultCallback != null) {
                    resultCallback.onDone(0, webViewData);
                }
            }
        } );
    }

    private void loadAssetIntoWebView(WebView webView, final ProgressBar progressBar, String fileName) {
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDefaultFontSize(13);

        // Reads from the app's assets by file name, unlike the raw-resource path used elsewhere;
        // the font size here is 13.
        String webViewData = FileUtil.readAsset(this, fileName);
        String encoding = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? "text/html; charset=UTF-8" : "text/html";

        webView.loadData(webViewData, encoding, "UTF-8");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at 80 percent progress and is not shown again.
                if( newProgress >= 80 )
                    progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Valid URLs go to an external viewer after App.setNotCheckingPassword(true); true
                // keeps the WebView from following them.
                if (URLUtil.isValidUrl(url)) {
                    App.setNotCheckingPassword(true);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void initActionBar() {
        // do nothing
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DefaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_detail);
        // Both extras are read before initView, which calls getTermsFileName.
        termType = getIntent().getIntExtra("term_type", 0);
        locale = getResources().getConfiguration().locale;
        language = locale.getLanguage();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the title is reapplied after returning from an opened link.
        setTitle(getString(getTitleResId()), "");
    }

}
