/*
 * Fills a RecyclerView with board entries, one row per BoardItem with an icon, a title and an
 * optional description. A null entry at a position above 0 becomes a loading row with an
 * indeterminate progress bar. An item with an empty _id is treated as the free board: it gets a
 * fixed title, a description formatted with boardDescription, and at position 0 the timeline
 * section header. Rows store their position in the view tag, which the click handler reads back to
 * find the item and pass it to the listener. The list is kept by reference: setItems replaces it
 * without notifying, while setLoading appends to it and notifies.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.group.board.timeline.data.Boards;

public class BoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Pixel sizes read once from dimens and applied to every Glide request, so remote and local
     * icons share one size.
     */
    private int iconWidth = 0;
    private int iconHeight = 0;
    
    private List<BoardItem> items = null;
    private RequestManager glideManager = null;
    private OnItemClickListener listener = null;
    private boolean loading = false;
    /**
     * Reused across binds and cleared at the start of each getTimelineLabel call.
     */
    private StringBuilder labelBuilder = new StringBuilder();
    
    private String boardDescription = "";
    
    /**
     * EMPTY is returned for an empty list or a negative position, but onCreateViewHolder builds an
     * item holder for every type except LOADING.
     */
    public final int VIEW_TYPE_EMPTY = -1;
    public final int VIEW_TYPE_ITEM = 0;
    public final int VIEW_TYPE_LOADING = 1;
    
    public BoardAdapter(Context context, String boardDescription, List<BoardItem> items, RequestManager glideManager, OnItemClickListener listener) {
        this.boardDescription = boardDescription;
        this.items = items;
        this.glideManager = glideManager;
        this.listener = listener;
        
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.board_item_icon_w);
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.board_item_icon_h);
    }
    
    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list.
     */
    public void setItems(List<BoardItem> items, String desc) {
        this.items = items;
        boardDescription = desc;
    }
    
    public interface OnItemClickListener {
        void onItemClick(BoardItem item);
    }
    
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View sectionView;
        public TextView labelView;
        public ImageView iconView;
        public TextView nameView;
        public TextView descView;
        public View topDividerView;
        public View bottomDividerView;
        public View spacingView;
        
        public ItemViewHolder(View itemView) {
            super(itemView);
            
            sectionView = itemView.findViewById(R.id.v_section);
            labelView = (TextView)itemView.findViewById(R.id.tv_label);
            iconView = (ImageView)itemView.findViewById(R.id.iv_icon);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
            descView = (TextView)itemView.findViewById(R.id.tv_desc);
            topDividerView = itemView.findViewById(R.id.v_top_div);
            bottomDividerView = itemView.findViewById(R.id.v_bottom_div);
            spacingView = itemView.findViewById(R.id.v_spacing);
            itemView.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View v) {
            // The tag is written at the end of bindItemView; a missing tag gives -1, and a bad
            // position yields a null item, so neither case reaches the listener.
            int pos = (v.getTag() != null) ? (Integer)v.getTag() : -1;
            if (pos < 0) {
                return;
            }
            
            BoardItem item = getItemAt(pos);
            if (item == null) {
                return;
            }
            
            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }
    
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        
        public LoadingViewHolder(View loadingItemView) {
            super(loadingItemView);
            
            progressBar = (ProgressBar)loadingItemView.findViewById(R.id.progressBar1);
        }
    }
    
    private View inflateLayout(ViewGroup parent, int resId) {
        return LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
    }
    
    private void bindItemView(ItemViewHolder holder, int position) {
        BoardItem item = getItemAt(position);
        if (holder == null || item == null) {
            return;
        }
        
        Context context = holder.itemView.getContext();
        boolean isFree = isEmptyText(item._id);
        // Only the free board at position 0 gets the section header; for example, a named board at
        // position 0 does not.
        boolean isFirst = (position == 0 && isFree) ? true : false;
        
        if (isFirst) {
            holder.labelView.setText(getTimelineLabel(context, getItemCount()));
            holder.sectionView.setVisibility(View.VISIBLE);
            holder.spacingView.setVisibility(View.VISIBLE);
        } else {
            holder.sectionView.setVisibility(View.GONE);
            holder.spacingView.setVisibility(View.GONE);
            // isFirst is always false inside this branch, so the top divider is hidden here.
            holder.topDividerView.setVisibility((isFirst) ? View.VISIBLE : View.GONE);
        }
        
        loadIcon(item, holder.iconView);
        holder.nameView.setText(getItemTitle(context, item));
        String desc = getDescription(context, item, boardDescription);
        
        // Visibility is set on both paths because recycled holders keep the state from their
        // previous row.
        if (isEmptyText(desc)) {
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.descView.setText(desc);
            holder.descView.setVisibility(View.VISIBLE);
        }
        
        // Written last so onClick can map the row back to its position.
        holder.itemView.setTag(position);
    }
    
    private void loadIcon(BoardItem item, ImageView iconView) {
        RequestBuilder builder = null;
        // A non-empty thumb_url loads the remote thumbnail with the added-board drawable as both
        // placeholder and error image. Otherwise a local drawable is used: the fixed-board image
        // for the free board or an all-members-public board, and the added-board image for any
        // other board. Either request is then resized to iconWidth by iconHeight.
        boolean hasThumb = (item.photo != null && !isEmptyText(item.photo.thumb_url)) ? true : false;
        
        if (hasThumb) {
            builder = glideManager.load(item.photo.getThumbUrl())
                    .error(R.drawable.img_added_board)
                    .placeholder(R.drawable.img_added_board);
        } else {
            int resId = (isEmptyText(item._id) || isPublicBoard(item._id)) ? R.drawable.img_fixed_board : R.drawable.img_added_board;
            builder = glideManager.load(resId);
        }
        
        ((RequestBuilder) builder.override(iconWidth, iconHeight)).into(iconView);
    }
    
    /**
     * Any exception from Boards.isAllMembersPublic is printed and treated as not public.
     */
    private boolean isPublicBoard(String boardId) {
        try {
            return Boards.isAllMembersPublic(boardId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    private String getItemTitle(Context context, BoardItem item) {
        if (isEmptyText(item._id)) {
            return getStringOrEmpty(context, R.string.label_free_board);
        }
        
        // A null or empty name gives an empty title rather than null.
        return TextUtils.isEmpty(item.name) ? "" : item.name;
    }
    
    private String getDescription(Context context, BoardItem item, String boardDescription) {
        if (isEmptyText(item._id)) {
            // String.format fills the format specifiers in the free-board message with
            // boardDescription.
            return String.format(getStringOrEmpty(context, R.string.msg_free_board_desc), boardDescription);
        }
        
        return (isEmptyText(item.desc)) ? "" : item.desc;
    }
    
    /**
     * lastNumber is not read, so the label is the plain resource text.
     */
    private String getTimelineLabel(Context context, int lastNumber) {
        labelBuilder.setLength(0);
        labelBuilder.append(getStringOrEmpty(context, R.string.label_timeline));
        return labelBuilder.toString();
    }
    
    /**
     * Returns null for a null list or a negative position, and also for a position past the end,
     * where the exception is caught and printed.
     */
    private BoardItem getItemAt(int pos) {
        if (items == null || pos < 0) {
            return null;
        }
        
        try {
            return items.get(pos);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    private boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(inflateLayout(parent, R.layout.layout_loading_item));
        }
    
        return new ItemViewHolder(inflateLayout(parent, R.layout.item_board_list_row));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        
        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingItemHolder = (LoadingViewHolder)holder;
            loadingItemHolder.progressBar.setIndeterminate(true);
        } else {
            bindItemView((ItemViewHolder)holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With items [A, B, null], positions 0 and 1 are ITEM and 2 is LOADING; a null at position
        // 0 stays ITEM, and bindItemView then returns without binding it.
        if (items == null || items.isEmpty() || position < 0) {
            return VIEW_TYPE_EMPTY;
        }
        
        BoardItem item = null;
        
        try {
            item = items.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            // An out-of-range position is drawn as a normal item.
            return VIEW_TYPE_ITEM;
        }
        
        if (position > 0 && item == null) {
            return VIEW_TYPE_LOADING;
        }
    
        return VIEW_TYPE_ITEM;
    }
    
    /**
     * Expects a non-null list. Appending null after at least one real item makes the new last row
     * a loading row.
     */
    public void setLoading(BoardItem item) {
        items.add(item);
        notifyDataSetChanged();
    }
    
    /**
     * Returns an empty string for an empty list, and also when the last entry is null, such as a
     * loading placeholder.
     */
    public String getLastItemRegDate() {
        if (getItemCount() <= 0) {
            return "";
        }
        
        return items.get(getItemCount() - 1) != null ? items.get(getItemCount() - 1).reg_dt : "";
    }
    
    private String getStringOrEmpty(Context context, int resId) {
        return (context != null) ? context.getString(resId) : "";
    }
}
