/*
 * Shows one parked car row. The label is numbered from the row's adapter position, and the row
 * shows the car number and a nationally formatted receiver phone. The selected driver's name and
 * thumbnail are shown when there is one. A tap on the whole row reports its adapter position to
 * the shared listener, and images load through a copy of the shared Glide request.
 */
package net.brabevel.oitalk.chat.vh;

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
import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.api.model.Driver;

public class VHCar extends BaseViewHolder<Car, OnRecyclerItemClickListener> {
    private TextView labelText;
    private TextView carNumText;
    private TextView phoneText;
    private TextView driverNameText;
    private RoundedImageView profileImage;

    public VHCar(@NonNull View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener, glideRequest);

        this.labelText = findViewById(R.id.tv_label);
        this.carNumText = findViewById(R.id.tv_car_num);
        this.phoneText = findViewById(R.id.tv_phone_num);
        this.driverNameText = findViewById(R.id.tv_name);
        this.profileImage = findViewById(R.id.iv_profile);

        // The whole row is the tap target, so the row has no separate click areas.
        itemView.setOnClickListener(v -> onRootClicked(v));
    }

    private void onRootClicked(View v) {
        OnRecyclerItemClickListener listener = getListener();
        if (listener == null) {
            return;
        }

        // getAbsoluteAdapterPosition is the position in the outermost adapter, which is also what
        // onBind uses to number the label.
        listener.onItemClicked(getAbsoluteAdapterPosition());
    }

    /**
     * Does nothing when no Glide request was supplied, so the image view keeps whatever it showed
     * before.
     */
    private void drawProfile(ImageView iv, String thumbUrl) {
        if (glideRequest == null) {
            return;
        }

        // Cloning gives this load its own copy, so the placeholder and error options are not
        // written back into the request shared with other rows.
        glideRequest
                .clone()
                .placeholder(R.drawable.icon_profile_1)
                .error(R.drawable.icon_profile_1)
                .load(Utils.isEmpty(thumbUrl) ? R.drawable.icon_profile_1 : thumbUrl)
                .into(iv);
    }

    @Override
    public void onBind(Car data, @NonNull List<Object> payloads) {
        // The label is the string resource followed by the position plus one, so the row at
        // position 0 reads as number 1 and position 4 as number 5.
        String label = getString(R.string.label_parking_car);
        label += (getAbsoluteAdapterPosition() + 1);
        labelText.setText(label);
        carNumText.setText(data.car_num);
        phoneText.setText(PhoneNumberUtils.formattedNationalPhoneNumber(data.recv_phone_e164));

        Driver selectedDriver = data.getSelectedDriver();
        // Falls back to an empty string so a recycled row never keeps the previous car's driver
        // name.
        driverNameText.setText(selectedDriver != null ? selectedDriver.name : "");

        // The profile image is removed from the layout (GONE) when there is no selected driver,
        // and shown and reloaded otherwise.
        if (selectedDriver != null) {
            profileImage.setVisibility(View.VISIBLE);
            drawProfile(profileImage, selectedDriver.photo_thumb_url);
        } else {
            profileImage.setVisibility(View.GONE);
        }
    }
}
