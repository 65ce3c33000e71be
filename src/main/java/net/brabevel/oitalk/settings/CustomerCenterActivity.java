/*
 * Shows the customer center screen. It is a list of items grouped into sections, and item taps go
 * to a presenter that calls back into this view to show a notice dialog, the guide screen or a
 * terms detail screen. The item adapter is wrapped by a sectioned adapter that owns the section
 * rows, so a tapped position goes through the sectioned adapter before the item lookup. onCreate
 * builds both adapters before it creates the presenter, because presenter callbacks such as
 * updateUi write into them. Progress ids go to the presenter when a dialog starts and are reset to
 * -1 when it stops.
 */
package net.brabevel.oitalk.settings;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.ServerNotice;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.setting.GuideActivity;
import net.brabevel.oitalk.settings.adapter.CustomerCenterAdapter;
import net.brabevel.oitalk.settings.adapter.CustomerCenterSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.settings.model.CustomerCenterModel;
import net.brabevel.oitalk.settings.model.data.CustomerCenterItem;
import net.brabevel.oitalk.settings.presenter.CustomerCenterContract;
import net.brabevel.oitalk.settings.presenter.CustomerCenterPresenter;
import net.brabevel.oitalk.terms.TermsDetailViewActivity;
import net.brabevel.oitalk.terms.data.TermsType;

public class CustomerCenterActivity extends BasePermissionActivityV2 implements CustomerCenterContract.View {

    private CustomerCenterContract.Presenter presenter;
    private CustomerCenterSectionedRecyclerViewAdapter sectionedAdapter;
    private CustomerCenterAdapter adapter;

    /**
     * Returns false once onDestroy has released the sectioned adapter, so the divider decorator
     * can still run during teardown without a null dereference.
     */
    private boolean isSectioned(int position) {
        return sectionedAdapter != null && sectionedAdapter.isSectioned(position);
    }

    /**
     * Yields -1 as a no-position marker when the sectioned adapter has already been released.
     */
    private int toSectionedPosition(int position) {
        return sectionedAdapter != null ? sectionedAdapter.getSectionedPosition(position) : -1;
    }

    private void initView() {
        adapter = new CustomerCenterAdapter(this, position -> handleItemClick(position));
        adapter.setHasStableIds(true);

        // The sectioned adapter wraps the item adapter and sends header taps to onSectionClicked,
        // while item taps still reach handleItemClick through the inner adapter's listener.
        sectionedAdapter = new CustomerCenterSectionedRecyclerViewAdapter(this, adapter, sectionIndex -> onSectionClicked(sectionIndex));

        RecyclerView recyclerView = findViewById(R.id.rv_list);
        setupRecyclerView(recyclerView, sectionedAdapter);
    }

