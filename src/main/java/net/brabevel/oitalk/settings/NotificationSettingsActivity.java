/*
 * Shows notification toggles in two fixed sections, article and chat. A master push switch is kept
 * in step with three sub switches for notice, schedule and notitalk. The presenter sends section
 * and item state through updateUi, and each switch click is forwarded to the presenter at once.
 * The settings are sent with updateSettings when the user leaves by back or by the navigation
 * button. The chat row has no switch and opens a per-group chat settings screen, and a setup error
 * shows a message box whose dismissal closes the activity.
 */
package net.brabevel.oitalk.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.settings.model.NotificationSettingsModel;
import net.brabevel.oitalk.settings.model.data.NotificationSettingItem;
import net.brabevel.oitalk.settings.presenter.NotificationSettingsContract;
import net.brabevel.oitalk.settings.presenter.NotificationSettingsPresenter;

public class NotificationSettingsActivity extends BasePermissionActivityV2 implements NotificationSettingsContract.View {
    //region MEMBER VARIABLE
    private NotificationSettingsContract.Presenter presenter;
    //endregion

    //region VIEWS
    private View[] sectionViews = new View[2];
    /**
     * Fixed slots: five rows, with switches for only the first four; the fifth row is the chat
     * entry.
     */
    private View[] itemViews = new View[5];
    private TextView[] sectionLabels = new TextView[2];
    private SwitchCompat[] switches = new SwitchCompat[4];
    //endregion

    //region Initializer
    private void initView() {
        {
            sectionViews[0] = findViewById(R.id.v_section_0);
            sectionLabels[0] = sectionViews[0].findViewById(R.id.tv_label);
            sectionLabels[0].setText(R.string.label_article_notification_settings);

            sectionViews[1] = findViewById(R.id.v_section_1);
            sectionLabels[1] = sectionViews[1].findViewById(R.id.tv_label);
            sectionLabels[1].setText(R.string.label_chat_notification_settings);

            itemViews[0] = findViewById(R.id.v_push);
            switches[0] = itemViews[0].findViewById(R.id.v_switch);
            switches[0].setText(R.string.label_push_notification);
            // These are click listeners, not change listeners, so setChecked calls made here or in
            // updateUi never reach the presenter.
            switches[0].setOnClickListener(view -> onPushSwitchChanged(view));

            itemViews[1] = findViewById(R.id.v_notice);
            switches[1] = itemViews[1].findViewById(R.id.v_switch);
            switches[1].setText(R.string.label_notice_notification);
            switches[1].setOnClickListener(view -> onNoticeSwitchChanged(view));

            itemViews[2] = findViewById(R.id.v_schedule);
            switches[2] = itemViews[2].findViewById(R.id.v_switch);
            switches[2].setText(R.string.label_schedule_notification);
            switches[2].setOnClickListener(view -> onScheduleSwitchChanged(view));

            itemViews[3] = findViewById(R.id.v_notitalk);
            switches[3] = itemViews[3].findViewById(R.id.v_switch);
            switches[3].setText(R.string.label_notitalk_notification);
            switches[3].setOnClickListener(view -> onNotitalkSwitchChanged(view));

            itemViews[4] = findViewById(R.id.v_chat);
            // The chat row is a plain clickable row, so it has no slot in switches.
            itemViews[4].setOnClickListener(view -> onChatPushClicked(view));
            ((TextView) itemViews[4].findViewById(R.id.tv_label)).setText(R.string.label_chat_push_notification);
        }
    }
    //endregion

    //region User Action Function
    private void onPushSwitchChanged(View view) {
        // The master switch copies its state to the three sub switches and leaves them enabled
        // only when it is on.
        boolean checked = switches[0].isChecked();

        switches[1].setChecked(checked);
        switches[2].setChecked(checked);
        switches[3].setChecked(checked);

        switches[1].setEnabled(checked);
        switches[2].setEnabled(checked);
        switches[3].setEnabled(checked);

        if(presenter!=null) {
            presenter.clickPushNoti(checked);
        }
    }
    private void onNoticeSwitchChanged(View view) {
        boolean checked = switches[1].isChecked();

        // Turning off the last sub switch that was on also turns the master off and disables all
        // sub switches. For example, notice going off while schedule and notitalk are already off
        // leaves all four unchecked.
        if (!checked && !switches[2].isChecked() && !switches[3].isChecked()) {
            switches[0].setChecked(checked);
            switches[1].setEnabled(checked);
            switches[2].setEnabled(checked);
            switches[3].setEnabled(checked);
        }
        if(presenter!=null) {
            presenter.clickNoticeNoti(checked);
        }
    }
    private void onScheduleSwitchChanged(View view) {
        boolean checked = switches[2].isChecked();

        // Same rule as the notice switch, checked against notice and notitalk.
        if (!checked && !switches[1].isChecked() && !switches[3].isChecked()) {
            switches[0].setChecked(checked);
            switches[1].setEnabled(checked);
            switches[2].setEnabled(checked);
            switches[3].setEnabled(checked);
        }
        if(presenter!=null) {
            presenter.clickScheduleNoti(checked);
        }
    }
    private void onNotitalkSwitchChanged(View view) {
        boolean checked = switches[3].isChecked();

        // Same rule, checked against notice and schedule.
        if (!checked && !switches[1].isChecked() && !switches[2].isChecked()) {
            switches[0].setChecked(checked);
            switches[1].setEnabled(checked);
            switches[2].setEnabled(checked);
            switches[3].setEnabled(checked);
        }
        if(presenter!=null) {
            presenter.clickNotitalkNoti(checked);
        }
    }

