/*
 * A full-screen viewer for a run of images and videos, built as an abstract base activity that
 * subclasses fill with data through their abstract hooks. A ViewPager shows one item at a time.
 * Its page changes update the title and tell the subclass the current position. A horizontal
 * thumbnail strip is kept in step with the pager in both directions, and the two recorded scroll
 * states stop each side from moving the other while it is itself moving. Presenter callbacks from
 * BIDVContract.View are turned into dialogs, toasts, progress updates and pager-adapter
 * notifications, most of them wrapped in runOnMainUiThread. A popup save menu with fade animations
 * and a progress overlay complete the screen.
 */
package net.brabevel.oitalk.imageviewer.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.customview.CircleProgressBar;
import net.brabevel.oitalk.dialog.adapter.PopupMenuAdapter;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.imageviewer.OnPhotoViewTapListener;
import net.brabevel.oitalk.imageviewer.SnapImageAdapter;
import net.brabevel.oitalk.imageviewer.base.presenter.BIDVContract;
import net.brabevel.oitalk.imageviewer.base.snappyscroll.SnappyLinearLayoutManager;
import net.brabevel.oitalk.viewpager.CustomTouchViewPager;

/**
 * Views are looked up in initView, so every field below that holds a view stays null until
 * onCreate has run; the methods guard most of them with null checks.
 */
public abstract class BaseImageDetailViewerActivity extends BasePermissionActivityV2 implements BIDVContract.View, View.OnClickListener {
    protected View vTopContainer;
    protected CustomTouchViewPager mViewPager = null;
    protected TextView mTvTitle = null;
    protected TextView mTvPageCount = null;

    protected LinearLayout mVBtmContainer = null;
    protected FrameLayout mBtnDownload = null;
    protected FrameLayout mBtnDelete = null;

    /**
     * Applied once at the end of initView and again each time the window regains focus; subclasses
     * may change it before either point.
     */
    protected int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
    /**
     * Both heights are filled once in initView and stay 0 below Lollipop unless the navigation-bar
     * fallback in getNavigationBarHeight supplies a value.
     */
    protected int mStatusBarHeight = 0;
    protected int mNavigationBarHeight = 0;
    /**
     * Reset to BUTTON_NEGATIVE before each confirmation dialog is built.
     */
    protected int mDlgBtnWhich = DialogInterface.BUTTON_NEGATIVE;
    /**
     * Prefix used by getTitle; the page numbers are appended after it.
     */
    protected String mLblTitle = "";
    /**
     * Id of the last view passed to onClick, recorded before the click is dispatched.
     */
    private int lastClickedId = -1;
    /**
     * The pager and thumbnail scroll states are read across listeners to avoid feedback: the strip
     * does not snap while the pager moves, and the pager only follows the strip while the strip
     * itself is scrolling.
     */
    private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;
    private int thumbScrollState = RecyclerView.SCROLL_STATE_IDLE;

    protected RecyclerView rvList;
    protected ConstraintLayout vThumbnailSliderContainer;
    protected SnapImageAdapter adapter;

    protected RecyclerView rvPopupMenu;
    protected PopupMenuAdapter popupMenuAdapter;
    protected ConstraintLayout vPopupMenuContainer;

    protected CircleProgressBar vPb;
    protected TextView tvPb;
    protected ConstraintLayout vProgressContainer;

    /**
     * Index 0 holds the fade-in used when the popup list opens and index 1 the fade-out used to
     * close it; both are loaded in initPopupAnimations.
     */
    private final Animation[] fadeAnimations = new Animation[2];

    /**
     * Values stored in popup menu items through LBItem.getValue. ALL starts onSaveAllPhotos and
     * shows the progress overlay, and ONLY starts onSaveCurrentPhotoOnly.
     */
    public enum _MENU {
        ALL,
        ONLY
    }

    /**
     * Pager index of the first thumbnail; a thumbnail index plus this value gives the pager index,
     * as onSnapItemSelected and the strip's scroll listener do.
     */
    public abstract int getBeginPosition();
    public abstract int getItemCount();
    /**
     * Gates whether the thumbnail container is shown and whether orientation changes touch the
     * strip at all.
     */
    public abstract boolean isCollagePhotos();

    public abstract void updateTitle(String title);
    public abstract void setCurrentPosition(int index);
    public abstract void onClickDeleteDownloadFile();
    public abstract void onClickDownload();

    public abstract void onSaveAllPhotos();
    public abstract void onSaveCurrentPhotoOnly();

    public abstract void onPlayVideo(int position);
    public abstract void onSaveFile();
    public abstract void onDownloadFile();
    public abstract void onDeleteDownloadFile();

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the layout is inflated
        // with it.
        setTheme(R.style.SimpleImageViewerTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_detail_image_viewer_activity);

