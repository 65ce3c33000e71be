/*
 * Feeds a list of MenuModel rows, each an icon and a text, to a list widget through the
 * BaseAdapter contract. getView reuses a recycled row when it is given one and otherwise inflates
 * list_menu_row. A new row stores a MenuRowHolder in its tag, so the icon and text views are
 * looked up once per inflated row instead of on every bind.
 */
package net.brabevel.oitalk.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.adapter.model.MenuModel;

public class MenuListAdapter extends BaseAdapter {

	/**
	 * Caches the two child views of one row; it is created together with the row and kept in the
	 * row's tag.
	 */
	class MenuRowHolder {
		public TextView label;
		public ImageView icon;
	}
	
	private ArrayList<MenuModel> items;
	private Context context;
	private LayoutInflater inflater;
	
	public MenuListAdapter(Context context, ArrayList<MenuModel> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	private MenuRowHolder createViewHolder(View rowView) {
		MenuRowHolder viewHolder = new MenuRowHolder();
		viewHolder.icon = (ImageView)rowView.findViewById(R.id.iv_icon);
		viewHolder.label = (TextView)rowView.findViewById(R.id.tv_text);
		return viewHolder;
	}
	
	private View createRowView(ViewGroup parent) {
		View view = inflater.inflate(R.layout.list_menu_row, parent, false);
		view.setTag(createViewHolder(view));
		return view;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the widget asks for no rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public MenuModel getItem(int position) {
		// Positions outside the list throw from ArrayList.get; there is no bounds check here.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs are not stable if items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if (rowView == null) {
			rowView = createRowView(parent);
		}

		MenuRowHolder viewHolder = (MenuRowHolder) rowView.getTag();
		MenuModel model = getItem(position);
		// A row whose tag is not set, or a null model, is returned without binding.
		if (viewHolder != null && model != null) {
			viewHolder.icon.setImageResource(model.getIcon());
			viewHolder.label.setText(model.getText());
		}
		
		return rowView;
	}

}
