/*
 * Adapts a list of Group items for a RecyclerView. Each row is a VHOicall that shares one
 * thumbnail request and one checkbox-visibility flag, both fixed at construction. Item ids come
 * from each Group, and a new list is applied by diffing it against the current items with a
 * GroupItemDiffCallback.
 */
package net.brabevel.oitalk.settings.oicall.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.GroupItemDiffCallback;
import net.brabevel.oitalk.settings.oicall.adapter.vh.VHOicall;

public class OicallListAdapter extends BaseRecyclerViewAdapter<Group,
		OnRecyclerItemClickListener,
		BaseViewHolder<Group, OnRecyclerItemClickListener>> {

	private GlideRequest<Drawable> thumbRequest;
	private boolean checkboxVisible;

	public OicallListAdapter(Context context, OnRecyclerItemClickListener listener, GlideRequests glideRequest, boolean visible) {
		super(context, listener);
		// Built once, so every row starts from the same fitCenter drawable request instead of
		// configuring its own.
		thumbRequest = glideRequest.asDrawable().fitCenter();
		checkboxVisible = visible;
	}

	@Override
	public long getItemId(int position) {
		Group item = getItem(position);
		// A position with no item yields -1 rather than throwing.
		if (item == null) return -1L;
		return item.getItemId();
	}
	
	@Override
	public BaseViewHolder<Group, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new VHOicall(inflate(R.layout.layout_representative_oicall_settings_item_row, parent), getListener(), thumbRequest, checkboxVisible);
	}

	@Override
	public void setItems(List<Group> items) {
		// The old list comes from getItems before updateItems replaces it, so the diff compares
		// current contents against the incoming list.
		GroupItemDiffCallback diffCallback = new GroupItemDiffCallback(getItems(), items);
		updateItems(items, diffCallback);
	}
}
