/*
 * Binds a Group row in the parking list: an image, the name, an emergency icon for shop groups
 * with emergency notification on, and a car and phone summary read from the group's group_user
 * parking phone. The summary either prompts the user to register a car number, or shows the car
 * number with the formatted safe phone number or a paused-calls message. Row clicks report the
 * adapter position to the listener.
 */
package net.brabevel.oitalk.settings.parking.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.ParkingPhone;
import net.brabevel.oitalk.organization.GroupPatternImages;

public class VHParking extends BaseViewHolder<Group, OnRecyclerItemClickListener> {
    private RoundedImageView imageView;
    private TextView nameView;
    private View emergencyIcon;
    private View carIcon;
    private View divider;
    private TextView carNumView;
    private TextView phoneNumView;

    private GlideRequest<Drawable> glideRequest;

    public VHParking(@NonNull View itemView, OnRecyclerItemClickListener clickCallback, GlideRequest<Drawable> glideRequest) {
        super(itemView, clickCallback);

        this.glideRequest = glideRequest;

        imageView = findViewById(R.id.iv_img);
        nameView = findViewById(R.id.tv_name);
        emergencyIcon = findViewById(R.id.v_icon_emergency);
        carIcon = findViewById(R.id.v_icon_car);
        divider = findViewById(R.id.v_div);
        carNumView = findViewById(R.id.tv_car_num);
        phoneNumView = findViewById(R.id.tv_phone_num);

        itemView.setOnClickListener(this::notifyItemClicked);
    }

    /**
     * A non-empty URL is loaded with resId used only as the error image, while an empty URL loads
     * resId directly. The shared request is cloned so that the error option set here stays off the
     * shared request.
     */
    private void loadImage(ImageView view, String imgUrl, int resId) {
        if (!Utils.isEmpty(imgUrl))
            glideRequest.clone().load(imgUrl).error(resId).into(view);
        else
            glideRequest.clone().load(resId).into(view);
    }

    private void notifyItemClicked(View v) {
        if (getListener() != null)
            getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(Group item, @NonNull List<Object> payloads) {
        // image
        int patternResId = (item.isNorType()) ? GroupPatternImages.getDefPatternResId() : R.drawable.img_pattern_store;
        loadImage(imageView, item.getThumbUrl(), patternResId);

        // text
        nameView.setText(item.getName());
        // icon
        emergencyIcon.setVisibility((item.isShopType() && item.isEmergencyNoti()) ? View.VISIBLE : View.GONE);

        // text & icon
        if (item.group_user == null ||
                item.group_user.parking_phone == null ||
                item.group_user.parking_phone.isUnregistered() ||
                (!item.group_user.parking_phone.isPause() && Utils.isEmpty(item.group_user.parking_phone.safe_phone_e164)) // 한번도 등록한적이 없다면
        ) {
            // Unregistered state covers four cases: no group user, no parking phone, a phone
            // marked unregistered, or a phone that is not paused and has no safe number. A paused
            // record with an empty safe number still counts as registered.
            carIcon.setSelected(false);

            carNumView.setSelected(false);
            divider.setVisibility(View.GONE);
            phoneNumView.setVisibility(View.GONE);
            carNumView.setText(R.string.msg_register_car_num);
        } else {
            // Registered state shows the divider and the phone line next to the car number.
            carIcon.setSelected(true);

            carNumView.setSelected(true);
            divider.setVisibility(View.VISIBLE);
            phoneNumView.setVisibility(View.VISIBLE);

            carNumView.setText(item.group_user.parking_phone.car_num);
            // A paused record shows the pause message instead of the number, and the phone line is
            // selected either way. Otherwise the safe number is formatted in national form for
            // region KR.
            if (!item.group_user.parking_phone.isPause()) {
                phoneNumView.setSelected(true);
                phoneNumView.setText(PhoneNumberUtils.formattedNationalPhoneNumber(item.group_user.parking_phone.safe_phone_e164, "KR"));
            } else {
                phoneNumView.setSelected(true);
                phoneNumView.setText(R.string.msg_pause_receiving_calls);
            }
        }
    }
}
