/*
 * Adds section headers to a wrapped item adapter. Header positions use view type -1 and get a
 * VHSection built from the sectioned layout with the shared listener. Every other view type is
 * left to the superclass, which receives the wrapped adapter in the constructor.
 */
package net.brabevel.oitalk.settings.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class CustomerCenterSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {


	public CustomerCenterSectionedRecyclerViewAdapter(@NonNull Context context, @NonNull BaseRecyclerViewAdapter adapter, @NonNull OnRecyclerItemClickListener listener) {
		super(context, adapter, listener);
	}

	@Override
	public @NonNull
	BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		// -1 is the section header view type
		if (viewType == -1) {
			return new VHSection(inflate(R.layout.layout_sectioned, parent), getListener());
		}
		// Any type other than -1, including 0, is created by the superclass.
		return super.onCreateViewHolder(parent, viewType);
	}
}
