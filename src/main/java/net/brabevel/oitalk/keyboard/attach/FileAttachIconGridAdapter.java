/*
 * Feeds a GridView with attach icons: each cell is inflated once with a VHItem holder kept in its
 * tag, then rebound with the icon background, label text and a click listener that hands the bound
 * FileAttachIcon to the OnItemClickListener given at construction. A null list shows an empty
 * grid, and setItems swaps the list and asks the grid to redraw.
 */
package net.brabevel.oitalk.keyboard.attach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.brabevel.oitalk.R;

/**
 * 첨부 icon grid adapter
 */
public class FileAttachIconGridAdapter extends BaseAdapter{
    private Context context;
    private List<FileAttachIcon> items;
    private OnItemClickListener itemClickListener = null;
    public FileAttachIconGridAdapter(Context context, List<FileAttachIcon> items,
                                     OnItemClickListener itemClickListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    private VHItem createViewHolder(View convertView) {
        VHItem vh = new VHItem();
        vh.vIcon = convertView.findViewById(R.id.v_icon);
        vh.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
        return vh;
    }

    private View createItemView(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.file_attach_icon_item,
                parent, false);
        view.setTag(createViewHolder(view));
        return view;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public FileAttachIcon getItem(int position) {
        try {
            return items.get(position);
        }catch (IndexOutOfBoundsException ioobe) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells already carry their holder in the tag, so only brand-new cells are
        // inflated.
        if(convertView == null) {
            convertView = createItemView(parent);
        }

        VHItem vh = (VHItem) convertView.getTag();
        final FileAttachIcon item = getItem(position);
        if(vh != null && item != null) {
            vh.vIcon.setBackgroundResource(item.getIconResId());
            vh.tvLabel.setText(item.getLabelResId());
            // The listener is replaced on every bind, so a recycled cell reports the item now at
            // its position rather than the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null)
                        itemClickListener.onItemClick(item);
                }
            });
        }
        return convertView;
    }

    public void setItems(List<FileAttachIcon> items){
        // notifyDataSetChanged makes the grid ask getCount and getView again for the new list.
        this.items = items;
        notifyDataSetChanged();
    }

    public class VHItem {
        public View vIcon;
        public TextView tvLabel;
    }

    public interface OnItemClickListener{
        void onItemClick(FileAttachIcon item);
    }
}
