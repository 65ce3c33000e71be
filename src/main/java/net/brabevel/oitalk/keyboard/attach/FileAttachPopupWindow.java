/*
 * Shows the attach buttons as pages of four-column grids inside a ViewPager, sized from the
 * inherited default keyboard height. updateView works out how many rows fit, how many pages the
 * tags registered in FileAttachIcons need and an even vertical gap, then rebuilds one grid page
 * per page and gives each a FileAttachIconGridAdapter over its slice of tags. Grid clicks come
 * back to onItemClick, which maps the icon's index to an action call, and page changes update the
 * indicator.
 */
package net.brabevel.oitalk.keyboard.attach;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.keyboard.BasePopupWindow;
import net.brabevel.oitalk.keyboard.listener.OnPopupWindowListener;
import net.brabevel.oitalk.keyboard.listener.OnPopupWindowSizeChangedListener;
import net.brabevel.oitalk.keyboard.pager.PageEntity;
import net.brabevel.oitalk.keyboard.pager.PageSetAdapter;

/**
 * 첨부
 */
public class FileAttachPopupWindow extends BasePopupWindow
        implements OnPopupWindowListener, ViewPager.OnPageChangeListener,
        FileAttachIconGridAdapter.OnItemClickListener {

    /**
     * A page holds DEF_COLUMN_NUM × rowCount icons; calculatePageCount and setupGridViews both
     * size pages this way.
     */
    public static final int DEF_COLUMN_NUM = 4;
    private final int itemWidth;
    private final int itemHeight;
    private final int itemSpacing;
    private PopupWindow.OnDismissListener dismissListener = null;

    public FileAttachPopupWindow(Context context, View parentView,
                                 OnPopupWindowSizeChangedListener mPsListener,
                                 PopupWindow.OnDismissListener dismissListener) {
        super(context, parentView, R.layout.attach_file_popup, mPsListener);
        // Pixel sizes of one icon cell and the base gap are read once here; the row and spacing
        // math in updateView is built on them.
        itemWidth = context.getResources().getDimensionPixelOffset(
                R.dimen.keyboard_file_attach_icon_container_w);
        itemHeight = context.getResources().getDimensionPixelOffset(
                R.dimen.keyboard_file_attach_icon_container_h);
        itemSpacing = context.getResources().getDimensionPixelOffset(
                R.dimen.dimen_4dp);

        // initViews has to run before updateView, which reads mViewPager and mPageSetAdapter.
        initViews(getContentView());
        this.dismissListener = dismissListener;
        updateView(true);
    }

    /**
     * tag index 범위에 해당하는 icon들 얻기
     * @param sIdx 시작 index
     * @param eIdx 끝 index(미포함)
     * @return List<FileAttachIcon>
     */
    private List<FileAttachIcon> getPageIcons(int sIdx, int eIdx) {
        List<String> tags = FileAttachIcons.getTags(sIdx, eIdx);
        // Returns null when the range holds no tag; the grid adapter treats a null list as empty.
        if(tags.isEmpty()) return null;

        return FileAttachIcons.getIcons(tags.toArray(new String[tags.size()]));
    }

    /**
     * height영역의 row개수
     * @param height
     * @return int
     */
    private int calculateRowCount(int height) {
        // Each row takes an icon height plus half the gap; e.g. itemHeight 200 and itemSpacing 10
        // give 205, so a 500px area fits 2 rows, and integer division drops any partial row.
        int heightInterval = itemHeight + itemSpacing/2;
        return heightInterval > 0 ? height / heightInterval : 0;
    }

    /**
     * page 개수 계산
     * @param totalCount
     * @param rowCount
     * @return int
     */
    private int calculatePageCount(int totalCount, int rowCount) {
        // Rounds up: with 6 tags and 1 row a page holds 4, so 6 / 4 = 1 plus a page for the
        // remaining 2 gives 2 pages; with 2 rows one page of 8 suffices. Zero rows yields zero
        // pages.
        if(rowCount <= 0) return 0;

        int maxCountPerPage = DEF_COLUMN_NUM * rowCount;
        int pageCount = totalCount / maxCountPerPage;
        int remainder= totalCount % maxCountPerPage;
        return remainder > 0 ? pageCount+1 : pageCount;
    }

    private void initViews(View rootView) {
        mViewPager = (ViewPager) rootView.findViewById(R.id.attach_pager);
        mVIndicator = rootView.findViewById(R.id.ll_dot_layout);
        mPageSetAdapter = new PageSetAdapter();

        // Registers this popup as page listener so onPageSelected can update the indicator.
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * page 설정
     * @param rowCount row 개수
     * @param pageCount page 개수
     * @param vSpacing vertical 간격
     */
    private void setupGridViews(int rowCount, int pageCount, int vSpacing) {
        // Page n (counting from 0) gets tag indexes [n × perPage, (n+1) × perPage); e.g. with 4
        // per page the second page covers 4 to 7. A page without a grid view is skipped without
        // using up a slice, and pages past pageCount get the spacing but no adapter.
        int maxCountPerPage = DEF_COLUMN_NUM * rowCount;
        int nextPage = 0;
        for(int i = 0; i < mPageSetAdapter.getCount(); i++) {
            PageEntity page = mPageSetAdapter.getPageEntity(i);
            if(page == null) continue;

            View pageView = page.getRootView();
            GridView gv = (GridView) pageView.findViewById(R.id.gridview);
            if(gv == null) continue;

            gv.setVerticalSpacing(vSpacing);
            if(nextPage < pageCount) {
                Context context = gv.getContext();
                nextPage++;
                int sIdx = maxCountPerPage * (nextPage -1);
                int eIdx = sIdx + maxCountPerPage;
                List<FileAttachIcon> icons = getPageIcons(sIdx, eIdx);
                gv.setAdapter(new FileAttachIconGridAdapter(context, icons, this));
            }
        }
    }

    @Override
    public void onDismiss() {
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    @Override
    public void onHide() {
        hide();
    }

    @Override
    public void onItemClick(FileAttachIcon item) {
        if(item == null) return;

        // Dispatches on the icon's fixed index, not its grid position, so reordering tags does not
        // change which action a button triggers; indexes with no case, such as the TEMP ones, do
        // nothing.
        switch (item.getIdx()) {
            case FileAttachIcons.IDX_GALLERY:
                onGallery();
                break;
            case FileAttachIcons.IDX_VIDEO:
                onVideo();
                break;
            case FileAttachIcons.IDX_CAMERA:
                onCamera();
                break;

            case FileAttachIcons.IDX_FILE_EXP:
                onFileExplorer();
                break;

            case FileAttachIcons.IDX_CONTACT:
                onContacts();
                break;

            case FileAttachIcons.IDX_MAP:
                onMap();
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setIndicatorSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onShow() {
        // Without a parent view the popup is not shown.
        if (null == getParentView()) {
            return;
        }
        show();
    }

    @Override
    public void onToggle() {
        if (isShowing()) {
            onHide();
        } else {
            onShow();
        }
    }

    @Override
    public void updateView(boolean isSoftKeyboardPopShowing) {
        // The indicator height is taken out of the keyboard height first, so rows are counted in
        // the space left for the pager.
        int vpluaH = INDICATOR_H;
        int vpH = getDefaultKeyboardHeight() - vpluaH;
        int rowCount = calculateRowCount(vpH);
        int totalCount = FileAttachIcons.getTotalCount();
        int pageCount = calculatePageCount(totalCount, rowCount);
        //not exist indicator
        if(pageCount <= 1)
            vpH += vpluaH;

        // With one page or none the indicator height is given back to the pager, so the pager can
        // end up taller than the height used to count rows.
        RelativeLayout.LayoutParams vpLyParams = (RelativeLayout.LayoutParams)mViewPager.getLayoutParams();
        vpLyParams.height = vpH;

        //top margin = bottom margin
        int vSpacing = (vpH - (itemHeight+itemSpacing)*rowCount) / (rowCount+1);
        // The free height is split into rowCount + 1 equal gaps, used as top and bottom margin and
        // as the spacing between rows; e.g. vpH 500, itemHeight 200, itemSpacing 10 and 2 rows
        // give (500 − 420) / 3 = 26. With zero rows the whole height becomes one gap.
        vpLyParams.setMargins(0, vSpacing, 0, vSpacing);
        mViewPager.setLayoutParams(vpLyParams);

        setIndicatorView(pageCount, 0);//pageIndex=0

        if(mPageSetAdapter != null) {
            // Pages are rebuilt from scratch on every call, and the adapter is set again so the
            // pager picks up the new page count.
            mPageSetAdapter.clear();

            for(int i = 0; i < pageCount; i++)
                mPageSetAdapter.add(i, getInflate(R.layout.layout_adapterview_gridview));

            mViewPager.setAdapter(mPageSetAdapter);
            // A computed gap of zero falls back to itemSpacing for the grid rows only; the margins
            // stay at zero.
            setupGridViews(rowCount, pageCount, vSpacing != 0 ? vSpacing : itemSpacing);
        }
    }
}
