/*
 * Shows the installed and newest versions and offers an update button. It builds a
 * VersionInfoPresenter with a VersionInfoModel, passes it the launching intent, and then acts on
 * the presenter's calls: updateUi fills the texts and button, and updateApp opens the store.
 * Clicks go back to the presenter, which is dropped when the screen is destroyed.
 */
package net.brabevel.oitalk.version;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.version.model.VersionInfoModel;
import net.brabevel.oitalk.version.presenter.VersionInfoContract;
import net.brabevel.oitalk.version.presenter.VersionInfoPresenter;

public class VersionInfoActivity extends BasePermissionActivityV2 implements VersionInfoContract.View {

    private VersionInfoContract.Presenter presenter;
    private TextView                      currentVersionText;
    private TextView                      newVersionText;
    private Button                        updateButton;

    private void initView() {
        currentVersionText = findViewById(R.id.tv_cur_ver);
        newVersionText = findViewById(R.id.tv_new_ver);
        updateButton = findViewById(R.id.btn_state);
        updateButton.setOnClickListener(v -> onUpdateClick(v));
    }

    /**
     * Uses label_version_tag as a format string, with the version as its argument.
     */
    private String formatVersionTag(String version) {
        return String.format(getString(R.string.label_version_tag), version);
    }

    private void onUpdateClick(View view) {
        if(presenter != null)
            presenter.clickUpdate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window and the inflated views use it.
        setTheme(R.style.VersionInfoTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info);
        // Views are bound before the presenter starts, so any updateUi call from onStart finds
        // them in place.
        initView();
        setPresenter(new VersionInfoPresenter(this, new VersionInfoModel(this)));
        presenter.onStart(getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on each resume.
        setTitle(getString(R.string.label_version_info));
    }

    @Override
    protected void onDestroy() {
        if(presenter != null) 
            presenter.onDestroy();
        // Nulled so that a click after destruction does nothing in onUpdateClick.
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void setPresenter(VersionInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void startProgress() {

    }

    @Override
    public void stopProgress(int errorCode) {

    }

    @Override
    public void stopProgress(int errorCode, Callbacks.Callback0 callback) {

    }

    @Override
    public void showErrorToast(int errorCode) {

    }

    @Override
    public void showErrorBox(int errorCode, String... text) {

    }

    @Override
    public void updateApp() {
        startGooglePlayStore();
    }

    @Override
    public void updateUi(String currentVersion, String newVersion, boolean mustUpdate) {
        if(currentVersionText != null)
            currentVersionText.setText(formatVersionTag(currentVersion));
        if(newVersionText != null)
            newVersionText.setText(formatVersionTag(newVersion));
        // The button is enabled only for a required update; otherwise it stays disabled and shows
        // the latest-version text.
        if(updateButton != null) {
            updateButton.setEnabled(mustUpdate);
            updateButton.setText(mustUpdate ? R.string.msg_update_required:R.string.msg_the_latest_version);
        }
    }
}
