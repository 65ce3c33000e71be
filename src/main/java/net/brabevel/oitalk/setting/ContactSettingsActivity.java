/*
 * Screen for contact settings, with an auto-add switch and a sync row. Taps go to a
 * ContactSettingsPresenter, which answers through the ContactSettingsContract.View methods.
 * shownProgressId keeps the id of the visible progress so stopProgress can hide it when the
 * presenter passes -1. Both progress methods do nothing once onDestroy has cleared the presenter.
 * The sync time arrives as a UTC string and is shown as local time in the sync comment.
 */
package net.brabevel.oitalk.setting;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Date;

import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.setting.presenter.ContactSettingsContract;
import net.brabevel.oitalk.setting.presenter.ContactSettingsPresenter;

public class ContactSettingsActivity extends BasePermissionActivity implements ContactSettingsContract.View, View.OnClickListener {

    private Switch autoContactCheckbox = null;
    private TextView syncContactComment = null;
    private ContactSettingsPresenter presenter = null;
    /**
     * -1 means no progress is shown.
     */
    private int shownProgressId = -1;

    private void initView() {

        initAppBar(findViewById(R.id.v_app_bar));

        findViewById(R.id.auto_contact_add).setOnClickListener(this);
        findViewById(R.id.sync_contact).setOnClickListener(this);

        autoContactCheckbox = findViewById(R.id.auto_contact_checkbox);
        syncContactComment = findViewById(R.id.sync_contact_comment);
    }

    /**
     * Converts UTC to a local Date, then builds a pattern from localized unit strings. A date in
     * the current year gives "M<month> d<day> aa h:mm", and any other year adds "yyyy<year> " in
     * front. Empty or null input returns "".
     */
    private String formatSyncDate(String utc) {
        if (TextUtils.isEmpty(utc)) {
            return "";
        }

        Date date = DateUtil.formattedStrToDate(DateUtil.convertUTCToLocalTime(utc));
        // compareToYear returning 0 is taken as the same year as now.
        boolean sameYear = DateUtil.compareToYear(DateUtil.getCurrentTimeToDate(), date) == 0;
        StringBuilder builder = new StringBuilder();
        if (!sameYear) {
            builder.append("yyyy")
                    .append(getString(R.string.default_year))
                    .append(" ");
        }

        builder.append("M")
                .append(getString(R.string.default_month))
                .append(" ")
                .append("d")
                .append(getString(R.string.default_day))
                .append(" ")
                .append("aa")
                .append(" ")
                .append("h")
                .append(":")
                .append("mm");
        return DateUtil.formattedDateToStr(date, builder.toString());
    }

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_contact_add:
                // Taps before onCreate has created the presenter, or after onDestroy, are ignored.
                if (presenter == null) {
                    return;
                }

                presenter.toggle();
                break;

            case R.id.sync_contact:
                if (presenter == null) {
                    return;
                }

                presenter.refreshContacts();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DefaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_settings);

        initView();

        presenter = new ContactSettingsPresenter(this);
        presenter.attachView(this);
        presenter.initContactSettings();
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
    public void onRefreshDone(final String utc) {
        // Switches to the UI thread because setContactSyncDate updates a view and does not switch
        // threads itself.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContactSyncDate(utc);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is set again on every resume.
        setTitle(getString(R.string.contact_info), "");
    }

    @Override
    public void setAutoContactChecked(boolean checked) {
        autoContactCheckbox.setChecked(checked);
    }

    @Override
    public void setContactSyncDate(String utc) {
        String text;
        // A null or empty value shows the plain sync label, and anything else shows the formatted
        // local time.
        if (utc == null || utc.isEmpty()) {
            text = getString(R.string.label_sync_contact);
        } else {
            text = String.format(getString(R.string.label_sync_contact_time), formatSyncDate(utc));
        }

        syncContactComment.setText(text);
    }

    @Override
    public void showErrorTostMessage(int errCd) {
        // errCd is not used; every failure shows the same sync-failure toast.
        showToastMessage(getString(R.string.err_msg_contact_sync_fail));
    }

    @Override
    public void startProgress() {
        if (presenter == null) {
            return;
        }

        // presenter is checked again inside the runnable, because onDestroy may clear it before
        // the runnable runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (presenter == null) {
                    return;
                }
                shownProgressId = showProgress();
                presenter.setProgressId(shownProgressId);
            }
        });
    }

    @Override
    public void stopProgress(final int progressId) {
        if (presenter == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A progressId of -1 falls back to the stored id, and both the local and the
                // presenter's ids are reset to -1 afterwards.
                hideProgress(progressId != -1 ? progressId : shownProgressId);
                shownProgressId = -1;
                if (presenter != null) {
                    presenter.setProgressId(-1);
                }
            }
        });
    }
}