        // initView looks views up by id, so it must run after setContentView.
        initView();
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
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The flags in uiOptions are applied again each time the window regains focus, for example
        // after a dialog closes.
        if (hasFocus) {
            setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup menu first, so leaving the screen takes a second press.
        if (isPopupMenuShown()) {
            hidePopupMenu();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {

        mStatusBarHeight = getStatusBarHeight(this);
        mNavigationBarHeight = getNavigationBarHeight(this);

        vTopContainer = findViewById(R.id.v_app_bar);
        FrameLayout vBtnBack = vTopContainer.findViewById(R.id.btn_navi);
        vBtnBack.setVisibility(View.VISIBLE);
        vBtnBack.setOnClickListener(this);
        mTvTitle = vTopContainer.findViewById(R.id.tv_title);

        mVBtmContainer = (LinearLayout) findViewById(R.id.v_bottom_container);
        if (mVBtmContainer != null) {
            // onBottomContainerTouch always returns true, so touches between the buttons are
            // consumed by the bar instead of falling through to what lies behind it.
            mVBtmContainer.setOnTouchListener((view, motionEvent) -> {
                return onBottomContainerTouch(view, motionEvent);
            });

            mBtnDownload = (FrameLayout) mVBtmContainer.findViewById(R.id.btn_download);
            mBtnDownload.setOnClickListener(this);

            mBtnDelete = (FrameLayout) mVBtmContainer.findViewById(R.id.btn_delete);
            mBtnDelete.setOnClickListener(this);
        }

        vThumbnailSliderContainer = findViewById(R.id.v_snapcontainer);
        rvList = findViewById(R.id.rv_list);
        mTvPageCount = (TextView) findViewById(R.id.tv_page_count);

        vThumbnailSliderContainer.setOnClickListener(this);
        mViewPager = (CustomTouchViewPager) findViewById(R.id.pager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // The subclass learns the new position first, so updateTitle gets the title from
                // getTitle using the subclass's current getItemCount.
                setCurrentPosition(position);

                updateTitle(getTitle(position, getItemCount()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Recorded so the thumbnail listener can skip its snap while the pager is still
                // dragging or settling.
                pageScrollState = i;
            }
        });

        // A tapped thumbnail jumps the pager, without animation, to getBeginPosition() plus the
        // thumbnail index.
        adapter = new SnapImageAdapter(this, position -> {
            onSnapItemSelected(position);
        });
        adapter.setHasStableIds(true);

        setupThumbnailList(rvList, adapter);
        rvList.setHasFixedSize(true);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // The listener fields are built once, when the listener is created, from the display
            // width at that moment. centerRect is a thumbnail-sized box centred horizontally: with
            // a width of 1080 and a thumbnail width of 120, leftOffset is 540 - 60 = 480 and the
            // box spans 480 to 600.
            final int thumbWidth = getResources().getDimensionPixelSize(R.dimen.img_preview_thumb_w);
            final int thumbHeight = getResources().getDimensionPixelSize(R.dimen.img_preview_thumb_h);
            final int leftOffset = DisplayUtil.getDisplayWidth(BaseImageDetailViewerActivity.this)/2 - thumbWidth/2;
            final Rect centerRect = new Rect(leftOffset, 0, leftOffset + thumbWidth, thumbHeight);

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The state is stored before the early returns so onScrolled always sees the
                // current value.
                thumbScrollState = newState;
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                // While the pager is moving it drives the strip through updateUi, so the strip
                // does not snap on its own.
                if (pageScrollState != ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }

                SnappyLinearLayoutManager layoutManager = (SnappyLinearLayoutManager) recyclerView.getLayoutManager();
                int position = findCenteredPosition(layoutManager, centerRect);
                if (position < 0) {
                    return;
                }

                // Once the strip settles, the thumbnail nearest the centre is snapped exactly to
                // the middle.
                centerThumbnailAt(position);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolls that happen while the strip is idle, such as the jumps made by
                // centerThumbnailAt, are ignored here. Only a user drag or fling moves the pager.
                if (thumbScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                SnappyLinearLayoutManager layoutManager = (SnappyLinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                int position = findCenteredPosition(layoutManager, centerRect);
                if (position < 0) {
                    return;
                }

                // During a drag the centred thumbnail is highlighted and the pager follows it
                // without animation, which fires onPageSelected when the page changes. The page
                // count is 1-based, so thumbnail 0 of 12 shows as 1 of 12.
                adapter.setSelectedPosition(recyclerView, position);

                mViewPager.setCurrentItem(getBeginPosition() + position, false);

                setPageCount(position + 1, layoutManager.getItemCount());
            }
        });

        initPopupMenu();
        initProgressView();

        setSystemUiVisibility(uiOptions);
    }

    /**
     * Scans only the completely visible items, skips any that do not overlap centerRect, and keeps
     * the one whose centre is nearest the box centre. It returns -1 when the layout manager is
     * null or nothing overlaps. Example with the box centre at 540: a first overlapping item
     * centred at 500 gives a diff of 40 and is taken; a next item centred at 560 gives 20, which
     * is smaller, so it is taken and the scan stops.
     */
    private int findCenteredPosition(SnappyLinearLayoutManager layoutManager, @NonNull Rect centerRect) {

        int centeredPosition = -1;

        if (layoutManager == null) {
            return centeredPosition;
        }

        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

        int minCenter = 0;
        int screenCenter = (centerRect.left + centerRect.right)/2;

        for (int visibleItem = firstVisibleItem; visibleItem <= lastVisibleItem; visibleItem++) {

            View v = layoutManager.findViewByPosition(visibleItem);
            if (v == null) {
                continue;
            }

            if (v.getRight() < centerRect.left || centerRect.right < v.getLeft()) {
                continue;
            }

            int center = v.getLeft() + v.getWidth() / 2;
            int diff = center - screenCenter;
            // A minCenter of 0 means no candidate has been taken yet; the loop breaks at the first
            // candidate closer than the first one.
            if (minCenter == 0) {
                minCenter = Math.abs(diff);
                centeredPosition = visibleItem;
            } else if (minCenter > Math.abs(diff)) {
                centeredPosition = visibleItem;
                break;
            }
        }

        return centeredPosition;
    }

    /**
     * Pads the first and last thumbnails by half the screen minus half a thumbnail, so both ends
     * of the strip can reach the centre, puts a 5dp gap between the other items, and draws the
     * divider to the right of each child.
     */
    class ThumbnailDecoration extends DrawableDividerItemDecorator {

        /**
         * Both values are read once, when the decoration is constructed.
         */
        int screenCenterX = DisplayUtil.getDisplayWidth(BaseImageDetailViewerActivity.this)/2;
        int halfThumbWidth = getResources().getDimensionPixelSize(R.dimen.img_preview_thumb_w)/2;

        public ThumbnailDecoration(Drawable mDivider) {
            super(mDivider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int itemPosition = parent.getChildAdapterPosition(view);
            int lastPosition = -1;
            if (parent.getAdapter() != null) {
                lastPosition = parent.getAdapter().getItemCount() - 1;
            }

            // With a width of 1080 and a thumbnail width of 120, the first item gets 540 - 60 =
            // 480px on its left, so its centre can sit at 540.
            if (itemPosition == 0) {
                outRect.left = screenCenterX - halfThumbWidth;
            }
            // The right offset is set after super.getItemOffsets, so it replaces whatever the
            // parent decorator put there. The last item gets the same centring pad as the first;
            // every other item gets 5dp.
            outRect.right = itemPosition == lastPosition
                    ? screenCenterX - halfThumbWidth
                    : getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);
        }

        @Override
        public void onDraw(Canvas i_canvas, RecyclerView i_recyclerView, RecyclerView.State i_state) {
            // drawable is the divider held by the parent decorator. Its intrinsic height is used
            // as the width of a strip drawn just right of each child's margin, spanning the list's
            // padded height.
            if (i_recyclerView.getAdapter() == null) return;

            final int top = i_recyclerView.getPaddingTop();
            final int bottom = i_recyclerView.getHeight() - i_recyclerView.getPaddingBottom();

            final int childCount = i_recyclerView.getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View child = i_recyclerView.getChildAt(i);
                if (child != null) {
                    final RecyclerView.LayoutParams params =
                            (RecyclerView.LayoutParams)child.getLayoutParams();
                    final int left = child.getRight() + params.rightMargin;
                    final int right = left + drawable.getIntrinsicHeight();

                    drawable.setBounds(left, top, right, bottom);

                    drawable.draw(i_canvas);
                }
            }
        }
    }

