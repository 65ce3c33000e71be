/*
 * Shows the user's groups as a sectioned two-column grid with pull-to-refresh and a banner above
 * it, and acts as the view half of a presenter pair. onActivityCreated builds everything in one
 * pass: it creates the presenter, wires the refresh layout, the RecyclerView with its span lookup
 * and spacing decoration, and the group adapter wrapped in a sectioned adapter, then attaches
 * itself and asks the presenter to load items. The presenter answers through updateList,
 * updateBanner and showErrorToastMessage. The span lookup and the decoration both read the
 * presenter's normal-group count on every layout pass, so the grid follows whatever the presenter
 * currently holds. Once onDestroy nulls the presenter, the methods that check it return early.
 */
package net.brabevel.oitalk.group.list;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.customview.BannerView;
import net.brabevel.oitalk.customview.CustomGridLayoutManager;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.group.list.adapter.GroupListAdapter;
import net.brabevel.oitalk.group.list.presenter.GroupListContract;
import net.brabevel.oitalk.group.list.presenter.GroupListPresenter;
import net.brabevel.oitalk.group.main.GroupMainActivity;
import net.brabevel.oitalk.organization.GroupUserAgreeUserProfileActivity;
import net.brabevel.oitalk.organization.SignOpenGroupActivity;

public class GroupListFragment extends BaseFragment implements GroupListContract.View, AbsListView.OnScrollListener, View.OnClickListener, BannerView.OnBannerViewListener {

    public static final int TYPE_ITEM_NORMAL_GROUP = 0;
    public static final int TYPE_ITEM_PLUS_GROUP = 1;
    /**
     * Request code passed when SignOpenGroupActivity is started from a banner click.
     */
    private static final int REQUEST_CODE_SIGN_OPEN_GROUP = 30001;

    /**
     * Number of grid columns, shared by the layout manager and the spacing decoration; full-width
     * rows use a span size equal to it.
     */
    private static final int SPAN_COUNT = 2;
    private RecyclerView recyclerView = null;
    private GroupListAdapter groupListAdapter = null;
    /**
     * Wraps groupListAdapter and inserts the section header rows; this is the adapter the
     * RecyclerView actually displays.
     */
    private SectionedRecyclerViewAdapter adapter = null;
    private BannerView bannerView = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GroupListPresenter presenter = null;
    private View rootView = null;
    private GestureDetector gestureDetector;
    // 수직이동검출에 사용하는 변수
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Scaled touch slop read in onActivityCreated; it stays 0 until then.
     */
    private float touchSlop;
    /**
     * Becomes true once a single move step covers at least touchSlop, and stays true until the
     * next ACTION_DOWN or ACTION_UP.
     */
    private boolean isDragging;
    /**
     * Id of the finger whose moves are tracked; reset to INVALID_POINTER_ID on ACTION_UP and
     * ACTION_CANCEL.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * 0 after the banner was last hidden by an upward drag, 1 after it was last shown; starts at
     * 0.
     */
    private int bannerState;

    private void updateSections(SectionedRecyclerViewAdapter.Section[] sections){
        // A null section array leaves the current sections in place rather than clearing them.
        if(adapter == null || sections == null) return ;
        adapter.setSections(sections);
    }

