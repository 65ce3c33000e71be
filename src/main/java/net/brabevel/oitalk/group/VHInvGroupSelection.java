/*
 * Binds the invitation entry of the group selection list: a fixed invitation background, the
 * group's name and the global pending-invitation count. The constructor looks up the views and
 * routes container taps to the listener with the absolute adapter position, doing nothing when the
 * listener is null.
 */
package net.brabevel.oitalk.group;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Group;

public class VHInvGroupSelection extends BaseViewHolder<Group, OnRecyclerItemClickListener> {
    private ConstraintLayout itemContainer;
    private TextView label;
    private TextView count;

    private GlideRequest<Drawable> glideRequest;
    public VHInvGroupSelection(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener);
        this.glideRequest = glideRequest;

        itemContainer = findViewById(R.id.v_item_container);
        label = findViewById(R.id.tv_label);
        count = findViewById(R.id.tv_count);

        itemContainer.setOnClickListener((view) -> {
            handleItemClick(listener, view);
        });
    }

    private void handleItemClick(OnRecyclerItemClickListener listener, View view) {
        if (listener == null) {
            return;
        }

        listener.onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(Group d, @NonNull List<Object> payloads) {
        itemContainer.setBackgroundResource(R.drawable.group_type_selection_invitaion_bg_selector);

        label.setText(d.getName());
        // The count comes from the badge manager, not from the group, and is read only on bind, so
        // the row shows a new count only after it is rebound; concatenation turns 3 into "3".
        count.setText("" + BadgeManager.getInstance().getGroupInvCount());
    }
}
