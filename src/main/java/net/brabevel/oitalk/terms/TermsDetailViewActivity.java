/*
 * Displays terms HTML in a WebView as the view side of a presenter contract: the presenter, built
 * with a TermsDetailViewModel, supplies the page through setLoadData and the title through
 * getTitle. onCreate sets up the WebView first, then creates the presenter and either starts it
 * from the intent or restores it from saved state. WebView and presenter lifetimes follow the
 * activity's: both are paused or resumed with it and released in onDestroy, after which the nulled
 * fields are guarded against. Link clicks in the page are sent to startActionView, and the
 * progress bar is hidden when loading finishes, fails, or no data arrives.
 */
package net.brabevel.oitalk.terms;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.terms.data.TermsDetailViewModel;
import net.brabevel.oitalk.terms.presenter.TermsDetailViewContract;
import net.brabevel.oitalk.terms.presenter.TermsDetailViewPresenter;
import net.brabevel.oitalk.webview.CustomWebChromeClient;
import net.brabevel.oitalk.webview.CustomWebViewClient;

// Terms View
public class TermsDetailViewActivity extends BasePermissionActivityV2 implements TermsDetailViewContract.View {
    /**
     * Nulled in onDestroy after destroy(), which is why the lifecycle methods check it.
     */
    private WebView webView = null;
    private ProgressBar progressBar = null;

    /**
     * Assigned through setPresenter in onCreate and cleared in onDestroy.
     */
    private TermsDetailViewContract.Presenter presenter = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Private Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void initView() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progressbar);

        WebSettings webSetting = webView.getSettings();
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDefaultFontSize(13);

        // The WebView cache is bypassed for every load.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Hardware layer on API 19 and above, software layer on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) // API 19
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Only load completion hides the bar; progress updates are ignored.
        CustomWebChromeClient	webChromeClient = new CustomWebChromeClient( new CustomWebChromeClient.OnWebChromeClientListener() {
            @Override
            public void onLoadDone() {
                hideProgressBar();
            }
            @Override
            public void onProgress(int progress) {

            }
        } );
        webView.setWebChromeClient(webChromeClient);

        CustomWebViewClient mWebViewClient = new CustomWebViewClient(new CustomWebViewClient.OnWebViewClientListener() {
            @Override
            public void onError(WebResourceError error, int errorType, String errMessage) {
                // Failed loads also hide the bar so it does not stay visible.
                hideProgressBar();
            }

            @Override
            public void onFinish(String url, boolean isFirst) {

            }

            @Override
            public void onUrlChange(String url) {

            }
        });

        mWebViewClient.setOnUrlClickListener( (url)-> {
            // Taps on links in the page are forwarded to startActionView instead of being loaded
            // in place.
            handleUrlClick(url);
        } );
        webView.setWebViewClient(mWebViewClient);
    }

    private void hideProgressBar() {
        // Null check because this can be reached from WebView callbacks as well as from
        // setLoadData.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    private void handleUrlClick(Uri url) {
        startActionView(url);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Overridden Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.TermsDetailViewTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_detail_view);
        initView();
        // initView has already run, so webView and progressBar exist before the presenter is
        // created and started.
        setPresenter( new TermsDetailViewPresenter(this, new TermsDetailViewModel(this)) );

        // A fresh launch starts the presenter from the intent; a recreated activity restores it
        // from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null)
            presenter.onStart(getIntent());
        else
            presenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and released before the presenter, and the field is nulled so
        // later lifecycle calls skip it.
        if (webView != null)
            webView.destroy();
        webView = null;

        BasePresenter basePresenter = presenter;
        if (basePresenter != null) {
            basePresenter.onDestroy();
        }
        presenter = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
            // pauseTimers is process-wide for all WebViews, and onResume pairs it with
            // resumeTimers.
            webView.pauseTimers();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }

        // The title is fetched from the presenter on every resume.
        if (presenter != null)
            setTitle(presenter.getTitle());
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null)
            presenter.onSaveInstanceState(outState);
    }

    @Override
    public void showErrorBox(int type, String... args) {

    }

    @Override
    public void setLoadData(String data) {
        // Empty data only hides the bar and leaves the WebView blank.
        if (Utils.isEmpty(data))
            hideProgressBar();
        else {
            Debug.trace("**** load data = "+data);
            // From API 16 the charset is given in the MIME type; older versions get plain
            // "text/html" and the encoding argument.
            String encoding = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? "text/html; charset=UTF-8" : "text/html";
            webView.loadData(data, encoding, "UTF-8");
        }

    }

    @Override
    public void setPresenter(TermsDetailViewContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void startProgress() {

    }

    @Override
    public void stopProgress(int requestCode) {

    }

    @Override
    public void showErrorToast(int resultCode) {

    }

    @Override
    public void stopProgress(int requestCode, Callbacks.Callback0 finishCallback) {

    }
}
