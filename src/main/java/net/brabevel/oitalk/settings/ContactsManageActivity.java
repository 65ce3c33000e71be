package net.brabevel.oitalk.settings;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.settings.adapter.ContactsManageAdapter;
import net.brabevel.oitalk.settings.model.ContactsManageModel;
import net.brabevel.oitalk.settings.model.data.ContactsManageItem;
import net.brabevel.oitalk.settings.presenter.ContactsManageContract;
import net.brabevel.oitalk.settings.presenter.ContactsManagePresenter;

/**
 * Shows the contacts-management settings list. Clicks are forwarded to the presenter by item id.
 */
public class ContactsManageActivity extends BasePermissionActivityV2 implements ContactsManageContract.View {

    private ContactsManageContract.Presenter presenter;
    private ContactsManageAdapter adapter;

    private void initView() {
        adapter = new ContactsManageAdapter(this, position -> handleItemClick(position));

        RecyclerView recyclerView = findViewById(R.id.rv_list);
        setupRecyclerView(recyclerView, adapter);
    }

    // set up recycler view
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull ContactsManageAdapter adapter) {
        Drawable drawable = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The transparent drawable is the base decorator's divider. The subclass paints its own
        // settings divider only over rows without an adapter position.
        recyclerView.addItemDecoration(new UnmappedPositionDividerDecorator(drawable));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clicks are ignored once the presenter is cleared or when the position has no item.
     */
    private void handleItemClick(int position) {
        if (presenter == null) {
            return;
        }

        final ContactsManageItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        presenter.clickItem(item.getId());
    }

    // Called when the activity is starting.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and inflation so that views pick it up.
        setTheme(R.style.ContactsManageTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_manage);

        initView();

        // initView runs first so the adapter exists before onStart can deliver data.
        setPresenter(new ContactsManagePresenter(this, new ContactsManageModel(this)));
        presenter.onStart(getIntent());
    }

    // Perform any final cleanup before an activity is destroyed.
    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        // After this, startProgress and item clicks become no-ops.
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
    // Keep activity stuff in this realm as quick as possible, because this
    // activity won't be clickable/interactive until after this method is executed.
    // Derived classes must call through to the super class's implementation of this method. If they do not, an exception will be thrown.
    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.label_contacts_manage));
    }

    @Override
    public void setPresenter(ContactsManageContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showErrorBox(int errorCode, String... args) {

    }

    @Override
    public void showErrorToast(int errorCode) {

    }

    /**
     * 클라이언트 api 호출 중 progress 다이얼로그를 보여주기 위해서 호출
     * Presenter에서 model view를 조작하기 쉽게 만들기 위해서, method로 표준화해서 지원
     */
    @Override
    public void startProgress() {
        if (presenter != null) {
            // The presenter keeps the dialog id so it can later be passed to stopProgress.
            presenter.setProgressId(showProgress());
        }
    }

    /**
     * 클라이언트 api 호출 후 progress 다이얼로그를 중지 위해서 호출
     * Presenter에서 model view를 조작하기 쉽게 만들기 위해서, method로 표준화해서 지원
     */
    @Override
    public void stopProgress(int progressId) {
        // Hides the dialog, then resets the presenter's id to -1 so it holds no stale id.
        hideProgress(progressId);

        if (presenter != null) {
            presenter.setProgressId(-1);
        }
    }

    /**
     * @param progressId int
     * @param callback   a Callback
     */
    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {

    }

    @Override
    public void updateUi(List<ContactsManageItem> data, int progressId) {
        // -1 means no dialog was opened. Any other id also resets the presenter's id through
        // stopProgress.
        if (progressId != -1) {
            stopProgress(progressId);
        }

        if (adapter != null) {
            adapter.setItems(data);
        }
    }

    /**
     * Extra divider pass on top of the base decorator. It paints only over rows whose adapter
     * position is unknown.
     */
    private class UnmappedPositionDividerDecorator extends DrawableDividerItemDecorator {

        /**
         * This divider is separate from the drawable passed to super. It is read from resources
         * when the decorator is created.
         */
        private Drawable divider = ContextCompat.getDrawable(ContactsManageActivity.this, R.drawable.settings_list_item_divider);

        public UnmappedPositionDividerDecorator(Drawable drawable) {
            super(drawable);
        }

        /**
         * Retrieve any offsets for the given item. Each field of <code>outRect</code> specifies
         * the number of pixels that the item view should be inset by, similar to padding or margin.
         *
         * @param outRect Rect to receive the output.
         * @param view    The child view to decorate
         * @param parent  RecyclerView this ItemDecoration is decorating
         * @param state   The current state of RecyclerView.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }

        /**
         * Draw any appropriate decorations into the Canvas supplied to the RecyclerView.
         * Any content drawn by this method will be drawn after the item views are drawn
         * and will thus appear over the views.
         *
         * @param canvas The canvas onto which dividers will be drawn
         * @param parent The RecyclerView onto which dividers are being added
         * @param state  The current RecyclerView.State of the RecyclerView
         */
        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The base drawing runs first, so this divider is painted on top of it.
            super.onDrawOver(canvas, parent, state);

            if (parent.getAdapter() == null) {
                return;
            }

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (child == null) {
                    continue;
                }

                final int position = parent.getChildAdapterPosition(child);

                // getChildAdapterPosition returns NO_POSITION (-1) for children whose adapter
                // position is not known, and only those get the divider.
                if (position < 0) {
                    int top = child.getTop();
                    // The divider sits at the child's top edge, as tall as its intrinsic height.
                    // For example, top 120 and height 2 give bounds 120..122.
                    int bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }
        }
    }
}
