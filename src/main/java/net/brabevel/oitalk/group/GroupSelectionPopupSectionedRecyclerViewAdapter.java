/*
 * Supplies view holders for a sectioned group-selection popup. View type -1 becomes a section row
 * built from the popup's section layout. Every other type is left to SectionedRecyclerViewAdapter.
 */
package net.brabevel.oitalk.group;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class GroupSelectionPopupSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {
	public GroupSelectionPopupSectionedRecyclerViewAdapter(Context context, BaseRecyclerViewAdapter rvAdapter,
			OnRecyclerItemClickListener listener) {
		super(context, rvAdapter, listener);
	}

	@NonNull
	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseViewHolder holder;

		switch (viewType) {
			// Section rows use view type -1; item rows keep whatever type the base sectioned
			// adapter assigns.
			case -1:
				holder = new VHSection(inflate(R.layout.layout_group_selection_popup_section_item_row, parent), getListener());
				break;

			default:
				// Non-section types are created by the base class, so this adapter only adds the
				// section row layout.
				holder = super.onCreateViewHolder(parent, viewType);
				break;
		}

		return holder;
	}
}
