/*
 * Feeds Group items to a group-selection popup list. Each row gets one of two layouts, chosen by
 * the item's type string. Both view-holder kinds receive the adapter's click listener and a single
 * Glide drawable request. That request is built once in the constructor and shared by every row.
 */
package net.brabevel.oitalk.group;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Group;

/**
 * 그룹 선택 팝업 어댑터
 */
public class GroupSelectionPopupAdapter extends
		BaseRecyclerViewAdapter<Group, OnRecyclerItemClickListener, BaseViewHolder<Group, OnRecyclerItemClickListener>> {
	/**
	 * View type for items whose type field equals "inv"; any other value, including null, maps to
	 * VT_DEF.
	 */
	public static final int VT_INV = 1;
	public static final int VT_DEF = 2;

	private GlideRequest<Drawable> glideRequest;

	/**
	 * constructor
	 */
	public GroupSelectionPopupAdapter(Context context, OnRecyclerItemClickListener listener, GlideRequests glideRequest) {
		super(context, listener);
		// Builds the center-cropped drawable request once so each holder reuses it instead of
		// configuring its own.
		this.glideRequest = glideRequest.asDrawable().centerCrop();
	}

	@Override
	public long getItemId(int position) {
		Group item = getItem(position);
		// Uses the item's own id for stable ids, falling back to the base id when no item exists
		// at that position.
		return item != null ? item.getItemId() : super.getItemId(position);
	}

	@Override
	public int getItemViewType(int position) {
		Group item = getItem(position);
		// Comparing the constant first means a null type yields VT_DEF, but a null item from
		// getItem would throw here.
		return "inv".equals(item.type) ? VT_INV : VT_DEF;
	}

	@Override
	public BaseViewHolder<Group, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
		// The type returned by getItemViewType picks the row layout and its matching view holder.
		if (viewType == VT_INV) {
			return new VHInvGroupSelectionPopup(inflate(R.layout.layout_inv_group_selection_popup_list_item_row, parent),
					getListener(), glideRequest);
		}
		return new VHGroupSelectionPopup(inflate(R.layout.layout_group_selection_popup_list_item_row, parent), getListener(),
				glideRequest);
	}
}
