/*
 * Binds a chat message that carries several image files into a nested grid of thumbnails. On each
 * bind, layoutImages sizes the image container from the file count and writes uiWidth and uiHeight
 * onto each _File. The list then goes to ChatCollagePhotoAdapter inside a six-span
 * GridLayoutManager; its span lookup and GridSpacingItemDecoration both arrange items as full rows
 * of three followed by rows of two. Taps on a thumbnail are passed to the chat listener with this
 * row's position and the file id. For the sender's own messages that have no server _id yet, a
 * cover, a spinner or a collage progress bar is shown over the grid depending on item.state.
 */
package net.brabevel.oitalk.chat.vh;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.ChatCollagePhotoAdapter;
import net.brabevel.oitalk.chat.CollagePhotosProgressBar;
import net.brabevel.oitalk.chat.OnChatItemClickListener;

/**
 * 이미지 뷰홀더
 */
public class VHChatCollagePhotos extends VHChatProfile {
    protected LinearLayout vBg;
    protected ConstraintLayout vImgContainer;
    protected RecyclerView rvList;
    protected View vCover;
    protected ProgressBar vPb;
    protected CollagePhotosProgressBar vCpb;

    private final int columnCount = 3;
    /**
     * Six spans let a row hold either three items of two spans or two items of three spans; the
     * span lookup, layoutImages and the spacing decoration all assume rows of at most three.
     */
    private final int maxSpanCount = columnCount * 2;
    protected ChatCollagePhotoAdapter adapter;
    protected SimpleDateFormat dateFormat;

