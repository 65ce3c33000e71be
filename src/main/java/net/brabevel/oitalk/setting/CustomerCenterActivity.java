/*
 * Shows the customer center menu, whose rows open the guide screen, a server notice, or one of
 * three terms pages. initView finds each row and gives it this activity as click listener, and
 * onClick routes by view id. The server notice row downloads the current notice behind a progress
 * indicator and shows it in a message box on the UI thread. If the server is not online, the app's
 * whole task closes once that message is dismissed. A CustomerCenterPresenter is attached in
 * onCreate and detached in onDestroy, and it can show or hide the privacy row through
 * setPrivacyButtonVisible.
 */
package net.brabevel.oitalk.setting;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.filedownload.ServerNoticeDownloader;
import net.brabevel.oitalk.api.model.ServerNotice;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.setting.presenter.CustomerCenterContract;
import net.brabevel.oitalk.setting.presenter.CustomerCenterPresenter;
import net.brabevel.oitalk.terms.TermsDetailActivity;

public class CustomerCenterActivity extends BasePermissionActivity implements View.OnClickListener, CustomerCenterContract.View {

    private RelativeLayout privacyButton = null;
    /**
     * Created and attached in onCreate, then detached and cleared in onDestroy.
     */
    private CustomerCenterPresenter presenter = null;

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void initActionBar() {

    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    private void showServerNotice(final ServerNotice serverNotice) {
        // Showing the dialog through runOnMainUiThread keeps it on the UI thread whichever thread
        // the download callback runs on.
        runOnMainUiThread(new Runnable() {

            @Override
            public void run() {
                // A null notice comes from a failed download or from a completed one with no
                // notice, and shows the empty notice message.
                if (serverNotice == null) {
                    MessageBox.showMessage(CustomerCenterActivity.this, getString(R.string.msg_empty_system_notice));
                } else if (serverNotice.isOnline()) {
                    // A missing body shows an empty message under the title instead of reading
                    // body.txt.
                    MessageBox.showMessage(CustomerCenterActivity.this, serverNotice.title,
                                                serverNotice.body != null ? serverNotice.body.txt : "");
                } else {
                    // When the server is not online, the title is shown with a server check
                    // message, and dismissing it finishes every activity in this task through
                    // finishAffinity.
                    MessageBox.showMessage(CustomerCenterActivity.this, serverNotice.title, getString(R.string.msg_checking_server));
                    MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {

                        @Override
                        public void onDialogDismiss() {
                            ActivityCompat.finishAffinity(CustomerCenterActivity.this);
                        }
                    });
                }
            }
        });
    }

    private void startTermsDetailActivity(int termType) {
        Intent detailIntent = new Intent(CustomerCenterActivity.this, TermsDetailActivity.class);
        detailIntent.putExtra("term_type", termType);
        // CLEAR_TOP with SINGLE_TOP reuses an existing terms screen in the task, removing the
        // activities above it, instead of stacking a second copy.
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(detailIntent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.v_help:
            startGuideActivity();
            break;
        case R.id.v_system_help:
            // The id from showProgress is kept so the matching indicator can be hidden later; -1
            // is treated as no indicator shown, so hideProgress is skipped for it.
            final int progressId = showProgress(true, false);
            ServerNoticeDownloader.getInstance().download(new ServerNoticeDownloader.OnDownloadListener() {

                @Override
                public void onCompleted(final ServerNotice serverNotice) {
                    if (progressId != -1) {
                        hideProgress(progressId);
                    }
                    showServerNotice(serverNotice);
                }

                @Override
                public void onFail() {
                    if (progressId != -1) {
                        hideProgress(progressId);
                    }
                    // A failed download falls through to the same empty notice message as a null
                    // notice.
                    showServerNotice(null);
                }
            });
            break;
        case R.id.v_service_terms:
            // The term type passed to TermsDetailActivity is 0 for service terms, 1 for privacy
            // information and 2 for location-based service terms.
            startTermsDetailActivity(0);
            break;
        case R.id.v_privacy_information:
            startTermsDetailActivity(1);
            break;
        case R.id.v_terms_of_location_based_service:
            startTermsDetailActivity(2);
            break;
        }
    }

    /**
     * Looks up a row by id and, when asked, registers this activity as its click listener, so the
     * id must exist in the current layout.
     */
    private RelativeLayout findLayout(int id, boolean setClickListener) {
        RelativeLayout layout = findViewById(id);
        if (setClickListener) {
            layout.setOnClickListener(this);
        }
        return layout;
    }

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));
        findLayout(R.id.v_help, true);
        findLayout(R.id.v_system_help, true);
        findLayout(R.id.v_service_terms, true);
        findLayout(R.id.v_terms_of_location_based_service, true);
        // Only the privacy row is kept in a field, since it is the one setPrivacyButtonVisible
        // changes.
        privacyButton = findLayout(R.id.v_privacy_information, true);
    }

    private void startGuideActivity() {
        Intent intent = new Intent(this, GuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onReceiver(Intent intent) {
        // Server notice broadcasts are consumed here by returning true with no further handling;
        // any other action goes to the base class.
        if (intent.getAction().equals("net.brabevel.oitalk.server_notice")) {
            return true;
        }
        return super.onReceiver(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DefaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customercenter);
        // initView runs before the presenter is created, so the rows, including privacyButton,
        // exist before any presenter call.
        initView();
        presenter = new CustomerCenterPresenter(this);
        presenter.attachView(this);
        presenter.initCustomerCenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume.
        setTitle(getString(R.string.label_customer_center_info_and_help), "");
    }

    @Override
    public void setPrivacyButtonVisible(boolean visible) {
        // Calls made before initView has found the row are ignored.
        if (privacyButton == null) {
            return;
        }
        privacyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
