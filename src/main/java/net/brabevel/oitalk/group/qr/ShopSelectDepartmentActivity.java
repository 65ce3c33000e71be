/*
 * Lets the user pick a department after a QR scan. SSDPresenter loads the data and drives the flow
 * through the SSDContract.View callbacks. The presenter fills the title and description through
 * one updateUi overload and the RecyclerView list through the other. That second overload also
 * hides the progress whose id startProgress stored in the presenter. Tapping a row calls
 * presenter.clickItem. The next button calls clickNextStep(false). The confirm box's positive
 * button calls clickNextStep(true), and any other button calls clickCancel. The presenter ends the
 * flow with startNextStepActivity, which packs the group, code numbers, join request, UI data and
 * department ids into the next screen's intent. onDestroy drops pending handler work and detaches
 * and nulls the presenter, so the null checks in the callbacks skip later calls.
 */
package net.brabevel.oitalk.group.qr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.MemberInfo;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.group.qr.presenter.SSDContract;
import net.brabevel.oitalk.group.qr.presenter.SSDPresenter;

/**
 * Qr코드 스캔 부서 선택화면
 */
public class ShopSelectDepartmentActivity extends BasePermissionActivity implements SSDContract.View, View.OnClickListener {
    private RecyclerView            listView    = null;
    private DepartmentsAdapter      adapter     = null;
    private TextView                descView    = null;
    /**
     * This handler is created while the activity is constructed, so the tasks it posts run on that
     * thread's looper.
     */
    private Handler                 handler     = new Handler();

    private SSDPresenter            presenter   = null;

