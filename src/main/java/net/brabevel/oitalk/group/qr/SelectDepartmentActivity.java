/*
 * Drives a screen for browsing a department tree, picking one department and returning it to the
 * caller. The activity is the passive view of a SelDeptPresenter: it forwards root, breadcrumb,
 * item, select, confirm and back taps plus a debounced search keyword to the presenter, and the
 * presenter calls back initUi, the updateUi overloads, onSelectDone and onFinish. A horizontal
 * list shows the breadcrumb of selected ancestors and a vertical list shows the departments at the
 * current level or the search results. Adapter refreshes are posted to a shared Handler, and
 * presenter callbacks are wrapped in runOnMainUiThread. The chosen department comes back through
 * setResult only after a confirm dialog returns -1.
 */
package net.brabevel.oitalk.group.qr;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.group.qr.presenter.SelDeptContract;
import net.brabevel.oitalk.group.qr.presenter.SelDeptPresenter;

public class SelectDepartmentActivity extends BasePermissionActivity implements SelDeptContract.View {

    public final static int REQ_CODE_DEPT_SELECT = 10;

    /**
     * Adapter positions at or below this index get no top gap in CustomRecyclerDecoration, so the
     * first row sits flush at the top.
     */
    private final static int DEFAULT_INDEX = 0;

    private EditText searchEditText = null;
    private FrameLayout rootNameBg = null;
    private View rootIcon = null;
    private View emptyView = null;
    private RelativeLayout pathsContainer = null;
    private View divider = null;
    private RecyclerView pathsRecycler = null;
    private RecyclerView deptsRecycler = null;
    private SelDeptsAdapter pathsAdapter = null;
    private DepartmentsAdapter departmentsAdapter = null;

    private SelDeptPresenter presenter = null;
    private FrameLayout doneButton = null;
    /**
     * downX, downY, isDragging and touchSlop are shared across the touch events of one gesture on
     * the department list; ACTION_DOWN resets them.
     */
    private float downX;
    private float downY;
    private float touchSlop;
    private boolean isDragging;

    /**
     * Bound to the thread that constructs the activity; it carries the refresh and search
     * runnables and is emptied and nulled in onDestroy.
     */
    private Handler handler = new Handler();
    private int displayWidth = 0;
    private int rootPathWidth = 0;
    /**
     * Holds the last dialog button value. Each confirm dialog first resets it to -2, so a
     * dismissal with no button click reports -2 rather than an earlier result.
     */
    private int dialogResult = -1;

    /**
     * Posts the refresh instead of notifying directly, so it runs after the current message, when
     * the adapter already holds the new items.
     */
    private void refreshPaths() {
        if (pathsAdapter == null) {
            return;
        }
        handler.post(updatePathsRunnable);
    }

    private Runnable updatePathsRunnable = new Runnable() {
        @Override
        public void run() {
            if (pathsAdapter != null) {
                pathsAdapter.notifyDataSetChanged();
                // Scrolls toward the end of the breadcrumb so the deepest path entry stays in
                // view.
                pathsRecycler.smoothScrollToPosition(pathsAdapter.getItemCount());
            }
        }
    };

    /**
     * isShow controls visibility and isSearch picks the message; the text is set even when the
     * view is hidden.
     */
    private void showEmptyView(boolean isShow, boolean isSearch) {
        if (emptyView != null) {
            emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            TextView messageView = emptyView.findViewById(R.id.tv_msg);
            messageView.setText(getString(isSearch ? R.string.msg_empty_search_result : R.string.msg_empty_departments));
        }
    }

