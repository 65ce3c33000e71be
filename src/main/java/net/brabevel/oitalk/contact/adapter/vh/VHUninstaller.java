/*
 * Binds one AccountContact into a row with a checkbox. The row's selected state follows the
 * contact's new flag, and the checkbox mirrors its checked flag. A click on the whole row passes
 * the holder's adapter position to the contact-list listener, which decides what the click means.
 * The constructor stores the Glide request passed in by the adapter.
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

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.contact.OnContactListRecyclerItemClickListener;

public class VHUninstaller extends BaseViewHolder<AccountContact, OnContactListRecyclerItemClickListener> {

    private RoundedImageView avatarView;
    private TextView nameView;
    private CheckBox checkBox;
    private GlideRequest<Drawable> imageRequest;

    public VHUninstaller(View itemView, OnContactListRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener);
        this.avatarView = (RoundedImageView) findViewById(R.id.iv_profile);
        this.nameView = (TextView) findViewById(R.id.tv_name);
        this.checkBox = (CheckBox) findViewById(R.id.chk_contact);
        // The click is handled on the whole row, not on the checkbox. The checkbox only shows the
        // state that comes back through onBind.
        itemView.setOnClickListener(c -> onItemClick(c));

        this.imageRequest = glideRequest;
    }

    private void loadPlaceholder(ImageView avatarView) {
        GlideRequest<Drawable> thumb;
        thumb = imageRequest.clone();
        thumb.load(Integer.valueOf(R.drawable.oitalk_profile_01_uninstall_small)).into(avatarView);
    }

    private void onItemClick(View view) {
        if (getListener() == null) {
            return;
        }
        // Sends the absolute adapter position, which is NO_POSITION (-1) when the holder has been
        // unbound.
        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(AccountContact item, @NonNull List<Object> payloads) {
        // All three values are set again on every bind. A recycled row therefore never keeps the
        // selected or checked state of the contact it showed before.
        itemView.setSelected(item.isNewFlag());
        nameView.setText(item.getName());
        checkBox.setChecked(item.isChecked());
    }
}
