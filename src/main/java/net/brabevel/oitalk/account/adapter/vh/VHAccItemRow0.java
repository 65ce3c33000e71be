/*
 * Holder for the profile row of the edit-account list (type 0), which shows the account's
 * thumbnail, name and email. Taps on the profile image area call onProfileClicked. Taps on the
 * rest of the row or on the edit icon both call onEditName. The thumbnail is loaded with a clone
 * of the shared Glide request, so the placeholder and error options set here stay off the base
 * request.
 */
package net.brabevel.oitalk.account.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.adapter.OnEditAccountRecyclerItemClickListener;
import net.brabevel.oitalk.account.data.AccItem;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Account;

public class VHAccItemRow0 extends BaseViewHolder<AccItem, OnEditAccountRecyclerItemClickListener> {
    private RoundedImageView profileImage;
    private TextView nameText;
    private TextView idText;

    private GlideRequest<Drawable> imageRequest;

    public VHAccItemRow0(View itemView, OnEditAccountRecyclerItemClickListener listener,
                         GlideRequest<Drawable> imageRequest) {
        super(itemView, listener);
        profileImage = findViewById(R.id.iv_profile);

        nameText = findViewById(R.id.tv_name);
        idText = findViewById(R.id.tv_id);

        // Kept for drawProfile, which clones it before each load.
        this.imageRequest = imageRequest;

        ((FrameLayout) findViewById(R.id.v_profile_container))
                .setOnClickListener(this::onProfileClick);

        // Both a tap on the row and a tap on the edit icon lead to onEditName. The clickable
        // profile container registered above takes its own touches, so taps on it do not reach
        // this row listener.
        itemView.setOnClickListener(this::onEditNameClick);

        findViewById(R.id.v_icon_edit)
            .setOnClickListener(this::onEditIconClick);
    }

    /**
     * The listener may be null, so every click handler checks it first.
     */
    private void onProfileClick(View v) {
        if (getListener() != null) {
            getListener().onProfileClicked();
        }
    }

    /**
     * An empty URL loads the default profile drawable as a resource id instead of a string. The
     * same drawable also serves as the placeholder and the error image.
     */
    private void drawProfile(ImageView profileImage, String profile) {
        imageRequest
                .clone()
                .placeholder(R.drawable.oitalk_profile_01_install_small)
                .error(R.drawable.oitalk_profile_01_install_small)
                .load(Utils.isEmpty(profile) ? (Object) Integer.valueOf(R.drawable.oitalk_profile_01_install_small) : (Object) profile)
                .into(profileImage);
    }

    private void onEditNameClick(View v) {
        if (getListener() != null) {
            getListener().onEditName();
        }
    }

    private void onEditIconClick(View v) {
        if (getListener() != null) {
            getListener().onEditName();
        }
    }

    @Override
    public void onBind(AccItem item, @NonNull List<Object> payload) {
        // For this row type the value is cast to Account; a null value returns before any view is
        // touched.
        Account data = item.getValue() != null ? (Account) item.getValue() : null;
        if (data == null) return;

        drawProfile(profileImage, data.getThumbUrl());

        nameText.setText(data.getName());
        idText.setText(data.getEmail());
    }
}
