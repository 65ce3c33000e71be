/*
 * Screen where the user types a value for the field labelled etc0. Every edit is pushed to
 * SIEPresenter, and the next button asks the presenter to continue. The presenter replies through
 * SIEContract.View. updateUi builds the title and description, showErrorBox reports a missing
 * required input, and startNextStepActivity opens SelectParkingServiceActivity with the group data
 * and the entered value. The presenter is created after the views are bound and is nulled in
 * onDestroy, so handlers check it first.
 */
package net.brabevel.oitalk.group.qr;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.group.qr.presenter.SIEContract;
import net.brabevel.oitalk.group.qr.presenter.SIEPresenter;

public class ShopInputEtc0Activity extends BasePermissionActivity implements View.OnClickListener, SIEContract.View {

    private EditText inputEditText = null;
    private FrameLayout clearButton = null;
    private TextView descText = null;

    private SIEPresenter presenter = null;

    private void setInputText(String text) {
        // setText fires afterTextChanged. Clearing therefore also hides the clear button and sends
        // the empty string to the presenter.
        if (inputEditText != null) inputEditText.setText(text);
    }

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));

        inputEditText = (EditText) findViewById(R.id.et_input);
        clearButton = (FrameLayout) findViewById(R.id.btn_clear);
        descText = (TextView) findViewById(R.id.tv_desc);

        FrameLayout nextButton = (FrameLayout) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // After each edit, the watcher syncs the clear button with the text length and passes the
        // current text to the presenter.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (clearButton != null) {
                    // Any text shows the clear button. At length 0 it is GONE, so it takes no
                    // layout space.
                    clearButton.setVisibility((length > 0) ? View.VISIBLE : View.GONE);
                }

                // The presenter holds only the latest text. Each edit, clearing included,
                // overwrites it.
                if (presenter != null) presenter.setEtc0(s.toString());
            }
        });

        if (clearButton != null) clearButton.setOnClickListener(this);
    }

    private void showErrorBox(String message) {
        MessageBox.showMessage(this, message);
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
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Unlike SelectParkingServiceActivity, back closes the screen through super and then
        // applies the right_out exit animation.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                setInputText("");
                break;
            case R.id.btn_next:
                if (presenter != null) {
                    presenter.clickNextStep();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the layout
        // inflates with it.
        int themeId = (isB2C(getIntent())) ? R.style.DefaultTheme
                                           : R.style.DefaultTheme_B2B;
        setTheme(themeId);

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.right_in, 0);

        setContentView(R.layout.activity_shop_input_etc0);

        initView();

        // The presenter is attached only after initView. Early text-watcher events find it null
        // and are not forwarded.
        presenter = new SIEPresenter(this);
        presenter.attachView(this);
        presenter.init(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) presenter.detachView();
        presenter = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
    public void showErrorBox(final int code, final String etc0) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Only code -200008 produces a message. Any other code shows nothing.
                switch (code) {
                    case -200008:
                        StringBuilder sb = new StringBuilder();
                        // Builds "<label> <required-input message>". The label is etc0 when it is
                        // not empty, and otherwise the default etc0 label string.
                        String label = (!isEmptyText(etc0)) ? etc0
                                : getString(R.string.label_etc0);
                        sb.append(label).append(" ");
                        label = getString(R.string.err_msg_empty_essential_input);
                        sb.append(label);
                        showErrorBox(sb.toString());
                        break;
                }
            }
        });
    }

    @Override
    public void startNextStepActivity(final String groupId, final String groupName,
            final String type, final List<String> codeNums,
            final RequestJoin requestJoin, final Ui ui, final List<String> deptIds,
            final String etc0) {

        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ShopInputEtc0Activity.this,
                        SelectParkingServiceActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", groupName);
                intent.putExtra("type", type);
                if (codeNums != null) {
                    // code_nums is added only when non-null. The cast needs the list to be an
                    // ArrayList at runtime.
                    intent.putStringArrayListExtra("code_nums", (ArrayList) codeNums);
                }
                Bundle bundle = new Bundle();
                // request_join and ui are stored as Serializable in the nested data bundle, and
                // only when present.
                if (requestJoin != null) {
                    bundle.putSerializable("request_join", requestJoin);
                }
                if (ui != null) {
                    bundle.putSerializable("ui", ui);
                }
                // dept_ids is stored even when null, so the receiver can find a null entry under
                // that key.
                bundle.putStringArrayList("dept_ids", (ArrayList) deptIds);
                bundle.putString("etc0", etc0);
                intent.putExtra("data", bundle);
                // An existing SelectParkingServiceActivity in the task is reused through
                // onNewIntent, and the activities above it are cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void updateUi(final String groupName, final String etc0,
            final String titleColor) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                String label;
                StringBuilder sb = new StringBuilder();

                // The title becomes "<groupName> <label> <input label>". A null groupName is
                // appended as the text "null".
                sb.append(groupName);
                sb.append(" ");
                label = (!isEmptyText(etc0)) ? etc0
                        : getString(R.string.label_etc0);
                sb.append(label).append(" ");
                label = getString(R.string.label_input);
                sb.append(label);
                setTitle(sb.toString(), "");

                // The builder is reset and reused for the description.
                sb.setLength(0);

                label = (!isEmptyText(etc0)) ? etc0
                        : getString(R.string.label_etc0);
                // The description is the label followed directly by the prompt with no space,
                // unlike the title, which inserts spaces.
                sb.append(label);
                label = getString(R.string.msg_click_next_button_after_input_etc0);
                sb.append(label);

                descText.setText(sb.toString());
            }
        });
    }

}
