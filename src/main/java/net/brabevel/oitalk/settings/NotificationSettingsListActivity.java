/*
 * Shows a list of groups split into sections, and hands row taps to a presenter that can open the
 * per-group notification settings screen through startNotificationSettingsActivity. onCreate
 * applies the theme, builds both adapters and the RecyclerView in initView, then creates the
 * presenter and starts it with the launch Intent. The group rows are held by listAdapter and
 * wrapped by sectionedAdapter, which is the adapter the RecyclerView sees, so a tapped position is
 * mapped through the sectioned adapter before the row is looked up. The id returned by
 * showProgress is stored in the presenter, and updateUi hides the progress for the id it is given
 * before filling both adapters.
 */
package net.brabevel.oitalk.settings;

import android.content.Intent;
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
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.settings.adapter.NotificationSettingsListAdapter;
import net.brabevel.oitalk.settings.adapter.NotificationSettingsListSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.settings.model.NotificationSettingsListModel;
import net.brabevel.oitalk.settings.presenter.NotificationSettingsListContract;
import net.brabevel.oitalk.settings.presenter.NotificationSettingsListPresenter;

public class NotificationSettingsListActivity extends BasePermissionActivityV2 implements NotificationSettingsListContract.View {

    /**
     * Wraps listAdapter and is the adapter set on the RecyclerView, so positions reported by the
     * RecyclerView are its positions, section rows included.
     */
    private NotificationSettingsListSectionedRecyclerViewAdapter sectionedAdapter;
    /**
     * Holds the group rows; positions from the list are mapped through toSectionedPosition before
     * being read here.
     */
    private NotificationSettingsListAdapter listAdapter;

    /**
     * Set in onCreate and cleared in onDestroy, so the callbacks that may run late check it for
     * null.
     */
    private NotificationSettingsListContract.Presenter presenter;


    // maps a position through the sectioned adapter, -1 when there is no adapter
    private int toSectionedPosition(int position) {
        return sectionedAdapter != null ? sectionedAdapter.getSectionedPosition(position) : -1;
    }

    // whether the position is a section in the sectioned adapter
    private boolean isSectionedPosition(int position) {
        // False until initView has built the adapter, so the decoration draws nothing before then.
        return sectionedAdapter != null ? sectionedAdapter.isSectioned(position) : false;
    }


    /**
     * Lays the list out vertically, top to bottom, with prefetch on. The transparent drawable only
     * reaches the base decorator, while SectionDividerDecoration draws its own settings divider;
     * setHasFixedSize tells RecyclerView that adapter changes do not alter its own size.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter adapter) {
        final Drawable dividerDrawable = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SectionDividerDecoration(dividerDrawable));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }


    private void initView() {
        // Row taps come back through onItemClicked, and the Glide request manager follows this
        // activity's lifecycle.
        listAdapter = new NotificationSettingsListAdapter(
                this,
                this::onItemClicked,
                GlideApp.with(this));
        // With stable ids, RecyclerView matches row views across setItems calls, so the adapter
        // must give each row its own id.
        listAdapter.setHasStableIds(true);

        sectionedAdapter = new NotificationSettingsListSectionedRecyclerViewAdapter(
                this,
                listAdapter,
                NotificationSettingsListActivity::onSectionClicked
        );

        setupRecyclerView((RecyclerView) findViewById(R.id.rv_list), sectionedAdapter);
    }

    private void onItemClicked(int position) {
        // The tapped position is converted by the sectioned adapter before getItem, because the
        // list positions include section rows that listAdapter does not hold.
        if (presenter != null) presenter.clickItem(listAdapter.getItem(toSectionedPosition(position)));
    }


    private static void onSectionClicked(int position) {
    }


    /**
     * Draws a settings divider across the padded width just above section rows, drawn over the
     * rows after they are laid out.
     */
    private class SectionDividerDecoration extends DrawableDividerItemDecorator {

        /**
         * This field, not the constructor argument, is what onDrawOver draws; the argument only
         * goes to the base decorator.
         */
        private Drawable dividerDrawable = ContextCompat.getDrawable(NotificationSettingsListActivity.this, R.drawable.settings_list_item_divider);

        public SectionDividerDecoration(Drawable dividerDrawable) {
            super(dividerDrawable);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            // Without an adapter the child positions have no meaning, so nothing extra is drawn.
            if (parent.getAdapter() == null)
                return;

            final int paddingLeft = parent.getPaddingLeft();
            // Holds the right edge of the drawing area, which is the width minus the right
            // padding.
            final int paddingRight = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (child != null) {
                    int itemPosition = parent.getChildAdapterPosition(child);
                    // Only section rows and the first row pass this test, and the inner check then
                    // drops positions 0 and 1, so neither of the first two rows gets a divider.
                    if (isSectionedPosition(itemPosition) || itemPosition == 0) {
                        if (itemPosition > 1) {
                            final int bottom = (itemPosition == 0 ? 0 : dividerDrawable.getIntrinsicHeight());
                            // The divider ends at the child's top edge: with an intrinsic height
                            // of 2 and a child top of 100, the bounds run from 98 to 100.
                            final int top = child.getTop() - bottom;
                            final int bot = dividerDrawable.getIntrinsicHeight() + top;
                            dividerDrawable.setBounds(paddingLeft, top, paddingRight, bot);
                            dividerDrawable.draw(c);
                        }
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(R.style.NotificationSettingsListTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings_list);

        // The adapters exist before the presenter starts, so an early updateUi call finds them.
        initView();

        setPresenter(new NotificationSettingsListPresenter(this, new NotificationSettingsListModel(this)));
        presenter.onStart(getIntent());
    }


    @Override
    protected void onDestroy() {
        // The presenter is told first and then dropped, so later callbacks see null and skip their
        // work.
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
        // The title is read from the presenter on each resume, and is empty once the presenter is
        // gone.
        setTitle(presenter != null ? presenter.getTitle() : "");
    }


    @Override
    public void setPresenter(NotificationSettingsListContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showErrorBox(int reason, String... text) {
    }


    @Override
    public void showErrorToast(int message) {
    }


    @Override
    public void startNotificationSettingsActivity(String groupId, String partyId) {
        Intent intent = new Intent(this, NotificationSettingsActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("party_id", partyId);
        startActivity(intent);
    }


    @Override
    public void startProgress() {
        // The id from showProgress is kept by the presenter as the id of the current progress.
        if (presenter != null) presenter.setProgressId(showProgress());
    }


    @Override
    public void stopProgress(int progressId) {
        // Hides the progress only; unlike the two-argument form, it leaves the id stored in the
        // presenter unchanged.
        hideProgress(progressId, null);
    }


    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        // -1 marks that no progress is shown; the presenter is reset before the progress is
        // hidden.
        if (presenter != null) presenter.setProgressId(-1);
        hideProgress(progressId, callback);
    }


    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> items, List<Group> data, int progressId) {
        // The progress is hidden first. The section headers then go to the sectioned adapter and
        // the group rows go to the list adapter, and each step is skipped if initView has not run.
        stopProgress(progressId);

        if (sectionedAdapter != null) sectionedAdapter.setItems(items);
        if (listAdapter != null) listAdapter.setItems(data);
    }

}
