/*
 * Shows the emoticon keyboard popup: a horizontal RecyclerView of pack tabs and a ViewPager whose
 * pages are grids of one pack's emoticons. updateView sizes the pager from the default keyboard
 * height and works out rows and page count for the current tab. It then rebuilds the pages and
 * hands them to bindPages, which gives each grid an EmoticonGridAdapter with its slice of tags.
 * Taps become OnEmoticonListener calls: basic emoticons are inserted as spans, others are
 * previewed with their path, and the delete key sends KEYCODE_DEL to the EditText. A long press on
 * delete repeats through deleteRunnable on the main-thread handler until a finger lift, the cursor
 * reaching the start, or onHide stops it.
 */
package net.brabevel.oitalk.keyboard.emoticon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.keyboard.BasePopupWindow;
import net.brabevel.oitalk.keyboard.listener.OnPopupWindowListener;
import net.brabevel.oitalk.keyboard.listener.OnPopupWindowSizeChangedListener;
import net.brabevel.oitalk.keyboard.pager.PageEntity;
import net.brabevel.oitalk.keyboard.pager.PageSetAdapter;

public class EmoticonPopupWindow extends BasePopupWindow implements OnPopupWindowListener, ViewPager.OnPageChangeListener {

    private RecyclerView tabList = null;
    private EmoticonTabAdapter tabAdapter = null;
    private EditText inputView = null;
    private OnEmoticonListener emoticonListener = null;
    private PopupWindow.OnDismissListener dismissListener = null;

    private int inputEmoticonWidth = 0;
    private int inputEmoticonHeight = 0;

    /**
     * Bound to the main looper, so the repeating delete runs on the UI thread that owns inputView;
     * onHide and onItemClickUp both remove callbacks from this same handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sizes in pixels, read once in the constructor. Basic cells use their own container
     * dimensions and a separate icon size, while other packs use one container size for both cell
     * and icon, so their icons fill the cell.
     */
    private final int basicCellWidth;
    private final int basicCellHeight;
    private final int cellWidth;
    private final int cellHeight;
    private final int basicSpacing;
    private final int basicIconWidth;
    private final int basicIconHeight;
    private final int iconWidth;
    private final int iconHeight;
    private final int tabHeight;

    public EmoticonPopupWindow(Context context,
                               View parentView,
                               EditText inputView,
                               OnEmoticonListener emoticonListener,
                               OnPopupWindowSizeChangedListener editTextChangeListener,
                               PopupWindow.OnDismissListener dismissListener) {
        super(context, parentView, R.layout.layout_emoticon_popup, editTextChangeListener);

        basicCellWidth = context.getResources().getDimensionPixelOffset(R.dimen.keyboard_base_emoticon_icon_container_w);
        basicCellHeight = context.getResources().getDimensionPixelOffset(R.dimen.keyboard_base_emoticon_icon_container_h);
        cellWidth = context.getResources().getDimensionPixelOffset(R.dimen.keyboard_emoticon_icon_container_w);
        cellHeight = context.getResources().getDimensionPixelOffset(R.dimen.keyboard_emoticon_icon_container_h);
        // Kept at 0, so calcRowsPerPage adds no extra height per row for the basic pack.
        basicSpacing = 0;
        basicIconWidth = context.getResources().getDimensionPixelOffset(R.dimen.keyboard_emoticon_icon_w);
        basicIconHeight = context.getResources().getDimensionPixelOffset(R.dimen.keyboard_emoticon_icon_h);
        iconWidth = context.getResources().getDimensionPixelOffset(R.dimen.keyboard_emoticon_icon_container_w);
        iconHeight = context.getResources().getDimensionPixelOffset(R.dimen.keyboard_emoticon_icon_container_h);
        tabHeight = context.getResources().getDimensionPixelOffset(R.dimen.emoticon_tab_container_h);

        // Zero means no explicit size: basic emoticons are then inserted with the default size of
        // Emoticons.getSpanned until setInputEmoticonSize supplies positive values.
        inputEmoticonWidth = 0;
        inputEmoticonHeight = 0;

        // Emoticons is initialised before initViews because building the tabs loads each pack's
        // tags through Emoticons; updateView runs last, once the views and listeners are in place.
        Emoticons.init(this.getContext());
        initViews(getContentView());
        this.inputView = inputView;
        this.emoticonListener = emoticonListener;
        this.dismissListener = dismissListener;
        updateView(true);
    }

    private int ceilDiv(int a, int b) {
        // Rounds a positive quotient up: 50 items in pages of 18 give 50 / 18 = 2, plus 1 for the
        // remainder, so 3 pages.
        return a / b + (a % b > 0 ? 1 : 0);
    }

