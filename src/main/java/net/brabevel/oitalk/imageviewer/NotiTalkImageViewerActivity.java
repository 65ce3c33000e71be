/*
 * Full-screen image viewer screen that shows a list of files in a swipeable pager, with an
 * optional horizontal thumbnail strip kept in step with it in both directions. A presenter built
 * in onCreate drives the screen through the contract methods (initUi, updateUi,
 * setCollagePhotoItems, progress and message calls), and the screen sends page changes, download
 * clicks and save choices back to it. Page and thumbnail scroll states are kept in two fields so
 * that pager moves and strip moves don't keep re-triggering each other. A save popup menu and a
 * circular progress overlay sit over the content and are shown or hidden as the presenter asks.
 */
package net.brabevel.oitalk.imageviewer;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.customview.CircleProgressBar;
import net.brabevel.oitalk.dialog.adapter.PopupMenuAdapter;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.imageviewer.base.PhotoViewOnDoubleTapListener;
import net.brabevel.oitalk.imageviewer.base.snappyscroll.SnappyLinearLayoutManager;
import net.brabevel.oitalk.imageviewer.model.NotiTalkImageViewerModel;
import net.brabevel.oitalk.imageviewer.presenter.NotiTalkImageViewerContract;
import net.brabevel.oitalk.imageviewer.presenter.NotiTalkImageViewerPresenter;
import net.brabevel.oitalk.viewpager.CustomViewPagerV2;

public class NotiTalkImageViewerActivity extends BasePermissionActivityV2 implements NotiTalkImageViewerContract.View {
    /**
     * Set in onCreate and cleared in onDestroy, so every callback checks it for null before use.
     */
    private NotiTalkImageViewerContract.Presenter presenter;

    private CustomViewPagerV2 viewPager;

    private View bottomContainer;
    private View appBarView;

    private FrameLayout downloadButton;

    private ConstraintLayout popupMenuContainer;
    private RecyclerView popupMenuList;

    private ConstraintLayout progressContainer;
    private CircleProgressBar progressBar;
    private TextView progressText;

    /**
     * Applied when the screen is created and again each time the window regains focus.
     */
    private int systemUiFlags2 = View.SYSTEM_UI_FLAG_FULLSCREEN;

    /**
     * Slot 0 is the popup menu fade-in and slot 1 the fade-out, both loaded in initAnimations.
     */
    private final Animation[] animations = new Animation[2];

    protected ConstraintLayout vThumbnailSliderContainer;
    protected RecyclerView rvList;
    private TextView pageCountView;
    private SnapImageAdapter snapImageAdapter;

