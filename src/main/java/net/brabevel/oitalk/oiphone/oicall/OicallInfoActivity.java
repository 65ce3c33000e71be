/*
 * Shows the call information screen: a vertical list of OicallInfoItem rows whose content and
 * click handling belong to an OicallInfoPresenter built on an OicallInfoModel. The activity serves
 * as the presenter's view. It opens the sending-number settings, usage history and overlay
 * settings screens when asked, shows a progress indicator whose id it hands back to the presenter,
 * and replaces the adapter's items on updateUi. The presenter starts from the launching intent on
 * first creation or from saved state after recreation, writes into outState, and is destroyed and
 * released before the activity itself.
 */
package net.brabevel.oitalk.oiphone.oicall;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.oiphone.OiPhoneUsageHistoryActivity;
import net.brabevel.oitalk.oiphone.oicall.adapter.OicallInfoAdapter;
import net.brabevel.oitalk.oiphone.oicall.model.OicallInfoItem;
import net.brabevel.oitalk.oiphone.oicall.model.OicallInfoModel;
import net.brabevel.oitalk.oiphone.oicall.presenter.OicallInfoContract;
import net.brabevel.oitalk.oiphone.oicall.presenter.OicallInfoPresenter;
import net.brabevel.oitalk.settings.OverlaySettingsGuideActivity;

public class OicallInfoActivity extends BasePermissionActivityV2 implements OicallInfoContract.View {
    // Widget
    private OicallInfoAdapter adapter;

    // Member Variable
    private OicallInfoContract.Presenter presenter;

    private void initView() {
        // Row clicks arrive as adapter positions and go through onItemClick.
        this.adapter = new OicallInfoAdapter(this, this::onItemClick);
        setupRecyclerView((RecyclerView)findViewById(R.id.rv_list), adapter);
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        // Prefetch lets the layout manager bind upcoming rows ahead of scrolling.
        linearLayoutManager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DrawableDividerItemDecorator(divider));
        recyclerView.setAdapter(adapter);
    }

    private void onItemClick(int position) {
        // Clicks after onDestroy has released the presenter are dropped.
        if (this.presenter == null) return;

        this.presenter.clickItem(adapter.getItem(position));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQ_CODE_OVERLAY_SETTINGS and REQ_CODE_OICALL_SENDING_NUMBER_SETTINGS are the request
        // codes used by startOverlaySettingsGuideActivity and
        // startOicallSendingNumberSettingsActivity. The result code is ignored, so the presenter
        // re-reads state whatever the user chose. Other codes go to the base class.
        switch (requestCode) {
            case REQ_CODE_OVERLAY_SETTINGS:
                if (this.presenter == null) return;

                this.presenter.updateDrawOverlays();
                break;

            case REQ_CODE_OICALL_SENDING_NUMBER_SETTINGS:
                if (this.presenter == null) return;

                this.presenter.updateSendingNumber();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DefaultTheme_OicallInfo);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oicall_info);

        initView();

        // The presenter is created after initView, so the adapter that updateUi fills already
        // exists if the presenter pushes items right away.
        setPresenter(new OicallInfoPresenter(this, new OicallInfoModel(this)));

        // A null bundle means a fresh launch, so the presenter reads the intent; otherwise it
        // restores what onSaveInstanceState stored.
        if (savedInstanceState == null)
            this.presenter.onStart(getIntent());
        else
            this.presenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {

        // The presenter is torn down before super.onDestroy and then nulled, so later calls such
        // as onItemClick or startProgress find no presenter.
        if (this.presenter != null)
            this.presenter.onDestroy();
        this.presenter = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(getString(R.string.label_oicall));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.presenter != null)
            this.presenter.onSaveInstanceState(outState);
    }

    @Override
    public void setPresenter(OicallInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showErrorBox(int messageId, String... stringArgs) {
    }

    @Override
    public void showErrorToast(int messageId) {
    }

    @Override
    public void startOicallSendingNumberSettingsActivity(String groupId) {
        Intent intent = new Intent(this, OicallSendingNumberSettingsActivity.class);
        // An empty group id is left out here, while the usage-history intent below carries the id
        // whatever its value.
        if (!Utils.isEmpty(groupId))
            intent.putExtra("group_id", groupId);
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target in this task and
        // closes the activities above it instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Started for a result so onActivityResult can have the presenter re-read the sending
        // number.
        startActivityForResult(intent, REQ_CODE_OICALL_SENDING_NUMBER_SETTINGS);
    }

    @Override
    public void startOicallUsageHistoryActivity(String groupId) {
        Intent intent = new Intent(this, OiPhoneUsageHistoryActivity.class);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void startOverlaySettingsGuideActivity() {
        Intent intent = new Intent(this, OverlaySettingsGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQ_CODE_OVERLAY_SETTINGS);
    }

    @Override
    public void startProgress() {
        if (this.presenter != null) {
            // The id returned by showProgress is stored in the presenter, which holds it while the
            // indicator is shown.
            int progressId = showProgress("", true, false);
            this.presenter.setProgressId(progressId);
        }
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 cb) {
        hideProgress(progressId, cb);
        // -1 is stored once the indicator is hidden, marking that no progress indicator is open.
        if (this.presenter != null)
            this.presenter.setProgressId(-1);
    }

    @Override
    public void updateUi(List<OicallInfoItem> infoItemList) {
        if (adapter != null) {
            adapter.setItems(infoItemList);
        }
    }

}