    private List<EmoticonTab> createTabs(Map<String,Integer> emoticonPacks) {
        // The tab set depends on the language. Japanese gets only the basic, oi and jcat tabs.
        // Other languages get cat, raccoon, trend and calli as well, plus jhc, kuk and shk only
        // when that key is in the map. Basic uses 6 columns with its own cell size; every other
        // tab uses 4.
        boolean isJapanese = DeviceUtil.getLocale().getLanguage().equals("ja");
        List<EmoticonTab> items = new ArrayList<>();
        items.add(new EmoticonTab("basic", 6, basicCellWidth, basicCellHeight));
        items.add(new EmoticonTab("oi", 4, cellWidth, cellHeight));
        items.add(new EmoticonTab(isJapanese ? "jcat" : "cat", 4, cellWidth, cellHeight));
        if (isJapanese) { return items; }
        items.add(new EmoticonTab("raccoon", 4, cellWidth, cellHeight));
        items.add(new EmoticonTab("trend",  4, cellWidth, cellHeight));
        items.add(new EmoticonTab("calli",  4, cellWidth, cellHeight));
        if (emoticonPacks == null || emoticonPacks.isEmpty()) {
            return items;
        }
        if (emoticonPacks.containsKey("jhc")) {
            items.add(new EmoticonTab("jhc",  4, cellWidth, cellHeight));
        }
        if (emoticonPacks.containsKey("kuk")) {
            items.add(new EmoticonTab("kuk",  4, cellWidth, cellHeight));
        }
        if (emoticonPacks.containsKey("shk")) {
            items.add(new EmoticonTab("shk",  4, cellWidth, cellHeight));
        }
        return items;
    }

