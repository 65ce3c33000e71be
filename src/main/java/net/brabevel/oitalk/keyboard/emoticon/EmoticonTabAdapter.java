/*
 * A RecyclerView adapter that shows one icon per emoticon tab and marks exactly one of them as
 * selected. The selected index is read from PreferenceUtil when the adapter is built and again in
 * setItems. If it points past the end of the list it is reset to 0, and setCurrentTab saves any
 * change back to the preference. Each TabViewHolder sends clicks to the shared
 * OnEmoticonTabClickListener with the tab's pack name. The adapter then rebinds every row so that
 * only the clicked tab shows as selected.
 */
package net.brabevel.oitalk.keyboard.emoticon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;

public class EmoticonTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<EmoticonTab> tabs = null;
    private OnEmoticonTabClickListener listener = null;
    private RequestManager requestManager = null;

    /**
     * 현재 선택된 상태의 인덱스
     */
    private int currentTab = 0;

    public EmoticonTabAdapter(Context context, List<EmoticonTab> tabs, final OnEmoticonTabClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tabs = tabs;
        this.listener = listener;
        this.requestManager = Glide.with(context);

        this.currentTab = PreferenceUtil.getInstance(context).getEmoticonNormalIconSelected();

        // A stored index past the end is reset and the reset is saved. For example, a stored 5
        // with three tabs (last index 2) becomes 0. An empty list gives size - 1 = -1, so any
        // stored index of 0 or more is reset to 0.
        if (this.tabs != null && this.getCurrentTab() > this.tabs.size() - 1) {
            this.setCurrentTab(0);
        }
    }

    private void bindTab(TabViewHolder holder, int position) {
        EmoticonTab item = getItem(position);

        // getItem yields null when the list is null or the position is out of range; the row is
        // then left as it was.
        if (item == null) {
            return;
        }

        holder.icon.setImageDrawable(item.getDrawable(context));
        holder.updateSelection(position);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Returns null instead of throwing when the list is null or the position is out of range. This
     * lets onClick check for null even when getAdapterPosition returns NO_POSITION (-1).
     */
    public EmoticonTab getItem(int position) {
        EmoticonTab item = null;

        try {
            if (this.tabs != null) {
                item = this.tabs.get(position);
            }
        } catch (IndexOutOfBoundsException e) {
        }

        return item;
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (this.tabs != null) {
            itemCount = this.tabs.size();
        }

        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder creates only TabViewHolder instances.
        bindTab((TabViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  this.inflater.inflate(R.layout.emoticon_tab_icon, parent, false);
        return new TabViewHolder(view, this.listener);
    }

    public void setCurrentTab(int tab) {
        currentTab = tab;
        // Saving the index here lets the next constructor or setItems call restore the same tab.
        PreferenceUtil.getInstance(context).setEmoticonNormalIconSelected(tab);
    }

    public void setItems(List<EmoticonTab> tabs) {

        this.tabs = tabs;

        this.currentTab = PreferenceUtil.getInstance(context).getEmoticonNormalIconSelected();

        if (this.tabs != null && this.getCurrentTab() > this.tabs.size() - 1) {
            this.setCurrentTab(0);
        }

        // Rebinds every row so that both the icons and the selection match the new list and the
        // re-read index.
        notifyDataSetChanged();
    }

    class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;

        private OnEmoticonTabClickListener listener = null;

        public TabViewHolder(View itemView, final OnEmoticonTabClickListener listener) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.iv_icon);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public void updateSelection(int position) {
            View view = this.itemView;
            if (view == null) {
                return;
            }

            view.setSelected(EmoticonTabAdapter.this.getCurrentTab() == position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (this.listener != null) {
                EmoticonTab item = EmoticonTabAdapter.this.getItem(position);
                if (item == null) {
                    return;
                }

                // The selection is stored before the listener runs. Rebinding all rows afterwards
                // clears the highlight on the previously selected tab.
                EmoticonTabAdapter.this.setCurrentTab(position);
                this.listener.onTabClick(item.getPackName());
                EmoticonTabAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
