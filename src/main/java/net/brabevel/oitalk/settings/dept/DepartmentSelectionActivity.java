/*
 * Screen for browsing a department tree and picking one department. It serves as the view for a
 * presenter: home, breadcrumb, row, back, confirm and typed search text are passed to the
 * presenter, which calls back with updateUi while browsing, updateSearchUi for search hits, or
 * setResult to ask for confirmation. Search input is debounced through one shared Handler, so only
 * the text present 300 ms after the last keystroke is searched. The chosen Department goes back to
 * the caller as the "data" extra, and only after the confirmation dialog closes with action id -1.
 */
package net.brabevel.oitalk.settings.dept;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.settings.dept.adapter.DepartmentAdapter;
import net.brabevel.oitalk.settings.dept.adapter.DeptPathAdapter;
import net.brabevel.oitalk.settings.dept.model.DepartmentSelectionModel;
import net.brabevel.oitalk.settings.dept.presenter.DepartmentSelectionContract;
import net.brabevel.oitalk.settings.dept.presenter.DepartmentSelectionPresenter;

public class DepartmentSelectionActivity extends BasePermissionActivityV2 implements DepartmentSelectionContract.View
{
    /**
     * Created in onCreate and cleared in onDestroy. Every callback null-checks it, so events that
     * arrive after teardown are dropped.
     */
    private DepartmentSelectionContract.Presenter presenter;

    private View emptyView;
    private TextView emptyText;

    private ConstraintLayout pathContainer;
    private LinearLayout homeView;
    private View nextView;
    private RecyclerView pathList;
    private View pathDivider;

    private RecyclerView deptList;

    private DeptPathAdapter pathAdapter;
    private DepartmentAdapter deptAdapter;

    private Button doneButton;
    private EditTextView.Builder searchBuilder;

