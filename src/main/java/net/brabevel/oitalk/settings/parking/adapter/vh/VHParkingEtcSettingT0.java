/*
 * Binds a ParkingEtcSettingItem whose value holds a GroupUser, showing that user's profile
 * thumbnail and name. A null value leaves the name empty and shows the theme's default small
 * profile image. Row clicks report the adapter position to the listener.
 */
package net.brabevel.oitalk.settings.parking.adapter.vh;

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
import net.brabevel.oitalk.settings.parking.model.data.ParkingEtcSettingItem;

public class VHParkingEtcSettingT0 extends BaseViewHolder<ParkingEtcSettingItem, OnRecyclerItemClickListener> {
    private RoundedImageView profileImage;
    private TextView nameView;

    private GlideRequest<Drawable> glideRequest;

    public VHParkingEtcSettingT0(@NonNull View itemView, OnRecyclerItemClickListener clickCallback,
                                 GlideRequest<Drawable> glideRequest) {
        super(itemView, clickCallback);

        this.glideRequest = glideRequest;

        profileImage = findViewById(R.id.iv_profile);
        nameView = findViewById(R.id.tv_name);
        itemView.setOnClickListener(this::notifyItemClicked);
    }

    private void notifyItemClicked(View v) {
        if (getListener() != null)
            getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    /**
     * Resolves the default profile drawable from the current theme attribute. It serves as
     * placeholder and error, and when imgUrl is empty it becomes the loaded model itself, so no
     * URL is requested. The shared request is cloned so these options apply only to this call.
     */
    private void drawProfile(ImageView view, String imgUrl) {
        int resId = getResourceIdFromAttr(R.attr.profile_install_small);
        glideRequest.clone()
                .placeholder(resId)
                .error(resId).load((Utils.isEmpty(imgUrl)) ? resId : imgUrl).into(view);
    }

    @Override
    public void onBind(ParkingEtcSettingItem item, @NonNull List<Object> payloads) {
        // The cast requires the value to be a GroupUser or null; any other type throws
        // ClassCastException here.
        GroupUser me = (item.getValue() != null) ? (GroupUser)item.getValue() : null;

        drawProfile(profileImage, (me != null) ? me.getThumbUrl() : "");

        if (nameView != null)
            nameView.setText((me != null) ? me.getName() : "");
    }
}