    private void stopRefreshing() {
        // Only clears the spinner if it is running; called from updateList and when a refresh
        // starts without a presenter.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void openGroup(Group group) {
        // Does nothing outside the window between onActivityCreated and onDestroy, and for null
        // groups or groups whose isNo() is true.
        if(presenter == null) return ;
        if (group == null || group.isNo()) return;
        // A group with isAgree() true goes straight to GroupMainActivity; otherwise the
        // agreement/profile screen opens first. Both receive the same four extras.
        Intent intent = new Intent(getLifecycleActivity(), group.isAgree() ? GroupMainActivity.class : GroupUserAgreeUserProfileActivity.class);
        intent.putExtra("group_id", group._id);
        intent.putExtra("group_name", group.getName());
        intent.putExtra("group_creator_id", group.creator_id);
        intent.putExtra("group_user_id", group.group_user_id);
        // With CLEAR_TOP plus SINGLE_TOP, an existing instance of the target activity in the task
        // is brought forward with the activities above it removed, instead of a new copy being
        // stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void startSignOpenGroup(String name, String groupId){
        Intent intent = new Intent(getLifecycleActivity(), SignOpenGroupActivity.class);
        intent.putExtra("group_name", name);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Started for a result so that REQUEST_CODE_SIGN_OPEN_GROUP identifies the returning
        // activity.
        startActivityForResult(intent, REQUEST_CODE_SIGN_OPEN_GROUP);
    }

    private View findRootViewById( int id ){
        // Returns null before onCreateView has inflated rootView; onActivityCreated casts and uses
        // the results directly, so it depends on onCreateView having run first.
        if( rootView != null )
            return rootView.findViewById(id);
        return null;
    }

    private GroupListAdapter getGroupListAdapter(){
        return groupListAdapter;
    }

