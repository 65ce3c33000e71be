/*
 * Binds one LocalContact into a selected-user row by loading its avatar through Glide and showing
 * its name. Clicks on the row are passed to the listener as the holder's adapter position. The
 * Glide request comes from the constructor and is only read here, through a clone.
 */
package net.brabevel.oitalk.contact.adapter.vh;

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
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.contact.model.LocalContact;

public class VHSelectedUser extends BaseViewHolder<LocalContact, OnRecyclerItemClickListener> {

    private RoundedImageView avatarView;
    private TextView nameView;

    public VHSelectedUser(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener);
        this.glideRequest = glideRequest;
        this.avatarView = (RoundedImageView) findViewById(R.id.iv_img);
        this.nameView = (TextView) findViewById(R.id.tv_name);

        itemView.setOnClickListener(c -> onItemClick(c));
    }

    /**
     * Works on a clone of the shared request, so the placeholder and error settings added here do
     * not change the request the holder was given. If there is no request, nothing is loaded. A
     * null or empty thumbnail URL loads the default drawable id directly instead of a URL.
     */
    private void loadThumb(ImageView avatarView, String thumbUrl, int defaultId) {
        if (glideRequest == null) {
            return;
        }
        GlideRequest<Drawable> thumb;
        thumb = glideRequest.clone().placeholder(defaultId).error(defaultId);
        thumb.load(Utils.isEmpty(thumbUrl) ? defaultId : thumbUrl).into(avatarView);
    }

    private void onItemClick(View view) {
        if (getListener() == null) {
            return;
        }
        // getAbsoluteAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is no
        // longer bound to an item, so the listener can receive -1.
        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(LocalContact item, @NonNull List<Object> payloads) {
        // The placeholder depends on the Photo. With a Photo, a different default attribute is
        // used and the Photo's thumbnail URL replaces the contact's own. Without one, the
        // contact's thumbnail URL and the profile_default resource are used.
        int defaultId = getResourceIdFromAttr(R.attr.profile_default);
        String thumbUrl;
        Photo photo = item.photo;
        if (photo != null) {
            defaultId = getResourceIdFromAttr(R.attr.profile_01_intall_small);
            thumbUrl = photo.getThumbUrl();
        } else {
            thumbUrl = item.getThumbUrl();
        }
        loadThumb(avatarView, thumbUrl, defaultId);
        nameView.setText(item.getName());
    }
}
