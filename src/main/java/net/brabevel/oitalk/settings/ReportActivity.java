/*
 * Lets the user confirm a report of either a message or a profile, together with a leave option.
 * The Done button sits in the action bar menu built by setActionBarActionMenu and is enabled only
 * while the leave option is ticked. Tapping Done blocks further taps and asks for confirmation:
 * confirming calls presenter.submit, while any other dismissal makes Done tappable again.
 * showReportComplete's dialog sets RESULT_OK and finishes when dismissed. initUi switches the
 * title and texts between the message wording and the profile wording.
 */
package net.brabevel.oitalk.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.settings.model.ReportModel;
import net.brabevel.oitalk.settings.presenter.ReportContract;
import net.brabevel.oitalk.settings.presenter.ReportPresenter;

public class ReportActivity extends BasePermissionActivityV2 implements ReportContract.View {

    /**
     * Assigned only in setActionBarActionMenu, so it stays null until the action bar menu has been
     * built.
     */
    private FrameLayout submitButton;

    private TextView labelView, noteView;
    /**
     * The radio inside the leave row; its checked state decides whether Done is enabled.
     */
    private RadioButton leaveCheckBox;

    private ReportContract.Presenter presenter;


    private void initView() {
        noteView = findViewById(R.id.tv_note_desc);

        ConstraintLayout leaveButton = findViewById(R.id.btn_report_leave);
        // A tap anywhere on the row toggles the radio.
        leaveButton.setOnClickListener(this::toggleLeaveChecked);
        labelView = leaveButton.findViewById(R.id.tv_label);
        leaveCheckBox = leaveButton.findViewById(R.id.radio0);
        // Any change of the checked state, including one made by toggleLeaveChecked, enables or
        // disables Done through setSubmitEnabled.
        leaveCheckBox.setOnCheckedChangeListener((button, isChecked) -> setSubmitEnabled(isChecked));
    }


    private void toggleLeaveChecked(View view) {
        // Flips the tick both ways and also updates Done directly, on top of what the change
        // listener does.
        boolean checked = !leaveCheckBox.isChecked();
        leaveCheckBox.setChecked(checked);
        submitButton.setEnabled(checked);
    }


    private void onSubmitClicked(View view) {
        // Done is made unclickable rather than disabled while the confirmation is open, and
        // updateUi makes it clickable again.
        submitButton.setClickable(false);
        showSubmitReport();
    }


    private void onReportDismissed(int action) {
        // Any dismissal of the completion dialog ends the screen with RESULT_OK, whatever the
        // action.
        setResult(RESULT_OK);
        finish();
    }


    private void onSubmitDismissed(int action) {
        // Only action -1 with a live presenter submits; any other action, or a missing presenter,
        // makes Done tappable again through updateUi.
        if (presenter != null && action == -1) {
            presenter.submit();
        } else {
            updateUi();
        }
    }


    private void setSubmitEnabled(boolean enable) {
        // Guards calls from the radio listener that come before the action bar menu exists.
        if (submitButton == null)
            return;

        submitButton.setEnabled(enable);
    }


    /******************************* Activity Life Cycle ***************************************/

    @Override
    public void initUi(boolean isMessage) {
        // Message reports keep this title, while profile reports join two labels with a space.
        String title = getString(R.string.label_report);

        if (!isMessage)
            title = getString(R.string.label_profile) + " " + getString(R.string.label_reporting);

        setTitle(title);

        noteView.setText(
                getString(isMessage ? R.string.msg_msg_report_note : R.string.msg_profile_report_note)
        );

        labelView.setText(
                getString(isMessage ? R.string.label_report_and_leave : R.string.label_report_profile_and_leave)
        );
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it.
        setTheme(R.style.ReportTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // Views are looked up before the presenter starts, because initUi writes into noteView and
        // labelView.
        initView();

        setPresenter(new ReportPresenter(this, new ReportModel(this)));
        // A fresh launch starts from the Intent, while a recreated activity restores the presenter
        // state saved in onSaveInstanceState.
        if (savedInstanceState == null)
            presenter.onStart(getIntent());
        else
            presenter.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        if (presenter != null) presenter.onDestroy();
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
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once the presenter is gone, only the framework state is saved.
        if (presenter == null) return;
        presenter.onSaveInstanceState(outState);
    }


    @SuppressLint("InflateParams")
    @Override
    protected void setActionBarActionMenu(@NonNull View menu) {
        // Only a FrameLayout container is used; any other view is left untouched and submitButton
        // stays null.
        if (!(menu instanceof FrameLayout))
            return;

        menu.setVisibility(View.VISIBLE);

        FrameLayout actionContainer = (FrameLayout) menu;
        LayoutInflater inflater = LayoutInflater.from(menu.getContext());
        // Inflated with no parent and then added, so the container supplies the layout params.
        View actionMenu = inflater.inflate(R.layout.layout_main_action_menu, null);
        actionContainer.addView(actionMenu);

        submitButton = actionMenu.findViewById(R.id.btn_text);

        TextView actionView = submitButton.findViewById(R.id.tv_label);
        actionView.setText(getString(R.string.label_done));

        // Done stays disabled until the leave option is ticked.
        submitButton.setEnabled(leaveCheckBox != null && leaveCheckBox.isChecked());
        submitButton.setVisibility(View.VISIBLE);
        // Done starts the confirmation flow in onSubmitClicked.
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    /*********************************************************************************************/


    @Override
    public void setPresenter(ReportContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showErrorBox(int reason, String... text) {
        switch (reason) {
            // Only this error code shows a failure message, and all other codes are ignored.
            case -100105:
                showMessageBox(getString(R.string.msg_report_fail));
                break;
            default:
                // do nothing
        }
    }


    @Override
    public void showErrorToast(int message) {
    }


    @Override
    public void showReportComplete() {
        // A single OK button; dismissing this dialog goes to onReportDismissed.
        MessageBox.with(this)
                .setMessage(getString(R.string.msg_report_success))
                .setButtonType(BaseDialog.BTNType.OK)
                .setOnDismissListener(this::onReportDismissed)
                .show();
    }


    @Override
    public void showSubmitReport() {
        // OK and cancel buttons, with the positive button labelled for reporting; the dismissal
        // action goes to onSubmitDismissed.
        MessageBox.with(this)
                .setMessage(getString(R.string.msg_submit_report))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setPositiveButton(getString(R.string.label_reporting))
                .setOnDismissListener(this::onSubmitDismissed)
                .show();
    }


    @Override
    public void startProgress() {
        if (presenter == null) return;
        // The id from showProgress is stored in the presenter as the id of the current progress.
        presenter.setProgressId(showProgress());
    }


    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }


    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        hideProgress(progressId, callback);
        // The progress is hidden first, then -1 marks that no progress is shown.
        if (presenter != null) presenter.setProgressId(-1);
    }


    @Override
    public void updateUi() {
        // Called after a cancelled confirmation, and relies on submitButton having been built.
        submitButton.setClickable(true);
    }

}
