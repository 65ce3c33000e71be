/*
 * Row holder for the member's own profile: it reads a GroupUser from the item's value, loads that
 * user's thumbnail into a rounded image through a shared Glide request, and shows the user's name.
 * A missing user or URL falls back to a theme-supplied default picture and an empty name. Taps
 * report the absolute adapter position to the listener when one is set.
 */
package net.brabevel.oitalk.group.more.adapter.vh;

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
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.group.more.model.GroupMoreItem;

public class VHGroupUserProfile extends BaseViewHolder<GroupMoreItem, OnRecyclerItemClickListener> {
    /**
     * Base request handed in by the creator; each load clones it, so per-row options never change
     * it.
     */
    private GlideRequest<Drawable> glideRequest;

    private RoundedImageView avatar;
    private TextView name;
    public VHGroupUserProfile(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener);

        avatar = (RoundedImageView)findViewById(R.id.iv_profile);
        name = (TextView) findViewById(R.id.tv_name);

        this.glideRequest = glideRequest;

        itemView.setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View view) {
        if (getListener() != null) {
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    private void drawProfile(ImageView profile, String thumbUrl) {
        //기본 프로필
        int resId = getResourceIdFromAttr(R.attr.profile_01_intall_small);
        // The same resource is used as placeholder, error image and, when the URL is empty, as the
        // load source itself, so an empty URL shows the default picture rather than an error
        // state.
        glideRequest.clone()
                .placeholder(resId)
                .error(resId)
                .load(Utils.isEmpty(thumbUrl) ? (Object)Integer.valueOf(resId) : (Object)thumbUrl)
                .into(profile);
    }

    @Override
    public void onBind(GroupMoreItem item, @NonNull List<Object> payloads) {
        // The value must be a GroupUser or null; a null value binds as an empty URL and an empty
        // name.
        GroupUser groupUser = (item.getValue() != null ? (GroupUser)item.getValue() : null);

        drawProfile(avatar, (groupUser != null ? groupUser.getThumbUrl() : ""));
        // The name view is null-checked because the inflated layout may lack tv_name.
        if (name != null) {
            name.setText((groupUser != null ? groupUser.getName() : ""));
        }

        itemView.setEnabled(item.isEnabled());
    }
}