    /**
     * 생성자
     * @param itemView 아이템 view
     * @param listener 이벤트 수신 listener
     */
    public VHChatCollagePhotos(View itemView,
                               OnChatItemClickListener listener,
                               GlideRequest<Drawable> thumbRequest){
        super(itemView, listener, thumbRequest);
        this.vBg = findViewById(R.id.v_bg_container);
        this.vImgContainer = findViewById(R.id.v_img_container);
        this.rvList = findViewById(R.id.rv_list);
        this.vCover = findViewById(R.id.v_cover);
        this.vPb = findViewById(R.id.v_pb);
        this.vCpb = findViewById(R.id.v_cpb);

        // Clicks arrive as positions inside the inner grid. They are turned into this chat row's
        // absolute position in the outer list, plus the tapped file's id, or an empty string when
        // getItem returns null.
        this.adapter = new ChatCollagePhotoAdapter(itemView.getContext(), new OnCollagePhotosRecyclerItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                if(getListener() == null) return;

                _File _file = adapter.getItem(position);
                ((OnChatItemClickListener) getListener()).onOpenCollagePhoto(getAbsoluteAdapterPosition(), _file != null ? _file.getId() : "");
            }

            @Override
            public void onItemLongClicked(int position) {
                if(getListener() == null) return;

                ((OnChatItemClickListener) getListener()).onOpenMenuList(getAbsoluteAdapterPosition());
            }
        });
        // Must run before setupRecyclerView attaches the adapter, because RecyclerView refuses to
        // change stable-id mode once the adapter has observers.
        this.adapter.setHasStableIds(true);

        this.setupRecyclerView(rvList, this.adapter);
        this.initDateFormat();

        // Lets code that holds only the item view get back to this holder.
        itemView.setTag(this);
    }

    /**
     * Parses the server date string through DateUtil and renders it with the localized
     * year-month-day-weekday pattern; returns an empty string when parsing gives null or no format
     * was built.
     */
    private String formatDate(String utcDate) {
        Date date = DateUtil.formattedStrToDateSub(utcDate);
        if(date != null && this.dateFormat != null) {
            return this.dateFormat.format(date);
        }

        return "";
    }

    /**
     * Counts entries whose _id is non-empty, so files without an id are skipped; a null or empty
     * list gives 0.
     */
    private int countValidFiles(List<_File> files) {
        int count = 0;
        if (files == null || files.isEmpty()) return 0;

        for (_File file : files) {
            if (TextUtils.isEmpty(file._id)) continue;
            count++;
        }

        return count;
    }

    private void setupRecyclerView(@NonNull RecyclerView rv,
                                   @NonNull BaseRecyclerViewAdapter adapter) {

        GridLayoutManager mgr = new GridLayoutManager(getContext(), maxSpanCount);
        mgr.setOrientation(RecyclerView.VERTICAL);
        mgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // 6칸 grid 에서 2칸이면 한 줄에 3개, 3칸이면 한 줄에 2개
            @Override
            public int getSpanSize(int position) {
                // Span sizes depend only on the total count and the position. A count divisible by
                // three gives rows of three (span 2), and counts 1, 2 and 4 give rows of two (span
                // 3).
                int itemCount = adapter.getItemCount();
                int remainder = itemCount % columnCount;

                if (remainder == 0) {
                    return 2;
                }

                if (itemCount < 5)
                    return columnCount;

                // Other counts have leading rows of three followed by a tail in rows of two; a
                // remainder of 1 moves one row of three into the tail so it holds four. Example: 7
                // items → standardCount 1, positions 0–2 take span 2 and 3–6 take span 3; 8 items
                // → standardCount 2, positions 6–7 take span 3.
                int standardCount = itemCount / columnCount - (remainder == 1 ? 1 : 0);
                if (position >= standardCount * columnCount) {
                    return columnCount;
                }

                return 2;
            }
        });

        // The same dimension sets the gap between rows and the gap between columns.
        int verticalSpacingPx = getDimensionPixelSize(R.dimen.chat_collage_photos_spacing);
        int horizontalSpacingPx = getDimensionPixelSize(R.dimen.chat_collage_photos_spacing);

        rv.setLayoutManager(mgr);
        rv.addItemDecoration(new GridSpacingItemDecoration(columnCount, verticalSpacingPx, horizontalSpacingPx));
        // The inner grid takes no part in the outer chat list's scrolling; its height is fixed by
        // layoutImages instead.
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(adapter);
        // Change animations are turned off so a rebound thumbnail is replaced in place instead of
        // cross-fading. The cast assumes a SimpleItemAnimator, which the default animator is.
        if (rv.getItemAnimator() != null) {
            ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    @Override
    protected int getContentMaxWidth() {
        // Narrows the bubble width from VHChatProfile by 8dp; layoutImages divides this value
        // among the columns.
        return super.getContentMaxWidth() - getDimensionPixelSize(R.dimen.dimen_8dp);
    }

    @Override
    protected int getDisplayWidth() {
        // Takes the smaller of the two display-size values, so the width basis does not change
        // when the device rotates.
        int[] size = DeviceUtil.getDisplaySize(getContext());

        return Math.min(size[0], size[1]);
    }

    /**
     * DateFormat 을 초기화한다.
     */
    private void initDateFormat() {
        // Each numeric field gets its localized suffix from string resources; E adds the weekday
        // name.
        String pattern = "yyyy" + getString(R.string.default_year) + " MM" + getString(R.string.default_month)
                + " dd" + getString(R.string.default_day) + " E" + getString(R.string.label_week);
        this.dateFormat = DateUtil.initSimpleDateFormat(pattern);
    }

    /**
     * 이미지 container 의 바인드 데이터를 계산하여 container 크기를 조정한다.
     * 각각의 이미지 크기도 조정한다.
     *
     * @param fileList file list
     */
    private boolean layoutImages(List<_File> fileList) {
        int fileCount = fileList.size();
        int contentMaxWidth = (int) Math.floor(getContentMaxWidth());
        int baseSpacing = getDimensionPixelSize(R.dimen.chat_collage_photos_spacing);
        int spacing = 0, contentWidth = contentMaxWidth, contentHeight = contentMaxWidth;

        // Two files form one row of two half-width squares with no gap. Four files form two such
        // rows, so the height is the full width plus one gap.
        if (fileCount == 2) {
            contentWidth = contentMaxWidth / 2;
            contentHeight = contentMaxWidth / 2;
            spacing = 0;
        } else if (fileCount == 4) {
            contentWidth = contentMaxWidth / 2;
            contentHeight = contentMaxWidth;
            spacing = baseSpacing;
        } else {
            // Any other count, one included, uses rows of three. rowCount is the count divided by
            // three and rounded up, each row is a third of the width tall, and one gap goes
            // between each pair of rows. Example: width 600, spacing 4, 5 files → rowCount 2,
            // height 400 + 4 = 404.
            int rowCount = fileCount / columnCount + (fileCount % columnCount > 0 ? 1 : 0);

            contentWidth = contentMaxWidth / columnCount;
            contentHeight = contentWidth * rowCount;
            spacing = baseSpacing * (rowCount - 1);
        }

        LinearLayout.LayoutParams imgContainerLayoutParam = (LinearLayout.LayoutParams) vImgContainer.getLayoutParams();
        boolean isNotifyDataSetChanged = false;

        // Only a width change is reported, so the caller forces a full refresh only when the
        // container was resized; the height is set again on every bind.
        if (imgContainerLayoutParam.width != contentMaxWidth) {
            imgContainerLayoutParam.width = contentMaxWidth;
            isNotifyDataSetChanged = true;
        }
        imgContainerLayoutParam.height = contentHeight + spacing;
        vImgContainer.setLayoutParams(imgContainerLayoutParam);

        // maxCount follows the same rule as the span lookup, so the items sized for rows of three
        // are exactly those given span 2. Example: 5 files, width 600, spacing 4 → items 0–2 get
        // 600/3 − 8 = 192 px, items 3–4 get 600/2 − 4 = 296 px, and all get height 200.
        int maxCount = fileCount / columnCount - (fileCount % columnCount == 1 ? 1 : 0);
        for(int i = 0; i < fileCount; i++) {
            _File _file = fileList.get(i);
            _file.uiHeight = contentWidth;

            int divider;
            divider = i < maxCount * columnCount ? columnCount : (columnCount - 1);
            _file.uiWidth = contentMaxWidth / divider - (baseSpacing * (divider - 1));
        }

        return isNotifyDataSetChanged;
    }

    private void setPlaceholderVisibility(boolean isShowCover, boolean isShowPb, boolean isShowCpb) {
        // Each overlay is null-checked so layouts where findViewById found no such view still
        // bind; GONE removes it from layout.
        if (vCover != null) vCover.setVisibility(isShowCover ? View.VISIBLE : View.GONE);
        if (vPb != null) vPb.setVisibility(isShowPb ? View.VISIBLE : View.GONE);
        if (vCpb != null) vCpb.setVisibility(isShowCpb ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBind(Chat item, int position, int adapterPosition, @NonNull List<Object> payloads) {
        super.onBind(item, position, adapterPosition, payloads);

        setSendingProgressVisible(false);

        // layoutImages runs only when files exist. A true result is stored in the Chat item's
        // flag, which may already be true from an earlier bind.
        boolean isNotifyDataSetChanged = item.msg.files != null && layoutImages(item.msg.files);
        if (isNotifyDataSetChanged && !item.isNotifyDataSetChanged) {
            item.isNotifyDataSetChanged = true;
        }

        if (this.adapter != null) {
            this.adapter.setItems(item.msg.files, item.isNotifyDataSetChanged);
            // The flag is used up here: the adapter gets it along with the list, and clearing it
            // stops later binds of the same item from asking for another full refresh unless the
            // width changes again.
            item.isNotifyDataSetChanged = false;
            // The container's LayoutParams and the items' ui sizes may have changed, so layout is
            // requested again.
            this.rvList.requestLayout();
        }

        // All overlays are hidden first so a recycled holder shows none unless a branch below
        // turns them on.
        setPlaceholderVisibility(false, false, false);
        if (item.isSelf() && TextUtils.isEmpty(item._id)) {
            switch (item.state) {
                case 2:
                    setPlaceholderVisibility(true, true, false);
                    break;
                case 0:
                    // State 0 shows the cover with the collage progress bar, fed by the message
                    // progress and the file count; with no files nothing is shown.
                    int fileCount = item.msg.files != null ? item.msg.files.size() : 0;
                    setPlaceholderVisibility(fileCount > 0, false, fileCount > 0);

                    if (fileCount > 0 && vCpb != null) {
                        vCpb.update((int) item.msg.progress, fileCount);
                    }
                    break;
                default:
                    break;
            }
        }

        // The background keeps the adapter position as its tag, so a handler that holds the view
        // can find its row.
        if (vBg != null)
            vBg.setTag(adapterPosition);
    }

    /**
     * Adds gaps only on the left and top of each item, so the first column and the first row sit
     * against the edges. spanCount here is the column count of three, not the six grid spans.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int verticalSpacing;
        private int horizontalSpacing;

        public GridSpacingItemDecoration(int spanCount,
                                         int verticalSpacing,
                                         int horizontalSpacing) {

            this.spanCount = spanCount;
            this.verticalSpacing = verticalSpacing;
            this.horizontalSpacing = horizontalSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemCount = parent.getAdapter().getItemCount();
            int position = parent.getChildAdapterPosition(view);

            // One, two or four items sit two per row. The second column gets left spacing and the
            // second row gets top spacing.
            if (itemCount <= 2 || itemCount == 4) {
                outRect.left = (position % 2) * horizontalSpacing;
                outRect.top = (position / 2) * verticalSpacing;
            } else {
                // Uses the same head/tail split as the span lookup. standardCount is at least 1 in
                // this branch, so tail items are never in the first row and each gets top spacing;
                // the second item of each tail pair gets left spacing.
                int standardCount = itemCount / spanCount - (itemCount % spanCount == 1 ? 1 : 0);
                if (position < standardCount * spanCount) {
                    outRect.left = (position % 3 > 0 ? 1 : 0) * horizontalSpacing;
                    outRect.top = ((position / 3) > 0 ? 1 : 0) * verticalSpacing;
                } else {
                    int divider = position - standardCount * spanCount;
                    outRect.left = (divider % (columnCount - 1) > 0 ? 1 : 0) * horizontalSpacing;
                    outRect.top = ((divider + 1) > 0 ? 1 : 0) * verticalSpacing;
                }
            }

            outRect.right = 0;
            outRect.bottom = 0;
        }
    }
}