    // set up recycler view
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter adapter) {
        Drawable drawable = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The base decorator gets the transparent drawable for its spacing, and the subclass draws
        // its own visible divider over the list.
        recyclerView.addItemDecoration(new CustomerCenterDrawableDividerItemDecorator(drawable));
        recyclerView.setAdapter(adapter);
    }

    private void handleItemClick(int position) {
        if (presenter == null) {
            return;
        }

        // The list position passes through getSectionedPosition before the item lookup, and a null
        // result ends the click without reaching the presenter.
        int sectionPosition = toSectionedPosition(position);
        CustomerCenterItem item = adapter.getItem(sectionPosition);
        if (item == null) {
            return;
        }

        presenter.clickItem(item.getId());
    }

    /**
     * Section taps are accepted but have no effect.
     */
    private static void onSectionClicked(int sectionIndex) {
    }

    /**
     * When the notice says the server is offline, finishAffinity closes this activity and those
     * below it in the task. A null or online notice only closes the dialog.
     */
    private void onServerNoticeDismissed(final ServerNotice notice, int dialogButton) {
        if (notice != null && !notice.isOnline()) {
            ActivityCompat.finishAffinity(CustomerCenterActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.CustomerCenterTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_center);

        initView();

        // setPresenter must run before presenter.onStart, because onStart is called on the field
        // this sets.
        setPresenter(new CustomerCenterPresenter(this, new CustomerCenterModel(this)));
        presenter.onStart(getIntent());
    }

    // Perform any final cleanup before an activity is destroyed.
    @Override
    protected void onDestroy() {
        // The adapters are released and the fields nulled before the presenter shuts down, so any
        // late callback hits the null guards in updateUi, isSectioned and toSectionedPosition.
        if (sectionedAdapter != null) {
            sectionedAdapter.uninit();
        }
        sectionedAdapter = null;
        adapter = null;
        if (presenter != null) {
            presenter.onDestroy();
        }
        presenter = null;
        super.onDestroy();
    }

    // Called when the system is about to start resuming a previous activity.
    @Override
    protected void onPause() {
        super.onPause();
    }

    // Called after {@link #onRestoreInstanceState}, {@link #onRestart}, or
    // {@link #onPause}, for your activity to start interacting with the user.
    // This is a good place to begin animations, open exclusive-access devices
    // (such as the camera), etc.
    //
    // Keep activity stuff in this realm as quick as possible, because this
    // activity won't be clickable/interactive until after this method is executed.
    //
    // Derived classes must call through to the super class's
    // implementation of this method. If they do not, an exception will be
    // thrown.
    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.label_customer_center_info_and_help));
    }

    @Override
    public void setPresenter(CustomerCenterContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * @param errorCode int
     * @param args      String...
     */
    @Override
    public void showErrorBox(int errorCode, String... args) {

    }

    /**
     * @param errorCode int
     */
    @Override
    public void showErrorToast(int errorCode) {

    }

    /**
     * 공지 dialog 보이기
     *
     * @param notice ServerNotice data
     */
    @Override
    public void showServerNoticeBox(ServerNotice notice) {
        // Defaults are used when notice is null. A notice with an empty title keeps the default
        // title, and an offline notice shows the checking-server text instead of its own message.
        String title = getString(R.string.label_noti);
        String message = getString(R.string.msg_empty_system_notice);
        if (notice != null) {
            if (!Utils.isEmpty(notice.title)) {
                title = notice.title;
            }
            message = notice.isOnline() ? notice.getMsg() : getString(R.string.msg_checking_server);
        }

        // The dismiss listener captures the same notice, so the offline check runs when the user
        // closes the dialog.
        MessageBox.with(this)
                .setTitle(title)
                .setMessage(message)
                .setButtonType(BaseDialog.BTNType.OK)
                .setOnDismissListener(dialogButton -> onServerNoticeDismissed(notice, dialogButton))
                .show();
    }

    /**
     * GuideActivity 시작
     */
    @Override
    public void startGuideActivity() {
        startActivity(GuideActivity.class);
    }

    /**
     * 클라이언트 api 호출 중 progress 다이얼로그를 보여주기 위해서 호출
     * Presenter에서 model view를 조작하기 쉽게 만들기 위해서, method로 표준화해서 지원
     */
    @Override
    public void startProgress() {
        final int progressStartIndex;

        // With no presenter, no dialog is shown, because nothing could keep its id to stop it
        // later.
        if (presenter == null) {
            return;
        }

        progressStartIndex = showProgress();

        // The presenter keeps the id returned by showProgress and later passes it back to
        // stopProgress.
        presenter.setProgressId(progressStartIndex);
    }

    /**
     * TermsDetails 보여주기
     */
    @Override
    public void startTermsDetailViewActivity(TermsType type) {
        Intent intent = new Intent(this, TermsDetailViewActivity.class);
        // The terms type goes to the detail screen as the "type" extra.
        intent.putExtra("type", type);
        // CLEAR_TOP with SINGLE_TOP reuses a detail screen already on the back stack and removes
        // anything above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 클라이언트 api 호출 후 progress 다이얼로그를 중지 위해서 호출
     * Presenter에서 model view를 조작하기 쉽게 만들기 위해서, method로 표준화해서 지원
     */
    @Override
    public void stopProgress(int progressId) {
        // Delegates with a null callback, so both overloads reset the presenter's id the same way.
        stopProgress(progressId, null);
    }

    /**
     * @param progressId int
     * @param callback   a Callback
     */
    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        if (presenter != null) {
            // The presenter's id is cleared before the dialog is hidden, so it does not keep an id
            // for a dialog that is gone.
            presenter.setProgressId(-1);
        }

        hideProgress(progressId, callback);
    }

    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<CustomerCenterItem> data) {
        // Sections are set before items, and both adapters must be updated together for section
        // rows and items to line up.
        if (sectionedAdapter != null) {
            sectionedAdapter.setItems(sections);
        }

        if (adapter != null) {
            adapter.setItems(data);
        }
    }

    public class CustomerCenterDrawableDividerItemDecorator extends DrawableDividerItemDecorator {

        /**
         * Vertical gap in pixels placed under the row at position 1. The divider below is separate
         * from the drawable passed to the constructor.
         */
        private int spacing = CustomerCenterActivity.this.getResources().getDimensionPixelSize(R.dimen.customer_center_item_spacing);
        private Drawable divider = ContextCompat.getDrawable(CustomerCenterActivity.this, R.drawable.settings_list_item_divider);

        public CustomerCenterDrawableDividerItemDecorator(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);

            // Only the row at adapter position 1 gets a bottom gap and no other offset. For
            // example, with a spacing of 24px that row's outRect is (0, 0, 0, 24), and every other
            // row uses the base class offsets.
            if (position == 1) {
                outRect.bottom = spacing;
            }
            else {
                super.getItemOffsets(outRect, view, parent, state);
            }
        }

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // super.onDrawOver is not called, so only the lines below are drawn over the list.
            if (parent.getAdapter() == null) {
                return;
            }

            // The line spans the list's width inside its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (child == null) {
                    continue;
                }

                final int position = parent.getChildAdapterPosition(child);

                // Because of the position > 1 clause, the test passes only for section rows at
                // position 2 or later. A section at position 4 gets a line, while position 0,
                // position 1 and unbound rows (-1) do not.
                if ((isSectioned(position) || position == 0) && position > 1) {
                    // Since position is above 1 here, the line sits one divider height above the
                    // row's top edge. For example, a child top of 300 and an intrinsic height of 2
                    // give bounds from 298 to 300.
                    int top = child.getTop() - (position == 0 ? 0 : divider.getIntrinsicHeight());
                    int bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }
        }

    }
}
