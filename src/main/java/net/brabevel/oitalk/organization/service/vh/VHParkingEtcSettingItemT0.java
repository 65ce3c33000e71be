/*
 * Binds one settings row that shows a group user's round profile thumbnail and name, and sends row
 * taps to the shared listener as an adapter position. The constructor looks up the views once and
 * builds the circle transform and a 40dp square target size once. onBind takes the user from the
 * item value and passes its thumbnail URL to loadImage. loadImage either sets the default drawable
 * at once or starts a Glide request that uses those shared settings. An item whose value is not a
 * GroupUser gets the default image and an empty name.
 */
package net.brabevel.oitalk.organization.service.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.image.CropCircleTransformation;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.organization.service.data.ParkingEtcSettingItem;

public class VHParkingEtcSettingItemT0 extends BaseViewHolder<ParkingEtcSettingItem, OnRecyclerItemClickListener> {

    private TextView nameText;
    private RoundedImageView profileImage;
    private RequestManager glideManager;

    /**
     * The transform and the pixel size are built once for each holder, so every bind reuses them
     * instead of creating new objects.
     */
    private CropCircleTransformation circleTransform = null;
    private int imageWidth = 0;
    private int imageHeight = 0;

    public VHParkingEtcSettingItemT0(@NonNull View itemView, OnRecyclerItemClickListener listener, RequestManager glideManager) {
        super(itemView, listener);
        this.glideManager = glideManager;

        profileImage = itemView.findViewById(R.id.ni_profile_pic);
        nameText = itemView.findViewById(R.id.tv_name);

        circleTransform  = new CropCircleTransformation(itemView.getContext());
        // The size is converted from dp for the current screen density, so the decoded bitmap
        // matches the on-screen size of the image view.
        imageWidth = CommonUtil.dp2px(itemView.getContext(), 40f);
        imageHeight = CommonUtil.dp2px(itemView.getContext(), 40f);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener() != null) {
                    // getAbsoluteAdapterPosition returns RecyclerView.NO_POSITION when the holder
                    // is not bound, so the listener can receive that value.
                    getListener().onItemClicked(getAbsoluteAdapterPosition());
                }
            }
        });
    }

    private void loadImage(RoundedImageView imageView, String url) {
        // TextUtils.isEmpty is true for both null and "". Either one sets the placeholder drawable
        // directly and sends no network request.
        if(TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.oitalk_profile_01_install_small);
            return;
        }

        // The placeholder shows while the image loads, error shows if the load fails, and override
        // decodes the image at the 40dp size instead of its full size.
        glideManager.load(url)
                .transform(circleTransform)
                .placeholder(R.drawable.oitalk_profile_01_install_small)
                .error(R.drawable.oitalk_profile_01_install_small)
                .override(imageWidth, imageHeight)
                .into(imageView);
    }

    @Override
    public void onBind(ParkingEtcSettingItem item, @NonNull List<Object> payloads) {
        // Only a GroupUser counts, and it is read through the Account type. A null value or any
        // other type gives a null account.
        Account account = item.getValue() instanceof GroupUser ? (GroupUser) item.getValue() : null;

        loadImage(profileImage, account != null ? account.getThumbUrl() : "");
        nameText.setText(account != null ? account.getName() : "");
    }
}