    private CustomGridLayoutManager createLayoutManager(Context context) {
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(context, SPAN_COUNT);
        layoutManager.setOrientation(CustomGridLayoutManager.VERTICAL);
        // The presenter is read on every call, so the spans follow changes to the group count.
        // With normalCount 3, adapter positions 1, 2 and 3 take one column each. Position 0, the
        // first section header, and positions 4 and up take the full width of 2. With no
        // presenter, every row is full width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                int normalCount = 0;
                if( presenter != null )
                    normalCount = presenter.getNormalGroupCount();

                if( position > 0 && position <= normalCount ){
                    return 1;
                }

                return 2;
            }
        });
        return layoutManager;
    }

    /**
     * Turns vertical drags into banner hide/show. Each ACTION_MOVE measures the step from the
     * previous event, not from ACTION_DOWN. With touchSlop 8, a step of dx 3, dy -7 gives about
     * 7.6 and is ignored. A following step of dy -9 gives 9, starts the drag and hides the banner.
     */
    private void setupTouchListener( RecyclerView view ) {
        if( view == null ) return;
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                // The masked action drops the pointer-index bits, so ACTION_POINTER_UP matches
                // whichever finger lifted.
                final int action = MotionEventCompat.getActionMasked(event);
                // Only the ACTION_DOWN and active-finger ACTION_POINTER_UP cases fall through to
                // the end of the switch. There this index picks the new active pointer, so after
                // ACTION_DOWN the finger at index 0 is tracked.
                int activePointIndex = 0;
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        final int pointerIndex = MotionEventCompat.getActionIndex(event);
                        final float x = MotionEventCompat.getX(event, pointerIndex);
                        final float y = MotionEventCompat.getY(event, pointerIndex);
                        // 작성한 point에 저장한다. 이 좌표는 어디까지 이동했는지 판정하기 위한것이다.
                        lastTouchX = x;
                        lastTouchY = y;
                        isDragging = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        // 터치하고 있는 손가락의 id와 index를 추출한다.
                        // 손가락은 두개이상 사용할수 있으므로 현재 사용하고 있는 손가락에 대해서만 처리
                        final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                        final float x = MotionEventCompat.getX(event, pointerIndex);
                        final float y = MotionEventCompat.getY(event, pointerIndex);
                        // 터치한 손가락이 이전 지점에서 어느만큼이동했는지 판정
                        final float dx = x - lastTouchX;
                        final float dy = y - lastTouchY;
                        if( isDragging == false ){
                            // Euclidean length of this single step; it is only computed until the
                            // drag has started.
                            final double distance = Math.sqrt(dx * dx + dy * dy);
                            isDragging = (distance >= touchSlop);
                        }

                        if (isDragging)
                        {
                            // 키패드를 아래로 내린다
                            CommonUtil.hideKeypad(view.getContext(), view);

                            // 충분히 이동했다면 이동 방향에 따라 배너를 숨기거나 보인다.
                            if( dy < 0.0 ){
                                // The banner's current action is cancelled only when the direction
                                // flips relative to the last recorded state; repeated moves in the
                                // same direction just call onHideBanner again.
                                if( bannerState != 0 )
                                    bannerView.cancel();
                                onHideBanner();
                                bannerState = 0;
                            }else{
                                if( bannerState != 1 )
                                    bannerView.cancel();
                                onShowBanner();
                                bannerState = 1;
                            }
                        }

                        // 이동한 좌표를 저장한다.
                        lastTouchX = x;
                        lastTouchY = y;
                        return true;
                    }
                    case MotionEvent.ACTION_POINTER_UP:
                    {
                        final int pointerIndex = MotionEventCompat.getActionIndex(event);
                        final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                        if (pointerId == activePointerId)
                        {
                            // 현재 터치하고 있는 손가락간에 떨어져 있으므로
                            // 현재 터치하고 있는 손가락을 갱신한다.
                            activePointIndex = pointerIndex == 0 ? 1 : 0;
                            lastTouchX = MotionEventCompat.getX(event, activePointIndex);
                            lastTouchY = MotionEventCompat.getY(event, activePointIndex);
                        }
                        else
                        {
                            // A non-tracked finger lifting leaves the tracking untouched.
                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        if( isDragging == true ) isDragging = false;
                        activePointerId = MotionEvent.INVALID_POINTER_ID;
                        // The listener consumes the gesture, so performClick is invoked here to
                        // keep click and accessibility handling.
                        v.performClick();
                        return true;
                    }
                    case MotionEvent.ACTION_CANCEL: activePointerId = MotionEvent.INVALID_POINTER_ID;
                        return true;
                    default:
                        return true;
                }

                // Stores the id of the finger chosen by activePointIndex.
                activePointerId = MotionEventCompat.getPointerId(event, activePointIndex);
                return true;
            }
        });
    }

    /***************************** Interface method ***************************/
    @Override
    public int getBadge() {
        // Both counters fall back to 0 before the presenter exists and after onDestroy.
        if( presenter == null ) return 0;
        return presenter.getBadgeCount();
    }

    @Override
    public int getCount() {
        if( presenter == null ) return 0;
        return presenter.getTotalGroupCount();
    }

    @Override
    public int getLayoutResId() {
        // 0 here; the layout is inflated directly in onCreateView instead.
        return 0;
    }

    /*************************** LifeCycle ****************************/
    @Override
    public View loadView(View view) {
        return view;
    }

    /**
     * Order matters. The presenter must exist before the adapter and span lookup that read it. The
     * banner must be found before loadItems, because updateBanner uses bannerView without a null
     * check. attachView and the adapter hookups come before initSections and loadItems so results
     * have somewhere to go.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getLifecycleActivity();
        ViewConfiguration vc = ViewConfiguration.get( activity );
        touchSlop = vc.getScaledTouchSlop();

        presenter = new GroupListPresenter( activity );

        // Initailize SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout)findRootViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After onDestroy there is no presenter to end the refresh, so the spinner is
                // stopped at once. Otherwise updateList stops it when results arrive.
                if( presenter == null ){
                    stopRefreshing();
                    return;
                }
                presenter.refresh();
            }
        });

        recyclerView = (RecyclerView) findRootViewById(R.id.lv_list);
        // Vertical spacing 10dp, horizontal 15dp, with edges included; the header count of 1
        // excludes adapter position 0, the first section header, from spacing.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(SPAN_COUNT, getResources().getDimensionPixelSize(R.dimen.dimen_10dp), getResources().getDimensionPixelSize(R.dimen.dimen_15dp), true, 1));
        recyclerView.setLayoutManager( createLayoutManager(activity) );

        groupListAdapter = new GroupListAdapter(activity, presenter, Glide.with((Context) activity), new GroupListContract.OnItemClickListener() {
            @Override
            public void onItemClick(Group group) {
                // A group flagged isWaitingGroup opens the confirmation dialog instead of the
                // group screen.
                if( group.isWaitingGroup == false )
                    openGroup(group);
                else
                    showDeletedWatingGroup(group._id);
            }
        });

        adapter = new SectionedRecyclerViewAdapter(activity, R.layout.section_item, R.id.tv_title, groupListAdapter);
        adapter.setOnSectionedClickListener(new SectionedRecyclerViewAdapter.OnSectionedClickListener() {
            @Override
            public void onClick(int position, boolean isOpen) {
                if( presenter == null ) return ;
                // The position here is a section index, matching the order given to initSections:
                // 0 is the default-group section, 1 the shop section. Any other index is ignored.
                switch( position ){
                    case 0: presenter.setShowNormalGroups(isOpen); break;
                    case 1: presenter.setShowPlusGroups(isOpen); break;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        bannerView = (BannerView)findRootViewById(R.id.v_banner);
        bannerView.setOnClickBannerListener(new BannerView.OnClickBannerListener() {
            @Override
            public void onClickBanner(String name, String groupId) {
                startSignOpenGroup(name, groupId);
            }
        });

        presenter.attachView(this);
        presenter.setGroupListAdapterModel(groupListAdapter);
        presenter.setGroupListAdapterView(groupListAdapter);
        presenter.initSections(getString(R.string.default_group), getString(R.string.label_my_shop));
        presenter.loadItems(false);

        this.gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e, MotionEvent e1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e, MotionEvent e1, float v, float v1) {
                return false;
            }

        });
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            default: break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate( R.layout.fragment_organization_list_v2, container, false);

        return rootView;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the presenter turns later calls into no-ops, including UI-thread runnables
        // queued by updateList before destruction.
        if( presenter != null ) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void onHideBanner() {
        if( bannerView == null ) return ;
        bannerView.hideView();
    }

    @Override
    public void onReceiver(Intent intent) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onScroll(AbsListView view, int visibleItemIndex, int itemCount, int totalItemCount) {
        int groupIndex = 0;
        int top = 0;

        // Pull-to-refresh is enabled only when the first visible index is 0 and the first child's
        // top is not above the list top. A top of -12 means partly scrolled, so it is disabled.
        if (recyclerView != null && recyclerView.getChildCount() != 0) {
            top = recyclerView.getChildAt(groupIndex).getTop();
        }
        if(swipeRefreshLayout!=null) swipeRefreshLayout.setEnabled( visibleItemIndex == 0 && top >= 0 );
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onShowBanner() {
        if( bannerView == null ) return ;
        bannerView.showView();
    }

    /**
     * The positive button calls the presenter's deleteRequestJoin for this group id; the negative
     * button just closes. The button labels are set through MessageBox after the dialog is
     * requested.
     */
    public void showDeletedWatingGroup(final String groupId) {

        if (presenter == null) return;

        BaseDialog.OnDialogClickListener dialogClickListener = new BaseDialog.OnDialogClickListener() {
            @Override
            public void onBackPressed() {

            }

            @Override
            public void onClick(int i, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        presenter.deleteRequestJoin(groupId);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        MessageBox.showConfirmMessage(getLifecycleActivity(), getString(R.string.label_alert)
                , getString(R.string.alert_group_delete_ask)
                , dialogClickListener);
        MessageBox.setButtonPositiveText(R.string.label_draw);
        MessageBox.setButtonNegativeText(R.string.cancel);

    }

    @Override
    public void showErrorToastMessage(final int error) {
        if( presenter == null ) return;
        // The switch runs inside a Runnable given to runOnUiThread. Only code -100 maps to a
        // message; any other code shows nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch( error ){
                    case -100: showToastMessage( getString( R.string.deleted_fail ) ); break;
                }
            }
        });
    }

    @Override
    public void updateBanner(List<Group> itemList, int totalCount) {
        // The banner is hidden only when the list is null or empty and totalCount is 0. An empty
        // list with totalCount 5 still shows the banner.
        if( itemList == null || itemList.isEmpty() ){
            if( totalCount == 0 ){
                bannerView.setVisibility(View.GONE);
                return ;
            }
        }

        bannerView.setVisibility(View.VISIBLE);
        bannerView.setBannerData(itemList, totalCount);
        bannerView.showView();
    }

    @Override
    public void updateList(final List<Group> itemList ) {
        if( presenter == null ) return ;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-checked inside the runnable because onDestroy may null the presenter between
                // posting and running. Sections are replaced before the items so the headers match
                // the new data.
                if( getGroupListAdapter() == null || presenter == null ) return ;
                stopRefreshing();
                updateSections(presenter.getSections());
                getGroupListAdapter().setItems(itemList);
                getGroupListAdapter().notifyAdapter();
            }
        });
    }

    /**********************************************************************
     *********************************** ITEM DECO  ***********************
     **********************************************************************/

    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * An inner class rather than static, so it can read the fragment's presenter while
         * computing offsets.
         */
        private int spanCount, verticalSpacing, horizontalSpacing, headerCount;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int verticalSpacing, int horizontalSpacing, boolean includeEdge, int headerCount) {
            this.spanCount = spanCount;
            this.verticalSpacing = verticalSpacing;
            this.horizontalSpacing = horizontalSpacing;
            this.includeEdge = includeEdge;
            this.headerCount = headerCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Positions are counted from the first normal group: adapter position 1 becomes 0, and
            // the first header becomes -1 and gets no offset.
            int position = parent.getChildAdapterPosition(view) - headerCount; // item position
            if( position < 0 ){
                outRect.set(0,0,0,0);
                return ;
            }

            boolean isShowNormalGroups = presenter != null ? presenter.isShowNormalGroups() : false;
            int normalGroupCount = presenter != null ? presenter.getNormalGroupCount() : 0;
            // Item position equal to normalGroupCount is the second section header (adapter
            // position normalCount + 1), which stays flush.
            if( position == normalGroupCount ){
                outRect.set(0,0,0,0);
                return;
            }

            // Columns line up with the span lookup because normal groups are the only single-span
            // items and they start right after the first header.
            int column = position % spanCount; // item column

            if (!includeEdge) {
                // Without edges the outer sides stay flush. With spacing 15 and two columns:
                // column 0 gets left 0, right 8; column 1 gets left 7, right 0, leaving a 15px gap
                // between columns.
                outRect.left = column * horizontalSpacing / spanCount; // horizontalSpacing - column * ((1f / spanCount) * horizontalSpacing)
                outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount; // horizontalSpacing - (column + 1) * ((1f / spanCount) * horizontalSpacing)

                if (position >= spanCount) {
                    outRect.top = verticalSpacing; // item top
                }
            } else {
                // With edges and spacing 15: column 0 gets left 15, right 15*1/2=7; column 1 gets
                // left 15-7=8, right 15. That gives 15 at each outer edge and 7+8=15 between
                // columns, despite the integer division.
                outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount; // horizontalSpacing - column * ((1f / spanCount) * horizontalSpacing)
                outRect.right = (column + 1) * horizontalSpacing / spanCount; // (column + 1) * ((1f / spanCount) * horizontalSpacing)
                if( position / spanCount == 0 ) outRect.top = verticalSpacing; // item top
                outRect.bottom = verticalSpacing;
                // Items past the normal groups, and every item while the normal section is hidden,
                // get no spacing at all.
                if( position > normalGroupCount || !isShowNormalGroups ) outRect.set(0,0,0,0);
            }
        }
    }

}