    /**
     * Bound to the looper of the thread that builds the activity. Both the search debounce and the
     * breadcrumb refresh post to it, and onDestroy removes every pending post before nulling it.
     */
    private Handler handler = new Handler();
    /**
     * Runs on a later loop pass after updateUi has replaced the path items. Scrolling to
     * getItemCount(), one past the last index, brings the deepest breadcrumb entry into view.
     */
    private Runnable updatePathRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if( pathAdapter != null )
            {
                pathAdapter.notifyDataSetChanged();
                pathList.smoothScrollToPosition(pathAdapter.getItemCount());
            }
        }
    };

    /**
     * Reads the search box when it runs rather than capturing a keyword, so the text present when
     * the delay expires is what gets searched.
     */
    private Runnable searchRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if( presenter != null )
                presenter.search(searchBuilder.getText());
        }
    };

    /**
     * Builds a vertical list with a drawable divider between rows. Change animations are turned
     * off so a row rebound in place redraws without a cross-fade.
     */
    private void setupList(@NonNull RecyclerView list, @NonNull DepartmentAdapter adapter)
    {
        Context context = list.getContext();
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.list_item_divider);

        LinearLayoutManager layoutManager = new LinearLayoutManager(list.getContext(), RecyclerView.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new DrawableDividerItemDecorator(divider,true));
        // Declares that the list's own size does not depend on its contents, so adapter updates
        // need not relayout the RecyclerView itself.
        list.setHasFixedSize(true);
        list.setAdapter(adapter);

        if( list.getItemAnimator() != null )
            ((SimpleItemAnimator)list.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Listener
    ////////////////////////////////////////////////////////////////////////////////
    private void scheduleSearch(String keyword)
    {
        // After onDestroy the handler is null, so late text callbacks schedule nothing.
        if( handler == null )
            return;

        // Each call cancels the pending search and restarts the 300 ms timer. Typing "abc" quickly
        // therefore runs one search for "abc" instead of three.
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, 300);
    }

    private void onHomeClicked(View view)
    {
        if( presenter != null )
            presenter.clickRoot();
    }

    private void onPathClicked(int position)
    {
        if( presenter != null )
        {
            presenter.clickPath(pathAdapter.getItem(position));
        }
    }

    private void onDeptItemClicked(int position)
    {
        // Closes the keyboard before forwarding, so it does not stay over the list that the
        // presenter refreshes.
        SoftKeyboard.close(deptList);
        if( presenter != null )
        {
            presenter.clickItem(deptAdapter.getItem(position));
        }
    }

    /**
     * Closes the soft keyboard once a finger has moved at least the touch slop from where it went
     * down, so scrolling dismisses the keyboard and a still tap does not. For example, with a slop
     * of 8 px, a move of (6, 6) is about 8.49 px and starts a drag. Returning false leaves the
     * event to the RecyclerView, so scrolling and row clicks still work.
     */
    private boolean onListTouch(View view, MotionEvent event)
    {
        switch( event.getActionMasked() )
        {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
            {
                float moveX = event.getX() - touchX;
                float moveY = event.getY() - touchY;

                if( !isDragging )
                {
                    // Once set, the flag stays true until ACTION_UP or the next ACTION_DOWN, so
                    // the distance is not rechecked during one drag.
                    isDragging = Math.sqrt(moveX * moveX + moveY * moveY) >= getTouchSlop();
                }

                if( isDragging )
                {
                    SoftKeyboard.close(view);
                }
            }
            break;

            case MotionEvent.ACTION_UP:
                isDragging = false;
                view.performClick();
                break;
        }

        return false;
    }

    private void onConfirmClicked(View view)
    {
        if( presenter != null )
            presenter.clickConfirm();
    }

    /**
     * Only action id -1 closes the screen; any other id leaves the user here to choose again. If
     * that id comes with a null department, no result is set, so the caller gets the activity's
     * default cancelled result.
     */
    private void onDialogResult(Department result, int actionId)
    {
        if( actionId == -1 )
        {
            if( result != null )
            {
                Intent intent = new Intent();
                intent.putExtra("data", result);
                setResult(RESULT_OK, intent);
            }

            onFinish();
        }
    }

    /**
     * The screen closes whichever button dismissed the box. It uses plain finish(), without the
     * slide-out transition of onFinish.
     */
    private void onEmptyDialogDismissed(int actionId)
    {
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Member Function
    ///////////////////////////////////////////////////////////////////////////////////////
    private void setPathVisible(boolean visible)
    {
        // GONE rather than INVISIBLE, so search results take over the breadcrumb's space.
        if( pathContainer != null )
            pathContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        if( pathDivider != null )
            pathDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initView()
    {
        // Each text change feeds the debounce in scheduleSearch. The text watcher itself is
        // attached in onResume and detached in onPause.
        searchBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.et_search))
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setHint(getString(R.string.label_department_search_hint))
                .setSymbol(R.drawable.icon_search4)
                .setBackground(R.drawable.input_fill_no_stroke_selector)
                .setOnEditTextViewListener(keyword -> scheduleSearch(keyword))
                .build();

        emptyView = findViewById(R.id.v_empty);
        emptyText = emptyView.findViewById(R.id.tv_msg);

        pathContainer = findViewById(R.id.path_container);
        homeView = findViewById(R.id.v_home);
        nextView = findViewById(R.id.v_next);
        pathList = findViewById(R.id.rv_path_list);
        pathDivider = findViewById(R.id.v_path_div);

        deptList = findViewById(R.id.rv_dept_list);
        doneButton = findViewById(R.id.btn_done);

        homeView.setOnClickListener(this::onHomeClicked);

        pathAdapter = new DeptPathAdapter(this,this::onPathClicked);
        // Stable ids let the RecyclerView keep breadcrumb views matched to their items across the
        // full refresh done in updatePathRunnable.
        pathAdapter.setHasStableIds(true);

        LinearLayoutManager pathLayoutManager = new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false);
        pathLayoutManager.setItemPrefetchEnabled(true);
        pathList.setLayoutManager(pathLayoutManager);
        pathList.setAdapter(pathAdapter);

        deptAdapter = new DepartmentAdapter(this,this::onDeptItemClicked, GlideApp.with(this));
        deptAdapter.setHasStableIds(true);
        setupList(deptList,deptAdapter);

        // Lets a drag on the department list close the keyboard; see onListTouch.
        deptList.setOnTouchListener(this::onListTouch);

        doneButton.setOnClickListener(this::onConfirmClicked);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Override Function
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected int getAppBarCustomViewResId()
    {
        return R.layout.layout_appbar_custom_view_closed;
    }

    @Override
    public void onBackPressed()
    {
        if( presenter != null )
            presenter.clickBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the window and the inflated layout use this theme.
        setTheme(R.style.DepartmentSelectionTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_selection);
        initView();

        // Views and adapters are built first, so any UI callback the presenter makes during
        // onStart finds them in place.
        setPresenter(new DepartmentSelectionPresenter(this,new DepartmentSelectionModel(this)));
        presenter.onStart(getIntent());
    }

    @Override
    protected void onDestroy()
    {
        // The presenter and handler are torn down before super. Nulling the fields turns later
        // callbacks into no-ops through their null checks, and removing all posts stops a pending
        // search or path refresh from running.
        searchBuilder = null;
        if( presenter != null )
            presenter.onDestroy();
        presenter = null;

        if( handler != null )
            handler.removeCallbacksAndMessages(null);
        handler = null;

        super.onDestroy();
    }

    @Override
    public void onFinish()
    {
        finish();
        // Closes with no enter animation and a slide to the right for the leaving screen.
        overridePendingTransition(0,R.anim.right_out);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Detaching the watcher while paused means text changes made outside the resumed state
        // schedule no search.
        if( searchBuilder != null )
            searchBuilder.removeTextChangedListener();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        setTitle(getString(R.string.label_department_selection));
        if( searchBuilder != null )
            searchBuilder.addTextChangedListener();
    }

    @Override
    public void setPresenter(DepartmentSelectionContract.Presenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void setResult(Department dept)
    {
        // Builds the confirmation message with the department name highlighted, or a no-selection
        // message when dept is null. The same dept and the dialog's action id go to
        // onDialogResult, which alone sets the activity result.
        SpannableStringBuilder msg;

        if( dept == null )
        {
            String text = getString(R.string.msg_do_not_select_department);
            msg = Utils.getHighlightText(this,text, "", R.color.color_text_type31);
        }
        else
        {
            String text = String.format(getString(R.string.msg_press_ok_button_if_selected_department_is_correct),dept.name);
            msg = Utils.getHighlightText(this,text, dept.name, R.color.color_text_type31);
        }

        MessageBox.with(this)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setMessage(msg)
                .setOnDismissListener(result -> onDialogResult(dept,result))
                .show();
    }

    @Override
    public void showErrorBox(int errorCode, String message)
    {
        // Only code -100071 is shown, with message formatted into the text. Dismissing that box
        // closes the screen, and other codes show nothing.
        if( errorCode == -100071 )
        {
            MessageBox.with(this)
                    .setButtonType(BaseDialog.BTNType.OK)
                    .setMessage(String.format(getString(R.string.err_msg_empty_departments),message))
                    .setOnDismissListener(result -> onEmptyDialogDismissed(result))
                    .show();
        }
    }

    @Override
    public void showErrorBox(int errorCode, String... messages)
    {

    }

    @Override
    public void showErrorToast(int errorCode)
    {

    }

    @Override
    public void startProgress()
    {
        // The progress id is stored on the presenter so it can stop the same indicator later;
        // stopProgress resets it to -1.
        if( presenter != null )
            presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId)
    {
        stopProgress(progressId,null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback)
    {
        hideProgress(progressId,callback);
        if( presenter != null )
            presenter.setProgressId(-1);
    }

    @Override
    public void updateSearchUi(List<Department> deptList)
    {
        // 경로 숨김
        setPathVisible(false);

        // 부서 표시
        if( deptAdapter != null )
            deptAdapter.setItems(deptList);

        // A null list counts as empty. The list becomes INVISIBLE rather than GONE, keeping its
        // space while the empty view shows the not-found text.
        boolean isEmpty = deptList == null || deptList.isEmpty();

        // 부서
        if( this.deptList != null )
            this.deptList.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);

        // empty view
        if( emptyView != null )
        {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            if( isEmpty )
            {
                emptyText.setText(getString(R.string.msg_not_found_search_result));
            }
        }
    }

    @Override
    public void updateUi(List<Department> deptList, List<Department> pathList)
    {
        // 경로 표시
        setPathVisible(true);

        // next 표시
        if( nextView != null )
        {
            // The arrow next to home shows only when there is at least one path entry. INVISIBLE
            // keeps its width at the root level, so the row does not shift.
            boolean visible = pathList != null && !pathList.isEmpty();
            nextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        // path
        if( pathAdapter != null )
        {
            // The adapter is notified inside updatePathRunnable on the next loop pass, not here.
            pathAdapter.setItems(pathList,false);
            handler.post(updatePathRunnable);
        }

        // 부서
        if( deptAdapter != null )
            deptAdapter.setItems(deptList);

        // empty
        boolean isEmpty = deptList == null || deptList.isEmpty();
        if( this.deptList != null )
            this.deptList.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);

        if( emptyView != null )
        {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            if( isEmpty )
            {
                // Browsing uses the empty-departments text, while search uses the not-found text.
                emptyText.setText(getString(R.string.msg_empty_departments));
            }
        }
    }
}
