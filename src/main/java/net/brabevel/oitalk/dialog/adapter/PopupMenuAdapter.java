/*
 * Shows LBItem entries as text-only rows in a RecyclerView, built on the project's
 * BaseRecyclerViewAdapter, which holds the items, context and click listener. onCreateViewHolder
 * inflates the row layout and gives each new holder the adapter's listener. A holder reports a tap
 * as the row's adapter position, and onBind sets the label's text, color and gravity from the
 * item.
 */
package net.brabevel.oitalk.dialog.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;

public class PopupMenuAdapter extends BaseRecyclerViewAdapter<LBItem, OnRecyclerItemClickListener, BaseViewHolder<LBItem, OnRecyclerItemClickListener>> {

	private class PopupItemHolder extends BaseViewHolder<LBItem, OnRecyclerItemClickListener> {

		private TextView label;
		/**
		 * The label's colors as inflated from the layout, captured once so a recycled holder can
		 * go back to them.
		 */
		private ColorStateList defaultColors;
		
		public PopupItemHolder(View itemView, OnRecyclerItemClickListener listener) {
			super(itemView, listener);
			label = (TextView) findViewById(R.id.tv_label);
			defaultColors = label.getTextColors();
			// Taps anywhere on the row, not only on the label, count as a click.
			itemView.setOnClickListener(V -> onRowClicked(V));
		}

		private void onRowClicked(View view) {
			if (getListener() != null) {
				// Reports the position rather than the item, so the listener looks the item up in
				// its own list.
				getListener().onItemClicked(getAbsoluteAdapterPosition());
			}
		}
		
		@Override
		public void onBind(LBItem item, @NonNull List<Object> payloads) {
			label.setText(item.getText());

			// With no context only the text is set, and color and gravity stay as they were.
			if (getContext() != null) {
				// -1 means no color was set. The label then gets back the color from the layout.
				if (item.getColorId() != -1) {
					// 아이템에 설정된 색상으로 적용한다.
					label.setTextColor(ContextCompat.getColor(getContext(), item.getColorId())); 
				} else {
					// Needed because holders are recycled: without it a row could keep the color
					// of an item bound to it earlier.
					label.setTextColor(defaultColors);
				}

				// With -1 the label keeps the gravity it already has, from the layout or from an
				// earlier bind.
				if (item.getTextGravity() != -1) {
					// 아이템에 설정된 텍스트 정렬값을 적용한다.
					label.setGravity(item.getTextGravity());
				}
			}
		}

	}
	
	public PopupMenuAdapter(Context context, List<LBItem> listItems, OnRecyclerItemClickListener listener) {
		super(context, listener);
		setItems(listItems);
	}

	@Override
	public BaseViewHolder<LBItem, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = inflate(R.layout.layout_overflow_menu_list_item_row, parent, false);
		return new PopupItemHolder(itemView, getListener());
	}

}
