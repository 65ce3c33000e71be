/*
 * Binds the profile row of the settings list. The item's value is read as an Account whose
 * thumbnail and name are shown, and a tap on the row reports its adapter position to the settings
 * listener. The default profile drawable serves as placeholder, as error image, and as the image
 * when there is no URL.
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
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.settings.adapter.OnSettingsRecyclerItemClickListener;
import net.brabevel.oitalk.settings.model.data.SettingItem;

public class VHProfile extends BaseViewHolder<SettingItem, OnSettingsRecyclerItemClickListener> {
    private GlideRequest<Drawable> glideRequest;
    private RoundedImageView profileImage;
    private TextView nameView;

    public VHProfile(@NonNull View itemView, OnSettingsRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener);
        this.glideRequest = glideRequest;
        profileImage = findViewById(R.id.iv_profile);
        nameView = findViewById(R.id.tv_name);
        View.OnClickListener clickListener = v -> notifyItemClicked(v);

        itemView.setOnClickListener(clickListener);
    }

    private void notifyItemClicked(View v) {
        if (getListener() == null) {
            return;
        }

        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    private void drawProfile(ImageView v, String url) {
        // Cloning keeps the placeholder and error options on a copy of the shared request.
        GlideRequest<Drawable> rb = glideRequest.clone()
                .placeholder(R.drawable.oitalk_profile_01_install_small)
                .error(R.drawable.oitalk_profile_01_install_small);

        Object object;
        // With no URL the default drawable is loaded as the image itself, so no URL request is
        // made.
        if (Utils.isEmpty(url)) {
            object = R.drawable.oitalk_profile_01_install_small;
        } else {
            object = url;
        }

        rb.load(object).into(v);
    }

    @Override
    public void onBind(SettingItem item, @NonNull List<Object> payloads) {
        Account account = null;
        // The value must be an Account or null. With null, drawProfile gets an empty URL and the
        // name is set to empty text.
        if (item.getValue() != null) {
            account = (Account) item.getValue();
        }

        drawProfile(profileImage, account != null ? account.getThumbUrl() : "");
        nameView.setText((account != null) ? account.getName() : "");
    }
}
