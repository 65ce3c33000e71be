/*
 * Shows a group's notice articles as a searchable, category-tabbed, sectioned list with
 * pull-to-refresh and endless paging, and acts as the view side of NoticeContract. User gestures
 * go either to the fragment's own NoticePresenter, for list state, menus, likes and deletes, or to
 * a parent MainPresenter, for navigation to details, profiles, files, maps and links. The
 * presenter answers through the updateUi and show methods, which redraw the list and open dialogs.
 * onCreateView wires the views in initView before it creates the presenter and calls onStart.
 * onResume attaches the search and tab listeners that onPause detaches. onDestroyView destroys the
 * presenter and nulls it, so most entry points check presenter for null first.
 */
package net.brabevel.oitalk.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.MainPresenter;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Target;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.board.base.BaseEditBoardActivity;
import net.brabevel.oitalk.customview.recyclerview.CustomRecyclerView;
import net.brabevel.oitalk.customview.recyclerview.ScrollingLinearLayoutManager;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.fragment.GroupHomeFragment;
import net.brabevel.oitalk.group.adapter.ArticleListDrawableDividerItemDecorator;
import net.brabevel.oitalk.group.adapter.ArticleSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.group.adapter.NoticeListAdapter;
import net.brabevel.oitalk.group.adapter.OnArticleRecyclerItemClickListener;
import net.brabevel.oitalk.group.model.CategoryData;
import net.brabevel.oitalk.group.model.NoticeModel;
import net.brabevel.oitalk.group.presenter.NoticeContract;
import net.brabevel.oitalk.group.presenter.NoticePresenter;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.thinkcall.ThinkCallBuilder;
import net.brabevel.oitalk.thinkcall.ThinkCallV2;

/**
 * Implements TabLayout.OnTabSelectedListener itself so that the same instance can be added in
 * onResume and removed in onPause.
 */
public class NoticeFragment extends BaseFragmentV2 implements NoticeContract.View, ArticleType, TabLayout.OnTabSelectedListener {

    /**
     * Set only through setParentPresenter, which newInstance calls, and not kept in the arguments
     * bundle. While it is null or not a MainPresenter, every navigation branch below is skipped.
     */
    private BasePresenter parentPresenter;
    /**
     * Created in onCreateView and set back to null in onDestroyView. Callbacks that arrive outside
     * that window find null and return early.
     */
    private NoticeContract.Presenter presenter;

    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private CustomRecyclerView recyclerView;
    private NoticeListAdapter listAdapter;
    private ArticleSectionedRecyclerViewAdapter sectionedAdapter;
    private Group categoryGroup;
    private TabLayout categoryTabs;
    private View categoryDivider;
    private View categoryForeground;
    /**
     * Wraps the search field. Its text-change listener is added in onResume and removed in
     * onPause, and the field is nulled in onDestroyView.
     */
    private EditTextView.Builder searchBuilder;
    private View emptyView;

    public NoticeFragment() {
    }

