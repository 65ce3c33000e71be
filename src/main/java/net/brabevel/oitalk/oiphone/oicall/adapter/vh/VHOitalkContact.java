/*
 * Row holder for an AccountContact that shows a profile thumbnail, a name, a national phone number
 * and an optional call button. The constructor shows and wires the call button or hides it, sends
 * row clicks to onItemClicked and keeps the shared Glide request template. onBind loads the
 * thumbnail through a clone of that template, and the images chosen depend on whether the contact
 * is an installer. Call-button taps reach the listener only when it implements
 * OnOitalkContactInfoRecyclerItemClickListener.
 */
package net.brabevel.oitalk.oiphone.oicall.adapter.vh;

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
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.oiphone.oicall.OnOitalkContactInfoRecyclerItemClickListener;

public class VHOitalkContact extends BaseViewHolder<AccountContact, OnRecyclerItemClickListener> {
    private RoundedImageView profileImageView;
    private TextView nameView;
    private TextView phoneNumberView;
    private GlideRequest<Drawable> imageRequest;

    public VHOitalkContact(View view, OnRecyclerItemClickListener listener, GlideRequest<Drawable> imageRequest, boolean showCallButton) {
        super(view, listener);

        profileImageView = (RoundedImageView) findViewById(R.id.iv_profile);
        nameView = (TextView) findViewById(R.id.tv_name);
        phoneNumberView = (TextView) findViewById(R.id.tv_phone_num);
        FrameLayout btnCall = (FrameLayout) findViewById(R.id.btn_call);
        // When the flag is false the button is GONE and gets no click handler, so it takes no
        // space and cannot call onCallClicked.
        btnCall.setVisibility(showCallButton ? View.VISIBLE : View.GONE);
        if (showCallButton) {
            btnCall.setOnClickListener(v -> onCallClicked(v));
        }
        view.setOnClickListener(v -> onRowClicked(v));

        // Shared by all holders of the adapter, so loadThumbnail clones it before setting
        // placeholders or a source.
        this.imageRequest = imageRequest;
    }

    private void loadThumbnail(ImageView imageView, String url, boolean installer) {
        GlideRequest<Drawable> request;
        // For a contact who is not an installer the url is ignored, and the uninstalled drawable
        // is loaded as the image itself.
        if (!installer) {
            request = imageRequest.clone()
                    .placeholder(R.drawable.oitalk_profile_01_uninstall_small)
                    .load(Integer.valueOf(R.drawable.oitalk_profile_01_uninstall_small));
        } else {
            request = imageRequest.clone()
                    .placeholder(R.drawable.oitalk_profile_01_install_small)
                    .error(R.drawable.oitalk_profile_01_install_small)
                    .load(Utils.isEmpty(url) ? (Object) Integer.valueOf(R.drawable.oitalk_profile_01_install_small) : (Object) url);
        }
        // Glide's into replaces any earlier request on this view, so a recycled row does not end
        // up with the previous contact's image.
        request.into(imageView);
    }

    private void onCallClicked(View v) {
        // The instanceof check also skips a null listener, and a plain OnRecyclerItemClickListener
        // never receives call taps.
        if (getListener() instanceof OnOitalkContactInfoRecyclerItemClickListener) {
            ((OnOitalkContactInfoRecyclerItemClickListener) getListener()).onClickCall(getAbsoluteAdapterPosition());
        }
    }

    private void onRowClicked(View v) {
        if (getListener() != null) {
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onBind(AccountContact item, @NonNull List<Object> payloads) {
        loadThumbnail(profileImageView, item.getThumbUrl(), item.isInstaller());
        nameView.setText(item.getName());
        phoneNumberView.setText(item.getNationalPhoneNumber());
    }
}