    // Hides the keypad once the list is dragged beyond the touch slop
    private void setupTouchListener(final RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                // The gesture is judged by straight-line distance from the down point. With
                // touchSlop 24px, a move of dx=18, dy=18 gives about 25.5 ≥ 24, so dragging starts
                // and stays latched until the next ACTION_DOWN.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        isDragging = false;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getX();
                        float moveY = event.getY();
                        float dx = moveX - downX;
                        float dy = moveY - downY;

                        if (!isDragging) {
                            isDragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                        }

                        if (isDragging) {

                            runOnMainUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.hideKeypad(SelectDepartmentActivity.this, view);
                                }
                            });
                        }

                        break;
                    case MotionEvent.ACTION_UP:

                        if (isDragging) {
                            isDragging = false;
                        }

                        // Reports the click for accessibility on every release, whether or not the
                        // gesture was a drag.
                        view.performClick();

                        break;
                }

                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // and its items still get taps.
                return false;
            }
        });
    }

    /**
     * currentRootName is ignored. The flag is inverted: true makes the icon INVISIBLE, keeping its
     * layout space, and false shows it. Callers pass true when no path is selected.
     */
    private void setRootIconVisible(String currentRootName, boolean isShow) {
        if (rootIcon != null) {
            rootIcon.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * The click listener only records the button value; the callback fires from the dismiss
     * listener, registered through MessageBox after the dialog is shown. The back handler leaves
     * dialogResult at -2.
     */
    private void showStyledConfirmDialog(SpannableStringBuilder attrStr, final Callbacks.Callback1 callback) {
        dialogResult = -2;
        MessageBox.showConfirmMessage(this, getString(R.string.label_alert), attrStr, "", new BaseDialog.OnDialogClickListener() {
            @Override
            public void onBackPressed() {
                return;
            }

            @Override
            public void onClick(int viewId, int which) {
                dialogResult = which;
            }
        }, null);

        MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                if (callback != null) {
                    callback.onDone(dialogResult);
                }
            }
        });
    }

    /**
     * Same flow as showStyledConfirmDialog but with a plain message; the callback gets -2 unless a
     * button was clicked before dismissal.
     */
    private void showConfirmDialog(String msg, Callbacks.Callback1 callback) {
        dialogResult = -2;
        MessageBox.showConfirmMessage(this, msg, new BaseDialog.OnDialogClickListener() {
            @Override
            public void onBackPressed() {
                return;
            }

            @Override
            public void onClick(int viewId, int which) {
                dialogResult = which;
            }
        });

        MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                if (callback != null) {
                    callback.onDone(dialogResult);
                }
            }
        });
    }

    /**
     * Needs the content view to be set already. Every listener checks presenter for null because
     * the presenter is created after this method returns.
     */
    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));

        View searchLayout = findViewById(R.id.ll_search_layout);
        FrameLayout clearButton;
        if (searchLayout != null) {
            clearButton = searchLayout.findViewById(R.id.btn_clear);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchEditText != null) {
                        // Clearing the text fires afterTextChanged, which hides this button and
                        // schedules a search with an empty keyword.
                        searchEditText.setText("");
                    }
                }
            });

            searchEditText = searchLayout.findViewById(R.id.et_search);
            searchEditText.setHint(getString(R.string.label_department_search_hint));
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (clearButton != null) {
                        clearButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                    }

                    // Debounce the search while typing
                    if (handler != null) {
                        handler.removeCallbacks(searchRunnable);
                        // Typing three keys within 300 ms cancels the first two pending runs, so
                        // the presenter gets only one keyword, 300 ms after the last key.
                        handler.postDelayed(searchRunnable, 300);
                    }
                }
            });
        }

        pathsContainer = findViewById(R.id.v_paths_container);

        LinearLayout rootView = findViewById(R.id.v_root);
        rootNameBg = rootView.findViewById(R.id.v_root_name_bg);
        rootIcon = rootView.findViewById(R.id.v_icon);
        // A tap on the root entry asks the presenter to jump back to the top level.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.clickRoot();
                }
            }
        });
        divider = findViewById(R.id.v_div);
        emptyView = findViewById(R.id.v_empty);

        pathsRecycler = findViewById(R.id.rv_paths);
        deptsRecycler = findViewById(R.id.rv_depts);

        pathsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Starts with no items; initUi and updateUi supply the selected path. Breadcrumb entries
        // react only to plain clicks.
        pathsAdapter = new SelDeptsAdapter(this, null, new OnItemClickListener() {
            @Override
            public void onClicked(Department department) {
                if (presenter != null) {
                    presenter.clickPath(department);
                }
            }

            @Override
            public void onSelected(Department department) {

            }
        });

        deptsRecycler.setLayoutManager(new LinearLayoutManager(this));
        deptsRecycler.addItemDecoration(new CustomRecyclerDecoration(this, getResources().getDimensionPixelSize(R.dimen.common_list_divier)));
        // Plain clicks go to clickItem and select taps go to clickSelected; both hide the keypad
        // first so it doesn't cover the refreshed list.
        departmentsAdapter = new DepartmentsAdapter(this, mGlideRequestManager, null, new OnItemClickListener() {
            @Override
            public void onClicked(Department department) {
                if (presenter == null) {
                    return;
                }

                CommonUtil.hideKeypad(SelectDepartmentActivity.this, deptsRecycler);
                presenter.clickItem(department);
            }

            @Override
            public void onSelected(Department department) {
                if (presenter == null) {
                    return;
                }

                CommonUtil.hideKeypad(SelectDepartmentActivity.this, deptsRecycler);
                presenter.clickSelected(department);
            }
        });

        pathsRecycler.setAdapter(pathsAdapter);
        deptsRecycler.setAdapter(departmentsAdapter);
        // Only the department list hides the keypad on drag; the breadcrumb has no touch listener.
        setupTouchListener(deptsRecycler);

        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.clickConfirm();
                }
            }
        });
    }

    /**
     * Like refreshPaths, defers notifyDataSetChanged to a later handler message after setItems has
     * run.
     */
    private void notifyAdapter() {
        if (departmentsAdapter == null) {
            return;
        }
        handler.post(updateDepartmentsRunnable);
    }

    private Runnable updateDepartmentsRunnable = new Runnable() {
        @Override
        public void run() {
            if (departmentsAdapter != null) {
                departmentsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Reads the field text when it runs, not when it was scheduled, so the keyword is whatever the
     * field holds after the debounce delay.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (presenter != null) {
                presenter.setSearchKeyword(searchEditText.getText().toString());
            }
        }
    };

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void initActionBar() {
    }

    @Override
    public void initUi(final String currentRootName, final List<Department> selected, final List<Department> departments) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(getString(R.string.choices_department), currentRootName);
                setRootIconVisible(currentRootName, selected == null || selected.isEmpty());

                if (pathsAdapter != null) {
                    pathsAdapter.setItems(selected);
                }

                refreshPaths();

                if (departmentsAdapter != null) {
                    departmentsAdapter.setItems(departments);
                }

                notifyAdapter();
            }
        });
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
        overridePendingTransition(0, R.anim.right_out);
    }

    @Override
    public void onBackPressed() {

        if (presenter != null) {
            presenter.clickPrevious();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen from the launching intent and must be applied before super.onCreate
        // so the window uses it.
        setTheme(isB2C(getIntent()) ? R.style.DefaultTheme_Translucent : R.style.DefaultTheme_B2B_Translucent);
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.right_in, 0);
        setContentView(R.layout.activity_select_department);
        // Density-scaled pixel distance a finger must travel before the touch listener treats the
        // gesture as a drag.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        displayWidth = DeviceUtil.getDisplayWidth(this);
        rootPathWidth =
                getResources().getDimensionPixelSize(R.dimen.dimen_15dp)
                + getResources().getDimensionPixelSize(R.dimen.dimen_5dp)
                + getResources().getDimensionPixelSize(R.dimen.dimen_9dp);

        // Views are built before the presenter exists, because presenter.init may call initUi or
        // updateUi at once and those rely on the adapters.
        initView();

        presenter = new SelDeptPresenter(this);
        presenter.attachView(this);
        presenter.init(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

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
    public void onFinish() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, R.anim.right_out);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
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
    public void onSelectDone(final Department department) {
        SpannableStringBuilder attrStr =
                CommonUtil.getSpannableString(
                        SelectDepartmentActivity.this,
                        department == null ? getString(R.string.msg_do_not_select_department) : String.format(getString(R.string.msg_department_selected_correct_ok_button_press), department.name),
                        department == null ? "" : department.name,
                        R.color.font_level35);
        showStyledConfirmDialog(attrStr, new Callbacks.Callback1() {
                    @Override
                    public void onDone(int result) {
                        if (result == -1) {
                            Intent intent = new Intent();

                            if (department != null) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("department", department);
                                intent.putExtra("data", bundle);
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(0, R.anim.right_out);
                        }
                    }
                });
    }

    @Override
    public void startProgress() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    presenter.setProgressId(showProgress());
                }
            }
        });
    }

    @Override
    public void stopProgress(int progress) {
        hideProgress(progress);
    }

    /**
     * Gives every row after the first a top gap of dividerHeight, then draws the divider drawable
     * just below every visible child, using the drawable's own height.
     */
    public class CustomRecyclerDecoration extends RecyclerView.ItemDecoration {
        private final int dividerHeight;
        private Drawable divider;

        public CustomRecyclerDecoration(Context context, int dividerHeight) {
            this.dividerHeight = dividerHeight;

            divider = ContextCompat.getDrawable(context, R.drawable.common_list_item_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);
            // Position 0 and NO_POSITION (-1), as for a row being removed, both get no gap;
            // position 3 gets dividerHeight.
            if (position <= DEFAULT_INDEX) {
                outRect.top = 0;
            } else {
                outRect.top = dividerHeight;
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Drawn from each child's bottom plus its bottom margin, so a divider appears
                // under the last visible row too.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void updateUi(final List<Department> selected) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                setRootIconVisible("", selected == null || selected.isEmpty());

                if (pathsAdapter != null) {
                    pathsAdapter.setItems(selected);
                }

                refreshPaths();
            }
        });
    }

    @Override
    public void updateUi(final List<Department> selected, final List<Department> departments, final Department department, final boolean isEmpty) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (isEmpty) {
                    if (pathsContainer != null) {
                        pathsContainer.setVisibility(View.GONE);
                    }

                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }

                    showEmptyView(departments == null || departments.isEmpty(), isEmpty);

                    if (departmentsAdapter != null) {
                        departmentsAdapter.setItems(departments, department, true);
                    }

                    notifyAdapter();
                } else {

                    setRootIconVisible("", selected == null || selected.isEmpty());

                    if (pathsContainer != null) {
                        pathsContainer.setVisibility(View.VISIBLE);
                    }

                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }

                    if (pathsAdapter != null) {
                        pathsAdapter.setItems(selected);
                    }

                    refreshPaths();

                    if (departmentsAdapter != null) {
                        departmentsAdapter.setItems(departments);
                    }

                    notifyAdapter();

                    showEmptyView(departments == null || departments.isEmpty(), false);

                    if (selected == null || selected.isEmpty()) { // 루트 접근으로 회사 빈 조직도 경고창 처리
                        if (departments == null || departments.isEmpty()) {
                            // Falls back to the generic department label when the presenter is
                            // gone or returns empty text, then shows the empty-organisation
                            // warning.
                            String label = presenter != null ? presenter.getDepartmentLabel() : "";


                            if (isEmptyText(label)) {
                                label = getString(R.string.label_department);
                            }

                            MessageBox.showMessage(SelectDepartmentActivity.this, String.format(getString(R.string.warning_msg_empty_department), label));

                            // Closing the warning finishes the activity with no result and without
                            // the slide-out animation used elsewhere.
                            MessageBox.instance().setOnDialogDismissListener(new BaseDialog.OnDialogDismissListener() {
                                @Override
                                public void onDialogDismiss() {
                                    finish();
                                }
                            });
                        }
                    }
                }
            }


        });
    }

    @Override
    public void updateUi(final Department department) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (departmentsAdapter != null) {
                    departmentsAdapter.setSelected(department);
                }

                notifyAdapter();
            }
        });
    }
}
