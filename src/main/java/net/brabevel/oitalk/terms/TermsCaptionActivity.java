/*
 * Shows two terms documents from raw resources in WebViews, each with its own agreement checkbox,
 * plus an "all" checkbox that mirrors whether both are checked. Clicks on the row layouts and on
 * the checkboxes all go to one onClick, which keeps the three boxes and their label colors in
 * sync. The Next menu item checks that both required terms are accepted, shows a message naming
 * the first one that is missing, and otherwise opens JoinMemberActivity. Links tapped inside
 * either page with a valid URL open through an ACTION_VIEW intent.
 */
package net.brabevel.oitalk.terms;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.brabevel.common.util.FileUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.JoinMemberActivity;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.dialog.MessageBox;

public class TermsCaptionActivity extends BasePermissionActivity implements View.OnClickListener {
    /**
     * Id of the Next item; onCreateOptionsMenu adds it and onOptionsItemSelected compares against
     * it.
     */
    private static final int nextMenuItemId = 0;

    private TextView allTextView;
    private TextView serviceTextView;
    private TextView infoTextView;

    private CheckBox allCheckBox;
    private CheckBox serviceCheckBox;
    private CheckBox infoCheckBox;

    /**
     * Leaves the label colors alone, so callers must follow with updateTextColors.
     */
    private void setAllChecked(boolean checked) {
        allCheckBox.setChecked(checked);
        serviceCheckBox.setChecked(checked);
        infoCheckBox.setChecked(checked);
    }

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));

        LinearLayout llCheckTermsAll = findViewById(R.id.ll_check_terms_all);
        // Rows and checkboxes both get this activity as listener; onClick tells them apart by view
        // id.
        llCheckTermsAll.setOnClickListener(this);
        LinearLayout llCheckTermsService = findViewById(R.id.ll_check_terms_service);
        llCheckTermsService.setOnClickListener(this);
        LinearLayout llCheckTermsInfo = findViewById(R.id.ll_check_terms_info);
        llCheckTermsInfo.setOnClickListener(this);

        allCheckBox = findViewById(R.id.cb_terms_all);
        allCheckBox.setOnClickListener(this);
        serviceCheckBox = findViewById(R.id.cb_terms_service);
        serviceCheckBox.setOnClickListener(this);
        infoCheckBox = findViewById(R.id.cb_terms_info);
        infoCheckBox.setOnClickListener(this);

        serviceTextView = findViewById(R.id.tv_terms_service_text);
        infoTextView = findViewById(R.id.tv_terms_info_text);
        allTextView = findViewById(R.id.tv_terms_all_text);

        WebView serviceWebView = findViewById(R.id.wv_terms_service);
        ProgressBar serviceProgressBar = findViewById(R.id.pb_terms_service);

        loadTermsPage(serviceWebView, serviceProgressBar, R.raw.terms_service);
        WebView infoWebView = findViewById(R.id.wv_terms_info);
        ProgressBar infoProgressBar = findViewById(R.id.pb_terms_info);
        loadTermsPage(infoWebView, infoProgressBar, R.raw.terms_info);
    }

    private void showErrorBox(final String message) {
        MessageBox.showMessage(this, message);
    }

    private void startJoinMemberActivity() {
        Intent intent = new Intent(this, JoinMemberActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, a JoinMemberActivity already in the task has the
        // activities above it cleared and receives this intent instead of a new instance being
        // created; this activity is not finished here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private int getCheckedTextColor(boolean checked) {
        // Checked labels use font_level1 and unchecked ones font_level2.
        return ContextCompat.getColor(this, checked ? R.color.font_level1 : R.color.font_level2);
    }

    private boolean isRequiredTermsChecked() {
        // Only the service and info terms count; the "all" box is derived from these two and never
        // checked on its own.
        return serviceCheckBox.isChecked() && infoCheckBox.isChecked();
    }

    private void loadTermsPage(WebView webView, final ProgressBar progressBar, int rawResId) {
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDefaultFontSize(14);
        // The page comes from FileUtil's HTML conversion of the raw text resource, not from a URL.
        String webViewData = FileUtil.readRawTextFileToHtml(this, rawResId);
        // From API 16 the charset goes in the MIME type; older versions get plain "text/html" and
        // rely on the encoding argument.
        String encoding = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? "text/html; charset=UTF-8" : "text/html";
        webView.loadData(webViewData, encoding, "UTF-8");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden once progress reaches 80 rather than 100, and nothing here
                // shows it again.
                if (newProgress >= 80)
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
                // Valid URLs leave the WebView through an ACTION_VIEW intent, and
                // App.setNotCheckingPassword(true) is set first; returning true stops the WebView
                // loading them, while false lets it handle anything URLUtil rejects.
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

    private void updateTextColors() {
        serviceTextView.setTextColor(getCheckedTextColor(serviceCheckBox.isChecked()));
        infoTextView.setTextColor(getCheckedTextColor(infoCheckBox.isChecked()));
        allTextView.setTextColor(getCheckedTextColor(allCheckBox.isChecked()));
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void initActionBar() {
        // do nothing
    }

    public boolean isTermsCheckedAll() {
        // Service is checked before info, so with service checked and info unchecked the info
        // alert is shown; with both unchecked only the service alert appears.
        if (!isRequiredTermsChecked()) {
            String errorMsg = getString( !serviceCheckBox.isChecked() ? R.string.alert_terms_check_service
                                                                      : R.string.alert_terms_check_info);
            showErrorBox(errorMsg);
            return false;
        }
        return true;
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // A CheckBox flips its own state before its click listener runs, so only row clicks toggle
        // the box by hand; both paths then resync the other boxes and the colors.
        switch (v.getId()) {
            case R.id.ll_check_terms_all:
            case R.id.cb_terms_all:
                if (v.getId() == R.id.ll_check_terms_all) {
                    allCheckBox.setChecked( !allCheckBox.isChecked() );
                }

                // The "all" box pushes its new state onto both required boxes.
                setAllChecked( allCheckBox.isChecked() );
                updateTextColors();
                break;

            case R.id.ll_check_terms_service:
            case R.id.cb_terms_service:

                if (v.getId() == R.id.ll_check_terms_service) {
                    serviceCheckBox.setChecked( !serviceCheckBox.isChecked() );
                }

                // Recomputes "all" from both required boxes: checking service while info is
                // already checked sets it true, and unchecking either clears it.
                allCheckBox.setChecked( isRequiredTermsChecked() );
                updateTextColors();
                break;

            case R.id.ll_check_terms_info:
            case R.id.cb_terms_info:
                if (v.getId() == R.id.ll_check_terms_info) {
                    infoCheckBox.setChecked( !infoCheckBox.isChecked() );
                }

                allCheckBox.setChecked( isRequiredTermsChecked() );
                updateTextColors();
                break;

            default:
                updateTextColors();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window and the views
        // inflated from the layout.
        setTheme(R.style.DefaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_caption);
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the Next item as a text action that always shows in the app bar, with no icon.
        menu.add(0, nextMenuItemId, 0, getString(R.string.next)).setIcon(null).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The && short-circuits, so only the Next item runs the check and can show the alert;
        // super is called either way.
        if (item.getItemId() == nextMenuItemId && isTermsCheckedAll()) {
            startJoinMemberActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
