/*
 * Binds a group or party row in a notification-settings list to its name and a thumbnail, and
 * reports row taps by adapter position. The thumbnail comes from the group's URL. Without one, it
 * comes from a built-in pattern image chosen by the group's pattern name.
 */
package net.brabevel.oitalk.settings.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.organization.GroupPatternImages;

public class VHNotificationSettingsListItem extends BaseViewHolder<Group, OnRecyclerItemClickListener> {
    /**
     * Held here, because the base constructor is called with only the view and the listener.
     */
    private GlideRequest<Drawable> glideRequest;
    private RoundedImageView thumbView;
    private TextView nameView;


    public VHNotificationSettingsListItem(@NonNull View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener);
        this.glideRequest = glideRequest;
        thumbView = findViewById(R.id.iv_img);
        nameView = findViewById(R.id.tv_name);

        View.OnClickListener clickListener = v -> notifyItemClicked(v);

        itemView.setOnClickListener(clickListener);
    }

    private void loadThumbnail(ImageView v, String thumbUrl, String patternName, boolean isParty) {
        GlideRequest<Drawable> r;

        // Each branch clones the shared request, so its error image stays on a copy. A non-empty
        // URL is loaded directly. Otherwise GroupPatternImages maps the pattern name to a drawable
        // id, boxed as an Integer so Glide loads it as a resource. Neither branch sets a
        // placeholder.
        if (!Utils.isEmpty(thumbUrl)) {
            r = glideRequest.clone().load(thumbUrl).error(R.drawable.icon_exclamationmark);
        } else {
            r = glideRequest.clone().error(R.drawable.icon_exclamationmark).load(Integer.valueOf(GroupPatternImages.getPatternResId(patternName)));
        }

        r.into(v);
    }

    private void notifyItemClicked(View v) {
        if (getListener() == null) {
            return;
        }

        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(Group group, @NonNull List<Object> payloads) {
        loadThumbnail(thumbView, group.getThumbUrl(), group.getPatternName(), (group instanceof Party));

        if (nameView != null) {
            nameView.setText(group.getName());
        }
    }
}
