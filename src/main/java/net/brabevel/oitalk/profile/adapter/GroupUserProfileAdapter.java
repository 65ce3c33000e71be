/*
 * Lists profile fields in a RecyclerView, using a full row for items of type 1 and an empty row
 * for any other type or a missing item. bindItem fills a row and stores its position as a tag on
 * the content and call views. The click handler reads that tag back, looks up the item, and
 * forwards phone items to the OnCallListener. Phone rows with a number get the call button and the
 * row's original content height. Other rows get a fixed short height and no button, so recycled
 * holders are reset on every bind.
 */
package net.brabevel.oitalk.profile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.profile.OnCallListener;
import net.brabevel.oitalk.profile.data.ProfileItem;

public class GroupUserProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ProfileItem> items = null;
    private LayoutInflater inflater = null;
    private OnCallListener callListener = null;

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View iconView;
        public LinearLayout blankView;
        public View callView;
        public TextView labelView;
        public TextView contentView;
        /**
         * Height of the content view from the inflated layout, kept so phone rows can restore it
         * after a recycled holder was shrunk for a non-phone item.
         */
        public int contentHeight;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.blankView = itemView.findViewById(R.id.v_blank);
            this.iconView = itemView.findViewById(R.id.v_icon);
            this.callView = itemView.findViewById(R.id.v_call);
            this.labelView = itemView.findViewById(R.id.tv_label);
            this.contentView = itemView.findViewById(R.id.tv_content);
            this.contentHeight = this.contentView.getLayoutParams().height;

            this.callView.setOnClickListener(this);
            this.contentView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (callListener == null) {
                return;
            }

            // -1 stands for an untagged view, for example a click before the first bind, and the
            // click is then ignored.
            int position = -1;

            if (v.getTag() != null) {
                position = (int) v.getTag();
            }

            if (position < 0) {
                return;
            }

            ProfileItem item = getItem(position);

            if (item == null) {
                return;
            }

            // Only phone items react to clicks; other fields ignore them.
            if (item.getId() == ProfileItem._ID.PHONE) {
                int id = v.getId();
                if (id == R.id.v_call) {
                    // The call button starts onOiCall when the item has it active, while tapping
                    // the number always starts an ordinary call.
                    if (item.isOicallActive()) {
                        callListener.onOiCall();
                    } else {
                        callListener.onCall();
                    }
                } else if (id == R.id.tv_content) {
                    callListener.onCall();
                }
            }
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public GroupUserProfileAdapter(Context context, OnCallListener callListener) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.callListener = callListener;
    }

    private void bindItem(ItemViewHolder holder, int position) {
        ProfileItem item = getItem(position);

        if (item == null) {
            return;
        }

        // Adds top spacing only above the first row.
        holder.blankView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.iconView.setBackgroundResource(item.getResId());
        holder.labelView.setText(item.getLabel());

        // A phone item with an empty number is laid out like a plain field, without the call
        // button.
        if (item.getId() == ProfileItem._ID.PHONE && !TextUtils.isEmpty(item.getData())) {
            ViewGroup.LayoutParams phoneParams = holder.contentView.getLayoutParams();
            phoneParams.height = holder.contentHeight;
            holder.contentView.setLayoutParams(phoneParams);
            holder.contentView.setBackgroundResource(R.drawable.o_profile_phone_number_bg);
            holder.callView.setVisibility(View.VISIBLE);
            holder.callView.setBackgroundResource(item.isOicallActive() ? R.drawable.icon_o_profile_o_call : R.drawable.icon_o_profile_call);
        } else {
            // The cast requires the content view to sit in a LinearLayout, and 21.5dp is converted
            // to pixels for the screen's density.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentView.getLayoutParams();
            params.height = CommonUtil.dp2px(holder.itemView.getContext(),21.5f);
            holder.contentView.setLayoutParams(params);
            holder.contentView.setBackgroundResource(android.R.color.transparent);
            holder.callView.setVisibility(View.GONE);
        }

        holder.contentView.setText(item.getData());
        // Tags are refreshed on every bind so a recycled holder reports its current position to
        // onClick.
        holder.contentView.setTag(position);
        holder.callView.setTag(position);
    }

    private ProfileItem getItem(int position) {
        // A null list or a negative or past-the-end position gives null instead of throwing.
        if (items == null || position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return items.get(position);
    }

    private View inflate(int layoutRes, ViewGroup parent) {
        return inflater.inflate(layoutRes, parent, false);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        ProfileItem item = getItem(position);
        // A missing item maps to type 0, which onCreateViewHolder turns into an empty row.
        return item != null ? item.getType() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            bindItem((ItemViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new ItemViewHolder(inflate(R.layout.layout_group_user_profile_list_item_row, parent));
            default:
                return new EmptyViewHolder(inflate(R.layout.layout_group_user_profile_list_empty_row, parent));
        }
    }

    /**
     * Replaces the list reference without notifying RecyclerView, so the caller must trigger a
     * refresh.
     */
    public void setItems(List<ProfileItem> items) {
        this.items = items;
    }
}
