/*
 * Binds one LocalContact to a row showing a rounded profile image, the name and a selection
 * control whose look switches between a radio button and a checkbox. A row click reports the
 * holder's absolute adapter position to the listener; the holder changes no item state itself.
 */
package net.brabevel.oitalk.contact.adapter.vh;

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

public class VHContactExpandable extends BaseViewHolder<LocalContact, OnRecyclerItemClickListener> {
    private RoundedImageView profileImage;
    private TextView nameView;
    private CheckBox checkBox;

    public VHContactExpandable(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener, glideRequest);
        // glideRequest is the inherited field, and it is assigned again here after being passed to
        // the superclass.
        this.glideRequest = glideRequest;

        profileImage = (RoundedImageView) findViewById(R.id.iv_img);
        nameView = (TextView) findViewById(R.id.tv_name);
        checkBox = (CheckBox) findViewById(R.id.check_box);

        itemView.setOnClickListener(v -> VHContactExpandable.this.onItemClick(v));
    }

    private void onItemClick(View v) {
        OnRecyclerItemClickListener listener = getListener();
        if(listener == null) {
            return;
        }

        // The absolute position is counted in the RecyclerView's top-level adapter, so it differs
        // from this adapter's own index when this adapter is nested inside another one.
        listener.onItemClicked(getAbsoluteAdapterPosition());
    }

    private void drawProfile(ImageView imageView, String thumbName) {
        // Without a request, the image view keeps whatever it already shows.
        if (glideRequest == null) return;
        // Cloned so the placeholder and error settings never change the shared request; an empty
        // thumbnail loads the default drawable instead of a URL.
        glideRequest.clone()
                .placeholder(R.drawable.oitalk_profile_01_install_small)
                .error(R.drawable.oitalk_profile_01_install_small)
                .load(Utils.isEmpty(thumbName) ? (Object) Integer.valueOf(R.drawable.oitalk_profile_01_install_small) : (Object) thumbName)
                .into(imageView);
    }

    @Override
    public void onBind(LocalContact item, @NonNull List<Object> payloads) {
        drawProfile(profileImage, item.getThumbUrl());
        nameView.setText(item.getName());
        checkBox.setChecked(item.isChecked());
        // isSingleCoice picks the radio selector and otherwise the checkbox selector, while the
        // checked state comes from the item in both cases.
        checkBox.setButtonDrawable(item.isSingleCoice() ? R.drawable.component_radio_button_selector : R.drawable.component_checkbox_selector);
    }
}