    private void onSnapItemSelected(int position) {
        mViewPager.setCurrentItem(getBeginPosition() + position, false);
    }

    /**
     * The offset is measured from the list's left edge to the item's left edge.
     */
    private static void scrollToOffset(
            SnappyLinearLayoutManager layoutManager, int position, int thumbWidth
    ) {
        layoutManager.scrollToPositionWithOffset(position, thumbWidth);
    }

    private static boolean onBottomContainerTouch(View view, MotionEvent motionEvent) {

        return true;
    }

    /**
     * Only collage mode reacts to orientation changes. Landscape hides the thumbnail list, and
     * portrait shows it again only while the app bar is visible, so a hidden chrome stays hidden.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (!isCollagePhotos()) {
                    return;
                }
                rvList.setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (!isCollagePhotos()) {
                    return;
                }
                if (isShowAppBar()) {
                    rvList.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        lastClickedId = v.getId();

        switch (v.getId()) {
            case R.id.btn_download:
                onClickDownload();
                break;
            case R.id.btn_delete:
                onClickDeleteDownloadFile();
                break;
            default:
                // Other ids, such as the back button and the thumbnail container, go to the
                // superclass handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void setSystemUiVisibility(int options) {

        // Below Lollipop this does nothing. Otherwise it sets the flags and installs an empty
        // visibility listener, which replaces any listener set before on the decor view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(options);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
    }

    @Override
    protected void setTransparentStatusBar(Window window) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_color_primary_dark));
        }
    }

    /**
     * Reads the framework dimension "status_bar_height"; the result is 0 below Lollipop or when
     * the resource is not found.
     */
    protected int getStatusBarHeight(Activity activity) {

        int result = 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return result;
        }

        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * When isSupportNavigationBar is false, the height is the y of
     * CommonUtil.getNavigationBarSize. Otherwise it is the framework "navigation_bar_height"
     * dimension, or 0 below Lollipop or when the resource is missing.
     */
    protected int getNavigationBarHeight(Activity activity) {

        int result = 0;

        if (!isSupportNavigationBar(activity)) {
            Point point = CommonUtil.getNavigationBarSize(activity);
            result = point.y;
            return result;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return result;
        }

        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected boolean isSupportNavigationBar(Context context) {
        return CommonUtil.isSupportNavigationBar(context);
    }

    /**
     * The title is updated even when the pager is null, and the button state follows the same
     * rules as setButtonEnable.
     */
    public void setAdapter(PagerAdapter pagerAdapter, int position, int totalCount, boolean enabledDownloadButton, boolean isShowDownload, boolean enabledDeleteButton, boolean isShowDeleteButton) {

        if (mViewPager != null) {
            mViewPager.setAdapter(pagerAdapter);
            mViewPager.setCurrentItem(position);
        }

        updateTitle(getTitle(position, totalCount));

        setButtonEnable(enabledDownloadButton, isShowDownload, enabledDeleteButton, isShowDeleteButton);
    }

    /**
     * For mLblTitle "Photo", position 2 and totalCount 5 the result is "Photo 3/5"; with a
     * totalCount of 0 or less only the label is returned.
     */
    protected String getTitle(int position, int totalCount) {
        StringBuilder sb = new StringBuilder(mLblTitle);

        if (totalCount > 0) {
            sb.append(" ").append(position + 1).append("/").append(totalCount);
        }

        return sb.toString();
    }

    /**
     * Only -104 and -100 map to a message; any other code returns without showing anything.
     */
    @Override
    public void showErrorBox(int errorCode) {
        int resId;
        switch (errorCode) {
            case -104:
                resId = R.string.err_msg_file_download_limit_size;
                break;
            case -100:
                resId = R.string.msg_download_file_expire;
                break;
            default:
                return;
        }

        showErrorBox(getString(resId));
    }

    public void showErrorBox(String message) {

        // As in the other callbacks of this class, the dialog is built inside runOnMainUiThread
        // because views must be touched on the main thread.
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.Builder dlg = (MessageBox.Builder) MessageBox.with(BaseImageDetailViewerActivity.this).setMessage(message);
                dlg.show();
            }
        });
    }

    @Override
    public void showConfirmDownloadBox(String fileName, String fileSizeLabel) {

        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                mDlgBtnWhich = DialogInterface.BUTTON_NEGATIVE;
                MessageBox.Builder dlg = (MessageBox.Builder) MessageBox.with(BaseImageDetailViewerActivity.this).setTitle(getString(R.string.file_download))
                        .setMessage(getFileDownloadMsg(fileName, fileSizeLabel)).setButtonType(BaseDialog.BTNType.OKCANCEL).setOnDismissListener(i -> {
                            onDownloadConfirm(i);
                        });
                dlg.show();
            }

            private void onDownloadConfirm(int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        onDownloadFile();
                        break;
                }
            }
        });
    }

    /**
     * Produces the file name, a line break, the size label, a blank line and then the confirmation
     * text.
     */
    protected String getFileDownloadMsg(String fileName, String fileSizeLabel) {
        StringBuilder sb = new StringBuilder();
        sb.append(fileName).append("\n").append(fileSizeLabel).append("\n\n");
        sb.append(getString(R.string.confirm_msg_file_download));
        return sb.toString();
    }

    @Override
    public void showConfirmDeleteDownloadFile() {

        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                mDlgBtnWhich = DialogInterface.BUTTON_NEGATIVE;
                MessageBox.Builder dlg = (MessageBox.Builder) MessageBox.with(BaseImageDetailViewerActivity.this).setTitle(getString(R.string.alert_delete_title))
                        .setMessage(getString(R.string.confirm_msg_delete_download_file)).setButtonType(BaseDialog.BTNType.OKCANCEL).setOnDismissListener(i -> {
                            onDeleteConfirm(i);
                        });
                dlg.show();
            }

            private void onDeleteConfirm(int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        onDeleteDownloadFile();
                        break;
                }
            }
        });
    }

    @Override
    public void showSaveListBox(_File item) {

        // A null item shows nothing. The label_save_items array must hold at least two entries,
        // since indexes 0 and 1 are read.
        if (item == null) {
            return;
        }

        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                String[] lblItems = getResources().getStringArray(R.array.label_save_items);
                List<LBItem> items = new ArrayList<>();

                StringBuilder sb = new StringBuilder();
                // Entry 0 is labelled with large_size and leads to onDownloadFile; entry 1 is
                // labelled with size and leads to onSaveFile. onSaveChoice matches on these
                // indexes.
                sb.append(lblItems[0]).append("(").append(FileUtil.byteTranslater(item.large_size)).append(")");
                items.add(0, new LBItem(sb.toString()));

                sb.setLength(0);
                sb.append(lblItems[1]).append("(").append(FileUtil.byteTranslater(item.size)).append(")");
                items.add(1, new LBItem(sb.toString()));

                ListBox.Builder lb = (ListBox.Builder) ListBox.with(BaseImageDetailViewerActivity.this, items)
                        .setTitle(getString(R.string.action_save))
                        .setOnItemClickListener((which, lbItem) -> {
                            onSaveChoice(which, lbItem);
                        });
                lb.show();
            }

            private void onSaveChoice(int which, Object lbItem) {
                switch (which) {
                    case 0:
                        onDownloadFile();
                        break;
                    case 1:
                        onSaveFile();
                        break;
                }
            }
        });
    }

    @Override
    public void openFile(Uri uri, String mimeType) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // This flag is set before the external viewer starts, and it stays set even when
                // no activity is found.
                App.setNotCheckingPassword(true);
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // On Nougat and later the read-URI permission is granted so the receiving app
                    // can open the content URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.setDataAndType(uri, mimeType);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast(getString(R.string.err_msg_not_found_launch));
                }
            }
        });
    }

    @Override
    public void stopProgress(int progressId) {
        hideProgress(progressId);
    }

    /**
     * The id returned here is what the presenter later hands back to stopProgress.
     */
    @Override
    public int startProgress() {
        return showProgress(false);
    }

    @Override
    public void updateProgress(int current, int total) {
        // Views are updated directly here, so the caller must be on the main thread. Example: 3 of
        // 8 gives 3/8 * 100 = 37.5, cast down to 37, and the text "3 / 8".
        if (vPb != null) {
            vPb.setProgress((int) ((float) current / total * 100f));
        }

        if (tvPb != null) {
            tvPb.setText(current + " / " + total);
        }
    }

    @Override
    public void updateDone() {
        hideCircleProgress();
        showToast(getString(R.string.msg_save_done));
    }

    /**
     * -103, -101 and -102 map to messages. -100 hides the progress overlay and shows the
     * save-failed text. Any other code leaves resId at 0 and shows nothing.
     */
    @Override
    public void showToastError(int errorCode) {
        int resId = 0;

        switch (errorCode) {
            case -103:
                resId = R.string.err_msg_not_found_launch;
                break;
            case -101:
                resId = R.string.err_msg_file_not_found;
                break;
            case -102:
                resId = R.string.msg_not_found_image;
                break;
            case -100:
                hideCircleProgress();
                showToast(getString(R.string.action_save) + " " + getString(R.string.alert_fail));
                return;
        }

        if (resId > 0) {
            showToast(getString(resId));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTvTitle == null) {
            return;
        }
        mTvTitle.setText(title);
    }

    protected void setPageCount(int index, int count) {

        if (mTvPageCount == null) {
            return;
        }

        // The format receives count first and index second, so the order they appear in depends on
        // the label_number_out_of string. The regex "\\d" and the colour resource are passed to
        // Utils.getForegroundColorSpan.
        mTvPageCount.setText(Utils.getForegroundColorSpan(
                this,
                String.format(getString(R.string.label_number_out_of), count, index),
                "\\d",
                R.color.color_text_type0
        ));
    }

    protected void setPageCountVisible(boolean isVisible) {
        if (mTvPageCount == null) {
            return;
        }
        mTvPageCount.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateUi(
            int position, boolean downloadEnabled, boolean downloadVisible, boolean deleteEnabled, boolean deleteVisible,
            boolean showThumbnail, int di_begin_position, int totalCount
    ) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                updateTitle(getTitle(position, getItemCount()));
                setButtonEnable(downloadEnabled, downloadVisible, deleteEnabled, deleteVisible);

                // The slider appears only while the app bar is visible, but the page count follows
                // showThumbnail alone.
                showThumbnailSlider(showThumbnail && isShowAppBar());
                setPageCountVisible(showThumbnail);

                if (!showThumbnail) {
                    return;
                }

                setPageCount(position - di_begin_position + 1, totalCount);

                if (thumbScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                if (pageScrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    return;
                }

                int adapterPosition = position - di_begin_position;
                adapter.setSelectedPosition(rvList, adapterPosition);
                centerThumbnailAt(adapterPosition);
            }
        });
    }

    @Override
    public void setButtonEnable(boolean enabledDownloadButton, boolean isShowDownload, boolean enabledDeleteButton, boolean isShowDeleteButton) {
        if (mBtnDownload != null) {
            mBtnDownload.setEnabled(enabledDownloadButton);
            mBtnDownload.setSelected(enabledDownloadButton);
            mBtnDownload.setClickable(enabledDownloadButton);
            mBtnDownload.setVisibility(isShowDownload ? View.VISIBLE : View.GONE);
        }

        if (mBtnDelete != null) {
            mBtnDelete.setEnabled(enabledDeleteButton);
            mBtnDelete.setSelected(enabledDeleteButton);
            mBtnDelete.setClickable(enabledDeleteButton);
            mBtnDelete.setVisibility(isShowDeleteButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The app bar's visibility serves as the shared flag for whether the chrome is shown;
     * onSingleTab and the orientation handling read it.
     */
    protected boolean isShowAppBar() {
        return vTopContainer != null && vTopContainer.getVisibility() == View.VISIBLE;
    }

    protected void showAppBar(boolean isVisible) {
        if (vTopContainer != null) {
            vTopContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void showBottomContainer(boolean isVisible) {
        if (mVBtmContainer != null) {
            mVBtmContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void showCircleProgress() {
        if (vProgressContainer == null) {
            return;
        }
        vProgressContainer.setVisibility(View.VISIBLE);
    }

    protected void hideCircleProgress() {
        if (vProgressContainer == null) {
            return;
        }
        vProgressContainer.setVisibility(View.GONE);
    }

    @Override
    public void updateProgress(int position, int totalCount, long transfered, long fileSize) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (mViewPager != null) {
                    BaseImageDetailViewPagerAdapter pagerAdapter = (BaseImageDetailViewPagerAdapter) mViewPager.getAdapter();
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged(position, totalCount, transfered, fileSize);
                    }
                }
            }
        });
    }

    @Override
    public void updateDownloadStart(int vpPosition) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (mViewPager != null) {
                    BaseImageDetailViewPagerAdapter pagerAdapter = (BaseImageDetailViewPagerAdapter) mViewPager.getAdapter();
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDownloadStart(vpPosition);
                    }
                }
            }
        });
    }

    @Override
    public void updateDonwload(int vpPosition, boolean result, int errorCode, boolean isVideo) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (mViewPager != null) {
                    mViewPager.setPagingEnabled(true);
                    BaseImageDetailViewPagerAdapter pagerAdapter = (BaseImageDetailViewPagerAdapter) mViewPager.getAdapter();
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDownloadComplete(vpPosition, result);
                    }
                }

                if (result == true) {
                    if (isVideo) {
                        onPlayVideo(vpPosition);
                    } else {
                        showToast(getString(R.string.msg_save_done));
                    }
                } else {
                    switch (errorCode) {
                        case -13://전송량 초과에러
                        case 600: {//전송량 초과에러
                            ((MessageBox.Builder) MessageBox.with(BaseImageDetailViewerActivity.this)
                                    .setMessage(getString(R.string.err_msg_not_enough_net_size)))
                                    .show();
                        }
                        break;
                        case -4: {
                            showToast(getString(R.string.err_msg_file_not_found));
                        }
                        break;
                        case 601: {
                            showToast(getString(R.string.err_msg_file_not_found));
                        }
                        break;
                        case 491:
                            break;
                        default:
                            showToast(getString(R.string.checking_network_status));
                            return;
                    }
                }

            }
        });
    }

    @Override
    public void updateDonwloadFail(int vpPosition, boolean result, int errorCode, int position, long transfered, long fileSize, boolean isVideo) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (mViewPager != null) {
                    mViewPager.setPagingEnabled(true);
                    BaseImageDetailViewPagerAdapter pagerAdapter = (BaseImageDetailViewPagerAdapter) mViewPager.getAdapter();
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged(vpPosition, position, transfered, fileSize);
                    }
                }

                if (result == true) {
                    if (isVideo) {
                        onPlayVideo(vpPosition);
                    } else {
                        showToast(getString(R.string.msg_save_done));
                    }
                } else {
                    switch (errorCode) {
                        case -13://전송량 초과에러
                        case 600: {//전송량 초과에러
                            ((MessageBox.Builder) MessageBox.with(BaseImageDetailViewerActivity.this)
                                    .setMessage(getString(R.string.err_msg_not_enough_net_size)))
                                    .show();
                        }
                        break;
                        case -4: {
                            showToast(getString(R.string.err_msg_file_not_found));
                        }
                        break;
                        case 601: {
                            showToast(getString(R.string.err_msg_file_not_found));
                        }
                        break;
                        case 491:
                            break;
                        default:
                            showToast(getString(R.string.checking_network_status));
                            return;
                    }
                }

            }
        });
    }

    @Override
    public void updateDelete(int vpPosition, boolean enabledDownloadButton, boolean isShowDownload, boolean enabledDeleteButton, boolean isShowDeleteButton, int progressId) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                stopProgress(progressId);
                setButtonEnable(enabledDownloadButton, isShowDownload, enabledDeleteButton, isShowDeleteButton);

                if (mViewPager != null) {
                    BaseImageDetailViewPagerAdapter pagerAdapter = (BaseImageDetailViewPagerAdapter) mViewPager.getAdapter();
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDelete(vpPosition);
                    }
                }
            }
        });
    }

    /**
     * A negative position only replaces the items and selects nothing. Only when the selection is
     * the last item is the strip scrolled at once to centre it.
     */
    protected void setSnapItems(List<_File> fileList, int position) {
        if (adapter == null) {
            return;
        }

        adapter.setItems(fileList);
        if (position < 0) {
            return;
        }
        adapter.setSelectedPosition(rvList, position);
        if (position == fileList.size() - 1) {
            int lastPosition = fileList.size() - 1;
            scrollThumbnailTo(lastPosition);
        }
    }

    @Override
    public void setCollagePhotoItems(int position, int beginIndex, int length) {

        List<_File> fileList = new ArrayList<>();
        int collagePosition = -1;
        if (beginIndex >= 0) {
            BaseImageDetailViewPagerAdapter pagerAdapter = (BaseImageDetailViewPagerAdapter) mViewPager.getAdapter();
            if (pagerAdapter == null) {
                return;
            }

            for (int i = 0; i < length; i++) {
                fileList.add(pagerAdapter.getFile(i + beginIndex));
            }

            if (rvList.getLayoutManager() != null) {
                // Old thumbnail views are dropped before the new items are set.
                rvList.getLayoutManager().removeAllViews();
            }
            collagePosition = position - beginIndex;
        }

        setSnapItems(fileList, collagePosition);
    }

    /**
     * When visible is asked for, the thumbnail list is hidden in landscape, and the container
     * itself is shown only in collage mode.
     */
    protected void showThumbnailSlider(boolean isVisible) {
        if (vThumbnailSliderContainer == null) {
            return;
        }

        if (!isVisible) {
            vThumbnailSliderContainer.setVisibility(View.GONE);
            return;
        }

        Configuration configuration = getResources().getConfiguration();
        rvList.setVisibility(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? View.GONE
                : View.VISIBLE
        );

        vThumbnailSliderContainer.setVisibility(isCollagePhotos() ? View.VISIBLE : View.GONE);
    }

    private boolean isPopupMenuShown() {
        return vPopupMenuContainer != null && vPopupMenuContainer.getVisibility() == View.VISIBLE;
    }

    private void initPopupMenu() {
        vPopupMenuContainer = findViewById(R.id.v_popup_menu_container);
        rvPopupMenu = findViewById(R.id.rv_popup);

        vPopupMenuContainer.setOnClickListener(view -> onPopupMenuContainerClick(view));
        popupMenuAdapter = new PopupMenuAdapter(this
                , null
                , position -> {
                    onPopupMenuItemClick(position);
                }
        );

        // The popup list is half the display width; its adapter starts with null items until
        // showPopupMenu supplies them.
        ViewGroup.LayoutParams layoutParams = rvPopupMenu.getLayoutParams();
        layoutParams.width = DisplayUtil.getDisplayWidth(this)/2;

        setupVerticalList(rvPopupMenu, popupMenuAdapter);
        initPopupAnimations();
    }

    private void initProgressView() {
        vProgressContainer = findViewById(R.id.v_progress_container);
        vPb = vProgressContainer.findViewById(R.id.v_pb);
        tvPb = vProgressContainer.findViewById(R.id.tv_pb);
        // The empty click handler makes the overlay consume taps, so nothing behind it reacts
        // while progress is shown.
        vProgressContainer.setOnClickListener(view -> {
            onProgressContainerClick(view);
        });
    }

    private static void onProgressContainerClick(View view) {
    }

    private void onPopupMenuContainerClick(View view) {
        hidePopupMenu();
    }

    private void onPopupMenuItemClick(int position) {

        // An item whose value is not a _MENU starts no action; the menu still closes.
        LBItem lbItem = popupMenuAdapter.getItem(position);

        _MENU menu = null;
        if (lbItem.getValue() instanceof _MENU) {
            menu = (_MENU) lbItem.getValue();
        }

        if (menu == _MENU.ALL) {
            onSaveAllPhotos();
            // The overlay stays up until updateDone or showToastError(-100) hides it.
            showCircleProgress();
        } else if (menu == _MENU.ONLY) {
            onSaveCurrentPhotoOnly();
        }

        hidePopupMenu();
    }

    private void setupThumbnailList(@NonNull RecyclerView rvList, @NonNull BaseRecyclerViewAdapter adapter) {

        Drawable divider = ContextCompat.getDrawable(rvList.getContext(), R.drawable.list_item_divider_transparent);
        SnappyLinearLayoutManager listLayoutManager = new SnappyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvList.setLayoutManager(listLayoutManager);
        rvList.addItemDecoration(new ThumbnailDecoration(divider));

        rvList.setAdapter(adapter);
    }

    private void setupVerticalList(@NonNull RecyclerView rView, @NonNull BaseRecyclerViewAdapter adapter) {

        Drawable divider = ContextCompat.getDrawable(rView.getContext(), R.drawable.list_item_divider_transparent);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(rView.getContext(), RecyclerView.VERTICAL, false);
        ((LinearLayoutManager) lm).setItemPrefetchEnabled(true); // 캐시 프레치설정
        rView.setLayoutManager(lm);

        rView.addItemDecoration(new DrawableDividerItemDecorator(divider));
        rView.setAdapter(adapter);
    }

    private void initPopupAnimations() {
        fadeAnimations[0] = AnimationUtils.loadAnimation(this, R.anim.fade_with_scale_in);
        fadeAnimations[1] = AnimationUtils.loadAnimation(this, R.anim.fade_with_scale_out);

        fadeAnimations[0].setAnimationListener(new Animation.AnimationListener() {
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

        // hidePopupMenu only starts this fade-out; the container and the list become GONE when it
        // ends.
        fadeAnimations[1].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibleAnimated(vPopupMenuContainer, false, null);
                setVisibleAnimated(rvPopupMenu, false, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The offset places the thumbnail's left edge so that it sits in the middle: a 1080px list and
     * a 120px thumbnail give (1080 - 120)/2 = 480. The scroll is posted, not run at once, so it
     * runs after the work now in progress on the main thread, such as a pending layout.
     */
    private void centerThumbnailAt(int position) {
        if (rvList == null) {
            return;
        }

        SnappyLinearLayoutManager layoutManager = (SnappyLinearLayoutManager) rvList.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        int thumbWidth = getResources().getDimensionPixelSize(R.dimen.img_preview_thumb_w);
        int x = (layoutManager.getWidth() - thumbWidth)/2;
        rvList.post(()-> scrollToOffset(layoutManager, position, x));
    }

    /**
     * Same offset as centerThumbnailAt, but the scroll is applied at once instead of being posted.
     */
    private void scrollThumbnailTo(int position) {
        if (rvList == null) {
            return;
        }

        SnappyLinearLayoutManager layoutManager = (SnappyLinearLayoutManager) rvList.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        int thumbWidth = getResources().getDimensionPixelSize(R.dimen.img_preview_thumb_w);
        int x = (layoutManager.getWidth() - thumbWidth)/2;
        layoutManager.scrollToPositionWithOffset(position, x);
    }

    /**
     * Visibility is set before the animation starts; a null animation only toggles visibility.
     */
    private void setVisibleAnimated(View v, boolean isVisible, Animation animation) {
        if (v == null) {
            return;
        }

        v.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (animation == null) {
            return;
        }

        v.startAnimation(animation);
    }

    /**
     * The container is shown at once, and the list's fade-in is posted so it starts after the
     * container becomes visible. initPopupMenu must have run, since vPopupMenuContainer is
     * dereferenced without a check.
     */
    protected void showPopupMenu(List<LBItem> items) {
        if (popupMenuAdapter != null) {
            popupMenuAdapter.setItems(items);
        }

        setVisibleAnimated(vPopupMenuContainer, true, null);
        vPopupMenuContainer.post(() ->{
            showPopupMenuAnimated();
        });
    }

    private void showPopupMenuAnimated() {
        // Skips the fade-in when the list is already showing, so a repeated call does not replay
        // it.
        if (rvPopupMenu == null || rvPopupMenu.getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibleAnimated(rvPopupMenu, true, fadeAnimations[0]);
    }

    private void hidePopupMenu() {
        // Returns when the list is already gone, so the fade-out is not restarted and its end
        // handler does not run again.
        if (rvPopupMenu == null || rvPopupMenu.getVisibility() == View.GONE) {
            return;
        }

        rvPopupMenu.startAnimation(fadeAnimations[1]);
    }

    /**
     * Pages report taps through this listener. A video tap plays the item at that pager position.
     * A single tap toggles the app bar, the bottom bar and the thumbnail slider together.
     */
    protected OnPhotoViewTapListener mOnPhotoViewTapListener = new OnPhotoViewTapListener() {

        @Override
        public void onClickVideo(int pagerPosition) {
            onPlayVideo(pagerPosition);
        }

        @Override
        public void onSingleTab() {
            // If the app bar is showing, all three are hidden; otherwise all three are shown, with
            // the slider still subject to the rules in showThumbnailSlider.
            boolean ret = (vTopContainer != null && vTopContainer.getVisibility() == View.VISIBLE) ? true : false;

            showAppBar(!ret);
            showBottomContainer(!ret);
            showThumbnailSlider(!ret);
        }
    };
}