    private void onChatPushClicked(View view) {
        if(presenter!=null) {
            presenter.clickChatPushNoti();
        }
    }
    private void closeActivity() {
        finish();
    }
    //endregion

    //region Override Function
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme depends on isB2C and is set before super.onCreate so it takes effect.
        setTheme(isB2C() ? R.style.NotificationSettingsTheme : R.style.NotificationSettingsTheme_B2B);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_settings);

        initView();
        setPresenter(new NotificationSettingsPresenter(this, new NotificationSettingsModel(this)));

        if(presenter!=null) {
            if (savedInstanceState == null) {
                presenter.onStart(getIntent());
            } else {
                presenter.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    public void onClickNavi() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Settings are pushed before finishing; onClickNavi routes through here, so the navigation
        // button saves too.
        if(presenter!=null) {
            presenter.updateSettings();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String title = getString(R.string.label_notification_settings);
        // The subtitle comes from the presenter and is empty once the presenter has been cleared.
        setTitle(title, presenter != null ? presenter.getTitle() : "");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(presenter!=null) {
            presenter.onDestroy();
        }
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(presenter!=null) {
            presenter.onSaveInstanceState(outState);
        }
    }
    //endregion

    //region NotificationSettingsContract-View
    @Override
    public void showToastMsg(String msg) {
        // Empty messages show nothing.
        if (Utils.isEmpty(msg))
            return;

        showToast(msg);
    }

    @Override
    public void updateUi(@NonNull List<SectionedRecyclerViewAdapter.Section> sections, @NonNull List<NotificationSettingItem> dataList) {

        // Expects sections to hold at least two entries; each one's opened flag shows or hides the
        // matching header.
        for (int i = 0, size = sectionViews.length; i < size; i++) {
            SectionedRecyclerViewAdapter.Section section = sections.get(i);
            sectionViews[i].setVisibility(section.isOpened() ? View.VISIBLE : View.GONE);
        }

        // Every row is hidden first, so rows without a matching data entry stay hidden.
        for (View view : itemViews) {
            view.setVisibility(View.GONE);
        }
        // dataList lines up with itemViews by index. The last entry never sets a switch, which
        // fits the chat row at the end having none, and each shown entry's value is cast to
        // boolean.
        for (int i = 0, size = dataList.size(); i < size; i++) {
            NotificationSettingItem item = dataList.get(i);
            itemViews[i].setVisibility(item.isVisibled() ? View.VISIBLE : View.GONE);
            if(item.isVisibled() && i < size-1 ) {
                Debug.trace("+++++++ updateUi = " + (boolean) item.getValue());
                switches[i].setChecked((boolean) item.getValue());
            }
        }

    }

    @Override
    public void setPresenter(NotificationSettingsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showErrorBox(int resultCode, String... params) {
        // Result code -8 shows the access-denied message and any other code the generic failure;
        // either way, dismissing the box closes the activity.
        showMessageBox2(getString(resultCode == -8 ? R.string.msg_access_denied : R.string.msg_failed_to_setup), () -> closeActivity());
    }

    @Override
    public void showErrorToast(int resultCode) {

    }

    @Override
    public void startProgress() {

    }

    @Override
    public void stopProgress(int id) {

    }

    @Override
    public void stopProgress(int id, Callbacks.Callback0 cb) {

    }

    @Override
    public void startChatNotificationSettingsActivity(String groupId) {
        // The group id goes in the group_id extra for the chat settings screen.
        Intent intent = new Intent(NotificationSettingsActivity.this, ChatNotificationSettingsActivity.class);
        intent.putExtra("group_id", groupId);
        startActivity(intent);
    }
    //endregion


    //region DIALOG

    private void showMessageBox2(String message, final Callbacks.Callback0 cb) {
        MessageBox.with(this)
                .setMessage(message)
                .setButtonType(BaseDialog.BTNType.OK)
                .setOnDismissListener(which -> runCallback(cb, which))
                .show();
    }

    /**
     * The button index is ignored; the callback runs on dismissal only when one was given.
     */
    private static void runCallback(final Callbacks.Callback0 cb, final int which) {
        if (cb != null) {
            cb.onDone();
        }
    }
    //endregion
}