    @Override
    public void onDismiss() {
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    @Override
    public void onHide() {
        if (this.handler != null) {
            // Stops a held-delete repeat before hiding; otherwise deleteRunnable would keep
            // erasing text with the popup gone.
            this.handler.removeCallbacks(this.deleteRunnable);
        }
        super.hide();
    }

    @Override
    public void onShow() {
        // Showing is skipped while there is no parent view.
        if (getParentView() == null) {
            return;
        }
        super.show();
    }

    @Override
    public void onToggle() {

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

    /**
     * Both values must be positive to take effect; see the basic insert in bindPages.
     */
    public void setInputEmoticonSize(int w, int h) {
        this.inputEmoticonWidth = w;
        this.inputEmoticonHeight = h;
    }

    private List<String> getPageTags(EmoticonTab tab, int from, int to, int totalPage, int pageSize) {
        List<String> tags = null;
        // Expanded packs are sliced straight from their tag list. The basic pack uses the
        // compacted list in which each page of pageSize ends with a delete key. In both cases the
        // from/to range below lines up with whole pages.
        boolean expand = tab.isExpand();
        if (expand) {
            tags = tab.getTags();
        }else{
            tags = tab.getTags(totalPage, pageSize);
        }
        if (tags == null || tags.isEmpty()) {
            return null;
        }
        List<String> subList = new ArrayList<>();
        int total = tags.size();
        // Indices past the end are dropped and null entries skipped, so the last page can be
        // shorter than pageSize; "" padding entries stay in the list and show as blank cells.
        for (int i = from; i < to; ++i) {
            if (i >= total) {
                break;
            }
            String tag = tags.get(i);
            if (tag != null) {
                subList.add(tag);
            }
        }
        return subList;
    }

    private int calcRowsPerPage(EmoticonTab tab, int availHeight) {
        if (tab == null) { return 0; }
        boolean isBasic = isBasicPack(tab.getPackName());
        int spacing = isBasic ? basicSpacing: 0;
        // Rows that fit wholly: availHeight 500 and column height 120 give 500 / 120 = 4 rows, and
        // the loop confirms 4 * 120 = 480 fits.
        int columnHeight = tab.getColumnHeight() + spacing/2;
        int rows = availHeight / columnHeight;
        if (rows > 0) {
            for (int i = rows; i > 0; --i) {
                if (availHeight >= i * columnHeight) {
                    rows = i;
                    break;
                }
            }
        }
        // Returns 0 when the column height is not positive.
        return columnHeight > 0 ? rows : 0;
    }

    private int calcPageCount(EmoticonTab tab, int rows) {
        if (tab == null || rows <= 0) {
            return 0;
        }
        int total = tab.getTotalNum();
        int columns = tab.getColumnNum();
        int pageSize = rows * columns;
        int totalPage = ceilDiv(total, pageSize);
        if (!tab.isExpand()) {
            // In the basic pack every page spends one slot on a delete key, so the count is
            // recomputed with one extra item per page. For 50 tags in 3 rows of 6, pageSize is 18,
            // ceilDiv(50, 18) = 3, then ceilDiv(53, 18) = 3. Expanded packs have no delete key and
            // keep the first result.
            totalPage = ceilDiv(total + totalPage, pageSize); // add a del key per page.
        }
        return totalPage;
    }

    private void initViews(View root) {
        this.mViewPager = root.findViewById(R.id.emoticon_pager);
        this.mVIndicator = root.findViewById(R.id.ll_dot_layout);
        this.mPageSetAdapter = new PageSetAdapter();
        // Page changes are observed only to move the indicator selection.
        this.mViewPager.addOnPageChangeListener(this);

        this.tabList = root.findViewById(R.id.tab_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext(), RecyclerView.HORIZONTAL, false);
        this.tabList.setLayoutManager(layoutManager);
        this.tabList.setHasFixedSize(true);
        // The tab adapter gets the tabs for the current account's packs. Any tab click forces a
        // rebuild of all pages, using whichever tab the adapter then reports as current.
        this.tabAdapter = new EmoticonTabAdapter(root.getContext(), createTabs(Emoticons.getEmoticonPacks("", App.getAccountId())),  new OnEmoticonTabClickListener() {
            @Override
            public void onTabClick(String tag) {
                updateView(true);
            }
        });
        this.tabList.setAdapter(this.tabAdapter);
    }

    private boolean isBasicPack(String pack) {
        return TextUtils.isEmpty(pack) || pack.equals("basic");
    }

    /**
     * Each run sends one KEYCODE_DEL to inputView and reports delete to the listener. While the
     * cursor is not at the start, it reposts itself 50 ms later, so holding delete keeps erasing
     * until onItemClickUp, onHide or the start of the text stops it. With a null inputView it
     * calls delete once without repeating.
     */
    private Runnable deleteRunnable = new Runnable() {
        @Override
        public void run() {
            if (emoticonListener == null) { return; }
            if (inputView != null) {
                inputView.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                if (inputView.getSelectionStart() != 0) {
                    handler.postDelayed(this, 50);
                }else{
                    handler.removeCallbacks(this);
                }
            }
            emoticonListener.delete();
        }
    };

    private void bindPages(EmoticonTab emoticonTab, int rows, int totalPage, int spacing) {
        // calcPageCount returns 0 for a null tab, so in that case the loop below binds no tags to
        // any grid.
        int columns = emoticonTab != null ? emoticonTab.getColumnNum() : 0;
        int columnWidth = emoticonTab != null ? emoticonTab.getColumnWidth() : 0;
        int pageSize = rows * columns;
        int pageIndex = 0;

        boolean isBasic = isBasicPack(emoticonTab != null ? emoticonTab.getPackName() : "");
        int itemW = isBasic ? basicIconWidth : iconWidth;
        int itemH = isBasic ? basicIconHeight : iconHeight;

        // Every page gets the tab's column width, column count and spacing, but only the first
        // totalPage pages get an adapter; the page at index k receives tags pageSize*k up to
        // pageSize*(k+1).
        for (int i = 0; i < this.mPageSetAdapter.getCount(); ++i) {
            PageEntity scrollView = this.mPageSetAdapter.getPageEntity(i);
            if (scrollView == null) { continue; }
            GridView gridView = scrollView.getRootView().findViewById(R.id.gridview);
            if (gridView == null) { continue; }
            gridView.setColumnWidth(columnWidth);
            gridView.setNumColumns(columns);
            gridView.setVerticalSpacing(spacing);

            if (pageIndex >= totalPage) {
                continue;
            }

            int nextIndex = pageIndex + 1;
            Context context = gridView.getContext();
            List<String> tags = getPageTags(emoticonTab, pageSize*pageIndex, pageSize*nextIndex, totalPage, pageSize);
            int columnHeight = emoticonTab.getColumnHeight();
            // Copies for the anonymous listener, which can only capture effectively final values.
            GridView finalGridView = gridView;
            boolean finalIsBasic = isBasic;
            EmoticonGridAdapter.OnItemClickListener itemClickListener = new EmoticonGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(String tag) {
                    if (emoticonListener == null) { return; }
                    // A tap on delete removes one character once; repeated deletion only starts
                    // from onLongClick.
                    if (Emoticons.isDelete(tag)) {
                        if (inputView == null) { return; }
                        inputView.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        emoticonListener.delete();
                    }else {
                        // Basic emoticons go into the text as spans, sized by setInputEmoticonSize
                        // when both values are positive. Other packs are not inserted but passed
                        // to preview with the path from getEmoticonPath(tag, true).
                        if (finalIsBasic) {
                            if (inputEmoticonWidth > 0 && inputEmoticonHeight > 0){
                                emoticonListener.insert(Emoticons.getSpanned(finalGridView.getContext(), tag, inputEmoticonWidth, inputEmoticonHeight));
                            }else {
                                emoticonListener.insert(Emoticons.getSpanned(finalGridView.getContext(), tag));
                            }
                        } else {
                            emoticonListener.preview(tag, Emoticons.getEmoticonPath(tag, true));
                        }
                    }
                }

                @Override
                public void onItemClickUp() {
                    if (handler == null || emoticonListener == null) { return; }
                    // The finger lifted, so any held-delete repeat stops here.
                    handler.removeCallbacks(deleteRunnable);
                }

                @Override
                public void onLongClick(String tag) {
                    if (handler == null || emoticonListener == null) { return; }
                    // Only the delete key reacts to a long press, and it starts deleteRunnable at
                    // once on the handler.
                    if (EmoticonTags.isDelete(tag)) {
                        handler.post(deleteRunnable);
                    }
                }
            };
            EmoticonGridAdapter adapter = new EmoticonGridAdapter(context, tags, columnHeight, itemW, itemH, itemClickListener);
            gridView.setAdapter(adapter);
            pageIndex = nextIndex;
        }
    }

    private void setEmoticonTabItems(List<EmoticonTab> items) {
        if (this.tabAdapter == null) { return; }
        this.tabAdapter.setItems(items);
    }

    @Override
    public void updateView(boolean force) {
        // The current tab comes from the tab adapter; with no adapter it is null, which leads to 0
        // rows and 0 pages.
        EmoticonTab curTab = this.tabAdapter != null ? this.tabAdapter.getItem(this.tabAdapter.getCurrentTab()) : null;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mViewPager.getLayoutParams();
        int defHeight = getDefaultKeyboardHeight();
        // Without force, the pages are rebuilt only when pager height plus indicator and tab
        // heights no longer equals the default keyboard height.
        if (force || (layoutParams.height + (INDICATOR_H + tabHeight)) != defHeight) {
            int newHeight = defHeight - (INDICATOR_H + tabHeight); // emoticons views height only.
            int rows = calcRowsPerPage(curTab, newHeight);
            int totalPage = calcPageCount(curTab, rows);
            int columnHeight = curTab != null ? curTab.getColumnHeight() : 0;
            int verticalSpacing;
            int topMargin = 0;
            // The spacing spreads the leftover height evenly over the rows. For example, newHeight
            // 500 with 4 rows of 120 gives spacing (500 - 480) / 4 = 5. With one page or none,
            // topMargin then becomes (500 + INDICATOR_H - 125 * 4) / 2 = INDICATOR_H / 2, centring
            // the grid.
            if (totalPage <= 1) {
                verticalSpacing = rows > 0 ? (newHeight - (rows * columnHeight))/rows : 0;
                // a single page also takes the indicator's space
                newHeight += INDICATOR_H;
                topMargin = (newHeight - (columnHeight + verticalSpacing) * rows) / 2;
            } else {
                verticalSpacing = rows > 0 ? (newHeight - (rows * columnHeight))/rows : 0;
                // With several pages the grid stays top-aligned, except with fewer than two rows,
                // where the same centring formula is applied.
                if (rows < 2) {
                    topMargin = ((newHeight) - (columnHeight + verticalSpacing) * rows) / 2;
                }
            }
            if (topMargin < 0) { topMargin = 0; }
            layoutParams.height = newHeight;
            layoutParams.setMargins(0, topMargin, 0, 0);
            this.mViewPager.setLayoutParams(layoutParams);
            setIndicatorView(totalPage, 0);

            if (this.mPageSetAdapter != null) {
                // Pages are reinflated on each rebuild and the adapter is reassigned before
                // bindPages fills the new grids; setIndicatorView above resets the indicator to
                // the first of totalPage entries.
                this.mPageSetAdapter.clear();
                for (int i = 0; i < totalPage; ++i) {
                    View view = getInflate(R.layout.layout_adapterview_gridview);
                    this.mPageSetAdapter.add(i, view);
                }
                this.mViewPager.setAdapter(this.mPageSetAdapter);
                bindPages(curTab, rows, totalPage, verticalSpacing);
            }
        }
    }

    public void close() {
        // Clearing the listener makes every click callback and deleteRunnable return early from
        // then on.
        this.hide();
        this.emoticonListener = null;
    }

    public void initEmoticonPopupWindow(String panels) {
        // Reloads the tabs for the current account, then forces a full rebuild for the current
        // tab.
        setEmoticonTabItems(createTabs(Emoticons.getEmoticonPacks("", App.getAccountId())));
        updateView(true);
    }
}