    private PopupMenuAdapter popupMenuAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(R.style.NotiTalkImageViewerTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_imageviewer);
        // Views and adapters are built before the presenter exists, so the presenter's first calls
        // from onStart or onRestoreInstanceState find them ready.
        initView();
        setPresenter(new NotiTalkImageViewerPresenter(this, new NotiTalkImageViewerModel(this)));
        // A fresh launch reads its files from the intent, while a recreated screen rebuilds from
        // the saved bundle instead.
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
        setSystemUiVisibility(systemUiFlags2);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) presenter.onSaveInstanceState(outState);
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
    protected void onDestroy() {
        // Nulling the presenter before super.onDestroy makes any late view callback skip it
        // through the null checks.
        if (presenter != null) presenter.onDestroy();
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The fullscreen flag can be cleared by the system, for example while another window has
        // focus, so it is put back whenever focus returns.
        if (hasFocus) setSystemUiVisibility(systemUiFlags2);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        viewPager = findViewById(R.id.view_pager);
        // The adapter starts with no items and gets them later through initUi; a single tap on a
        // photo toggles all the overlay bars.
        viewPager.setAdapter(new SimpleImageViewPagerAdapter(null,
                new PhotoViewOnDoubleTapListener.OnPhotoViewTapListener() {
                    @Override
                    public void onSingleTap() {
                        toggleAppBarVisibility();
                    }

                    @Override
                    public void onClick(int position) {
                    }
                }, GlideApp.with(this)));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The presenter tracks the current page and answers through updateUi, which moves
                // the thumbnail strip to match.
                if (presenter != null) presenter.setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Kept so the thumbnail scroll logic and updateUi can tell whether the pager is
                // still moving.
                pageScrollState = state;
            }
        });

        appBarView = findViewById(R.id.v_app_bar);
        FrameLayout navigationButton = appBarView.findViewById(R.id.btn_navi);
        navigationButton.setVisibility(View.VISIBLE);
        navigationButton.setOnClickListener(this);
        TextView title = appBarView.findViewById(R.id.tv_title);
        title.setText(R.string.label_picture);

        bottomContainer = findViewById(R.id.v_bottom_container);
        // The listener consumes every touch on the bottom bar, so it is not passed on to views
        // behind it.
        bottomContainer.setOnTouchListener((v, e) -> onBottomTouch(v, e));

        downloadButton = findViewById(R.id.btn_download);
        downloadButton.setSelected(true);
        downloadButton.setOnClickListener(this);

        vThumbnailSliderContainer = findViewById(R.id.v_snapcontainer);
        rvList = findViewById(R.id.rv_list);
        pageCountView = findViewById(R.id.tv_page_count);
        vThumbnailSliderContainer.setOnClickListener(this);
        // Tapping a thumbnail jumps the pager straight to that page without animation.
        snapImageAdapter = new SnapImageAdapter(this, this::selectPage);
        snapImageAdapter.setHasStableIds(true);
        setupSnapRecyclerView(rvList, snapImageAdapter);
        rvList.setHasFixedSize(true);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //Thumbnail size
            final int tWidth = getResources().getDimensionPixelSize(R.dimen.img_preview_thumb_w);
            final int tHeight = getResources().getDimensionPixelSize(R.dimen.img_preview_thumb_h);
            //Left edge of a thumbnail centered on screen
            final int center = DisplayUtil.getDisplayWidth(NotiTalkImageViewerActivity.this) / 2 - tWidth / 2;
            // Fixed rectangle for a thumbnail centered on the display; with a 1080 px display and
            // 200 px thumbnail it spans 440 to 640.
            final Rect centerRect = new Rect(center, 0, center + tWidth, tHeight);

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Recorded for onScrolled and updateUi, which only react to user scrolling while
                // this is not idle.
                thumbnailScrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When the pager is still moving, the pager drives the strip, so the strip is
                    // not re-centered here.
                    if (pageScrollState != ViewPager.SCROLL_STATE_IDLE) return;
                    int centerPosition = findCenterItemPosition(
                            (SnappyLinearLayoutManager) recyclerView.getLayoutManager(), centerRect);
                    if (centerPosition < 0) return;
                    // Once the strip stops, the thumbnail nearest the center is scrolled to sit
                    // exactly in the middle.
                    scrollThumbnailToCenter(centerPosition);

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Programmatic scrolls happen while the state is idle and are ignored here, which
                // keeps updateUi's own centering from feeding back into the pager.
                if (thumbnailScrollState == RecyclerView.SCROLL_STATE_IDLE) return;
                SnappyLinearLayoutManager layoutManager =
                        (SnappyLinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                int centerPosition = findCenterItemPosition(layoutManager, centerRect);
                if (centerPosition < 0) return;
                snapImageAdapter.setSelectedPosition(recyclerView, centerPosition);
                // Jumping without animation lets the pager follow the strip frame by frame while
                // it is being dragged or flung.
                viewPager.setCurrentItem(centerPosition, false);
                // The shown number is one-based, so center position 0 of 5 is shown as page 1 of
                // 5.
                setPageCount(centerPosition + 1, layoutManager.getItemCount());
            }

        });
        initPopupMenu();
        initProgressView();
    }

    private void showPopupMenuAnimated() {
        if (popupMenuList == null) return;
        if (popupMenuList.getVisibility() != View.VISIBLE) {
            // The list is made visible first and then animated in with the fade-in.
            setVisibilityWithAnimation(popupMenuList, true, animations[0]);
        }
    }

    private void hidePopupMenu() {
        if (popupMenuList == null) return;
        if (popupMenuList.getVisibility() != View.GONE) {
            // Only the fade-out starts here; the container and list are set to GONE in the
            // fade-out's end listener, so the list stays visible while it fades.
            popupMenuList.startAnimation(animations[1]);
        }
    }

    private void scrollThumbnailToCenter(int position) {
        if (rvList == null) return;
        SnappyLinearLayoutManager layoutManager =
                (SnappyLinearLayoutManager) rvList.getLayoutManager();
        if (layoutManager == null) return;
        int thumbWidth = getResources().getDimensionPixelSize(R.dimen.img_preview_thumb_w);
        // Left offset that centers a thumbnail in the strip: a 1080 px wide strip and a 200 px
        // thumbnail give 440.
        int offset = (layoutManager.getWidth() - thumbWidth) / 2;
        // Posted so the scroll runs after any pending layout of the strip, such as one caused by
        // new items.
        rvList.post(() -> scrollToOffset(layoutManager, position, offset));
    }

    private static void scrollToOffset(SnappyLinearLayoutManager layoutManager, int position, int offset) {
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    /**
     * Scroll state of the thumbnail strip, updated by its scroll listener.
     */
    private int thumbnailScrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Scroll state of the pager, updated by its page change listener.
     */
    private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;

    /**
     * Returns the adapter position of the completely visible thumbnail that overlaps the given
     * rectangle and lies closest to its center, or -1 when none overlaps or no layout manager is
     * given.
     */
    private int findCenterItemPosition(SnappyLinearLayoutManager layoutManager, @NonNull Rect rect) {
        if (layoutManager == null) return -1;
        int firstVisibleChild = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleChild = layoutManager.findLastCompletelyVisibleItemPosition();
        int index = -1;
        int wMin = 0;
        int wHalf = (rect.left + rect.right) / 2;
        for (int i = firstVisibleChild; i <= lastVisibleChild; i++) {
            View childItem = layoutManager.findViewByPosition(i);
            if (childItem == null) continue;
            // Children wholly left or right of the rectangle are skipped, so only thumbnails
            // touching the center slot count.
            if (childItem.getRight() < rect.left || rect.right < childItem.getLeft()) continue;
            // Signed distance between the child's center and the rectangle's center; a child
            // spanning 420 to 620 against a center of 540 gives -20.
            int v = (childItem.getLeft() + childItem.getRight()) / 2 - wHalf;
            // While wMin is still zero the candidate is treated as unset, so the first overlapping
            // child is taken; a later overlapping child replaces it and ends the scan once it is
            // strictly nearer.
            if (wMin == 0) {
                wMin = Math.abs(v);
                index = i;
            } else if (Math.abs(v) < wMin) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_navi:
                finish();
                break;
            case R.id.btn_download:
                if (presenter != null) presenter.clickDownload();
                break;
            default:
                // Any other clickable view is handled by the base activity.
                super.onClick(v);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // In landscape the thumbnail list is hidden for collage photos, leaving more room
                // for the image.
                if (isCollagePhotos())
                    rvList.setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // Back in portrait the list returns only if the overlay bars are currently shown,
                // so a hidden overlay stays hidden.
                if (isCollagePhotos() && isShowAppBar())
                    rvList.setVisibility(View.VISIBLE);
                break;
        }
    }

    private boolean isShowAppBar() {
        return appBarView != null
                && appBarView.getVisibility() == View.VISIBLE;
    }

    private void setupSnapRecyclerView(@NonNull RecyclerView rv, @NonNull BaseRecyclerViewAdapter snapadapter) {
        Drawable divider = ContextCompat.getDrawable(rv.getContext(), R.drawable.list_item_divider_transparent);
        // The horizontal snapping layout manager is what the scroll listener and centering code
        // cast getLayoutManager to.
        SnappyLinearLayoutManager layoutManager = new SnappyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(new ThumbnailDecorator(divider));
        rv.setAdapter(snapadapter);
    }

    /**
     * Spacing for thumbnails: pads both ends of the strip so the first and last thumbnail can be
     * scrolled to the middle, and draws the divider after each child.
     */
    class ThumbnailDecorator extends DrawableDividerItemDecorator {
        int halfDisplayWidth = DisplayUtil.getDisplayWidth(NotiTalkImageViewerActivity.this) / 2;
        int halfThumbWidth = getResources().getDimensionPixelSize(R.dimen.img_preview_thumb_w) / 2;

        public ThumbnailDecorator(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int adapterPosition = parent.getChildAdapterPosition(view);
            int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
            // With a 1080 px display and a 200 px thumbnail, the first item gets 440 px of left
            // padding, which lets it rest centered.
            if (adapterPosition == 0)
                outRect.left = halfDisplayWidth - halfThumbWidth;
            // The last item gets the same padding on its right; every other item gets a 5dp gap
            // instead.
            if (adapterPosition == count - 1)
                outRect.right = halfDisplayWidth - halfThumbWidth;
            else
                outRect.right = getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (parent.getAdapter() == null) return;
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                if (view == null) continue;
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int left, right;
                left = view.getRight() + params.rightMargin;
                // The strip drawn beside each child is as wide as the drawable's intrinsic height
                // and as tall as the list's padded content area.
                right = left + drawable.getIntrinsicHeight();
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(c);
            }

        }
    }

    private void initPopupMenu() {
        popupMenuContainer = findViewById(R.id.v_popup_menu_container);
        popupMenuList = findViewById(R.id.rv_popup);
        // Tapping outside the list, on the container, closes the menu.
        popupMenuContainer.setOnClickListener(view -> onPopupContainerClick(view));
        popupMenuAdapter = new PopupMenuAdapter(this,
                null, position -> onPopupMenuItemClick(position));
        // The popup list is set to half the display width before the adapter is attached.
        popupMenuList.getLayoutParams().width =
                DisplayUtil.getDisplayWidth(this) / 2;
        setupListRecyclerView(popupMenuList, popupMenuAdapter);
        initAnimations();
    }

    private void onPopupMenuItemClick(int position) {
        LBItem item = popupMenuAdapter.getItem(position);
        _MENU menu = null;
        // Items whose value is not a _MENU leave menu null and only close the menu.
        if (item.getValue() instanceof _MENU) {
            menu = ((_MENU) item.getValue());
        }
        if (menu == _MENU.ALL) {
            if (presenter != null) presenter.onSaveAllPhotos();
            // The circular progress overlay shown for a full save is hidden again in updateDone.
            showCircleProgress();
        } else if (menu == _MENU.ONLY) {
            if (presenter != null) presenter.onSaveCurrentPhotoOnly();
        }
        // The menu closes after every tap, whichever item was chosen.
        hidePopupMenu();
    }

    private void onPopupContainerClick(View view) {
        hidePopupMenu();
    }

    private static void onProgressContainerClick(View view) {

    }

    private void initProgressView() {
        progressContainer = findViewById(R.id.v_progress_container);
        progressBar = progressContainer.findViewById(R.id.v_pb);
        progressText = progressContainer.findViewById(R.id.tv_pb);
        progressContainer.setOnClickListener(view -> onProgressContainerClick(view));
    }

    private void setVisibilityWithAnimation(View view, boolean show, Animation anim) {
        if (view == null) return;
        // With a null animation the visibility change happens at once, which is how the fade-out
        // listener hides the popup views.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        if (anim == null) return;
        view.startAnimation(anim);
    }

    private void setupListRecyclerView(@NonNull RecyclerView rv, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable divider = ContextCompat.getDrawable(rv.getContext(), R.drawable.list_item_divider_transparent);
        RecyclerView.LayoutManager newLayoutManager = new LinearLayoutManager(rv.getContext(), RecyclerView.VERTICAL, false);
        ((LinearLayoutManager) newLayoutManager).setItemPrefetchEnabled(true);
        rv.setLayoutManager(newLayoutManager);
        rv.addItemDecoration(new DrawableDividerItemDecorator(divider));
        rv.setAdapter(adapter);
    }

    private void initAnimations() {
        animations[0] = AnimationUtils.loadAnimation(this, R.anim.fade_with_scale_in);
        animations[1] = AnimationUtils.loadAnimation(this, R.anim.fade_with_scale_out);
        animations[0].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animations[1].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The container and list are set to GONE only now, after the fade-out has played
                // on the visible list.
                setVisibilityWithAnimation(popupMenuContainer, false, null);
                setVisibilityWithAnimation(popupMenuList, false, null);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void setViewPagerPage(int position) {
        if (viewPager == null) return;
        viewPager.setCurrentItem(position);
    }

    private void setSnapItems(List<_File> items, int selectPosition) {
        if (snapImageAdapter != null) {
            snapImageAdapter.setItems(items);
            // A negative selection sets the items and leaves the strip without a selected
            // thumbnail.
            if (selectPosition < 0) return;
            snapImageAdapter.setSelectedPosition(rvList, selectPosition);
            // Only when the selection is the last item is the strip scrolled here; for other
            // positions it is left where it is.
            if (selectPosition == items.size() - 1)
                scrollThumbnailImmediately(selectPosition);
        }
    }

    private void scrollThumbnailImmediately(int selectPosition) {
        if (rvList == null) return;
        SnappyLinearLayoutManager layoutManager =
                (SnappyLinearLayoutManager) rvList.getLayoutManager();
        if (layoutManager == null) return;
        int thumbWidth = getResources().getDimensionPixelSize(R.dimen.img_preview_thumb_w);
        int centerOffset = (layoutManager.getWidth() - thumbWidth) / 2;
        // Same centering offset as scrollThumbnailToCenter, but applied at once instead of posting
        // it.
        layoutManager.scrollToPositionWithOffset(selectPosition, centerOffset);
    }

    private void selectPage(int position) {
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Shows a one-based "current/total" label, such as "3/10" for position 2 of 10 pages, and
     * hides it when the pager holds no items.
     */
    private void updatePageCount(int currentPosition) {
        if (pageCountView == null) return;
        int count = getItemCount();
        if (count <= 0) {
            pageCountView.setVisibility(View.GONE);
        } else {
            pageCountView.setVisibility(View.VISIBLE);
            pageCountView.setText((currentPosition + 1) + "/" + count);
        }
    }

    private int getItemCount() {
        // No adapter counts as zero items, which hides the page label.
        if (viewPager == null || viewPager.getAdapter() == null) return 0;
        return viewPager.getAdapter().getCount();
    }

    private static boolean onBottomTouch(View v, MotionEvent e) {
        return true;
    }

    private void toggleAppBarVisibility() {
        // The overlay is shown when the app bar is missing or not visible and hidden otherwise,
        // and the bottom bar and thumbnail slider follow the same choice.
        boolean show = appBarView == null || appBarView.getVisibility() != View.VISIBLE;
        showAppBar(show);
        showBottomContainer(show);
        showThumbnailSlider(show);
    }

    private void showBottomContainer(boolean show) {
        if (bottomContainer == null) return;
        bottomContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showAppBar(boolean show) {
        if (appBarView == null) return;
        appBarView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showThumbnailSlider(boolean show) {
        if (vThumbnailSliderContainer == null) return;
        if (!show) {
            vThumbnailSliderContainer.setVisibility(View.GONE);
        } else {
            // When shown, the inner list follows the orientation, hidden in landscape, while the
            // outer container appears only for collage photos.
            Configuration configuration = getResources().getConfiguration();
            rvList.setVisibility(
                    configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                            View.GONE : View.VISIBLE);
            vThumbnailSliderContainer.setVisibility(
                    isCollagePhotos() ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isPopupMenuVisible() {
        return popupMenuContainer != null
                && popupMenuContainer.getVisibility() == View.VISIBLE;
    }

    private boolean isCollagePhotos() {
        return presenter != null && presenter.isCollagePhotos();
    }

    //**********************************************************************************************
    // View Contract
    //**********************************************************************************************
    @SuppressLint("SetTextI18n")
    @Override
    public void updateProgress(int current, int total) {
        // Progress is a whole percentage, so 3 of 12 sets 25.
        if (progressBar != null)
            progressBar.setProgress((int) (((float) current / total) * 100f));
        if (progressText != null)
            progressText.setText(current + " / " + total);
    }

    @SuppressLint("SetTextI18n")
    private void setPageCount(int current, int total) {
        if (pageCountView == null) return;
        // The label is formatted with the total first and the current page second, and every digit
        // is colored with the highlight color.
        pageCountView.setText(Utils.getForegroundColorSpan(this,
                String.format(getString(R.string.label_number_out_of), total, current),
                "\\d", R.color.color_text_type0));
    }

    @Override
    public void showBottomMenu() {
        // Each item carries its _MENU value, which onPopupMenuItemClick reads back to decide what
        // to save.
        List<LBItem> items = new ArrayList<>();
        items.add(new LBItem(getString(R.string.label_all_photos), _MENU.ALL,
                -1, R.color.color_text_type1));
        items.add(new LBItem(getString(R.string.label_current_photo_only), _MENU.ONLY,
                -1, R.color.color_text_type1));
        showPopupMenu(items);
    }

    @Override
    public void showErrorBox(int msgNo, String... params) {
        // Message numbers -13 and 600 show the file-not-found message, -4 and 601 the
        // not-enough-size message, and any other number shows nothing.
        int msgId;
        switch (msgNo) {
            case -13:
                msgId = R.string.err_msg_file_not_found;
                break;
            case -4:
                msgId = R.string.err_msg_not_enough_net_size;
                break;
            case 600:
                msgId = R.string.err_msg_file_not_found;
                break;
            case 601:
                msgId = R.string.err_msg_not_enough_net_size;
                break;
            default:
                return;
        }
        showMessageBox(getString(msgId));
    }

    @Override
    public void showErrorToast(int msgNo) {

    }

    @Override
    public void showDownloadCompleted() {
        showToast(getString(R.string.msg_save_done));
    }

    @Override
    public void showSaveListBox(List<LBItem> pathes) {
        // Opens a list box titled with the save action; item taps go to onSaveListItemClick.
        ListBox.with(this, null)
                .setTitle(getString(R.string.action_save))
                .setOnItemClickListener((position, item) -> {
                    onSaveListItemClick(position, item);
                }).show();
    }

    private static void onSaveListItemClick(int position, Object item) {

    }

    @Override
    public void startProgress() {
        if (presenter == null) return;
        // The id returned by showProgress is handed to the presenter, and stopProgress resets it
        // to -1.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int result) {
        stopProgress(result, null);
    }

    @Override
    public void stopProgress(int result, Callbacks.Callback0 callback) {
        hideProgress(result, callback);
        if (presenter != null)
            presenter.setProgressId(-1);
    }

    @Override
    public void initUi(List<_File> items, int position, boolean useThumbnail) {
        // Without a pager adapter nothing is set up; otherwise the pager gets the full file list
        // and jumps to the given page.
        if (viewPager.getAdapter() == null) return;
        ((SimpleImageViewPagerAdapter) viewPager.getAdapter()).setItems(items);
        setViewPagerPage(position);
        int count = items != null ? items.size() : 0;
        // The thumbnail strip gets the same list only when thumbnails are used.
        if (useThumbnail) {
            setSnapItems(items, position);
        }
        // The overlay starts shown, so the slider appears whenever thumbnails are used.
        showAppBar(true);
        showThumbnailSlider(useThumbnail && isShowAppBar());
        setPageCount(position + 1, count);
    }

    @Override
    public void setCollagePhotoItems(int position, int fixed, int count) {
        // With fixed as the start index into the pager's items, count files are copied from there
        // and the selection becomes local to them: fixed 4, count 3 and position 5 give files 4 to
        // 6 with thumbnail 1 selected.
        List<_File> items = new ArrayList<>();
        int selPosition = -1;
        if (fixed >= 0) {
            SimpleImageViewPagerAdapter adapter = (SimpleImageViewPagerAdapter) viewPager.getAdapter();
            if (adapter == null) return;
            for (int i = 0; i < count; i++) {
                items.add((_File) adapter.getItem(fixed + i));
            }
            // Old thumbnail views are removed before the new, possibly shorter, set is applied.
            if (rvList.getLayoutManager() != null)
                rvList.getLayoutManager().removeAllViews();
            selPosition = position - fixed;
        }
        setSnapItems(items, selPosition);
    }

    @Override
    public void updateUi(int position, boolean loadingEnable, boolean saveEnable,
                         boolean clickEnable, boolean downloadEnable,
                         boolean isCollage, int fixed, int count) {

        //Thumbnail show/hide /preview page count
        setButtonEnable(loadingEnable, saveEnable, clickEnable, downloadEnable);
        // The slider shows only for collage photos and only while the overlay bars are visible.
        showThumbnailSlider(isCollage && isShowAppBar());
        if (isCollage) {
            // The pager position is made local to the collage, so position 5 with fixed 4 becomes
            // thumbnail 1 and shows as page 2.
            position -= fixed;
            setPageCount(position + 1, count);
            if (thumbnailScrollState == RecyclerView.SCROLL_STATE_IDLE) { //스냅스크롤중인 아닐때
                // While the pager is being dragged, the strip is not re-centered, so it doesn't
                // jump during the user's swipe.
                if (pageScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                    snapImageAdapter.setSelectedPosition(rvList, position);
                    scrollThumbnailToCenter(position);
                }
            }
        }

    }

    public void setButtonEnable(boolean loading, boolean saveEnable, boolean btnEnable, boolean btnClickable) {
        if (downloadButton == null) {
            return;
        }
        // The download button's enabled, selected and clickable states all follow the loading
        // flag; saveEnable alone decides whether it is shown.
        downloadButton.setEnabled(loading);
        downloadButton.setSelected(loading);
        downloadButton.setClickable(loading);
        downloadButton.setVisibility( saveEnable ? View.VISIBLE : View.GONE);
    }

    protected void showCircleProgress() {
        if (progressContainer == null) return;
        progressContainer.setVisibility(View.VISIBLE);
    }

    protected void hideCircleProgress() {
        if (progressContainer == null) return;
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void updateDone() {
        // Closes the circular overlay opened for a full save and reports that saving is done.
        hideCircleProgress();
        showToast(getString(R.string.msg_save_done));
    }

    @Override
    public void setPresenter(NotiTalkImageViewerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void showPopupMenu(List<LBItem> items) {
        if (popupMenuAdapter != null) popupMenuAdapter.setItems(items);
        // The container is shown at once; the list's fade-in is posted so it runs after the
        // container has been laid out.
        setVisibilityWithAnimation(popupMenuContainer, true, null);
        popupMenuContainer.post(this::showPopupMenuAnimated);
    }

    /**
     * Values carried by the save popup items to tell the two save choices apart.
     */
    public enum _MENU {
        ALL, ONLY
    }
}
