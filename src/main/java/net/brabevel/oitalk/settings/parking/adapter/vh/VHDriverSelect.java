/*
 * Binds one Driver entry of a selectable driver list into its row views. onBind loads the
 * thumbnail photo through the shared Glide request and formats the receiving phone number in
 * national form. It also shows the name, a badge when the driver is the current user, and the
 * check mark when the driver is selected. A click anywhere on the row reports the holder's adapter
 * position to the listener.
 */
package net.brabevel.oitalk.settings.parking.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Driver;

public class VHDriverSelect extends BaseViewHolder<Driver, OnRecyclerItemClickListener> {
    private RoundedImageView profileImage;
    private TextView phoneView;
    private TextView meView;
    private TextView nameView;
    private View checkedIndicator;
    private GlideRequest<Drawable> glideRequest;

    public VHDriverSelect(@NonNull View itemView, OnRecyclerItemClickListener clickCallback, GlideRequest<Drawable> glideRequest) {
        super(itemView, clickCallback);

        this.glideRequest = glideRequest;

        profileImage = findViewById(R.id.iv_img);
        phoneView = findViewById(R.id.tv_phone);
        meView = findViewById(R.id.tv_me);
        nameView = findViewById(R.id.tv_name);
        checkedIndicator = findViewById(R.id.v_checked);
        itemView.setOnClickListener(this::notifyItemClicked);
    }

    private void notifyItemClicked(View v) {
        if (getListener() != null)
            getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(Driver item, @NonNull List<Object> payloads) {
        // Placeholder and error both use the default profile icon, so the row shows that icon
        // while the photo loads and when the photo is missing or fails to load.
        glideRequest.load(item.photo_thumb_url)
                .clone()
                .placeholder(R.drawable.icon_profile_1)
                .error(R.drawable.icon_profile_1)
                .into(profileImage);

        String phone = PhoneNumberUtils.formattedNationalPhoneNumber(item.recv_phone_e164);
        // The badge shows when either the item's own me flag is set or its account id matches the
        // signed-in account, so either source alone is enough.
        boolean isMe = item.me || MyAccount.getInstance().equal(item.account_id);

        phoneView.setText(phone);
        meView.setVisibility((isMe) ? View.VISIBLE : View.GONE);
        nameView.setText(item.name);
        // Visibility and selected state both follow item.selected, so a recycled row drops a check
        // mark left by an earlier driver.
        checkedIndicator.setVisibility((item.selected) ? View.VISIBLE : View.GONE);
        checkedIndicator.setSelected(item.selected);
    }
}
