/*
 * Edits one account value in a single-field screen. The launch Intent, or the saved state after
 * recreation, seeds the presenter, and the presenter fills in the title, text and hint through
 * updateUi. Each text change goes to the presenter, and the action-bar button asks the presenter
 * to finish. The presenter then calls setResult, which returns the id and text as an OK result and
 * closes the screen. The text watcher is attached only while the screen is resumed.
 */
package net.brabevel.oitalk.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.io.Serializable;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.data.EditModel;
import net.brabevel.oitalk.account.presenter.EditContract;
import net.brabevel.oitalk.account.presenter.EditPresenter;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.customview.textview.EditTextView;

/**
 * 계정정보 수정할때 호출하는 액티비티
 */
public class EditActivity extends BasePermissionActivityV2 implements EditContract.View {
    private EditContract.Presenter presenter;
    private EditTextView.Builder editTextBuilder;

    //region helper methods

    private void initView() {
        // Wraps the layout's edittext with a clear button and plain text input. The listener sends
        // each change to onTextChanged.
        editTextBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.edittext))
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setOnEditTextViewListener((s) -> onTextChanged(s))
                .build();
    }

    //endregion

    //region callback handler methods

    private void onTextChanged(String text) {
        if (presenter == null) return;
        presenter.setText(text);
    }

    private void onDoneClicked(View view) {
        if (presenter != null) {
            presenter.clickDone();
        }
    }

    //endregion

    //region override super methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Picks the theme by isB2C before super.onCreate, so the window uses it.
        setTheme(isB2C() ? R.style.EditTheme : R.style.EditTheme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        initView();

        setPresenter(new EditPresenter(this, new EditModel(this)));
        // A fresh launch reads the Intent. After recreation, the presenter restores itself from
        // the Bundle it wrote in onSaveInstanceState.
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        // The builder and presenter are released before the base teardown. updateUi must not run
        // after this point.
        editTextBuilder = null;
        if (presenter != null) {
            presenter.onDestroy();
        }
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (editTextBuilder != null) {
            // The watcher stays attached only between onResume and onPause.
            editTextBuilder.removeTextChangedListener();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (editTextBuilder != null) {
            editTextBuilder.addTextChangedListener();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (presenter != null) {
            // The presenter writes its state into outState before the base class saves.
            presenter.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setActionBarActionMenu(View view) {
        if (!(view instanceof FrameLayout)) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        FrameLayout frameLayout = (FrameLayout) view;
        View menuView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_main_action_menu, null);
        frameLayout.addView(menuView);

        FrameLayout buttonLayout = menuView.findViewById(R.id.btn_text);
        buttonLayout.setVisibility(View.VISIBLE);
        buttonLayout.setOnClickListener((v) -> onDoneClicked(v));
    }

    //endregion

    //region implement base methods

    @Override
    public void setPresenter(EditContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setResult(Serializable id, String text) {
        Intent intent = new Intent();
        if (id != null) {
            intent.putExtra("_id", id);
        }
        intent.putExtra("data", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showErrorBox(int result, String... args) {
        // Only the two listed codes show a message. Any other code leaves resId at -1, and nothing
        // is shown.
        int resId = -1;
        switch (result) {
            case -100026:
                resId = R.string.msg_wrong_car_num;
                break;
            case -100097:
                resId = R.string.err_msg_update_account_fail;
                break;
        }
        if (resId > 0) {
            showMessageBox(getString(resId));
        }
    }

    @Override
    public void showErrorToast(int result) {
        //nothing to do
    }

    @Override
    public void startProgress() {
        if (presenter != null) {
            presenter.setProgressId(showProgress());
        }
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        // The indicator is hidden first, and then the presenter's id is reset to -1.
        hideProgress(progressId, callback);
        if (presenter != null) {
            presenter.setProgressId(-1);
        }
    }

    @Override
    public void updateUi(String title, String name, String hint) {
        setTitle(title);
        // editTextBuilder is used without a null check, so this method relies on initView having
        // run and onDestroy not yet having run.
        editTextBuilder.setText(name, true);
        editTextBuilder.setHintText(hint);
        editTextBuilder.requestFocus();
    }

    //endregion
}
