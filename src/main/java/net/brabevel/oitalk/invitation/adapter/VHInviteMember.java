/*
 * Binds one contact row in the invite list: avatar, name and checked state. The box is drawn as a
 * radio button or a checkbox depending on the contact's single-choice flag. A tap on the row
 * reports its adapter position to onItemClicked. The avatar is loaded through a clone of the
 * adapter's shared Glide request.
 */
package net.brabevel.oitalk.invitation.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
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
import net.brabevel.oitalk.contact.model.LocalContact;

public class VHInviteMember extends BaseViewHolder<LocalContact, OnRecyclerItemClickListener> {
    private final TextView name;
    private final CheckBox checkBox;

    private RoundedImageView image;

    public VHInviteMember(View view, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(view, listener, glideRequest);
        this.glideRequest = glideRequest;

        image = (RoundedImageView) findViewById(R.id.iv_img);
        name = (TextView) findViewById(R.id.tv_name);
        checkBox = (CheckBox) findViewById(R.id.check_box);

        view.setOnClickListener(v -> handleItemClick(v));
    }

    /**
     * Does nothing when there is no request. An empty URL loads the default resource itself, so
     * the fallback also goes through Glide. Cloning keeps per-row placeholder settings off the
     * shared request.
     */
    private void loadAvatar(ImageView imageView, String avatarUrl, int defaultDrawableResId) {
        if (glideRequest == null) return;

        glideRequest.clone()
                .placeholder(defaultDrawableResId)
                .error(defaultDrawableResId)
                .load(Utils.isEmpty(avatarUrl) ? Integer.valueOf(defaultDrawableResId) : (Object) avatarUrl)
                .into(imageView);
    }

    private void handleItemClick(View view) {
        if (getListener() == null) return;

        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(LocalContact data, @NonNull List<Object> payloads) {
        // Contacts without a photo use the profile_default theme attribute. With a photo, the
        // other attribute becomes the placeholder and error image, and the thumbnail URL, which
        // may be empty, is loaded.
        int imageResId = getResourceIdFromAttr(R.attr.profile_default);
        String thumbUrl = "";
        if (data.photo != null) {
            imageResId = getResourceIdFromAttr(R.attr.profile_01_intall_small);
            thumbUrl = data.photo.getThumbUrl();
        }
        loadAvatar(image, thumbUrl, imageResId);
        this.name.setText(data.getName());
        checkBox.setChecked(data.isChecked());
        checkBox.setButtonDrawable(data.isSingleCoice() ? R.drawable.component_radio_button_selector : R.drawable.component_checkbox_selector);
    }
}
