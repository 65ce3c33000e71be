/*
 * Shows the installed and latest app versions and offers a store link when an update exists.
 * onCreate builds the views with the check button disabled and a checking label. It then creates
 * the presenter, attaches this view and calls initVersion. The presenter reports back through
 * setVersionInfos or updateView, and both enable the button only when upgradable is true. A click
 * asks the presenter isUpdate and, if it answers true, opens the market listing.
 */
package net.brabevel.oitalk.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.setting.presenter.VersionInfoContract;
import net.brabevel.oitalk.setting.presenter.VersionInfoPresenter;

public class VersionInformationActivity extends BasePermissionActivity implements VersionInfoContract.View, View.OnClickListener {

    /**
     * Views are looked up in initView; setCurVersion and setNewVersion guard against them still
     * being null.
     */
    private TextView            currentVersionView        = null;;
    private TextView            newVersionView            = null;
    private LinearLayout        checkButton               = null;
    private TextView            versionCheckText          = null;
    private VersionInfoPresenter presenter                = null;

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));
        currentVersionView = (TextView)findViewById(R.id.current_version_info);
        newVersionView = (TextView)findViewById(R.id.new_version_info);
        checkButton = (LinearLayout)findViewById(R.id.btn_version_check);
        versionCheckText = (TextView)findViewById(R.id.version_check);
        // The button starts disabled under a checking label until the presenter reports whether an
        // update exists.
        checkButton.setOnClickListener(this);
        checkButton.setEnabled(false);
        versionCheckText.setText(getString(R.string.label_version_checking));
    }

    private String formatVersionTag(String version) {
        // The version string is substituted into the label_version_tag format resource.
        return String.format(getString(R.string.label_version_tag), version);
    }

    private void openMarketPage() {
        // Sets App's not-checking-password flag before leaving for the store. The flag is restored
        // to false if no activity handles the intent, since nothing was launched.
        App.setNotCheckingPassword(true);
        // A market: URI built from this app's package name opens its store listing; without a
        // handling app, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DeviceUtil.getAppPackageName(this)));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            App.setNotCheckingPassword(false);
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    /**********************************************************************************************
     *  ActionBar
     **********************************************************************************************/
    @Override
    public void initActionBar() {
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_version_check) {
            if (presenter == null) {
                return;
            }
            // Even with the button enabled, the store opens only if the presenter reports an
            // update.
            if (presenter.isUpdate()) {
                openMarketPage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DefaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_information);
        initView();
        presenter = new VersionInfoPresenter(this);
        presenter.attachView(this);
        // The lookup starts only after attachView, so results have a view to report to.
        presenter.initVersion();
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
        setTitle(getString(R.string.version_info), "");
    }

    @Override
    public void setCurVersion(String version) {
        if (currentVersionView != null) {
            currentVersionView.setText(formatVersionTag(version));
        }
    }

    @Override
    public void setNewVersion(String version) {
        if (newVersionView != null) {
            newVersionView.setText(formatVersionTag(version));
        }
    }

    @Override
    public void setVersionInfos(String curVersion, String newVersion, boolean upgradable) {
        setCurVersion(curVersion);
        setNewVersion(newVersion);
        // Runs on the caller's thread and also sets the current version, unlike updateView.
        checkButton.setEnabled(upgradable);
        // The non-upgradable background here is bg_level14, while updateView uses grey_300.
        checkButton.setBackgroundResource(upgradable ? R.drawable.update_versioin_press_selector : R.color.bg_level14);
        versionCheckText.setText(getString(upgradable ? R.string.update_request_version : R.string.update_version_));
        versionCheckText.setTextColor(ContextCompat.getColor(this, (upgradable ? R.color.font_level9 : R.color.same_version_text_color)));
    }

    @Override
    public void updateView(final String newVersion, final boolean upgradable) {
        // Posted to the UI thread so it can be called from any thread; it leaves the current
        // version text unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNewVersion(newVersion);
                checkButton.setEnabled(upgradable);
                checkButton.setBackgroundResource(upgradable ? R.drawable.update_versioin_press_selector : R.color.grey_300);
                versionCheckText.setText(getString(upgradable ? R.string.update_request_version : R.string.update_version_));
                versionCheckText.setTextColor(ContextCompat.getColor(VersionInformationActivity.this, (upgradable ? R.color.font_level9 : R.color.same_version_text_color)));
            }
        });
    }

}