    /**
     * Builds the custom tab view. ALL and NORMAL categories get localized labels and any other
     * type shows the server-provided name. The view is inflated with no parent, so the tab
     * supplies its layout params when it attaches the view.
     */
    private View createCategoryView(Category category) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_category_item, null);
        TextView tvLabel = view.findViewById(R.id.tv_label);
        String name = "";

        if (category.type.equals(Category._Type.ALL))
            name = view.getContext().getString(R.string.label_category_all);
        else if (category.type.equals(Category._Type.NORMAL))
            name = view.getContext().getString(R.string.label_category_normal);
        else
            name = category.name;

        tvLabel.setText(name);
        return view;
    }

    /**
     * Rebuilds every tab only when the list has entries. Each tab's tag holds the category _id,
     * which onTabSelected reads back. For a null or empty list the old tabs are left in place and
     * the whole category group is hidden. Example: three categories with currentIndex 2 give three
     * tabs with the third selected. If this fragment is registered as the tab listener at that
     * moment, the selection can reach onTabSelected.
     */
    private void updateCategoryTabs(List<Category> categories, int currentIndex){
        if (categoryTabs == null)
            return;

        boolean isActiveCategory = false;
        if (categories != null && !categories.isEmpty())
            isActiveCategory = true;

        if (isActiveCategory) {
            categoryTabs.removeAllTabs();
            int idx = 0;
            for (Category category : categories) {
                TabLayout.Tab tab = categoryTabs.newTab();
                tab.setTag(category._id);
                boolean select = (idx == currentIndex);
                categoryTabs.addTab(tab.setCustomView(createCategoryView(category)), select);
                idx++;
            }
        }
        categoryGroup.setVisibility((isActiveCategory)? View.VISIBLE: View.GONE);
    }

    /**
     * Applies the same label mapping as createCategoryView, but resolves strings through the
     * fragment instead of an inflated view.
     */
    private String getCategoryName(Category category){
        if (category.type.equals(Category._Type.ALL))
            return getString(R.string.label_category_all);
        else if (category.type.equals(Category._Type.NORMAL))
            return getString(R.string.label_category_normal);
        return category.name;
    }

    /**
     * Returns null when the presenter reports that writing is not active, which keeps the scroll
     * listener from touching the button. It also returns null when the host is not MainActivity.
     * With no presenter, it still looks the button up on the activity.
     */
    private FloatingActionButton getFloatingButton(){
        if (presenter != null && !presenter.isWriteActived())
            return null;

        if (getParentActivity() instanceof MainActivity)
            return ((MainActivity)getParentActivity()).getGroupFloatingActionButton();
        return null;
    }

    /**
     * Maps an adapter position through the sectioned adapter before listAdapter.getItem indexes
     * with it, and returns -1 when there is no sectioned adapter yet.
     */
    private int toSectionedPosition(SectionedRecyclerViewAdapter adapter, int position){
        return ((adapter != null)? adapter.getSectionedPosition(position): -1);
    }

    /**
     * Fed by the search field's listener. Filtering by the keyword is left to the presenter.
     */
    private void applyKeyword(String keyword){
        if (presenter != null)
            presenter.setKeyword(keyword);
    }

    /**
     * Resets the endless-scroll state before refreshing, so the next load-more trigger is measured
     * against the new list and not the old one.
     */
    private void refreshList(){
        if (presenter == null)
            return;

        if (recyclerView != null)
            recyclerView.initEndlessRecyclerOnScroll();

        presenter.refresh();
    }

    /**
     * Reports a tap on a section to MainPresenter with the "notice" board type and the category id
     * held by the CategoryData singleton.
     */
    private void requestImportantArticle(int position){
        if (parentPresenter instanceof MainPresenter)
            ((MainPresenter)parentPresenter).clickImportantArticle("notice", CategoryData.getInstance().getSelectId());
    }

    private static void onScrollChanged()  {
    }

    /**
     * Only the positive button deletes. Any other dismissal leaves the article alone.
     */
    private void onDeleteConfirmed(String articleId, int buttonType){
        if (buttonType == DialogInterface.BUTTON_POSITIVE){
            if (presenter != null)
                presenter.clickDelete(articleId);
        }
    }

    /**
     * The selected item's object is cast to MENU_ID, so the items the presenter builds for
     * showMenuList must carry MENU_ID values.
     */
    private void onMenuItemSelected(String articleId, int position, Object object){
        if (presenter != null)
            presenter.clickMenuItem(articleId, (MENU_ID)object);
    }

    /**
     * Sends the checkbox state as soon as it changes, whichever button later closes the dialog.
     */
    private void onSecurityCheckChanged(boolean isChecked){
        if (presenter != null)
            presenter.setChecked(isChecked);
    }

    /**
     * Starts the call only on the positive button, and passes isAsync through unchanged from
     * showSecurityPopup.
     */
    private void onThinkcallConfirmed(String articleId, boolean isAsync, int buttonType){
        if (buttonType == DialogInterface.BUTTON_POSITIVE){
            if (presenter != null)
                presenter.clickThinkcall(articleId, isAsync);
        }
    }

    private void onSharingConfirmed(String articleId, int buttonType){
        if (buttonType == DialogInterface.BUTTON_POSITIVE){
            if (presenter != null)
                presenter.clickSharingOpned(articleId);
        }
    }

    private void finishEndlessLoading(){
        if (recyclerView != null)
            recyclerView.onEndlessLoadingCompleted();
    }

    private void finishRefresh(){
        if (swipeRefreshLayout == null)
            return;
        swipeRefreshLayout.onRefreshDone();
    }

    /**
     * Stores group_id only when it is non-null, and NoticeModel later receives these arguments.
     * The parent presenter is set on the instance directly and not in the bundle.
     */
    public static NoticeFragment newInstance(String groupId, BasePresenter presenter){
        NoticeFragment fragment = new NoticeFragment();
        Bundle args = new Bundle();
        if (groupId != null)
            args.putString("group_id", groupId);
        fragment.setArguments(args);
        fragment.setParentPresenter(presenter);
        return fragment;
    }

    /**
     * Does nothing when there is no presenter, so callback1 is then never invoked.
     */
    @Override
    public void clearBadges(Callbacks.Callback1 callback1) {
        if (presenter == null)
            return;

        Debug.trace("+++++ clearBadges NoticeFragment");
        presenter.clearBadges(callback1);
    }

    /**
     * Falls back to an empty string when the presenter is gone.
     */
    public String getSelectedCategoryId(){
        if (this.presenter != null)
            return this.presenter.getSelectedCategoryId();
        return "";
    }

    /**
     * Finds and configures every view the update methods rely on. onCreateView runs it before the
     * presenter exists, so the views are ready by the time presenter.onStart runs.
     */
    @Override
    public View initView(View root) {
        searchBuilder =
                EditTextView.with(getContext())
                        .setView(root.findViewById(R.id.et_search))
                        .setBackground(R.drawable.img_notice_search_padding_bg)
                        .setClearButtonActived(true)
                        .setHint(root.getContext().getString(R.string.label_article_search_hint))
                        .setTextColorHint(R.color.color_common_edittext_hint)
                        .setInputType(InputType.TYPE_CLASS_TEXT)
                        .setSymbol(R.drawable.icon_search_notice)
                        .setOnEditTextViewListener(keyword -> this.applyKeyword(keyword))
                        .build();

        categoryGroup = root.findViewById(R.id.v_category_group);
        categoryTabs = root.findViewById(R.id.v_category);
        categoryDivider = root.findViewById(R.id.v_category_div);
        categoryForeground = root.findViewById(R.id.v_category_foreground);

        emptyView = root.findViewById(R.id.v_empty);
        TextView tvMsg = emptyView.findViewById(R.id.tv_msg);
        tvMsg.setText(R.string.msg_empty_article_list);

        swipeRefreshLayout = root.findViewById(R.id.v_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshList());
        // Both the empty view and the list can start a pull-to-refresh, because the updateUi
        // methods always make exactly one of them visible.
        swipeRefreshLayout.setSwipeableChildren(R.id.v_empty, R.id.rv_list);

        recyclerView = root.findViewById(R.id.rv_list);
        listAdapter = new NoticeListAdapter(getContext(), new OnArticleRecyclerItemClickListener() {
            // Shared by all the callbacks below, and each one overwrites it with the tapped item
            // before using it.
            Notice clickedItem;
            @Override
            public void onItemClicked(int position) {
                // Opens the article detail with the item's sec type. The final false is what
                // separates this from onClickReply, which passes true.
                clickedItem = listAdapter.getItem(toSectionedPosition(sectionedAdapter, position));
                if (clickedItem == null)
                    return;

                if (parentPresenter instanceof MainPresenter)
                    ((MainPresenter)parentPresenter).clickArticleDetail(clickedItem.group_id, "notice", clickedItem._id, clickedItem.getSecType(), "", false);
            }

            @Override
            public void onClickProfile(int position) {
                clickedItem = listAdapter.getItem(toSectionedPosition(sectionedAdapter, position));
                if (clickedItem == null)
                    return;
                // System notices have no author profile to open.
                if (clickedItem.isSystem())
                    return;

                if (parentPresenter instanceof MainPresenter)
                    ((MainPresenter)parentPresenter).clickGroupProfile(clickedItem.group_id, clickedItem.creator_id, clickedItem.creator_name);
            }

            @Override
            public void onClickMore(int position) {
                clickedItem = listAdapter.getItem(toSectionedPosition(sectionedAdapter, position));
                if (clickedItem == null)
                    return;

                if (presenter != null)
                    presenter.clickMenu(clickedItem._id);
            }

            @Override
            public void onClickFile(int position) {
                clickedItem = listAdapter.getItem(toSectionedPosition(sectionedAdapter, position));
                if (clickedItem == null)
                    return;

                // More than one file opens the detail page, where an empty string is passed in
                // place of the sec type. Otherwise the first file opens directly. Example: 3 files
                // go to the detail page, 1 file goes to clickFile(files.get(0)), and 0 files do
                // nothing.
                int fileCount = clickedItem.getFileCount();
                if (fileCount > 1) {
                    if (parentPresenter instanceof MainPresenter)
                        ((MainPresenter)parentPresenter).clickArticleDetail(clickedItem.group_id, "notice", clickedItem._id, "", "", false);
                } else {
                    List<_File> files = clickedItem.getFiles();
                    if (files != null && !files.isEmpty()) {
                        if (parentPresenter instanceof MainPresenter)
                            ((MainPresenter)parentPresenter).clickFile(files.get(0));
                    }
                }
            }

            @Override
            public void onClickDepartmentNames(int position) {
                clickedItem = listAdapter.getItem(toSectionedPosition(sectionedAdapter, position));
                if (clickedItem != null && presenter != null) {
                    Target target = clickedItem.target;
                    // A notice without a target passes null departments to the presenter.
                    presenter.clickDepts((target != null)? target.departments: null);
                }
            }

            @Override
            public void onClickGood(int position) {
                clickedItem = listAdapter.getItem(toSectionedPosition(sectionedAdapter, position));
                if (clickedItem == null)
                    return;

                // Passes the current is_my_good state so that the presenter can decide which way
                // to toggle the like.
                presenter.clickGood(clickedItem._id, clickedItem.is_my_good);
            }

            @Override
            public void onClickReply(int position) {
                clickedItem = listAdapter.getItem(toSectionedPosition(sectionedAdapter, position));
                if (clickedItem == null)
                    return;

                if (parentPresenter instanceof MainPresenter)
                    ((MainPresenter)parentPresenter).clickArticleDetail(clickedItem.group_id, "notice", clickedItem._id, clickedItem.getSecType(), "", true);
            }

            @Override
            public void onClickShare(int position) {
                clickedItem = listAdapter.getItem(toSectionedPosition(sectionedAdapter, position));
                if (clickedItem == null)
                    return;

                if (parentPresenter instanceof MainPresenter)
                    ((MainPresenter)parentPresenter).clickShared(clickedItem);
            }

            @Override
            public void onClickMap(int position) {
                clickedItem = listAdapter.getItem(toSectionedPosition(sectionedAdapter, position));
                if (clickedItem == null)
                    return;

                if (parentPresenter instanceof MainPresenter)
                    ((MainPresenter)parentPresenter).clickMap(clickedItem.group_id, clickedItem.maps.get(0));
            }

            @Override
            public void onClickUrl(int position) {
                clickedItem = listAdapter.getItem(toSectionedPosition(sectionedAdapter, position));
                if (clickedItem == null)
                    return;

                if (parentPresenter instanceof MainPresenter)
                    ((MainPresenter)parentPresenter).clickUrl(clickedItem.preview_url);
            }
        });
        // Called before listAdapter is wrapped and attached, because a RecyclerView adapter
        // refuses to change stable-id mode once it has registered observers.
        listAdapter.setHasStableIds(true);

        // The sectioned adapter wraps listAdapter and is the one given to the RecyclerView.
        // Section taps go to requestImportantArticle.
        sectionedAdapter = new ArticleSectionedRecyclerViewAdapter(getContext(), listAdapter, position -> {
            requestImportantArticle(position);
        });

        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.article_list_item_divider);
        recyclerView.setLayoutManager(new ScrollingLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false, 1000));
        recyclerView.addItemDecoration(new ArticleListDrawableDividerItemDecorator(divider));
        recyclerView.setAdapter(sectionedAdapter);
        // Never intercepts, since it always returns false, so the list still receives every event.
        // It records where the gesture starts, marks isDragging once vertical travel from that
        // point reaches the touch slop, and closes the soft keyboard on every move. Example: with
        // a down at y=500 and a slop of 16, a move to y=520 gives |20| >= 16, so dragging starts.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent ev) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = ev.getX();
                        touchY = ev.getY();
                        isDragging = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float dy = ev.getY();
                        if (!isDragging) {
                            float t = (dy - touchY);
                            isDragging = (Math.abs(t) >= getTouchSlop());
                        }
                        SoftKeyboard.close(view);
                        break;

                    // Lifting the finger clears the drag flag, so a later scroll that was not
                    // caused by a drag leaves the button alone.
                    case MotionEvent.ACTION_UP:
                        isDragging = false;
                        view.performClick();
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent event) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        recyclerView.setOnEndlessLoadingListener(new CustomRecyclerView.OnEndlessLoadingListener() {
            @Override
            public void onScrollStateChange(int state) {
            }

            // Skips the request while a load is already running or after the presenter is gone. It
            // uses the last item's reg_dt as the paging cursor and the current item count as the
            // offset. If the presenter reports there is no more data, it completes at once so the
            // loading indicator stops.
            @Override
            public void onLoading() {
                if (presenter == null || recyclerView.isLoading())
                    return;

                int size = ((listAdapter != null)? listAdapter.getItemCount(): 0);
                Notice item = ((listAdapter != null && size > 0)? listAdapter.getItem(size - 1): null);
                String regDt = ((item != null)? item.reg_dt: "");
                if (!presenter.isLoadMore(regDt)){
                    recyclerView.onEndlessLoadingCompleted();
                    return;
                }

                // Shows the loading row right away, then requests after 300 ms with the cursor and
                // offset captured at this point. Example: with 20 items it calls
                // loadMore(lastItem.reg_dt, 20), and with an empty list it calls loadMore("", 0).
                listAdapter.startLoading();
                recyclerView.postDelayed(() -> loadMoreItems(regDt, size), 300);
            }

            private void loadMoreItems(String regDt, int offset){
                if (presenter != null)
                    presenter.loadMore(regDt, offset);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                FloatingActionButton floatingActionButton = getFloatingButton();
                if (floatingActionButton == null)
                    return;

                if (isDragging) {
                    if (dy > 0 && floatingActionButton.isShown()) {
                        floatingActionButton.hide();
                    } else if (dy < 0 && !floatingActionButton.isShown()) {
                        floatingActionButton.show();
                    }
                    isDragging = false;
                }
            }
        });

        ViewTreeObserver viewTreeObserver = categoryTabs.getViewTreeObserver();
        viewTreeObserver.addOnScrollChangedListener(() -> onScrollChanged());

        return root;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = initView(inflater.inflate(R.layout.fragment_notice, container, false));
        setPresenter(new NoticePresenter(this, new NoticeModel(getContext(), getArguments())));
        presenter.onStart(null);
        return root;
    }

    /**
     * Destroys the presenter and drops the reference, so later callbacks fall through their null
     * checks.
     */
    @Override
    public void onDestroyView() {
        searchBuilder = null;
        if (presenter != null)
            presenter.onDestroy();
        presenter = null;
        super.onDestroyView();
    }

    @Override
    public void onNotifyDataSetChanged(){
        if (listAdapter != null)
            listAdapter.onNotifyDataSetChanged();
    }

    /**
     * Undoes exactly what onResume added, which keeps listener registration balanced. It also
     * clears badges, with no callback, each time the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        if (searchBuilder != null)
            searchBuilder.removeTextChangedListener();
        if (categoryTabs != null)
            categoryTabs.removeOnTabSelectedListener(this);
        if (presenter != null)
            presenter.clearBadges(null);

        Debug.trace("+++++ clearBadges NoticeFragment onPause");
        super.onPause();
    }

    /**
     * Without a data bundle, a fixed default group id is used. Broadcasts for an empty id or for a
     * group other than the selected one are consumed by returning true and change nothing. A
     * sync_notice broadcast for the current group refreshes the list. Any other action goes to the
     * superclass.
     */
    @Override
    public boolean onReceiver(Intent intent){
        String action = intent.getAction();
        Bundle bundle = intent.getBundleExtra("data");
        Payload payload = ((bundle != null)? new Payload(bundle): null);
        String groupId = ((payload != null)? payload.getGroupId(): "000000010000010001000000");
        if (Utils.isEmpty(groupId) || !groupId.equals(PreferenceUtil.getInstance().getSelectedGroupId()))
            return true;

        if ("net.brabevel.oitalk.sync_notice".equals(action)){
            if (presenter != null)
                presenter.refresh();
            return true;
        }
        return super.onReceiver(intent);
    }

    /**
     * Resumes the presenter before re-attaching the search and tab listeners that onPause removed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null)
            presenter.onResume();
        if (searchBuilder != null)
            searchBuilder.addTextChangedListener();
        if (categoryTabs != null)
            categoryTabs.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Resets endless paging before changing category, then passes the tab tag that
     * updateCategoryTabs set. The cast requires that tag to be a String.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (presenter == null)
            return;

        if (recyclerView != null)
            recyclerView.initEndlessRecyclerOnScroll();
        presenter.clickCategory((String)tab.getTag());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Moves the empty view by the app bar offset plus the search bar height minus the category bar
     * height. Example: with search_h=48, category_h=40 and offset 0, the top margin is -8. With
     * offset -48 it becomes 40.
     */
    @Override
    public void setAppBarLayoutOffest(int offset) {
        int height = getResources().getDimensionPixelSize(R.dimen.search_h);
        int categoryHeight = getResources().getDimensionPixelSize(R.dimen.category_h);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)emptyView.getLayoutParams();
        params.setMargins(0, -((offset + height) - categoryHeight), 0, 0);
        emptyView.setLayoutParams(params);
    }

    public void setParentPresenter(BasePresenter presenter){
        this.parentPresenter = presenter;
    }

    @Override
    public void setPresenter(NoticeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The article is deleted only when the dialog is dismissed with the positive button, which
     * onDeleteConfirmed checks.
     */
    @Override
    public void showDeleteArticle(String articleId) {
        MessageBox.with(getParentActivity())
                .setTitle(getString(R.string.alert_delete_title))
                .setMessage(getString(R.string.alert_delete_comment))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setPositiveButton(getString(R.string.action_board_delete))
                .setOnDismissListener((buttonType) -> onDeleteConfirmed(articleId, buttonType))
                .show();
    }

    /**
     * An empty list shows no dialog. Otherwise a read-only list of department names is shown with
     * a close button.
     */
    @Override
    public void showDepartmentList(List<Department> departments) {
        if (departments.isEmpty())
            return;

        List<LBItem> items = new ArrayList<>();
        for (Department dept : departments)
            items.add(new LBItem(dept.getName()));

        ListBox.with(getParentActivity(), items)
                .setTitle(getString(R.string.label_notice_department_list))
                .setButtonType(BaseDialog.BTNType.OK)
                .setPositiveButton(getString(R.string.close))
                .show();
    }

    /**
     * Ignored unless the fragment is resumed, so no dialog opens over a background screen. The
     * refresh spinner is stopped first, so even an unhandled code ends the refresh. Code -100087
     * is routed to a toast and not to a dialog.
     */
    @Override
    public void showErrorBox(int errorCode, String... extras) {
        if (!isResumed())
            return;

        finishRefresh();
        switch (errorCode){
            case -100087:
                showErrorToast(errorCode);
                break;

            case -100085:  // 삭제된 게시물
                showMessageBox(getString(R.string.deleted_fail));
                break;

            case -100086: // 구독자 수정 금지 게시물
                showMessageBox(getString(R.string.label_not_modify_sec_noti));
                break;

            case -8: // 쓰기 권한 없음
                showMessageBox(getString(R.string.fail_write_permission));
                break;

            default:
                break;
        }
    }

    /**
     * Only -100087 produces a toast, and every other code is silent.
     */
    @Override
    public void showErrorToast(int errorCode) {
        switch (errorCode){
            case -100087:  // 글자수가 없음.
                showToast(getString(R.string.toast_text_content_body_empty));
                break;
        }
    }

    /**
     * The chosen item's object is passed on to onMenuItemSelected, which casts it to MENU_ID.
     */
    @Override
    public void showMenuList(List<LBItem> items, String articleId) {
        ListBox.with(getParentActivity(), items)
                .setTitle(getString(R.string.choice_works))
                .setOnItemClickListener((position, object) -> {
                    onMenuItemSelected(articleId, position, object);
                })
                .show();
    }

    /**
     * The checkbox reports through onSecurityCheckChanged, and the dialog's closing button decides
     * in onThinkcallConfirmed whether the call starts.
     */
    @Override
    public void showSecurityPopup(String articleId, boolean isAsync) {
        MessageBox.with(getParentActivity())
                .setTitle(getString(R.string.security_post_title))
                .setMessage(getString(R.string.phone_verification_content))
                .setCheckBox(getString(R.string.do_not_display), false, true, (isChecked) -> onSecurityCheckChanged(isChecked))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener((buttonType) -> onThinkcallConfirmed(articleId, isAsync, buttonType))
                .show();
    }

    @Override
    public void showSharingOpened(String articleId) {
        MessageBox.with(getParentActivity())
                .setTitle(getString(R.string.alert_warning))
                .setMessage(getString(R.string.label_share_confirm_comment))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener((buttonType) -> onSharingConfirmed(articleId, buttonType))
                .show();
    }

    /**
     * Only the number is used in the request. Of the listener callbacks, only onError acts: it
     * gets a message from the host activity, which it casts to BaseActivityV2, and shows it when
     * it is not empty.
     */
    @Override
    public void showThinkcall(String key, String callType, boolean isAsync, String number) {
        ThinkCallV2.with(getParentActivity())
                .setOnThinkCallListener(new ThinkCallBuilder.OnThinkCallListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onError(int thinkcallError) {
                        String error = ((BaseActivityV2)getParentActivity()).getThinkCallErrorMessage(thinkcallError);
                        if (!Utils.isEmpty(error))
                            showToast(error);
                    }

                    @Override
                    public void onSuccess(String thinkcallKey) {
                    }
                })
                .setShowDialog(true)
                .request("", number, false);
    }

    /**
     * Opens the editor for an existing notice and leaves out category_id when it is empty.
     * CLEAR_TOP together with SINGLE_TOP reuses an editor already on the back stack: the
     * activities above it are finished and it receives the intent through onNewIntent.
     */
    @Override
    public void startModifyActivity(String groupId, String groupName, String articleId, String categoryId) {
        Intent intent = new Intent(getParentActivity(), BaseEditBoardActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("_id", articleId);
        intent.putExtra("board_type", "N");
        intent.putExtra("group_name", groupName);
        intent.putExtra("edit_type", 11);
        if (!TextUtils.isEmpty(categoryId))
            intent.putExtra("category_id", categoryId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The presenter stores the id returned by showProgress so that it can later stop the right
     * indicator. stopProgress resets that id to -1.
     */
    @Override
    public void startProgress() {
        if (presenter != null)
            presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback0) {
        hideProgress(progressId, callback0);
        if (presenter != null)
            presenter.setProgressId(-1);
    }

    /**
     * Badges are redrawn only when the parent fragment is a GroupHomeFragment.
     */
    @Override
    public void updateBadges(){
        if (getParentFragment() instanceof GroupHomeFragment)
            ((GroupHomeFragment)getParentFragment()).updateBadgesUi();
    }

    /**
     * An empty list only swaps in the empty view and leaves the adapter's old items in place. Both
     * the paging indicator and the refresh indicator are ended in every branch.
     */
    @Override
    public void updateUi(List<Notice> items) {
        if (items.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (listAdapter != null)
                listAdapter.setItems(items);
        }
        finishEndlessLoading();
        finishRefresh();
    }

    /**
     * Rebuilds the tabs with the presenter's chosen index selected before replacing the sections
     * and items.
     */
    @Override
    public void updateUi(List<Category> items, List<SectionedRecyclerViewAdapter.Section> sections, List<Notice> views, int index) {
        updateCategoryTabs(items, index);
        if (sectionedAdapter != null)
            sectionedAdapter.setItems(sections);

        if (views.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (listAdapter != null)
                listAdapter.setItems(views);
        }

        finishEndlessLoading();
        finishRefresh();
    }

    /**
     * Replaces the sections and items but leaves the category tabs as they are.
     */
    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<Notice> views) {
        if (sectionedAdapter != null)
            sectionedAdapter.setItems(sections);

        if (views.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (listAdapter != null)
                listAdapter.setItems(views);
        }

        finishEndlessLoading();
        finishRefresh();
    }

    /**
     * Rebuilds the tabs with the first one selected. During a refresh, an empty result still shows
     * the list, now empty, instead of the empty view. Example: empty views with isRefresh true
     * gives a visible list and setItems of an empty list.
     */
    @Override
    public void updateUi(List<Category> items, List<SectionedRecyclerViewAdapter.Section> sections, List<Notice> views, boolean isRefresh) {
        updateCategoryTabs(items, 0);
        if (sectionedAdapter != null)
            sectionedAdapter.setItems(sections);

        if (views.isEmpty() && !isRefresh){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (listAdapter != null)
                listAdapter.setItems(views);
        }

        finishEndlessLoading();
        finishRefresh();
    }
}
