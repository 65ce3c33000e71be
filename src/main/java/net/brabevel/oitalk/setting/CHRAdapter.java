/*
 * Keeps its own copy of the PCSItem list. Each item's view type picks one of three layouts when a
 * holder is created. The holder looks up five optional views, and any of them can be absent
 * depending on which layout was inflated. bind fills only the views that exist and attaches a
 * click handler only to enabled plain items, which reports the item to the listener given at
 * construction.
 */
package net.brabevel.oitalk.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.organization.service.data.PCSItem;

/**
 * ChameleonRegistrationActivity의 항목 목록. PCSItem의 viewType으로 머리(안심번호), 항목, 꼬리 행을 고르고,
 * 항목 행을 누르면 OnEventListener.onClick으로 그 항목을 넘긴다.
 */
public class CHRAdapter extends RecyclerView.Adapter<CHRAdapter.VH> {

    public interface OnEventListener {
        void onClick(PCSItem item);
    }

    private final Context context;
    private final List<PCSItem> items = new ArrayList<>();
    private final OnEventListener listener;

    public CHRAdapter(Context context, List<PCSItem> items, OnEventListener listener) {
        this.context = context;
        this.listener = listener;
        setItems(items);
    }

    /**
     * The list is copied; a null list leaves it empty.
     */
    public void setItems(List<PCSItem> items) {
        // The caller's list is copied, so later changes to it do not reach the adapter.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This value comes back as viewType in onCreateViewHolder and selects the layout.
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId;
        // Anything other than header or footer, including T_ITEM, uses the row layout.
        switch (viewType) {
            case PCSItem.T_HEADER:
                layoutId = R.layout.layout_chr_list_item_header;
                break;
            case PCSItem.T_FOOTER:
                layoutId = R.layout.layout_chr_list_item_footer;
                break;
            default:
                layoutId = R.layout.layout_chr_list_item_row;
                break;
        }
        // Passing parent with attach false gives the view the parent's layout params while leaving
        // it to RecyclerView to attach.
        return new VH(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(items.get(position));
    }

    class VH extends RecyclerView.ViewHolder {
        private final TextView sectionView;
        private final TextView labelView;
        private final TextView dataView;
        private final TextView descView;
        private final View nextIcon;

        VH(View itemView) {
            super(itemView);
            // findViewById returns null when the inflated layout has no view with that id; bind
            // null-checks every field for this reason.
            sectionView = itemView.findViewById(R.id.tv_section);
            labelView = itemView.findViewById(R.id.tv_label);
            dataView = itemView.findViewById(R.id.tv_data);
            descView = itemView.findViewById(R.id.tv_desc);
            nextIcon = itemView.findViewById(R.id.v_icon_next);
        }

        void bind(final PCSItem item) {
            if (sectionView != null) {
                sectionView.setText(item.getSection());
                // The text is set even when the section is hidden. It shows only when the item's
                // flag is on and the text is not empty.
                sectionView.setVisibility(item.isSectionVisible() && !TextUtils.isEmpty(item.getSection()) ? View.VISIBLE : View.GONE);
            }
            if (labelView != null) {
                labelView.setText(item.getLabel());
                // Only a positive value is treated as a colour resource id. For 0 or below, the
                // text colour is left as it is.
                if (item.getLabelColor() > 0) {
                    labelView.setTextColor(ContextCompat.getColor(context, item.getLabelColor()));
                }
            }
            if (dataView != null) {
                // An empty value shows the hint instead.
                boolean empty = TextUtils.isEmpty(item.getData());
                // For example, with data "" and hint "Enter", the view shows "Enter"; with data
                // "A1", it shows "A1".
                dataView.setText(empty ? item.getHint() : item.getData());
                if (item.getDataColor() > 0) {
                    dataView.setTextColor(ContextCompat.getColor(context, item.getDataColor()));
                }
            }
            if (descView != null) {
                descView.setText(item.getDesc());
                // Empty descriptions are removed from the layout (GONE) rather than left as blank
                // space.
                descView.setVisibility(TextUtils.isEmpty(item.getDesc()) ? View.GONE : View.VISIBLE);
            }
            if (nextIcon != null) {
                nextIcon.setVisibility(item.isNextIconVisible() ? View.VISIBLE : View.GONE);
            }

            // Only enabled items of the plain item type can be opened.
            if (item.getViewType() == PCSItem.T_ITEM && item.isEnable()) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener is allowed: the tap is then ignored.
                        if (listener != null) {
                            listener.onClick(item);
                        }
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }
}
