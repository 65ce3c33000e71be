/*
 * A RecyclerView adapter for a timeline's board list. Each BoardItem becomes a row, and a null
 * entry after position 0 becomes a loading spinner. An item with an empty _id is treated as the
 * free board: it gets a fixed title, a description built from the group name and a fixed image. At
 * position 0 it also gets a timeline section header. Taps resolve the item through the position
 * stored in the row's tag. setLoading appends and notifies, while setItems only swaps the list.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.group.board.timeline.data.Boards;
import net.brabevel.oitalk.organization.GroupData;

public class TimelineBoardListAdapter
	extends
		RecyclerView.Adapter< RecyclerView.ViewHolder >
{
	//타임라인 게시판 목록 표시
	public interface OnItemClickListener
	{
		void onItemClick(BoardItem item);
	}

	/**
	 * EMPTY is returned for an empty list, but onCreateViewHolder builds an item row for every
	 * type except LOADING.
	 */
	public final int VIEW_TYPE_EMPTY = -1;
	public final int VIEW_TYPE_ITEM = 0;
	public final int VIEW_TYPE_LOADING = 1;
	private Context context = null;
	private List<BoardItem> items = null;
	private OnItemClickListener itemClickListener = null;
	/**
	 * Set when position 0 binds as the free-board header and read when position 1 binds to show
	 * its top divider, so it relies on row 0 binding before row 1.
	 */
	private boolean freeBoardHeaderShown = false;
	private BaseFragment fragment = null;
	class LoadingViewHolder extends RecyclerView.ViewHolder
	{
		public ProgressBar progressBar;
		public LoadingViewHolder(View view)
		{
			super(view);
			progressBar = view.findViewById(R.id.progressBar1);
		}
	}
	class ItemViewHolder
		extends
			RecyclerView.ViewHolder
		implements
			View.OnClickListener
	{
		public View sectionView;
		public TextView labelView;
		public ImageView iconView;
		public TextView nameView;
		public TextView descView;
		public View topDivider;
		public View bottomDivider;
		public View spacingView;
		public ItemViewHolder(@NonNull View itemView)
		{
			super(itemView);
			sectionView = itemView.findViewById(R.id.v_section);
			labelView = itemView.findViewById(R.id.tv_label);
			iconView = itemView.findViewById(R.id.iv_icon);
			nameView = itemView.findViewById(R.id.tv_name);
			descView = itemView.findViewById(R.id.tv_desc);
			topDivider = itemView.findViewById(R.id.v_top_div);
			bottomDivider = itemView.findViewById(R.id.v_bottom_div);
			spacingView = itemView.findViewById(R.id.v_spacing);
			itemView.setOnClickListener(this);
		}
		@Override
		public void onClick(View view)
		{
			// With no tag the position stays -1, getItem returns null, and the tap is ignored.
			int position = -1;
			if (view.getTag() != null){
				position = (Integer) view.getTag();
				if (position < 0){
					return;
				}
			}
			BoardItem item = getItem(position);
			if (item == null){
				return;
			}
			if (itemClickListener != null){
				itemClickListener.onItemClick(item);
			}
		}
	}
	public TimelineBoardListAdapter(Context context, BaseFragment fragment,
	                                List< BoardItem > items, OnItemClickListener
		                                itemClickListener)
	{
		this.context = context;
		this.fragment = fragment;
		this.items = items;
		this.itemClickListener = itemClickListener;
	}
	private void loadBoardImage(BoardItem item, ImageView imageView)
	{
		// A board with a thumbnail loads it, with the added-board image as placeholder and error
		// image. Otherwise the free board, or any board that Boards reports as public to all
		// members, gets the fixed-board image, and the rest get the added-board image.
		RequestBuilder< Drawable > builder = null;
		int resourceId = R.drawable.img_added_board;
		if (item.photo != null && !TextUtils.isEmpty(item.photo.thumb_url)){
			builder = Glide.with(context).load(item.photo.getThumbUrl()).error(R.drawable
				.img_added_board).placeholder(R.drawable.img_added_board);
		}else{
			if (TextUtils.isEmpty(item._id)){
				resourceId = R.drawable.img_fixed_board;
			}else{
				if (isAllMembersPublic(item._id)){
					resourceId = R.drawable.img_fixed_board;
				}
			}
			builder = Glide.with(context).load(resourceId);
		}
		builder.into(imageView);
	}
	private void bindItem(ItemViewHolder holder, int position)
	{
		BoardItem item = getItem(position);
		if (holder == null ||
			item == null){
			return;
		}
		// Only a free-board item in the first row shows the section label and spacing.
		final boolean FIRST_HEADER = (position == 0 && TextUtils.isEmpty(item._id));
		if (FIRST_HEADER){
			freeBoardHeaderShown = true;
			if (holder.labelView != null){
				holder.labelView.setText(getHeaderText(getItemCount()));
			}
			holder.sectionView.setVisibility(View.VISIBLE);
			holder.spacingView.setVisibility(View.VISIBLE);
			holder.topDivider.setVisibility(View.GONE);
		}else{
			holder.sectionView.setVisibility(View.GONE);
			holder.spacingView.setVisibility(View.GONE);
			holder.topDivider.setVisibility(View.GONE);
			if (position == 0){
				freeBoardHeaderShown = false;
			}else if (position == 1){
				if (freeBoardHeaderShown){
					holder.topDivider.setVisibility(View.VISIBLE);
				}
			}
		}
		loadBoardImage(item, holder.iconView);
		holder.nameView.setText(getTitle(item));
		String desc = getDescription(item);
		if (TextUtils.isEmpty(desc)){
			holder.descView.setVisibility(View.GONE);
		}else{
			holder.descView.setText(desc);
			holder.descView.setVisibility(View.VISIBLE);
		}
		// onClick reads this tag back to find the item.
		holder.itemView.setTag(position);
	}
	private String getDescription(BoardItem item)
	{
		// The free board's description is a format string filled with the current group name.
		if (TextUtils.isEmpty(item._id)){
			return String.format(context.getString(R.string.msg_free_board_desc),
				GroupData.getGroupName());
		}else{
			return TextUtils.isEmpty(item.desc) ? "" : item.desc;
		}
	}
	/**
	 * Returns null for a null list, a negative position or an out-of-range index, printing the
	 * exception in the last case.
	 */
	private BoardItem getItem(int position)
	{
		if (items == null || position < 0){
			return null;
		}
		BoardItem item = null;
		try{
			item = items.get(position);
		}catch(IndexOutOfBoundsException exception){
			exception.printStackTrace();
		}
		return item;
	}
	private String getHeaderText(int count)
	{
		String text = "";
		text += context.getString(R.string.label_timeline);
		return text;
	}
	private String getTitle(BoardItem item)
	{
		String title = "";
		if (TextUtils.isEmpty(item._id)){
			title = context.getString(R.string.label_free_board);
		}else{
			title = TextUtils.isEmpty(item.name) ? "" : item.name;
		}
		return title;
	}
	/**
	 * Any exception from Boards is printed and treated as not public.
	 */
	private boolean isAllMembersPublic(String boardId)
	{
		try{
			return Boards.isAllMembersPublic(boardId);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return false;
	}
	@Override
	public int getItemCount()
	{
		return (items != null) ? items.size() : 0;
	}
	@Override
	public int getItemViewType(int position)
	{
		int viewType = VIEW_TYPE_EMPTY;
		if (items == null ||
			items.isEmpty() ||
			position < 0){
			return viewType;
		}
		// A null entry after position 0 is the loading marker; a null at position 0 is still typed
		// as an item, and bindItem then returns without binding it.
		try{
			BoardItem item = items.get(position);
			//마지막 아이템 loading이다
			if (position > 0 && item == null){
				viewType = VIEW_TYPE_LOADING;
			}else{
				viewType = VIEW_TYPE_ITEM;
			}
		}catch(IndexOutOfBoundsException exception){
			exception.printStackTrace();
			viewType = VIEW_TYPE_ITEM;
		}
		return viewType;
	}
	/**
	 * Returns "" for an empty list or when the last entry is null, such as a loading marker.
	 */
	public String getLastItemRegDate()
	{
		String regDate = "";
		if (getItemCount() <= 0){
			return regDate;
		}
		BoardItem item = items.get(getItemCount() - 1);
		if(item != null){
			regDate = item.reg_dt;
		}
		return regDate;
	}
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder
		                                   viewHolder, int position)
	{
		// Loading rows have nothing to bind except an indeterminate spinner.
		if (viewHolder instanceof LoadingViewHolder){
			((LoadingViewHolder)viewHolder).progressBar.setIndeterminate(true);
			return;
		}
		bindItem((ItemViewHolder)viewHolder, position);
	}
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
		@NonNull ViewGroup viewGroup, int viewType
	)
	{
		RecyclerView.ViewHolder viewHolder = null;
		if (viewType == VIEW_TYPE_LOADING){
			viewHolder = new LoadingViewHolder(LayoutInflater
				.from(context).inflate(R.layout.layout_loading_item,
					viewGroup, false));
		}else{
			viewHolder = new ItemViewHolder(LayoutInflater
				.from(context).inflate(R.layout.item_board_list_row,
					viewGroup, false));
		}
		return viewHolder;
	}
	/**
	 * No notify is sent; the caller must refresh the view.
	 */
	public void setItems(List< BoardItem > items)
	{
		this.items = items;
	}
	/**
	 * The list must be non-null. Appending null turns the new last row into the loading type
	 * whenever it lands past position 0.
	 */
	public void setLoading(BoardItem item)
	{
		items.add(item);
		notifyDataSetChanged();
	}

}
