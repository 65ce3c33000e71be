/*
 * Forwards what the user types in one text field to Etc0EnterPresenter and, on the presenter's
 * request, opens ParkingServiceSelectionActivity with that value. The activity only connects
 * widgets and lifecycle events to the presenter: text changes go to setEnterText and the next
 * button goes to clickNext. The presenter answers through the View methods to show errors or
 * progress, or to launch the next screen.
 */
package net.brabevel.oitalk.settings.dept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.customview.CustomEditTextView;
import net.brabevel.oitalk.settings.dept.model.Etc0EnterModel;
import net.brabevel.oitalk.settings.dept.presenter.Etc0EnterContract;
import net.brabevel.oitalk.settings.dept.presenter.Etc0EnterPresenter;
import net.brabevel.oitalk.settings.parking.ParkingServiceSelectionActivity;

public class Etc0EnterActivity extends BasePermissionActivityV2 implements Etc0EnterContract.View {

    private Etc0EnterContract.Presenter presenter;

    private TextView descText;
    private CustomEditTextView enterEdit;

    private void initView() {
        descText = findViewById(R.id.tv_desc);

        enterEdit = findViewById(R.id.et_enter);
        // Each text change goes to the presenter. The listener is detached in onPause and
        // reattached in onResume.
        enterEdit.setOnCustomEditTextViewListener(this::onEnterTextChanged);

        View btn = findViewById(R.id.btn_next);
        btn.setOnClickListener(this::onNextClicked);
    }
    private void onEnterTextChanged(String text) {
        if (presenter != null) {
            presenter.setEnterText(text);
        }
    }

    private void onNextClicked(@NonNull View view) {
        if (presenter != null) {
            presenter.clickNext();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.right_out);
    }
    @Override
    public void onClickNavi() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the layout inflated below uses it.
        setTheme(R.style.Etc0EnterTheme);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.right_in, 0);

        setContentView(R.layout.activity_etc0_enter);
        initView();

        // The presenter is set before the branch below, which uses it without a null check. A
        // fresh launch reads the intent extras, while a recreated activity restores from the saved
        // bundle instead.
        setPresenter(new Etc0EnterPresenter(this, new Etc0EnterModel(this)));
        if (null == savedInstanceState) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }

    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        // After this, the null-guarded callbacks do nothing if they fire late.
        presenter = null;

        if (enterEdit != null) {
            enterEdit.uninit();
        }
        enterEdit = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (enterEdit != null) {
            enterEdit.removeTextChangedListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(presenter != null ? presenter.getTitle() : "");
        if (descText != null) {
            descText.setText(presenter != null ? presenter.getDesc() : "");
        }
        if (enterEdit != null) {
            enterEdit.addTextChangedListener();
            // The listener is attached before the text is set again, so any change notification
            // from setText reaches the presenter.
            enterEdit.setText(enterEdit.getText());
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void setPresenter(Etc0EnterContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateUi() {

    }

    @Override
    public void showErrorBox(int code, String... msgids) {
        // The varargs are dropped and the call goes to the String overload with an empty param.
        showErrorBox(code, "");
    }
    @Override
    public void showErrorBox(int code, String param) {
        String msg;
        // Only -100024 shows a box, with param prepended to the message. Any other code shows
        // nothing.
        switch (code) {
        case -100024: // essential input is empty
            msg = param + getString(R.string.err_msg_empty_essential_input);
            showMessageBox(msg);
            break;
        }
    }

    @Override
    public void showErrorToast(int code) {

    }

    @Override
    public void startParkingServiceSelectionActivity(ShopCode o, List<String> selectedServiceCodes, List<String> selectedDeptIds, String etc0) {
        Intent intent = new Intent(this, ParkingServiceSelectionActivity.class);
        if (o != null) {
            intent.putExtra("data", o);
        }
        // A list is added only when it is non-empty, so null and empty both arrive as a missing
        // extra. Callers must pass an ArrayList, or the cast throws ClassCastException.
        if (selectedServiceCodes != null && !selectedServiceCodes.isEmpty()) {
            intent.putStringArrayListExtra("codes", (ArrayList<String>) selectedServiceCodes);
        }
        if (selectedDeptIds != null && !selectedDeptIds.isEmpty()) {
            intent.putStringArrayListExtra("dept_ids", (ArrayList<String>) selectedDeptIds);
        }
        // etc0 is always put, even when it is null.
        intent.putExtra("etc0", etc0);
        // If the target already sits in the task, the activities above it are finished and that
        // instance receives the intent in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startProgress() {
        if (presenter != null) {
            // The presenter keeps the id from showProgress and later passes it to stopProgress.
            presenter.setProgressId(showProgress());
        }
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 afterDismiss) {
        hideProgress(progressId, afterDismiss);
        if (presenter != null) {
            // The stored id is reset to -1 once the progress is hidden.
            presenter.setProgressId(-1);
        }
    }
}
