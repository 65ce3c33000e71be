/*
 * Base class for a panel shown in place of the soft keyboard. It is a FrameLayout that inflates
 * one layout as its only child, sizes itself from the keyboard height that SoftKeyboardState
 * reports, and appears or disappears by being added to or removed from a FrameLayout parent.
 * Keyboard size changes go to an optional OnPopupWindowSizeChangedListener and then to the
 * subclass's updateView. A horizontal RecyclerView of dots follows the current page, and the
 * attach actions forward to whichever click listeners have been set.
 */
package net.brabevel.oitalk.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.keyboard.attach.FileAttachEvent;
import net.brabevel.oitalk.keyboard.listener.OnPopupWindowSizeChangedListener;
import net.brabevel.oitalk.keyboard.pager.PageSetAdapter;

/**输入法弹出式窗口基类*/
public abstract class BasePopupWindow extends FrameLayout implements FileAttachEvent.OnGalleryClickListener, FileAttachEvent.OnCameraClickListener, FileAttachEvent.OnFileExplorerClickListener,
        FileAttachEvent.OnContactsClickListener, FileAttachEvent.OnMapClickListener {

    protected ViewPager mViewPager;
    protected PageSetAdapter mPageSetAdapter;
    /**
     * Container of the dot indicator. setIndicatorView toggles its visibility,
     * setIndicatorSelected checks it, and both return early while it is null.
     */
    protected View mVIndicator;
    protected RecyclerView mIndicatorList = null;
    /**
     * 圆点指示器RecyclerView的Adapter*/
    protected IndicatorAdapter mIndicatorAdapter = null;
    /**系统输入法对象*/
    private SoftKeyboardState softKeyboardState = null;
    private OnPopupWindowSizeChangedListener sizeChangedListener = null;
    private LayoutInflater inflater;
    private Context context;
    private View parentView;

    private FileAttachEvent.OnGalleryClickListener galleryClickListener = null;
    private FileAttachEvent.OnCameraClickListener cameraClickListener = null;
    private FileAttachEvent.OnFileExplorerClickListener fileExplorerClickListener = null;
    private FileAttachEvent.OnContactsClickListener contactsClickListener = null;
    private FileAttachEvent.OnMapClickListener mapClickListener = null;

    /**圆点指示器容器View宽*/
    protected final int INDICATOR_W;
    /**圆点指示器容器View高*/
    protected final int INDICATOR_H;
    /**圆点指示器ICON View宽*/
    protected final int INDICATOR_ICON_W;
    /**圆点指示器ICON View高*/
    protected final int INDICATOR_ICON_H;

    /**
     * 初始化底部弹出窗口
     * @param context 上下文对象
     * @param parentView 父Window的根View
     * @param iViewLayoutId 需要显示的View布局Id
     * @param listener 监听窗口大小变化的回调接口对象
     */
    public BasePopupWindow(Context context, View parentView, int iViewLayoutId, OnPopupWindowSizeChangedListener listener) {
        super(context);
        this.context = context;
        this.parentView = parentView;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the layout root's own layout params are not applied; the
        // result becomes child 0 of this view.
        View v = inflater.inflate(iViewLayoutId, null);

        setContentView(v);

        // Indicator sizes come from dimension resources as whole pixels; setIndicatorView
        // multiplies the container width by the page count.
        INDICATOR_W = context.getResources().getDimensionPixelOffset(R.dimen.base_popupwindow_indicator_container_w);
        INDICATOR_H = context.getResources().getDimensionPixelOffset(R.dimen.base_popupwindow_indicator_container_h);
        INDICATOR_ICON_W = context.getResources().getDimensionPixelOffset(R.dimen.base_popupwindow_indicator_w);
        INDICATOR_ICON_H = context.getResources().getDimensionPixelOffset(R.dimen.base_popupwindow_indicator_h);

        softKeyboardState = new SoftKeyboardState(context, parentView, new OnSoftKeyboardListener() {
            @Override
            public void onClosed() {

            }

            @Override
            public void onOpened() {
                // The base setHeight is empty, so only a subclass that overrides it sees this
                // height.
                setHeight(softKeyboardState.getDefaultKeyboardHeight());
            }

            @Override
            public void onSizeChanged(int height) {
                if (sizeChangedListener != null) {
                    // The listener gets the reported height minus the status bar height saved in
                    // preferences, for example 900 - 60 = 840, and is skipped while no listener
                    // has been assigned yet.
                    sizeChangedListener.onPopupWindowSizeChanged(height - PreferenceUtil.getInstance().getStatusBarHeight());
                }
                updateView(false);
            }
        });

        setWidth(softKeyboardState.getDisplayWidth());
        setHeight(softKeyboardState.getDefaultKeyboardHeight());

        initIndicator(context, v);

        this.sizeChangedListener = listener;
    }

    private void initIndicator(Context context, View layout){
        // The inflated layout must contain R.id.rv_list. The adapter starts with zero dots until
        // setIndicatorView supplies a page count.
        mIndicatorList = layout.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        mIndicatorList.setLayoutManager(layoutManager);

        mIndicatorList.setHasFixedSize(true);
        mIndicatorList.setNestedScrollingEnabled(false);

        mIndicatorAdapter = new IndicatorAdapter(context, 0, 0);
        mIndicatorList.setAdapter(mIndicatorAdapter);
    }

    /**
     * The inflated layout is child 0 because the constructor adds it before anything else.
     */
    protected View getContentView() {
        return getChildAt(0);
    }

    public int getDefaultKeyboardHeight() {
        return softKeyboardState != null ? softKeyboardState.getDefaultKeyboardHeight() : 0;
    }

    protected IndicatorAdapter getIndicatorAdapter() {
        return mIndicatorAdapter;
    }

    /**
     * Inflates without a parent; the caller decides where the returned view is attached.
     */
    public View getInflate(int res) {
        return inflater != null ? inflater.inflate(res, null) : null;
    }

    public View getParentView(){
        return parentView;
    }

    /**
     * 隐藏输入法弹出式窗口*/
    public void hide() {
        // Removes whatever sits at index 0 of the parent, which is the popup when show added it to
        // an empty parent.
        if (!isShowing())
            return;

        if (parentView != null && parentView instanceof FrameLayout) {
            ((FrameLayout) parentView).removeViewAt(0);
        }
    }

    public boolean isKeyboardVisible() {
        return softKeyboardState != null ? softKeyboardState.isOpened() : false;
    }

    /**获取输入法弹出窗口是否已经显示*/
    public boolean isShowing() {
        // Any child of a FrameLayout parent counts as the shown popup. For any other parent type
        // this is false, and show and hide do nothing.
        return parentView != null && parentView instanceof FrameLayout &&
                ((FrameLayout)parentView).getChildCount() > 0;
    }

    public void onCamera() {
        if (cameraClickListener == null)
            return;

        cameraClickListener.onCamera();
    }

    public void onContacts() {
        if (contactsClickListener == null)
            return;

        contactsClickListener.onContacts();
    }

    public void onFileExplorer() {
        if (fileExplorerClickListener == null)
            return;

        fileExplorerClickListener.onFileExplorer();
    }

    public void onGallery() {
        if (galleryClickListener == null)
            return;

        galleryClickListener.onGallery();
    }

    public void onMap() {
        if (mapClickListener == null)
            return;

        mapClickListener.onMap();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the offered sizes as the measured size whatever the spec mode, so the panel fills
        // the space its parent gives it.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void onPopupWindowSizeChanged() {
        if (this.sizeChangedListener == null)
            return;

        // Reports the default keyboard height without the status-bar subtraction applied in the
        // keyboard size callback.
        this.sizeChangedListener.onPopupWindowSizeChanged(getDefaultKeyboardHeight());
    }

    public void onVideo() {
        // Video shares the gallery listener and does nothing when none is set.
        if (galleryClickListener == null)
            return;

        galleryClickListener.onVideo();
    }

    protected void setContentView(View view) {
        addView(view);
    }

    public void setHeight(int height) {

    }

    /**当滑动PageView后，同步修改圆点指示器的选中项*/
    protected void setIndicatorSelected(int selPosition){
        // Skips the update while the indicator is hidden, which setIndicatorView does when there
        // is only one page.
        if (mVIndicator == null || mVIndicator.getVisibility() != VISIBLE)
            return;

        if (getIndicatorAdapter() == null)
            return;

        getIndicatorAdapter().setCurrentPosition(selPosition);
    }

    /**依据面板的页码设置显示或隐藏小圆点指示器
     * @param pageCount 总页数
     * @param currentPageIndex 当前显示的页面序号*/
    protected void setIndicatorView(int pageCount, int currentPageIndex){
        if (mVIndicator == null)
            return;

        // Dots appear only for two or more pages. For example, with 3 pages and a 20 px
        // INDICATOR_W, the list becomes 60 px wide and INDICATOR_H tall.
        mVIndicator.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
        if (pageCount > 1 && mIndicatorList != null) {
            // This cast requires rv_list to sit directly inside a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIndicatorList.getLayoutParams();
            layoutParams.width = INDICATOR_W * pageCount;
            layoutParams.alignWithParent = true;
            layoutParams.height = INDICATOR_H;

            mIndicatorList.setLayoutParams(layoutParams);
            if (getIndicatorAdapter() != null) {
                getIndicatorAdapter().setItems(pageCount, currentPageIndex);
            }
        }
    }

    public void setOnCameraClickListener(FileAttachEvent.OnCameraClickListener listener) {
        this.cameraClickListener = listener;
    }

    public void setOnContactsClickListener(FileAttachEvent.OnContactsClickListener listener) {
        this.contactsClickListener = listener;
    }

    public void setOnFileExplorerClickListener(FileAttachEvent.OnFileExplorerClickListener listener) {
        this.fileExplorerClickListener = listener;
    }

    public void setOnGalleryClickListener(FileAttachEvent.OnGalleryClickListener listener) {
        this.galleryClickListener = listener;
    }

    public void setOnMapClickListener(FileAttachEvent.OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setWidth(int width) {

    }

    /**显示输入法弹出式窗口*/
    public void show() {
        // Does nothing unless the parent is a FrameLayout. While the popup is detached,
        // getRootView returns this view itself, so the popup is what gets added.
        if (parentView == null || !(parentView instanceof FrameLayout))
            return;

        ((FrameLayout)parentView).addView(getRootView());
    }

    /**切换输入法弹出式窗口的显示状态*/
    public void toggle() {
        if (isShowing()) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Implemented by subclasses; the keyboard size callback calls it with false.
     */
    public abstract void updateView(boolean forceUpdate);
}
