/*
 * Shows a driver's request history as a pull-to-refresh list, with an empty message when there are
 * no entries. onCreate builds the views, then creates the presenter, attaches itself as the
 * presenter's view and passes the launch intent to init. The presenter answers through
 * startProgress, stopProgress, updateUi and showErrorBox, and the activity stores the current
 * progress ID in the presenter so the right dialog can be closed later. Cancelling an entry asks
 * for confirmation before the presenter is told. In onDestroy the presenter is detached and
 * dropped, after which callbacks that check it do nothing.
 */
package net.brabevel.oitalk.driver;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.customview.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.driver.presenter.OidriverCallLogsContract;
import net.brabevel.oitalk.driver.presenter.OidriverCallLogsPresenter;

public class OidriverCallLogsActivity extends BasePermissionActivity
        implements OidriverCallLogsContract.View {
    /**
     * Non-null only from onCreate to onDestroy; every callback that uses it checks for null first.
     */
    private OidriverCallLogsPresenter presenter = null;
    private CustomSwipeRefreshLayout swipeRefreshLayout = null;
    private View emptyView = null;
    private RecyclerView recyclerView = null;
    private OidriverCallLogsAdapter adapter = null;

    /**
     * RecyclerView 초기화
     */
    private void setupRecyclerView(
            @NonNull RecyclerView recyclerView,
            @NonNull OidriverCallLogsAdapter adapter) {
        Drawable divider = ContextCompat.getDrawable(
                recyclerView.getContext(),
                R.drawable.oidriver_call_log_list_item_divider);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new OidriverCallLogsDrawableDividerItemDecorator(
                divider, getResources().getDimensionPixelSize(R.dimen.dimen_15dp)));
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));

        swipeRefreshLayout = findViewById(R.id.v_swipe_refresh_layout);
        // A pull asks the presenter to reload, and the refresh indicator is ended later in
        // updateUi through onRefreshDone.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    presenter.refresh();
                }
            }
        });
        // Registers both the list and the empty view, which are the two views updateUi switches
        // between.
        swipeRefreshLayout.setSwipeableChildren(R.id.rv_list, R.id.v_empty);

        emptyView = findViewById(R.id.v_empty);
        TextView tvMsg = emptyView.findViewById(R.id.tv_msg);
        tvMsg.setText(R.string.msg_no_details_requested);

        recyclerView = findViewById(R.id.rv_list);

        // Only cancel taps are handled. Each one opens a confirmation box, and clickCancel runs
        // with the entry's ID only when the positive button is pressed; back or any other button
        // does nothing.
        adapter = new OidriverCallLogsAdapter(this, null,
                new OidriverCallLogsAdapter.OnClickListener() {
                    @Override
                    public void onClickCancel(String id) {
                        MessageBox.showConfirmMessage(OidriverCallLogsActivity.this,
                                getString(R.string.msg_you_want_cancel),
                                new BaseDialog.OnDialogClickListener() {
                                    @Override
                                    public void onBackPressed() {
                                        // NOP
                                    }

                                    @Override
                                    public void onClick(int dialogId, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            if (presenter != null) {
                                                presenter.clickCancel(id);
                                            }
                                        }
                                    }
                                });
                    }
                });
        adapter.setHasStableIds(true);
        setupRecyclerView(recyclerView, adapter);
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place before the layout is inflated.
        setTheme(R.style.DefaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oidriver_call_logs);
        // Views and the adapter are built before the presenter exists, so any callback triggered
        // by init finds them ready.
        initView();
        presenter = new OidriverCallLogsPresenter();
        presenter.attachView(this);
        presenter.init(getIntent());
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // Detached and then cleared, so handlers that check presenter do nothing after
            // destruction.
            presenter.detachView();
        }
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume, so the title is applied again each time the activity comes back to the
        // front.
        setTitle(getString(R.string.label_request_histroy), "");
    }

    @Override
    public void showErrorBox(int errorCode, String msg, int progressId) {
        // Posted to the UI thread so callers on any thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A progressId of -1 means no dialog is open, which is the same value stopProgress
                // stores. Any code other than -4311 shows the fixed cancel-failure text; for
                // example, code -500 with a server message still shows the fixed string.
                if (progressId != -1) {
                    hideProgress(progressId);
                }
                // -4311 이면 서버 메시지를 그대로 표시
                MessageBox.showMessage(OidriverCallLogsActivity.this,
                        errorCode == -4311 ? msg
                                : getString(R.string.msg_driver_cancel_request_failed));
            }
        });
    }

    @Override
    public void startProgress() {
        if (presenter != null) {
            // The ID returned by showProgress is kept in the presenter so it can be passed back to
            // stopProgress, updateUi or showErrorBox.
            presenter.setProgressId(showProgress());
        }
    }

    @Override
    public void stopProgress(int progressId) {
        hideProgress(progressId);
        if (presenter != null) {
            // -1 marks that no progress dialog is open.
            presenter.setProgressId(-1);
        }
    }

    @Override
    public void updateUi(List<OidriverCallLog> logs, int progressId) {
        // The list is switched only after hideProgress reports it is done.
        hideProgress(progressId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                // A null or empty list hides the RecyclerView and shows the empty message;
                // otherwise the logs are handed to the adapter and the list is shown.
                if (logs != null && !logs.isEmpty()) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    if (adapter != null) {
                        adapter.setItems(logs, true);
                    }
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                // Runs for both outcomes, so the pull-to-refresh indicator is ended whether or not
                // entries arrived.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.onRefreshDone();
                }
            }
        });
    }
}
