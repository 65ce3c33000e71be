/*
 * Keeps its rows in its own Board list rather than in ArrayAdapter's storage, which the super
 * constructor leaves empty, so getCount, getItem and getItemId are overridden to read that field.
 * setItems only swaps the list and does not call notifyDataSetChanged, so the caller must do so
 * for the ListView to redraw.
 */
package net.brabevel.oitalk.group.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.group.adapter.vh.VHGroupNews;

/**
 * ListView adapter of the group news rows. Each row is drawn by VHGroupNews, the same row the
 * newer news list uses; the ListView itself handles the item clicks.
 */
public class GroupNewsAdapter extends ArrayAdapter<Board> {
    private final LayoutInflater inflater;
    private final GlideRequests glideRequests;
    private List<Board> items;

    public GroupNewsAdapter(Context context, int resource, List<Board> items, String groupId, GlideRequests glideRequests) {
        super(context, resource);
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount never meets null.
        this.items = items != null ? items : new ArrayList<Board>();
        this.glideRequests = glideRequests;
    }

    public void setItems(List<Board> items) {
        this.items = items != null ? items : new ArrayList<Board>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Board getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Board item = getItem(position);
        // Without an item, the position serves as the id.
        return item != null ? item.getItemId() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VHGroupNews holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_news_item_row, parent, false);
            // A holder is built once per inflated row and kept in the view tag, so recycled rows
            // skip the inflate and the lookup.
            holder = new VHGroupNews(convertView, null, glideRequests.asDrawable());
            // The row's own click listener would swallow the ListView's item click.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (VHGroupNews) convertView.getTag();
        }

        Board item = getItem(position);
        if (item != null) {
            holder.onBind(item, Collections.emptyList());
        }
        return convertView;
    }
}
