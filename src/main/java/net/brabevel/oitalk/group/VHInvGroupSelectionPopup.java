/*
 * Popup form of the invitation entry: shows the group's name and the global pending-invitation
 * count. Taps anywhere on the item view, not just an inner container, go to the listener with the
 * absolute adapter position.
 */
package net.brabevel.oitalk.group;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Group;

public class VHInvGroupSelectionPopup extends BaseViewHolder<Group, OnRecyclerItemClickListener> {
    private TextView name;
    private TextView badge;

    private GlideRequest<Drawable> glideRequest;

    public VHInvGroupSelectionPopup(View view,
                                    OnRecyclerItemClickListener listener,
                                    GlideRequest<Drawable> glideRequest) {
        super(view, listener);
        this.glideRequest = glideRequest;

        name = (TextView) findViewById(R.id.tv_name);
        badge = (TextView)findViewById(R.id.tv_badge);

        view.setOnClickListener((v) -> {
            handleItemClick(v);
        });
    }

    /**
     * The listener is fetched from the base holder at tap time instead of the constructor
     * argument; when it is null the tap is ignored.
     */
    private void handleItemClick(View view) {
        if (getListener() == null) {
            return;
        }

        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(Group d, @NonNull List<Object> payloads) {
        name.setText(d.getName());
        // Read on every bind from the badge manager, so a changed count appears only when the row
        // is rebound.
        badge.setText("" + BadgeManager.getInstance().getGroupInvCount());
    }
}
