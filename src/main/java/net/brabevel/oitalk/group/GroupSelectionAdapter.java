/*
 * Binds groups to two row layouts: invitation rows for groups whose type is "inv" and ordinary
 * rows for all others. Both row types share one center-cropped Glide drawable request built once
 * in the constructor.
 */
package net.brabevel.oitalk.group;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Group;

public class GroupSelectionAdapter extends BaseRecyclerViewAdapter<Group, OnRecyclerItemClickListener, BaseViewHolder<Group, OnRecyclerItemClickListener>> {
    public static final int VT_INV = 1;
    public static final int VT_DEF = 2;

    private GlideRequest<Drawable> glideRequest;

    public GroupSelectionAdapter(Context context, OnRecyclerItemClickListener clickListener, GlideRequests glideRequests) {
        super(context, clickListener);
        glideRequest = glideRequests.asDrawable().centerCrop();
    }

    /**
     * Uses the group's own id so the stable ids set by the activity survive list changes. When
     * there is no group at that position, it falls back to the base adapter's id.
     */
    @Override
    public long getItemId(int pos) {
        Group group = getItem(pos);
        return (group != null) ? group.getItemId() : super.getItemId(pos);
    }

    /**
     * Calling equals on the literal means a group with a null type becomes an ordinary row. The
     * group itself must not be null, because its field is read directly.
     */
    @Override
    public int getItemViewType(int position) {
        Group group = getItem(position);
        return "inv".equals(group.type) ? VT_INV : VT_DEF;
    }

    @Override
    public BaseViewHolder<Group, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;

        // The view type from getItemViewType selects the layout and holder class. Both holders
        // receive the same listener and the same shared Glide request.
        if(viewType == VT_INV) {
            viewHolder = new VHInvGroupSelection(
                    inflate(R.layout.layout_group_selection_invitaion_list_item_row, parent),
                    getListener(),
                    glideRequest
            );
        } else {
            viewHolder = new VHGroupSelection(
                    inflate(R.layout.layout_group_selection_list_item_row, parent),
                    getListener(),
                    glideRequest
            );
        }

        return viewHolder;
    }
}
