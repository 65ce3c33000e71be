/*
 * Lists a shop's departments and sends the selection to ShopDepartmentSelectionPresenter, which
 * decides which screen comes next. A row tap passes the department _id to clickItem, and the next
 * button calls clickNext(false). The presenter replies through the View methods: it fills the
 * adapter via updateUi, asks for confirmation, shows an error box, or launches Etc0EnterActivity
 * or ParkingServiceSelectionActivity with the shop code, service codes and department ids. A
 * confirmed choice returns through onConfirmResult as clickNext(true). Presenter state is kept in
 * the saved-instance bundle across recreation.
 */
package net.brabevel.oitalk.settings.dept;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.settings.dept.adapter.DepartmentAdapter;
import net.brabevel.oitalk.settings.dept.model.ShopDepartmentSelectionModel;
import net.brabevel.oitalk.settings.dept.presenter.ShopDepartmentSelectionContract;
import net.brabevel.oitalk.settings.dept.presenter.ShopDepartmentSelectionPresenter;
import net.brabevel.oitalk.settings.parking.ParkingServiceSelectionActivity;

public class ShopDepartmentSelectionActivity extends BasePermissionActivityV2 implements ShopDepartmentSelectionContract.View {

    private ShopDepartmentSelectionContract.Presenter presenter;

    private TextView descText;
    private DepartmentAdapter departmentAdapter;

    private void initView() {
        descText = findViewById(R.id.tv_desc);

        departmentAdapter = new DepartmentAdapter(this, this::onItemClicked, GlideApp.with(this));
        // This call must come before the adapter is attached in setupRecyclerView, because
        // RecyclerView.Adapter throws IllegalStateException if stable ids change once observers
        // are registered. The adapter must also return a stable id for each item.
        departmentAdapter.setHasStableIds(true);
        RecyclerView recyclerView = findViewById(R.id.rv_list);
        setupRecyclerView(recyclerView, departmentAdapter);

        View btn = findViewById(R.id.btn_next);
        btn.setOnClickListener(this::onNextClicked);
    }
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull DepartmentAdapter adapter) {
        // The list is laid out vertically with a drawable divider between rows. setHasFixedSize
        // tells RecyclerView that content changes never alter its own size, so it need not
        // relayout itself.
        Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DrawableDividerItemDecorator(divider));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }
    private void onItemClicked(int pos) {
        if (presenter != null) {
            // pos is an adapter position. It is mapped to its Department so the presenter receives
            // only the _id.
            Department item = departmentAdapter.getItem(pos);
            presenter.clickItem(item._id);
        }
    }
    private void onNextClicked(@NonNull View view) {
        if (presenter != null) {
            // The plain next button passes false. The confirmation box's positive button passes
            // true through onConfirmResult.
            presenter.clickNext(false);
        }
    }
    private void onConfirmResult(int which) {
        // -1 is the positive button
        if (which == -1) {
            if (presenter != null) {
                presenter.clickNext(true);
            }
        } else {
            // Any other result, the negative button included, goes to clickCancel.
            if (presenter != null) {
                presenter.clickCancel();
            }
        }
    }
    private void onErrorDismissed(int which) {
        // The screen closes whichever way the error box was dismissed.
        finish();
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
        setTheme(R.style.ShopDepartmentSelectionTheme);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.right_in, 0);

        setContentView(R.layout.activity_shop_department_selection);
        initView();

        // The presenter has to exist before the branch below, which calls it without a null check.
        // A fresh start reads the intent, and a recreation restores from the bundle instead.
        setPresenter(new ShopDepartmentSelectionPresenter(this, new ShopDepartmentSelectionModel(this)));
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
        // After this, the null-guarded click and progress callbacks become no-ops.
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
        setTitle(presenter != null ? presenter.getTitle() : "");
        if (descText != null) {
            descText.setText(presenter != null ? presenter.getDesc() : "");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void setPresenter(ShopDepartmentSelectionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateUi(List<Department> list) {
        if (departmentAdapter != null) {
            // Replaces the adapter's items with the list chosen by the presenter.
            departmentAdapter.setItems(list);
        }
    }

    @Override
    public void showDepartmentSelectionConfirmBox(String msg) {
        // msg is formatted into the question text. Either button's result goes to onConfirmResult.
        MessageBox.Builder b = MessageBox.with(this)
            .setMessage(String.format(getString(R.string.msg_do_you_want_to_select), msg))
            .setOnClickListener(this::onConfirmResult);
        b.show();
    }

    @Override
    public void showErrorBox(int code, String... msgids) {
        // The varargs are dropped and the call goes to the String overload with an empty param.
        showErrorBox(code, "");
    }
    @Override
    public void showErrorBox(int code, String param) {
        String msg;
        // A code not handled here shows nothing.
        switch (code) {
        case -100024: // essential selection is empty
            msg = param + getString(R.string.err_msg_empty_essential_select);
            showMessageBox(msg);
            break;
        // For example, a param naming the shop is formatted into the empty-departments text.
        // Dismissing the OK-only box then finishes the activity.
        case -100071: // no departments available; close the screen after the box
            msg = String.format(getString(R.string.err_msg_empty_departments), param);
            // This uses its own box rather than showMessageBox so that a dismiss listener can be
            // attached.
            MessageBox.with(this)
                .setMessage(msg)
                .setButtonType(BaseDialog.BTNType.OK)
                .setOnDismissListener(this::onErrorDismissed)
                .show();
            break;
        case -100072: // only one may be selected
            msg = String.format(getString(R.string.msg_only_one_selected), param);
            showMessageBox(msg);
            break;
        }
    }

    @Override
    public void showErrorToast(int code) {

    }

    @Override
    public void startEtc0EnterActivity(ShopCode o, List<String> selectedServiceCodes, List<String> selectedDeptIds) {
        Intent intent = new Intent(this, Etc0EnterActivity.class);
        if (o != null) {
            intent.putExtra("data", o);
        }
        // Only null lists are skipped here, so an empty list is still sent as an empty extra.
        // Callers must pass ArrayList instances, or the casts throw ClassCastException.
        if (selectedServiceCodes != null) {
            intent.putStringArrayListExtra("codes", (ArrayList<String>) selectedServiceCodes);
        }
        if (selectedDeptIds != null) {
            intent.putStringArrayListExtra("dept_ids", (ArrayList<String>) selectedDeptIds);
        }
        // If Etc0EnterActivity is already in the task, the activities above it are finished and
        // the existing instance receives the intent in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startParkingServiceSelectionActivity(ShopCode o, List<String> selectedServiceCodes, List<String> selectedDeptIds) {
        Intent intent = new Intent(this, ParkingServiceSelectionActivity.class);
        if (o != null) {
            intent.putExtra("data", o);
        }
        // This sends the same extras as startEtc0EnterActivity but no etc0 value.
        if (selectedServiceCodes != null) {
            intent.putStringArrayListExtra("codes", (ArrayList<String>) selectedServiceCodes);
        }
        if (selectedDeptIds != null) {
            intent.putStringArrayListExtra("dept_ids", (ArrayList<String>) selectedDeptIds);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startProgress() {
        if (presenter != null) {
            // The id from showProgress is stored in the presenter so stopProgress can hide that
            // exact dialog.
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