    /**
     * 해당 layout 구성에 필요한 view들을 초기화한다.
     */
    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));
        descView = findViewById(R.id.tv_desc);

        listView = findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new CustomRecyclerDecoration(this, getResources().getDimensionPixelSize(R.dimen.common_list_divier)));
        // The adapter starts with no items. Only onSelected is forwarded to the presenter;
        // onClicked is left empty.
        adapter = new DepartmentsAdapter(this, mGlideRequestManager, null, new OnItemClickListener() {
            @Override
            public void onSelected(final Department department) {
                if (presenter != null) {
                    presenter.clickItem(department);
                }
            }
            @Override
            public void onClicked(Department department) { }

        });
        listView.setAdapter(adapter);

        // 다음 화면 이동 버튼 생성
        FrameLayout btnNext = (FrameLayout) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
    }

    /**
     * 부서 목록 갱신을 요청한다.
     */
    private void notifyAdapter() {
        // Posting notifyTask instead of notifying at once runs the refresh on a later pass of the
        // looper, after setItems has returned.
        if (adapter == null) {
            return;
        }
        handler.post(notifyTask);
    }

    /**
     * 부서 목록 갱신 작업
     */
    private Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Adds a gap of the given spacing above every row except the first. It also draws the shared
     * divider drawable under each visible row except the last one on screen.
     */
    public class CustomRecyclerDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        private Drawable divider;

        public CustomRecyclerDecoration(Context context, int spacing) {
            this.spacing = spacing;
            divider = ContextCompat.getDrawable(context, R.drawable.common_list_item_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // getChildAdapterPosition gives -1 (NO_POSITION) for a view with no adapter position,
            // so "index <= 0" gives a zero offset both to that case and to the first row.
            int index = parent.getChildAdapterPosition(view);
            outRect.top = (index <= 0) ? 0 : spacing;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0 ; i < childCount ; i++) {
                // Stops before the last visible child, so n visible rows get n−1 dividers. For
                // example, 5 children get 4.
                if (i == childCount -1) {
                    break;
                }
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                // The divider starts at the child's bottom edge plus its bottom margin and is as
                // tall as the drawable's intrinsic height, spanning the padded width.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void initActionBar() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after super.onBackPressed() has started finishing the
        // activity.
        overridePendingTransition(0, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As on the completion screen, the theme is picked from the launch intent before the
        // layout is inflated.
        setTheme(isB2C(getIntent()) ? R.style.DefaultTheme : R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.right_in, 0);

        setContentView(R.layout.activity_shop_select_department);
        initView();

        // The presenter is created after initView, so the adapter and views exist before
        // init(getIntent()) can start calling updateUi.
        presenter = new SSDPresenter(this);
        presenter.attachView(this);
        presenter.init(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any posted notifyTask so that it cannot run after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        if (presenter != null) {
            presenter.detachView();
        }
        presenter = null;
    }


    @Override
    public void onActionBarHomeButtonClicked() {
        onBackPressed();
    }

    @Override
    public void stopProgress(int id) {
        // -1 marks "no progress shown", so nothing is hidden in that case.
        if (id != -1) {
            hideProgress(id);
        }
    }

    private void showErrorBox(String message) {
        MessageBox.showMessage(this, message);
    }

    @Override
    public void startNextStepActivity(final String groupId, final String groupName, final String type, final List<String> codeNums, final RequestJoin requestJoin, final Ui ui, final List<String> deptIds) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {

                // isEtc0 stays false unless both requestJoin and its member_info are non-null.
                // That false value sends the flow to SelectParkingServiceActivity.
                boolean isEtc0 = false;
                MemberInfo memberInfo;
                if (requestJoin != null && (memberInfo = requestJoin.member_info) != null) {
                    isEtc0 = memberInfo.etc0;
                }

                Intent intent = new Intent(ShopSelectDepartmentActivity.this, (isEtc0) ? ShopInputEtc0Activity.class : SelectParkingServiceActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", groupName);
                intent.putExtra("type", type);

                if (codeNums != null) {
                    // The cast requires codeNums to be an ArrayList; another List implementation
                    // would throw a ClassCastException here.
                    intent.putStringArrayListExtra("code_nums", (ArrayList<String>) codeNums);
                }

                Bundle dataBundle = new Bundle();
                if (requestJoin != null) {
                    dataBundle.putSerializable("request_join", requestJoin);
                }
                if (ui != null) {
                    dataBundle.putSerializable("ui", ui);
                }
                // Unlike the other values, dept_ids is put even when it is null, and the same
                // ArrayList cast applies to it.
                dataBundle.putStringArrayList("dept_ids", (ArrayList<String>) deptIds);

                // The serialisable objects and department ids travel in one nested Bundle under
                // the "data" key.
                intent.putExtra("data", dataBundle);

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    @Override
    public void startProgress() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    // The id returned by showProgress is stored in the presenter, so stopProgress
                    // or the list updateUi can later hide that same progress.
                    presenter.setProgressId(showProgress());
                }
            }
        });
    }

    @Override
    public void showErrorBox(final int code, final String queueName) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The buffer is used only by the -200008 branch. Codes not listed here show
                // nothing.
                StringBuilder buffer = new StringBuilder();
                switch(code) {
                    case -200009:
                        // Each message names queueName, or falls back to the generic group label
                        // when queueName is empty.
                        showErrorBox(String.format(getString(R.string.warning_msg_only_one_selected), (isEmptyText(queueName)) ? getString(R.string.label_group) : queueName));
                        break;
                    case -200010:
                        // 안내 후 화면을 닫는다.
                        String msg = String.format(getString(R.string.warning_msg_empty_department), (isEmptyText(queueName)) ? getString(R.string.label_group) : queueName);
                        MessageBox.showMessage(ShopSelectDepartmentActivity.this, msg);
                        // The dismiss listener is attached to the MessageBox instance just shown,
                        // so closing that message also closes this screen.
                        MessageBox.instance().setOnDialogDismissListener(new BaseDialog.OnDialogDismissListener() {
                            @Override
                            public void onDialogDismiss() {
                                finish();
                            }
                        });
                        break;
                    case -200008:
                        buffer.append((isEmptyText(queueName)) ? getString(R.string.label_group) : queueName).append(getString(R.string.err_msg_empty_essential_select));
                        showErrorBox(buffer.toString());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void updateUi(final String dept_name, final String groupName, final String type) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder buffer = new StringBuilder();
                // Builds the title as department name, group name or generic group label, then the
                // select label, separated by spaces.
                buffer.append(dept_name).append(" ").append((isEmptyText(groupName)) ? getString(R.string.label_group) : groupName).append(" ").append(getString(R.string.label_select));
                setTitle(buffer.toString(), "");
                // The builder is cleared and reused for the description line.
                buffer.setLength(0);

                buffer.append((isEmptyText(groupName)) ? getString(R.string.label_group) : groupName).append(getString(R.string.msg_click_next_button_after_select_department));
                descView.setText(buffer.toString());
            }
        });
    }

    @Override
    public void updateUi(final List<Department> datas, final int progressId) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress is hidden before the list is replaced, and -1 again means none is
                // shown.
                if (progressId != -1) {
                    hideProgress(progressId);
                }
                if (adapter != null) {
                    adapter.setItems(datas, true, true);
                }
                notifyAdapter();
            }
        });
    }

    @Override
    public void showDepartmentSelectionConfirmBox(final String name) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = String.format(getString(R.string.msg_do_you_want_to_select), name);
                MessageBox.showConfirmMessage(ShopSelectDepartmentActivity.this, msg, new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onBackPressed() {}

                    @Override
                    public void onClick(int i, int buttonId) {
                        switch (buttonId) {
                            case DialogInterface.BUTTON_POSITIVE:
                                if (presenter != null) {
                                    // A confirmed selection passes true, while the next button
                                    // passes false. This lets the presenter tell the two calls
                                    // apart.
                                    presenter.clickNextStep(true);
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            // Negative and any other button id are both treated as a cancel.
                            default:
                                if (presenter != null) {
                                    presenter.clickCancel();
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                //단계 이동
                if (presenter != null) {
                    presenter.clickNextStep(false);
                }
                break;
        }
    }
}
