/*
 * Binds one blocked-account row: a Glide-loaded profile thumbnail, the account name, and a line
 * saying what the block covers. A tap on the manage button reports the row's adapter position to
 * the listener. The constructor finds the views and wires the button once. onBind runs on every
 * reuse and draws through the Glide request handed to the base constructor.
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
import net.brabevel.oitalk.api.model.AccountBlock;

public class VHBlockedFriend extends BaseViewHolder<AccountBlock, OnRecyclerItemClickListener> {
    private RoundedImageView profileImage;
    private TextView nameText;
    private TextView blockedText;
    private TextView manageButton;

    public VHBlockedFriend(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener, glideRequest);

        profileImage = findViewById(R.id.iv_img);
        nameText = findViewById(R.id.tv_name);
        blockedText = findViewById(R.id.tv_blocked);
        manageButton = findViewById(R.id.btn_manage);

        manageButton.setOnClickListener(v -> notifyItemClicked(v));
    }

    /**
     * The result always starts with the block-messages label. Any type other than "msg", including
     * null, also gets the hide-profile label after ", ". For example "msg" yields one label, and
     * null yields both.
     */
    private String getBlockedText(String type) {
        String text = getString(R.string.label_block_messages);
        if (!"msg".equals(type)) {
            text += ", " + getString(R.string.label_hide_my_profile);
        }

        return text;
    }

    private void notifyItemClicked(View v) {
        if (getListener() == null) {
            return;
        }

        // With no listener the tap does nothing. The position is the absolute one from
        // RecyclerView, which is RecyclerView.NO_POSITION if the holder is no longer bound.
        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    private void drawProfile(ImageView v, String url) {
        // Cloning puts the placeholder and error images on a copy, so the shared request reused by
        // other holders is left unchanged.
        GlideRequest<Drawable> rb = glideRequest.clone()
                .placeholder(R.drawable.oitalk_profile_01_install_small)
                .error(R.drawable.oitalk_profile_01_install_small);

        Object object;
        // With no URL, the default drawable itself is loaded instead of a URL.
        if (Utils.isEmpty(url)) {
            object = R.drawable.oitalk_profile_01_install_small;
        } else {
            object = url;
        }

        rb.load(object).into(v);
    }

    @Override
    public void onBind(AccountBlock accountBlock, @NonNull List<Object> payloads) {
        drawProfile(profileImage, accountBlock.getPhotoThumbUrl());

        nameText.setText(accountBlock.getName());
        blockedText.setText(getBlockedText(accountBlock.type));
    }
}
